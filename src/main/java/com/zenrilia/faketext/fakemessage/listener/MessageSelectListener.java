/*
 * Callback that receives the position and Friend of a selected message.
 */
package com.zenrilia.faketext.fakemessage.listener;

import com.zenrilia.faketext.fakemessage.messenger.model.Friend;

public interface MessageSelectListener {
    void onMessageSelected(int position, Friend friend);
}
