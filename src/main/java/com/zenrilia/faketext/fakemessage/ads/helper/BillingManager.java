/*
 * Adds no behaviour of its own; it passes the activity and key through to BillingClient's
 * constructor.
 */
package com.zenrilia.faketext.fakemessage.ads.helper;

import android.app.Activity;

/** The subscription screen's name for BillingClient. */
public class BillingManager extends BillingClient {
    public BillingManager(Activity activity, String publicKey) {
        super(activity, publicKey);
    }
}
