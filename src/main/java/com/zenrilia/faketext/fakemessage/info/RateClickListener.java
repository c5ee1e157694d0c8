package com.zenrilia.faketext.fakemessage.info;

import android.util.Log;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
    public static final RateClickListener INSTANCE = new RateClickListener();

    RateClickListener() {
    }

    @Override
    public final void onClick(View view) {
        Log.e("SHARE", "2222");
    }
}
