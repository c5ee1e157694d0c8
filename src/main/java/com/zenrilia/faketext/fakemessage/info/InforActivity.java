/*
 * Shows an info screen where the user picks between two UI versions through a pair of check boxes
 * and a label, with the choice stored in AppPrefs under KEY_UI_VERSION. onCreate hides both
 * version panels and wires each box to the other in both directions. It then wires the panel
 * toggle, back, share and rate controls, and only then reads the stored version to set the boxes
 * and label. Every view lookup goes through findViewCached, whose lazily created id-to-view map is
 * shared by all the listeners.
 */
package com.zenrilia.faketext.fakemessage.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.utils.AppPrefs;
import com.zenrilia.faketext.fakemessage.utils.ImageClickAnimView;

import java.util.HashMap;

public final class InforActivity extends AppCompatActivity {
    private HashMap viewCache;

    /**
     * Static entry point that the anonymous check box listener uses to re-sync the label and both
     * boxes from the stored value.
     */
    public static final void refreshVersionUi(InforActivity activity) {
        activity.updateVersionLabel();
    }

    // Keeps the two boxes mutually exclusive and stores the chosen UI version (0 = old, 1 = new).
    private final void bindCheckBoxPair(final CheckBox checkBox, final CheckBox otherCheckBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    otherCheckBox.setChecked(false);
                    // The box is identified by comparing it with the cached old-UI box, so any
                    // other box counts as the new UI and saves 1.
                    if (checkBox.equals((CheckBox) InforActivity.this.findViewCached(R.id.checkBoxOld))) {
                        AppPrefs.saveVersion(AppPrefs.KEY_UI_VERSION, 0, (Context) InforActivity.this);
                    } else {
                        AppPrefs.saveVersion(AppPrefs.KEY_UI_VERSION, 1, (Context) InforActivity.this);
                    }
                } else {
                    // Unchecking a box re-checks its partner, whose own listener then clears this
                    // box and saves the partner's version, so a tap on the checked box switches
                    // the choice instead of leaving both empty.
                    otherCheckBox.setChecked(true);
                }
                // Re-running the label update settles rather than looping, because setChecked only
                // fires listeners when the checked state actually changes.
                InforActivity.refreshVersionUi(InforActivity.this);
            }
        });
    }

    private final void updateVersionLabel() {
        int type = AppPrefs.loadVersion(AppPrefs.KEY_UI_VERSION, (Context) this);
        // A stored value of -1 leaves the label and boxes at their layout defaults.
        if (type == -1) {
            return;
        }
        // Only 1 selects the new UI; 0 or any other stored value falls through to the old-UI
        // branch below.
        if (type == 1) {
            AppCompatTextView textView = (AppCompatTextView) findViewCached(R.id.mTxtVersion);
            textView.setText(getString(R.string.string_newui));
            CheckBox checkBox = (CheckBox) findViewCached(R.id.checkBoxNew);
            checkBox.setChecked(true);
            CheckBox checkBox2 = (CheckBox) findViewCached(R.id.checkBoxOld);
            checkBox2.setChecked(false);
            return;
        }
        AppCompatTextView textView2 = (AppCompatTextView) findViewCached(R.id.mTxtVersion);
        textView2.setText(getString(R.string.string_oldui));
        CheckBox checkBox3 = (CheckBox) findViewCached(R.id.checkBoxNew);
        checkBox3.setChecked(false);
        CheckBox checkBox22 = (CheckBox) findViewCached(R.id.checkBoxOld);
        checkBox22.setChecked(true);
    }

    private final void setupShareButton() {
        ((LinearLayout) findViewCached(R.id.layoutShare)).setOnClickListener(ShareClickListener.INSTANCE);
    }

    private final void setupRateButton() {
        ((LinearLayout) findViewCached(R.id.layoutRate)).setOnClickListener(RateClickListener.INSTANCE);
    }

    private final void setupBackButton() {
        ((ImageClickAnimView) findViewCached(R.id.mImgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InforActivity.this.onBackPressed();
            }
        });
    }

    // Shows or hides both version layouts together, driven by the old UI layout's visibility.
    private final void setupVersionToggle() {
        ((LinearLayout) findViewCached(R.id.layoutVersion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LinearLayout oldLayout = (LinearLayout) InforActivity.this.findViewCached(R.id.layoutOldUI);
                int visibility = oldLayout.getVisibility();
                // The new UI layout always copies whatever the old UI layout ends up with.
                int newVisibility = View.GONE;
                LinearLayout targetLayout;
                // GONE opens both panels, while VISIBLE or INVISIBLE closes both, so one tap on
                // the version row flips them together.
                if (visibility == View.GONE) {
                    targetLayout = (LinearLayout) InforActivity.this.findViewCached(R.id.layoutOldUI);
                    newVisibility = View.VISIBLE;
                } else {
                    targetLayout = (LinearLayout) InforActivity.this.findViewCached(R.id.layoutOldUI);
                }
                targetLayout.setVisibility(newVisibility);
                LinearLayout newLayout = (LinearLayout) InforActivity.this.findViewCached(R.id.layoutNewUI);
                newLayout.setVisibility(newVisibility);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks a view up once and reuses it; a null result is stored too but reads back as a miss, so
     * a missing id is searched again on every call.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_infor);
        // Both panels start hidden, so the version choices appear only after the version row is
        // tapped.
        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.layoutOldUI);
        linearLayout.setVisibility(View.GONE);
        LinearLayout linearLayout2 = (LinearLayout) findViewCached(R.id.layoutNewUI);
        linearLayout2.setVisibility(View.GONE);
        CheckBox checkBox = (CheckBox) findViewCached(R.id.checkBoxNew);
        CheckBox checkBox2 = (CheckBox) findViewCached(R.id.checkBoxOld);
        // Binding is done twice with the arguments swapped so each box clears the other when it is
        // checked.
        bindCheckBoxPair(checkBox, checkBox2);
        CheckBox checkBox3 = (CheckBox) findViewCached(R.id.checkBoxOld);
        CheckBox checkBox4 = (CheckBox) findViewCached(R.id.checkBoxNew);
        bindCheckBoxPair(checkBox3, checkBox4);
        setupVersionToggle();
        setupBackButton();
        setupShareButton();
        setupRateButton();
        // Runs after the listeners are bound, so the setChecked calls here pass through them and
        // may save the same version back.
        updateVersionLabel();
    }
}
