/*
 * Robolectric tests for the info screen opened from home's info icon, covering the old/new UI
 * picker, the share row and the rate screen that the info screen leads to. Each test builds a
 * fresh screen through info() and drives it with clicks. It then reads back views, AppPrefs and
 * PreferenceHelper values, the intents Robolectric recorded as started, and ShadowLog. The version
 * test also restarts the screen, which shows that the choice is read back from preferences and not
 * only kept in views.
 */
package com.zenrilia.faketext.fakemessage.info;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.zenrilia.faketext.fakemessage.AppTest;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper;
import com.zenrilia.faketext.fakemessage.ads.screen.RateActivity;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {
    /**
     * The share text and the five-star rating are both expected to carry exactly this URL. The
     * five-star test also registers a browser for it, so changing the URL in one place but not the
     * other breaks that test.
     */
    private static final String PAGE = "http://play.google.com/store/apps/details?id=com.zenrilia.faketext.fakemessage";

    /**
     * Opens home, taps its info icon and returns the screen that tap launched, so every test here
     * starts from the same path a user takes.
     */
    private InforActivity info() {
        HomeActivity home = home();
        click(home, R.id.mImgInfo);
        return follow(home);
    }

    @Test
    public void versionChoiceStaysExclusiveIsStoredAndShown() {
        InforActivity info = info();
        // The first tap on the version row expands both choices, and a second tap further down
        // collapses them again.
        click(info, R.id.layoutVersion);
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutOldUI).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutNewUI).getVisibility());
        // Ticking new stores 1 under KEY_UI_VERSION and switches the label to string_newui.
        // Ticking old then stores 0 and must untick new, so the two boxes act as one choice.
        click(info, R.id.checkBoxNew);
        assertEquals(1, AppPrefs.getInt(AppPrefs.KEY_UI_VERSION, app));
        assertEquals(info.getString(R.string.string_newui), text(info, R.id.mTxtVersion));
        click(info, R.id.checkBoxOld);
        assertEquals(0, AppPrefs.getInt(AppPrefs.KEY_UI_VERSION, app));
        assertFalse(((CheckBox) info.findViewById(R.id.checkBoxNew)).isChecked());
        click(info, R.id.layoutVersion);
        assertEquals(View.GONE, info.findViewById(R.id.layoutNewUI).getVisibility());
        // A freshly started screen has none of the earlier view state, so the old label and the
        // ticked old box can only come from the stored 0.
        InforActivity again = start(InforActivity.class);
        assertEquals(info.getString(R.string.string_oldui), text(again, R.id.mTxtVersion));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxOld)).isChecked());
        click(again, R.id.mImgBack);
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareRowSharesTheStoreLink() {
        InforActivity info = info();
        click(info, R.id.layoutShare);
        // Sharing goes through a chooser, so the recorded intent is ACTION_CHOOSER and the
        // ACTION_SEND intent with the store link sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateRowOpensRateAndLowStarsOnlyClose() {
        InforActivity info = info();
        click(info, R.id.layoutRate);
        RateActivity rate = follow(info);
        // Two stars finish the rate screen without setting rateSuccess, and the "maybe" choice
        // below likewise only closes it.
        click(rate, R.id.imgStar2);
        assertTrue(rate.isFinishing());
        assertFalse(PreferenceHelper.getBoolean(PreferenceHelper.rateSuccess, app));
        // A new RateActivity is started because the first one is already finishing.
        RateActivity maybe = start(RateActivity.class);
        click(maybe, R.id.txtMaybe);
        assertTrue(maybe.isFinishing());
        assertFalse(PreferenceHelper.getBoolean(PreferenceHelper.rateSuccess, app));
    }

    @Test
    public void fiveStarsLogOpenTheStorePageAndSetRateSuccess() {
        // No store app answers market:// here; a browser answers the web page.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws when an intent resolves to no activity,
        // so the intent started by five stars must match this browser entry registered for
        // ACTION_VIEW on PAGE.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), browser);
        RateActivity rate = start(RateActivity.class);
        click(rate, R.id.imgStar5);
        assertEquals(Uri.parse(PAGE), shadowOf(rate).getNextStartedActivity().getData());
        assertTrue(PreferenceHelper.getBoolean(PreferenceHelper.rateSuccess, app));
        // get(0) means click_rate must be the first event logged under the Analytics tag in this
        // test; any earlier event under that tag would shift it.
        assertEquals("click_rate", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertTrue(rate.isFinishing());
    }
}
