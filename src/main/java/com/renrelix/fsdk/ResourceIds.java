/*
 * Copies this package's generated R resource ids into plain int fields. The fields are grouped by
 * resource kind in five nested classes: strings, layouts, drawables, colors and view ids. Every
 * field is assigned straight from the R field of the same name, so there is no logic, no shared
 * mutable state and no call order to keep. The JVM initialises each nested class on its own, the
 * first time one of its fields is read. The file imports nothing, so every unqualified R here
 * resolves to the R class in com.renrelix.fsdk.
 */
package com.renrelix.fsdk;

/**
 * Holds only static nested classes and has no fields of its own. It declares no constructor, so
 * Java supplies a public no-argument one whose instances carry nothing. Renaming or deleting a
 * resource means editing the matching line here too, because a field whose R counterpart is gone
 * stops the module from compiling.
 */
public final class ResourceIds {
	
	/**
	 * String resource ids for calls such as Context.getString or TextView.setText(int). All five
	 * groups share the int type, so the compiler cannot tell a string id from a layout, drawable,
	 * color or view id. A mix-up only shows at run time, commonly as Resources.NotFoundException.
	 */
	public static final class StringIds {
		
		/**
		 * Each value is read from R when StringIds is initialised rather than written as a
		 * literal, so it follows whatever id the resource build assigns. If the R field is not a
		 * compile-time constant, this copy is not one either and cannot serve as a switch case
		 * label.
		 */
		public static final int app_name 				= R.string.app_name;
		public static final int du_caller_spam_miss_content  = R.string.du_caller_spam_miss_content;
		public static final int du_caller_strangecard2_title = R.string.du_caller_strangecard2_title;
		/**
		 * The name reads strangecar2, unlike strangecard2 on the line before. Both the field and
		 * the R reference must keep that exact spelling, or the assignment will not compile.
		 */
		public static final int du_caller_strangecar2_miss_content = R.string.du_caller_strangecar2_miss_content;
		public static final int du_caller_strange_title_miss 	= R.string.du_caller_strange_title_miss;
		public static final int du_caller_strange_content 	   	= R.string.du_caller_strange_content;
		public static final int du_caller_strange_btn_new    	= R.string.du_caller_strange_btn_new;
		public static final int du_caller_strange_btn2_new   	= R.string.du_caller_strange_btn2_new;
		
		/**
		 * These ids are separate R entries from the _new pair just above. Each field copies its
		 * own id, so changing the text behind one leaves the other unchanged.
		 */
		public static final int du_caller_strange_btn 			= R.string.du_caller_strange_btn;
		public static final int du_caller_strange_btn2 			= R.string.du_caller_strange_btn2;
		public static final int du_caller_spam_offhook_content 	= R.string.du_caller_spam_offhook_content;
		public static final int du_caller_spam_offhook_btn_text1 = R.string.du_caller_spam_offhook_btn_text1;
		public static final int du_caller_spam_offhook_btn_text2 = R.string.du_caller_spam_offhook_btn_text2;
		public static final int du_caller_spamoffhook_title 	= R.string.du_caller_spamoffhook_title;
		public static final int du_caller_others 				= R.string.du_caller_others;
		public static final int du_caller_scam 					= R.string.du_caller_scam;
		public static final int du_caller_services 				= R.string.du_caller_services;
		public static final int du_caller_spam 					= R.string.du_caller_spam;
		public static final int du_caller_strange_content_new   = R.string.du_caller_strange_content_new;
		public static final int du_caller_spam_btn_text2 		= R.string.du_caller_spam_btn_text2;
		public static final int du_caller_spam_btn_text 		= R.string.du_caller_spam_btn_text;

		public static final int du_caller_spammiss_title 		= R.string.du_caller_spammiss_title;
		public static final int du_caller_spam_title2            = R.string.du_caller_spam_title2;
		public static final int du_caller_spam_btn2 			= R.string.du_caller_spam_btn2;

