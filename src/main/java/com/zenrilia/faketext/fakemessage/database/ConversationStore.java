/*
 * Opens database version 1 of fakeMess.db and maps its rows to Friend, Conversation and
 * MessageItem objects. Friends and conversations are linked many-to-many through
 * tblUser_Conversation rows, and each conversation holds the id of the tblSetting row that carries
 * its look. insertConversation writes the settings row first, then the conversation, then one
 * membership row per member, and the new ids are set on the objects passed in. Reads go through
 * rawQuery and the cursor readers, which close their cursors; writes open the writable database on
 * each call. The local user's id comes from AppPrefs, not from the tables.
 */
package com.zenrilia.faketext.fakemessage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrilia.faketext.fakemessage.messenger.model.Conversation;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.messenger.model.MessageItem;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;

import java.util.ArrayList;

/**
 * SQLite store of the friends (tblUser), conversations (tblConversation, each pointing at its
 * settings row in tblSetting), their members (tblUser_Conversation) and messages (tblMessage).
 */
public class ConversationStore extends SQLiteOpenHelper {
    /**
     * Every conversation read joins its settings row; the LEFT JOIN keeps a conversation whose
     * id_Setting matches no row, with null settings columns, which the int getters read as 0.
     */
    private static final String CONVERSATIONS = "Select * from tblConversation LEFT JOIN tblSetting"
            + " ON tblConversation.id_Setting = tblSetting.id_Setting";

    /**
     * Kept only for getLocalId, which reads AppPrefs.
     */
    private final Context context;

