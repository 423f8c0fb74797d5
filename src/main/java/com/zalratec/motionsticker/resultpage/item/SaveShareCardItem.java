/*
 * Builds a result-page card with one icon button for each share handler that ShareHandlerFactory
 * returns for the activity. A tap sends that handler's share to the share page through an
 * ACTION_VIEW intent. The constructor keeps the Uri and share strings in fields, and they are read
 * only at click time, when launchShare packs them into a Bundle with the handler's share type.
 * isAvailable reports the card as available only when the Uri is non-null.
 */
package com.zalratec.motionsticker.resultpage.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.resultpage.share.ShareHandler;
import com.zalratec.motionsticker.resultpage.share.ShareHandlerFactory;

import java.util.List;

/**
 * The card with a button for each share target. A button hands the saved photo (or, with a url,
 * the link) to the share page's deep link. The entry code is not needed here.
 */
public class SaveShareCardItem extends CardItem {

    /**
     * Used both to get the share handlers and to start the share page, so that page's result comes
     * back to this activity with request code 100.
     */
    private Activity mActivity;
    private Uri mUri;
    private String shareUrl;
    private String shareText;
    private String shareTitle;
    private String shareDesc;

    public SaveShareCardItem(Activity activity, int activityEnter, Uri uri, String shareUrl, String shareText,
                             String shareTitle, String shareDesc) {
        mActivity = activity;
        mUri = uri;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.save_share_card_item_layout, null);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.share_buttons);
        List<ShareHandler> handlers = ShareHandlerFactory.getShareHandlers(mActivity);
        // The buttons follow the factory's order, and an empty handler list leaves the row empty.
        for (final ShareHandler handler : handlers) {
            // With attachToRoot false, inflate returns the ImageView itself with the row's layout
            // params, so it can be cast here and added below.
            ImageView button = (ImageView) inflater.inflate(R.layout.save_share_button, buttons, false);
            button.setImageResource(handler.getIconResId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is final, so each listener keeps its own handler rather than the
                    // last one in the loop.
                    launchShare(handler);
                }
            });
            buttons.addView(button);
        }
        return view;
    }

    @Override
    public boolean isAvailable() {
        return mUri != null;
    }

    private void launchShare(ShareHandler handler) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("playcam://playcam.zalratec.com/send_share"));
        Bundle bundle = new Bundle();
        // This needs a non-null mUri, the same condition that isAvailable checks.
        bundle.putString("ShareURI", mUri.toString());
        bundle.putString("ShareText", shareText);
        // The link fields go in only for a non-empty shareUrl. For example, with shareUrl null or
        // "" the bundle holds only ShareURI, ShareText and ShareID.
        if (!TextUtils.isEmpty(shareUrl)) {
            bundle.putInt("ShareType", 4);
            bundle.putString("shareUrl", shareUrl);
            bundle.putString("shareTitle", shareTitle);
            bundle.putString("shareDesc", shareDesc);
        }
        // Bundle keys are case-sensitive, so ShareURI and shareUrl are two separate entries.
        bundle.putInt("ShareID", handler.getShareType());
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 100);
    }
}