		public static final int du_caller_spam_btn 				= R.string.du_caller_spam_btn;
		public static final int du_caller_spam_content 			= R.string.du_caller_spam_content;
		public static final int du_caller_start_record_btn      = R.string.du_caller_start_record_btn;
		public static final int du_caller_start_record_btn2     = R.string.du_caller_start_record_btn2;
		public static final int du_caller_start_record_content  = R.string.du_caller_start_record_content;
		public static final int du_caller_spam_title_miss 		= R.string.du_caller_spam_title_miss;
		
		/**
		 * Units come as separate singular and plural ids (minute and minutes, hour and hours, and
		 * so on). They are plain string resources, not Android plurals resources, so a caller
		 * picks the id by count itself, for example minute for 1 and minutes for 5.
		 */
		public static final int day 		= R.string.day;
		public static final int minute 		= R.string.minute;
		public static final int minutes 	= R.string.minutes;
		public static final int hour 		= R.string.hour;
		public static final int hours 		= R.string.hours;
		public static final int second 		= R.string.second;
		public static final int seconds 	= R.string.seconds;
		public static final int week 		= R.string.week;
		public static final int weeks 		= R.string.weeks;
		/**
		 * Twelve month ids, jan through dec, in calendar order. They are separate fields, not an
		 * array, so a caller that maps a month number to text has to choose the field itself. A
		 * zero-based index such as Calendar.JANUARY, which is 0, would go to jan.
		 */
		public static final int jan 		= R.string.jan;
		public static final int feb 		= R.string.feb;
		public static final int mar 		= R.string.mar;
		public static final int apr 		= R.string.apr;
		public static final int may 		= R.string.may;
		public static final int jun 		= R.string.jun;
		public static final int jul 		= R.string.jul;
		public static final int aug 		= R.string.aug;
		public static final int sep 		= R.string.sep;
		public static final int oct 		= R.string.oct;
		public static final int nov 		= R.string.nov;
		public static final int dec 		= R.string.dec;
		/**
		 * days sits apart from day above. The order of fields carries no meaning, because each one
		 * is assigned independently from R.
		 */
		public static final int days 		= R.string.days;
		public static final int du_caller_download  = R.string.du_caller_download;
		public static final int du_caller_identity_tips	= R.string.du_caller_identity_tips;
		public static final int du_caller_not_spam 				= R.string.du_caller_not_spam;
		public static final int du_caller_call 					= R.string.du_caller_call;
		public static final int du_caller_call_miss 			= R.string.du_caller_call_miss;
		public static final int du_caller_call_spam 			= R.string.du_caller_call_spam;
		public static final int du_caller_call_again			= R.string.du_caller_call_again;
		public static final int du_caller_add_contact 			= R.string.du_caller_add_contact;	
		public static final int du_caller_spam_tips 			= R.string.du_caller_spam_tips;
		public static final int du_caller_tag_title 			= R.string.du_caller_tag_title;
		public static final int du_caller_tag_tips 				= R.string.du_caller_tag_tips;
		public static final int du_caller_call_back 			= R.string.du_caller_call_back;
		public static final int du_caller_suspectspam_bottom 		= R.string.du_caller_suspectspam_bottom;
		public static final int du_caller_suspectspam_offhook_content = R.string.du_caller_suspectspam_offhook_content;
		public static final int du_caller_suspectspam_no 		= R.string.du_caller_suspectspam_no;
		public static final int du_caller_suspectspam_yes 		= R.string.du_caller_suspectspam_yes;
		
		/**
		 * Kept under the names R uses. Nothing in this class ties them to any other field.
		 */
		public static final int temp1 = R.string.temp1;
		public static final int temp2 = R.string.temp2;
		public static final int temp3 = R.string.temp3;

