/*
 * Builds the spam missed-call card that create() returns for type 7. initViews reads the show
 * count and resolved value of frequency slot 2 and reports onCardClicked. It then picks the
 * button, body and title text from those two numbers. bind() later attaches the listeners to the
 * button and close icon found here.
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

public class SpamMissCard extends CallerCard {
    public SpamMissCard(BaseFloatView cardBase) {
        super(cardBase);
    }

    private Button button;
    private ImageView closeButton;
    private View contentView;
    private int[] codes = new int[]{3896, 2369, 5371, 6347};

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutIds.renrelix_spammiss_card_layout;
    }

    @Override
    protected void initViews() {
        final TextView content = (TextView) findViewById(ResourceIds.ViewIds.du_caller_content);

        button = (Button) findViewById(ResourceIds.ViewIds.du_caller_btn);
        contentView = findViewById(ResourceIds.ViewIds.content);
        int showCount = 0;
        // If a proxy call throws, these defaults select the first-time texts and the default
        // button wording. If only resolveValue throws, the real count is kept with btnStyle 0.
        int btnStyle = 0;
        try {
            showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(2);
            btnStyle = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, 2);
            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardClicked();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: style 1 with count 0 gives du_caller_strange_btn2_new, and style 1 with count 3
        // gives du_caller_old_spam_button1. Style 0 uses the matching pair without the 2.
        if(btnStyle == 1){
            if(showCount == 0){
                button.setText(ResourceIds.StringIds.du_caller_strange_btn2_new);
            }else {
                button.setText(ResourceIds.StringIds.du_caller_old_spam_button1);
            }
        } else {
            if(showCount == 0){
                button.setText(ResourceIds.StringIds.du_caller_strange_btn_new);
            }else{
                button.setText(ResourceIds.StringIds.du_caller_old_spam_button0);
            }
        }

        // The close icon is looked up here because bind calls setCloseListener right after
        // initViews.
        closeButton = (ImageView) findViewById(ResourceIds.ViewIds.du_caller_close);

        // The resource string is used as a format string with callerName as its only argument.
        if(showCount == 0){
            content.setText(Html
                    .fromHtml(String.format(
                            mContext.getResources().getString(ResourceIds.StringIds.du_caller_spam_miss_content), callerName)));
        }else{
            content.setText(Html
                    .fromHtml(String.format(mContext.getResources()
                            .getString(ResourceIds.StringIds.du_caller_old_spam_miss_content), callerName)));
        }

        TextView spam_title = (TextView) findViewById(ResourceIds.ViewIds.spam_hook_number_tv);
        // The title follows the same split between first-time and returning text as the body.
        if(showCount == 0){
            spam_title.setText(contentView.getResources().getString(ResourceIds.StringIds.du_caller_spamoffhook_title));
        } else {
            spam_title.setText(contentView.getResources().getString(ResourceIds.StringIds.du_caller_old_spam_title));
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
