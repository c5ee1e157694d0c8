/*
 * Tests HomeActivity's two lists, the friend row menu, the add-story panel and the top bar. Data
 * goes into ConversationStore before the activity starts, and rows are read back by position. The
 * friend list always starts with Your Story and Me, followed by friends newest first. The chat
 * list shows each conversation with its last message preview. The friend menu is the popup reached
 * through getMenuPopup after a friend row is tapped, and its edit, delete and seen entries act on
 * that row's friend.
 */
package com.zenrilia.faketext.fakemessage.home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    /**
     * Friend rows and chat rows hold the name in different views, so the id is chosen from the
     * list.
     */
    private static String name(HomeActivity home, int list, int position) {
        int id = list == R.id.mRcvFriend ? R.id.mTxtNameFriend : R.id.mTxtNameCon;
        return ((TextView) row(home, list, position).findViewById(id)).getText().toString();
    }

    /**
     * Each menu opening uses a fresh home, so no popup left from an earlier tap is in the way.
     */
    private HomeActivity openMenu(int position) {
        HomeActivity home = start(HomeActivity.class);
        row(home, R.id.mRcvFriend, position).performClick();
        return home;
    }

    private static void menu(HomeActivity home, int id) {
        home.getMenuPopup().getContentView().findViewById(id).performClick();
    }

    @Test
    public void firstStartStoresOneMeRowShownAfterYourStory() {
        // Starting twice must not write a second Me row; only the first start creates it.
        start(HomeActivity.class);
        HomeActivity home = start(HomeActivity.class);
        assertEquals(1, store.queryFriends("Select * from tblUser").size());
        assertEquals(2, rows(home, R.id.mRcvFriend));
        assertEquals("Your Story", name(home, R.id.mRcvFriend, 0));
        assertEquals("Me", name(home, R.id.mRcvFriend, 1));
    }

    @Test
    public void friendsAndChatsFromTheStoreShowWithPreviewAndTime() {
        Friend ann = addFriend("Ann Lee", null, null);
        addFriend("Bob", null, null);
        // Conversation 1 is taken to be Ann's chat, the first one stored. The later message, from
        // sender 0, is the one previewed as "You: hi Ann".
        addMessage(1, 1, ann.id, "hello", 1000);
        addMessage(1, 2, 0, "hi Ann", 36_000_000);
        HomeActivity home = start(HomeActivity.class);
        // Friends appear newest first after the two fixed entries.
        assertEquals(Arrays.asList("Your Story", "Me", "Bob", "Ann Lee"), Arrays.asList(name(home, R.id.mRcvFriend, 0),
                name(home, R.id.mRcvFriend, 1), name(home, R.id.mRcvFriend, 2), name(home, R.id.mRcvFriend, 3)));
        // Bob's chat has no messages and is listed above Ann's.
        assertEquals("Bob", name(home, R.id.mRcvChat, 0));
        View annRow = row(home, R.id.mRcvChat, 1);
        assertEquals("You: hi Ann", ((TextView) annRow.findViewById(R.id.mTxtLastMess)).getText().toString());
        // The last message's time is shown as HH:mm in the default zone; 36,000,000 ms is ten
        // hours after the epoch, so 10:00 in UTC.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(36_000_000)),
                ((TextView) annRow.findViewById(R.id.mTxtTimeMess)).getText().toString());
        // One message or none: no preview time.
        assertEquals(View.GONE, row(home, R.id.mRcvChat, 0).findViewById(R.id.mTxtTimeMess).getVisibility());
    }

    @Test
    public void groupPreviewNamesTheSendersFirstNameAndShowsBothAvatars() {
        Friend ann = addFriend("Ann Lee", "a.png", null);
        Friend bob = addFriend("Bob", "b.png", null);
        Conversation group = new Conversation();
        group.type = 1;
        group.name = "Team";
        // Two avatar paths joined by "()" make the row show the group's avatar pair instead of a
        // single avatar.
        group.avatar = "a.png()b.png";
        // insertConversation returns the new conversation id, which the messages below use.
        int idCon = store.insertConversation(group, new ArrayList<>(Arrays.asList(ann, bob)));
        addMessage(idCon, 2, 0, "hi", 1000);
        addMessage(idCon, 1, ann.id, "hey", 2000);
        HomeActivity home = home();
        View groupRow = row(home, R.id.mRcvChat, 0);
        // The group preview prefixes the latest sender's first name, "Ann" from "Ann Lee".
        assertEquals("Ann: hey", ((TextView) groupRow.findViewById(R.id.mTxtLastMess)).getText().toString());
        assertEquals(View.VISIBLE, groupRow.findViewById(R.id.mLnGroupAvatar).getVisibility());
        assertEquals(View.GONE, groupRow.findViewById(R.id.mRlAvatar).getVisibility());
        // Opening Ann's own chat leaves her message in the group hers.
        row(home, R.id.mRcvChat, 2).findViewById(R.id.mainLayout).performClick();
        resume(home);
        assertEquals("Ann: hey", ((TextView) row(home, R.id.mRcvChat, 0).findViewById(R.id.mTxtLastMess)).getText().toString());
    }

    @Test
    public void friendMenuEditsTheFriendAndTheOwnEntryOpensMyStory() {
        Friend ann = addFriend("Ann", "a.png", null);
        HomeActivity home = openMenu(2);
        // The edit label names the friend of the tapped row.
        assertEquals("Edit Ann", ((TextView) home.getMenuPopup().getContentView().findViewById(R.id.txtEditName)).getText().toString());
        menu(home, R.id.mLayoutEdit);
        assertEquals(".addnewfriend.EditFriendActivity", nextStarted(home));
        // Choosing edit puts the friend's avatar under KEY_AVATAR for EditFriendActivity.
        assertEquals("a.png", AppPrefs.getString(AppPrefs.KEY_AVATAR, app));
        // Row 1 is the Me entry, whose edit opens MyStoryActivity instead.
        home = openMenu(1);
        menu(home, R.id.mLayoutEdit);
        assertEquals(".mystory.MyStoryActivity", nextStarted(home));
        assertEquals(ann.id, store.findFriends(ann.id).get(0).id);
    }

    @Test
    public void friendMenuDeletesOnlyAfterTheDialogConfirms() {
        Friend ann = addFriend("Ann", null, null);
        addMessage(1, 1, ann.id, "hello", 1000);
        addMessage(1, 8, ann.id, null, 2000);
        HomeActivity home = openMenu(2);
        menu(home, R.id.mLayoutDelete);
        // The negative button leaves the friend in place; only the positive one deletes.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, store.findFriends(ann.id).size());
        home = openMenu(2);
        menu(home, R.id.mLayoutDelete);
        confirmDialog();
        assertTrue(store.findFriends(ann.id).isEmpty());
        // After the deletion only Your Story and Me remain in the friend list.
        assertEquals(2, rows(home, R.id.mRcvFriend));
        // Her sticker still previews once her row is gone.
        resume(home);
        assertEquals(View.VISIBLE, row(home, R.id.mRcvChat, 0).findViewById(R.id.mLastImg).getVisibility());
    }

    @Test
    public void seenToggleIsOfferedForAStoryAndStored() {
        Friend ann = addFriend("Ann", null, "story.png");
        HomeActivity home = openMenu(2);
        assertEquals(View.VISIBLE, home.getMenuPopup().getContentView().findViewById(R.id.mLayoutSeen).getVisibility());
        menu(home, R.id.mLayoutSeen);
        // The seen entry stores seen = 1 on the friend.
        assertEquals(1, store.findFriends(ann.id).get(0).seen);
        home = openMenu(1);
        // The Me entry has no story, so the seen entry is hidden for it.
        assertEquals(View.GONE, home.getMenuPopup().getContentView().findViewById(R.id.mLayoutSeen).getVisibility());
    }

    @Test
    public void addStoryPanelOpensAndBackClosesPopupsThenPanelThenScreen() {
        HomeActivity home = openMenu(1);
        // Back first dismisses the popup, which leaves getMenuPopup null.
        home.onBackPressed();
        assertNull(home.getMenuPopup());
        // Row 0, Your Story, opens the add-story panel instead of a menu.
        row(home, R.id.mRcvFriend, 0).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLnAddStory).getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.mLnAddStory).getVisibility());
        assertFalse(home.isFinishing());
        row(home, R.id.mRcvFriend, 0).performClick();
        click(home, R.id.mLnCancel);
        assertEquals(View.GONE, home.findViewById(R.id.mLnAddStory).getVisibility());
        // With no popup or panel open, back finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void addStoryPanelOpensMyStoryAndAddFriend() {
        HomeActivity home = home();
        click(home, R.id.mLnMyStory);
        assertEquals(".mystory.MyStoryActivity", nextStarted(home));
        click(home, R.id.mLnAddFriend);
        assertEquals(".addnewfriend.AddFriendActivity", nextStarted(home));
    }

    @Test
    public void swipedRowDeletesTheConversationOnceConfirmedAndTheOthersKeepTheirPreview() {
        addFriend("Bob", null, null);
        Friend ann = addFriend("Ann", null, null);
        // Bob was added first, so conversation 2 is Ann's chat.
        addMessage(2, 1, ann.id, "hello", 1000);
        addMessage(2, 2, 0, "hi Ann", 36_000_000);
        Conversation solo = new Conversation();
        solo.type = 1;
        solo.name = "Solo";
        solo.avatar = "a.png";
        store.insertConversation(solo, new ArrayList<>(Arrays.asList(ann)));
        HomeActivity home = start(HomeActivity.class);
        // The Solo group, stored last, is the first chat row.
        View soloRow = row(home, R.id.mRcvChat, 0);
        // A one-picture group shows no story ring.
        assertEquals(View.GONE, soloRow.findViewById(R.id.mImgStory).getVisibility());
        // Delete asks first; once confirmed, only the two one-to-one chats remain in the store and
        // in the list.
        soloRow.findViewById(R.id.ivDeleteChat).performClick();
        confirmDialog();
        assertEquals(2, store.loadConversations().size());
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(name(home, R.id.mRcvChat, 0), name(home, R.id.mRcvChat, 1)));
        View annRow = row(home, R.id.mRcvChat, 0);
        assertEquals("You: hi Ann", ((TextView) annRow.findViewById(R.id.mTxtLastMess)).getText().toString());
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.mTxtTimeMess).getVisibility());
        // Bob's chat has no messages, so its preview is empty.
        assertEquals("", ((TextView) row(home, R.id.mRcvChat, 1).findViewById(R.id.mTxtLastMess)).getText().toString());
    }

    @Test
    public void chatRowOpensTheChatForItsType() {
        Friend ann = addFriend("Ann", null, null);
        HomeActivity home = home();
        row(home, R.id.mRcvChat, 0).findViewById(R.id.mainLayout).performClick();
        assertEquals("Ann", text(follow(home), R.id.mTxtName));
        // Opening a one-to-one chat copies the user's own id from USER_ID_KEY into KEY_USER_ID.
        assertEquals(AppPrefs.getInt(AppPrefs.USER_ID_KEY, app), AppPrefs.getInt(AppPrefs.KEY_USER_ID, app));
    }

    @Test
    public void topBarOpensItsScreensOrSaysNoFunction() {
        HomeActivity home = home();
        int[] icons = {R.id.mImgInfo, R.id.mImgGroup, R.id.mImgContact, R.id.mRlAvatar};
        // The expected short class names match the icons by index.
        String[] screens = {".info.InforActivity", ".infogroup.InfoGroupActivity1", ".contact.ContactActivity", ".gallery.GalleryActivity"};
        for (int i = 0; i < icons.length; i++) {
            click(home, icons[i]);
            assertEquals(screens[i], nextStarted(home));
        }
        // These icons only show the no_function toast and start nothing.
        for (int id : new int[]{R.id.mImgCamera, R.id.mLnSearch, R.id.mImgGroup1}) {
            click(home, id);
            assertEquals(home.getString(R.string.no_function), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(home));
        }
    }

    @Test
    public void ownAvatarFromTheGalleryShowsOnReturn() {
        HomeActivity home = start(HomeActivity.class);
        // The avatar path is written as the gallery would write it; resume makes home reload it
        // and show the avatar in place of the add prompt.
        AppPrefs.setString(app, AppPrefs.AVATAR_KEY, "me.png");
        resume(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mYourAvatar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mImgAddAvatar).getVisibility());
    }
}