		/**
		 * The suffixes a to d give four title ids and four content ids. Any pairing of a title
		 * with a content is by matching letter only; nothing here enforces it.
		 */
		public static final int du_caller_fake_card_title_a = R.string.du_caller_fake_card_title_a;
		public static final int du_caller_fake_card_title_b = R.string.du_caller_fake_card_title_b;
		public static final int du_caller_fake_card_title_c = R.string.du_caller_fake_card_title_c;
		public static final int du_caller_fake_card_title_d = R.string.du_caller_fake_card_title_d;
		public static final int du_caller_fake_card_content_a = R.string.du_caller_fake_card_content_a;
		public static final int du_caller_fake_card_content_b = R.string.du_caller_fake_card_content_b;
		public static final int du_caller_fake_card_content_c = R.string.du_caller_fake_card_content_c;
		public static final int du_caller_fake_card_content_d = R.string.du_caller_fake_card_content_d;
	   	public static final int du_caller_fake_card_ok = R.string.du_caller_fake_card_ok;
	   	public static final int du_caller_fake_card_cancel = R.string.du_caller_fake_card_cancel;
	   	public static final int du_caller_spam_title_hook = R.string.du_caller_spam_title_hook;
		
		/**
		 * Three distinct tip ids. This class only names them; which one is shown is decided
		 * wherever they are read.
		 */
		public static final int du_caller_cont_in_tip 	= R.string.du_caller_cont_in_tip;
		public static final int du_caller_cont_out_tip 	= R.string.du_caller_cont_out_tip;
		public static final int du_caller_nocont_tip 	= R.string.du_caller_nocont_tip;
		
		public static final int du_caller_fakespam_btn  = R.string.du_caller_fakespam_btn;
		public static final int du_caller_fakespam_content  = R.string.du_caller_fakespam_content;
		public static final int du_caller_fakespam_title  = R.string.du_caller_fakespam_title;
		public static final int du_caller_fakespam_title2  = R.string.du_caller_fakespam_title2;
		
		/**
		 * The old_ ids are separate R entries from the similarly named spam and strange ids above.
		 * Both sets exist side by side, so removing either set means checking each place that
		 * reads it.
		 */
		public static final int du_caller_old_spam_button0  = R.string.du_caller_old_spam_button0;
		public static final int du_caller_old_spam_button1  = R.string.du_caller_old_spam_button1;
		public static final int du_caller_old_spam_hook_content  = R.string.du_caller_old_spam_hook_content;
		public static final int du_caller_old_spam_miss_content  = R.string.du_caller_old_spam_miss_content;
		public static final int du_caller_old_spam_title  = R.string.du_caller_old_spam_title;
		public static final int du_caller_old_strange_button0  = R.string.du_caller_old_strange_button0;
		public static final int du_caller_old_strange_button1  = R.string.du_caller_old_strange_button1;
		public static final int du_caller_old_strange_miss_content  = R.string.du_caller_old_strange_miss_content;
		public static final int du_caller_old_strange_miss_title  = R.string.du_caller_old_strange_miss_title;
		public static final int du_caller_record_content  = R.string.du_caller_record_content;
		public static final int du_caller_report_second  = R.string.du_caller_report_second;
		public static final int du_caller_call_tips  = R.string.du_caller_call_tips;
		public static final int du_caller_thanks  = R.string.du_caller_thanks;
		public static final int du_caller_old_record_content  = R.string.du_caller_old_record_content;
	}

	/**
	 * Layout ids for LayoutInflater.inflate or setContentView. They are read from R.layout when
	 * LayoutIds is first used, independently of the other nested classes.
	 */
	public static final class LayoutIds {
		public static final int renrelix_toast_layout 				   = R.layout.renrelix_toast_layout;
		public static final int renrelix_adbanner_layout 				= R.layout.renrelix_adbanner_layout;
		public static final int renrelix_adhalf_layout 				= R.layout.renrelix_adhalf_layout;
		public static final int renrelix_spamoffhook_card_layout 	= R.layout.renrelix_spamoffhook_card_layout;
		public static final int renrelix_spammiss_card_layout 		= R.layout.renrelix_spammiss_card_layout;
		public static final int renrelix_strangecard_layout 		= R.layout.renrelix_strangecard_layout;
		public static final int renrelix_identify_layout 			= R.layout.renrelix_identify_layout;
		public static final int renrelix_identify_received_layout 	= R.layout.renrelix_identify_received_layout;
		public static final int renrelix_remind_layout 				= R.layout.renrelix_remind_layout;
		public static final int renrelix_tag_layout 				= R.layout.renrelix_tag_layout;
		public static final int renrelix_onlynumcard_layout 		= R.layout.renrelix_onlynumcard_layout;
		/**
		 * This is the only fakespam layout listed, and it carries a 2 suffix with no unsuffixed
		 * counterpart in this class.
		 */
		public static final int renrelix_fakespam_card_layout2 		= R.layout.renrelix_fakespam_card_layout2;
		public static final int renrelix_call_info_layout  			= R.layout.renrelix_call_info_layout;	
		public static final int renrelix_adcontact_layout  			= R.layout.renrelix_adcontact_layout;	
		public static final int renrelix_record_layout  			= R.layout.renrelix_record_layout;	
	    /**
	     * Its name lacks the "renrelix_" prefix the other layouts use. It is kept that way to
	     * match R.
	     */
	    public static final int suspect_spam_offhook_layout = R.layout.suspect_spam_offhook_layout;
	}

