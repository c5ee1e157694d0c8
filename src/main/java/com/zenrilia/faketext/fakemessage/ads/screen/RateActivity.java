/*
 * Shows a five-star rating dialog with a "maybe" link, and every tap goes through one onClick that
 * branches on the view id. Stars one to three only light up the tapped star and close the screen.
 * Stars four and five also log a click_rate event, open the app's store listing and store
 * rateSuccess as true before closing. The maybe link closes without storing anything. Star views
 * are fetched through a small id-to-view cache, so repeated lookups skip findViewById.
 */
package com.zenrilia.faketext.fakemessage.ads.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.ads.helper.AdsTracker;
import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper;

import java.util.HashMap;

public final class RateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Lazily created map from resource id to view, shared by every star lookup.
     */
    private HashMap starViews;
    public View findCachedView(int id) {
        if(this.starViews == null) {
            this.starViews = new HashMap();
        }

        View cached = (View)this.starViews.get(Integer.valueOf(id));
        View view = cached;
        // A null from findViewById is stored as well, but get then returns null again, so the
        // lookup is retried on the next call rather than cached.
        if(cached == null) {
            view = this.findViewById(id);
            this.starViews.put(Integer.valueOf(id), view);
        }

        return view;
    }
    /**
     * Puts all five stars back to their plain images, so after any tap only the star just switched
     * to its ic_star2 variant stands out.
     */
    public final void resetStars() {
        ((AppCompatImageView)this.findCachedView(R.id.imgStar1)).setImageResource(R.drawable.ic_star_1);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar2)).setImageResource(R.drawable.ic_star_2);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar3)).setImageResource(R.drawable.ic_star_3);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setImageResource(R.drawable.ic_star_4);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setImageResource(R.drawable.ic_star_5);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the dialog without writing rateSuccess.
        this.finish();
    }

    /**
     * A null view or an unknown id falls through to the innermost else, which leaves the labelled
     * block without finishing.
     */
    public void onClick(@Nullable View v) {
        handleClick:
        {
            AppCompatImageView starView;
            if(v != null && v.getId() == R.id.imgStar1) {
                this.resetStars();
                starView = (AppCompatImageView)this.findCachedView(R.id.imgStar1);
                starView.setImageResource(R.drawable.ic_star2_1);
            } else if(v != null && v.getId() == R.id.imgStar2) {
                this.resetStars();
                starView = (AppCompatImageView)this.findCachedView(R.id.imgStar2);
                starView.setImageResource(R.drawable.ic_star2_2);
            } else if(v != null && v.getId() == R.id.imgStar3) {
                this.resetStars();
                starView = (AppCompatImageView)this.findCachedView(R.id.imgStar3);
                starView.setImageResource(R.drawable.ic_star2_3);
            } else {
                Intent marketIntent;
                if(v != null && v.getId() == R.id.imgStar4) {
                    this.resetStars();
                    ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setImageResource(R.drawable.ic_star2_4);
                    AdsTracker.instance.logEvent("click_rate", (Context)this);
                    Uri uri  = Uri.parse("market://details?id=" + this.getPackageName());
                    marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack once the user leaves
                    // it, and NEW_DOCUMENT together with MULTIPLE_TASK starts it in a task of its
                    // own instead of on top of this dialog.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    try {
                        this.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // No store app installed, fall back to the web page
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                    }
                } else if(v != null && v.getId() == R.id.imgStar5) {
                    this.resetStars();
                    ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setImageResource(R.drawable.ic_star2_5);
                    AdsTracker.instance.logEvent("click_rate", (Context)this);
                    Uri uri  = Uri.parse("market://details?id=" + this.getPackageName());
                    marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    try {
                        this.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                    }
                } else {
                    if(v != null && v.getId() == R.id.txtMaybe) {
                        this.finish();
                    }

                    // Leaving the labelled block here skips both the rateSuccess write and the
                    // shared finish below, so on this path only txtMaybe, which finishes itself,
                    // closes the dialog.
                    break handleClick;
                }

                // Only the star-four and star-five branches reach this line, since stars one to
                // three skip the enclosing else; setBoolean uses commit, so the flag is stored
                // before finish runs.
                PreferenceHelper.setBoolean(PreferenceHelper.rateSuccess, Boolean.valueOf(true), (Context)this);
            }

            // Reached by all five stars, closing the dialog right after the tapped star has been
            // redrawn.
            this.finish();
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog_rate must contain imgStar1 to imgStar5 and txtMaybe, because a missing id gives a
        // null view and setting its listener below would throw a NullPointerException.
        this.setContentView(R.layout.dialog_rate);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The orientation is pinned only below API 26.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar3)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar2)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar1)).setOnClickListener((View.OnClickListener)this);
        ((TextView)this.findCachedView(R.id.txtMaybe)).setOnClickListener((View.OnClickListener)this);
    }
}
