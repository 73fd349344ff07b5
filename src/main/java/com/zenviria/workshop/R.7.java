package com.zenviria.workshop;

public final class R {
    public static final class styleable {

        private styleable() {}

        public static int[] AndTextViewLayout = new int[] {
                0x7f040041, 0x7f040042, 0x7f040043, 0x7f040044, 0x7f040045,
                0x7f040046, 0x7f040047, 0x7f040048, 0x7f040049 };
        public static int AndTextViewLayout_and_text_anim_duration_second = 1;
        public static int AndTextViewLayout_and_text_anim_left = 2;
        public static int AndTextViewLayout_and_text_anim_right = 3;
        public static int AndTextViewLayout_and_text_anim_up = 4;
        public static int AndTextViewLayout_and_text_anim_down = 0;
        public static int AndTextViewLayout_and_text_background_color = 5;
        public static int AndTextViewLayout_and_text_color = 6;
        public static int AndTextViewLayout_and_text_desc = 7;
        public static int AndTextViewLayout_and_text_size = 8;

        public static int[] CircleImageView = new int[] {
                0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 0x7f0400fc };
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_color = 0;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_fill_color = 3;

        public static int[] CircleProgressView = new int[] {
                0x7f040292, 0x7f040293, 0x7f040294, 0x7f0404ad, 0x7f0404ae,
                0x7f0404f9, 0x7f0404fa, 0x7f0404fc, 0x7f0404fd, 0x7f0404ff,
                0x7f040500, 0x7f040501, 0x7f040502, 0x7f040504, 0x7f040505,
                0x7f040506, 0x7f040507, 0x7f040508, 0x7f040511, 0x7f040516 };
        public static int CircleProgressView_innerPadding = 1;
        public static int CircleProgressView_innerProgressColor = 2;
        public static int CircleProgressView_outerColor = 3;
        public static int CircleProgressView_outerSize = 4;
        public static int CircleProgressView_progressNormalColor = 5;
        public static int CircleProgressView_progressNormalSize = 6;
        public static int CircleProgressView_progressReachColor = 7;
        public static int CircleProgressView_progressReachSize = 8;
        public static int CircleProgressView_progressStyle = 10;
        public static int CircleProgressView_radius = 18;
        public static int CircleProgressView_reachCapRound = 19;
        public static int CircleProgressView_innerBackgroundColor = 0;
        public static int CircleProgressView_progressStartArc = 9;
        public static int CircleProgressView_progressTextColor = 11;
        public static int CircleProgressView_progressTextOffset = 12;
        public static int CircleProgressView_progressTextPrefix = 13;
        public static int CircleProgressView_progressTextSize = 14;
        public static int CircleProgressView_progressTextSkewX = 15;
        public static int CircleProgressView_progressTextSuffix = 16;
        public static int CircleProgressView_progressTextVisible = 17;

        public static int[] ColorPickerView = new int[] {
                0x7f040288, 0x7f04028b, 0x7f0404ac };
        public static int ColorPickerView_indicatorEnable = 1;
        public static int ColorPickerView_indicatorColor = 0;
        public static int ColorPickerView_orientation = 2;

        public static int[] FABToolbarLayout = new int[] {
                0x7f04015c, 0x7f040212, 0x7f040213, 0x7f040215, 0x7f040216,
                0x7f040217, 0x7f040218, 0x7f040268, 0x7f040274, 0x7f040568,
                0x7f04067c };
        public static int FABToolbarLayout_containerId = 0;
        public static int FABToolbarLayout_fabDrawableAnimationEnabled = 1;
        public static int FABToolbarLayout_fabId = 2;
        public static int FABToolbarLayout_fabToolbarId = 3;
        public static int FABToolbarLayout_fadeInFraction = 4;
        public static int FABToolbarLayout_fadeInPivotX = 5;
        public static int FABToolbarLayout_fadeInPivotY = 6;
        public static int FABToolbarLayout_hideDuration = 7;
        public static int FABToolbarLayout_horizontalMargin = 8;
        public static int FABToolbarLayout_showDuration = 9;
        public static int FABToolbarLayout_verticalMargin = 10;

        public static int[] FlipLayout = new int[] {
                0x7f040224, 0x7f040225, 0x7f040226 };
        public static int FlipLayout_flipTextColor = 1;
        public static int FlipLayout_flipTextBackground = 0;
        public static int FlipLayout_flipTextSize = 2;

