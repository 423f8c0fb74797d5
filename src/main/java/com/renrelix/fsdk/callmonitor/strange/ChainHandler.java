package com.renrelix.fsdk.callmonitor.strange;

import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

/**
 * Chain of handlers for incoming call requests; a handler that does not fit the scene passes the request on.
 */
public abstract class ChainHandler {
    ChainHandler successor; // next handler in the chain
    String phoneNumber;
    boolean missed;
    protected static PhoneNumberInfo lastInfo; // 本次请求的统一结果, 需要static， 所有子handler可以操作，会被修改

    public ChainHandler getSuccessor() {
        return successor;
    }

    public void setSuccessor(ChainHandler next) {
        successor = next;
    }

    /**
     * Order is contact, spam, end. Contacts are checked first, so a saved number never triggers
     * the spam handler's lookup.
     */
    public static ChainHandler buildChain() {
        ChainHandler end = new StrangeIncomingEndHandler();
        ChainHandler handler2 = new SpamIncomingHandler();
        handler2.setSuccessor(end);

        ChainHandler head = new ContactIncomingHandler();
        head.setSuccessor(handler2);
        return head;
    }


    /**
     * requestHandler must be non-null whenever the network is up and the number is non-null.
     */
    public static void dispatchRequest(String phoneNumber, boolean missed, ChainHandler requestHandler) {
        if (ContactHelper.isCallerIdAppInstalled()) {
            StatsReporter.getInstance().report("insdc", "ins");
        } else {

            StatsReporter.getInstance().report("insdc", "notins");

            // 网络可用 && number不为空
            if (ContactHelper.isNetworkAvailable() && phoneNumber != null) {
                StatsReporter.getInstance().report("internet", "internetyes");

                requestHandler.handleRequest(phoneNumber, missed);
            } else {
                StatsReporter.getInstance().report("internet", "internetno");
            }
        }
    }

    protected void showCallCard() {
    }

    protected void showAdCard() {
    }


    /**
     * The first handler whose isFitScene is true shows the call card or the ad card. Otherwise the
     * request passes to the successor. The last handler shows its ad card even when it does not
     * fit.
     */
    public void handleRequest(final String phoneNumber, boolean missed) {
        Logger.verbose("adSDK", "handleRequest phoneNumberInfo " + lastInfo);
        // Set before isFitScene because the subclass checks read both fields.
        this.missed = missed;
        this.phoneNumber = phoneNumber;

        if (isFitScene()) {
            if (shouldShowCallCard()) {
                showCallCard();
            } else {
                Logger.verbose("adSDK", this + " handleRequest showADCard phoneNumber " + phoneNumber + " isMiss" + missed);
                showAdCard();
            }
            // Cleared after showing, so each request starts with no result. An earlier link may
            // set it for later ones.
            lastInfo = null;
        } else if (getSuccessor() != null) {
            Logger.error("adSDK", "getSuccessor() != null ");
            getSuccessor().handleRequest(phoneNumber, missed);
        } else {
            Logger.error("adSDK", "getSuccessor() == null " + getClass().getSimpleName());
            showAdCard();
            lastInfo = null;
        }
    }


    protected abstract boolean shouldShowCallCard();

    protected abstract boolean isFitScene();


}
