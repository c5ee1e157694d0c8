/*
 * Stateless click handler, shared through INSTANCE, that starts RateActivity.
 */
package com.zenrilia.faketext.fakemessage.info;

import android.content.Intent;
import android.view.View;

import com.zenrilia.faketext.fakemessage.ads.screen.RateActivity;

final class RateClickListener implements View.OnClickListener {
    public static final RateClickListener INSTANCE = new RateClickListener();

    RateClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // It starts the activity from the clicked view's context, so the handler holds no activity
        // reference.
        view.getContext().startActivity(new Intent(view.getContext(), RateActivity.class));
    }
}
