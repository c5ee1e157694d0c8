/*
 * Base class for the Robolectric screen tests. It starts activities through ActivityControllers
 * that it remembers per activity, so later helpers can drive that same activity through pause,
 * stop, restart and destroy. Navigation helpers read the intent an activity last started and
 * either report its class or start it for real. View helpers tap views, lay out RecyclerViews to
 * reach their rows and answer the latest AlertDialog, each idling the main looper so posted work
 * finishes before assertions. Data helpers write friends, conversations and messages straight into
 * ConversationStore, or put a PNG on external storage.
 */
package com.zenrilia.faketext.fakemessage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrilia.faketext.fakemessage.database.ConversationStore;
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;
import com.zenrilia.faketext.fakemessage.messenger.model.Conversation;
import com.zenrilia.faketext.fakemessage.messenger.model.Friend;
import com.zenrilia.faketext.fakemessage.messenger.model.MessageItem;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for driving the app's screens in Robolectric as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each test instance gets the Robolectric application and a ConversationStore built on it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ConversationStore store = new ConversationStore(app);

    /**
     * Weak keys let finished activities be collected. resume, destroy and pickFromGallery look up
     * controllers here, so they only work on activities opened through start.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the create, start, resume and visible steps, so the returned activity is
        // already in the foreground.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Home after its start, with the subscription offer it opened taken off the list. */
    protected static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        // Reading the next started intent consumes it, so later nextStarted or follow calls on
        // home see only what the test itself triggered.
        nextStarted(home);
        return home;
    }

    /** Starts the activity that from started last, with its intent, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // When nothing was started the intent is null and the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Gives the class name relative to the package, e.g. ".contact.ContactActivity", or null
        // when nothing was started or the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** Brings a screen back to the front, as after returning from another screen. */
    protected static void resume(Activity activity) {
        // The full round trip reruns onRestart, onStart and onResume, where screens reload their
        // data; idling afterwards runs whatever those callbacks posted.
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the view that opens the gallery, leaves the screen for it, picks the first picture and
     * comes back; returns the gallery's intent.
     */
    protected static Intent pickFromGallery(Activity screen, int view) {
        click(screen, view);
        // Taken before the screen pauses, so the gallery receives the intent with whatever extras
        // the tapped view set.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ActivityController<?> controller = CONTROLLERS.get(screen);
        controller.pause().stop();
        Activity gallery = start(GalleryActivity.class, intent);
        // Row 0 is the first picture listed, and the gallery is expected to finish itself once a
        // picture is chosen.
        row(gallery, R.id.mRcvGallery, 0).performClick();
        assertTrue(gallery.isFinishing());
        // The screen resumes only after the gallery has written its pick, so its onResume can read
        // it.
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        return intent;
    }

    /** Closes a screen through onPause, onStop and onDestroy. */
    protected static void destroy(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // RecyclerView creates view holders only after layout, so the list is measured and laid
        // out at 480 by 2000 px first. A position that does not fit in that area has no holder,
        // and itemView then throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Activity activity, int list) {
        // Counts adapter items, including rows that were never laid out.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    protected static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void confirmDialog() {
        answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** A friend and its one-to-one chat, as AddFriendActivity stores them. */
    protected Friend addFriend(String name, String avatar, String story) {
        Friend friend = new Friend();
        friend.name = name;
        friend.avatar = avatar;
        friend.story = story;
        // insertFriend returns the new row id, which is written back so callers can look the
        // friend up by it.
        friend.id = store.insertFriend(friend);
        Conversation chat = new Conversation();
        chat.name = name;
        // The chat is stored with this friend as its only member, so each added friend brings its
        // own one-to-one conversation.
        store.insertConversation(chat, new ArrayList<>(java.util.Collections.singletonList(friend)));
        return friend;
    }

    protected void addMessage(int idCon, int type, int sender, String content, long time) {
        MessageItem message = new MessageItem();
        message.idCon = idCon;
        message.type = type;
        message.senderId = sender;
        message.content = content;
        message.timeMillis = time;
        store.insertMessage(message);
    }

    /** Puts a picture on the device's storage and lets the app read it; returns its path. */
    protected String picture(String name) throws IOException {
        // Read permission is granted first so the gallery can list the file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 PNG is enough for a decodable image; the absolute path returned below is
            // what the app stores as an avatar or story.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
