/*
 * Robolectric tests for the one-to-one and group chat screens and for the group call screens.
 * Chats are opened from home's first row through openChat or started directly, and messages are
 * typed with send and read back with message. group() writes a group straight into the store. The
 * call tests share callScreen, which takes parallel arrays with one entry per slot: the slot view,
 * the expected TYPE extra, the placeholder view and the preference key that must be cleared on
 * destroy.
 */
package com.zenrilia.faketext.fakemessage.messenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.callgroup.CallGroup3Activity;
import com.zenrilia.faketext.fakemessage.callgroup.CallGroup4Activity;
import com.zenrilia.faketext.fakemessage.callgroup.CallGroupActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.messenger.model.MessageItem;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatsTest extends AppTest {

    /**
     * Puts the text in the message box and then presses the button. mTvSendMe sends as the user
     * and mTvSendFriend sends as the other side; the tests expect these to be stored with type 2
     * and type 1 respectively.
     */
    private static void send(Activity chat, String text, int button) {
        ((EditText) chat.findViewById(R.id.mEdMessage)).setText(text);
        click(chat, button);
    }

    /**
     * Returns the text of one view inside the message row at the given position.
     */
    private static String message(Activity chat, int position, int view) {
        return ((TextView) row(chat, R.id.mRcvMessage, position).findViewById(view)).getText().toString();
    }

    /**
     * The caller's assignment chooses T, so if the tap opens a different screen, the test fails
     * with a ClassCastException where the result is assigned.
     */
    private <T extends Activity> T openChat(HomeActivity home) {
        row(home, R.id.mRcvChat, 0).findViewById(R.id.mainLayout).performClick();
        return follow(home);
    }

    /**
     * The friends are named from "Friend 0" upward and are the only members, because the user is
     * not added. Returns the id the store assigns to the group.
     */
    private int group(int friends) {
        List<Friend> members = new ArrayList<>();
        for (int i = 0; i < friends; i++) members.add(addFriend("Friend " + i, null, null));
        Conversation group = new Conversation();
        group.type = 1;
        group.name = "Team";
        group.avatar = "a.png()b.png";
        return store.insertConversation(group, new ArrayList<>(members));
    }

    @Test
    public void oneToOneChatShowsAndSendsMessagesThatHomePreviews() {
        Friend ann = addFriend("Ann", null, null);
        // Conversation 1 is expected to be Ann's chat, since its messages are later read back with
        // getMessages(1).
        addMessage(1, 1, ann.id, "hello", 1000);
        HomeActivity home = home();
        MessengerActivity chat = openChat(home);
        assertEquals("Ann", text(chat, R.id.mTxtName));
        assertEquals("hello", message(chat, 0, R.id.mTxtContent));
        // A blank message is not sent, so one row remains.
        send(chat, "   ", R.id.mTvSendMe);
        assertEquals(1, rows(chat, R.id.mRcvMessage));
        send(chat, "hi Ann", R.id.mTvSendMe);
        send(chat, "hi you", R.id.mTvSendFriend);
        assertEquals(3, rows(chat, R.id.mRcvMessage));
        // Index 0 is the seeded hello, followed by the user's message (type 2) and then the one
        // sent as Ann (type 1, with Ann as sender).
        List<MessageItem> stored = store.getMessages(1);
        assertEquals(2, stored.get(1).type);
        assertEquals(1, stored.get(2).type);
        assertEquals(ann.id, stored.get(2).senderId);
        resume(home);
        View row = row(home, R.id.mRcvChat, 0);
        // Home previews the last message sent and shows its time.
        assertEquals("hi you", ((TextView) row.findViewById(R.id.mTxtLastMess)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mTxtTimeMess).getVisibility());
        click(chat, R.id.mImgCall);
        // A one-to-one call opens the two-slot CallGroupActivity.
        assertEquals(".callgroup.CallGroupActivity", nextStarted(chat));
    }

    @Test
    public void groupChatShowsSendersSendsAsAMemberAndOpensSettings() {
        int idCon = group(2);
        // home() runs after group(), and the assertions below expect sender id 2 to be shown as
        // Friend 1.
        addMessage(idCon, 1, 2, "from Friend 1", 1000);
        HomeActivity home = home();
        MessengerGroupActivity chat = openChat(home);
        assertEquals("Team", text(chat, R.id.mTxtName));
        assertEquals("Friend 1", message(chat, 0, R.id.mTxtSender));
        assertEquals("Friend 0", text(chat, R.id.mTxtMember));
        // The member label starts at Friend 0, and one tap moves it on to Friend 1, whose id the
        // next friend-side message must carry.
        click(chat, R.id.mTxtMember);
        send(chat, "hey", R.id.mTvSendFriend);
        MessageItem sent = store.getMessages(idCon).get(1);
        assertEquals(1, sent.type);
        assertEquals(store.findFriends(2).get(0).id, sent.senderId);
        assertEquals("Friend 1", message(chat, 1, R.id.mTxtSender));
        click(chat, R.id.mImgSetting);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        // The settings screen receives the conversation id under "ID_CON".
        assertEquals(idCon, settings.getIntExtra("ID_CON", -1));
    }

    @Test
    public void groupCallOpensTheScreenWhoseSlotsFitTheMembers() {
        group(3);
        // The chat is started directly, so it finds its conversation through KEY_CONVERSATION_ID.
        // addMember below targets the same id 4.
        AppPrefs.putInt(AppPrefs.KEY_CONVERSATION_ID, 4, app);
        Activity chat = start(MessengerGroupActivity.class);
        click(chat, R.id.mImgCall);
        // Three members lead to the three-slot screen.
        assertEquals(".callgroup.CallGroup3Activity", nextStarted(chat));
        // A fourth member is added, and resume makes the chat reload before the next call, which
        // must then open the four-slot screen.
        store.addMember(4, store.insertFriend(new Friend()));
        resume(chat);
        click(chat, R.id.mImgCall);
        assertEquals(".callgroup.CallGroup4Activity", nextStarted(chat));
    }

    /** Picks a picture for each slot view, then checks each shows it in place of its placeholder. */
    private void callScreen(Class<? extends Activity> type, int[] slots, int[] types, int[] placeholders, String[] keys) throws Exception {
        // p.png is staged for every gallery pick. The intent each pick returns carries a TYPE
        // extra for its slot: 9 and 10 on the two-slot screen, and 13 upward on the three- and
        // four-slot screens, so those two screens share 13 to 15.
        picture("p.png");
        Activity call = start(type);
        for (int i = 0; i < slots.length; i++) {
            assertEquals(types[i], pickFromGallery(call, slots[i]).getIntExtra("TYPE", 0));
            // Once a slot has a picture, its placeholder is hidden.
            assertEquals(View.GONE, call.findViewById(placeholders[i]).getVisibility());
        }
        // The first button in the row that holds the reject button is reached through two parents.
        // It has no action and only shows the no_function toast.
        View buttons = (View) call.findViewById(R.id.mLnRejectCall).getParent().getParent();
        ((ViewGroup) buttons).getChildAt(0).performClick();
        assertEquals(call.getString(R.string.no_function), ShadowToast.getTextOfLatestToast());
        click(call, R.id.mLnRejectCall);
        assertTrue(call.isFinishing());
        // Destroying the screen must clear every slot's image key, so pictures do not carry over
        // to the next call.
        destroy(call);
        for (String key : keys) assertNull(AppPrefs.getString(key, app));
    }

    @Test
    public void twoSlotCallShowsThePickedImages() throws Exception {
        callScreen(CallGroupActivity.class, new int[]{R.id.mLnAddCall1, R.id.mLnAddCall2}, new int[]{9, 10},
                new int[]{R.id.mImgAvatarCall, R.id.img_callImage}, new String[]{AppPrefs.KEY_CALL_IMAGE_1, AppPrefs.KEY_CALL_IMAGE_2});
    }

    @Test
    public void threeSlotCallShowsThePickedImages() throws Exception {
        // The three- and four-slot screens keep their pictures under the same KEY_GROUP_CALL_IMAGE
        // keys.
        callScreen(CallGroup3Activity.class, new int[]{R.id.mRlImg1, R.id.mRlImg2, R.id.mRlImg3}, new int[]{13, 14, 15},
                new int[]{R.id.img1, R.id.img2, R.id.img3},
                new String[]{AppPrefs.KEY_GROUP_CALL_IMAGE_1, AppPrefs.KEY_GROUP_CALL_IMAGE_2, AppPrefs.KEY_GROUP_CALL_IMAGE_3});
    }

    @Test
    public void fourSlotCallShowsThePickedImages() throws Exception {
        callScreen(CallGroup4Activity.class, new int[]{R.id.mRlImg1, R.id.mRlImg2, R.id.mRlImg3, R.id.mRlImg4},
                new int[]{13, 14, 15, 16}, new int[]{R.id.mImg1, R.id.mImg2, R.id.mImg3, R.id.mImg4},
                new String[]{AppPrefs.KEY_GROUP_CALL_IMAGE_1, AppPrefs.KEY_GROUP_CALL_IMAGE_2,
                        AppPrefs.KEY_GROUP_CALL_IMAGE_3, AppPrefs.KEY_GROUP_CALL_IMAGE_4});
    }
}
