package com.zenrilia.faketext.fakemessage.info;

import android.util.Log;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    public static final ShareClickListener INSTANCE = new ShareClickListener();

    ShareClickListener() {
    }

    @Override
    public final void onClick(View view) {
        Log.e("SHARE", "1111");
    }
}
