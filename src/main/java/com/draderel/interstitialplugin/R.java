package com.draderel.interstitialplugin;

public final class R {
	public static final class attr {
		public static final int font = 2130837516;
		public static final int fontProviderAuthority = 2130837517;
		public static final int fontProviderCerts = 2130837518;
		public static final int fontProviderFetchStrategy = 2130837519;
		public static final int fontProviderFetchTimeout = 2130837520;
		public static final int fontProviderPackage = 2130837521;
		public static final int fontProviderQuery = 2130837522;
		public static final int fontStyle = 2130837523;
		public static final int fontWeight = 2130837524;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2130903040;
	}
	public static final class color {
		public static final int notification_action_color_filter = 2130968618;
		public static final int notification_icon_bg_color = 2130968619;
		public static final int notification_material_background_media_default_color = 2130968620;
		public static final int primary_text_default_material_dark = 2130968622;
		public static final int ripple_material_light = 2130968623;
		public static final int secondary_text_default_material_dark = 2130968624;
		public static final int secondary_text_default_material_light = 2130968625;
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131034141;
		public static final int compat_button_inset_vertical_material = 2131034142;
		public static final int compat_button_padding_horizontal_material = 2131034143;
		public static final int compat_button_padding_vertical_material = 2131034144;
		public static final int compat_control_corner_material = 2131034145;
		public static final int notification_action_icon_size = 2131034146;
		public static final int notification_action_text_size = 2131034147;
		public static final int notification_big_circle_margin = 2131034148;
		public static final int notification_content_margin_start = 2131034149;
		public static final int notification_large_icon_height = 2131034150;
		public static final int notification_large_icon_width = 2131034151;
		public static final int notification_main_column_padding_top = 2131034152;
		public static final int notification_media_narrow_margin = 2131034153;
		public static final int notification_right_icon_size = 2131034154;
		public static final int notification_right_side_padding_top = 2131034155;
		public static final int notification_small_icon_background_padding = 2131034156;
		public static final int notification_small_icon_size_as_large = 2131034157;
		public static final int notification_subtext_size = 2131034158;
		public static final int notification_top_pad = 2131034159;
		public static final int notification_top_pad_large_text = 2131034160;
	}
	public static final class drawable {
		public static final int background_frame_fb_native = 2131099649;
		public static final int button_close_big = 2131099650;
		public static final int notification_action_background = 2131099768;
		public static final int notification_bg = 2131099769;
		public static final int notification_bg_low = 2131099770;
		public static final int notification_bg_low_normal = 2131099771;
		public static final int notification_bg_low_pressed = 2131099772;
		public static final int notification_bg_normal = 2131099773;
		public static final int notification_bg_normal_pressed = 2131099774;
		public static final int notification_icon_background = 2131099775;
		public static final int notification_template_icon_bg = 2131099776;
		public static final int notification_template_icon_low_bg = 2131099777;
		public static final int notification_tile_bg = 2131099778;
		public static final int notify_panel_notification_icon_bg = 2131099779;
	}
	public static final class id {
		public static final int action0 = 2131165196;
		public static final int action_container = 2131165197;
		public static final int action_divider = 2131165198;
		public static final int action_image = 2131165199;
		public static final int action_text = 2131165200;
		public static final int actions = 2131165201;
		public static final int adLayer = 2131165202;
		public static final int async = 2131165207;
		public static final int blocking = 2131165209;
		public static final int cancel_action = 2131165215;
		public static final int chronometer = 2131165217;
		public static final int end_padder = 2131165244;
		public static final int exitButton = 2131165245;
		public static final int forever = 2131165246;
		public static final int icon = 2131165247;
		public static final int icon_group = 2131165248;
		public static final int imageView2 = 2131165250;
		public static final int info = 2131165251;
		public static final int italic = 2131165253;
		public static final int line1 = 2131165257;
		public static final int line3 = 2131165258;
		public static final int mainLayer = 2131165260;
		public static final int media_actions = 2131165261;
		public static final int normal = 2131165316;
		public static final int notification_background = 2131165317;
		public static final int notification_main_column = 2131165318;
		public static final int notification_main_column_container = 2131165319;
		public static final int right_icon = 2131165324;
		public static final int right_side = 2131165325;
		public static final int status_bar_latest_event_content = 2131165328;
		public static final int tag_transition_group = 2131165329;
		public static final int text = 2131165330;
		public static final int text2 = 2131165331;
		public static final int time = 2131165334;
		public static final int title = 2131165335;
	}
	public static final class integer {
		public static final int cancel_button_image_alpha = 2131230720;
		public static final int status_bar_notification_info_maxnum = 2131230722;
	}
	public static final class layout {
		public static final int interstitial_frame_layout = 2131296273;
		public static final int notification_action = 2131296286;
		public static final int notification_action_tombstone = 2131296287;
		public static final int notification_media_action = 2131296288;
		public static final int notification_media_cancel_action = 2131296289;
		public static final int notification_template_big_media = 2131296290;
		public static final int notification_template_big_media_custom = 2131296291;
		public static final int notification_template_big_media_narrow = 2131296292;
		public static final int notification_template_big_media_narrow_custom = 2131296293;
		public static final int notification_template_custom_big = 2131296294;
		public static final int notification_template_icon_group = 2131296295;
		public static final int notification_template_lines_media = 2131296296;
		public static final int notification_template_media = 2131296297;
		public static final int notification_template_media_custom = 2131296298;
		public static final int notification_template_part_chronometer = 2131296299;
		public static final int notification_template_part_time = 2131296300;
	}
	public static final class string {
		public static final int Draderel_Interstitial_Exitbutton = 2131492864;
		public static final int Draderel_Interstitial_frame = 2131492865;
		public static final int status_bar_notification_info_overflow = 2131492932;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131558402;
		public static final int TextAppearance_Compat_Notification_Info = 2131558403;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131558404;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131558405;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558406;
		public static final int TextAppearance_Compat_Notification_Media = 2131558407;
		public static final int TextAppearance_Compat_Notification_Time = 2131558408;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131558409;
		public static final int TextAppearance_Compat_Notification_Title = 2131558410;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131558411;
		public static final int Widget_Compat_NotificationActionContainer = 2131558415;
		public static final int Widget_Compat_NotificationActionText = 2131558416;
	}
	public static final class styleable {
		public static final int[] FontFamily = {
			R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery
		};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = {
			android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight
		};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
	}
}
