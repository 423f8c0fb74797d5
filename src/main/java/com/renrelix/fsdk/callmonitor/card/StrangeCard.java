/*
 * Builds the card that create() returns for types 3 and 5. initViews splits on the missed flag. A
 * missed call reports onAdClosed, shows the title and uses frequency slot 5. An answered call
 * hides the title and uses slot 3 for type 3 or slot 4 for any other type, reporting onAdShown or
 * onMarkSpam. In each branch the slot's show count and resolved value choose the button text, and
 * the count alone chooses between first-time and returning wording for the body.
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

/**
 * Card for stranger calls
 *
 */
public class StrangeCard extends CallerCard {
    private Button button;

    private ImageView closeIcon;

    private View contentView;

    /**
     * The title is made visible for missed calls and hidden otherwise.
     */
    private TextView titleView;

    public StrangeCard(final BaseFloatView cardBase) {
        super(cardBase);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutIds.renrelix_strangecard_layout;
    }

    @Override
    protected void initViews() {
        closeIcon = (ImageView) findViewById(ResourceIds.ViewIds.du_caller_close);
        button = (Button) findViewById(ResourceIds.ViewIds.du_caller_btn);

        final TextView content = (TextView) findViewById(ResourceIds.ViewIds.du_caller_content);
        contentView = findViewById(ResourceIds.ViewIds.content);
        titleView = (TextView) findViewById(ResourceIds.ViewIds.du_caller_strange_title);

        if(missed) {
            try {
                // This event is reported before the slot lookup. Its failure is caught separately,
                // so the title and texts are still set.
                ReceiverRegistry.getInstance().getProxy(CardCallback.class).onAdClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleView.setVisibility(View.VISIBLE);
            try {
                int showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(5);
                int value = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, 5);
                // Example: value 1 with show count 0 gives du_caller_strange_btn2_new, and value 0
                // with show count 4 gives du_caller_old_strange_button0.
                if (value == 1) {
                    if (showCount == 0) {
                        button.setText(ResourceIds.StringIds.du_caller_strange_btn2_new);
                    } else {
                        button.setText(ResourceIds.StringIds.du_caller_old_strange_button1);
                    }
                } else {
                    if (showCount == 0) {
                        button.setText(ResourceIds.StringIds.du_caller_strange_btn_new);
                    } else {
                        button.setText(ResourceIds.StringIds.du_caller_old_strange_button0);
                    }
                }

                // A first missed call gets a body formatted with the name only, plus its own
                // title. Later missed calls reuse the answered-call body, formatted with name and
                // location.
                if(showCount == 0){
                    content.setText(Html
                            .fromHtml(String.format(mContext.getResources()
                                    .getString(ResourceIds.StringIds.du_caller_strangecar2_miss_content), callerName)));
                    titleView.setText(ResourceIds.StringIds.du_caller_strangecard2_title);
                }else{
                    content.setText(Html
                            .fromHtml(String.format(mContext.getResources()
                                    .getString(ResourceIds.StringIds.du_caller_strange_content), callerName, location)));
                    titleView.setText(ResourceIds.StringIds.du_caller_old_strange_miss_title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The answered-call body is set before the slot lookup, so it appears even if the
            // registry throws.
            content.setText(Html
                    .fromHtml(String.format(mContext.getResources()
                            .getString(ResourceIds.StringIds.du_caller_strange_content), callerName, location)));

            //set button content
            try {
                int showCount;
                int value;
                // This reads the shared static cardType, the type from the most recent create()
                // call, so a type-5 card takes the else branch.
                if(cardType == 3) {
                    showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(3);
                    value = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, 3);
                    ReceiverRegistry.getInstance().getProxy(CardCallback.class).onAdShown();
                } else {
                    showCount = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).getSlotCount(4);
                    value = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).resolveValue(showCount, 4);
                    ReceiverRegistry.getInstance().getProxy(CardCallback.class).onMarkSpam();
                }

                // This uses the same value and count split as the missed branch, but the
                // first-time texts are du_caller_strange_btn2 and du_caller_strange_btn rather
                // than the _new ones.
                if (value == 1) {
                    if (showCount == 0) {
                        button.setText(ResourceIds.StringIds.du_caller_strange_btn2);
                    } else {
                        button.setText(ResourceIds.StringIds.du_caller_old_strange_button1);
                    }
                } else {
                    if (showCount == 0) {
                        button.setText(ResourceIds.StringIds.du_caller_strange_btn);
                    } else {
                        button.setText(ResourceIds.StringIds.du_caller_old_strange_button0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The title is hidden after the try, so it stays hidden even when the lookup fails.
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    protected void setCloseListener(View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }
}
