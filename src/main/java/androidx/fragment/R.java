package androidx.fragment;

public final class R
{
  private R()
  {
  }
  
  public static final class anim
  {
    public static int fragment_fast_out_extra_slow_in = 2130771996;
    
    private anim() {}
  }
  
  public static final class animator
  {
    public static int fragment_close_enter = 2130837507;
    public static int fragment_close_exit = 2130837508;
    public static int fragment_fade_enter = 2130837509;
    public static int fragment_fade_exit = 2130837510;
    public static int fragment_open_enter = 2130837511;
    public static int fragment_open_exit = 2130837512;
    
    private animator() {}
  }
  
  public static final class attr
  {
    public static int alpha = 2130903083;
    public static int font = 2130903515;
    public static int fontProviderAuthority = 2130903517;
    public static int fontProviderCerts = 2130903518;
    public static int fontProviderFetchStrategy = 2130903519;
    public static int fontProviderFetchTimeout = 2130903520;
    public static int fontProviderPackage = 2130903521;
    public static int fontProviderQuery = 2130903522;
    public static int fontStyle = 2130903524;
    public static int fontVariationSettings = 2130903525;
    public static int fontWeight = 2130903526;
    public static int ttcIndex = 2130904155;
    
    private attr() {}
  }
  
  public static final class color
  {
    public static int notification_action_color_filter = 2131034855;
    public static int notification_icon_bg_color = 2131034856;
    public static int ripple_material_light = 2131034871;
    public static int secondary_text_default_material_light = 2131034873;
    
    private color() {}
  }
  
  public static final class dimen
  {
    public static int compat_button_inset_horizontal_material = 2131099736;
    public static int compat_button_inset_vertical_material = 2131099737;
    public static int compat_button_padding_horizontal_material = 2131099738;
    public static int compat_button_padding_vertical_material = 2131099739;
    public static int compat_control_corner_material = 2131099740;
    public static int compat_notification_large_icon_max_height = 2131099741;
    public static int compat_notification_large_icon_max_width = 2131099742;
    public static int notification_action_icon_size = 2131100406;
    public static int notification_action_text_size = 2131100407;
    public static int notification_big_circle_margin = 2131100408;
    public static int notification_content_margin_start = 2131100409;
    public static int notification_large_icon_height = 2131100410;
    public static int notification_large_icon_width = 2131100411;
    public static int notification_main_column_padding_top = 2131100412;
    public static int notification_media_narrow_margin = 2131100413;
    public static int notification_right_icon_size = 2131100414;
    public static int notification_right_side_padding_top = 2131100415;
    public static int notification_small_icon_background_padding = 2131100416;
    public static int notification_small_icon_size_as_large = 2131100417;
    public static int notification_subtext_size = 2131100418;
    public static int notification_top_pad = 2131100419;
    public static int notification_top_pad_large_text = 2131100420;
    
    private dimen() {}
  }
  
  public static final class drawable
  {
    public static int notification_action_background = 2131165457;
    public static int notification_bg = 2131165458;
    public static int notification_bg_low = 2131165459;
    public static int notification_bg_low_normal = 2131165460;
    public static int notification_bg_low_pressed = 2131165461;
    public static int notification_bg_normal = 2131165462;
    public static int notification_bg_normal_pressed = 2131165463;
    public static int notification_icon_background = 2131165464;
    public static int notification_template_icon_bg = 2131165466;
    public static int notification_template_icon_low_bg = 2131165467;
    public static int notification_tile_bg = 2131165468;
    public static int notify_panel_notification_icon_bg = 2131165469;
    
    private drawable() {}
  }
  
