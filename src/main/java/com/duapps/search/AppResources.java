/*
 * Gives the search SDK's code one place to take resource ids from, split by resource type into
 * nested holders: layouts to inflate, view ids to look up, strings, drawables, dimensions and a
 * dialog style. The values are plain ints, so the compiler accepts a view id where a layout id is
 * expected; the holder name is the only guard. SearchEngineManager, SearchSessionManager and
 * CustomDialog take their ids from here rather than from R.
 */
package com.duapps.search;

import com.daldato.common.toolbox.R;

/**
 * The search SDK's resource ids under fixed names, grouped by type. Each field is read straight
 * from R (the app's one resource table), so a renamed resource breaks compilation here first.
 */
public final class AppResources {

    /**
     * Layout ids for LayoutInflater.inflate; the views inside each layout are then found through
     * the ids in IdRes.
     */
    public static final class LayoutRes {
        public static final int du_search_fragment_activity = R.layout.du_search_fragment_activity;
        public static final int du_search_ad_fragment_layout = R.layout.du_search_ad_fragment_layout;
        public static final int search_bar_layout = R.layout.search_bar_layout;
        public static final int search_engines_popup_layout = R.layout.search_engines_popup_layout;
        public static final int search_engine_item_layout = R.layout.search_engine_item_layout;
        public static final int search_history_item_layout = R.layout.search_history_item_layout;
        public static final int search_mysearch_item_layout = R.layout.search_mysearch_item_layout;
        public static final int search_loading_failed_layout = R.layout.search_loading_failed_layout;
        public static final int search_no_net_fragment_layout = R.layout.search_no_net_fragment_layout;
        public static final int search_webview_fragment_layout = R.layout.search_webview_fragment_layout;
        public static final int search_enable_network_dialog_layout = R.layout.search_enable_network_dialog_layout;
        public static final int float_search_window_setting_view = R.layout.float_search_window_setting_view;
        /**
         * CustomDialog inflates this layout with a null parent, so it must hold a TextView
         * search_dialog_message and two Buttons, search_dialog_ok and search_dialog_cancel. Any
         * other view type there fails the cast in CustomDialog.create.
         */
        public static final int search_custom_dialog_layout = R.layout.search_custom_dialog_layout;
        public static final int search_loading_dialog_layout = R.layout.search_loading_dialog_layout;
        public static final int search_ad_card_layout = R.layout.search_ad_card_layout;
    }

    /**
     * View ids for findViewById. When the same id appears under more than one parent, the first
     * match is returned, so look ids up within the inflated layout that owns them.
     */
    public static final class IdRes {
        public static final int du_search_bar = R.id.du_search_bar;
        public static final int container = R.id.container;
        public static final int black_bg = R.id.black_bg;
        public static final int search_bar = R.id.search_bar;
        public static final int search_area = R.id.search_area;
        public static final int search_logo_divider = R.id.search_logo_divider;
        public static final int clear_area = R.id.clear_area;
        public static final int search_logo = R.id.search_logo;
        public static final int clear_logo = R.id.clear_logo;
        public static final int search_engines_icon = R.id.search_engines_icon;
        public static final int search_edit_text = R.id.search_edit_text;
        public static final int search_records_listview = R.id.search_records_listview;
        public static final int search_mysearch_listview = R.id.search_mysearch_listview;
        public static final int search_engine_icon = R.id.search_engine_icon;
        public static final int search_engine_name = R.id.search_engine_name;
        public static final int search_engine_name_id = R.id.search_engine_name_id;
        public static final int search_history_item_text = R.id.search_history_item_text;
        public static final int icon = R.id.icon;
        public static final int up = R.id.up;
        public static final int ad_layout = R.id.ad_layout;
        public static final int search_buzz_card = R.id.search_buzz_card;
        public static final int ad_view_pager = R.id.ad_view_pager;
        public static final int search_reload = R.id.search_reload;
        public static final int search_network_check = R.id.search_network_check;
        public static final int no_net_message = R.id.no_net_message;
        public static final int pb = R.id.pb;
        public static final int search_webview = R.id.search_webview;
        public static final int search_wlan_image = R.id.search_wlan_image;
        public static final int search_mobile_image = R.id.search_mobile_image;
        public static final int search_wlan_text = R.id.search_wlan_text;
        public static final int search_mobile_text = R.id.search_mobile_text;
        public static final int cancel = R.id.cancel;
        public static final int cancel_area = R.id.cancel_area;
        public static final int title = R.id.title;
        public static final int is_open = R.id.is_open;
        public static final int float_search_container = R.id.float_search_container;
        public static final int search_settting_bar_container = R.id.search_settting_bar_container;
        public static final int title_left_button = R.id.title_left_button;
        /**
         * CustomDialog casts this view to TextView and sets the builder's message on it.
         */
        public static final int search_dialog_message = R.id.search_dialog_message;
        /**
         * CustomDialog casts this and search_dialog_cancel to Button. The positive listener binds
         * to ok and the negative listener to cancel, and a button without a listener is hidden.
         */
        public static final int search_dialog_ok = R.id.search_dialog_ok;
        public static final int search_dialog_cancel = R.id.search_dialog_cancel;
        public static final int search_loading_text = R.id.search_loading_text;
        public static final int search_ad_title = R.id.search_ad_title;
        public static final int search_ad_body = R.id.search_ad_body;
        public static final int search_ad_action = R.id.search_ad_action;
    }

