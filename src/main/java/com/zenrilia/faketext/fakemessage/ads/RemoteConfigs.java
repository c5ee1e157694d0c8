/*
 * Keeps one shared instance through which the billing code reads RemoteConfig values, either one
 * key at a time through getConfig or all of them at once.
 */
package com.zenrilia.faketext.fakemessage.ads;

import java.util.Map;

import standin.RemoteConfig;

/** The app's remote configuration: the subscription product ids. */
public final class RemoteConfigs {
    private static final RemoteConfigs INSTANCE = new RemoteConfigs();

    public static RemoteConfigs getInstance() {
        return INSTANCE;
    }

    public RemoteConfig getConfig() {
        return RemoteConfig.getInstance();
    }

    /**
     * A map from every key to its value; BillingClient compares a bought product against its
     * sub_free and sub_fee_pay entries.
     */
    public Map<String, String> values() {
        return getConfig().getAll();
    }
}
