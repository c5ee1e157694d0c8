/*
 * Callbacks for a pick: a colour by its id and code, or an emoji by its resource id.
 */
package com.zenrilia.faketext.fakemessage.settingmess;

/**
 * Receives the colour or emoji picked in ColorPickerDialog.
 */
public interface EmojiPickListener {
    void onColorSelected(int colorId, String colorCode);

    void onEmojiSelected(int resId);
}