        public static int[] HorizontalProgressView = new int[] {
                0x7f0404f9, 0x7f0404fa, 0x7f0404fc, 0x7f0404fd, 0x7f040501,
                0x7f040502, 0x7f040503, 0x7f040504, 0x7f040505, 0x7f040506,
                0x7f040507, 0x7f040508 };
        public static int HorizontalProgressView_progressNormalSize = 1;
        public static int HorizontalProgressView_progressReachColor = 2;
        public static int HorizontalProgressView_progressReachSize = 3;
        public static int HorizontalProgressView_progressTextOffset = 5;
        public static int HorizontalProgressView_progressTextPosition = 6;
        public static int HorizontalProgressView_progressTextPrefix = 7;
        public static int HorizontalProgressView_progressTextSize = 8;
        public static int HorizontalProgressView_progressTextSkewX = 9;
        public static int HorizontalProgressView_progressTextSuffix = 10;
        public static int HorizontalProgressView_progressTextVisible = 11;
        public static int HorizontalProgressView_progressNormalColor = 0;
        public static int HorizontalProgressView_progressTextColor = 4;

        public static int[] IndicatorSeekBar = new int[] {
                0x7f0402aa, 0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae,
                0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3,
                0x7f0402b4, 0x7f0402b5, 0x7f0402b6, 0x7f0402b7, 0x7f0402b8,
                0x7f0402b9, 0x7f0402ba, 0x7f0402bb, 0x7f0402bc, 0x7f0402bd,
                0x7f0402be, 0x7f0402bf, 0x7f0402c0, 0x7f0402c1, 0x7f0402c2,
                0x7f0402c3, 0x7f0402c4, 0x7f0402c5, 0x7f0402c6, 0x7f0402c7,
                0x7f0402c8, 0x7f0402c9, 0x7f0402ca, 0x7f0402cb, 0x7f0402cc,
                0x7f0402cd, 0x7f0402ce, 0x7f0402cf };
        public static int IndicatorSeekBar_isb_indicator_color = 1;
        public static int IndicatorSeekBar_isb_indicator_content_layout = 2;
        public static int IndicatorSeekBar_isb_indicator_text_color = 3;
        public static int IndicatorSeekBar_isb_indicator_text_size = 4;
        public static int IndicatorSeekBar_isb_indicator_top_content_layout = 5;
        public static int IndicatorSeekBar_isb_max = 6;
        public static int IndicatorSeekBar_isb_min = 7;
        public static int IndicatorSeekBar_isb_progress = 9;
        public static int IndicatorSeekBar_isb_progress_value_float = 10;
        public static int IndicatorSeekBar_isb_r2l = 11;
        public static int IndicatorSeekBar_isb_seek_smoothly = 12;
        public static int IndicatorSeekBar_isb_show_thumb_text = 14;
        public static int IndicatorSeekBar_isb_show_tick_texts = 16;
        public static int IndicatorSeekBar_isb_thumb_adjust_auto = 17;
        public static int IndicatorSeekBar_isb_thumb_drawable = 19;
        public static int IndicatorSeekBar_isb_thumb_size = 20;
        public static int IndicatorSeekBar_isb_thumb_text_color = 21;
        public static int IndicatorSeekBar_isb_tick_marks_drawable = 23;
        public static int IndicatorSeekBar_isb_tick_marks_size = 25;
        public static int IndicatorSeekBar_isb_tick_texts_array = 27;
        public static int IndicatorSeekBar_isb_tick_texts_color = 28;
        public static int IndicatorSeekBar_isb_tick_texts_size = 29;
        public static int IndicatorSeekBar_isb_tick_texts_typeface = 30;
        public static int IndicatorSeekBar_isb_ticks_count = 31;
        public static int IndicatorSeekBar_isb_track_background_color = 32;
        public static int IndicatorSeekBar_isb_track_background_size = 33;
        public static int IndicatorSeekBar_isb_track_progress_color = 34;
        public static int IndicatorSeekBar_isb_track_progress_size = 35;
        public static int IndicatorSeekBar_isb_track_rounded_corners = 36;
        public static int IndicatorSeekBar_isb_user_seekable = 37;
        public static int IndicatorSeekBar_isb_thumb_color = 18;
        public static int IndicatorSeekBar_isb_clear_default_padding = 0;
        public static int IndicatorSeekBar_isb_only_thumb_draggable = 8;
        public static int IndicatorSeekBar_isb_show_indicator = 13;
        public static int IndicatorSeekBar_isb_show_tick_marks_type = 15;
        public static int IndicatorSeekBar_isb_tick_marks_color = 22;
        public static int IndicatorSeekBar_isb_tick_marks_ends_hide = 24;
        public static int IndicatorSeekBar_isb_tick_marks_swept_hide = 26;

