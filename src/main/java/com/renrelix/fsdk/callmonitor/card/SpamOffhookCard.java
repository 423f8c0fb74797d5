/*
 * Builds the spam card that create() returns for type 2. initViews reads the show count and
 * resolved value of frequency slot 1 and reports onSpamOffhookCardShown. It then picks the button,
 * body and title text from those two numbers. Unlike the missed-call spam cards, its body text is
 * not formatted with the caller's name.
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

public class SpamOffhookCard extends CallerCard {
    public SpamOffhookCard(BaseFloatView cardBase) {
        super(cardBase);
    }

    private Button button;
    private ImageView closeButton;
    private View contentView;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutIds.renrelix_spamoffhook_card_layout;
    }

    @Override
    protected void initViews() {
        final TextView content = (TextView) findViewById(ResourceIds.ViewIds.du_caller_content);
        button = (Button) findViewById(ResourceIds.ViewIds.du_caller_btn);
        contentView = findViewById(ResourceIds.ViewIds.content);

        int showCount = 0;
        // If a proxy call throws, these zero defaults give the first-time texts with the default
        // button wording. If only resolveValue throws, the real count is kept with style 0.
        int btnStyle = 0;
        try {
            showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(1);
            btnStyle = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, 1);
            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onSpamOffhookCardShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: style 1 with count 0 gives du_caller_spam_offhook_btn_text2, and style 0 with
        // count 2 gives du_caller_old_spam_button0.
        if(btnStyle == 1){
            if(showCount == 0){
                button.setText(ResourceIds.StringIds.du_caller_spam_offhook_btn_text2);
            }else{
                button.setText(ResourceIds.StringIds.du_caller_old_spam_button1);
            }
        } else {
            if(showCount == 0){
                button.setText(ResourceIds.StringIds.du_caller_spam_offhook_btn_text1);
            }else{
                button.setText(ResourceIds.StringIds.du_caller_old_spam_button0);
            }
        }

        // The close icon must be found here, because bind calls setCloseListener immediately after
        // initViews.
        closeButton = (ImageView) findViewById(ResourceIds.ViewIds.du_caller_close);

        // A count of zero means a first showing and uses the offhook text; any other count uses
        // the returning-user text.
        if(showCount == 0){
            content.setText(Html.fromHtml(mContext.getResources().getString(ResourceIds.StringIds.du_caller_spam_offhook_content)));
        }else{
            content.setText(Html.fromHtml(mContext.getResources().getString(ResourceIds.StringIds.du_caller_old_spam_hook_content)));
        }

        TextView spam_title = (TextView) findViewById(ResourceIds.ViewIds.spam_hook_number_tv);
        // The title uses the same count split as the body.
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
