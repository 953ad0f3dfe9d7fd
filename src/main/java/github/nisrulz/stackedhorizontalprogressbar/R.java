package github.nisrulz.stackedhorizontalprogressbar;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorAccent = 0x7f06002c;

    public static final int colorPrimary = 0x7f06002d;

    public static final int colorPrimaryDark = 0x7f06002e;

    public static final int shpbr_background = 0x7f060203;

    public static final int shpbr_primary_progress = 0x7f060204;

    public static final int shpbr_secondary_progress = 0x7f060205;

    private color() {}
  }

  public static final class drawable {
    public static final int stacked_horizontal_progress = 0x7f0802ce;

    private drawable() {}
  }
}