	/**
	 * Drawable ids for calls such as setImageResource, setBackgroundResource or
	 * Resources.getDrawable. Spellings such as while_close, orgin and presed are exactly as R
	 * defines them. The field name and the R.drawable name must match character for character.
	 */
	public static final class DrawableIds {
		
		public static final int choice      = R.drawable.choice;
		/**
		 * white_card_bg and spam_card_bg have namesakes with a renrelix_ prefix further down. They
		 * share the R.drawable namespace, so the prefixed and unprefixed names are separate
		 * drawables, not aliases.
		 */
		public static final int white_card_bg = R.drawable.white_card_bg;
		public static final int spam_card_bg = R.drawable.spam_card_bg;
		public static final int spam_red_card_bg = R.drawable.spam_red_card_bg;
		public static final int while_close = R.drawable.while_close;
		public static final int gray_close   = R.drawable.gray_close;
		public static final int spam_miss_btn_bg = R.drawable.spam_miss_btn_bg;
		public static final int spam_miss_btn_bg_click = R.drawable.spam_miss_btn_bg_click;
		public static final int spam_miss_bg = R.drawable.spam_miss_bg;
		public static final int spam_bg_shadow = R.drawable.spam_bg_shadow;
		public static final int du_caller_blue_header_bg 	    = R.drawable.du_caller_blue_header_bg;
		public static final int du_caller_blue_btn_bg 			= R.drawable.du_caller_blue_btn_bg;
		public static final int du_caller_blue_btn_bg2 			= R.drawable.du_caller_blue_btn_bg2;
		public static final int du_caller_green_btn_bg  		= R.drawable.du_caller_green_btn_bg;
		public static final int du_caller_green_pressed_btn_bg 	= R.drawable.du_caller_green_pressed_btn_bg;
		public static final int du_caller_green_btn_selector 	= R.drawable.du_caller_green_btn_selector;
		public static final int du_caller_loc					= R.drawable.du_caller_loc;
		public static final int du_caller_orgin_btn_bg 			= R.drawable.du_caller_orgin_btn_bg;
		public static final int du_caller_red_btn_bg  			= R.drawable.du_caller_red_btn_bg;
		public static final int du_caller_white_btn_bg  		= R.drawable.du_caller_white_btn_bg;
		public static final int du_caller_wblue_btn_bg  		= R.drawable.du_caller_wblue_btn_bg;
		/**
		 * du_caller_call_icon also appears in ViewIds. There it holds an R.id value, while this
		 * one holds an R.drawable value, so the nested class used decides which id is meant.
		 */
		public static final int du_caller_call_icon  			= R.drawable.du_caller_call_icon;
		public static final int du_caller_other_icon  			= R.drawable.du_caller_other_icon;
		public static final int du_caller_other_presed_icon  	= R.drawable.du_caller_other_presed_icon;
		public static final int du_caller_scam_icon  			= R.drawable.du_caller_scam_icon;
		public static final int du_caller_scam_presed_icon  	= R.drawable.du_caller_scam_presed_icon;
		public static final int du_caller_services_icon  		= R.drawable.du_caller_services_icon;
		public static final int du_caller_services_presed_icon  = R.drawable.du_caller_services_presed_icon;
		public static final int du_caller_spam_ad_icon  		= R.drawable.du_caller_spam_ad_icon;
		public static final int du_caller_spam_presed_icon  	= R.drawable.du_caller_spam_presed_icon;
		public static final int du_caller_tag_spam_icon  		= R.drawable.du_caller_tag_spam_icon;
		public static final int du_caller_warn_icon  			= R.drawable.du_caller_warn_icon;
		public static final int du_caller_white_bottom_bg  		= R.drawable.du_caller_white_bottom_bg;
		public static final int du_caller_right_ad  			= R.drawable.du_caller_right_ad;
		
