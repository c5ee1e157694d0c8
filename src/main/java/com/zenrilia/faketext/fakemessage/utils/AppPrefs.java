/*
 * Central list of preference keys with thin static accessors that pass through to
 * PreferenceHelper. Several constants are aliases of one string, so screens using different names
 * share one stored value; the methods at the end are other names for the four basic accessors.
 */
package com.zenrilia.faketext.fakemessage.utils;

import android.content.Context;

import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper;

/**
 * The screens' keys, stored in PreferenceHelper's one preferences file. A key that one screen
 * writes under one name and another reads under another is one key with both names.
 */
public final class AppPrefs {
    /** Home's own avatar, picked in the gallery without a TYPE. */
    public static final String AVATAR_KEY = "avatar";
    /** The avatar being edited (gallery TYPE 1), the group avatar handed to the group chat. */
    public static final String KEY_AVATAR = "key_avatar";
    /**
     * EDIT_NAME_KEY, ADD_FRIEND_CLICK and KEY_GROUP_AVATAR all resolve to "key_avatar": a gallery
     * pick with TYPE 1 is what the group chat later reads as its avatar, and writing any of them
     * overwrites the others.
     */
    public static final String EDIT_NAME_KEY = KEY_AVATAR;
    public static final String ADD_FRIEND_CLICK = KEY_AVATAR;
    public static final String KEY_GROUP_AVATAR = KEY_AVATAR;
    /** The story being edited (gallery TYPE 18). */
    public static final String KEY_STORY = "key_story";
    /**
     * These three are also "key_story": STORY_PATH_KEY, read by My story, is the value gallery
     * TYPE 18 writes.
     */
    public static final String EDIT_FRIEND_KEY = KEY_STORY;
    public static final String ADD_FRIEND_OPEN = KEY_STORY;
    public static final String STORY_PATH_KEY = KEY_STORY;
    /** The story the own entry had when My story opened. */
    public static final String STORY_ID_KEY = "story_id";
    /** Id of the user's own entry in tblUser; -1 when none. */
    public static final String USER_ID_KEY = "user_id";
    /**
     * Same key as USER_ID_KEY; My story writes it when it creates the own entry.
     */
    public static final String ME_ID_KEY = USER_ID_KEY;
    public static final String CONTACT_CLICK = "contact_click";
    public static final String GROUP_CLICK = "group_click";
    public static final String GROUP_OPEN = "group_open";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Read by both chat screens at create time to choose the conversation.
     */
    public static final String KEY_CONVERSATION_ID = "key_conversation_id";
    public static final String KEY_CLEARED_ON_OPEN = "key_cleared_on_open";
    /**
     * The group chat shows this string as its title.
     */
    public static final String KEY_GROUP_NAME = "key_group_name";
    /** The group avatar picked in the gallery (TYPE 20). */
    public static final String KEY_CURRENT_CONVERSATION = "key_current_conversation";
    public static final String KEY_MEMBER_IDS = "key_member_ids";
    public static final String KEY_MEMBER_NAMES = "key_member_names";
    public static final String KEY_UI_VERSION = "key_ui_version";
    public static final String KEY_CALL_IMAGE_1 = "key_call_image_1";
    public static final String KEY_CALL_IMAGE_2 = "key_call_image_2";
    public static final String KEY_GROUP_CALL_IMAGE_1 = "key_group_call_image_1";
    public static final String KEY_GROUP_CALL_IMAGE_2 = "key_group_call_image_2";
    public static final String KEY_GROUP_CALL_IMAGE_3 = "key_group_call_image_3";
    public static final String KEY_GROUP_CALL_IMAGE_4 = "key_group_call_image_4";

    private AppPrefs() {
    }

    public static String getString(String key, Context context) {
        return PreferenceHelper.readString(key, context);
    }

    /**
     * Context comes first here but last in the int setters, so argument order differs by type.
     */
    public static void setString(Context context, String key, String value) {
        PreferenceHelper.setString(key, value, context);
    }

    /** -1 when the key was never written. */
    public static int getInt(String key, Context context) {
        return PreferenceHelper.readInt(key, context);
    }

    public static void setInt(String key, int value, Context context) {
        PreferenceHelper.setInt(key, value, context);
    }

    /**
     * Each of these only forwards to getString, setString, getInt or setInt with the same key and
     * value; loadVersion and saveVersion do no versioning of their own.
     */
    public static String get(String key, Context context) { return getString(key, context); }
    public static void putString(Context context, String key, String value) { setString(context, key, value); }
    public static void putInt(String key, int value, Context context) { setInt(key, value, context); }
    public static void put(String key, int value, Context context) { setInt(key, value, context); }
    public static int loadVersion(String key, Context context) { return getInt(key, context); }
    public static void saveVersion(String key, int value, Context context) { setInt(key, value, context); }
}
