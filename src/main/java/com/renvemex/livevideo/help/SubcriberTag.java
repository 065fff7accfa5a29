/*
 * Defines unique string constants, one per app event, to serve as message tags. The events include
 * login, logout and registration, screenshots and photos, recording, live-page changes, blur and
 * list refreshes, video sound pause and resume, and app exit.
 */
package com.renvemex.livevideo.help;

public class SubcriberTag {
    /**
     * Each value is its constant's name in lower case, which keeps values distinct as long as
     * names are distinct. These are compile-time constants, so classes that use them have the
     * values inlined, and a changed value only applies after those classes are recompiled.
     */
    public static final String MSG_USER_LOGIN_SUCCESS = "msg_user_login_success";
    public static final String MSG_USER_LOGOUT_SUCCESS = "msg_user_logout_success";
    public static final String MSG_USER_REGIST_SUCCESS = "msg_user_regist_success";
    public static final String MSG_TAKE_SCREEN_SHOOT = "msg_take_screen_shoot";
    public static final String MSG_TAKE_SCREEN_SHOOT_SUCCESS = "msg_take_screen_shoot_success";
    public static final String MSG_TAKE_PICTURE_SUCCESS = "msg_take_picture_success";
    public static final String MY_LIVE_FINISH = "my_live_finish";
    public static final String JUMP_TO_SEE_LIVE = "jump_to_see_live";
    public static final String MSG_START_RECORD_SUCCESS = "msg_start_record_success";
    public static final String MSG_START_RECORD_FAIL = "msg_start_record_fail";
    public static final String REFRESH_BLUR_BITMAP = "refresh_blur_bitmap";
    public static final String REFRESH_BLUR_MAIN_LEFT_MENU = "refresh_blur_main_left_menu";
    public static final String REFRESH_FRIEND_APPOINT = "refresh_friend_appoint";
    public static final String REFRESH_FRIEND_LIVE = "refresh_friend_live";
    public static final String PAUSE_VIDEO_VOICE = "pause_video_voice";
    public static final String RESUME_VIDEO_VOICE = "resume_video_voice";
    public static final String MSG_EXIT_APP = "msg_exit_app";  // 退出客户端
    public static final String MSG_LIVE_PAGE_EXIT = "msg_live_page_exit";
    public static final String MSG_SUBSCRIBE_TO_LIVE = "msg_subscribe_to_live";
    public static final String MSG_RECORD_FINISHED = "msg_record_finished";
    public static final String MSG_STREAM_ID_NOTIFY = "msg_stream_id_notify";

    /**
     * Tags for registration steps: identification number and country selection.
     */
    public static final String REGIST_IDENTIFY_NUM_SUCCESS = "regist_identify_num_success";
    public static final String REGIST_SELECT_COUNTRY_SUCCESS = "regist_select_country_success";

    /**
     * Tags for refreshing attention and fan counts.
     */
    public static final String REFRESH_ATTENTION_COUNT = "refresh_attention_count";
    public static final String REFRESH_FANS_COUNT = "refresh_fans_count";


    /**
     * Tag for showing or hiding the title bar.
     */
    public static final String TITLE_BAR_TOGGLE = "title_bar_toggle";

}
