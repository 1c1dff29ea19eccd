package com.lorroto;

public final class R {
  private R() {}

  public static final class color {
    public static int launcher_background = 0x7f060041;

    public static int notification_accent = 0x7f06004e;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f080077;

    public static int ic_launcher_monochrome = 0x7f080078;

    public static int ic_stat_lorroto = 0x7f080079;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static int default_web_client_id = 0x7f0f003f;

    public static int gcm_defaultSenderId = 0x7f0f0049;

    public static int google_api_key = 0x7f0f004d;

    public static int google_app_id = 0x7f0f004e;

    public static int google_crash_reporting_api_key = 0x7f0f004f;

    public static int google_storage_bucket = 0x7f0f0050;

    public static int project_id = 0x7f0f009e;

    private string() {}
  }

  public static final class style {
    public static int Theme_LorroTo = 0x7f10010e;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f120000;

    private xml() {}
  }
}
