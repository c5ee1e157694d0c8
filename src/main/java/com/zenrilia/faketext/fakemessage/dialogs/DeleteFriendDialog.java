/*
 * A confirmation dialog for deleting a friend that reports the user's choice through a
 * CallStateListener. The listener is attached afterwards with setListener, which returns the
 * dialog for chaining. The buttons read the field only when pressed, so setListener must be called
 * before the dialog is shown.
 */
package com.zenrilia.faketext.fakemessage.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.common.callstate.CallStateListener;

/** Asks before friend id is deleted: confirm calls onCallStart, cancel onCallEnd. */
public class DeleteFriendDialog extends AlertDialog {
    private CallStateListener listener;

    public DeleteFriendDialog(Context context, int id) {
        super(context);
        setMessage(context.getString(R.string.delete_friend));
        setButton(BUTTON_POSITIVE, context.getString(R.string.delete), (d, w) -> listener.onCallStart());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (d, w) -> listener.onCallEnd());
    }

    public DeleteFriendDialog setListener(CallStateListener listener) {
        this.listener = listener;
        return this;
    }
}
