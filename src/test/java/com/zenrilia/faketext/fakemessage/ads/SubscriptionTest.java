/*
 * Tests the subscription offer and its reminders. Alarms scheduled through AlarmManager are read
 * back by their PendingIntent request code, used here as a reminder slot, and turned into the hour
 * they fire. Purchases run through the PlayStore checkout: buy taps a button, starts
 * PlayStoreCheckoutActivity with the captured intent and hands its result back to
 * SubscriptionActivity. Tests that call recordPurchase first see the success path, the others the
 * fail path. Pay status and flags are read through PreferenceHelper, and analytics events come
 * from log lines tagged "Analytics".
 */
package com.zenrilia.faketext.fakemessage.ads;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper;
import com.zenrilia.faketext.fakemessage.ads.screen.SubscriptionActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.PlayStore;
import standin.PlayStoreCheckoutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionTest extends AppTest {

    /** The scheduled reminders by slot (request code). */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> slots() {
        // The TreeMap orders slots by request code; a second alarm with the same code would
        // replace the first in this map.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> slots = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            slots.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return slots;
    }

    /** The scheduled reminder slots with the hour each fires at. */
    private Map<Integer, Integer> alarms() {
        Map<Integer, Integer> hours = new TreeMap<>();
        slots().forEach((slot, alarm) -> {
            // Hour of day is taken in the default time zone from the trigger time in milliseconds.
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            hours.put(slot, time.get(Calendar.HOUR_OF_DAY));
        });
        return hours;
    }

    /** Taps a purchase button and lets the store's purchase screen answer; returns its product. */
    private String buy(SubscriptionActivity sub, int button) {
        click(sub, button);
        // The purchase screen was started for a result. Its intent goes to the checkout screen,
        // and the checkout's result code and data are then delivered back to sub.
        ShadowActivity.IntentForResult flow = shadowOf(sub).getNextStartedActivityForResult();
        ShadowActivity store = shadowOf(Robolectric.buildActivity(PlayStoreCheckoutActivity.class, flow.intent).setup().get());
        shadowOf(sub).receiveResult(flow.intent, store.getResultCode(), store.getResultIntent());
        // Resuming runs what the screen does on return, before the caller checks its panel.
        resume(sub);
        // This is the product id the tapped button asked for, e.g. "sub_fee_pay" for imgTryNow.
        return flow.intent.getStringExtra(PlayStore.EXTRA_PRODUCT);
    }

    private List<String> events() {
        // Each log message is one event name, e.g. "sub1_1_buy_fail".
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void unpaidFirstStartOpensTheOfferAndSchedulesTheUnpaidReminders() {
        HomeActivity home = start(HomeActivity.class);
        // A first start with no purchase records NO_PAYMENT and opens the offer.
        assertEquals("NO_PAYMENT", PreferenceHelper.getString(PreferenceHelper.payStatus, app));
        assertEquals(".ads.screen.SubscriptionActivity", nextStarted(home));
        Map<Integer, Integer> expected = new TreeMap<>();
        // Slots 0 and 2 fire at 19:00 and 9:00, and slot 1 stays empty while there is no trial.
        expected.put(0, 19);
        expected.put(2, 9);
        assertEquals(expected, alarms());
        // Once reminderCheck is set, a later start opens no offer.
        PreferenceHelper.setBoolean(PreferenceHelper.reminderCheck, true, app);
        assertNull(nextStarted(start(HomeActivity.class)));
    }

    @Test
    public void trialRecordedAfterAnUnpaidStartMovesTheEveningReminderToTheSuccessText() {
        home();
        // The trial is recorded before home starts again, so that start reads it.
        PlayStore.recordPurchase(app, "sub_free");
        HomeActivity home = start(HomeActivity.class);
        assertEquals("TRIAL_PAYMENT", PreferenceHelper.getString(PreferenceHelper.payStatus, app));
        assertNull(nextStarted(home));
        Map<Integer, Integer> expected = new TreeMap<>();
        // Slot 0 at 19 gives way to slot 1 at 18, while slot 2 keeps its 9:00 reminder.
        expected.put(1, 18);
        expected.put(2, 9);
        assertEquals(expected, alarms());
        // Delivering slot 1's saved intent to the receiver must post notification id 4 with the
        // success text.
        new AlarmRelaxReceiver().onReceive(app, shadowOf(slots().get(1).operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.noti_success), shadowOf(shadowOf(manager).getNotification(4)).getContentText());
    }

    @Test
    public void unboughtFlowsLogFailAndHideThePanelOnce() {
        start(HomeActivity.class);
        SubscriptionActivity sub = start(SubscriptionActivity.class);
        assertEquals("sub_fee_pay", buy(sub, R.id.imgTryNow));
        assertTrue(events().contains("sub1_1_buy_fail"));
        // A failed purchase hides the ctSub panel and cancel shows it again; the failed trial
        // below leaves it visible.
        assertEquals(View.GONE, sub.findViewById(R.id.ctSub).getVisibility());
        click(sub, R.id.text_cancel);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ctSub).getVisibility());
        assertEquals("sub_free", buy(sub, R.id.imgFree));
        assertTrue(events().contains("sub1_1_try_fail"));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ctSub).getVisibility());
        assertEquals("NO_PAYMENT", PreferenceHelper.getString(PreferenceHelper.payStatus, app));
    }

    @Test
    public void recordedPurchaseLogsSuccessAndSetsUseTrial() {
        start(HomeActivity.class);
        SubscriptionActivity sub = start(SubscriptionActivity.class);
        PlayStore.recordPurchase(app, "sub_free");
        assertEquals("sub_free", buy(sub, R.id.btnTry));
        assertEquals("TRIAL_PAYMENT", PreferenceHelper.getString(PreferenceHelper.payStatus, app));
        assertTrue(events().contains("sub1_1_try_success"));
        // useTrial is set once a trial succeeds, and the later paid purchase moves the status on
        // to ALREADY_PAYMENT.
        assertTrue(PreferenceHelper.getBoolean(PreferenceHelper.useTrial, app));
        PlayStore.recordPurchase(app, "sub_fee_pay");
        assertEquals("sub_fee_pay", buy(sub, R.id.imgFree));
        assertEquals("ALREADY_PAYMENT", PreferenceHelper.getString(PreferenceHelper.payStatus, app));
    }

    @Test
    public void backHidesThePanelThenClosesAndTheCloseButtonShowsAfterFiveSeconds() {
        SubscriptionActivity sub = start(SubscriptionActivity.class);
        assertEquals(View.GONE, sub.findViewById(R.id.imgCancel2).getVisibility());
        TextView word = sub.findViewById(R.id.txtCancel2);
        // Before the delay the close text is not laid out, so its width is 0.
        assertEquals(0, word.getWidth());
        // Advancing the looper clock five seconds runs the delayed task that reveals the close
        // icon, and the following idle runs what that task posted.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.imgCancel2).getVisibility());
        assertEquals("Close", word.getText().toString());
        assertTrue(word.getWidth() > 0);
        // The first back press only hides the panel; once it is shown again, back finishes the
        // screen.
        sub.onBackPressed();
        assertEquals(View.GONE, sub.findViewById(R.id.ctSub).getVisibility());
        assertFalse(sub.isFinishing());
        click(sub, R.id.text_cancel_2);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ctSub).getVisibility());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void subscribedUserClosesTheOfferAtOnce() {
        PlayStore.recordPurchase(app, "sub_fee_pay");
        // With a paid purchase recorded, the offer is already finishing by the time start returns.
        assertTrue(start(SubscriptionActivity.class).isFinishing());
    }

    @Test
    public void receiverPostsTheReminderOfEachTypeThatOpensTheApp() {
        String[] types = {"notiSub", "notiSuccess", "notiFirst"};
        int[] texts = {R.string.noti_sub, R.string.noti_success, R.string.noti_first};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < types.length; i++) {
            // The count extra is used as the notification id, which is why each type is looked up
            // as 10 + i.
            new AlarmRelaxReceiver().onReceive(app, new Intent().putExtra("type", types[i]).putExtra("count", 10 + i));
            Notification posted = shadowOf(manager).getNotification(10 + i);
            assertEquals(app.getString(texts[i]), shadowOf(posted).getContentText());
            // Every reminder's content intent opens HomeActivity.
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
