package com.telbetra.android.kittylock;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f040000;
        public static final int gray=0x7f040001;
        public static final int white=0x7f040002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int textsize_ampm=0x7f050003;
        public static final int textsize_clock=0x7f050002;
        public static final int textsize_date=0x7f050004;
        public static final int textsize_large=0x7f050006;
        public static final int textsize_normal=0x7f050005;
    }
    public static final class drawable {
        public static final int b_back=0x7f020000;
        public static final int b_date=0x7f020001;
        public static final int b_disable=0x7f020002;
        public static final int b_enable=0x7f020003;
        public static final int b_list=0x7f020004;
        public static final int b_lock=0x7f020005;
        public static final int b_more=0x7f020006;
        public static final int b_myscreen=0x7f020007;
        public static final int b_next=0x7f020008;
        public static final int b_rate=0x7f020009;
        public static final int b_set_both=0x7f02000a;
        public static final int b_set_both_down=0x7f02000b;
        public static final int b_set_cancel=0x7f02000c;
        public static final int b_set_cancel_down=0x7f02000d;
        public static final int b_set_home=0x7f02000e;
        public static final int b_set_home_down=0x7f02000f;
        public static final int b_set_lock=0x7f020010;
        public static final int b_set_lock_down=0x7f020011;
        public static final int b_setup=0x7f020012;
        public static final int b_share=0x7f020013;
        public static final int b_shopping=0x7f020014;
        public static final int bg_border=0x7f020015;
        public static final int f_pre_loading=0x7f020016;
        public static final int home_screen=0x7f020017;
        public static final int ic_camera=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int ic_preview=0x7f02001a;
        public static final int image_cancel=0x7f02001b;
        public static final int image_set_both=0x7f02001c;
        public static final int image_set_home=0x7f02001d;
        public static final int image_set_lock=0x7f02001e;
        public static final int lock_screen=0x7f02001f;
        public static final int preview_01=0x7f020020;
        public static final int preview_02=0x7f020021;
        public static final int pw_0=0x7f020022;
        public static final int pw_1=0x7f020023;
        public static final int pw_2=0x7f020024;
        public static final int pw_3=0x7f020025;
        public static final int pw_4=0x7f020026;
        public static final int pw_5=0x7f020027;
        public static final int pw_6=0x7f020028;
        public static final int pw_7=0x7f020029;
        public static final int pw_8=0x7f02002a;
        public static final int pw_9=0x7f02002b;
        public static final int pw_bl=0x7f02002c;
        public static final int rows=0x7f02002d;
        public static final int slide=0x7f02002e;
        public static final int slide_bg=0x7f02002f;
        public static final int slide_down=0x7f020030;
    }
    public static final class id {
        public static final int action_settings=0x7f090019;
        public static final int bgScreen=0x7f090011;
        public static final int bgSlide=0x7f090012;
        public static final int btBack=0x7f090001;
        public static final int btBoth=0x7f090006;
        public static final int btCancel=0x7f090007;
        public static final int btEnable24Time=0x7f090016;
        public static final int btEnableLocker=0x7f090014;
        public static final int btHomeScreen=0x7f090005;
        public static final int btLockScreen=0x7f090004;
        public static final int btMoreThemes=0x7f09000b;
        public static final int btMyScreen=0x7f090008;
        public static final int btRate=0x7f090017;
        public static final int btSetLockScreen=0x7f090015;
        public static final int btShare=0x7f090018;
        public static final int btStore=0x7f090009;
        public static final int gridview=0x7f09000c;
        public static final int imgClock=0x7f09000e;
        public static final int imgDate=0x7f09000f;
        public static final int imgScreen=0x7f090002;
        public static final int imgSlide=0x7f090010;
        public static final int imgWallpaper=0x7f090003;
        public static final int pager=0x7f090013;
        public static final int scrollView1=0x7f090000;
        public static final int txtImage=0x7f09000d;
        public static final int viewPager=0x7f09000a;
    }
    public static final class layout {
        public static final int activity_set_theme=0x7f030000;
        public static final int activity_theme=0x7f030001;
        public static final int gridview=0x7f030002;
        public static final int gridview_content_layout=0x7f030003;
        public static final int gridview_icon_layout=0x7f030004;
        public static final int lock_screen_layout=0x7f030005;
        public static final int main=0x7f030006;
        public static final int setting_layout=0x7f030007;
    }
    public static final class menu {
        public static final int locker=0x7f080000;
        public static final int set_theme=0x7f080001;
        public static final int setting=0x7f080002;
        public static final int theme=0x7f080003;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int font_color=0x7f060013;
        public static final int header_lock_screen=0x7f060008;
        public static final int header_settings=0x7f060007;
        public static final int hello_world=0x7f060004;
        public static final int image_desc=0x7f060002;
        public static final int menu_24_hour=0x7f06000b;
        public static final int menu_enable_lock=0x7f060009;
        public static final int menu_more=0x7f060012;
        public static final int menu_my_screen=0x7f060010;
        public static final int menu_rating=0x7f06000c;
        public static final int menu_setup_screen=0x7f06000a;
        public static final int menu_share=0x7f06000d;
        public static final int menu_store=0x7f060011;
        public static final int share_app_detail=0x7f060006;
        public static final int share_app_title=0x7f060005;
        public static final int title_activity_set_theme=0x7f06000f;
        public static final int title_activity_setting=0x7f060003;
        public static final int title_activity_theme=0x7f06000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int largeFont=0x7f070004;
        public static final int normalFont=0x7f070003;
        public static final int row=0x7f070002;
    }
}
