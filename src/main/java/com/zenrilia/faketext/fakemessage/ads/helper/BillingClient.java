/*
 * Wraps PlayStore for one activity. start connects and reports the outcome, owned and
 * queryPurchases read the owned products, and purchase launches the checkout screen for a result.
 * The caller must pass its onActivityResult arguments to handleActivityResult, which recognises
 * the checkout by REQUEST_PURCHASE and writes a pay status through PreferenceHelper.
 */
package com.zenrilia.faketext.fakemessage.ads.helper;

import android.app.Activity;
import android.content.Intent;

import com.zenrilia.faketext.fakemessage.ads.RemoteConfigs;
import com.zenrilia.faketext.fakemessage.ads.billing.BillingResult;
import com.zenrilia.faketext.fakemessage.ads.billing.PurchaseInfo;

import java.util.Map;

import standin.PlayStore;

/**
 * Talks to the store: connects, reports what is owned, starts a purchase flow and records its
 * outcome under PreferenceHelper.payStatus.
 */
public class BillingClient {
    /**
     * Request code that ties a returned activity result to purchase.
     */
    public static final int REQUEST_PURCHASE = 10001;
    /**
     * Owned-product reads and the stored pay status use this activity, while purchase launches
     * from whichever activity it is given.
     */
    private final Activity activity;

    public interface InitListener {
        void onResult(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchase(BillingResult billingResult, PurchaseInfo purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(Throwable cause) {
            super(cause);
        }
    }

    /** publicKey is the app's licence key; the store stand-in verifies no signature with it. */
    public BillingClient(Activity activity, String publicKey) {
        this.activity = activity;
    }

    /**
     * If connect throws a RuntimeException, it is wrapped in BillingException and the listener is
     * not called; otherwise the listener always receives the connected flag, true or false.
     */
    public void start(InitListener listener) throws BillingException {
        boolean connected;
        try {
            connected = PlayStore.connect(activity);
        } catch (RuntimeException e) {
            throw new BillingException(e);
        }
        listener.onResult(new BillingResult(connected));
    }

    public PurchaseInfo owned() {
        return new PurchaseInfo(PlayStore.owned(activity));
    }

    /**
     * Answers at once, on the caller's thread, with a successful result and the current owned
     * products.
     */
    public void queryPurchases(PurchaseListener listener) {
        listener.onPurchase(new BillingResult(true), owned());
    }

    public void purchase(Activity from, String productId) {
        from.startActivityForResult(PlayStore.checkoutIntent(from, productId), REQUEST_PURCHASE);
    }

    /** Takes the result of this client's purchase flow (true) and records the outcome. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        String product = data == null ? null : data.getStringExtra(PlayStore.EXTRA_PRODUCT);
        Map<String, String> ids = RemoteConfigs.getInstance().values();
        // Any result other than a completed, owned purchase of one of the two remote ids leaves
        // NO_PAYMENT, so a cancelled checkout overwrites an earlier status.
        String status = "NO_PAYMENT";
        // For example, RESULT_OK for an owned product equal to the sub_free value gives
        // TRIAL_PAYMENT, and the same product with RESULT_CANCELED gives NO_PAYMENT.
        if (resultCode == Activity.RESULT_OK && owned().check(product)) {
            if (product.equals(ids.get("sub_free"))) {
                status = "TRIAL_PAYMENT";
            } else if (product.equals(ids.get("sub_fee_pay"))) {
                status = "ALREADY_PAYMENT";
            }
        }
        PreferenceHelper.setString(activity, PreferenceHelper.payStatus, status);
        // True tells the caller that this result was consumed here.
        return true;
    }
}