    public ConversationStore(Context context) {
        // A schema change reaches existing installs only through onUpgrade, which runs when this
        // version number is raised.
        super(context, "fakeMess.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet.
        db.execSQL("CREATE TABLE tblUser (id_User INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, avatar TEXT,"
                + " story TEXT, nickname TEXT, type_friend INTEGER, seen INTEGER, active INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE tblConversation (id_Con INTEGER PRIMARY KEY AUTOINCREMENT, name_Con TEXT,"
                + " avatar_Con TEXT, type_Con INTEGER, time_text TEXT, id_Setting INTEGER)");
        db.execSQL("CREATE TABLE tblSetting (id_Setting INTEGER PRIMARY KEY AUTOINCREMENT, color TEXT,"
                + " emoji INTEGER, note TEXT, sticker TEXT, sticker_id INTEGER)");
        // This table has no key and no uniqueness, so adding the same pair twice stores two rows,
        // and getMembers then lists that friend twice.
        db.execSQL("CREATE TABLE tblUser_Conversation (id_User INTEGER, id_Con INTEGER)");
        db.execSQL("CREATE TABLE tblMessage (id_Mess INTEGER PRIMARY KEY AUTOINCREMENT, id_Con INTEGER,"
                + " type INTEGER, id_Sender INTEGER, content TEXT, image_res INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------- Friends ----------

    private static ContentValues friendValues(Friend friend) {
        // Only the four columns that the friend form edits; save relies on this to leave nickname,
        // type_friend, seen and status as they are.
        ContentValues values = new ContentValues();
        values.put("name", friend.name);
        values.put("avatar", friend.avatar);
        values.put("story", friend.story);
        values.put("active", friend.active);
        return values;
    }

    public int insertFriend(Friend friend) {
        ContentValues values = friendValues(friend);
        values.put("nickname", friend.nickname);
        // friend.type is stored in type_friend, and getFriends lists only rows where it is 0.
        values.put("type_friend", friend.type);
        values.put("seen", friend.seen);
        values.put("status", friend.status);
        // Returns the new id_User, or -1 when insert fails, narrowed to int.
        return (int) getWritableDatabase().insert("tblUser", null, values);
    }

    /** Writes the name, avatar, story and active switch of the friend with friend.id. */
    public void save(Friend friend) {
        // Matches on friend.id; an id with no row changes nothing.
        getWritableDatabase().update("tblUser", friendValues(friend), "id_User = ?", args(friend.id));
    }

    /** Writes the name, nickname and status of a group member. */
    public void updateMember(Friend friend) {
        ContentValues values = new ContentValues();
        values.put("name", friend.name);
        values.put("nickname", friend.nickname);
        values.put("status", friend.status);
        getWritableDatabase().update("tblUser", values, "id_User = ?", args(friend.id));
    }

    public void updateSeen(int seen, int id) {
        ContentValues values = new ContentValues();
        values.put("seen", seen);
        getWritableDatabase().update("tblUser", values, "id_User = ?", args(id));
    }

    /**
     * Removes the friend and its membership rows; the conversations and messages it took part in
     * stay.
     */
    public void deleteFriend(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tblUser", "id_User = ?", args(id));
        db.delete("tblUser_Conversation", "id_User = ?", args(id));
    }

    /** Runs a select on tblUser (joins allowed); null when it finds nothing. */
    public ArrayList<Friend> queryFriends(String query) {
        // Returns null instead of an empty list, unlike findFriends and getFriends, so callers
        // must check for null. The query must return all nine tblUser columns by name, because
        // readFriends throws IllegalArgumentException on a missing one.
        ArrayList<Friend> friends = readFriends(getReadableDatabase().rawQuery(query, null));
        return friends.isEmpty() ? null : friends;
    }

    public ArrayList<Friend> findFriends(int id) {
        return readFriends(getReadableDatabase().rawQuery("Select * from tblUser where id_User = ?", args(id)));
    }

    public ArrayList<Friend> getUsersOf(int id) {
        // Passes id straight to findFriends, so it is matched against id_User.
        return findFriends(id);
    }

    /** The friends shown on Home, newest first, less the user's own entry. */
    public ArrayList<Friend> getFriends(int exceptId) {
        // type_friend = 0 selects ordinary friends and the own entry is dropped by id; DESC on the
        // autoincrement id puts the last added friend first.
        return readFriends(getReadableDatabase().rawQuery(
                "Select * from tblUser where type_friend = 0 AND id_User != ? ORDER BY id_User DESC", args(exceptId)));
    }

    /** The one-to-one conversation with a friend; -1 when none. */
    public int getChatOf(int idUser) {
        // type_Con = 0 limits the match to one-to-one chats, so a group that contains the friend
        // is never returned.
        Cursor cursor = getReadableDatabase().rawQuery("Select tblConversation.id_Con from tblConversation,"
                + " tblUser_Conversation where tblConversation.id_Con = tblUser_Conversation.id_Con"
                + " AND type_Con = 0 AND id_User = ?", args(idUser));
        // When several rows match, the first row SQLite returns is taken; no ORDER BY decides
        // which one that is.
        int idCon = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return idCon;
    }

    /** The members of a conversation in the order they joined. */
    public ArrayList<Friend> getMembers(int idCon) {
        // The rowid of tblUser_Conversation grows with each insert, so a group created with
        // members A, B, C comes back as A, B, C.
        return readFriends(getReadableDatabase().rawQuery("Select tblUser.* from tblUser, tblUser_Conversation"
                + " where tblUser.id_User = tblUser_Conversation.id_User AND tblUser_Conversation.id_Con = ?"
                + " ORDER BY tblUser_Conversation.rowid", args(idCon)));
    }

    /** The user's own side of a conversation: the own entry (USER_ID_KEY); -1 when none. */
    public int getLocalId(int idCon) {
        // Reads the stored USER_ID_KEY through the saved context; idCon takes no part, so every
        // conversation gets the same id.
        return AppPrefs.getInt(AppPrefs.USER_ID_KEY, context);
    }

    public void addMember(int idCon, int idUser) {
        ContentValues values = new ContentValues();
        values.put("id_User", idUser);
        values.put("id_Con", idCon);
        getWritableDatabase().insert("tblUser_Conversation", null, values);
    }

    public void removeMember(int idCon, int idUser) {
        // Deletes every membership row for the pair, duplicates included.
        getWritableDatabase().delete("tblUser_Conversation", "id_Con = ? AND id_User = ?", args(idCon, idUser));
    }

    private static ArrayList<Friend> readFriends(Cursor cursor) {
        ArrayList<Friend> friends = new ArrayList<>();
        // moveToNext from the start position visits each row once, and an empty cursor gives an
        // empty list.
        while (cursor.moveToNext()) {
            Friend friend = new Friend();
            // Columns are found by name, so a joined select must still carry these names;
            // getMembers selects tblUser.* for that reason.
            friend.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_User"));
            friend.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            friend.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
            friend.story = cursor.getString(cursor.getColumnIndexOrThrow("story"));
            friend.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
            friend.type = cursor.getInt(cursor.getColumnIndexOrThrow("type_friend"));
            friend.seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
            friend.active = cursor.getInt(cursor.getColumnIndexOrThrow("active"));
            friend.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            friends.add(friend);
        }
        cursor.close();
        return friends;
    }

    // ---------- Conversations ----------

    /** Stores a conversation, its settings and its members; returns its id. */
    public int insertConversation(Conversation conversation, ArrayList<Friend> members) {
        // The settings row comes first because save sets conversation.key, which the id_Setting
        // column below needs.
        save(conversation);
        ContentValues values = new ContentValues();
        values.put("name_Con", conversation.name);
        values.put("avatar_Con", conversation.avatar);
        values.put("type_Con", conversation.type);
        values.put("time_text", conversation.timeText);
        values.put("id_Setting", conversation.key);
        // The id is set on the conversation before members are added, because every membership row
        // needs it.
        conversation.id = (int) getWritableDatabase().insert("tblConversation", null, values);
        // Each member must already carry its id from insertFriend.
        for (Friend member : members) {
            addMember(conversation.id, member.id);
        }
        return conversation.id;
    }

    /** Stores the conversation's colour, emoji, note and sticker as a new settings row, whose id becomes its key. */
    public void save(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("color", conversation.colorCode);
        values.put("emoji", conversation.emojiId);
        values.put("note", conversation.note);
        values.put("sticker", conversation.sticker);
        values.put("sticker_id", conversation.stickerId);
        // This always inserts a new row: saving again for an existing conversation leaves the old
        // settings row behind, and updateKey is what points the conversation at the new one.
        conversation.key = (int) getWritableDatabase().insert("tblSetting", null, values);
    }

    /** Points conversation idCon at the settings row key. */
    public void updateKey(int key, int idCon) {
        ContentValues values = new ContentValues();
        values.put("id_Setting", key);
        getWritableDatabase().update("tblConversation", values, "id_Con = ?", args(idCon));
    }

    /**
     * Writes only the name and the time text; the avatar goes through updateAvatar, and settings
     * go through save plus updateKey.
     */
    public void update(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("name_Con", conversation.name);
        values.put("time_text", conversation.timeText);
        getWritableDatabase().update("tblConversation", values, "id_Con = ?", args(conversation.id));
    }

    public void updateAvatar(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("avatar_Con", conversation.avatar);
        getWritableDatabase().update("tblConversation", values, "id_Con = ?", args(conversation.id));
    }

    /**
     * A list with the one conversation that has this id, or an empty list when there is none.
     */
    public ArrayList<Conversation> loadById(int id) {
        return readConversations(getReadableDatabase().rawQuery(CONVERSATIONS + " where id_Con = ?", args(id)));
    }

    /**
     * All conversations, newest first. A chat is active when a member is; a one-to-one chat shows
     * its friend's name and avatar, and is unread while the friend has a story, of kind 1 once
     * that story is seen.
     */
    public ArrayList<Conversation> loadConversations() {
        ArrayList<Conversation> conversations =
                readConversations(getReadableDatabase().rawQuery(CONVERSATIONS + " ORDER BY id_Con DESC", null));
        // getMembers runs once per conversation, so each chat costs one extra query.
        for (Conversation conversation : conversations) {
            for (Friend member : getMembers(conversation.id)) {
                // active is only ever raised to 1 here, never reset, so a single active member
                // marks the chat as active.
                if (member.active == 1) conversation.active = 1;
                // For a one-to-one chat, the member's current name and avatar replace the stored
                // ones; for example, a friend renamed to Bo shows as Bo even though name_Con still
                // holds the old name.
                if (conversation.type == 0) {
                    conversation.name = member.name;
                    conversation.avatar = member.avatar;
                    // A friend with a story and seen = 1 gives unread 1 and unreadKind 1; with
                    // story null, unread is 0 while unreadKind still copies seen.
                    conversation.unread = member.story != null ? 1 : 0;
                    conversation.unreadKind = member.seen;
                }
            }
        }
        return conversations;
    }

    /**
     * The conversation's tblSetting row and the members' tblUser rows are left in place.
     */
    public void deleteConversation(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tblConversation", "id_Con = ?", args(id));
        db.delete("tblUser_Conversation", "id_Con = ?", args(id));
        db.delete("tblMessage", "id_Con = ?", args(id));
    }

    private static ArrayList<Conversation> readConversations(Cursor cursor) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            conversation.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_Con"));
            conversation.name = cursor.getString(cursor.getColumnIndexOrThrow("name_Con"));
            conversation.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar_Con"));
            conversation.type = cursor.getInt(cursor.getColumnIndexOrThrow("type_Con"));
            conversation.timeText = cursor.getString(cursor.getColumnIndexOrThrow("time_text"));
            conversation.key = cursor.getInt(cursor.getColumnIndexOrThrow("id_Setting"));
            conversation.colorCode = cursor.getString(cursor.getColumnIndexOrThrow("color"));
            conversation.emojiId = cursor.getInt(cursor.getColumnIndexOrThrow("emoji"));
            conversation.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            conversation.sticker = cursor.getString(cursor.getColumnIndexOrThrow("sticker"));
            conversation.stickerId = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_id"));
            conversations.add(conversation);
        }
        cursor.close();
        return conversations;
    }

    // ---------- Messages ----------

    public int insertMessage(MessageItem message) {
        ContentValues values = new ContentValues();
        values.put("id_Con", message.idCon);
        values.put("type", message.type);
        values.put("id_Sender", message.senderId);
        values.put("content", message.content);
        values.put("image_res", message.imageRes);
        values.put("time", message.timeMillis);
        return (int) getWritableDatabase().insert("tblMessage", null, values);
    }

    /** The messages of a conversation, oldest first. */
    public ArrayList<MessageItem> getMessages(int idCon) {
        // Sorted by time, with id as the tie-breaker, so two messages that both have time 1000
        // come back in the order they were inserted.
        Cursor cursor = getReadableDatabase().rawQuery(
                "Select * from tblMessage where id_Con = ? ORDER BY time, id_Mess", args(idCon));
        ArrayList<MessageItem> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            MessageItem message = new MessageItem();
            message.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_Mess"));
            // Taken from the argument rather than the row, since the where clause already fixes
            // it.
            message.idCon = idCon;
            message.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            message.senderId = cursor.getInt(cursor.getColumnIndexOrThrow("id_Sender"));
            message.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            message.imageRes = cursor.getInt(cursor.getColumnIndexOrThrow("image_res"));
            message.timeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Turns int ids into the String[] selection arguments that update, delete and rawQuery take;
     * for example, args(3, 7) gives {"3", "7"}.
     */
    private static String[] args(int... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = String.valueOf(values[i]);
        return strings;
    }
}
