package com.zalratec.motionsticker.resultpage.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.zalratec.motionsticker.StickerConfig;

/**
 * The result page's ad card: a cached ad of the result page's placement, or the promotion card
 * when there is none.
 */
public class AdCardItem extends CardItem {

    private View cardView;

    public AdCardItem(Activity activity) {
    }

    @Override
    public View createView(LayoutInflater inflater) {
        if (cardView == null) {
            cardView = ResultCardHelper.getController(StickerConfig.codeId10)
                    .createCardView(ADCardController.ADCardType.NEWRESULTCARD, EntranceType.INNER_SINGLE);
        }
        return cardView;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
