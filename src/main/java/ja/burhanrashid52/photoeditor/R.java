package ja.burhanrashid52.photoeditor;

public final class R {
  private R() {}

  public static final class attr {
    public static int photo_src = 0x7f0404ce;

    private attr() {}
  }

  public static final class color {
    public static int semi_black_transparent = 0x7f060592;

    private color() {}
  }

  public static final class dimen {
    public static int dp_8 = 0x7f0701c7;

    public static int dp_80 = 0x7f0701c8;

    public static int top_tool_icon_width = 0x7f0705c6;

    private dimen() {}
  }

  public static final class drawable {
    public static int blank_image = 0x7f08023c;

    public static int ic_remove = 0x7f0804e1;

    public static int rounded_border_tv = 0x7f08076a;

    private drawable() {}
  }

  public static final class id {
    public static int frmBorder = 0x7f0904b7;

    public static int imgFilterView = 0x7f090524;

    public static int imgPhotoEditorClose = 0x7f090525;

    public static int imgPhotoEditorImage = 0x7f090526;

    public static int tvPhotoEditorText = 0x7f090e1c;

    public static int txtFilterName = 0x7f091067;

    private id() {}
  }

  public static final class layout {
    public static int row_filter_view = 0x7f0c0300;

    public static int view_photo_editor_image = 0x7f0c0342;

    public static int view_photo_editor_text = 0x7f0c0343;

    private layout() {}
  }

  public static final class styleable {
    public static int[] PhotoEditorView = { 0x7f0404ce };

    public static int PhotoEditorView_photo_src = 0;

    private styleable() {}
  }
}
