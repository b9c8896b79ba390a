package com.peldevo.fmd;

public final class R {
	public static final class attr {
		public static final int progress_current = 0x7f010000;
		public static final int progress_max = 0x7f010001;
		public static final int progress_unreached_color = 0x7f010002;
		public static final int progress_reached_color = 0x7f010003;
		public static final int progress_reached_bar_height = 0x7f010004;
		public static final int progress_unreached_bar_height = 0x7f010005;
		public static final int progress_text_size = 0x7f010006;
		public static final int progress_text_color = 0x7f010007;
		public static final int progress_text_offset = 0x7f010008;
		public static final int progress_text_visibility = 0x7f010009;
		public static final int numberProgressBarStyle = 0x7f01000a;
	}
	public static final class drawable {
		public static final int addshoppingcar = 0x7f020000;
		public static final int airlines = 0x7f020001;
		public static final int alipay = 0x7f020002;
		public static final int base_action_bar_bg = 0x7f020003;
		public static final int bg_back = 0x7f020004;
		public static final int bg_edit = 0x7f020005;
		public static final int bg_edittext = 0x7f020006;
		public static final int bg_edittext_focused = 0x7f020007;
		public static final int bg_edittext_normal = 0x7f020008;
		public static final int bg_image_frame = 0x7f020009;
		public static final int bg_loader = 0x7f02000a;
		public static final int bg_nearby_convenience_service_normal = 0x7f02000b;
		public static final int bg_nearby_convenience_service_press = 0x7f02000c;
		public static final int bg_search = 0x7f02000d;
		public static final int bg_search_edit = 0x7f02000e;
		public static final int btn_blue_disable = 0x7f02000f;
		public static final int btn_blue_normal = 0x7f020010;
		public static final int btn_blue_press = 0x7f020011;
		public static final int btn_blue_selector = 0x7f020012;
		public static final int btn_delete_selector = 0x7f020013;
		public static final int btn_dialog_selector_new = 0x7f020014;
		public static final int btn_green_no = 0x7f020015;
		public static final int btn_green_press = 0x7f020016;
		public static final int btn_green_selector = 0x7f020017;
		public static final int btn_green_selector_new = 0x7f020018;
		public static final int btn_grey_selector = 0x7f020019;
		public static final int btn_red_selector = 0x7f02001a;
		public static final int btn_search_selector = 0x7f02001b;
		public static final int btn_top_normal = 0x7f02001c;
		public static final int btn_top_press = 0x7f02001d;
		public static final int btn_top_selector = 0x7f02001e;
		public static final int btn_yellow_selector = 0x7f02001f;
		public static final int cancel = 0x7f020020;
		public static final int canceled = 0x7f020021;
		public static final int category_product_selector = 0x7f020022;
		public static final int checkbox_normal = 0x7f020023;
		public static final int checkbox_pressed = 0x7f020024;
		public static final int checkbox_style = 0x7f020025;
		public static final int close = 0x7f020026;
		public static final int coupon_bg = 0x7f020027;
		public static final int coupon_disable_bg = 0x7f020028;
		public static final int coupon_select = 0x7f020029;
		public static final int custom_progress_bar = 0x7f02002a;
		public static final int deletebtn_selector = 0x7f02002b;
		public static final int dialog_bg = 0x7f02002c;
		public static final int dialog_group_bg = 0x7f02002d;
		public static final int dialog_line = 0x7f02002e;
		public static final int dialog_title_bar = 0x7f02002f;
		public static final int dropping = 0x7f020030;
		public static final int edit_selector = 0x7f020031;
		public static final int ex_doc = 0x7f020032;
		public static final int ex_folder = 0x7f020033;
		public static final int fire = 0x7f020034;
		public static final int flag_01 = 0x7f020035;
		public static final int flag_02 = 0x7f020036;
		public static final int flag_03 = 0x7f020037;
		public static final int flag_04 = 0x7f020038;
		public static final int gift_checked = 0x7f020039;
		public static final int h_line = 0x7f02003a;
		public static final int ic_action_about = 0x7f02003b;
		public static final int ic_action_discard = 0x7f02003c;
		public static final int ic_action_favorite = 0x7f02003d;
		public static final int ic_action_good = 0x7f02003e;
		public static final int ic_action_important = 0x7f02003f;
		public static final int ic_action_share = 0x7f020040;
		public static final int ic_arrow_down = 0x7f020041;
		public static final int ic_arrow_right = 0x7f020042;
		public static final int ic_bbgx = 0x7f020043;
		public static final int ic_bdsc_n = 0x7f020044;
		public static final int ic_bdsc_p = 0x7f020045;
		public static final int ic_bdzp_n = 0x7f020046;
		public static final int ic_bdzp_p = 0x7f020047;
		public static final int ic_begin = 0x7f020048;
		public static final int ic_coupon = 0x7f020049;
		public static final int ic_cqdr_n = 0x7f02004a;
		public static final int ic_cqdr_p = 0x7f02004b;
		public static final int ic_cqxr_n = 0x7f02004c;
		public static final int ic_cqxr_p = 0x7f02004d;
		public static final int ic_de = 0x7f02004e;
		public static final int ic_delete = 0x7f02004f;
		public static final int ic_dialog_prompt = 0x7f020050;
		public static final int ic_dropping = 0x7f020051;
		public static final int ic_end = 0x7f020052;
		public static final int ic_gh_n = 0x7f020053;
		public static final int ic_gh_p = 0x7f020054;
		public static final int ic_gp_n = 0x7f020055;
		public static final int ic_gp_p = 0x7f020056;
		public static final int ic_gwc = 0x7f020057;
		public static final int ic_gy = 0x7f020058;
		public static final int ic_huo = 0x7f020059;
		public static final int ic_import_photo = 0x7f02005a;
		public static final int ic_jcyp_n = 0x7f02005b;
		public static final int ic_jcyp_p = 0x7f02005c;
		public static final int ic_jia = 0x7f02005d;
		public static final int ic_jian = 0x7f02005e;
		public static final int ic_jiantou = 0x7f02005f;
		public static final int ic_kxny_n = 0x7f020060;
		public static final int ic_kxny_p = 0x7f020061;
		public static final int ic_message = 0x7f020062;
		public static final int ic_mmly_n = 0x7f020063;
		public static final int ic_mmly_p = 0x7f020064;
		public static final int ic_more_software_update = 0x7f020065;
		public static final int ic_not_image = 0x7f020066;
		public static final int ic_pay_arrived = 0x7f020067;
		public static final int ic_ppgh_n = 0x7f020068;
		public static final int ic_ppgh_p = 0x7f020069;
		public static final int ic_process = 0x7f02006a;
		public static final int ic_progress = 0x7f02006b;
		public static final int ic_pzdr_n = 0x7f02006c;
		public static final int ic_pzdr_p = 0x7f02006d;
		public static final int ic_qd_n = 0x7f02006e;
		public static final int ic_qd_p = 0x7f02006f;
		public static final int ic_sc_n = 0x7f020070;
		public static final int ic_sc_p = 0x7f020071;
		public static final int ic_sfyzp_n = 0x7f020072;
		public static final int ic_sfyzp_p = 0x7f020073;
		public static final int ic_shopping = 0x7f020074;
		public static final int ic_take_photo = 0x7f020075;
		public static final int ic_tcdl = 0x7f020076;
		public static final int ic_tx = 0x7f020077;
		public static final int ic_tzp_n = 0x7f020078;
		public static final int ic_tzp_p = 0x7f020079;
		public static final int ic_wddd = 0x7f02007a;
		public static final int ic_wytw_n = 0x7f02007b;
		public static final int ic_wytw_p = 0x7f02007c;
		public static final int ic_xgmm = 0x7f02007d;
		public static final int ic_xhcp_n = 0x7f02007e;
		public static final int ic_xhcp_p = 0x7f02007f;
		public static final int ic_xhsc_n = 0x7f020080;
		public static final int ic_xhsc_p = 0x7f020081;
		public static final int ic_xia = 0x7f020082;
		public static final int ic_xtsc_n = 0x7f020083;
		public static final int ic_xtsc_p = 0x7f020084;
		public static final int ic_yjfk = 0x7f020085;
		public static final int ic_ypyj_n = 0x7f020086;
		public static final int ic_ypyj_p = 0x7f020087;
		public static final int ic_zfzh = 0x7f020088;
		public static final int ic_zxbz = 0x7f020089;
		public static final int icon = 0x7f02008a;
		public static final int icon_address = 0x7f02008b;
		public static final int icon_att = 0x7f02008c;
		public static final int icon_gcoding = 0x7f02008d;
		public static final int info = 0x7f02008e;
		public static final int leftbtn_selector = 0x7f02008f;
		public static final int loading_0 = 0x7f020090;
		public static final int loading_1 = 0x7f020091;
		public static final int loading_2 = 0x7f020092;
		public static final int loading_3 = 0x7f020093;
		public static final int loading_4 = 0x7f020094;
		public static final int loading_5 = 0x7f020095;
		public static final int loading_6 = 0x7f020096;
		public static final int loading_7 = 0x7f020097;
		public static final int location = 0x7f020098;
		public static final int member_my_portrait_default = 0x7f020099;
		public static final int more_group_bg = 0x7f02009a;
		public static final int more_group_bg_new = 0x7f02009b;
		public static final int msp_demo_title = 0x7f02009c;
		public static final int msp_demo_title_bg = 0x7f02009d;
		public static final int nearby_convenience_service_selector = 0x7f02009e;
		public static final int noimage = 0x7f02009f;
		public static final int num_selector = 0x7f0200a0;
		public static final int password = 0x7f0200a1;
		public static final int progress_bg = 0x7f0200a2;
		public static final int pull_to_refresh_arrow = 0x7f0200a3;
		public static final int red_bg = 0x7f0200a4;
		public static final int right_arraw = 0x7f0200a5;
		public static final int right_top_btn_selector = 0x7f0200a6;
		public static final int rightbtn_selector = 0x7f0200a7;
		public static final int search = 0x7f0200a8;
		public static final int search1 = 0x7f0200a9;
		public static final int searchbtn = 0x7f0200aa;
		public static final int selected = 0x7f0200ab;
		public static final int separator = 0x7f0200ac;
		public static final int shape_delete_button = 0x7f0200ad;
		public static final int shape_delete_button_press = 0x7f0200ae;
		public static final int shape_disable_corners_button = 0x7f0200af;
		public static final int shape_disable_side_button = 0x7f0200b0;
		public static final int shape_gray_corners_button = 0x7f0200b1;
		public static final int shape_green_corners_button = 0x7f0200b2;
		public static final int shape_green_corners_button_press = 0x7f0200b3;
		public static final int shape_grey_corners_button = 0x7f0200b4;
		public static final int shape_grey_corners_button_press = 0x7f0200b5;
		public static final int shape_left_button = 0x7f0200b6;
		public static final int shape_left_button_press = 0x7f0200b7;
		public static final int shape_red_corners_button = 0x7f0200b8;
		public static final int shape_red_corners_button_press = 0x7f0200b9;
		public static final int shape_right_button = 0x7f0200ba;
		public static final int shape_right_button_press = 0x7f0200bb;
		public static final int shape_right_top_button = 0x7f0200bc;
		public static final int shape_white_side_button = 0x7f0200bd;
		public static final int shape_yellow_corners_button = 0x7f0200be;
		public static final int shape_yellow_corners_button_press = 0x7f0200bf;
		public static final int shicaionline = 0x7f0200c0;
		public static final int sousuo = 0x7f0200c1;
		public static final int specil = 0x7f0200c2;
		public static final int tab_0_default = 0x7f0200c3;
		public static final int tab_0_select = 0x7f0200c4;
		public static final int tab_1_default = 0x7f0200c5;
		public static final int tab_1_select = 0x7f0200c6;
		public static final int tab_2_default = 0x7f0200c7;
		public static final int tab_2_select = 0x7f0200c8;
		public static final int tab_3_default = 0x7f0200c9;
		public static final int tab_3_select = 0x7f0200ca;
		public static final int tab_bg = 0x7f0200cb;
		public static final int tab_btn_select = 0x7f0200cc;
		public static final int tab_home_hover = 0x7f0200cd;
		public static final int test_3 = 0x7f0200ce;
		public static final int test_4 = 0x7f0200cf;
		public static final int test_xiaobaicai = 0x7f0200d0;
		public static final int test_yin_lian_4 = 0x7f0200d1;
		public static final int test_yinlian_2 = 0x7f0200d2;
		public static final int test_yinlian_bg = 0x7f0200d3;
		public static final int test_yinlian_bg_3 = 0x7f0200d4;
		public static final int title_bg = 0x7f0200d5;
		public static final int tvline = 0x7f0200d6;
		public static final int username = 0x7f0200d7;
		public static final int wave = 0x7f0200d8;
		public static final int wave1 = 0x7f0200d9;
		public static final int wave_repeat = 0x7f0200da;
		public static final int wechat = 0x7f0200db;
	}
	public static final class layout {
		public static final int activity_trans = 0x7f030000;
		public static final int add_bank_list_layout = 0x7f030001;
		public static final int baidumap_layout = 0x7f030002;
		public static final int change_password_layout = 0x7f030003;
		public static final int classify_layout = 0x7f030004;
		public static final int confirm_order_layout = 0x7f030005;
		public static final int coupon_detail_layout = 0x7f030006;
		public static final int custom_dialog_layout = 0x7f030007;
		public static final int custom_item = 0x7f030008;
		public static final int expense_aalendar_layout = 0x7f030009;
		public static final int expense_aalendar_result_layout = 0x7f03000a;
		public static final int fill_item = 0x7f03000b;
		public static final int fragment_item = 0x7f03000c;
		public static final int gift_dialog_item = 0x7f03000d;
		public static final int gift_dialog_layout = 0x7f03000e;
		public static final int help_layout = 0x7f03000f;
		public static final int index_layout = 0x7f030010;
		public static final int item_button = 0x7f030011;
		public static final int item_list_app = 0x7f030012;
		public static final int item_textview = 0x7f030013;
		public static final int layouttitle = 0x7f030014;
		public static final int list_view_bank_item = 0x7f030015;
		public static final int list_view_category_item_1 = 0x7f030016;
		public static final int list_view_category_item_2 = 0x7f030017;
		public static final int list_view_expense_aalendar_result_item = 0x7f030018;
		public static final int list_view_my_coupon_item = 0x7f030019;
		public static final int list_view_my_order_item = 0x7f03001a;
		public static final int list_view_order_item = 0x7f03001b;
		public static final int list_view_order_product_item = 0x7f03001c;
		public static final int list_view_product_item = 0x7f03001d;
		public static final int list_view_product_item_2 = 0x7f03001e;
		public static final int list_view_product_item_3 = 0x7f03001f;
		public static final int list_view_search_product_item = 0x7f030020;
		public static final int list_view_shopping_cart_item = 0x7f030021;
		public static final int list_view_special_event_item = 0x7f030022;
		public static final int list_view_trans_item = 0x7f030023;
		public static final int listview = 0x7f030024;
		public static final int listview_footer = 0x7f030025;
		public static final int loader_layout = 0x7f030026;
		public static final int login_layout = 0x7f030027;
		public static final int main = 0x7f030028;
		public static final int member_edit_info_layout = 0x7f030029;
		public static final int message_center_layout = 0x7f03002a;
		public static final int message_center_list_layout = 0x7f03002b;
		public static final int message_list_item = 0x7f03002c;
		public static final int modifypassword = 0x7f03002d;
		public static final int modifypersoninfo = 0x7f03002e;
		public static final int more_about_layout = 0x7f03002f;
		public static final int more_feedback_layout = 0x7f030030;
		public static final int my_coupon_layout = 0x7f030031;
		public static final int my_order_layout = 0x7f030032;
		public static final int navigation_layout = 0x7f030033;
		public static final int numberpicker_dialog_layout = 0x7f030034;
		public static final int order_details_layout = 0x7f030035;
		public static final int order_product_layout = 0x7f030036;
		public static final int pay_external = 0x7f030037;
		public static final int pay_inventory_layout = 0x7f030038;
		public static final int pay_main = 0x7f030039;
		public static final int pay_result = 0x7f03003a;
		public static final int payment_layout = 0x7f03003b;
		public static final int personal_center_layout = 0x7f03003c;
		public static final int popup_item = 0x7f03003d;
		public static final int popup_item1 = 0x7f03003e;
		public static final int popup_item2 = 0x7f03003f;
		public static final int popup_layout = 0x7f030040;
		public static final int popup_layout1 = 0x7f030041;
		public static final int product_detail_layout = 0x7f030042;
		public static final int product_list_layout = 0x7f030043;
		public static final int pull_to_refresh = 0x7f030044;
		public static final int pull_to_refresh_header = 0x7f030045;
		public static final int register_layout = 0x7f030046;
		public static final int register_verify_layout = 0x7f030047;
		public static final int search_layout = 0x7f030048;
		public static final int search_product_layout = 0x7f030049;
		public static final int shopping_cart_layout = 0x7f03004a;
		public static final int singleitem_dialog_layout = 0x7f03004b;
		public static final int special_event_detail_dialog_layout = 0x7f03004c;
		public static final int special_event_detail_layout = 0x7f03004d;
		public static final int special_event_layout = 0x7f03004e;
		public static final int special_product_layout = 0x7f03004f;
		public static final int test_unionpay_pay_layout = 0x7f030050;
		public static final int test_yinlian_loading_layout = 0x7f030051;
	}
	public static final class anim {
		public static final int no_animation = 0x7f040000;
		public static final int push_down_in = 0x7f040001;
		public static final int push_left_in = 0x7f040002;
		public static final int push_left_out = 0x7f040003;
		public static final int push_right_in = 0x7f040004;
		public static final int push_right_out = 0x7f040005;
		public static final int push_up_in = 0x7f040006;
	}

