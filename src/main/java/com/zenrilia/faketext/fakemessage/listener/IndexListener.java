/*
 * Callback that receives the new index when a position changes.
 */
package com.zenrilia.faketext.fakemessage.listener;

public interface IndexListener {
    void onPositionChanged(int position);
}
