/*
 * Builds the record prompt card that create() returns for types 1, 4 and 6. initViews reports an
 * event that depends on the type, picks a frequency slot, and sets the button and body text from
 * that slot's show count and resolved value.
 */
package com.renrelix.fsdk.callmonitor.card;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.CardCallback;
import com.renrelix.fsdk.adcache.FrequencyPolicy;
import com.renrelix.fsdk.callmonitor.helper.BaseFloatView;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;

public class RecordCard extends CallerCard {
    public RecordCard(BaseFloatView cardBase) {
        super(cardBase);
    }

    private Button button;
    private ImageView closeButton;
    private View contentView;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutIds.renrelix_record_layout;
    }

    @Override
    protected void initViews() {

        button = (Button) findViewById(ResourceIds.ViewIds.du_caller_btn);
        closeButton = (ImageView) findViewById(ResourceIds.ViewIds.du_caller_close);
        contentView = findViewById(ResourceIds.ViewIds.content);
        final TextView content = (TextView) findViewById(ResourceIds.ViewIds.record_content_tv);
        int showCount = 0;
        // Slot 7 is the default. Only a type-1 card that was not missed moves to slot 6, while
        // type 4 and type 6 cards stay on slot 7.
        int type = 7;
        // This reads the shared static cardType, which holds the type from the most recent
        // create() call at the time bind runs.
        switch (cardType) {
            case 4:
                try {
                    ReceiverRegistry.getInstance().getProxy(CardCallback.class).onPageHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                type = 7;
                try {
                    if(!missed){
                        ReceiverRegistry.getInstance().getProxy(CardCallback.class).onAdLoaded();
                        // This is set after the event call, so if onAdLoaded throws, the card
                        // stays on slot 7.
                        type = 6;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        try {
            showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(type);

            // A resolved value of 1 selects the alternate button wording; any other value selects
            // the default wording.
            if(ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, type) == 1){
                button.setText(ResourceIds.StringIds.du_caller_start_record_btn2);
            } else {
                button.setText(ResourceIds.StringIds.du_caller_start_record_btn);
            }

            // A show count of zero gets the introductory body text; any later show gets the
            // returning-user text.
            if(showCount == 0){
                content.setText(Html.fromHtml(mContext.getResources().getString(ResourceIds.StringIds.du_caller_record_content)));
            }else{
                content.setText(Html.fromHtml(mContext.getResources().getString(ResourceIds.StringIds.du_caller_old_record_content)));
            }
        } catch (Exception e) {
            // If the registry throws, the rest of the block is skipped, and the button and body
            // keep the text from the layout.
            e.printStackTrace();
        }
    }

    @Override
    protected void setButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    protected void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