	public static final class color {
		public static final int bkcolor = 0x7f070000;
		public static final int bkcolor1 = 0x7f070001;
		public static final int bkcolor2 = 0x7f070002;
		public static final int black = 0x7f070003;
		public static final int diablebtn = 0x7f070004;
		public static final int dialogcolor = 0x7f070005;
		public static final int dialogline = 0x7f070006;
		public static final int fondcolor = 0x7f070007;
		public static final int fondcolor2 = 0x7f070008;
		public static final int fondcolor3 = 0x7f070009;
		public static final int fondcolor4 = 0x7f07000a;
		public static final int fondcolor5 = 0x7f07000b;
		public static final int fondcolor6 = 0x7f07000c;
		public static final int fondcolor7 = 0x7f07000d;
		public static final int green = 0x7f07000e;
		public static final int greenlight = 0x7f07000f;
		public static final int linecolor = 0x7f070010;
		public static final int linecolor2 = 0x7f070011;
		public static final int linecolor3 = 0x7f070012;
		public static final int linecolor4 = 0x7f070013;
		public static final int linecolor5 = 0x7f070014;
		public static final int linecolor6 = 0x7f070015;
		public static final int navpage = 0x7f070016;
		public static final int orange_color = 0x7f070017;
		public static final int red = 0x7f070018;
		public static final int red_color = 0x7f070019;
		public static final int redlight = 0x7f07001a;
		public static final int title_color = 0x7f07001b;
		public static final int transparentgreen = 0x7f07001c;
		public static final int white = 0x7f07001d;
		public static final int yellow = 0x7f07001e;
		public static final int yellowlight = 0x7f07001f;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
	}
	public static final class id {
		/**
		 * 意见反馈中心
		 */
		public static final int Feedback_center = 0x7f0b0121;
		/**
		 * 修改密码
		 */
		public static final int Modify_password_laylout = 0x7f0b0127;
		public static final int OrderDetailLinearLayout = 0x7f0b0103;
		public static final int TextViewInfo = 0x7f0b0016;
		/**
		 * 关于
		 */
		public static final int about_center = 0x7f0b0125;
		public static final int account_check_box = 0x7f0b0142;
		public static final int account_edit_text = 0x7f0b00a2;
		public static final int account_icon = 0x7f0b00a1;
		public static final int account_layout = 0x7f0b00c2;
		public static final int account_text = 0x7f0b00c3;
		public static final int action_left = 0x7f0b0159;
		public static final int action_market = 0x7f0b0157;
		public static final int action_name = 0x7f0b0158;
		public static final int action_price = 0x7f0b0156;
		public static final int action_right = 0x7f0b015a;
		public static final int action_time = 0x7f0b0155;
		public static final int add_bank_account_button = 0x7f0b011f;
		public static final int add_shopping_cart_button = 0x7f0b012e;
		public static final int addpicbtn = 0x7f0b00d9;
		public static final int address_text = 0x7f0b00c9;
		public static final int address_text_view = 0x7f0b0027;
		public static final int age_button = 0x7f0b00b7;
		public static final int alipayDetail = 0x7f0b010a;
		public static final int alipayTitle = 0x7f0b0109;
		public static final int area_text = 0x7f0b00c8;
		public static final int arrive_time = 0x7f0b0073;
		public static final int arrivedPayDetail = 0x7f0b010f;
		public static final int arrivedPayTitle = 0x7f0b010e;
		public static final int arrivedPay_button = 0x7f0b0110;
		public static final int arrivedPay_layout = 0x7f0b010d;
		public static final int arrow = 0x7f0b0132;
		public static final int autograph_button = 0x7f0b00b9;
		public static final int birthday_button = 0x7f0b00b6;
		public static final int bmapView = 0x7f0b000d;
		public static final int body = 0x7f0b000b;
		public static final int body2 = 0x7f0b0148;
		public static final int bottom_layout = 0x7f0b00be;
		public static final int bottom_lyt = 0x7f0b0037;
		public static final int brief_introduction_text_view = 0x7f0b012b;
		public static final int btmlyt = 0x7f0b0053;
		public static final int btn_layout = 0x7f0b0052;
		public static final int buttomtv = 0x7f0b0086;
		public static final int buttonLayout = 0x7f0b0046;
		public static final int button_1 = 0x7f0b0062;
		public static final int buyermemo_text_view = 0x7f0b00f9;
		public static final int cancel_button = 0x7f0b0021;
		public static final int cancel_layout = 0x7f0b0020;
		public static final int canceled_view = 0x7f0b008d;
		public static final int card_account_text = 0x7f0b0153;
		public static final int card_password_text = 0x7f0b0154;
		public static final int cb_1 = 0x7f0b00cf;
		public static final int cb_2 = 0x7f0b00d0;
		public static final int cb_3 = 0x7f0b00d1;
		public static final int cb_4 = 0x7f0b00d2;
		public static final int change_portrait_button = 0x7f0b00b1;
		public static final int checkBox = 0x7f0b0065;
		public static final int city_main_keyword_edit_text = 0x7f0b0017;
		public static final int clear_cache_button = 0x7f0b0124;
		public static final int clear_history = 0x7f0b014a;
		public static final int closeIV = 0x7f0b0151;
		public static final int closeimg1 = 0x7f0b00dc;
		public static final int closeimg2 = 0x7f0b00de;
		public static final int closeimg3 = 0x7f0b00e0;
		public static final int code = 0x7f0b013c;
		public static final int code_text = 0x7f0b013b;
		public static final int comfirdpsw_text = 0x7f0b00c1;
		public static final int condition_text_view = 0x7f0b002e;
		public static final int contact_fdn = 0x7f0b00f2;
		public static final int contact_id_text_view = 0x7f0b0025;
		public static final int contact_name_text = 0x7f0b013a;
		public static final int contact_phone_text = 0x7f0b00c7;
		public static final int contact_text = 0x7f0b00c5;
		public static final int container = 0x7f0b0149;
		public static final int content = 0x7f0b0043;
		public static final int content_layout = 0x7f0b006a;
		public static final int continue_button = 0x7f0b0102;
		public static final int coupon_condition = 0x7f0b003b;
		public static final int coupon_condition_text_view = 0x7f0b0032;
		public static final int coupon_detail_text_view = 0x7f0b0033;
		public static final int coupon_name = 0x7f0b0039;
		public static final int coupon_price = 0x7f0b003a;
		public static final int coupons_lyt = 0x7f0b0031;
		public static final int created = 0x7f0b0074;
		public static final int cust_name = 0x7f0b00f5;
		public static final int cust_name_text = 0x7f0b00c4;
		public static final int cust_photo = 0x7f0b013f;
		public static final int cust_photo1 = 0x7f0b00db;
		public static final int cust_photo2 = 0x7f0b00dd;
		public static final int cust_photo3 = 0x7f0b00df;
		public static final int data_layout = 0x7f0b0116;
		public static final int date_text_view = 0x7f0b0111;
		public static final int delete_button = 0x7f0b008c;
		public static final int delete_layout = 0x7f0b008b;
		public static final int descript = 0x7f0b012a;
		public static final int description = 0x7f0b0134;
		public static final int detail_layout = 0x7f0b0022;
		public static final int detail_text_view = 0x7f0b002f;
		public static final int dilivertime_text_view = 0x7f0b00fa;
		public static final int disable_textview = 0x7f0b0070;
		public static final int discount = 0x7f0b0106;
		public static final int discount_text_view = 0x7f0b00fd;
		public static final int distribution_time_image_view = 0x7f0b002b;
		public static final int distribution_time_text_view = 0x7f0b002a;
		public static final int drawview = 0x7f0b009b;
		public static final int edit_info_button = 0x7f0b011b;
		public static final int edittext = 0x7f0b00ec;
		public static final int elite = 0x7f0b015c;
		public static final int email_button = 0x7f0b00b8;
		public static final int email_text_view = 0x7f0b00ce;
		public static final int etlyt = 0x7f0b0130;
		public static final int exit_login_button = 0x7f0b0128;
		public static final int expected_arrive_time = 0x7f0b0078;
		public static final int expire_tv = 0x7f0b00e5;
		public static final int feedback = 0x7f0b00e1;
		public static final int feedback_button = 0x7f0b00d6;
		public static final int feedback_edit_text = 0x7f0b00e2;
		public static final int first_layout = 0x7f0b0012;
		public static final int fragment = 0x7f0b0117;
		public static final int frameLayout = 0x7f0b0004;
		public static final int get_wait_pay_orders_textview = 0x7f0b0079;
		public static final int gift_list_view = 0x7f0b0035;
		public static final int gift_list_view_lyt = 0x7f0b0034;
		public static final int gift_lyt = 0x7f0b002d;
		public static final int goods_range_txt = 0x7f0b003c;
		public static final int gridview = 0x7f0b001b;
		public static final int gridview_layout = 0x7f0b001a;
		public static final int help_layout = 0x7f0b0126;
		public static final int hsv = 0x7f0b00e9;
		public static final int ic_status = 0x7f0b0097;
		public static final int icon_image_view = 0x7f0b0129;
		public static final int icon_layout = 0x7f0b0072;
		public static final int image_spe = 0x7f0b007c;
		public static final int image_view = 0x7f0b005c;
		public static final int img = 0x7f0b009a;
		public static final int img_lyt = 0x7f0b00da;
		public static final int indent_text_view = 0x7f0b0152;
		public static final int info = 0x7f0b009c;
		public static final int infoLinearLayout = 0x7f0b0014;
		public static final int info_image_view = 0x7f0b0030;
		public static final int invisible = 0x7f0b0000;
		public static final int ischeck = 0x7f0b0069;
		public static final int item = 0x7f0b004d;
		public static final int item_layout = 0x7f0b005a;
		public static final int item_layout_2 = 0x7f0b007a;
		public static final int item_number_text_view = 0x7f0b0029;
		public static final int iv = 0x7f0b004f;
		public static final int iv_icon = 0x7f0b0057;
		public static final int jiage_text_view = 0x7f0b005f;
		public static final int larea = 0x7f0b013d;
		public static final int lastUpdate = 0x7f0b0138;
		public static final int layout = 0x7f0b000f;
		public static final int layout_1 = 0x7f0b005b;
		public static final int layout_2 = 0x7f0b005d;
		public static final int layout_bg = 0x7f0b0040;
		public static final int leftButton = 0x7f0b0048;
		public static final int leftLayout = 0x7f0b0047;
		public static final int left_button = 0x7f0b0007;
		public static final int left_layout = 0x7f0b0006;
		public static final int left_lyt = 0x7f0b006e;
		public static final int leftbg = 0x7f0b0060;
		public static final int leftline = 0x7f0b008e;
		public static final int lgroup = 0x7f0b0051;
		public static final int line = 0x7f0b0050;
		public static final int lineImageView = 0x7f0b0045;
		public static final int linearlayout = 0x7f0b0038;
		public static final int list_view = 0x7f0b000c;
		public static final int list_view_1 = 0x7f0b0019;
		public static final int list_view_2 = 0x7f0b001d;
		public static final int list_view_2_layout = 0x7f0b001c;
		public static final int list_view_3 = 0x7f0b0023;
		public static final int list_view_4 = 0x7f0b001f;
		public static final int listview = 0x7f0b004e;
		public static final int listview_layout = 0x7f0b014f;
		public static final int loadFull = 0x7f0b009d;
		public static final int loading = 0x7f0b00a0;
		public static final int locbtn = 0x7f0b00ca;
		public static final int login_button = 0x7f0b00a5;
		public static final int lout = 0x7f0b00ea;
		public static final int lyt = 0x7f0b0145;
		public static final int main_body = 0x7f0b00a8;
		public static final int main_layout = 0x7f0b00a7;
		public static final int main_search_lable = 0x7f0b0144;
		public static final int main_tab_bar = 0x7f0b0003;
		public static final int main_title = 0x7f0b0011;
		public static final int main_title_lable = 0x7f0b0008;
		public static final int marqueeTV = 0x7f0b0015;
		public static final int member_portrait_image_view = 0x7f0b00b2;
		public static final int memo_button = 0x7f0b002c;
		public static final int memo_text_view = 0x7f0b0085;
		public static final int message_count_text_view = 0x7f0b0055;
		public static final int mobile_text = 0x7f0b00c6;
		public static final int mobile_text_view = 0x7f0b0026;
		public static final int modi_time = 0x7f0b00f1;
		public static final int money = 0x7f0b006f;
		public static final int money_text_view = 0x7f0b0112;
		public static final int more = 0x7f0b009f;
		public static final int more_item_arrow = 0x7f0b007b;
		public static final int more_item_icon = 0x7f0b0119;
		public static final int more_item_space = 0x7f0b00b4;
		public static final int myProgressBar = 0x7f0b0150;
		public static final int my_coupon_button = 0x7f0b011e;
		public static final int my_order_button = 0x7f0b011d;
		public static final int name_text_view = 0x7f0b005e;
		public static final int name_text_view_layout = 0x7f0b0071;
		public static final int new_layout = 0x7f0b00d4;
		public static final int newpsw_text = 0x7f0b00c0;
		public static final int nickname_button = 0x7f0b00b3;
		public static final int noData = 0x7f0b009e;
		public static final int no_history = 0x7f0b014b;
		public static final int not_data_layout = 0x7f0b014e;
		public static final int notuse_tv = 0x7f0b00e4;
		public static final int num = 0x7f0b0100;
		public static final int num_text_view = 0x7f0b0077;
		public static final int numberEditText = 0x7f0b007f;
		public static final int numberEditTextLayout = 0x7f0b007e;
		public static final int numberReceive = 0x7f0b0089;
		public static final int numberUnitEditText = 0x7f0b0080;
		public static final int number_add_button = 0x7f0b0090;
		public static final int number_qq_button = 0x7f0b00bb;
		public static final int number_subtract_button = 0x7f0b008f;
		public static final int numberbar1 = 0x7f0b0042;
		public static final int nv = 0x7f0b00e3;
		public static final int ok_button = 0x7f0b0024;
		public static final int old_layout = 0x7f0b00cd;
		public static final int oldpsw_text = 0x7f0b00bf;
		public static final int order_count_text_view = 0x7f0b00b0;
		public static final int order_id_text_view = 0x7f0b00f3;
		public static final int order_img = 0x7f0b0087;
		public static final int order_no = 0x7f0b00d5;
		public static final int order_pay_text_view = 0x7f0b00fb;
		public static final int password_edit_again_text = 0x7f0b0139;
		public static final int password_edit_text = 0x7f0b00a4;
		public static final int password_icon = 0x7f0b00a3;
		public static final int pay_button = 0x7f0b00e8;
		public static final int pay_button1 = 0x7f0b0067;
		public static final int pay_layout = 0x7f0b00ee;
		public static final int pay_lyt = 0x7f0b0108;
		public static final int pay_text_view = 0x7f0b00fe;
		public static final int paycount_text_view = 0x7f0b00e7;
		public static final int payed_text_view = 0x7f0b00ef;
		public static final int payed_text_view2 = 0x7f0b00ff;
		public static final int payment_center = 0x7f0b0120;
		public static final int percent = 0x7f0b0044;
		public static final int personal_portrait_image_view = 0x7f0b011c;
		public static final int personal_scroll_view = 0x7f0b000e;
		public static final int phone_number_edit_text = 0x7f0b0141;
		public static final int popup = 0x7f0b0140;
		public static final int priceUnitEditText = 0x7f0b0082;
		public static final int price_Receive = 0x7f0b008a;
		public static final int price_layout = 0x7f0b0075;
		public static final int price_text_view = 0x7f0b0083;
		public static final int price_title = 0x7f0b012c;
		public static final int product_layout = 0x7f0b0084;
		public static final int product_order = 0x7f0b0104;
		public static final int progress = 0x7f0b0041;
		public static final int progress_bar = 0x7f0b0133;
		public static final int progress_layout = 0x7f0b0115;
		public static final int pull_to_refresh_head = 0x7f0b0131;
		public static final int query_button = 0x7f0b0010;
		public static final int receive_button = 0x7f0b00ed;
		public static final int receive_total = 0x7f0b0105;
		public static final int receiver_address = 0x7f0b00f8;
		public static final int receiver_mobile = 0x7f0b00f7;
		public static final int receiver_name = 0x7f0b00f6;
		public static final int refreshing = 0x7f0b0136;
		public static final int register_button = 0x7f0b00a6;
		public static final int restart_button = 0x7f0b0114;
		public static final int restart_layout = 0x7f0b0113;
		public static final int rightButton = 0x7f0b004a;
		public static final int rightLayout = 0x7f0b0049;
		public static final int right_button = 0x7f0b000a;
		public static final int right_layout = 0x7f0b0009;
		public static final int right_lyt = 0x7f0b006c;
		public static final int right_textview = 0x7f0b0146;
		public static final int rightline = 0x7f0b0061;
		public static final int rlt = 0x7f0b0036;
		public static final int rtl = 0x7f0b012f;
		public static final int salesman_text = 0x7f0b013e;
		public static final int scrollview = 0x7f0b0147;
		public static final int search_button = 0x7f0b0018;
		public static final int search_layout = 0x7f0b001e;
		public static final int selection_flag_image_view = 0x7f0b0063;
		public static final int sellcondition = 0x7f0b0099;
		public static final int sex_button = 0x7f0b00b5;
		public static final int shop_button = 0x7f0b0092;
		public static final int shopping_number_text_view = 0x7f0b00ae;
		public static final int shuliang_text_view = 0x7f0b0093;
		public static final int sina_micro_bo_button = 0x7f0b00bc;
		public static final int special_topic = 0x7f0b015b;
		public static final int speclImageView = 0x7f0b0094;
		public static final int state_text_view = 0x7f0b0068;
		public static final int status = 0x7f0b0098;
		public static final int status_text_view = 0x7f0b00f0;
		public static final int submit_button = 0x7f0b003e;
		public static final int sum_textview = 0x7f0b0091;
		public static final int tab_0 = 0x7f0b00a9;
		public static final int tab_1 = 0x7f0b00ac;
		public static final int tab_2 = 0x7f0b00ad;
		public static final int tab_3 = 0x7f0b00af;
		public static final int tab_imageview = 0x7f0b00aa;
		public static final int tab_textview = 0x7f0b00ab;
		public static final int tap_latlng_textview = 0x7f0b0059;
		public static final int tap_latlng_textview2 = 0x7f0b00cb;
		public static final int tel_button = 0x7f0b00ba;
		public static final int tencent_micro_bo_button = 0x7f0b00bd;
		public static final int test_button = 0x7f0b0013;
		public static final int testlayout = 0x7f0b0118;
		public static final int testtv = 0x7f0b011a;
		public static final int text_edit_text = 0x7f0b00d3;
		public static final int text_edit_text2 = 0x7f0b00d7;
		public static final int text_view = 0x7f0b004c;
		public static final int textnum = 0x7f0b00d8;
		public static final int textview = 0x7f0b004b;
		public static final int tiao_mu_text_view = 0x7f0b014d;
		public static final int time_text_view = 0x7f0b00f4;
		public static final int tip = 0x7f0b0137;
		public static final int tips = 0x7f0b00eb;
		public static final int title = 0x7f0b0005;
		public static final int titleLayout = 0x7f0b003f;
		public static final int title_edit_text = 0x7f0b00cc;
		public static final int title_text_view = 0x7f0b0066;
		public static final int top_layout = 0x7f0b0064;
		public static final int total = 0x7f0b0101;
		public static final int total_layout = 0x7f0b014c;
		public static final int total_price = 0x7f0b0107;
		public static final int total_prices_text_view = 0x7f0b0028;
		public static final int trans_img = 0x7f0b0088;
		public static final int trans_pay_text_view = 0x7f0b00fc;
		public static final int tv_name = 0x7f0b0056;
		public static final int tv_time = 0x7f0b0058;
		public static final int type_tv = 0x7f0b006d;
		public static final int unit_price_layout = 0x7f0b0076;
		public static final int unit_price_text_view = 0x7f0b0081;
		public static final int unit_text_view = 0x7f0b012d;
		public static final int update_version_button = 0x7f0b0122;
		public static final int updated_at = 0x7f0b0135;
		public static final int used_tv = 0x7f0b00e6;
		public static final int user_agreement = 0x7f0b0143;
		public static final int valid_range = 0x7f0b003d;
		public static final int version_text_view = 0x7f0b0123;
		public static final int viewPager = 0x7f0b0002;
		public static final int view_wave = 0x7f0b006b;
		public static final int visible = 0x7f0b0001;
		public static final int web_view = 0x7f0b0054;
		public static final int wechatDetail = 0x7f0b010c;
		public static final int wechatTitle = 0x7f0b010b;
		public static final int wrap_layout = 0x7f0b007d;
		public static final int yuanjiage_layout = 0x7f0b0095;
		public static final int yuanjiage_text_view = 0x7f0b0096;

	}
	public static final class string {
		public static final int action_market = 0x7f090000;
		public static final int action_name = 0x7f090001;
		public static final int action_price = 0x7f090002;
		public static final int action_time = 0x7f090003;
		public static final int app_name = 0x7f090004;
		public static final int app_tip = 0x7f090005;
		public static final int d = 0x7f090006;
		public static final int hello_world = 0x7f090007;
		public static final int lastUpdateTime = 0x7f090008;
		public static final int load_full = 0x7f090009;
		public static final int more = 0x7f09000a;
		public static final int no_data = 0x7f09000b;
		public static final int not_updated_yet = 0x7f09000c;
		public static final int pay_result_callback_msg = 0x7f09000d;
		public static final int pay_result_tip = 0x7f09000e;
		public static final int pull_to_refresh = 0x7f09000f;
		public static final int refreshing = 0x7f090010;
		public static final int release_to_refresh = 0x7f090011;
		public static final int tab_str_classify = 0x7f090012;
		public static final int tab_str_index = 0x7f090013;
		public static final int tab_str_personal_center = 0x7f090014;
		public static final int tab_str_shopping = 0x7f090015;
		public static final int time_error = 0x7f090016;
		public static final int updated_at = 0x7f090017;
		public static final int updated_just_now = 0x7f090018;
	}
	public static final class raw {
		public static final int android = 0x7f050000;
		public static final int kclient = 0x7f050001;
		public static final int tclient = 0x7f050002;
	}
	public static final class menu {
		public static final int main = 0x7f0a0000;
		public static final int menu_main = 0x7f0a0001;
		public static final int popup_menu = 0x7f0a0002;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a NumberProgressBar.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_current com.peldevo.fmd:progress_current}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_max com.peldevo.fmd:progress_max}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.peldevo.fmd:progress_reached_bar_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.peldevo.fmd:progress_reached_color}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_text_color com.peldevo.fmd:progress_text_color}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.peldevo.fmd:progress_text_offset}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_text_size com.peldevo.fmd:progress_text_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.peldevo.fmd:progress_text_visibility}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.peldevo.fmd:progress_unreached_bar_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.peldevo.fmd:progress_unreached_color}</code></td><td></td></tr>
		 * </table>
		 * @see #NumberProgressBar_progress_current
		 * @see #NumberProgressBar_progress_max
		 * @see #NumberProgressBar_progress_reached_bar_height
		 * @see #NumberProgressBar_progress_reached_color
		 * @see #NumberProgressBar_progress_text_color
		 * @see #NumberProgressBar_progress_text_offset
		 * @see #NumberProgressBar_progress_text_size
		 * @see #NumberProgressBar_progress_text_visibility
		 * @see #NumberProgressBar_progress_unreached_bar_height
		 * @see #NumberProgressBar_progress_unreached_color
		 */
		public static final int[] NumberProgressBar = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
		};
		public static final int NumberProgressBar_progress_current = 0;
		public static final int NumberProgressBar_progress_max = 1;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_reached_color = 3;
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;
		public static final int NumberProgressBar_progress_text_size = 6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.peldevo.fmd.R.attr#progress_text_visibility}
		 * attribute's value can be found in the {@link #NumberProgressBar} array.
		 * @attr name com.peldevo.fmd:progress_text_visibility
		 */
		public static final int NumberProgressBar_progress_text_visibility = 9;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_unreached_color = 2;
		/**
		 * Attributes that can be used with a Themes.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #Themes_numberProgressBarStyle com.peldevo.fmd:numberProgressBarStyle}</code></td><td></td></tr>
		 * </table>
		 * @see #Themes_numberProgressBarStyle
		 */
		public static final int[] Themes = {
			0x7f01000a
		};
		/**
		 * <p>This symbol is the offset where the {@link com.peldevo.fmd.R.attr#numberProgressBarStyle}
		 * attribute's value can be found in the {@link #Themes} array.
		 * @attr name com.peldevo.fmd:numberProgressBarStyle
		 */
		public static final int Themes_numberProgressBarStyle = 0;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int CustomDialogDimDisableStyle = 0x7f060002;
		public static final int CustomDialogStyle = 0x7f060003;
		public static final int NavPage = 0x7f060004;
		public static final int Theme_TimeDialog = 0x7f060005;
		public static final int Widget_DEMO_ActionBar_Title = 0x7f060006;
		public static final int activity_transparent = 0x7f060007;
		public static final int customProgressBar = 0x7f060008;
		public static final int CustomCheckboxTheme = 0x7f060009;
		public static final int CustomDialog = 0x7f06000a;
		public static final int NumberProgressBar_Beauty_Red = 0x7f06000b;
		public static final int NumberProgressBar_Default = 0x7f06000c;
		public static final int NumberProgressBar_Funny_Orange = 0x7f06000d;
		public static final int NumberProgressBar_Grace_Yellow = 0x7f06000e;
		public static final int NumberProgressBar_Passing_Green = 0x7f06000f;
		public static final int NumberProgressBar_Relax_Blue = 0x7f060010;
		public static final int NumberProgressBar_Twinkle_Night = 0x7f060011;
		public static final int NumberProgressBar_Warning_Red = 0x7f060012;
		public static final int dialog = 0x7f060013;
		public static final int text_flag_01 = 0x7f060014;
	}
}
