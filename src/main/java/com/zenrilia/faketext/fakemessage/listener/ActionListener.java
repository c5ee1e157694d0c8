/*
 * Single no-argument callback run when some action is triggered.
 */
package com.zenrilia.faketext.fakemessage.listener;

public interface ActionListener {
    void onTriggered();
}
