/*
 * Stateless click handler, shared through INSTANCE, that sends a plain-text share intent holding
 * the app's store link through a chooser.
 */
package com.zenrilia.faketext.fakemessage.info;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    public static final ShareClickListener INSTANCE = new ShareClickListener();

    ShareClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Shares the app's store page link through the system chooser.
        Context context = view.getContext();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        // A null chooser title leaves the chooser with the system's default heading.
        context.startActivity(Intent.createChooser(share, null));
    }
}