  public static final class id
  {
    public static int accessibility_action_clickable_span = 2131230735;
    public static int accessibility_custom_action_0 = 2131230736;
    public static int accessibility_custom_action_1 = 2131230737;
    public static int accessibility_custom_action_10 = 2131230738;
    public static int accessibility_custom_action_11 = 2131230739;
    public static int accessibility_custom_action_12 = 2131230740;
    public static int accessibility_custom_action_13 = 2131230741;
    public static int accessibility_custom_action_14 = 2131230742;
    public static int accessibility_custom_action_15 = 2131230743;
    public static int accessibility_custom_action_16 = 2131230744;
    public static int accessibility_custom_action_17 = 2131230745;
    public static int accessibility_custom_action_18 = 2131230746;
    public static int accessibility_custom_action_19 = 2131230747;
    public static int accessibility_custom_action_2 = 2131230748;
    public static int accessibility_custom_action_20 = 2131230749;
    public static int accessibility_custom_action_21 = 2131230750;
    public static int accessibility_custom_action_22 = 2131230751;
    public static int accessibility_custom_action_23 = 2131230752;
    public static int accessibility_custom_action_24 = 2131230753;
    public static int accessibility_custom_action_25 = 2131230754;
    public static int accessibility_custom_action_26 = 2131230755;
    public static int accessibility_custom_action_27 = 2131230756;
    public static int accessibility_custom_action_28 = 2131230757;
    public static int accessibility_custom_action_29 = 2131230758;
    public static int accessibility_custom_action_3 = 2131230759;
    public static int accessibility_custom_action_30 = 2131230760;
    public static int accessibility_custom_action_31 = 2131230761;
    public static int accessibility_custom_action_4 = 2131230762;
    public static int accessibility_custom_action_5 = 2131230763;
    public static int accessibility_custom_action_6 = 2131230764;
    public static int accessibility_custom_action_7 = 2131230765;
    public static int accessibility_custom_action_8 = 2131230766;
    public static int accessibility_custom_action_9 = 2131230767;
    public static int action_container = 2131230776;
    public static int action_divider = 2131230778;
    public static int action_image = 2131230779;
    public static int action_text = 2131230786;
    public static int actions = 2131230787;
    public static int async = 2131230801;
    public static int blocking = 2131230810;
    public static int chronometer = 2131230827;
    public static int dialog_button = 2131230859;
    public static int forever = 2131230901;
    public static int fragment_container_view_tag = 2131230902;
    public static int icon = 2131230917;
    public static int icon_group = 2131230918;
    public static int info = 2131230925;
    public static int italic = 2131230928;
    public static int line1 = 2131230942;
    public static int line3 = 2131230943;
    public static int normal = 2131231021;
    public static int notification_background = 2131231022;
    public static int notification_main_column = 2131231023;
    public static int notification_main_column_container = 2131231024;
    public static int right_icon = 2131231054;
    public static int right_side = 2131231055;
    public static int special_effects_controller_view_tag = 2131231112;
    public static int tag_accessibility_actions = 2131231133;
    public static int tag_accessibility_clickable_spans = 2131231134;
    public static int tag_accessibility_heading = 2131231135;
    public static int tag_accessibility_pane_title = 2131231136;
    public static int tag_screen_reader_focusable = 2131231140;
    public static int tag_transition_group = 2131231142;
    public static int tag_unhandled_key_event_manager = 2131231143;
    public static int tag_unhandled_key_listeners = 2131231144;
    public static int text = 2131231146;
    public static int text2 = 2131231147;
    public static int time = 2131231163;
    public static int title = 2131231164;
    public static int view_tree_lifecycle_owner = 2131231186;
    public static int view_tree_saved_state_registry_owner = 2131231188;
    public static int view_tree_view_model_store_owner = 2131231189;
    public static int visible_removing_fragment_view_tag = 2131231191;
    
    private id() {}
  }
  
  public static final class integer
  {
    public static int status_bar_notification_info_maxnum = 2131296324;
    
    private integer() {}
  }
  
