package com.synotro.cameralib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class color {
        public static final int pressed_red=0x7f0a002a;
        public static final int pressed_white=0x7f0a002b;
        public static final int red=0x7f0a002d;
        public static final int red_selectable=0x7f0a003c;
        public static final int white=0x7f0a0038;
        public static final int white_selectable=0x7f0a003f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int cover_start_height=0x7f070015;
        public static final int cover_start_width=0x7f070016;
    }
    public static final class drawable {
        public static final int auto=0x7f02000e;
        public static final int cancel_drawable=0x7f02001c;
        public static final int capture_photo_button=0x7f02001d;
        public static final int ic_cancel_selected=0x7f02006d;
        public static final int ic_cancel_unselected=0x7f02006e;
        public static final int ic_launcher=0x7f020071;
        public static final int ic_save_selected=0x7f020076;
        public static final int ic_save_unselected=0x7f020077;
        public static final int icon_camera=0x7f02007e;
        public static final int icon_camera_snap_selected=0x7f02007f;
        public static final int icon_camera_snap_unselected=0x7f020080;
        public static final int icon_toggle_flash=0x7f020095;
        public static final int save_photo_drawable=0x7f0200b3;
    }
    public static final class id {
        public static final int auto_flash_icon=0x7f0b0048;
        public static final int camera_preview_view=0x7f0b0040;
        public static final int camera_tools_view=0x7f0b0041;
        public static final int cancel=0x7f0b007f;
        public static final int capture_image_button=0x7f0b0045;
        public static final int change_camera=0x7f0b0044;
        public static final int cover_bottom_view=0x7f0b0043;
        public static final int cover_top_view=0x7f0b0042;
        public static final int flash=0x7f0b0046;
        public static final int flash_icon=0x7f0b0047;
        public static final int fragment_container=0x7f0b001e;
        public static final int linearLayout=0x7f0b0055;
        public static final int linearLayout2=0x7f0b0059;
        public static final int photo=0x7f0b007d;
        public static final int save_photo=0x7f0b007e;
        public static final int topView=0x7f0b007c;
    }
    public static final class layout {
        public static final int activity_camera=0x7f030001;
        public static final int fragment_camera=0x7f030014;
        public static final int fragment_edit_save_photo=0x7f03001a;
    }
    public static final class string {
        public static final int action_settings=0x7f06002b;
        public static final int app_name=0x7f060104;
        public static final int auto_flash=0x7f060034;
        public static final int cancel=0x7f060035;
        public static final int capture_image=0x7f060036;
        public static final int capturing_image=0x7f060037;
        public static final int done=0x7f06003e;
        public static final int flash=0x7f060042;
        public static final int hello_blank_fragment=0x7f06009f;
        public static final int hello_world=0x7f0600a0;
        public static final int lib_name=0x7f0600a1;
        public static final int no_flash=0x7f0600cb;
        public static final int recapture_image=0x7f0600db;
        public static final int save_image=0x7f0600dc;
        public static final int start_image_capture=0x7f0600e4;
        public static final int swap_camera=0x7f0600e5;
        public static final int title_activity_blank=0x7f060128;
    }
}
