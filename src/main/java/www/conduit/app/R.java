package www.conduit.app;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ad_arrow_right=0x7f020000;
        public static final int ad_bg=0x7f020001;
        public static final int back_button=0x7f020002;
        public static final int back_button_pressed=0x7f020003;
        public static final int back_selector=0x7f020004;
        public static final int equalizer=0x7f020005;
        public static final int equalizer_1=0x7f020006;
        public static final int equalizer_2=0x7f020007;
        public static final int equalizer_3=0x7f020008;
        public static final int forward_button=0x7f020009;
        public static final int forward_button_pressed=0x7f02000a;
        public static final int forward_selector=0x7f02000b;
        public static final int ic_menu_refresh=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int pause_button=0x7f02000e;
        public static final int pause_button_pressed=0x7f02000f;
        public static final int pause_selector=0x7f020010;
        public static final int play_button=0x7f020011;
        public static final int play_button_pressed=0x7f020012;
        public static final int play_selector=0x7f020013;
        public static final int player_arrow_bg=0x7f020014;
        public static final int player_arrow_down=0x7f020015;
        public static final int player_arrow_up=0x7f020016;
        public static final int player_error=0x7f020017;
        public static final int player_progress=0x7f020018;
        public static final int player_progress_bg=0x7f020019;
        public static final int player_progress_progress=0x7f02001a;
        public static final int player_progress_thumb=0x7f02001b;
        public static final int revu_bg=0x7f02001c;
        public static final int revu_button_bg=0x7f02001d;
        public static final int revu_edit_bg=0x7f02001e;
        public static final int revu_logo=0x7f02001f;
        public static final int splash_screen=0x7f020020;
    }
    public static final class layout {
        public static final int ad_layout=0x7f030000;
        public static final int external_browser=0x7f030001;
        public static final int grid_item_view=0x7f030002;
        public static final int header=0x7f030003;
        public static final int list_item_view_ltr=0x7f030004;
        public static final int list_item_view_rtl=0x7f030005;
        public static final int main=0x7f030006;
        public static final int revu=0x7f030007;
        public static final int tab_view=0x7f030008;
    }
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_in_right=0x7f040001;
        public static final int slide_out_left=0x7f040002;
        public static final int slide_out_right=0x7f040003;
    }
    public static final class id {
        public static final int action_back=0x7f07000c;
        public static final int action_forward=0x7f07000d;
        public static final int action_play=0x7f07000b;
        public static final int action_seek=0x7f07000e;
        public static final int ad_container=0x7f070022;
        public static final int application=0x7f07001e;
        public static final int background_color=0x7f070020;
        public static final int background_img=0x7f07001f;
        public static final int bottom_tabs=0x7f070031;
        public static final int bottom_tabs_ad_container=0x7f070030;
        public static final int bottom_tabs_container=0x7f07002f;
        public static final int codeEdit=0x7f070033;
        public static final int color_layout=0x7f070025;
        public static final int controlsLayout=0x7f07000a;
        public static final int emailEdit=0x7f070032;
        public static final int error_image=0x7f070013;
        public static final int frameLayout1=0x7f070010;
        public static final int grid_layout=0x7f070027;
        public static final int grid_view=0x7f070028;
        public static final int headerLayout=0x7f070021;
        public static final int header_img=0x7f070018;
        public static final int header_layout=0x7f070007;
        public static final int header_left_layout=0x7f070017;
        public static final int header_right_layout=0x7f07001a;
        public static final int header_text=0x7f070019;
        public static final int imageAd=0x7f070003;
        public static final int imageView1=0x7f070035;
        public static final int list_item_img=0x7f070005;
        public static final int list_item_text=0x7f070006;
        public static final int list_layout=0x7f070024;
        public static final int list_view=0x7f070026;
        public static final int loading_progress=0x7f070012;
        public static final int main_view=0x7f07001b;
        public static final int music_control=0x7f070009;
        public static final int music_info=0x7f07000f;
        public static final int music_layout=0x7f070008;
        public static final int open_close_player_image=0x7f070016;
        public static final int playing_image=0x7f070011;
        public static final int refresh=0x7f070038;
        public static final int revu_layout=0x7f07001d;
        public static final int splash_screen=0x7f07001c;
        public static final int startButton=0x7f070034;
        public static final int tabsIcon=0x7f070036;
        public static final int tabsText=0x7f070037;
        public static final int tabs_container=0x7f07002b;
        public static final int textAdImage=0x7f070002;
        public static final int textAdLayout=0x7f070000;
        public static final int textAdText=0x7f070001;
        public static final int top_tabs=0x7f07002a;
        public static final int track_name=0x7f070015;
        public static final int track_position=0x7f070014;
        public static final int view_animator=0x7f070023;
        public static final int webRoot=0x7f07002d;
        public static final int web_animator=0x7f07002c;
        public static final int web_container=0x7f070029;
        public static final int web_screenshot=0x7f07002e;
        public static final int webview_ext_browser=0x7f070004;
    }
    public static final class menu {
        public static final int refresh_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int go=0x7f050001;
    }
}