  public static final class layout
  {
    public static int custom_dialog = 2131427361;
    public static int notification_action = 2131427432;
    public static int notification_action_tombstone = 2131427433;
    public static int notification_template_custom_big = 2131427434;
    public static int notification_template_icon_group = 2131427435;
    public static int notification_template_part_chronometer = 2131427436;
    public static int notification_template_part_time = 2131427437;
    
    private layout() {}
  }
  
  public static final class string
  {
    public static int status_bar_notification_info_overflow = 2131820778;
    
    private string() {}
  }
  
  public static final class style
  {
    public static int TextAppearance_Compat_Notification = 2131886525;
    public static int TextAppearance_Compat_Notification_Info = 2131886526;
    public static int TextAppearance_Compat_Notification_Line2 = 2131886527;
    public static int TextAppearance_Compat_Notification_Time = 2131886528;
    public static int TextAppearance_Compat_Notification_Title = 2131886529;
    public static int Widget_Compat_NotificationActionContainer = 2131886887;
    public static int Widget_Compat_NotificationActionText = 2131886888;
    
    private style() {}
  }
  
  public static final class styleable
  {
    public static int[] ColorStateListItem;
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int[] FontFamily = { 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523 };
    public static int[] FontFamilyFont;
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFetchStrategy = 2;
    public static int FontFamily_fontProviderFetchTimeout = 3;
    public static int FontFamily_fontProviderPackage = 4;
    public static int FontFamily_fontProviderQuery = 5;
    public static int FontFamily_fontProviderSystemFontFamily = 6;
    public static int[] Fragment;
    public static int[] FragmentContainerView;
    public static int FragmentContainerView_android_name = 0;
    public static int FragmentContainerView_android_tag = 1;
    public static int Fragment_android_id = 1;
    public static int Fragment_android_name = 0;
    public static int Fragment_android_tag = 2;
    public static int[] GradientColor;
    public static int[] GradientColorItem;
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    
    static
    {
      int[] colorStateListItem = new int[5];
      colorStateListItem[0] = 16843173;
      colorStateListItem[1] = 16843551;
      colorStateListItem[2] = 16844359;
      colorStateListItem[3] = 2130903083;
      colorStateListItem[4] = 2130903613;
      ColorStateListItem = colorStateListItem;
      int[] fontFamilyFont = new int[10];
      fontFamilyFont[0] = 16844082;
      fontFamilyFont[1] = 16844083;
      fontFamilyFont[2] = 16844095;
      fontFamilyFont[3] = 16844143;
      fontFamilyFont[4] = 16844144;
      fontFamilyFont[5] = 2130903515;
      fontFamilyFont[6] = 2130903524;
      fontFamilyFont[7] = 2130903525;
      fontFamilyFont[8] = 2130903526;
      fontFamilyFont[9] = 2130904155;
      FontFamilyFont = fontFamilyFont;
      int[] fragment = new int[3];
      fragment[0] = 16842755;
      fragment[1] = 16842960;
      fragment[2] = 16842961;
      Fragment = fragment;
      int[] fragmentContainerView = new int[2];
      fragmentContainerView[0] = 16842755;
      fragmentContainerView[1] = 16842961;
      FragmentContainerView = fragmentContainerView;
      int[] gradientColor = new int[12];
      gradientColor[0] = 16843165;
      gradientColor[1] = 16843166;
      gradientColor[2] = 16843169;
      gradientColor[3] = 16843170;
      gradientColor[4] = 16843171;
      gradientColor[5] = 16843172;
      gradientColor[6] = 16843265;
      gradientColor[7] = 16843275;
      gradientColor[8] = 16844048;
      gradientColor[9] = 16844049;
      gradientColor[10] = 16844050;
      gradientColor[11] = 16844051;
      GradientColor = gradientColor;
      int[] gradientColorItem = new int[2];
      gradientColorItem[0] = 16843173;
      gradientColorItem[1] = 16844052;
      GradientColorItem = gradientColorItem;
    }
    
    private styleable() {}
  }
}
