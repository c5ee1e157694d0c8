/*
 * Builds a four-column grid of square image tiles when the dialog is created. When mode is 1 it
 * makes one tile per entry of ColorObject.CODES, and for any other mode one tile per EMOJIS
 * drawable. Each tile's tap goes to the matching EmojiPickListener callback. The listener and mode
 * are fixed at construction, so the grid content is decided once and the dialog itself keeps no
 * pick state.
 */
package com.zenrilia.faketext.fakemessage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.settingmess.EmojiPickListener;
import com.zenrilia.faketext.fakemessage.utils.ColorHelper;

/**
 * Grid of the conversation colours (mode 1) or of the emoji (mode 2); a tap reports the pick to
 * the listener, which closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * Tiles in the emoji grid follow this order, and onEmojiSelected receives the drawable id
     * itself rather than its position.
     */
    public static final int[] EMOJIS = {R.drawable.ic_emoji_like, R.drawable.ic_emoji_heart, R.drawable.ic_emoji_smile};
    private final EmojiPickListener listener;
    private final int mode;

    /** conversationId names the conversation being edited; the picks go to the listener only. */
    public ColorPickerDialog(Context context, EmojiPickListener listener, int mode, int conversationId) {
        super(context);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        // 56 dp converted to pixels; at density 2.0 each tile is 112 px square with 14 px padding
        // on every side (size / 8).
        int size = (int) (56 * getContext().getResources().getDisplayMetrics().density);
        // Any mode other than 1 falls through to the emoji grid, so the loop count and the tile
        // kind always come from the same array.
        int count = mode == 1 ? ColorObject.CODES.length : EMOJIS.length;
        for (int i = 0; i < count; i++) {
            // A final copy per pass, so each click lambda captures its own position rather than
            // the loop variable.
            final int index = i;
            ImageView item = new ImageView(getContext());
            item.setPadding(size / 8, size / 8, size / 8, size / 8);
            if (mode == 1) {
                ColorHelper.applyColor(item, ColorObject.CODES[i]);
                item.setOnClickListener(v -> listener.onColorSelected(index, ColorObject.CODES[index]));
            } else {
                item.setImageResource(EMOJIS[i]);
                item.setOnClickListener(v -> listener.onEmojiSelected(EMOJIS[index]));
            }
            grid.addView(item, size, size);
        }
        setContentView(grid);
    }
}
