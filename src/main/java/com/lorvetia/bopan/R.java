package com.lorvetia.bopan;

public final class R {

    public static final class color {
        public static final int lib_bopan_bg_dialog = 2131034112;
    }

    public static final class drawable {
        public static final int bopan_background_wujiao = 2130837576;
        public static final int bopan_background_youjiao = 2130837577;
        public static final int bopan_erceng = 2130837578;
        public static final int bopan_icon_press = 2130837579;
        public static final int bopan_icon_un = 2130837580;
        public static final int button_in_wheelwin_selector = 2130837593;
        public static final int wheel_bg = 2130837927;
        public static final int wheel_val = 2130837928;
    }

    public static final class id {
        public static final int win_double_wheel_relevance_cancel_button = 2131427856;
        public static final int win_double_wheel_relevance_complete_button = 2131427857;
        public static final int win_double_wheel_relevance_left = 2131427858;
        public static final int win_double_wheel_relevance_right = 2131427859;
        public static final int win_double_wheel_root = 2131427855;
        public static final int win_single_wheel_cancel_button = 2131427861;
        public static final int win_single_wheel_complete_button = 2131427862;
        public static final int win_single_wheel_left = 2131427863;
        public static final int win_single_wheel_root = 2131427860;
    }

    public static final class layout {
        public static final int win_double_wheel_relevance = 2130903144;
        public static final int win_single_wheel = 2130903145;
        public static final int win_single_wheel2 = 2130903146;
    }

    public static final class string {
        public static final int lib_bopan_cancel = 2131099648;
        public static final int lib_bopan_complete = 2131099649;
    }

    public static final class style {
        public static final int lib_bopan_dialog = 2131165184;
    }
}
