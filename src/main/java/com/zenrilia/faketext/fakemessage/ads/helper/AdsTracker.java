/*
 * A single shared instance that forwards event names to Analytics and wraps BillingClient, both to
 * buy a product and to check whether either subscription product is owned.
 */
package com.zenrilia.faketext.fakemessage.ads.helper;

import android.app.Activity;
import android.content.Context;

import com.zenrilia.faketext.fakemessage.ads.RemoteConfigs;
import com.zenrilia.faketext.fakemessage.ads.billing.PurchaseInfo;

import standin.Analytics;

/** Logs events to analytics and runs the subscription purchases through the billing client. */
public final class AdsTracker {
    public static final AdsTracker instance = new AdsTracker();

    /**
     * The context is not passed on; only the name reaches Analytics.
     */
    public void logEvent(String name, Context context) {
        Analytics.logEvent(name);
    }

    public void subscribe(Activity activity, BillingClient billing, String productId) {
        billing.purchase(activity, productId);
    }

    /**
     * Reads the owned products once, then tests the sub_free id and, if that fails, the
     * sub_fee_pay id; owning either one counts as subscribed.
     */
    public boolean isSubscribed(Context context, BillingClient billing) {
        PurchaseInfo owned = billing.owned();
        return owned.check(RemoteConfigs.getInstance().getConfig().getString("sub_free"))
                || owned.check(RemoteConfigs.getInstance().getConfig().getString("sub_fee_pay"));
    }
}