		/**
		 * The renrelix_ drawables are initialised together with the du_caller_ ones above, because
		 * all of them belong to DrawableIds.
		 */
		public static final int renrelix_ad_bg                  = R.drawable.renrelix_ad_bg;
		public static final int renrelix_ad_header_bg           = R.drawable.renrelix_ad_header_bg;
		public static final int renrelix_spam_ad_bg             = R.drawable.renrelix_spam_ad_bg;
		public static final int renrelix_spam_bg  				= R.drawable.renrelix_spam_bg;
		public static final int renrelix_white_card_bg   		= R.drawable.renrelix_white_card_bg;
		public static final int renrelix_spam_card_bg            = R.drawable.renrelix_spam_card_bg;
		public static final int renrelix_ad_other_selector       = R.drawable.renrelix_ad_other_selector;
		public static final int renrelix_ad_scam_selector        = R.drawable.renrelix_ad_scam_selector;
		public static final int renrelix_ad_services_selector = R.drawable.renrelix_ad_services_selector;
		public static final int renrelix_ad_spam_selector     = R.drawable.renrelix_ad_spam_selector;
		public static final int renrelix_banner_ad_label = R.drawable.renrelix_banner_ad_label;
		public static final int renrelix_white_stroke_red_bg = R.drawable.renrelix_white_stroke_red_bg;
		public static final int renrelix_white_stroke_tag_bg = R.drawable.renrelix_white_stroke_tag_bg;
		public static final int renrelix_ad_close                  = R.drawable.renrelix_ad_close;
		public static final int renrelix_corner_ad 				= R.drawable.renrelix_corner_ad;
		public static final int renrelix_half_ad_label 			= R.drawable.renrelix_half_ad_label;
		public static final int renrelix_call_btn_select 		= R.drawable.renrelix_call_btn_select;

		/**
		 * The field names on these lines have no space before the equals sign, unlike most lines
		 * here. Layout of the source has no effect on the values.
		 */
		public static final int renrelix_blue_stroke_btn_selector= R.drawable.renrelix_blue_stroke_btn_selector;
		public static final int renrelix_white_stroke_blue_selected_bg= R.drawable.renrelix_white_stroke_blue_selected_bg;
		public static final int renrelix_white_stroke_blue_bg    = R.drawable.renrelix_white_stroke_blue_bg;
	}

