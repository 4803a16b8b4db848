package com.albelio.filepicker;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034218;
        public static int purple_500 = 2131034219;
        public static int purple_700 = 2131034220;
        public static int teal_200 = 2131034233;
        public static int teal_700 = 2131034234;
        public static int text_black = 2131034235;
        public static int text_blue = 2131034236;
        public static int white = 2131034266;

        private color() {
        }
    }

    public static final class dimen {
        public static int def_height = 2131099739;
        public static int dp_10 = 2131099742;
        public static int dp_4 = 2131099743;
        public static int dp_40 = 2131099744;
        public static int dp_72 = 2131099745;
        public static int sp_12 = 2131099782;
        public static int sp_14 = 2131099783;
        public static int sp_16 = 2131099784;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int back = 2131165267;
        public static int bg_bottom_line_gray = 2131165268;
        public static int circle = 2131165277;
        public static int ic_launcher_background = 2131165377;
        public static int ic_launcher_foreground = 2131165378;
        public static int ok = 2131165403;
        public static int ok_btn = 2131165404;
        public static int sample_footer_loading = 2131165407;
        public static int sample_footer_loading_progress = 2131165408;

        private drawable() {
        }
    }

    public static final class id {
        public static int BaseQuickAdapter_databinding_support = 2131230721;
        public static int BaseQuickAdapter_dragging_support = 2131230722;
        public static int BaseQuickAdapter_swiping_support = 2131230723;
        public static int BaseQuickAdapter_viewholder_support = 2131230724;
        public static int back = 2131230801;
        public static int bottom_layout = 2131230809;
        public static int btn = 2131230810;
        public static int btn_sys = 2131230818;
        public static int checkbox = 2131230844;
        public static int img = 2131231008;
        public static int iv_1 = 2131231015;
        public static int iv_2 = 2131231016;
        public static int iv_3 = 2131231017;
        public static int iv_4 = 2131231018;
        public static int iv_item_file_select_left = 2131231019;
        public static int ll_1 = 2131231032;
        public static int ll_2 = 2131231033;
        public static int ll_3 = 2131231034;
        public static int ll_4 = 2131231035;
        public static int load_more_load_end_view = 2131231040;
        public static int load_more_load_fail_view = 2131231041;
        public static int load_more_loading_view = 2131231042;
        public static int loading_progress = 2131231045;
        public static int loading_text = 2131231046;
        public static int progressBar = 2131231076;
        public static int rv = 2131231109;
        public static int textView = 2131231184;
        public static int time = 2131231192;
        public static int tv_1 = 2131231202;
        public static int tv_2 = 2131231203;
        public static int tv_3 = 2131231204;
        public static int tv_4 = 2131231205;
        public static int tv_item_file_list = 2131231212;
        public static int tv_item_file_list_desc = 2131231213;
        public static int tv_prompt = 2131231217;
        public static int vp = 2131231237;

        private id() {
        }
    }

    public static final class layout {
        public static int empty_file_list = 2131427400;
        public static int file_picker_activity_main = 2131427401;
        public static int fragment_file_type_list = 2131427402;
        public static int item_file_list = 2131427419;
        public static int item_img = 2131427420;
        public static int loading_layout = 2131427421;
        public static int quick_view_load_more = 2131427440;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int apk = 2131558400;
        public static int attachment = 2131558401;
        public static int avi = 2131558402;
        public static int delete = 2131558412;
        public static int doc = 2131558413;
        public static int documents = 2131558414;
        public static int empty = 2131558415;
        public static int exe = 2131558416;
        public static int flv = 2131558418;
        public static int folder = 2131558419;
        public static int gif = 2131558420;
        public static int ic_launcher = 2131558421;
        public static int ic_launcher_round = 2131558422;
        public static int icon_all = 2131558423;
        public static int icon_all_ = 2131558424;
        public static int icon_doc = 2131558425;
        public static int icon_doc_ = 2131558426;
        public static int icon_img = 2131558427;
        public static int icon_img_ = 2131558428;
        public static int icon_pdf = 2131558429;
        public static int icon_pdf_ = 2131558430;
        public static int jpg = 2131558435;
        public static int more = 2131558436;
        public static int movie = 2131558437;
        public static int mp3 = 2131558438;
        public static int ok = 2131558443;
        public static int password = 2131558444;
        public static int pdf = 2131558445;
        public static int png = 2131558446;
        public static int png_holder = 2131558447;
        public static int ppt = 2131558448;
        public static int right = 2131558449;
        public static int right_arrow = 2131558450;
        public static int selected = 2131558451;
        public static int wav = 2131558452;
        public static int xls = 2131558453;
        public static int zip = 2131558454;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689616;
        public static int file_desc = 2131689921;
        public static int folder_desc = 2131689922;
        public static int load_end = 2131689951;
        public static int load_failed = 2131689952;
        public static int loading = 2131689953;
        public static int selected_file_count = 2131689957;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyFilePicker = 2131755299;
        public static int icon = 2131755391;
        public static int iconLayout = 2131755392;
        public static int iconText = 2131755393;

        private style() {
        }
    }

    private R() {
    }
}