        public static int[] LevelView = new int[] {
                0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 0x7f0400a7,
                0x7f040273, 0x7f0403f1, 0x7f0403f2, 0x7f0403f3 };
        public static int LevelView_bubbleRadius = 1;
        public static int LevelView_bubbleColor = 0;
        public static int LevelView_bubbleRuleColor = 2;
        public static int LevelView_bubbleRuleRadius = 3;
        public static int LevelView_bubbleRuleWidth = 4;
        public static int LevelView_horizontalColor = 5;
        public static int LevelView_limitCircleWidth = 6;
        public static int LevelView_limitColor = 7;
        public static int LevelView_limitRadius = 8;

        public static int[] NetSpeedView = new int[] {
                0x7f040001, 0x7f040002, 0x7f0402a6 };
        public static int NetSpeedView_RxTextSize = 1;
        public static int NetSpeedView_isMulti = 2;
        public static int NetSpeedView_RxTextColor = 0;

        public static int[] NiceImageView = new int[] {
                0x7f04008e, 0x7f04008f, 0x7f04017e, 0x7f04017f, 0x7f040180,
                0x7f040181, 0x7f040182, 0x7f040295, 0x7f040296, 0x7f0402a8,
                0x7f0402a9, 0x7f04040f };
        public static int NiceImageView_border_width = 1;
        public static int NiceImageView_corner_bottom_left_radius = 2;
        public static int NiceImageView_corner_bottom_right_radius = 3;
        public static int NiceImageView_corner_radius = 4;
        public static int NiceImageView_corner_top_left_radius = 5;
        public static int NiceImageView_corner_top_right_radius = 6;
        public static int NiceImageView_inner_border_color = 7;
        public static int NiceImageView_inner_border_width = 8;
        public static int NiceImageView_is_circle = 9;
        public static int NiceImageView_is_cover_src = 10;
        public static int NiceImageView_mask_color = 11;
        public static int NiceImageView_border_color = 0;

        public static int[] RippleView = new int[] {
                0x7f040522, 0x7f040523, 0x7f040524, 0x7f040525, 0x7f040526,
                0x7f040527, 0x7f040528, 0x7f040529, 0x7f04052a, 0x7f04052b };
        public static int RippleView_rv_alpha = 0;
        public static int RippleView_rv_centered = 1;
        public static int RippleView_rv_color = 2;
        public static int RippleView_rv_framerate = 3;
        public static int RippleView_rv_rippleDuration = 4;
        public static int RippleView_rv_ripplePadding = 5;
        public static int RippleView_rv_type = 6;
        public static int RippleView_rv_zoom = 7;
        public static int RippleView_rv_zoomDuration = 8;
        public static int RippleView_rv_zoomScale = 9;

        public static int[] Siggen = new int[] {
                0x7f040000, 0x7f040003, 0x7f04005f, 0x7f04010b, 0x7f0401f6,
                0x7f040258, 0x7f04049e, 0x7f0404e3, 0x7f0404e4, 0x7f0404e5,
                0x7f0404f5 };
        public static int Siggen_TextColour = 1;
        public static int Siggen_back = 2;
        public static int Siggen_collapse = 3;
        public static int Siggen_expand = 4;
        public static int Siggen_forward = 5;
        public static int Siggen_next = 6;
        public static int Siggen_pref_about = 7;
        public static int Siggen_pref_duty = 8;
        public static int Siggen_pref_theme = 9;
        public static int Siggen_previous = 10;
        public static int Siggen_BackgroundColour = 0;

        public static int[] SwipeMenuLayout = new int[] {
                0x7f0402a1, 0x7f0403e9, 0x7f0405b4 };
        public static int SwipeMenuLayout_ios = 0;
        public static int SwipeMenuLayout_leftSwipe = 1;
        public static int SwipeMenuLayout_swipeEnable = 2;