    /**
     * String ids, resolved per locale by the resource system, so a text can be translated without
     * code changes.
     */
    public static final class StringRes {
        public static final int search_delete_all_records = R.string.search_delete_all_records;
        public static final int search_delete_all_records_dialog = R.string.search_delete_all_records_dialog;
        public static final int search_delete_single_record = R.string.search_delete_single_record;
        public static final int search_delete_confirm = R.string.search_delete_confirm;
        public static final int search_delete_cancel = R.string.search_delete_cancel;
        public static final int search_enable_network_message = R.string.search_enable_network_message;
        public static final int search_loading_message = R.string.search_loading_message;
        public static final int search_no_sim_message = R.string.search_no_sim_message;
    }

    /**
     * Drawable ids. Those decoded with BitmapFactory, as the engine icons are, must be bitmap
     * images, because an XML or vector drawable decodes to null.
     */
    public static final class DrawableRes {
        public static final int setting_open = R.drawable.setting_open;
        public static final int setting_close = R.drawable.setting_close;
        public static final int search_engines_popup_drawable = R.drawable.search_engines_popup_drawable;
        public static final int search_history_icon = R.drawable.search_history_icon;
        public static final int search_mobile_enable = R.drawable.search_mobile_enable;
        public static final int search_wlan_enable = R.drawable.search_wlan_enable;
        public static final int search_item_all_corners_drawable = R.drawable.search_item_all_corners_drawable;
        public static final int search_item_top_two_drawable = R.drawable.search_item_top_two_drawable;
        public static final int search_item_bottom_two_drawable = R.drawable.search_item_bottom_two_drawable;
        public static final int search_item_none_drawable = R.drawable.search_item_none_drawable;
        /**
         * SearchEngineManager pairs these three by index with its names and URLs (Yahoo, Google,
         * Bing). Swapping which drawable a field points to swaps the icons the picker shows.
         */
        public static final int search_engine_yahoo = R.drawable.search_engine_yahoo;
        public static final int search_engine_google = R.drawable.search_engine_google;
        public static final int search_engine_bing = R.drawable.search_engine_bing;
    }

    /**
     * Dimension ids, read through Resources so the sizes follow the device's density.
     */
    public static final class DimenRes {
        public static final int yahoo_ad_card_margin = R.dimen.yahoo_ad_card_margin;
        public static final int yahoo_popupwindow_height = R.dimen.yahoo_popupwindow_height;
        public static final int yahoo_popupwindow_margin_top = R.dimen.yahoo_popupwindow_margin_top;
        public static final int yahoo_search_dialog_margin = R.dimen.yahoo_search_dialog_margin;
        /**
         * SearchSessionManager reads this with getDimensionPixelSize and passes the same value
         * twice when building its trending-words request.
         */
        public static final int yahoo_search_buzz_icon_size = R.dimen.yahoo_search_buzz_icon_size;
    }

    /**
     * Dialog themes, passed to the Dialog constructor.
     */
    public static final class StyleRes {
        /**
         * The theme of every CustomDialog that CustomDialogBuilder creates.
         */
        public static final int FullHeightDialog = R.style.FullHeightDialog;
    }
}
