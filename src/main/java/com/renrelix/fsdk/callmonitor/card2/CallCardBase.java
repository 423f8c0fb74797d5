package com.renrelix.fsdk.callmonitor.card2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrelix.fsdk.callmonitor.card.CallerCard;
import com.renrelix.fsdk.callmonitor.helper.BaseFloatView;

/**
 * Hosts a call card in CallCardActivity instead of an overlay: the activity's intent names the
 * card ("type") and its texts ("missed", "name", "location", "number"), and closing the card
 * finishes the activity.
 */
public class CallCardBase extends BaseFloatView {
    private final Activity activity;
    private final CallerCard card;

    private CallCardBase(Activity activity) {
        this.activity = activity;
        card = CallerCard.create(this, activity.getIntent().getIntExtra("type", 0));
    }

    public static CallCardBase create(Activity activity) {
        return new CallCardBase(activity);
    }

    public int getLayoutId() {
        return card.getLayoutId();
    }

    /**
     * Binds the card to the activity's content, once it is set.
     */
    public void init() {
        Intent intent = activity.getIntent();
        card.bind(getFloatView(), intent.getBooleanExtra("missed", false), intent.getStringExtra("name"),
                intent.getStringExtra("location"), intent.getStringExtra("number"));
    }

    @Override
    public void dismiss(boolean animation) {
        activity.finish();
    }

    @Override
    protected View getFloatView() {
        return activity.findViewById(android.R.id.content);
    }

    @Override
    protected int[] getPosition() {
        return null;
    }

    @Override
    protected void onViewRemoved() {
    }
}
