/*
 * Immutable flag passed to BillingClient listeners; start fills it from the connect result, and
 * queryPurchases always passes true.
 */
package com.zenrilia.faketext.fakemessage.ads.billing;

/** Whether the connection to the store succeeded. */
public final class BillingResult {
    private final boolean success;

    public BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
