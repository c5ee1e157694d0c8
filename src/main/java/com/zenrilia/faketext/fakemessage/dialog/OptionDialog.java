/*
 * Confirms the deletion of a chat. Delete reports the position captured at construction to
 * IndexListener.onPositionChanged, and Cancel just closes the dialog.
 */
package com.zenrilia.faketext.fakemessage.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.listener.IndexListener;

/** Asks before a chat is deleted; on confirm hands its position to the listener. */
public class OptionDialog extends AlertDialog {
    public OptionDialog(Context context, int themeResId, IndexListener listener, int position) {
        super(context, themeResId);
        setMessage(context.getString(R.string.delete_chat));
        // The listener receives the position given to the constructor, not any later state of the
        // list.
        setButton(BUTTON_POSITIVE, context.getString(R.string.delete), (d, w) -> listener.onPositionChanged(position));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (d, w) -> dismiss());
    }
}
