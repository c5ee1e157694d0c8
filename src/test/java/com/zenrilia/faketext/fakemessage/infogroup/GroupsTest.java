/*
 * Robolectric tests for making a group from home, editing a group's name, colour, emoji, time text
 * and avatar, and editing its members. The editing tests share groupChat(), which starts home,
 * writes a group of the user, Ann and Bob straight into the store, keeps its id in groupId and
 * opens its chat from home's first row. tapMember and pickInDialog reach into list rows and into
 * the newest dialog, so they rely on those layouts keeping their views where they are. Results are
 * checked in the store, in AppPrefs, and in what home and the chat show after a resume.
 */
package com.zenrilia.faketext.fakemessage.infogroup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.editgroup.EditGroupActivity;
import com.zenrilia.faketext.fakemessage.editgroup.EditMemberActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;
import com.zenrilia.faketext.fakemessage.messenger.MessengerGroupActivity;
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;
import com.zenrilia.faketext.fakemessage.view.ColorObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsTest extends AppTest {
    /**
     * Set only by groupChat; tests that do not call it leave it at 0.
     */
    private int groupId;

    /**
     * InfoGroupActivity1 and EditMemberActivity both list members in a view with id mRcvGroup, so
     * one helper serves both. In these tests position 0 is the user's own row.
     */
    private static void tapMember(Activity screen, int position, int view) {
        row(screen, R.id.mRcvGroup, position).findViewById(view).performClick();
    }

    /**
     * Clicks the index-th child of the first view in the newest dialog's content frame, so the
     * options must be direct children of that single view. Index 6 is later expected to give
     * ColorObject.CODES[6], and index 1 the heart emoji.
     */
    private static void pickInDialog(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
    }

    /** Home with a group of the user and two friends, opened in its group chat. */
    private MessengerGroupActivity groupChat() {
        // Home is started before the user's Friend is read, and get(0) expects a Friend stored
        // under USER_ID_KEY to exist by then.
        HomeActivity home = start(HomeActivity.class);
        Friend me = store.findFriends(AppPrefs.getInt(AppPrefs.USER_ID_KEY, app)).get(0);
        ArrayList<Friend> members = new ArrayList<>();
        members.add(me);
        // Ann and Bob are added after the user. The member test later reads Ann back as friend id
        // 2 and expects the ids "1,2" for the user and Ann.
        members.add(addFriend("Ann", "a.png", null));
        members.add(addFriend("Bob", "b.png", null));
        Conversation group = new Conversation();
        group.type = 1;
        group.name = "Team";
        // Two picture names joined by "()", the same form the new-group test expects to be saved.
        group.avatar = "a.png()b.png";
        groupId = store.insertConversation(group, members);
        // Resuming refreshes home so the new group fills its first chat row. nextStarted is called
        // before the tap so that the screen follow returns is the chat that tap opens.
        resume(home);
        nextStarted(home);
        row(home, R.id.mRcvChat, 0).findViewById(R.id.mainLayout).performClick();
        return follow(home);
    }

    @Test
    public void newGroupOfPickedFriendsShowsOnHomeWithTheTwoPictureAvatar() {
        addFriend("Ann", "a.png", null);
        addFriend("Bob", "b.png", null);
        addFriend("Cat", "c.png", null);
        HomeActivity home = home();
        click(home, R.id.mImgGroup);
        InfoGroupActivity1 info = follow(home);
        // Tapping the first three friend rows picks three friends. Tapping row 0 again must leave
        // the count unchanged, because four rows (the own entry plus three friends) are expected.
        for (int i = 0; i < 3; i++) row(info, R.id.mRcvFriend, i).performClick();
        row(info, R.id.mRcvFriend, 0).performClick();
        assertEquals(4, rows(info, R.id.mRcvGroup));
        // Row 3 is selected by its picture, and then its delete icon removes it, leaving three
        // rows.
        tapMember(info, 3, R.id.mImgFriendGroup);
        tapMember(info, 3, R.id.mImgDelete);
        assertEquals(3, rows(info, R.id.mRcvGroup));
        ((EditText) info.findViewById(R.id.mEdNameGroup)).setText("Team");
        click(info, R.id.mTvSave);
        Conversation group = store.loadConversations().get(0);
        assertEquals(1, group.type);
        assertEquals("Team", group.name);
        // Ann's a.png is missing from the avatar, so the removed row 3 was Ann. The avatar joins
        // the pictures of the two remaining friends with "()".
        assertEquals("c.png()b.png", group.avatar);
        // Three members are stored because the own entry is saved along with the two friends.
        assertEquals(3, store.getMembers(group.id).size());
        resume(home);
        // The first home row must show the two-picture avatar layout for the new group.
        assertEquals(View.VISIBLE, row(home, R.id.mRcvChat, 0).findViewById(R.id.mLnGroupAvatar).getVisibility());
    }

    @Test
    public void memberZeroIsTheOwnEntryAndCannotBeRemoved() {
        // Home is started first so that the user exists, and then the group screen is opened
        // directly with only the own entry listed.
        start(HomeActivity.class);
        InfoGroupActivity1 info = start(InfoGroupActivity1.class);
        tapMember(info, 0, R.id.mImgFriendGroup);
        // Tapping the own row leaves its delete icon hidden, so that row cannot be removed.
        assertEquals(View.GONE, row(info, R.id.mRcvGroup, 0).findViewById(R.id.mImgDelete).getVisibility());
        click(info, R.id.mTvSave);
        // Saving a group with no friends picked stores no conversation.
        assertEquals(0, store.loadConversations().size());
    }

    @Test
    public void editedGroupIsSavedAndShownInTheChat() throws Exception {
        // The picture is staged before the chat opens, and the value returned here is what the
        // saved avatar must equal after the gallery pick.
        String avatar = picture("group.png");
        MessengerGroupActivity chat = groupChat();
        click(chat, R.id.mImgSetting);
        EditGroupActivity edit = follow(chat);
        EditText name = edit.findViewById(R.id.mEdNameGroup);
        assertEquals("Team", name.getText().toString());
        name.setText("ab");
        click(edit, R.id.mTvSave);
        // A two-letter name is refused with the noti_text toast and nothing is written, so the
        // store still holds Team.
        assertEquals(edit.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        assertEquals("Team", store.loadById(groupId).get(0).name);

        click(edit, R.id.mLnEditColor);
        pickInDialog(6);
        click(edit, R.id.mLnEditEmoji);
        pickInDialog(1);
        // The time text typed into the alert's EditText is confirmed, and it is later read back
        // from the sticker field.
        click(edit, R.id.mLnCoversationGroup);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Yesterday 9:00");
        confirmDialog();
        ((EditText) edit.findViewById(R.id.mEdNameGroup)).setText("Best team");
        // The picks above stay pending through the gallery visit.
        pickFromGallery(edit, R.id.mImgBigAvatar);
        click(edit, R.id.mTvSave);
        // A valid save finishes the editor, and the store is read only afterwards, so every pick
        // made above must be stored by then.
        assertTrue(edit.isFinishing());

        Conversation saved = store.loadById(groupId).get(0);
        assertEquals("Best team", saved.name);
        assertEquals(ColorObject.CODES[6], saved.colorCode);
        assertEquals(R.drawable.ic_emoji_heart, saved.emojiId);
        assertEquals("Yesterday 9:00", saved.sticker);
        assertEquals(avatar, saved.avatar);
        // Resuming the chat must reload the name from the store.
        resume(chat);
        assertEquals("Best team", text(chat, R.id.mTxtName));
    }

    @Test
    public void membersAreRenamedNicknamedSwitchedAndRemovedInTheStore() {
        MessengerGroupActivity chat = groupChat();
        click(chat, R.id.mImgSetting);
        EditGroupActivity edit = follow(chat);
        click(edit, R.id.mLnEditMember);
        EditMemberActivity members = follow(edit);
        assertEquals(3, rows(members, R.id.mRcvGroup));
        // Tapping Ann's picture opens the edit panel for her.
        tapMember(members, 1, R.id.mImgFriendGroup);
        assertEquals(View.VISIBLE, members.findViewById(R.id.mLnMemberEdit).getVisibility());
        ((EditText) members.findViewById(R.id.mEditName)).setText("Annie");
        click(members, R.id.mTvRename);
        ((EditText) members.findViewById(R.id.mEditNickname)).setText("A");
        click(members, R.id.mTvNickname);
        ((Switch) members.findViewById(R.id.mSwitchActive)).performClick();
        // The store is read before Done is tapped, so the rename, the nickname and the active
        // switch must each be written at once. Switching active on gives status 1.
        Friend ann = store.findFriends(2).get(0);
        assertEquals("Annie", ann.name);
        assertEquals("A", ann.nickname);
        assertEquals(1, ann.status);
        click(members, R.id.mTvDone);
        assertEquals(View.GONE, members.findViewById(R.id.mLnMemberEdit).getVisibility());
        tapMember(members, 2, R.id.mImgFriendGroup);
        // The row view is kept because, after the delete, position 2 may no longer hold Bob; the
        // taps that follow are aimed at the same removed view.
        View bob = row(members, R.id.mRcvGroup, 2);
        bob.findViewById(R.id.mImgDelete).performClick();
        // Taps on a row that is still being removed change nothing.
        bob.findViewById(R.id.mImgFriendGroup).performClick();
        bob.findViewById(R.id.mImgDelete).performClick();
        assertEquals(View.GONE, members.findViewById(R.id.mLnMemberEdit).getVisibility());
        // After Bob is deleted, two members remain: the user and Ann.
        assertEquals(2, store.getMembers(groupId).size());
        destroy(members);
        // Once the screen is destroyed, the remaining members' ids and names are expected in
        // AppPrefs, comma-joined. The own entry appears as id 1 named Me, and Ann appears with her
        // new name.
        assertEquals("1,2", AppPrefs.getString(AppPrefs.KEY_MEMBER_IDS, app));
        assertEquals("Me,Annie", AppPrefs.getString(AppPrefs.KEY_MEMBER_NAMES, app));
    }
}
