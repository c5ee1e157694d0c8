package com.zenrilia.faketext.fakemessage.listener;

// Top-level interface — callback for string results
public interface ResultListener {
    /**
     * The interface puts no limits on the result string passed in.
     */
    void onResult(String result);
}
