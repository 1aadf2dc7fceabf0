package androidx.swiperefreshlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 0x7f040031;
    public static int font = 0x7f040216;
    public static int fontProviderAuthority = 0x7f040218;
    public static int fontProviderCerts = 0x7f040219;
    public static int fontProviderFetchStrategy = 0x7f04021b;
    public static int fontProviderFetchTimeout = 0x7f04021c;
    public static int fontProviderPackage = 0x7f04021d;
    public static int fontProviderQuery = 0x7f04021e;
    public static int fontStyle = 0x7f040220;
    public static int fontVariationSettings = 0x7f040221;
    public static int fontWeight = 0x7f040222;
    public static int ttcIndex = 0x7f040504;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7f060313;
    public static int notification_icon_bg_color = 0x7f060314;
    public static int ripple_material_light = 0x7f06032a;
    public static int secondary_text_default_material_light = 0x7f06032f;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f070058;
    public static int compat_button_inset_vertical_material = 0x7f070059;
    public static int compat_button_padding_horizontal_material = 0x7f07005a;
    public static int compat_button_padding_vertical_material = 0x7f07005b;
    public static int compat_control_corner_material = 0x7f07005c;
    public static int compat_notification_large_icon_max_height = 0x7f07005d;
    public static int compat_notification_large_icon_max_width = 0x7f07005e;
    public static int notification_action_icon_size = 0x7f070328;
    public static int notification_action_text_size = 0x7f070329;
    public static int notification_big_circle_margin = 0x7f07032a;
    public static int notification_content_margin_start = 0x7f07032b;
    public static int notification_large_icon_height = 0x7f07032c;
    public static int notification_large_icon_width = 0x7f07032d;
    public static int notification_main_column_padding_top = 0x7f07032e;
    public static int notification_media_narrow_margin = 0x7f07032f;
    public static int notification_right_icon_size = 0x7f070330;
    public static int notification_right_side_padding_top = 0x7f070331;
    public static int notification_small_icon_background_padding = 0x7f070332;
    public static int notification_small_icon_size_as_large = 0x7f070333;
    public static int notification_subtext_size = 0x7f070334;
    public static int notification_top_pad = 0x7f070335;
    public static int notification_top_pad_large_text = 0x7f070336;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f0802da;
    public static int notification_bg = 0x7f0802db;
    public static int notification_bg_low = 0x7f0802dc;
    public static int notification_bg_low_normal = 0x7f0802dd;
    public static int notification_bg_low_pressed = 0x7f0802de;
    public static int notification_bg_normal = 0x7f0802df;
    public static int notification_bg_normal_pressed = 0x7f0802e0;
    public static int notification_icon_background = 0x7f0802e1;
    public static int notification_template_icon_bg = 0x7f0802e4;
    public static int notification_template_icon_low_bg = 0x7f0802e5;
    public static int notification_tile_bg = 0x7f0802e6;
    public static int notify_panel_notification_icon_bg = 0x7f0802e7;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 0x7f090053;
    public static int action_divider = 0x7f090057;
    public static int action_image = 0x7f09005d;
    public static int action_text = 0x7f090090;
    public static int actions = 0x7f090096;
    public static int async = 0x7f090108;
    public static int blocking = 0x7f090119;
    public static int chronometer = 0x7f09015f;
    public static int forever = 0x7f090228;
    public static int icon = 0x7f09024c;
    public static int icon_group = 0x7f09024d;
    public static int info = 0x7f09025d;
    public static int italic = 0x7f090265;
    public static int line1 = 0x7f09028c;
    public static int line3 = 0x7f09028d;
    public static int normal = 0x7f090305;
    public static int notification_background = 0x7f090308;
    public static int notification_main_column = 0x7f090309;
    public static int notification_main_column_container = 0x7f09030a;
    public static int right_icon = 0x7f090371;
    public static int right_side = 0x7f090372;
    public static int tag_transition_group = 0x7f090425;
    public static int tag_unhandled_key_event_manager = 0x7f090426;
    public static int tag_unhandled_key_listeners = 0x7f090427;
    public static int text = 0x7f090429;
    public static int text2 = 0x7f09042a;
    public static int time = 0x7f090449;
    public static int title = 0x7f09044a;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7f0a0046;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7f0c00bf;
    public static int notification_action_tombstone = 0x7f0c00c0;
    public static int notification_template_custom_big = 0x7f0c00c7;
    public static int notification_template_icon_group = 0x7f0c00c8;
    public static int notification_template_part_chronometer = 0x7f0c00cc;
    public static int notification_template_part_time = 0x7f0c00cd;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7f1302f4;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f1401ea;
    public static int TextAppearance_Compat_Notification_Info = 0x7f1401eb;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f1401ed;
    public static int TextAppearance_Compat_Notification_Time = 0x7f1401f0;
    public static int TextAppearance_Compat_Notification_Title = 0x7f1401f2;
    public static int Widget_Compat_NotificationActionContainer = 0x7f14036d;
    public static int Widget_Compat_NotificationActionText = 0x7f14036e;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha;
    public static int ColorStateListItem_android_alpha;
    public static int ColorStateListItem_android_color;
    public static int ColorStateListItem_android_lStar;
    public static int ColorStateListItem_lStar;
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts;
    public static int FontFamily_fontProviderFallbackQuery;
    public static int FontFamily_fontProviderFetchStrategy;
    public static int FontFamily_fontProviderFetchTimeout;
    public static int FontFamily_fontProviderPackage;
    public static int FontFamily_fontProviderQuery;
    public static int FontFamily_fontProviderSystemFontFamily;
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontStyle;
    public static int FontFamilyFont_android_fontVariationSettings;
    public static int FontFamilyFont_android_fontWeight;
    public static int FontFamilyFont_android_ttcIndex;
    public static int FontFamilyFont_font;
    public static int FontFamilyFont_fontStyle;
    public static int FontFamilyFont_fontVariationSettings;
    public static int FontFamilyFont_fontWeight;
    public static int FontFamilyFont_ttcIndex;
    public static int GradientColor_android_centerColor;
    public static int GradientColor_android_centerX;
    public static int GradientColor_android_centerY;
    public static int GradientColor_android_endColor;
    public static int GradientColor_android_endX;
    public static int GradientColor_android_endY;
    public static int GradientColor_android_gradientRadius;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_startX;
    public static int GradientColor_android_startY;
    public static int GradientColor_android_tileMode;
    public static int GradientColor_android_type;
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset;
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] GradientColor;
    public static int[] GradientColorItem;

    static {
      ColorStateListItem_android_color = 0;
      ColorStateListItem_android_alpha = 1;
      ColorStateListItem_android_lStar = 2;
      ColorStateListItem_alpha = 3;
      ColorStateListItem_lStar = 4;
      ColorStateListItem = new int[] {
        0x010101a5,0x0101031f,0x01010647,0x7f040031,0x7f040283
      };
      FontFamily_fontProviderAuthority = 0;
      FontFamily_fontProviderCerts = 1;
      FontFamily_fontProviderFallbackQuery = 2;
      FontFamily_fontProviderFetchStrategy = 3;
      FontFamily_fontProviderFetchTimeout = 4;
      FontFamily_fontProviderPackage = 5;
      FontFamily_fontProviderQuery = 6;
      FontFamily_fontProviderSystemFontFamily = 7;
      FontFamily = new int[] {
        0x7f040218,0x7f040219,0x7f04021a,0x7f04021b,0x7f04021c,0x7f04021d,0x7f04021e,0x7f04021f
      };
      FontFamilyFont_android_font = 0;
      FontFamilyFont_android_fontWeight = 1;
      FontFamilyFont_android_fontStyle = 2;
      FontFamilyFont_android_ttcIndex = 3;
      FontFamilyFont_android_fontVariationSettings = 4;
      FontFamilyFont_font = 5;
      FontFamilyFont_fontStyle = 6;
      FontFamilyFont_fontVariationSettings = 7;
      FontFamilyFont_fontWeight = 8;
      FontFamilyFont_ttcIndex = 9;
      FontFamilyFont = new int[] {
        0x01010532,0x01010533,0x0101053f,0x0101056f,0x01010570,0x7f040216,0x7f040220,0x7f040221,0x7f040222,0x7f040504
      };
      GradientColor_android_startColor = 0;
      GradientColor_android_endColor = 1;
      GradientColor_android_type = 2;
      GradientColor_android_centerX = 3;
      GradientColor_android_centerY = 4;
      GradientColor_android_gradientRadius = 5;
      GradientColor_android_tileMode = 6;
      GradientColor_android_centerColor = 7;
      GradientColor_android_startX = 8;
      GradientColor_android_startY = 9;
      GradientColor_android_endX = 10;
      GradientColor_android_endY = 11;
      GradientColor = new int[] {
        0x0101019d,0x0101019e,0x010101a1,0x010101a2,0x010101a3,0x010101a4,0x01010201,0x0101020b,0x01010510,0x01010511,0x01010512,0x01010513
      };
      GradientColorItem_android_color = 0;
      GradientColorItem_android_offset = 1;
      GradientColorItem = new int[] {
        0x010101a5,0x01010514
      };
    }

    private styleable() {}
  }
}
