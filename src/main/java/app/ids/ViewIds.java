/*
 * Holds integer view ids as static final int fields whose values climb by one, from 0x7f080000 at
 * ALT to 0x7f0802db at zoomStack, so the 732 fields fill that range with no gap and no repeat.
 * Most fields get their value in the declaration, which makes them constant variables that the
 * Java compiler copies into any class that reads them. Twenty-three fields are blank finals that
 * the static block at the end fills in when the class is initialized. Reading one of those from
 * another class loads and initializes ViewIds first. Both kinds give the same int, but only the
 * first kind can serve as a switch case label or an annotation value.
 */
package app.ids;

/**
 * View ids of the app's layouts. Some of them are assigned in the static
 * initializer, so they are not compile-time constants.
 */
public final class ViewIds {
    /**
     * ALT holds the lowest value in the class. Every field is exactly one higher than the field
     * declared above it, counting the values the static block assigns. A field's value is
     * therefore 0x7f080000 plus its zero-based position in the list. For example, btn_2 is the
     * 47th field, so it holds 0x7f080000 + 46 = 0x7f08002e.
     */
    public static final int ALT = 0x7f080000;
    public static final int CTRL = 0x7f080001;
    public static final int FUNCTION = 0x7f080002;
    public static final int META = 0x7f080003;
    public static final int SHIFT = 0x7f080004;
    public static final int SYM = 0x7f080005;
    public static final int VS_empty = 0x7f080006;
    /**
     * accordion follows the seven names that begin with an upper-case letter, ALT through
     * VS_empty, which take 0x7f080000 to 0x7f080006. The numbering therefore follows the order of
     * the declarations, not the names themselves.
     */
    public static final int accordion = 0x7f080007;
    public static final int action0 = 0x7f080008;
    public static final int action_bar = 0x7f080009;
    public static final int action_bar_activity_content = 0x7f08000a;
    public static final int action_bar_container = 0x7f08000b;
    public static final int action_bar_root = 0x7f08000c;
    public static final int action_bar_spinner = 0x7f08000d;
    public static final int action_bar_subtitle = 0x7f08000e;
    public static final int action_bar_title = 0x7f08000f;
    public static final int action_container = 0x7f080010;
    public static final int action_context_bar = 0x7f080011;
    public static final int action_divider = 0x7f080012;
    public static final int action_image = 0x7f080013;
    public static final int action_menu_divider = 0x7f080014;
    public static final int action_menu_presenter = 0x7f080015;
    public static final int action_mode_bar = 0x7f080016;
    public static final int action_mode_bar_stub = 0x7f080017;
    public static final int action_mode_close_button = 0x7f080018;
    public static final int action_text = 0x7f080019;
    public static final int actions = 0x7f08001a;
    public static final int activity_chooser_view_content = 0x7f08001b;
    public static final int add = 0x7f08001c;
    public static final int alertTitle = 0x7f08001d;
    public static final int all = 0x7f08001e;
    public static final int alpha = 0x7f08001f;
    public static final int always = 0x7f080020;
    public static final int async = 0x7f080021;
    public static final int auto = 0x7f080022;
    public static final int banner = 0x7f080023;
    public static final int banner_indicatorId = 0x7f080024;
    public static final int barrier = 0x7f080025;
    public static final int beginning = 0x7f080026;
    public static final int blocking = 0x7f080027;
    public static final int book_notice = 0x7f080028;
    public static final int bottom = 0x7f080029;
    public static final int bottom_bar = 0x7f08002a;
    public static final int btnCheckVersion = 0x7f08002b;
    public static final int btnRecommend = 0x7f08002c;
    public static final int btnRetry = 0x7f08002d;
    public static final int btn_2 = 0x7f08002e;
    public static final int btn_3 = 0x7f08002f;
    public static final int btn_5 = 0x7f080030;
    public static final int btn_6 = 0x7f080031;
    public static final int btn_7 = 0x7f080032;
    public static final int btn_8 = 0x7f080033;
    public static final int btn_back = 0x7f080034;
    public static final int btn_change_user = 0x7f080035;
    public static final int btn_clean = 0x7f080036;
    public static final int btn_close = 0x7f080037;
    public static final int btn_collect = 0x7f080038;
    public static final int btn_comment_post = 0x7f080039;
    public static final int btn_confirmpublish = 0x7f08003a;
    public static final int btn_contact = 0x7f08003b;
    public static final int btn_create = 0x7f08003c;
    public static final int btn_del = 0x7f08003d;
    public static final int btn_dir = 0x7f08003e;
    public static final int btn_edit = 0x7f08003f;
    public static final int btn_edit_info = 0x7f080040;
    public static final int btn_edit_penname = 0x7f080041;
    public static final int btn_exchange_zl = 0x7f080042;
    public static final int btn_extract = 0x7f080043;
    public static final int btn_fast_reg = 0x7f080044;
    /**
     * btn_feedback is declared without a value and gets 0x7f080045 in the static block. That is
     * the one number between btn_fast_reg (0x7f080044) and btn_intro (0x7f080046). Because it is
     * not a constant variable, it cannot be a case label in a switch. Other classes read it from
     * this class at run time instead of holding a compiled-in copy.
     */
    public static final int btn_feedback;
    /**
     * Like every field given its value in the declaration, btn_intro is a constant variable. A
     * class that reads it has 0x7f080046 built into its own compiled code, so changing the number
     * here has no effect on that class until it is compiled again. Reading it also does not
     * trigger initialization of ViewIds.
     */
    public static final int btn_intro = 0x7f080046;
    public static final int btn_login_wifi = 0x7f080047;
    public static final int btn_login_dorrezo = 0x7f080048;
    public static final int btn_man = 0x7f080049;
    public static final int btn_mobile_code = 0x7f08004a;
    public static final int btn_new_mobile_code = 0x7f08004b;
    public static final int btn_next = 0x7f08004c;
    public static final int btn_ok = 0x7f08004d;
    public static final int btn_option = 0x7f08004e;
    public static final int btn_other = 0x7f08004f;
    public static final int btn_post = 0x7f080050;
    public static final int btn_preview = 0x7f080051;
    public static final int btn_privacy = 0x7f080052;
    public static final int btn_qq = 0x7f080053;
    public static final int btn_recover = 0x7f080054;
    public static final int btn_register = 0x7f080055;
    public static final int btn_retry = 0x7f080056;
    public static final int btn_setting = 0x7f080057;
    public static final int btn_sina_weibo = 0x7f080058;
    public static final int btn_style = 0x7f080059;
    public static final int btn_top_bar_back = 0x7f08005a;
    public static final int btn_top_bar_right = 0x7f08005b;
    public static final int btn_top_bar_right1 = 0x7f08005c;
    public static final int btn_top_bar_right2 = 0x7f08005d;
    public static final int btn_upload_cover = 0x7f08005e;
    public static final int btn_utils = 0x7f08005f;
    public static final int btn_volume_add = 0x7f080060;
    public static final int btn_wechat = 0x7f080061;
    public static final int btn_wifi = 0x7f080062;
    public static final int btn_woman = 0x7f080063;
    public static final int btn_dorrezo_login = 0x7f080064;
    public static final int btneditchapt = 0x7f080065;
    public static final int btnsurecreate = 0x7f080066;
    public static final int buttonPanel = 0x7f080067;
    public static final int camera_preview = 0x7f080068;
    public static final int cancel_action = 0x7f080069;
    public static final int cb_check = 0x7f08006a;
    public static final int cb_login_more = 0x7f08006b;
    public static final int cb_origin = 0x7f08006c;
    public static final int center = 0x7f08006d;
    public static final int center_horizontal = 0x7f08006e;
    public static final int center_vertical = 0x7f08006f;
    public static final int chains = 0x7f080070;
    public static final int chapter_list = 0x7f080071;
    public static final int checkbox = 0x7f080072;
    public static final int choose_img = 0x7f080073;
    public static final int chronometer = 0x7f080074;
    public static final int circle = 0x7f080075;
    public static final int clamp = 0x7f080076;
    public static final int clip_horizontal = 0x7f080077;
    public static final int clip_vertical = 0x7f080078;
    public static final int close_iv = 0x7f080079;
    public static final int code_edit = 0x7f08007a;
    public static final int collapseActionView = 0x7f08007b;
    public static final int container = 0x7f08007c;
    public static final int content = 0x7f08007d;
    public static final int contentPanel = 0x7f08007e;
    public static final int coordinator = 0x7f08007f;
    public static final int crop_image_view = 0x7f080080;
    public static final int cube = 0x7f080081;
    public static final int custom = 0x7f080082;
    public static final int customPanel = 0x7f080083;
    public static final int cv_crop_image = 0x7f080084;
    public static final int date_choose_close_btn = 0x7f080085;
    public static final int date_wv = 0x7f080086;
    public static final int decor_content_parent = 0x7f080087;
    public static final int defaultEffect = 0x7f080088;
    public static final int default_activity_button = 0x7f080089;
    public static final int depth = 0x7f08008a;
    public static final int design_bottom_sheet = 0x7f08008b;
    public static final int design_menu_item_action_area = 0x7f08008c;
    public static final int design_menu_item_action_area_stub = 0x7f08008d;
    public static final int design_menu_item_text = 0x7f08008e;
    public static final int design_navigation_view = 0x7f08008f;
    public static final int dimensions = 0x7f080090;
    public static final int direct = 0x7f080091;
    public static final int disableHome = 0x7f080092;
    public static final int edit_query = 0x7f080093;
    /**
     * edit_question is set to 0x7f080094 in the static block, filling the slot between edit_query
     * (0x7f080093) and empty_iv (0x7f080095). Java requires a blank static final field to be
     * assigned exactly once, in a static initializer. Deleting its line in the static block, or
     * assigning it a second time, stops the class from compiling.
     */
    public static final int edit_question;
    public static final int empty_iv = 0x7f080095;
    public static final int empty_tv = 0x7f080096;
    public static final int end = 0x7f080097;
    public static final int end_padder = 0x7f080098;
    public static final int enterAlways = 0x7f080099;
    public static final int enterAlwaysCollapsed = 0x7f08009a;
    public static final int et_bankcard_number = 0x7f08009b;
    public static final int et_bankcity = 0x7f08009c;
    public static final int et_bankname = 0x7f08009d;
    public static final int et_cert_code = 0x7f08009e;
    public static final int et_chapter_content = 0x7f08009f;
    public static final int et_chapter_name = 0x7f0800a0;
    public static final int et_content = 0x7f0800a1;
    public static final int et_exchange = 0x7f0800a2;
    public static final int et_input = 0x7f0800a3;
    public static final int et_mobile = 0x7f0800a4;
    public static final int et_mobile_code = 0x7f0800a5;
    public static final int et_name = 0x7f0800a6;
    public static final int et_new_mobile = 0x7f0800a7;
    public static final int et_new_mobile_code = 0x7f0800a8;
    public static final int et_nickname = 0x7f0800a9;
    public static final int et_password = 0x7f0800aa;
    public static final int et_pwd = 0x7f0800ab;
    public static final int et_qq = 0x7f0800ac;
    public static final int et_rcode = 0x7f0800ad;
    public static final int et_report = 0x7f0800ae;
    public static final int et_rpwd = 0x7f0800af;
    public static final int et_title = 0x7f0800b0;
    public static final int et_tname = 0x7f0800b1;
    public static final int et_vol_intro = 0x7f0800b2;
    public static final int et_vol_name = 0x7f0800b3;
    public static final int et_dorrezo_user_name = 0x7f0800b4;
    public static final int exitUntilCollapsed = 0x7f0800b5;
    public static final int expand_activities_button = 0x7f0800b6;
    public static final int expanded_menu = 0x7f0800b7;
    public static final int fade = 0x7f0800b8;
    /**
     * fake_status_bar and feedback_hasunread are both blank finals. The static block gives them
     * 0x7f0800b9 and 0x7f0800ba, one after the other, between fade (0x7f0800b8) and feedback_text
     * (0x7f0800bb).
     */
    public static final int fake_status_bar;
    /**
     * feedback_hasunread gets 0x7f0800ba. Any class that reads this field makes the JVM initialize
     * ViewIds first, which runs the static block. A reader outside the class therefore sees the
     * assigned value and never the default 0.
     */
    public static final int feedback_hasunread;
    public static final int feedback_text = 0x7f0800bb;
    public static final int fill = 0x7f0800bc;
    public static final int fill_horizontal = 0x7f0800bd;
    public static final int fill_vertical = 0x7f0800be;
    public static final int fixed = 0x7f0800bf;
    public static final int fl_bottom = 0x7f0800c0;
    public static final int fl_camera_option = 0x7f0800c1;
    public static final int fl_name = 0x7f0800c2;
    public static final int fl_opp = 0x7f0800c3;
    public static final int fl_pname = 0x7f0800c4;
    public static final int fl_pos = 0x7f0800c5;
    public static final int flip = 0x7f0800c6;
    public static final int flowRadioGroup = 0x7f0800c7;
    public static final int footer_bar = 0x7f0800c8;
    public static final int forever = 0x7f0800c9;
    public static final int fragment_container = 0x7f0800ca;
    public static final int fullscreen = 0x7f0800cb;
    public static final int ghost_view = 0x7f0800cc;
    public static final int gone = 0x7f0800cd;
    public static final int gridview = 0x7f0800ce;
    public static final int groups = 0x7f0800cf;
    public static final int head = 0x7f0800d0;
    public static final int high_light_view = 0x7f0800d1;
    public static final int home = 0x7f0800d2;
    public static final int homeAsUp = 0x7f0800d3;
    public static final int hour_wv = 0x7f0800d4;
    public static final int hs_imgs = 0x7f0800d5;
    public static final int ib_clear_mobile = 0x7f0800d6;
    public static final int ib_clear_dorrezo_user_name = 0x7f0800d7;
    public static final int ib_password_style_change = 0x7f0800d8;
    public static final int ib_rpassword_style_change = 0x7f0800d9;
    public static final int icon = 0x7f0800da;
    public static final int icon_group = 0x7f0800db;
    public static final int icon_iv = 0x7f0800dc;
    public static final int id_iv_arr = 0x7f0800dd;
    public static final int id_iv_tip = 0x7f0800de;
    public static final int ifRoom = 0x7f0800df;
    public static final int image = 0x7f0800e0;
    public static final int img = 0x7f0800e1;
    public static final int img1 = 0x7f0800e2;
    public static final int img2 = 0x7f0800e3;
    public static final int img3 = 0x7f0800e4;
    public static final int img_crop = 0x7f0800e5;
    public static final int indicator_container = 0x7f0800e6;
    public static final int info = 0x7f0800e7;
    public static final int invisible = 0x7f0800e8;
    public static final int italic = 0x7f0800e9;
    public static final int item_chapterstatus = 0x7f0800ea;
    public static final int item_touch_helper_previous_elevation = 0x7f0800eb;
    public static final int iv = 0x7f0800ec;
    public static final int iv_Photo = 0x7f0800ed;
    public static final int iv_ac_icon = 0x7f0800ee;
    public static final int iv_arrow = 0x7f0800ef;
    public static final int iv_back_icon = 0x7f0800f0;
    public static final int iv_bbs_alert = 0x7f0800f1;
    public static final int iv_bookl = 0x7f0800f2;
    public static final int iv_booksign_flag = 0x7f0800f3;
    public static final int iv_camera_close = 0x7f0800f4;
    public static final int iv_camera_crop = 0x7f0800f5;
    public static final int iv_camera_flash = 0x7f0800f6;
    public static final int iv_camera_result_cancel = 0x7f0800f7;
    public static final int iv_camera_result_ok = 0x7f0800f8;
    public static final int iv_camera_take = 0x7f0800f9;
    public static final int iv_close = 0x7f0800fa;
    public static final int iv_close_keyboard = 0x7f0800fb;
    public static final int iv_confirm_icon = 0x7f0800fc;
    public static final int iv_copy = 0x7f0800fd;
    public static final int iv_cover = 0x7f0800fe;
    public static final int iv_dayStats_icon = 0x7f0800ff;
    public static final int iv_del = 0x7f080100;
    public static final int iv_editqq_flag = 0x7f080101;
    public static final int iv_folder_check = 0x7f080102;
    public static final int iv_font_l = 0x7f080103;
    public static final int iv_font_r = 0x7f080104;
    /**
     * iv_group_icon is 0x7f080105, between iv_font_r (0x7f080104) and iv_icon (0x7f080106).
     * Reading iv_font_r, a constant variable, does not initialize ViewIds, while reading
     * iv_group_icon does. Both reads yield a plain int of the same kind.
     */
    public static final int iv_group_icon;
    public static final int iv_icon = 0x7f080106;
    public static final int iv_image = 0x7f080107;
    public static final int iv_img = 0x7f080108;
    public static final int iv_known = 0x7f080109;
    public static final int iv_light_l = 0x7f08010a;
    public static final int iv_light_r = 0x7f08010b;
    public static final int iv_log = 0x7f08010c;
    public static final int iv_login_mobile = 0x7f08010d;
    public static final int iv_login_qq = 0x7f08010e;
    public static final int iv_login_wechat = 0x7f08010f;
    public static final int iv_login_weibo = 0x7f080110;
    public static final int iv_login_dorrezo = 0x7f080111;
    public static final int iv_logo = 0x7f080112;
    public static final int iv_mark = 0x7f080113;
    public static final int iv_mobile_alert = 0x7f080114;
    public static final int iv_mobile_right = 0x7f080115;
    public static final int iv_msg_alert = 0x7f080116;
    public static final int iv_name_del = 0x7f080117;
    public static final int iv_no_icon = 0x7f080118;
    public static final int iv_opp = 0x7f080119;
    public static final int iv_opp_del = 0x7f08011a;
    public static final int iv_outline = 0x7f08011b;
    public static final int iv_pic = 0x7f08011c;
    public static final int iv_pname_del = 0x7f08011d;
    public static final int iv_pos = 0x7f08011e;
    public static final int iv_pos_del = 0x7f08011f;
    public static final int iv_post_icon = 0x7f080120;
    public static final int iv_pro_alert = 0x7f080121;
    public static final int iv_qq_alert = 0x7f080122;
    public static final int iv_qq_right = 0x7f080123;
    public static final int iv_right_info = 0x7f080124;
    public static final int iv_right_mark = 0x7f080125;
    public static final int iv_right_mark2 = 0x7f080126;
    public static final int iv_select_flag = 0x7f080127;
    public static final int iv_static_alert = 0x7f080128;
    public static final int iv_thumb = 0x7f080129;
    public static final int iv_vol_l = 0x7f08012a;
    public static final int iv_vol_r = 0x7f08012b;
    public static final int iv_w_site = 0x7f08012c;
    public static final int iv_w_type = 0x7f08012d;
    public static final int iv_write_name = 0x7f08012e;
    public static final int iv_write_pname = 0x7f08012f;
    public static final int iv_write_redo = 0x7f080130;
    public static final int iv_write_undo = 0x7f080131;
    public static final int iv_writer_alert = 0x7f080132;
    public static final int iv_writter_introduce = 0x7f080133;
    public static final int iv_writter_name = 0x7f080134;
    public static final int ivf_ixedtime = 0x7f080135;
    public static final int kl_groups = 0x7f080136;
    public static final int largeLabel = 0x7f080137;
    public static final int left = 0x7f080138;
    public static final int line = 0x7f080139;
    public static final int line1 = 0x7f08013a;
    public static final int line2 = 0x7f08013b;
    public static final int line3 = 0x7f08013c;
    public static final int list = 0x7f08013d;
    public static final int listMode = 0x7f08013e;
    public static final int listView = 0x7f08013f;
    public static final int list_item = 0x7f080140;
    public static final int llError = 0x7f080141;
    public static final int llQQ = 0x7f080142;
    public static final int llQQZone = 0x7f080143;
    public static final int llSinaWeibo = 0x7f080144;
    public static final int llWeixin = 0x7f080145;
    public static final int llWeixinFriend = 0x7f080146;
    public static final int ll_2 = 0x7f080147;
    public static final int ll_bottom = 0x7f080148;
    public static final int ll_bottom_del = 0x7f080149;
    public static final int ll_bottom_edit = 0x7f08014a;
    public static final int ll_bottom_login = 0x7f08014b;
    public static final int ll_bottom_option = 0x7f08014c;
    public static final int ll_bottom_recover = 0x7f08014d;
    public static final int ll_bottom_setting = 0x7f08014e;
    public static final int ll_btn = 0x7f08014f;
    public static final int ll_btns = 0x7f080150;
    public static final int ll_btns_group = 0x7f080151;
    /**
     * ll_camera gets 0x7f080152 in the static block, after ll_btns_group (0x7f080151) and before
     * ll_camera_crop_container (0x7f080153). Its value keeps the one-step sequence even though it
     * is assigned after all the declarations.
     */
    public static final int ll_camera;
    public static final int ll_camera_crop_container = 0x7f080153;
    public static final int ll_camera_option = 0x7f080154;
    public static final int ll_camera_result = 0x7f080155;
    public static final int ll_chapter_under_bar = 0x7f080156;
    public static final int ll_city = 0x7f080157;
    public static final int ll_code = 0x7f080158;
    public static final int ll_content_bg = 0x7f080159;
    /**
     * ll_cos_btns is assigned 0x7f08015a. It is field number 346 counting from zero, and
     * 0x7f080000 + 346 gives 0x7f08015a, which sits between ll_content_bg (0x7f080159) and
     * ll_empty (0x7f08015b).
     */
    public static final int ll_cos_btns;
    public static final int ll_empty = 0x7f08015b;
    public static final int ll_id = 0x7f08015c;
    public static final int ll_imgs = 0x7f08015d;
    public static final int ll_input_group = 0x7f08015e;
    public static final int ll_last_mobile = 0x7f08015f;
    /**
     * ll_loading_group gets 0x7f080160, one above ll_last_mobile (0x7f08015f) and one below
     * ll_mobile (0x7f080161). An annotation element must be a constant expression, so this field
     * cannot be used as an annotation value, while its neighbours can.
     */
    public static final int ll_loading_group;
    public static final int ll_mobile = 0x7f080161;
    public static final int ll_new_mobile = 0x7f080162;
    public static final int ll_new_mobile_code = 0x7f080163;
    public static final int ll_option_copy = 0x7f080164;
    public static final int ll_option_outline = 0x7f080165;
    public static final int ll_other_login_type = 0x7f080166;
    public static final int ll_plate = 0x7f080167;
    public static final int ll_post = 0x7f080168;
    public static final int ll_pri = 0x7f080169;
    public static final int ll_pwd = 0x7f08016a;
    public static final int ll_rpwd = 0x7f08016b;
    /**
     * ll_storage is filled in with 0x7f08016c, between ll_rpwd (0x7f08016b) and ll_vol
     * (0x7f08016d). No other field shares that value.
     */
    public static final int ll_storage;
    public static final int ll_vol = 0x7f08016d;
    public static final int loading_text = 0x7f08016e;
    public static final int login_vp = 0x7f08016f;
    public static final int long_term_layout = 0x7f080170;
    public static final int long_term_tv = 0x7f080171;
    public static final int magic_indicator = 0x7f080172;
    public static final int margin = 0x7f080173;
    public static final int mask = 0x7f080174;
    public static final int masked = 0x7f080175;
    public static final int masker = 0x7f080176;
    public static final int media_actions = 0x7f080177;
    public static final int message = 0x7f080178;
    public static final int message_layout = 0x7f080179;
    public static final int mfemale = 0x7f08017a;
    public static final int middle = 0x7f08017b;
    /**
     * mine_con takes 0x7f08017c in the static block, the slot left open between middle
     * (0x7f08017b) and mini (0x7f08017d).
     */
    public static final int mine_con;
    public static final int mini = 0x7f08017d;
    public static final int minute_wv = 0x7f08017e;
    public static final int mirror = 0x7f08017f;
    public static final int mmale = 0x7f080180;
    public static final int money = 0x7f080181;
    public static final int multiply = 0x7f080182;
    public static final int my_book_logo = 0x7f080183;
    public static final int my_store_code = 0x7f080184;
    public static final int navigation_header_container = 0x7f080185;
    public static final int never = 0x7f080186;
    public static final int none = 0x7f080187;
    public static final int normal = 0x7f080188;
    public static final int notification_background = 0x7f080189;
    public static final int notification_main_column = 0x7f08018a;
    public static final int notification_main_column_container = 0x7f08018b;
    public static final int ns_contentt = 0x7f08018c;
    public static final int overlay_crop = 0x7f08018d;
    public static final int packed = 0x7f08018e;
    public static final int parallax = 0x7f08018f;
    public static final int parent = 0x7f080190;
    public static final int parentPanel = 0x7f080191;
    public static final int parent_matrix = 0x7f080192;
    public static final int pb_h = 0x7f080193;
    public static final int percent = 0x7f080194;
    public static final int pin = 0x7f080195;
    /**
     * post_con is given 0x7f080196, between pin (0x7f080195) and progressView (0x7f080197). A
     * switch that needs to match it has to compare with if statements instead of using a case
     * label.
     */
    public static final int post_con;
    public static final int progressView = 0x7f080197;
    public static final int progress_circular = 0x7f080198;
    public static final int progress_horizontal = 0x7f080199;
    public static final int progress_web_view = 0x7f08019a;
    public static final int publish_time_rl = 0x7f08019b;
    public static final int push_btn = 0x7f08019c;
    public static final int push_iv_logo = 0x7f08019d;
    public static final int push_layout_btn = 0x7f08019e;
    public static final int push_layout_logo = 0x7f08019f;
    public static final int push_tv_content = 0x7f0801a0;
    public static final int push_tv_sub_title = 0x7f0801a1;
    public static final int push_tv_sub_title_img_1 = 0x7f0801a2;
    public static final int push_tv_sub_title_img_2 = 0x7f0801a3;
    public static final int push_tv_sub_title_layout = 0x7f0801a4;
    public static final int push_tv_time = 0x7f0801a5;
    public static final int push_tv_title = 0x7f0801a6;
    public static final int push_tv_title_icon = 0x7f0801a7;
    public static final int push_tv_title_img_1 = 0x7f0801a8;
    public static final int push_tv_title_img_2 = 0x7f0801a9;
    public static final int push_tv_title_layout = 0x7f0801aa;
    public static final int push_wide_icon = 0x7f0801ab;
    /**
     * question_answer_list gets 0x7f0801ac from the static block. That value lies between
     * push_wide_icon (0x7f0801ab) and radio (0x7f0801ad).
     */
    public static final int question_answer_list;
    public static final int radio = 0x7f0801ad;
    public static final int rb_privacy = 0x7f0801ae;
    public static final int rb_service = 0x7f0801af;
    public static final int rb_style0 = 0x7f0801b0;
    public static final int rb_style1 = 0x7f0801b1;
    public static final int rb_style2 = 0x7f0801b2;
    public static final int rb_style3 = 0x7f0801b3;
    public static final int rb_style4 = 0x7f0801b4;
    public static final int rb_style5 = 0x7f0801b5;
    public static final int rb_tab_bbs = 0x7f0801b6;
    public static final int rb_tab_book = 0x7f0801b7;
    public static final int rb_tab_msg = 0x7f0801b8;
    public static final int rb_tab_profile = 0x7f0801b9;
    public static final int rb_tab_static = 0x7f0801ba;
    public static final int rc_city = 0x7f0801bb;
    public static final int rc_province = 0x7f0801bc;
    public static final int rectangle = 0x7f0801bd;
    public static final int recyclerView = 0x7f0801be;
    /**
     * refresh is assigned 0x7f0801bf, between recyclerView (0x7f0801be) and repeat (0x7f0801c0).
     * Any class that reads it forces initialization of ViewIds on first use.
     */
    public static final int refresh;
    public static final int repeat = 0x7f0801c0;
    public static final int rg_tabs = 0x7f0801c1;
    public static final int rg_type = 0x7f0801c2;
    public static final int right = 0x7f0801c3;
    public static final int right_icon = 0x7f0801c4;
    public static final int right_side = 0x7f0801c5;
    public static final int rl_ac = 0x7f0801c6;
    public static final int rl_book_cover = 0x7f0801c7;
    public static final int rl_book_sign = 0x7f0801c8;
    public static final int rl_bottom = 0x7f0801c9;
    public static final int rl_comment_volmanager = 0x7f0801ca;
    public static final int rl_content = 0x7f0801cb;
    public static final int rl_content_bg = 0x7f0801cc;
    public static final int rl_dayStats = 0x7f0801cd;
    public static final int rl_edit_content = 0x7f0801ce;
    public static final int rl_edit_mobile = 0x7f0801cf;
    public static final int rl_edit_qq = 0x7f0801d0;
    public static final int rl_feedback = 0x7f0801d1;
    public static final int rl_fmale = 0x7f0801d2;
    public static final int rl_login_head = 0x7f0801d3;
    public static final int rl_mobile = 0x7f0801d4;
    public static final int rl_new_mobile = 0x7f0801d5;
    public static final int rl_notice = 0x7f0801d6;
    public static final int rl_opp = 0x7f0801d7;
    public static final int rl_pos = 0x7f0801d8;
    public static final int rl_post = 0x7f0801d9;
    public static final int rl_right_btn_layout = 0x7f0801da;
    public static final int rl_tips = 0x7f0801db;
    public static final int rl_top_bar_content = 0x7f0801dc;
    public static final int rl_vip_group = 0x7f0801dd;
    public static final int rl_vol_group = 0x7f0801de;
    public static final int rl_worker_editqq = 0x7f0801df;
    public static final int rl_worker_intro = 0x7f0801e0;
    public static final int rl_worker_name = 0x7f0801e1;
    public static final int rl_worker_site = 0x7f0801e2;
    public static final int rl_worker_type = 0x7f0801e3;
    public static final int rl_worker_volmanager = 0x7f0801e4;
    public static final int root_layout = 0x7f0801e5;
    public static final int rotate = 0x7f0801e6;
    public static final int rv_book_list = 0x7f0801e7;
    public static final int rv_list = 0x7f0801e8;
    public static final int rv_volume_list = 0x7f0801e9;
    public static final int save_image_matrix = 0x7f0801ea;
    public static final int save_non_transition_alpha = 0x7f0801eb;
    public static final int save_scale_type = 0x7f0801ec;
    public static final int sb_font_size = 0x7f0801ed;
    public static final int sb_light = 0x7f0801ee;
    public static final int sc_content = 0x7f0801ef;
    public static final int screen = 0x7f0801f0;
    public static final int scroll = 0x7f0801f1;
    public static final int scrollIndicatorDown = 0x7f0801f2;
    public static final int scrollIndicatorUp = 0x7f0801f3;
    public static final int scrollView = 0x7f0801f4;
    public static final int scroll_view = 0x7f0801f5;
    public static final int scrollable = 0x7f0801f6;
    public static final int search_badge = 0x7f0801f7;
    public static final int search_bar = 0x7f0801f8;
    public static final int search_button = 0x7f0801f9;
    public static final int search_close_btn = 0x7f0801fa;
    public static final int search_edit_frame = 0x7f0801fb;
    public static final int search_go_btn = 0x7f0801fc;
    public static final int search_mag_icon = 0x7f0801fd;
    public static final int search_plate = 0x7f0801fe;
    public static final int search_src_text = 0x7f0801ff;
    public static final int search_voice_btn = 0x7f080200;
    public static final int select_dialog_listview = 0x7f080201;
    public static final int service_selected = 0x7f080202;
    public static final int shortcut = 0x7f080203;
    public static final int showCustom = 0x7f080204;
    public static final int showHome = 0x7f080205;
    public static final int showTitle = 0x7f080206;
    public static final int sl_root = 0x7f080207;
    public static final int smallLabel = 0x7f080208;
    public static final int snackbar_action = 0x7f080209;
    public static final int snackbar_text = 0x7f08020a;
    public static final int snap = 0x7f08020b;
    public static final int spacer = 0x7f08020c;
    public static final int split_action_bar = 0x7f08020d;
    public static final int spread = 0x7f08020e;
    public static final int spread_inside = 0x7f08020f;
    public static final int src_atop = 0x7f080210;
    public static final int src_in = 0x7f080211;
    public static final int src_over = 0x7f080212;
    public static final int stack = 0x7f080213;
    public static final int standard = 0x7f080214;
    public static final int start = 0x7f080215;
    public static final int status_bar_latest_event_content = 0x7f080216;
    public static final int submenuarrow = 0x7f080217;
    public static final int submit_area = 0x7f080218;
    public static final int sure_btn = 0x7f080219;
    public static final int sv_content = 0x7f08021a;
    /**
     * sw_push holds 0x7f08021b once the static block has run, between sv_content (0x7f08021a) and
     * tabMode (0x7f08021c).
     */
    public static final int sw_push;
    public static final int tabMode = 0x7f08021c;
    public static final int tablet_view = 0x7f08021d;
    public static final int tag = 0x7f08021e;
    public static final int tempValue = 0x7f08021f;
    public static final int text = 0x7f080220;
    public static final int text2 = 0x7f080221;
    public static final int textSpacerNoButtons = 0x7f080222;
    public static final int textSpacerNoTitle = 0x7f080223;
    public static final int text_input_password_toggle = 0x7f080224;
    public static final int textinput_counter = 0x7f080225;
    public static final int textinput_error = 0x7f080226;
    public static final int time = 0x7f080227;
    public static final int time_icon = 0x7f080228;
    public static final int timer_switch = 0x7f080229;
    public static final int title = 0x7f08022a;
    public static final int titleDividerNoCustom = 0x7f08022b;
    public static final int title_container = 0x7f08022c;
    public static final int title_template = 0x7f08022d;
    public static final int title_tv = 0x7f08022e;
    public static final int toast_rl = 0x7f08022f;
    public static final int top = 0x7f080230;
    public static final int topPanel = 0x7f080231;
    public static final int top_bar = 0x7f080232;
    public static final int top_bar_line = 0x7f080233;
    public static final int top_bar_shadow = 0x7f080234;
    public static final int top_lines = 0x7f080235;
    public static final int touch_outside = 0x7f080236;
    public static final int transition_current_scene = 0x7f080237;
    public static final int transition_layout_save = 0x7f080238;
    public static final int transition_position = 0x7f080239;
    public static final int transition_scene_layoutid_cache = 0x7f08023a;
    public static final int transition_transform = 0x7f08023b;
    public static final int tv_ac_info = 0x7f08023c;
    public static final int tv_ac_name = 0x7f08023d;
    public static final int tv_ac_num = 0x7f08023e;
    public static final int tv_ac_time = 0x7f08023f;
    public static final int tv_agreement = 0x7f080240;
    public static final int tv_author = 0x7f080241;
    public static final int tv_back_info = 0x7f080242;
    public static final int tv_back_name = 0x7f080243;
    public static final int tv_back_num = 0x7f080244;
    public static final int tv_back_time = 0x7f080245;
    public static final int tv_book_sign = 0x7f080246;
    public static final int tv_bookdes = 0x7f080247;
    public static final int tv_bookdes_tag = 0x7f080248;
    public static final int tv_bookname = 0x7f080249;
    public static final int tv_bookname_tag = 0x7f08024a;
    public static final int tv_camera = 0x7f08024b;
    /**
     * tv_camera_state gets 0x7f08024c, one above tv_camera (0x7f08024b) and one below
     * tv_change_mobile (0x7f08024d).
     */
    public static final int tv_camera_state;
    public static final int tv_change_mobile = 0x7f08024d;
    public static final int tv_chapter_save = 0x7f08024e;
    public static final int tv_chapter_size = 0x7f08024f;
    public static final int tv_chapter_vol = 0x7f080250;
    public static final int tv_chaptername = 0x7f080251;
    public static final int tv_chaptersize = 0x7f080252;
    public static final int tv_checkstatus = 0x7f080253;
    public static final int tv_confirm_content = 0x7f080254;
    public static final int tv_confirm_nevBtn = 0x7f080255;
    public static final int tv_confirm_posBtn = 0x7f080256;
    public static final int tv_confirm_title = 0x7f080257;
    public static final int tv_content = 0x7f080258;
    public static final int tv_contributestatus = 0x7f080259;
    public static final int tv_copy = 0x7f08025a;
    public static final int tv_count = 0x7f08025b;
    public static final int tv_cover_psd = 0x7f08025c;
    public static final int tv_cover_stand = 0x7f08025d;
    public static final int tv_dayStats_info = 0x7f08025e;
    public static final int tv_dayStats_name = 0x7f08025f;
    public static final int tv_dayStats_num = 0x7f080260;
    public static final int tv_del = 0x7f080261;
    public static final int tv_des = 0x7f080262;
    public static final int tv_detail = 0x7f080263;
    public static final int tv_download = 0x7f080264;
    public static final int tv_edit_cover_notice = 0x7f080265;
    public static final int tv_edit_notice = 0x7f080266;
    public static final int tv_edit_qq = 0x7f080267;
    public static final int tv_empty_tips = 0x7f080268;
    public static final int tv_exchange_tips = 0x7f080269;
    public static final int tv_extract = 0x7f08026a;
    public static final int tv_folder_name = 0x7f08026b;
    public static final int tv_go_login = 0x7f08026c;
    public static final int tv_group_chaptersize = 0x7f08026d;
    /**
     * tv_group_intro and tv_group_name are consecutive blank finals. The static block gives them
     * 0x7f08026e and 0x7f08026f, between tv_group_chaptersize (0x7f08026d) and tv_head
     * (0x7f080270).
     */
    public static final int tv_group_intro;
    /**
     * tv_group_name takes 0x7f08026f, the value directly after tv_group_intro.
     */
    public static final int tv_group_name;
    public static final int tv_head = 0x7f080270;
    public static final int tv_help_qq = 0x7f080271;
    public static final int tv_his_income = 0x7f080272;
    public static final int tv_image_count = 0x7f080273;
    public static final int tv_image_tag = 0x7f080274;
    public static final int tv_info = 0x7f080275;
    public static final int tv_line = 0x7f080276;
    public static final int tv_mark_colon = 0x7f080277;
    public static final int tv_mark_comma = 0x7f080278;
    public static final int tv_mark_full_stop = 0x7f080279;
    public static final int tv_message = 0x7f08027a;
    public static final int tv_mobile = 0x7f08027b;
    public static final int tv_mobile_head = 0x7f08027c;
    public static final int tv_mobile_info = 0x7f08027d;
    public static final int tv_money = 0x7f08027e;
    public static final int tv_msg_action = 0x7f08027f;
    public static final int tv_msg_info = 0x7f080280;
    public static final int tv_msg_name = 0x7f080281;
    public static final int tv_msg_time = 0x7f080282;
    public static final int tv_name = 0x7f080283;
    public static final int tv_nickName = 0x7f080284;
    public static final int tv_no_info = 0x7f080285;
    public static final int tv_no_name = 0x7f080286;
    public static final int tv_no_num = 0x7f080287;
    public static final int tv_notice = 0x7f080288;
    public static final int tv_now_time = 0x7f080289;
    public static final int tv_num = 0x7f08028a;
    public static final int tv_opp_tips = 0x7f08028b;
    public static final int tv_outline = 0x7f08028c;
    /**
     * tv_p0 is a constant variable holding 0x7f08028d, while the four fields after it are blank
     * finals. A switch over these five ids can have a case label only for tv_p0 and must compare
     * the other four another way.
     */
    public static final int tv_p0 = 0x7f08028d;
    /**
     * tv_p1 gets 0x7f08028e, the first of four consecutive values the static block hands to tv_p1
     * through tv_p4.
     */
    public static final int tv_p1;
    /**
     * tv_p2 is set to 0x7f08028f, one above tv_p1.
     */
    public static final int tv_p2;
    /**
     * tv_p3 is set to 0x7f080290, one above tv_p2.
     */
    public static final int tv_p3;
    /**
     * tv_p4 gets 0x7f080291, the last of the run. The next value, 0x7f080292, belongs to the
     * constant tv_penName.
     */
    public static final int tv_p4;
    public static final int tv_penName = 0x7f080292;
    public static final int tv_plate = 0x7f080293;
    public static final int tv_pname = 0x7f080294;
    public static final int tv_pos_tips = 0x7f080295;
    public static final int tv_post_info = 0x7f080296;
    public static final int tv_post_name = 0x7f080297;
    public static final int tv_post_num = 0x7f080298;
    public static final int tv_post_time = 0x7f080299;
    public static final int tv_private = 0x7f08029a;
    public static final int tv_qq_head = 0x7f08029b;
    public static final int tv_qq_info = 0x7f08029c;
    public static final int tv_quotation_marks = 0x7f08029d;
    public static final int tv_rename = 0x7f08029e;
    public static final int tv_request_tips = 0x7f08029f;
    public static final int tv_result = 0x7f0802a0;
    public static final int tv_right = 0x7f0802a1;
    public static final int tv_save = 0x7f0802a2;
    public static final int tv_sign_state = 0x7f0802a3;
    public static final int tv_stage1 = 0x7f0802a4;
    public static final int tv_stage2 = 0x7f0802a5;
    public static final int tv_stage2_tips = 0x7f0802a6;
    public static final int tv_stage3 = 0x7f0802a7;
    public static final int tv_storage = 0x7f0802a8;
    /**
     * tv_storage_state is assigned 0x7f0802a9, between tv_storage (0x7f0802a8) and tv_sub_title
     * (0x7f0802aa).
     */
    public static final int tv_storage_state;
    public static final int tv_sub_title = 0x7f0802aa;
    public static final int tv_time = 0x7f0802ab;
    public static final int tv_tips = 0x7f0802ac;
    public static final int tv_title = 0x7f0802ad;
    public static final int tv_top_bar_left_title = 0x7f0802ae;
    public static final int tv_top_bar_right_title = 0x7f0802af;
    public static final int tv_top_bar_right_title2 = 0x7f0802b0;
    public static final int tv_top_bar_title = 0x7f0802b1;
    public static final int tv_trueName = 0x7f0802b2;
    public static final int tv_user_id = 0x7f0802b3;
    public static final int tv_version_info = 0x7f0802b4;
    public static final int tv_vip_name = 0x7f0802b5;
    public static final int tv_vip_tag = 0x7f0802b6;
    public static final int tv_vol_name = 0x7f0802b7;
    public static final int tv_vol_tag = 0x7f0802b8;
    public static final int tv_word_num = 0x7f0802b9;
    public static final int tvhavebooktitle = 0x7f0802ba;
    public static final int tviv_w_siteshow = 0x7f0802bb;
    public static final int tviv_w_typeshow = 0x7f0802bc;
    public static final int tviv_writter_introduceshow = 0x7f0802bd;
    public static final int tviv_writter_nameshow = 0x7f0802be;
    public static final int tvtiming_release = 0x7f0802bf;
    public static final int uniform = 0x7f0802c0;
    public static final int up = 0x7f0802c1;
    public static final int useLogo = 0x7f0802c2;
    public static final int v_dividing_under_bar = 0x7f0802c3;
    public static final int v_tab1 = 0x7f0802c4;
    public static final int v_tab2 = 0x7f0802c5;
    public static final int v_type_notice = 0x7f0802c6;
    public static final int view_camera_crop_bottom = 0x7f0802c7;
    public static final int view_camera_crop_left = 0x7f0802c8;
    public static final int view_camera_crop_top = 0x7f0802c9;
    public static final int view_offset_helper = 0x7f0802ca;
    public static final int view_pages = 0x7f0802cb;
    public static final int viewpager = 0x7f0802cc;
    public static final int visible = 0x7f0802cd;
    public static final int volume_intro_add = 0x7f0802ce;
    public static final int volume_ll_n = 0x7f0802cf;
    public static final int volume_name_add = 0x7f0802d0;
    public static final int vp_book_list = 0x7f0802d1;
    public static final int vs_tips = 0x7f0802d2;
    public static final int withText = 0x7f0802d3;
    public static final int wrap = 0x7f0802d4;
    public static final int wrap_content = 0x7f0802d5;
    public static final int year_wv = 0x7f0802d6;
    /**
     * zl_top_bar is the last blank final in the list. The static block gives it 0x7f0802d7,
     * between year_wv (0x7f0802d6) and zoom (0x7f0802d8).
     */
    public static final int zl_top_bar;
    public static final int zoom = 0x7f0802d8;
    public static final int zoomCenter = 0x7f0802d9;
    public static final int zoomFade = 0x7f0802da;
    /**
     * zoomStack holds the highest value in the class. Every number from 0x7f080000 up to and
     * including 0x7f0802db, 732 in all, belongs to exactly one field.
     */
    public static final int zoomStack = 0x7f0802db;

