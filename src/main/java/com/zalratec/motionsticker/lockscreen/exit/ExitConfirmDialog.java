/*
 * Yes/no dialog with a checkbox that starts checked, sized to 80% of the screen width through both
 * setContentView overrides. Yes with the box checked calls ChargingManager.aw(true) and
 * markExitEnabled. Any answer, or any dismissal, with the box unchecked saves false through
 * ExitDialogManager.saveExitChoice. Each button logs the choice and the checkbox state before
 * dismissing, and yes also finishes the Activity the dialog was built with.
 */
package com.zalratec.motionsticker.lockscreen.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.lockscreen.ChargingManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitConfirmDialog extends Dialog implements View.OnClickListener {

    private View checkBox;
    private TextView noView;
    private TextView yesView;
    private Context mContext;
    private TextView titleView;
    private ViewGroup.LayoutParams layoutParams;
    
    public ExitConfirmDialog(Context context) {
        // The context must be an Activity, because the yes button casts it to one to finish it.
        super(context, R.style.RateDialog);
        mContext = context;
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The width is 80% of the screen. For example, 1080 px gives 1080 * 8 / 10 = 864 px, and
        // multiplying first keeps integer division from dropping the remainder early.
        width = width * 8 / 10;
        layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // layoutParams is built above because the overridden setContentView passes it on, so this
        // call must come after it.
        setContentView(R.layout.exit_checkbox_layout);

        checkBox = findViewById(R.id.exit_checkbox_ck);
        // The box is checked by default. Each tap toggles the selected state, which isChecked
        // reads.
        checkBox.setSelected(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        noView = (TextView) findViewById(R.id.exit_checkbox_no);
        noView.setOnClickListener(this);

        yesView = (TextView) findViewById(R.id.exit_checkbox_yes);
        yesView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.exit_checkbox_title);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on every dismissal, including the one after a button click. So an
                // unchecked box saves false however the dialog closes, for example through the
                // back key.
                if (!isChecked()) {
                    ExitDialogManager.saveExitChoice(false);
                }
            }
        });
    }
    
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(layoutResID, null);
        super.setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view, layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v == noView) {
            if (!isChecked()) {
                ExitDialogManager.saveExitChoice(false);
            }
            reportChoice(false);
            dismiss();
        } else if (v == yesView) {
            // Only a checked box turns the feature on. An unchecked yes still saves false, just as
            // no does.
            if (isChecked()) {
                ChargingManager.getInstance(mContext.getApplicationContext()).aw(true);
                ExitDialogManager.markExitEnabled();
            } else {
                ExitDialogManager.saveExitChoice(false);
            }

            reportChoice(true);
            dismiss();

            ((Activity) mContext).finish();
        }
    }

    private boolean isChecked() {
        return checkBox.isSelected();
    }

    private void reportChoice(boolean yes) {
        JSONObject json = new JSONObject();
        try {
            // The value depends only on which button was pressed, and edcs carries the checkbox
            // state. If a JSONException is thrown, the event is dropped.
            if (yes) {
                json.put("edbc", "edybcv");
            } else {
                json.put("edbc", "ednbcv");
            }
            json.put("edcs", isChecked());
            EventLogger.logJson("edskj", json);
        } catch (JSONException e) {
        }
    }
    
}
