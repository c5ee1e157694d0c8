/*
 * Wraps Toast.makeText with a stored context; every factory call builds a new instance, and from
 * and getInstance are other names for create.
 */
package com.zenrilia.faketext.fakemessage.utils;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts for one screen. */
public final class MessageToaster {
    private final Context context;

    private MessageToaster(Context context) {
        this.context = context;
    }

    public static MessageToaster create(Context context) {
        return new MessageToaster(context);
    }

    public static MessageToaster from(Context context) { return create(context); }
    public static MessageToaster getInstance(Context context) { return create(context); }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
