package com.dalvanor.thenandnow;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int ButtonBg = 0x7f050000;
        public static final int ButtonBgColor = 0x7f050001;
        public static final int ButtonBgError = 0x7f050002;
        public static final int ButtonPressedBgColor = 0x7f050003;
        public static final int ButtonPressedBgDark = 0x7f050004;
        public static final int ButtonPressedBgError = 0x7f050005;
        public static final int ButtonTextDark = 0x7f050006;
        public static final int ColorAccent = 0x7f050007;
        public static final int ColorMain = 0x7f050008;
        public static final int ColorPrimary = 0x7f050009;
        public static final int ColorPrimaryVariant = 0x7f05000a;
        public static final int ColorPrimaryVariantOld = 0x7f05000b;
        public static final int ColorRed = 0x7f05000c;
        public static final int ColorSecondary = 0x7f05000d;
        public static final int ColorSecondaryBg = 0x7f05000e;
        public static final int ColorSecondaryVariant = 0x7f05000f;
        public static final int ColorWarning = 0x7f050010;
        public static final int ProgressBackgroundTint = 0x7f050011;
        public static final int ProgressTint = 0x7f050012;
        public static final int black = 0x7f050034;
        public static final int ic_launcher_background = 0x7f050071;
        public static final int purple_200 = 0x7f0502eb;
        public static final int purple_500 = 0x7f0502ec;
        public static final int purple_700 = 0x7f0502ed;
        public static final int teal_200 = 0x7f0502fa;
        public static final int teal_700 = 0x7f0502fb;
        public static final int web_blue = 0x7f0502fe;
        public static final int white = 0x7f0502ff;
    }
    public static final class dimen {
        private dimen() {}
        public static final int gallery_height = 0x7f060093;
        public static final int gallery_image_height = 0x7f060094;
        public static final int gallery_spacing = 0x7f060095;
        public static final int large_icon_padding = 0x7f0600a0;
        public static final int large_icon_size = 0x7f0600a1;
        public static final int  seek_thumb_size = 0x7f060304;
        public static final int  seek_thumb_touch_size = 0x7f060305;
        public static final int selected_border_thickness = 0x7f060306;
        public static final int shutter_size = 0x7f060307;
        public static final int small_icon_padding = 0x7f060308;
        public static final int small_icon_size = 0x7f060309;
        public static final int zoom_icon_size = 0x7f060312;
    }
    public static final class drawable {
        private drawable() {}
        public static final int add_photo_alternate_48px = 0x7f070077;
        public static final int arrow_back_48px = 0x7f070078;
        public static final int calendar_month_48px = 0x7f070083;
        public static final int camera_48px = 0x7f070084;
        public static final int download_48px = 0x7f07008a;
        public static final int ic_launcher_background = 0x7f07008f;
        public static final int ic_launcher_foreground = 0x7f070090;
        public static final int ink_marker_24px = 0x7f070099;
        public static final int layers_48px = 0x7f07009a;
        public static final int photo_camera_48px = 0x7f0700e2;
        public static final int photo_library_48px = 0x7f0700e3;
        public static final int placeholder = 0x7f0700e4;
        public static final int share_48px = 0x7f0700e5;
        public static final int splitscreen_left_48px = 0x7f0700e6;
        public static final int thumb_image = 0x7f0700e8;
        public static final int thumb_layers = 0x7f0700e9;
        public static final int thumb_loading = 0x7f0700ea;
        public static final int time_auto_48px = 0x7f0700eb;
        public static final int time_auto_fill_48px = 0x7f0700ec;
        public static final int zoom_in_48px = 0x7f0700ef;
        public static final int zoom_out_48px = 0x7f0700f0;
    }
    public static final class id {
        private id() {}
        public static final int bgSwitch = 0x7f08005f;
        public static final int buttonsPanel = 0x7f080067;
        public static final int cameraGroup = 0x7f08006a;
        public static final int cameraPreviewView = 0x7f08006b;
        public static final int captureImg = 0x7f08006d;
        public static final int commonGroup = 0x7f080081;
        public static final int displayLayoutToggleButton = 0x7f0800a6;
        public static final int displayLayoutToggleButtonText = 0x7f0800a7;
        public static final int gallery = 0x7f0800d5;
        public static final int galleryCameraToggleButton = 0x7f0800d6;
        public static final int galleryCameraToggleButtonText = 0x7f0800d7;
        public static final int galleryGroup = 0x7f0800d8;
        public static final int galleryImage = 0x7f0800d9;
        public static final int imageView = 0x7f0800ee;
        public static final int labelTextView = 0x7f0800f9;
        public static final int lineWidthSeekBar = 0x7f080101;
        public static final int markerActivityButton = 0x7f080106;
        public static final int nowLabel = 0x7f080155;
        public static final int opacityGroup = 0x7f080159;
        public static final int parentLayout = 0x7f080160;
        public static final int placeholder = 0x7f08016a;
        public static final int radioDraw = 0x7f080171;
        public static final int radioErase = 0x7f080172;
        public static final int radioGroup = 0x7f080173;
        public static final int radioMove = 0x7f080174;
        public static final int saveButton = 0x7f08017e;
        public static final int seekBarPanel = 0x7f0801a1;
        public static final int seekOpacity = 0x7f0801a2;
        public static final int seekZoom = 0x7f0801a3;
        public static final int selectThenImageBannerButton = 0x7f0801a4;
        public static final int selectThenImageButton = 0x7f0801a5;
        public static final int shareButton = 0x7f0801a9;
        public static final int thenImageView = 0x7f0801ee;
        public static final int thenLabel = 0x7f0801ef;
        public static final int timerToggleButton = 0x7f0801f1;
        public static final int zoomGroup = 0x7f080219;
        public static final int zoom_in = 0x7f08021a;
        public static final int zoom_out = 0x7f08021b;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_marker = 0x7f0b001d;
        public static final int button_marker_activity = 0x7f0b001e;
        public static final int button_save = 0x7f0b001f;
        public static final int button_select_then_image = 0x7f0b0020;
        public static final int button_share = 0x7f0b0021;
        public static final int button_toggle_display_layout = 0x7f0b0022;
        public static final int button_toggle_now_image_mode = 0x7f0b0023;
        public static final int select_then_image_banner_button = 0x7f0b0070;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0f001d;
        public static final int save_confirmation = 0x7f0f0099;
    }
    public static final class style {
        private style() {}
        public static final int SeekBarStyle = 0x7f10014f;
        public static final int Theme_ThenAndNow = 0x7f100269;
        public static final int icon_button_text_style = 0x7f10044f;
        public static final int now_text_style = 0x7f100450;
        public static final int then_now_text_style = 0x7f100451;
        public static final int then_text_style = 0x7f100452;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
    }
}
