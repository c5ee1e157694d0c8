/*
 * Callback that hands a single text value to its listener.
 */
package com.zenrilia.faketext.fakemessage.listener;

public interface TextListener {
    void onText(String text);
}