    static {
        // Runs once, when the JVM initializes ViewIds, after the field initializers above because
        // it comes last in the text. It assigns each of the twenty-three blank finals exactly
        // once, listed in declaration order. Each statement stores a literal and reads no other
        // field, so reordering the statements would not change any result.
        btn_feedback = 0x7f080045;
        edit_question = 0x7f080094;
        fake_status_bar = 0x7f0800b9;
        feedback_hasunread = 0x7f0800ba;
        iv_group_icon = 0x7f080105;
        ll_camera = 0x7f080152;
        ll_cos_btns = 0x7f08015a;
        ll_loading_group = 0x7f080160;
        ll_storage = 0x7f08016c;
        mine_con = 0x7f08017c;
        post_con = 0x7f080196;
        question_answer_list = 0x7f0801ac;
        refresh = 0x7f0801bf;
        sw_push = 0x7f08021b;
        tv_camera_state = 0x7f08024c;
        tv_group_intro = 0x7f08026e;
        tv_group_name = 0x7f08026f;
        // tv_p1 to tv_p4 receive four consecutive values. These are the same four that sit between
        // tv_p0 and tv_penName in the declarations.
        tv_p1 = 0x7f08028e;
        tv_p2 = 0x7f08028f;
        tv_p3 = 0x7f080290;
        tv_p4 = 0x7f080291;
        tv_storage_state = 0x7f0802a9;
        // This is the final assignment. When the block completes, initialization is finished and
        // every field in the class holds its final value.
        zl_top_bar = 0x7f0802d7;
    }
}
