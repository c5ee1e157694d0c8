package com.zenrilia.faketext.fakemessage.listener;

// Top-level interface — callback for size changes
public interface SizeListener {
    /**
     * Width and height arrive together, so both update in one call.
     */
    void onSizeChanged(int width, int height);
}
