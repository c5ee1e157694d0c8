/*
 * Shows a two-slot call screen whose single onClick serves every bound view. The first add area
 * and the avatar open GalleryActivity with TYPE 9, and the second add area and its image open it
 * with TYPE 10. Reject finishes the activity, and any other view shows no_function. onResume loads
 * each stored path from AppPrefs with Glide and hides that slot's placeholder. Both keys are reset
 * to null on back press, onStop and onDestroy.
 */
package com.zenrilia.faketext.fakemessage.callgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.gallery.GalleryActivity;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;
import com.zenrilia.faketext.fakemessage.utils.ImageClickAnimView;
import com.zenrilia.faketext.fakemessage.utils.MessageToaster;

import java.util.HashMap;

public final class CallGroupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Obtained in onCreate. Both onClick and clickNoFunction skip the message while it is still
     * null.
     */
    private MessageToaster toaster;
    /**
     * Boxed view id to View cache, created on the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * All five views share this activity as their listener, so onClick must tell them apart by id.
     */
    private final void bindClickListeners() {
        ((LinearLayout) findCachedView(R.id.mLnAddCall1)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.mLnAddCall2)).setOnClickListener(this);
        ((ImageClickAnimView) findCachedView(R.id.mLnRejectCall)).setOnClickListener(this);
        ((AppCompatImageView) findCachedView(R.id.mImgAvatarCall)).setOnClickListener(this);
        ((AppCompatImageView) findCachedView(R.id.img_callImage)).setOnClickListener(this);
    }

    /**
     * Calls findViewById only the first time an id is asked for. For example, a repeat call for
     * R.id.mLnAddCall1 returns the cached view. A null result is cached, but get returns null for
     * it, so it is searched again each time.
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

    final public void clickNoFunction(View view) {
        MessageToaster messageToaster = this.toaster;
        if (messageToaster != null) {
            messageToaster.show(getString(R.string.no_function));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity yet returns, so the two keys below are still
        // cleared.
        super.onBackPressed();
        Context context = this;
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_2, null);
    }

    @Override
    public void onClick(View view) {
        int i;
        Intent intent;
        // The two start branches only choose a TYPE and fall through to the shared putExtra and
        // startActivity, while the other branches return first. For example, tapping
        // mImgAvatarCall sets i to 9.
        if ((view != null && view.getId() == R.id.mLnAddCall2)
                || (view != null && view.getId() == R.id.img_callImage)) {
            intent = new Intent(this, GalleryActivity.class);
            i = 10;
        } else if ((view != null && view.getId() == R.id.mLnAddCall1)
                || (view != null && view.getId() == R.id.mImgAvatarCall)) {
            intent = new Intent(this, GalleryActivity.class);
            i = 9;
        } else if (view == null || view.getId() != R.id.mLnRejectCall) {
            MessageToaster messageToaster = this.toaster;
            if (messageToaster != null) {
                messageToaster.show(getString(R.string.no_function));
                return;
            }
            return;
        } else {
            finish();
            return;
        }
        // Only the gallery branches get here, so intent is always assigned.
        intent.putExtra("TYPE", i);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_call_group);
        this.toaster = MessageToaster.getInstance(this);
        // The layout must already be set, or the lookups return null and binding throws.
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // By the time onDestroy runs, onStop has normally cleared these keys already. Repeating
        // the null writes changes nothing.
        super.onDestroy();
        Context context = this;
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_2, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = this;
        // Show each picked image and hide its add-image placeholder
        if (AppPrefs.getString(AppPrefs.KEY_CALL_IMAGE_2, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_CALL_IMAGE_2, context))
                    .into((ImageView) findCachedView(R.id.mImgCall2));
            // img_callImage is both a click target for TYPE 10 and the placeholder hidden here.
            // Once it is gone, only mLnAddCall2 still opens that slot.
            AppCompatImageView placeholder = (AppCompatImageView) findCachedView(R.id.img_callImage);
            placeholder.setVisibility(View.GONE);
        }
        if (AppPrefs.getString(AppPrefs.KEY_CALL_IMAGE_1, context) != null) {
            Glide.with(this)
                    .load(AppPrefs.getString(AppPrefs.KEY_CALL_IMAGE_1, context))
                    .into((ImageView) findCachedView(R.id.mImgCall1));
            // Hiding mImgAvatarCall likewise leaves mLnAddCall1 as the only way back to slot one's
            // gallery.
            AppCompatImageView placeholder2 = (AppCompatImageView) findCachedView(R.id.mImgAvatarCall);
            placeholder2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Clears both call image keys every time the activity stops being visible.
        super.onStop();
        Context context = this;
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_1, null);
        AppPrefs.putString(context, AppPrefs.KEY_CALL_IMAGE_2, null);
    }
}
