package com.norroro.android;

public final class R
{
  private R()
  {
  }
  
  public static final class color
  {
    public static int bg_grey = 2131034145;
    public static int black = 2131034146;
    public static int blue = 2131034147;
    public static int clear = 2131034162;
    public static int colorAccent = 2131034163;
    public static int colorButtonDefault = 2131034164;
    public static int colorDrawerHeader = 2131034165;
    public static int colorPrimary = 2131034166;
    public static int colorPrimaryDark = 2131034167;
    public static int edittext_hint = 2131034221;
    public static int green = 2131034226;
    public static int ic_launcher_background = 2131034229;
    public static int item_selected = 2131034230;
    public static int line_bg_grey = 2131034231;
    public static int progress = 2131034865;
    public static int purple_200 = 2131034866;
    public static int purple_500 = 2131034867;
    public static int purple_700 = 2131034868;
    public static int red = 2131034869;
    public static int teal_200 = 2131034882;
    public static int teal_700 = 2131034883;
    public static int text_grey = 2131034884;
    public static int white = 2131034887;
    
    private color() {}
  }
  
  public static final class dimen
  {
    public static int activity_horizontal_margin = 2131099729;
    public static int activity_vertical_margin = 2131099730;
    public static int fab_margin = 2131099794;
    public static int list_padding = 2131099808;
    public static int nav_header_height = 2131100404;
    public static int nav_header_vertical_spacing = 2131100405;
    public static int shadow_width = 2131100421;
    public static int slidingmenu_offset = 2131100422;
    public static int textview_size = 2131100423;
    public static int textview_tip = 2131100424;
    
    private dimen() {}
  }
  
  public static final class drawable
  {
    public static int button_selector = 2131165313;
    public static int flag_au = 2131165338;
    public static int flag_ca = 2131165339;
    public static int flag_cn = 2131165340;
    public static int flag_de = 2131165341;
    public static int flag_eu = 2131165342;
    public static int flag_fr = 2131165343;
    public static int flag_gb = 2131165344;
    public static int flag_hk = 2131165345;
    public static int flag_il = 2131165346;
    public static int flag_it = 2131165347;
    public static int flag_jp = 2131165348;
    public static int flag_kr = 2131165349;
    public static int flag_mo = 2131165350;
    public static int flag_nz = 2131165351;
    public static int flag_ru = 2131165352;
    public static int flag_se = 2131165353;
    public static int flag_sg = 2131165354;
    public static int flag_th = 2131165355;
    public static int flag_tw = 2131165356;
    public static int flag_us = 2131165357;
    public static int flag_vg = 2131165358;
    public static int flag_vn = 2131165359;
    public static int flag_ww = 2131165360;
    public static int ic_back = 2131165364;
    public static int ic_baseline_arrow_back_ios_24 = 2131165365;
    public static int ic_baseline_arrow_forward_ios_24 = 2131165366;
    public static int ic_baseline_check_24 = 2131165367;
    public static int ic_baseline_close_24 = 2131165368;
    public static int ic_baseline_exit_to_app_24 = 2131165369;
    public static int ic_baseline_person_24 = 2131165370;
    public static int ic_launcher_foreground = 2131165380;
    public static int image_global = 2131165389;
    public static int image_hokkaido = 2131165390;
    public static int image_hongkong = 2131165391;
    public static int image_japan = 2131165392;
    public static int image_osaka = 2131165393;
    public static int image_singapore = 2131165394;
    public static int image_tokyo = 2131165395;
    public static int image_usa = 2131165396;
    public static int list_item = 2131165397;
    
    private drawable() {}
  }
  
  public static final class id
  {
    public static int action_close = 2131230775;
    public static int action_info = 2131230780;
    public static int arrowFlag = 2131230799;
    public static int btn_dismiss_article = 2131230813;
    public static int button_dismiss = 2131230815;
    public static int checkedView = 2131230826;
    public static int itemKey = 2131230929;
    public static int itemValue = 2131230930;
    public static int labelMyServer = 2131230934;
    public static int labelStatus = 2131230935;
    public static int list_view = 2131230947;
    public static int list_view1 = 2131230948;
    public static int list_view2 = 2131230949;
    public static int login_form = 2131230950;
    public static int myServer = 2131231010;
    public static int password = 2131231035;
    public static int progressBar = 2131231045;
    public static int serverDesc = 2131231095;
    public static int serverFlag = 2131231096;
    public static int serverName = 2131231097;
    public static int sign_in_button = 2131231102;
    public static int sign_out_button = 2131231103;
    public static int text_content = 2131231153;
    public static int username = 2131231184;
    public static int vpnStatus = 2131231192;
    public static int vpnSwitch = 2131231193;
    
