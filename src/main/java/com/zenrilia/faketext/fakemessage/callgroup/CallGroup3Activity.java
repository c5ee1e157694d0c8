/*
 * Shows a three-slot group call screen. Tapping a slot's container opens GalleryActivity with that
 * slot's TYPE extra. onResume reads each slot's image path from AppPrefs, loads it with Glide and
 * hides the slot's placeholder. Views are fetched once through findCachedView and kept in
 * viewCache. clearCallImages resets the stored keys on back press and on every onStop, so the
 * preference values last only until the activity stops.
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

public final class CallGroup3Activity extends AppCompatActivity {
    /**
     * Set in onCreate and null before that, which is why clickNoFunction checks it before use.
     */
    private MessageToaster toaster;
    /**
     * Maps a boxed view id to the View found for it. findCachedView creates it on first use, so it
     * holds nothing until a lookup runs.
     */
    private HashMap viewCache;

    /**
     * Slot one sends TYPE 13, while slots two and three send 14 and 15. The number is the only
     * thing that tells the three otherwise identical handlers apart.
     */
    private final void bindImage1Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg1))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 13);
                        startActivity(intent);
                    }
                });
    }

    private final void bindImage2Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg2))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 14);
                        startActivity(intent);
                    }
                });
    }

    private final void bindImage3Click() {
        ((RelativeLayout) findCachedView(R.id.mRlImg3))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                        intent.putExtra("TYPE", 15);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The reject button only finishes the activity. The stored image keys are then reset by the
     * onStop call that follows.
     */
    private final void bindRejectClick() {
        ((ImageClickAnimView) findCachedView(R.id.mLnRejectCall))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Calls findViewById only on the first lookup of an id. For example, a second call with
     * R.id.mRlImg1 returns the view stored by the first. A null result is stored too, but get then
     * returns null again, so an id missing from the layout is searched on every call.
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
     * Shows the no_function string through toaster. Does nothing if called before onCreate has
     * assigned it.
     */
    final public void clickNoFunction(View view) {
        MessageToaster messageToaster = this.toaster;
        if (messageToaster != null) {
            messageToaster.show(getString(R.string.no_function));
        }
    }

    /**
     * Sets four keys to null, including KEY_CALL_IMAGE_1, which onResume in this class never
     * reads.
     */
    final public void clearCallImages() {
        Context context = this;
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_2, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_GROUP_CALL_IMAGE_3, null);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity but still returns, so the clear below runs.
        super.onBackPressed();
        clearCallImages();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the bind calls, or findViewById returns null and their
        // setOnClickListener calls throw.
        setContentView(R.layout.activity_call_group_3);
        this.toaster = MessageToaster.getInstance(this);
        bindImage1Click();
        bindImage2Click();
        bindImage3Click();
        bindRejectClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = this;
        // Show each picked image and hide its add-image placeholder
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_1, context) != null) {
            // Only a non-null path reaches Glide. Nothing in this class makes a hidden placeholder
            // visible again.
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_1, context))
                    .into((ImageView) findCachedView(R.id.mImgCall1));
            // This layout names its placeholders img1 to img3, unlike the mImg ids of the
            // four-slot layout.
            AppCompatImageView placeholder = (AppCompatImageView) findCachedView(R.id.img1);
            placeholder.setVisibility(View.GONE);
        }
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_2, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_2, context))
                    .into((ImageView) findCachedView(R.id.mImgCall2));
            AppCompatImageView placeholder2 = (AppCompatImageView) findCachedView(R.id.img2);
            placeholder2.setVisibility(View.GONE);
        }
        if (AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_3, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_GROUP_CALL_IMAGE_3, context))
                    .into((ImageView) findCachedView(R.id.mImgCall3));
            AppCompatImageView placeholder3 = (AppCompatImageView) findCachedView(R.id.img3);
            placeholder3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Runs each time the activity stops being visible, wiping all four keys every time.
        super.onStop();
        clearCallImages();
    }
}