	/**
	 * Color resource ids, not ARGB values. They must go through a lookup such as
	 * Resources.getColor before being used as a color. Passing one straight to setTextColor(int)
	 * would treat the id number itself as a color.
	 */
	public static final class ColorIds {
		/**
		 * The C1, C2 and C3 families with H suffixes are kept under R's names. The color each one
		 * stands for lives in the resource, not in this class.
		 */
		public static final int C2_H1 		= R.color.C2_H1;
		public static final int C2_H2 			= R.color.C2_H2;
		public static final int C2_H3 			= R.color.C2_H3;
		public static final int C2_H4 			= R.color.C2_H4;
		public static final int C2_H5 			= R.color.C2_H5;
		public static final int C2_H1_40 		= R.color.C2_H1_40;
		public static final int C3_H1 			= R.color.C3_H1;
		public static final int C3_H2 			= R.color.C3_H2;
		public static final int C3_H3 			= R.color.C3_H3;
		public static final int C3_H4 			= R.color.C3_H4;
		public static final int C3_H5 			= R.color.C3_H5;
		public static final int C3_H6 			= R.color.C3_H6;
		public static final int C3_H7 			= R.color.C3_H7;
		public static final int C3_H1_40 		= R.color.C3_H1_40;
		public static final int C1_H1 			= R.color.C1_H1;
		public static final int C1_H2 			= R.color.C1_H2;
		public static final int C1_H3 			= R.color.C1_H3;
		public static final int C1_H4 			= R.color.C1_H4;
		public static final int C1_H5 			= R.color.C1_H5;
		public static final int C1_H6 			= R.color.C1_H6;
		public static final int C1_H7 			= R.color.C1_H7;
		public static final int C1_H8 			= R.color.C1_H8;
		public static final int C1_H9			= R.color.C1_H9;
		public static final int C1_H10 			= R.color.C1_H10;
		public static final int btn_color 		= R.color.btn_color;
		public static final int btn_pressed_color 		= R.color.btn_pressed_color;
		public static final int red_above_color        = R.color.red_above_color;
		public static final int red_below_color        = R.color.red_below_color;
		public static final int blue_above_color       = R.color.blue_above_color;
		public static final int blue_below_color       = R.color.blue_below_color;
		/**
		 * transparent_background and transparent on the next line are two separate color resources
		 * with their own ids.
		 */
		public static final int transparent_background  = R.color.transparent_background;
		public static final int transparent 			= R.color.transparent;
		/**
		 * The digits in this name are part of the resource name only. The field holds the id R
		 * assigns, not that number.
		 */
		public static final int color_00000030          = R.color.color_00000030;
	}

	/**
	 * View ids for findViewById. A lookup finds a view only in a hierarchy that declares the id,
	 * and findViewById returns null otherwise, so the matching layout from LayoutIds has to be
	 * inflated before these are used.
	 */
	public static final class ViewIds {
		
		/**
		 * The same R.id value may be declared in more than one layout. Which view a lookup returns
		 * therefore depends on the hierarchy it is run against, not on this class.
		 */
		public static final int du_caller_info_rl 			  			= R.id.du_caller_info_rl;
		public static final int du_caller_info 			   			= R.id.du_caller_info;
		public static final int du_caller_spam_icon 		   		= R.id.du_caller_spam_icon;
		/**
		 * This has the same name as DrawableIds.du_caller_call_icon but reads R.id instead of
		 * R.drawable, so the two fields hold unrelated values.
		 */
		public static final int du_caller_call_icon 		   			= R.id.du_caller_call_icon;
		public static final int du_caller_spam_missed 					= R.id.du_caller_spam_missed;
		public static final int du_caller_spam_time 					= R.id.du_caller_spam_time;
		public static final int du_caller_spam_info  					= R.id.du_caller_spam_info;
		public static final int du_caller_spam_number 					= R.id.du_caller_spam_number;
		public static final int du_caller_spam_server 					= R.id.du_caller_spam_server;
		public static final int du_caller_spam_spam 					= R.id.du_caller_spam_spam;
		public static final int du_caller_call_spam_loc_ll 				= R.id.du_caller_call_spam_loc_ll;
		public static final int du_caller_spam_loc 						= R.id.du_caller_spam_loc;
		
