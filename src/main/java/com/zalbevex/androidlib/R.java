package com.zalbevex.androidlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int appName=0x7f010003;
        public static final int hue=0x7f010001;
        public static final int included=0x7f010005;
        public static final int packageUrl=0x7f010004;
        public static final int premium=0x7f010006;
        public static final int previewImage=0x7f010000;
        public static final int thumbsAnimated=0x7f010007;
        public static final int videoResource=0x7f010002;
    }
    public static final class drawable {
        public static final int ic_action_delete=0x7f020005;
        public static final int ic_action_download=0x7f020006;
        public static final int ic_action_rate=0x7f020007;
        public static final int ic_action_unlock=0x7f020008;
        public static final int ic_check=0x7f020009;
        public static final int ic_cornerstar=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int ic_star=0x7f02000c;
        public static final int tileborder_selected=0x7f020013;
        public static final int tileborder_unselected=0x7f020014;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f08001d;
        public static final int LinearLayout02=0x7f080021;
        public static final int button_getmore=0x7f08001f;
        public static final int button_rate=0x7f080005;
        public static final int button_setwallpaper=0x7f080020;
        public static final int button_unlock=0x7f08000a;
        public static final int buttons_left=0x7f08001e;
        public static final int buttons_right=0x7f080022;
        public static final int extras=0x7f080004;
        public static final int frame=0x7f080016;
        public static final int grid=0x7f080014;
        public static final int icon=0x7f080017;
        public static final int premium=0x7f080018;
        public static final int previewView=0x7f080001;
        public static final int previewview=0x7f080009;
        public static final int root=0x7f080015;
        public static final int seekBar=0x7f080002;
        public static final int seekBarPrefBarContainer=0x7f080012;
        public static final int seekBarPrefUnitsLeft=0x7f080011;
        public static final int seekBarPrefUnitsRight=0x7f08000f;
        public static final int seekBarPrefValue=0x7f080010;
        public static final int seekBarTest=0x7f080013;
        public static final int videoview=0x7f08001c;
        public static final int viewwrapper=0x7f08000e;
    }
    public static final class styleable {
        public static final int[] HueDialogPreference = { 0x7f010000 };
        public static final int HueDialogPreference_previewImage = 0;
        public static final int[] SaturationDialogPreference = { 0x7f010001 };
        public static final int SaturationDialogPreference_hue = 0;
        public static final int[] SelectAnimationPreference = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int SelectAnimationPreference_appName = 0;
        public static final int SelectAnimationPreference_included = 2;
        public static final int SelectAnimationPreference_packageUrl = 1;
        public static final int SelectAnimationPreference_premium = 3;
        public static final int SelectAnimationPreference_thumbsAnimated = 4;
        public static final int[] VideoPreference = { 0x7f010002 };
        public static final int VideoPreference_videoResource = 0;
    };
    public static final class raw {
        public static final int hsvtorgb=0x7f050001;
        public static final int shd_basic_fragment=0x7f050005;
        public static final int shd_basic_vertex=0x7f050006;
        public static final int shd_blur_fragment=0x7f050007;
        public static final int shd_blur_vertex=0x7f050008;
        public static final int shd_constant_fragment=0x7f050009;
        public static final int shd_constant_vertex=0x7f05000a;
        public static final int shd_glvideoshader_fragment=0x7f05000b;
        public static final int shd_glvideoshader_vertex=0x7f05000c;
        public static final int shd_normal_fragment=0x7f05000d;
        public static final int shd_normal_vertex=0x7f05000e;
        public static final int shd_videoquad_fragment=0x7f050011;
        public static final int shd_videoquad_vertex=0x7f050012;
    }
    public static final class layout {
        public static final int hueselectview=0x7f030001;
        public static final int main=0x7f030002;
        public static final int seek_bar_preference=0x7f030005;
        public static final int selectanimation=0x7f030006;
        public static final int selectanimation_gridtile=0x7f030007;
        public static final int videopreference=0x7f030009;
        public static final int wallpaperpreferences=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int billing_not_supported_message=0x7f060006;
        public static final int billing_not_supported_title=0x7f060005;
        public static final int cannot_connect_message=0x7f06000a;
        public static final int cannot_connect_title=0x7f060009;
        public static final int get_more_apps=0x7f060013;
        public static final int go_premium=0x7f060011;
        public static final int hello=0x7f060000;
        public static final int help_url=0x7f060004;
        public static final int learn_more=0x7f060003;
        public static final int please_rate=0x7f060012;
        public static final int restoring_transactions=0x7f060002;
        public static final int set_wallpaper=0x7f060014;
        public static final int subscriptions_not_supported_message=0x7f060008;
        public static final int subscriptions_not_supported_title=0x7f060007;
        public static final int theme_default=0x7f060010;
        public static final int theme_delete_warning=0x7f06000e;
        public static final int theme_download_warning=0x7f06000c;
        public static final int theme_download_warning_premium=0x7f06000d;
        public static final int theme_downloading=0x7f06000f;
        public static final int theme_included_premium=0x7f06000b;
    }
}
