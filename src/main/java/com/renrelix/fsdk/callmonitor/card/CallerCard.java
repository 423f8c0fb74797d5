/*
 * Builds and wires the floating card shown for a call. create() maps an integer type to a card
 * subclass, and bind() attaches the view given by the caller, lets the subclass look up its
 * widgets and fill their text, then installs the action and close click handlers. The type sits in
 * a static field that each new card copies when it is constructed, so create() must set it before
 * calling a constructor. The action handler dismisses the card and reports a callback event chosen
 * by that copied type.
 */
package com.renrelix.fsdk.callmonitor.card;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.adcache.CardCallback;
import com.renrelix.fsdk.callmonitor.helper.BaseFloatView;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

public abstract class CallerCard {
    private static final String TAG = CallerCard.class.getSimpleName();

    /**
     * Create a card view by type, or null for an unknown type
     */
    public static CallerCard create(BaseFloatView cardBase, int type) {
        // This must be assigned before the constructors below run, because the mCardType field
        // initializer copies this static value while the card is being constructed.
        cardType = type;
        Logger.verbose(TAG, " createRenreLixCardByType " + cardType);
        // Types 1, 4 and 6 build a RecordCard, and types 3 and 5 both build a StrangeCard. Each
        // subclass then reads cardType to tell them apart.
        switch (cardType) {
            case 2:
               return new SpamOffhookCard(cardBase);
            case 3:
               return new StrangeCard(cardBase);
            case 8:
                return new StrangeSpamMissCard(cardBase);
            case 4:
                return new RecordCard(cardBase);
            case 7:
                return new SpamMissCard(cardBase);
            case 9:
                return new SuspectSpamOffhookCard(cardBase);
            case 1:
            case 6:
                return new RecordCard(cardBase);
            case 5:
                return new StrangeCard(cardBase);
        }
        // Any other type, such as 0 or 10, yields no card, so callers must handle null.
        return null;
    }

    /**
     * This is the root view supplied by bind(), so findViewById only works after bind has run.
     */
    private View mView;
    protected boolean missed;
    protected String callerName;
    protected String location;
    protected String phoneNumber;
    // type passed to the last create() call, shared by all cards
    protected static int cardType;
    // type this card was created with
    private final int mCardType = cardType;
    protected BaseFloatView callback;
    protected Rect bounds = new Rect();
    protected Context mContext;

    public CallerCard(final BaseFloatView callback){
        this.callback = callback;
        // The context comes from AdConfig's static appContext, not from the float view. Subclasses
        // use it to read string resources.
        this.mContext = AdConfig.appContext;
    }

    protected View findViewById(final int id){
        return mView.findViewById(id);
    }
    /**
     * Set the button's click listener
     */
    protected abstract void setButtonListener(final View.OnClickListener listener);

    /**
     * Set the close icon's click listener
     */
    protected abstract void setCloseListener(final View.OnClickListener listener);

    /**
     * Get view's resource id
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * Initialize view components
     */
    protected abstract void initViews();

    /**
     * Binding a view to data
     */
    public void bind(final View view, final boolean missed, final String name, final String location, final String number){
        // The data fields and mView are set before initViews so that subclasses can look up
        // widgets and read missed, callerName, location and phoneNumber while they fill in text.
        this.missed = missed;
        this.callerName = name;
        this.location = location;
        this.phoneNumber = number;
        this.mView = view;

        // initial views
        initViews();

        // set button listener
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is dismissed before the event is reported, so a failing proxy call
                // below does not keep it on screen.
                callback.dismiss(true);
                try {
                    // Chosen by the type this card was created with, not by the card's class. For
                    // types 2 and 3 the missed flag picks between two events.
                    switch (mCardType){
                        // Example: a card created with type 3 and bound with missed = true reports
                        // onAdLoadFailed; with missed = false it reports onAdClicked.
                        case 3:
                            if(CallerCard.this.missed){
                                ReceiverRegistry.getInstance().getProxy(CardCallback.class).onAdLoadFailed();
                            } else {
                                ReceiverRegistry.getInstance().getProxy(CardCallback.class).onAdClicked();
                            }
                            break;
                        case 8:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onPhoneCall();
                            break;
                        case 2:
                            if(CallerCard.this.missed){
                                ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardClosed();
                            } else {
                                ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardHidden();
                            }
                            break;
                        case 1:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardShown();
                            break;
                        case 4:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onButtonClicked();
                            break;
                        case 7:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardClosed();
                            break;
                        case 5:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onBlock();
                            break;
                        case 6:
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onCardType6Clicked();
                            break;
                        case 9:
                            // The type-9 feedback call runs on its own thread, so the click does
                            // not wait for it. onSwipeRight is reported right after the thread
                            // starts, not after it finishes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NumberQueryApi.sendFeedbackFlag(phoneNumber, true);
                                }
                            }).start();
                            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onSwipeRight();
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A close click only dismisses the card and reports no event.
                if(null != callback)
                    callback.dismiss(true);
            }
        });
    }
}
