/*
 * Callback pair signalling when a call starts and when it ends.
 */
package com.zenrilia.faketext.fakemessage.common.callstate;

public interface CallStateListener {
    void onCallStart();
    void onCallEnd();
}
