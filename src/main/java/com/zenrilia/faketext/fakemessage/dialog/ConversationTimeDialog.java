/*
 * Shows one text field prefilled with the given time. Pressing OK returns the edited text through
 * TextListener.onText, and Cancel only dismisses the dialog.
 */
package com.zenrilia.faketext.fakemessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.zenrilia.faketext.fakemessage.listener.TextListener;

/** Edits the conversation's time text; OK hands the new text to the listener. */
public class ConversationTimeDialog extends AlertDialog {
    public ConversationTimeDialog(Context context, int themeResId, TextListener listener, String time) {
        super(context, themeResId);
        EditText input = new EditText(context);
        input.setText(time);
        setView(input);
        // The text is handed over as typed, neither trimmed nor checked, so an empty field passes
        // an empty string.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> listener.onText(input.getText().toString()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> dismiss());
    }
}