    private id() {}
  }
  
  public static final class integer
  {
    public static int num_cols = 2131296322;
    
    private integer() {}
  }
  
  public static final class layout
  {
    public static int activity_info = 2131427356;
    public static int activity_login = 2131427357;
    public static int activity_main = 2131427358;
    public static int activity_not_support = 2131427359;
    public static int activity_server_list = 2131427360;
    public static int dialog_article = 2131427377;
    public static int info_item = 2131427380;
    public static int server_item = 2131427441;
    
    private layout() {}
  }
  
  public static final class menu
  {
    public static int menu_info = 2131558400;
    public static int menu_main = 2131558401;
    public static int menu_server_list = 2131558402;
    
    private menu() {}
  }
  
  public static final class mipmap
  {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;
    
    private mipmap() {}
  }
  
  public static final class raw
  {
    public static int cacert = 2131755008;
    public static int geo = 2131755009;
    public static int site = 2131755010;
    
    private raw() {}
  }
  
  public static final class string
  {
    public static int action_back = 2131820571;
    public static int action_cancel = 2131820572;
    public static int action_change_server = 2131820573;
    public static int action_connect = 2131820574;
    public static int action_disconnect = 2131820575;
    public static int action_dismiss = 2131820576;
    public static int action_info = 2131820577;
    public static int action_no = 2131820578;
    public static int action_select = 2131820579;
    public static int action_sign_in = 2131820580;
    public static int action_sign_out = 2131820581;
    public static int action_yes = 2131820582;
    public static int app_desc = 2131820584;
    public static int app_name = 2131820585;
    public static int blank = 2131820587;
    public static int error_api_account_has_been_suspended = 2131820624;
    public static int error_api_account_has_been_terminated = 2131820625;
    public static int error_api_account_has_expired = 2131820626;
    public static int error_api_auth_failed = 2131820627;
    public static int error_api_no_respond = 2131820628;
    public static int error_api_reached_bandwidth_limit = 2131820629;
    public static int error_api_reached_simultaneous_limit = 2131820630;
    public static int error_api_return_failure = 2131820631;
    public static int error_api_service_is_unavailable_right_now = 2131820632;
    public static int error_api_this_server_is_unavailable = 2131820633;
    public static int error_assessment_failed = 2131820634;
    public static int error_device_not_supported = 2131820635;
    public static int error_generic = 2131820636;
    public static int error_invalid_password = 2131820638;
    public static int error_lookup_failed = 2131820639;
    public static int error_no_internet = 2131820640;
    public static int error_peer_auth_failed = 2131820641;
    public static int error_unknown = 2131820642;
    public static int error_unreachable = 2131820643;
    public static int error_vpn_auth_failed = 2131820644;
    public static int error_vpn_not_supported_during_lockdown = 2131820645;
    public static int expiration = 2131820646;
    public static int hint_input_password = 2131820651;
    public static int hint_input_username = 2131820652;
    public static int label_expiration = 2131820655;
    public static int label_plan = 2131820656;
    public static int label_username = 2131820657;
    public static int msg_can_not_change_server_when_vpn_is_on = 2131820695;
    public static int msg_disconnect_before_sign_out = 2131820696;
    public static int msg_requesting = 2131820697;
    public static int password = 2131820760;
    public static int plan = 2131820766;
    public static int server = 2131820771;
    public static int sign_out_confirm = 2131820774;
    public static int state_connected = 2131820775;
    public static int state_connecting = 2131820776;
    public static int state_disconnecting = 2131820777;
    public static int status_connected = 2131820779;
    public static int status_connecting = 2131820780;
    public static int status_disconnected = 2131820781;
    public static int status_disconnecting = 2131820782;
    public static int title_about_app = 2131820783;
    public static int title_about_user = 2131820784;
    public static int title_activity_login = 2131820785;
    public static int title_connection = 2131820786;
    public static int title_news = 2131820787;
    public static int title_sever_list = 2131820788;
    public static int username = 2131820789;
    public static int vpn_password = 2131820790;
    public static int vpn_status = 2131820791;
    public static int vpn_username = 2131820792;
    
    private string() {}
  }
  
  public static final class style
  {
    public static int AppTheme = 2131886089;
    public static int AppTheme_NoActionBar = 2131886090;
    public static int MyTheme = 2131886386;
    public static int Theme_Aleaf = 2131886597;
    public static int Theme_Aleaf_AppBarOverlay = 2131886598;
    public static int Theme_Aleaf_NoActionBar = 2131886599;
    public static int Theme_Aleaf_PopupOverlay = 2131886600;
    
    private style() {}
  }
  
  public static final class xml
  {
    public static int data_extraction_rules = 2132017152;
    
    private xml() {}
  }
}
