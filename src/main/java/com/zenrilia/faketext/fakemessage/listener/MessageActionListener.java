/*
 * Callback that receives a list position and its Friend for an action.
 */
package com.zenrilia.faketext.fakemessage.listener;

import com.zenrilia.faketext.fakemessage.messenger.model.Friend;

public interface MessageActionListener {
    void onMessageAction(int position, Friend friend);
}
