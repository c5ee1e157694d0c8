/*
 * Overrides performClick to play a short scale animation before the normal click handling runs.
 */
package com.zenrilia.faketext.fakemessage.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image button that shrinks a little and springs back when it is clicked. */
public class ImageClickAnimView extends AppCompatImageView {
    public ImageClickAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Cancelling first lets a quick second click restart from 85% instead of mid-animation;
        // the spring back lasts 150 ms.
        animate().cancel();
        setScaleX(0.85f);
        setScaleY(0.85f);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        return super.performClick();
    }
}
