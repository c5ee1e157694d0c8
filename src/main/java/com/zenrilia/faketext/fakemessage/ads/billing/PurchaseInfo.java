/*
 * Wraps the set of owned product ids that BillingClient.owned reads, so callers can test one id at
 * a time.
 */
package com.zenrilia.faketext.fakemessage.ads.billing;

import java.util.Set;

/** The products the store says the user owns. */
public final class PurchaseInfo {
    private final Set<String> products;

    public PurchaseInfo(Set<String> products) {
        this.products = products;
    }

    /**
     * A plain set lookup: true only for an exact id match.
     */
    public boolean check(String productId) {
        return products.contains(productId);
    }
}