		public static final int du_caller_time 							= R.id.du_caller_time;
		public static final int du_caller_call_loc 						= R.id.du_caller_call_loc;
		public static final int du_caller_call_tag 						= R.id.du_caller_call_tag;
		public static final int du_caller_call_title 					= R.id.du_caller_call_title;
		public static final int du_caller_call_info 					= R.id.du_caller_call_info;
		public static final int du_caller_call_info_close 				= R.id.du_caller_call_info_close;
		public static final int du_caller_call_info_rl 					= R.id.du_caller_call_info_rl;
		public static final int du_caller_btn_spam 						= R.id.du_caller_btn_spam;
		public static final int du_caller_btn_notspam 					= R.id.du_caller_btn_notspam;
		public static final int du_caller_banner_icon 					= R.id.du_caller_banner_icon;
		public static final int du_caller_banner_download 				= R.id.du_caller_banner_download;
		/**
		 * Its prefix is "renrelix_" without the underscore the neighbouring ids use. The field
		 * matches R and must stay that way.
		 */
		public static final int renrelix_adChoices 						= R.id.renrelix_adChoices;
		public static final int du_caller_banner_desc 					= R.id.du_caller_banner_desc;
		public static final int du_caller_banner_title 					= R.id.du_caller_banner_title;
		public static final int du_caller_call_info_server 				= R.id.du_caller_call_info_server;
		public static final int du_caller_call_info_number 				= R.id.du_caller_call_info_number;
		public static final int du_caller_call_info_act 				= R.id.du_caller_call_info_act;
		public static final int du_caller_half_download 				= R.id.du_caller_half_download;
		public static final int du_caller_half_icon 					= R.id.du_caller_half_icon;
		public static final int du_caller_half_img 						= R.id.du_caller_half_img;
		public static final int du_caller_call_info_time 				= R.id.du_caller_call_info_time;
		public static final int du_caller_call_info_icon 				= R.id.du_caller_call_info_icon;
		/**
		 * du_caller_strange_title is a view id. The strange title strings in StringIds are
		 * different fields with different R classes behind them.
		 */
		public static final int du_caller_strange_title 		= R.id.du_caller_strange_title;
	    public static final int du_caller_ad = R.id.du_caller_ad;
		/**
		 * The remind ids are ordinary view ids like the rest. Nothing here limits them to one
		 * layout; that depends on which layouts declare them.
		 */
		public static final int du_caller_remind_call_icon      = R.id.du_caller_remind_call_icon;
		public static final int du_caller_remind_call_type      = R.id.du_caller_remind_call_type;
		public static final int du_caller_remind_time           = R.id.du_caller_remind_time;
		public static final int du_caller_remind_name           = R.id.du_caller_remind_name;
		public static final int du_caller_remind_loc            = R.id.du_caller_remind_loc;
		public static final int du_caller_remind_number         = R.id.du_caller_remind_number;
		public static final int du_caller_remind_server         = R.id.du_caller_remind_server;
		public static final int du_caller_close                 = R.id.du_caller_close;
		public static final int du_caller_name                  = R.id.du_caller_name;
		public static final int du_caller_tip                   = R.id.du_caller_tip;
		public static final int du_caller_number                = R.id.du_caller_number;
		public static final int du_caller_btn                   = R.id.du_caller_btn;
		/**
		 * These five ids drop the du_caller_ prefix and mix naming styles, for example
		 * formatNumber_tv. They are kept exactly as R names them, so renaming one here alone
		 * breaks compilation.
		 */
		public static final int record_content_tv               = R.id.record_content_tv;
		public static final int spam_yes                        = R.id.spam_yes;
		public static final int spam_no                         = R.id.spam_no;
		public static final int formatNumber_tv                 = R.id.formatNumber_tv;
		public static final int spam_hook_number_tv                 = R.id.spam_hook_number_tv;
		
		public static final int du_caller_phone_call 			= R.id.du_caller_phone_call;
		/**
		 * This is R.id.content from this package, not android.R.id.content. The unqualified R
		 * resolves to com.renrelix.fsdk.R, so the two are different ids, and a lookup with this
		 * one does not find the window's content frame.
		 */
		public static final int content 						= R.id.content;
		public static final int du_caller_content 				= R.id.du_caller_content;
		/**
		 * du_caller_tag_title also exists in StringIds as a string id. The fields share a name but
		 * read from R.id and R.string respectively, so the enclosing class decides which value is
		 * used.
		 */
		public static final int du_caller_tag_title 			= R.id.du_caller_tag_title;
		public static final int du_caller_tag_others 			= R.id.du_caller_tag_others;
		public static final int du_caller_tag_scam 				= R.id.du_caller_tag_scam;
		public static final int du_caller_tag_services 			= R.id.du_caller_tag_services;
		public static final int du_caller_tag_spam 				= R.id.du_caller_tag_spam;
		
	}

}
