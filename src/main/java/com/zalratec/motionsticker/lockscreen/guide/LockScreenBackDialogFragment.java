/*
 * Fragment with an enable button and a cancel icon. Enable logs an event chosen by
 * CommonFragmentActivity.pageState, sets pageState to enabled and calls ChargingManager.rS. It
 * then shows a started toast, cancels notification 105 and finishes the host activity. Cancel only
 * finishes it.
 */
package com.zalratec.motionsticker.lockscreen.guide;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.daldato.lockscreen.ChargingManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.CommonFragmentActivity;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenBackDialogFragment extends Fragment implements View.OnClickListener {

    private ImageView cancelView;
    private Button enableButton;
    private View rootView;
    private Context mAppContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so that the ChargingManager and NotificationManager
        // calls in onClick do not hold the hosting Activity.
        mAppContext = PopCollageApplication.getInstance().getApplicationContext();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lock_screen_back_dialog, container, false);
        cancelView = (ImageView) rootView.findViewById(R.id.lockscreen_dialog_cancel);
        enableButton = (Button) rootView.findViewById(R.id.lockscreen_enable_bn);
        cancelView.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == enableButton) {
            JSONObject json = new JSONObject();
            // The event key is chosen by pageState. The guide state logs under lsegk, and any
            // other state logs under lstgk, the key LockScreenGuideManager uses when it starts
            // this fragment.
            if (CommonFragmentActivity.pageState == CommonFragmentActivity.PAGE_STATE_GUIDE) {
                try {
                    json.put("lsegk", "lsegc");
                    EventLogger.logJson("lsegk", json);
                } catch (JSONException e) {
                }
            } else {
                try {
                    json.put("lstgk", "lstgc");
                    EventLogger.logJson("lstgk", json);
                } catch (JSONException e) {
                }
            }
            
            // The state is set before finishing, so later readers of pageState see enabled.
            CommonFragmentActivity.pageState = CommonFragmentActivity.PAGE_STATE_ENABLED;
            ChargingManager.getInstance(mAppContext).rS();
            ToastUtils.showToast(R.string.collage_master_lock_screen_started);
            NotificationManager cancelmanger = (NotificationManager) mAppContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // 105 is the id LockScreenGuideManager posts its guide notification under, so enabling
            // here removes that notification.
            cancelmanger.cancel(105);
            getActivity().finish();
        } else if (v == cancelView) {
            // Cancel leaves the lock screen state and the notification untouched.
            getActivity().finish();
        }
    }
}
