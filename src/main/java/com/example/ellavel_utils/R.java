package com.example.ellavel_utils;

public final class R {
    public static final class bool {
        public static final int offline = 2131165190;
    }

    public static final class dimen {
        public static final int image_detail_pager_margin = 2131296280;
        public static final int image_home_size = 2131296277;
        public static final int image_thumbnail_size = 2131296278;
        public static final int image_thumbnail_spacing = 2131296279;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837666;
    }

    public static final class layout {
        public static final int activity_main = 2130903071;
    }

    public static final class string {
        public static final int app_name = 2131427345;
        public static final int bind_tuijian = 2131427369;
        public static final int cache_dir = 2131427344;
        public static final int cancel = 2131427363;
        public static final int checkupdate_getnew = 2131427354;
        public static final int checkupdate_hasnew = 2131427353;
        public static final int comment_list_no = 2131427370;
        public static final int done = 2131427362;
        public static final int exit = 2131427355;
        public static final int exit_message = 2131427356;
        public static final int loading = 2131427351;
        public static final int loading_n = 2131427352;
        public static final int network_error = 2131427357;
        public static final int no_data = 2131427359;
        public static final int no_data_comments = 2131427361;
        public static final int no_data_fav = 2131427360;
        public static final int not_null_tip = 2131427367;
        public static final int pid = 2131427343;
        public static final int pull_to_refresh_pull_label = 2131427346;
        public static final int pull_to_refresh_refreshing_label = 2131427348;
        public static final int pull_to_refresh_release_label = 2131427347;
        public static final int pull_to_refresh_tap_label = 2131427349;
        public static final int pull_to_refresh_update = 2131427350;
        public static final int server_error = 2131427358;
        public static final int share_bind_tip = 2131427365;
        public static final int share_success_tip = 2131427366;
        public static final int share_text_tip = 2131427364;
        public static final int too_long_tip = 2131427368;
    }

    public static final class style {
        public static final int AppTheme = 2131492953;
    }
}
