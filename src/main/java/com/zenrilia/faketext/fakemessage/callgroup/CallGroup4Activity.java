/*
 * Shows a four-slot group call screen. Each slot container opens GalleryActivity with a TYPE extra
 * from 13 to 16. onResume fetches each slot's stored path from AppPrefs, loads it into that slot's
 * image view with Glide and hides the matching placeholder. Lookups go through findCachedView,
 * which keeps found views in viewCache. clearCallImages resets the image keys on back press,
 * onStop and onDestroy, so a value saved for a slot lasts only until the activity stops.
 */
package com.zenrilia.faketext.fakemessage.callgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;
import com.zenrilia.faketext.fakemessage.utils.ImageClickAnimView;
import com.zenrilia.faketext.fakemessage.utils.MessageToaster;

import java.util.HashMap;

public final class CallGroup4Activity extends AppCompatActivity {
    /**
     * Assigned in onCreate. It stays null before that, hence the null check in clickNoFunction.
     */
    private MessageToaster toaster;
    /**
     * Cache from boxed view id to View, created lazily by findCachedView and never cleared.
     */
    private HashMap viewCache;

    /**
     * Opens the gallery for slot one with TYPE 13. Slots two to four pass 14, 15 and 16.
     */
    private final void bindImage1Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg1))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 13);
                        startActivity(intent);
                    }
                });
    }

    private final void bindImage2Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg2))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 14);
                        startActivity(intent);
                    }
                });
    }

    private final void bindImage3Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg3))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 15);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The fourth slot is the one this screen adds over the three-slot version and uses TYPE 16,
     * with its own container mRlImg4.
     */
    private final void bindImage4Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg4))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 16);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Finishing triggers onStop and onDestroy, and both call clearCallImages.
     */
    private final void bindRejectClick() {
        ((ImageClickAnimView) findCachedView(R.id.mLnRejectCall))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Looks up an id with findViewById once, then answers later calls from viewCache. For example,
     * a second request for R.id.mImgCall4 returns the stored view. A null lookup is stored as
     * well, but reading it back gives null, so that id is searched again on each call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Shows no_function through toaster, skipping silently if onCreate has not yet assigned it.
     */
    public final void clickNoFunction(View view) {
        MessageToaster messageToaster = this.toaster;
        if (messageToaster != null) {
            messageToaster.show(getString(R.string.no_function));
        }
    }

    /**
     * Nulls five keys, the four group slot keys plus KEY_CALL_IMAGE_1, which onResume in this
     * class does not read. Calling it more than once is harmless because each call only writes
     * null.
     */
    public final void clearCallImages() {
        Context context = this;
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_2, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_3, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_4, null);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity and returns, so the clear still runs
        // afterwards.
        super.onBackPressed();
        clearCallImages();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be in place before the bind calls, because findViewById would return
        // null and setOnClickListener on it would throw.
        setContentView(R.layout.activity_call_group_4);
        this.toaster = MessageToaster.getInstance(this);
        bindImage1Click();
        bindImage2Click();
        bindImage3Click();
        bindImage4Click();
        bindRejectClick();
    }

    @Override
    protected void onDestroy() {
        // Third clearing point after back press and onStop. By the time onDestroy runs, onStop has
        // already cleared the same keys.
        super.onDestroy();
        clearCallImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = this;
        // Show each picked image and hide its add-image placeholder
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_1, context) != null) {
            // Only slots with a stored non-null path are loaded. An empty slot keeps whatever its
            // views showed before.
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_1, context))
                    .into((ImageView) findCachedView(R.id.mImgCall1));
            // Placeholders in this layout are named mImg1 to mImg4. They are only ever hidden
            // here, never shown again.
            AppCompatImageView placeholder = (AppCompatImageView) findCachedView(R.id.mImg1);
            placeholder.setVisibility(View.GONE);
        }
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_2, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_2, context))
                    .into((ImageView) findCachedView(R.id.mImgCall2));
            AppCompatImageView placeholder2 = (AppCompatImageView) findCachedView(R.id.mImg2);
            placeholder2.setVisibility(View.GONE);
        }
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_3, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_3, context))
                    .into((ImageView) findCachedView(R.id.mImgCall3));
            AppCompatImageView placeholder3 = (AppCompatImageView) findCachedView(R.id.mImg3);
            placeholder3.setVisibility(View.GONE);
        }
        // The fourth check repeats the pattern with KEY_GROUP_CALL_IMAGE_4, mImgCall4 and mImg4.
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_4, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_4, context))
                    .into((ImageView) findCachedView(R.id.mImgCall4));
            AppCompatImageView placeholder4 = (AppCompatImageView) findCachedView(R.id.mImg4);
            placeholder4.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the activity leaves the screen, so all five keys are nulled on each stop.
        super.onStop();
        clearCallImages();
    }
}
