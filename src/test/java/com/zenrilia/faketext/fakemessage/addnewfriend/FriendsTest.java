/*
 * Tests adding, editing and listing friends through the screens. Each test starts at home, follows
 * the activity each tap opens, fills fields and saves. It then checks both the rows in
 * ConversationStore and what home shows after resume. Other tests cover MyStoryActivity creating
 * or updating the user's own entry, ContactActivity opening a friend's chat, and GalleryActivity
 * writing the picked path under the AppPrefs key chosen by its TYPE extra.
 */
package com.zenrilia.faketext.fakemessage.addnewfriend;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.contact.ContactActivity;
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest {

    @Test
    public void addedFriendsWithAvatarAndStoryShowOnHome() throws Exception {
        // The picture must exist before the gallery opens so that it is the first entry listed.
        String avatar = picture("ann.png");
        HomeActivity home = home();
        click(home, R.id.mLnAddFriend);
        AddFriendActivity add = follow(home);
        // A pick through the avatar view lands in the friend's avatar, while the same helper on
        // the upload image view below sets the story instead.
        pickFromGallery(add, R.id.mRlAvatarEdit);
        ((EditText) add.findViewById(R.id.mEditName)).setText("Ann");
        ((Switch) add.findViewById(R.id.mSwitchActiveEdit)).setChecked(true);
        click(add, R.id.mTvSave);
        assertTrue(add.isFinishing());

        click(home, R.id.mLnAddFriend);
        add = follow(home);
        ((Switch) add.findViewById(R.id.mSwitchStoryEdit)).setChecked(true);
        pickFromGallery(add, R.id.imgUploadImage);
        ((EditText) add.findViewById(R.id.mEditName)).setText("Bob");
        click(add, R.id.mTvSave);

        // Names are unique in this test, so get(0) is the friend just saved.
        Friend ann = store.queryFriends("Select * from tblUser where name = 'Ann'").get(0);
        assertEquals(avatar, ann.avatar);
        assertEquals(1, ann.active);
        assertEquals(avatar, store.queryFriends("Select * from tblUser where name = 'Bob'").get(0).story);
        resume(home);
        // Four friend rows are expected: Your Story, Me and the two friends. Each saved friend
        // also got its own chat, hence two chat rows.
        assertEquals(4, rows(home, R.id.mRcvFriend));
        assertEquals(2, rows(home, R.id.mRcvChat));
        // Newest friends come right after the two fixed entries, so row 2 is Bob, the one saved
        // with a story.
        assertEquals(View.VISIBLE, row(home, R.id.mRcvFriend, 2).findViewById(R.id.mImgStoryFriend).getVisibility());
    }

    @Test
    public void nameOutsideThreeToThirtyCharactersToastsAndSavesNothing() {
        AddFriendActivity add = start(AddFriendActivity.class);
        // "Al" has two characters and the long name is well over thirty; each save must show the
        // same toast.
        for (String name : new String[]{"Al", "A name that is much longer than thirty"}) {
            ((EditText) add.findViewById(R.id.mEditName)).setText(name);
            click(add, R.id.mTvSave);
            assertEquals(add.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        }
        // The assertion expects null for an empty table. No HomeActivity ran here, so not even the
        // Me row was written.
        assertNull(store.queryFriends("Select * from tblUser"));
    }

    @Test
    public void editingAFriendChangesItsRowAndAddsNone() {
        Friend ann = addFriend("Ann", "a.png", null);
        HomeActivity home = home();
        // Row 2 is Ann, after Your Story and Me; tapping it opens the friend menu popup instead of
        // a screen.
        row(home, R.id.mRcvFriend, 2).performClick();
        home.getMenuPopup().getContentView().findViewById(R.id.mLayoutEdit).performClick();
        EditFriendActivity edit = follow(home);
        assertEquals("Edit friend", text(edit, R.id.mTvTitle));
        EditText name = edit.findViewById(R.id.mEditName);
        InputMethodManager keyboard = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(name, 0);
        // Tapping the screen's root layout must hide the keyboard shown just before.
        click(edit, R.id.mRlAddFriendEdit);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        name.setText("Annie");
        ((Switch) edit.findViewById(R.id.mSwitchActiveEdit)).setChecked(true);
        click(edit, R.id.mTvSave);
        Friend saved = store.findFriends(ann.id).get(0);
        assertEquals("Annie", saved.name);
        // The avatar was not touched in the form, so the stored value survives the edit.
        assertEquals("a.png", saved.avatar);
        assertEquals(1, saved.active);
        // Two rows remain, Ann and the Me row written when home started, so the edit updated the
        // friend instead of inserting one.
        assertEquals(2, store.queryFriends("Select * from tblUser").size());
        resume(home);
        // The chat row takes the friend's new name once home reloads on resume.
        assertEquals("Annie", ((TextView) row(home, R.id.mRcvChat, 0).findViewById(R.id.mTxtNameCon)).getText().toString());
    }

    @Test
    public void myStoryPickedInTheGalleryShowsOnTheOwnEntry() throws Exception {
        String story = picture("story.png");
        HomeActivity home = home();
        click(home, R.id.mLnMyStory);
        Activity myStory = follow(home);
        pickFromGallery(myStory, R.id.mImgStory);
        click(myStory, R.id.mTvSave);
        // The user's own friend id is kept in AppPrefs under USER_ID_KEY, which home set on its
        // first start.
        assertEquals(story, store.findFriends(AppPrefs.getInt(AppPrefs.USER_ID_KEY, app)).get(0).story);
        resume(home);
        // Row 1 is the Me entry, which now carries the story ring.
        assertEquals(View.VISIBLE, row(home, R.id.mRcvFriend, 1).findViewById(R.id.mImgStoryFriend).getVisibility());
    }

    @Test
    public void myStoryWithoutAnOwnEntryCreatesIt() {
        // The story path is preset and no home ran, so no own entry exists yet; saving must create
        // it and record its id under USER_ID_KEY.
        AppPrefs.setString(app, AppPrefs.STORY_PATH_KEY, "s.png");
        Activity myStory = start(com.zenrilia.faketext.fakemessage.mystory.MyStoryActivity.class);
        click(myStory, R.id.mTvSave);
        Friend me = store.findFriends(AppPrefs.getInt(AppPrefs.USER_ID_KEY, app)).get(0);
        assertEquals("s.png", me.story);
    }

    @Test
    public void contactsListTheFriendsAndATapOpensThatChat() {
        addFriend("Ann", null, null);
        Friend bob = addFriend("Bob", null, null);
        HomeActivity home = home();
        click(home, R.id.mImgContact);
        ContactActivity contacts = follow(home);
        // Only the two added friends are listed, even though home also wrote the Me entry.
        assertEquals(2, rows(contacts, R.id.mRcvContact));
        // Row 0 is Bob, the newer friend, and the chat it opens shows his name.
        row(contacts, R.id.mRcvContact, 0).performClick();
        assertEquals("Bob", text(follow(contacts), R.id.mTxtName));
        // Opening a chat records its conversation id under KEY_CONVERSATION_ID.
        assertEquals(store.getChatOf(bob.id), AppPrefs.getInt(AppPrefs.KEY_CONVERSATION_ID, app));
    }

    @Test
    public void galleryWritesThePickUnderTheKeyOfItsType() throws Exception {
        String path = picture("p.png");
        // A LinkedHashMap keeps the TYPE values in the listed order, and each one is checked with
        // a fresh GalleryActivity.
        Map<Integer, String> keys = new LinkedHashMap<>();
        keys.put(-1, AppPrefs.AVATAR_KEY);
        keys.put(1, AppPrefs.KEY_AVATAR);
        keys.put(18, AppPrefs.KEY_STORY);
        keys.put(20, AppPrefs.KEY_CURRENT_CONVERSATION);
        keys.put(9, AppPrefs.KEY_CALL_IMAGE_1);
        keys.put(10, AppPrefs.KEY_CALL_IMAGE_2);
        keys.put(13, AppPrefs.KEY_GROUP_CALL_IMAGE_1);
        keys.put(14, AppPrefs.KEY_GROUP_CALL_IMAGE_2);
        keys.put(15, AppPrefs.KEY_GROUP_CALL_IMAGE_3);
        keys.put(16, AppPrefs.KEY_GROUP_CALL_IMAGE_4);
        for (Map.Entry<Integer, String> type : keys.entrySet()) {
            GalleryActivity gallery = start(GalleryActivity.class,
                    new android.content.Intent(app, GalleryActivity.class).putExtra("TYPE", type.getKey()));
            row(gallery, R.id.mRcvGallery, 0).performClick();
            assertEquals(path, AppPrefs.getString(type.getValue(), app));
            // Clearing the key after each check stops a later type from passing on a value left by
            // an earlier one.
            AppPrefs.setString(app, type.getValue(), null);
        }
    }
}