        public static int[] SwitchButton = new int[] {
                0x7f04052d, 0x7f04052e, 0x7f04052f, 0x7f040530, 0x7f040531,
                0x7f040532, 0x7f040533, 0x7f040534, 0x7f040535, 0x7f040536,
                0x7f040537, 0x7f040538, 0x7f040539, 0x7f04053a, 0x7f04053b,
                0x7f04053c, 0x7f04053d, 0x7f04053e };
        public static int SwitchButton_sb_border_width = 1;
        public static int SwitchButton_sb_button_color = 2;
        public static int SwitchButton_sb_checked = 3;
        public static int SwitchButton_sb_checked_color = 4;
        public static int SwitchButton_sb_checkline_color = 5;
        public static int SwitchButton_sb_checkline_width = 6;
        public static int SwitchButton_sb_effect_duration = 7;
        public static int SwitchButton_sb_enable_effect = 8;
        public static int SwitchButton_sb_shadow_color = 9;
        public static int SwitchButton_sb_shadow_effect = 10;
        public static int SwitchButton_sb_shadow_offset = 11;
        public static int SwitchButton_sb_shadow_radius = 12;
        public static int SwitchButton_sb_show_indicator = 13;
        public static int SwitchButton_sb_uncheck_color = 14;
        public static int SwitchButton_sb_uncheckcircle_color = 15;
        public static int SwitchButton_sb_uncheckcircle_radius = 16;
        public static int SwitchButton_sb_uncheckcircle_width = 17;
        public static int SwitchButton_sb_background = 0;

        public static int[] TitleTipTextView = new int[] {
                0x7f040004 };
        public static int TitleTipTextView_Title = 0;

        public static int[] ZProgressBar = new int[] {
                0x7f040699, 0x7f04069a, 0x7f04069b, 0x7f04069c };
        public static int ZProgressBar_zpb_duration = 1;
        public static int ZProgressBar_zpb_progressColor = 2;
        public static int ZProgressBar_zpb_radius = 3;
        public static int ZProgressBar_zpb_backgroundColor = 0;

        public static int[] ZoomEngine = new int[] {
                0x7f040035, 0x7f040039, 0x7f04004d, 0x7f040223, 0x7f040260,
                0x7f040277, 0x7f04044a, 0x7f04044b, 0x7f040456, 0x7f040457,
                0x7f0404a9, 0x7f0404af, 0x7f0404b0, 0x7f0404b1, 0x7f040543,
                0x7f040613, 0x7f04065a, 0x7f04065b, 0x7f040665, 0x7f04067f,
                0x7f040698 };
        public static int ZoomEngine_allowFlingInOverscroll = 1;
        public static int ZoomEngine_animationDuration = 2;
        public static int ZoomEngine_flingEnabled = 3;
        public static int ZoomEngine_hasClickableChildren = 4;
        public static int ZoomEngine_horizontalPanEnabled = 5;
        public static int ZoomEngine_maxZoom = 6;
        public static int ZoomEngine_maxZoomType = 7;
        public static int ZoomEngine_minZoom = 8;
        public static int ZoomEngine_minZoomType = 9;
        public static int ZoomEngine_oneFingerScrollEnabled = 10;
        public static int ZoomEngine_overPinchable = 11;
        public static int ZoomEngine_overScrollHorizontal = 12;
        public static int ZoomEngine_overScrollVertical = 13;
        public static int ZoomEngine_scrollEnabled = 14;
        public static int ZoomEngine_threeFingersScrollEnabled = 15;
        public static int ZoomEngine_transformation = 16;
        public static int ZoomEngine_transformationGravity = 17;
        public static int ZoomEngine_twoFingersScrollEnabled = 18;
        public static int ZoomEngine_verticalPanEnabled = 19;
        public static int ZoomEngine_zoomEnabled = 20;
        public static int ZoomEngine_alignment = 0;

        public static int[] pickerview = new int[] {
                0x7f0404d3, 0x7f0404d4, 0x7f0404d5, 0x7f0404d6, 0x7f0404d7 };
        public static int pickerview_pickerview_gravity = 1;
        public static int pickerview_pickerview_textColorCenter = 2;
        public static int pickerview_pickerview_textColorOut = 3;
        public static int pickerview_pickerview_textSize = 4;
        public static int pickerview_pickerview_dividerColor = 0;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f150001;
        public static int network_security_config = 0x7f150004;
        public static int new_root_preferences = 0x7f150005;
        public static int pangle_file_paths = 0x7f150006;
        public static int widget_info = 0x7f150008;
    }
}
