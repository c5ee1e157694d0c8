/*
 * Runs a subscription offer screen and tracks the outcome of each purchase attempt through the
 * lastAction preference. onCreate sets it to "sub", the purchase buttons set it to "sub1_1_try" or
 * "sub1_1_buy" after AdsTracker.subscribe starts billing with a product id read from remote
 * config, and the cancel links and back press set it to "fail". When control comes back, onResume
 * reads the stored payment status together with lastAction, logs a matching success or fail event,
 * and then resets lastAction to "fail" so the same attempt isn't reported twice. The cancel
 * controls show or hide a ctSub panel, and panelHidden decides whether back hides that panel or
 * closes the screen.
 */
package com.zenrilia.faketext.fakemessage.ads.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.ads.RemoteConfigs;
import com.zenrilia.faketext.fakemessage.ads.helper.AdsTracker;
import com.zenrilia.faketext.fakemessage.ads.helper.BillingManager;
import com.zenrilia.faketext.fakemessage.ads.helper.PreferenceHelper;

import java.util.HashMap;

public final class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Becomes true once ctSub is hidden by back, imgCancel2 or a failed buy or try, and nothing
     * sets it back to false; after that, back and imgCancel2 finish the screen even if text_cancel
     * has shown the panel again.
     */
    private boolean panelHidden;
    private HashMap viewCache;
    /**
     * Built in onCreate and passed to every AdsTracker.subscribe call; onActivityResult forwards
     * billing results to it.
     */
    private BillingManager billing;

    /**
     * Static accessor that lets the anonymous btnTry listener reach the billing field.
     */
    public static final BillingManager getBilling(SubscriptionActivity activity) {
        return activity.billing;
    }

    /**
     * Caches findViewById results by id; a null result is looked up again on each call, because a
     * stored null reads as absent.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        if(cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Before onCreate has built the manager there is nothing to forward to, so the result is
        // dropped without calling super.
        if (billing == null) {
            return;
        }
        BillingManager billingManager = this.billing;
        // Results that the manager reports as not its own go on to the default handling.
        if(!billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        ConstraintLayout subPanel;
        if(!this.panelHidden) {
            this.panelHidden = true;
            subPanel = (ConstraintLayout)this.findCachedView(R.id.ctSub);
            // 8 is View.GONE, so the first back press hides the panel and only a later one closes
            // the screen; lastAction becomes "fail" either way.
            subPanel.setVisibility(8);
        } else {
           finish();
        }
        PreferenceHelper.setString(this, PreferenceHelper.lastAction, "fail");

    }

    public void onClick(@Nullable View v) {
        if(v != null && v.getId() == R.id.imgFree) {
            AdsTracker tracker;
            // useTrial is set true in onResume after a successful trial, so this button then buys
            // the sub_fee_pay product instead of sub_free, while still logging sub1_1_try.
            if(PreferenceHelper.getBoolean(PreferenceHelper.useTrial, this)) {
                tracker = AdsTracker.instance;
                BillingManager billingManager = this.billing;

                tracker.logEvent("sub1_1_try", (Context)this);
                AdsTracker.instance.subscribe((Activity)this, billingManager, RemoteConfigs.getInstance().getConfig().getString("sub_fee_pay"));
            } else {
                tracker = AdsTracker.instance;
                tracker.logEvent("sub1_1_try", (Context)this);
                AdsTracker.instance.subscribe((Activity)this, billing, RemoteConfigs.getInstance().getConfig().getString("sub_free"));
            }
            // onResume reads this step when the billing flow hands control back to the screen.
            PreferenceHelper.setString(this,PreferenceHelper.lastAction,"sub1_1_try");
        } else if(v != null && v.getId() == R.id.imgCancel2) {
            ConstraintLayout subPanel;
            // Same hide-then-finish rule as onBackPressed, but without writing lastAction.
            if(!this.panelHidden) {
                this.panelHidden = true;
                subPanel = (ConstraintLayout)this.findCachedView(R.id.ctSub);
                subPanel.setVisibility(8);
            } else {
                this.finish();
            }
        } else if(v != null && v.getId() == R.id.imgTryNow) {
            AdsTracker.instance.logEvent("sub1_1_buy",this);
            // Always uses the sub_fee_pay product, whatever useTrial holds.
            AdsTracker.instance.subscribe((Activity)this, billing, RemoteConfigs.getInstance().getConfig().getString("sub_fee_pay"));
            PreferenceHelper.setString(this,PreferenceHelper.lastAction,"sub1_1_buy");
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_intro);
        // None of onResume's cases matches "sub", so the first resume after creation logs nothing
        // and just overwrites it with "fail".
        PreferenceHelper.setString(this, PreferenceHelper.lastAction, "sub");

        String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billing = new BillingManager(this, publicKey);
        // Already subscribed, nothing to offer
        if(AdsTracker.instance.isSubscribed(this, billing)) {
            // finish only schedules the close, so the rest of onCreate still runs and wires up the
            // views before the screen goes away.
            finish();
        }

        ((LinearLayout)this.findCachedView(R.id.btnTry)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View v) {
                AdsTracker.instance.logEvent("sub1_1_try", (Context)SubscriptionActivity.this);
                // Unlike imgFree, this button always uses the sub_free product, whatever useTrial
                // holds.
                AdsTracker.instance.subscribe((Activity)SubscriptionActivity.this, SubscriptionActivity.getBilling(SubscriptionActivity.this), RemoteConfigs.getInstance().getConfig().getString("sub_free"));
                PreferenceHelper.setString((Context)SubscriptionActivity.this,PreferenceHelper.lastAction,"sub1_1_try");
            }
        }));

        TextView cancelText = (TextView)this.findCachedView(R.id.text_cancel);
        TextView cancelTextFlags = (TextView)this.findCachedView(R.id.text_cancel);
        // ORs in the underline flag so that the view's existing paint flags are kept.
        cancelText.setPaintFlags(cancelTextFlags.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)this.findCachedView(R.id.text_cancel)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                ConstraintLayout subPanel = (ConstraintLayout)SubscriptionActivity.this.findCachedView(R.id.ctSub);
                // 0 is View.VISIBLE; showing the panel here does not clear panelHidden.
                subPanel.setVisibility(0);
                Bundle bundle = new Bundle();
                bundle.putString("closeMain2", "clickCloseMain2");
                AdsTracker.instance.logEvent("ClickCloseMain2", (Context)SubscriptionActivity.this);
                PreferenceHelper.setString((Context)SubscriptionActivity.this,PreferenceHelper.lastAction,"fail");
            }
        }));
        ((TextView)this.findCachedView(R.id.text_cancel_2)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                ConstraintLayout subPanel = (ConstraintLayout)SubscriptionActivity.this.findCachedView(R.id.ctSub);
                subPanel.setVisibility(0);
                Bundle bundle = new Bundle();
                bundle.putString("closeMain2", "clickCloseMain2");
                AdsTracker.instance.logEvent("ClickCloseMain2", (Context)SubscriptionActivity.this);
                PreferenceHelper.setString((Context)SubscriptionActivity.this,PreferenceHelper.lastAction,"fail");
            }
        }));
        ((AppCompatImageView)this.findCachedView(R.id.imgCancel2)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgTryNow)).setOnClickListener((View.OnClickListener)this);
        ((AppCompatImageView)this.findCachedView(R.id.imgFree)).setOnClickListener((View.OnClickListener)this);
        // Show the close button after a delay
        (new Handler()).postDelayed((Runnable)(new Runnable() {
            public final void run() {
                // Runs 5000 ms after onCreate on the main thread where the Handler was created, so
                // it may touch the view directly.
                AppCompatImageView cancelButton = (AppCompatImageView)SubscriptionActivity.this.findCachedView(R.id.imgCancel2);
                cancelButton.setVisibility(0);
            }
        }), 5000L);
    }


    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including a recreation after a configuration change.
        PreferenceHelper.setString(this, PreferenceHelper.subMain, "Sub");

    }

    protected void onResume() {
        super.onResume();
        // When no payment status has been stored, nothing is reported, but lastAction is still
        // reset at the end.
        if (PreferenceHelper.getString(PreferenceHelper.payStatus,this) != null) {
            String pay = PreferenceHelper.getString(PreferenceHelper.payStatus, this);
            // Report how the last purchase attempt ended
            if (!"NO_PAYMENT".equals(pay)) {
                String lastStep = PreferenceHelper.getString(PreferenceHelper.lastAction,this);
                if(lastStep != null) {
                // Dispatches on String.hashCode of the known step names, and the equals check in
                // each case guards against another string with the same hash; steps such as "sub"
                // or "fail" match no case.
                switch(lastStep.hashCode()) {
                    case -1037742172:
                        if(lastStep.equals("sub1_new_try2")) {
                            AdsTracker.instance.logEvent("sub1_new_try2_success", (Context)this);
                            // Marks the trial as used, so imgFree then offers the sub_fee_pay
                            // product.
                            PreferenceHelper.setBoolean(PreferenceHelper.useTrial,true,this);
                        }
                        break;
                    case 159687082:
                        if(lastStep.equals("sub1_1_buy")) {
                            AdsTracker.instance.logEvent("sub1_1_buy_success", (Context)this);
                        }
                        break;
                    case 159704287:
                        if(lastStep.equals("sub1_1_try")) {
                            AdsTracker.instance.logEvent("sub1_1_try_success", (Context)this);
                            PreferenceHelper.setBoolean(PreferenceHelper.useTrial,true,this);

                        }
                }
                }
            } else {
                String lastStep = PreferenceHelper.getString(PreferenceHelper.lastAction,this);
                // Example: after imgTryNow sets lastAction to "sub1_1_buy", a return with the
                // status still reading "NO_PAYMENT" logs sub1_1_buy_fail, hides the panel, and
                // lastAction then becomes "fail" below.
                if("sub1_1_buy".equals(lastStep)) {
                    AdsTracker.instance.logEvent("sub1_1_buy_fail", (Context)this);
                    if(!this.panelHidden) {
                        this.panelHidden = true;

                        ConstraintLayout subPanel = (ConstraintLayout)this.findCachedView(R.id.ctSub);
                        subPanel.setVisibility(8);
                    }
                } else if("sub1_1_try".equals(lastStep)) {
                    AdsTracker.instance.logEvent("sub1_1_try_fail",this);
                    if(!this.panelHidden) {
                        this.panelHidden = true;
                        ConstraintLayout subPanel = (ConstraintLayout)this.findCachedView(R.id.ctSub);
                        subPanel.setVisibility(8);


                    }
                } else if("sub1_new_try2".equals(lastStep)) {
                    AdsTracker.instance.logEvent("sub1_new_try2_fail",this);
                    // This case hides the panel without setting panelHidden, so the next back
                    // press only sets that flag and hides the panel again rather than finishing.
                    ConstraintLayout subPanel = (ConstraintLayout)this.findCachedView(R.id.ctSub);
                    subPanel.setVisibility(8);
                }
            }
        }

        // Because lastAction is reset after every resume, a later resume with no new purchase
        // started matches no step and logs nothing.
        PreferenceHelper.setString(this, PreferenceHelper.lastAction, "fail");
    }
}
