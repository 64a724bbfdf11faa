package com.bradetra.adplayer;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 */

public final class R {
    public static final class array {
        public static final int list_language_entries=0x7f010000;
        public static final int list_language_entryvalues=0x7f010001;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f020000;
        public static final int buttonBarStyle=0x7f020001;
    }
    public static final class color {
        public static final int black=0x7f030000;
        public static final int black_overlay=0x7f030001;
        public static final int blue=0x7f030002;
        public static final int busy_indicator=0x7f030003;
        public static final int transparent=0x7f030004;
    }
    public static final class drawable {
        public static final int airline_3u=0x7f040000;
        public static final int airline_5j=0x7f040001;
        public static final int airline_5m=0x7f040002;
        public static final int airline_8l=0x7f040003;
        public static final int airline_9c=0x7f040004;
        public static final int airline_aa=0x7f040005;
        public static final int airline_ac=0x7f040006;
        public static final int airline_ai=0x7f040007;
        public static final int airline_am=0x7f040008;
        public static final int airline_ay=0x7f040009;
        public static final int airline_ba=0x7f04000a;
        public static final int airline_br=0x7f04000b;
        public static final int airline_ca=0x7f04000c;
        public static final int airline_cn=0x7f04000d;
        public static final int airline_co=0x7f04000e;
        public static final int airline_cx=0x7f04000f;
        public static final int airline_cz=0x7f040010;
        public static final int airline_dl=0x7f040011;
        public static final int airline_ek=0x7f040012;
        public static final int airline_eu=0x7f040013;
        public static final int airline_fm=0x7f040014;
        public static final int airline_ga=0x7f040015;
        public static final int airline_ge=0x7f040016;
        public static final int airline_gs=0x7f040017;
        public static final int airline_ho=0x7f040018;
        public static final int airline_hu=0x7f040019;
        public static final int airline_hx=0x7f04001a;
        public static final int airline_jd=0x7f04001b;
        public static final int airline_jl=0x7f04001c;
        public static final int airline_jr=0x7f04001d;
        public static final int airline_ka=0x7f04001e;
        public static final int airline_kn=0x7f04001f;
        public static final int airline_lh=0x7f040020;
        public static final int airline_lx=0x7f040021;
        public static final int airline_ly=0x7f040022;
        public static final int airline_mf=0x7f040023;
        public static final int airline_mh=0x7f040024;
        public static final int airline_mk=0x7f040025;
        public static final int airline_mu=0x7f040026;
        public static final int airline_nh=0x7f040027;
        public static final int airline_ns=0x7f040028;
        public static final int airline_nx=0x7f040029;
        public static final int airline_nz=0x7f04002a;
        public static final int airline_oq=0x7f04002b;
        public static final int airline_oz=0x7f04002c;
        public static final int airline_pr=0x7f04002d;
        public static final int airline_qf=0x7f04002e;
        public static final int airline_qr=0x7f04002f;
        public static final int airline_s7=0x7f040030;
        public static final int airline_sc=0x7f040031;
        public static final int airline_sq=0x7f040032;
        public static final int airline_su=0x7f040033;
        public static final int airline_tg=0x7f040034;
        public static final int airline_tk=0x7f040035;
        public static final int airline_tv=0x7f040036;
        public static final int airline_ua=0x7f040037;
        public static final int airline_vd=0x7f040038;
        public static final int airline_vn=0x7f040039;
        public static final int airline_vs=0x7f04003a;
        public static final int airline_zh=0x7f04003b;
        public static final int app_10=0x7f04003c;
        public static final int app_11=0x7f04003d;
        public static final int app_12=0x7f04003e;
        public static final int app_9=0x7f04003f;
        public static final int app_bk=0x7f040040;
        public static final int blank_1x1=0x7f040041;
        public static final int busy=0x7f040042;
        public static final int digital=0x7f040043;
        public static final int down=0x7f040044;
        public static final int flight_airline_bk=0x7f040045;
        public static final int flight_clock_backgroud=0x7f040046;
        public static final int flight_head_bottom=0x7f040047;
        public static final int flight_item_background=0x7f040048;
        public static final int flight_list_background=0x7f040049;
        public static final int flight_list_title=0x7f04004a;
        public static final int flight_status_check_over=0x7f04004b;
        public static final int flight_status_next_stop=0x7f04004c;
        public static final int flight_status_pre_check_in=0x7f04004d;
        public static final int flight_status_take_off=0x7f04004e;
        public static final int flight_title_background=0x7f04004f;
        public static final int ic_launcher=0x7f040050;
        public static final int ic_launcher_512=0x7f040051;
        public static final int up=0x7f040052;
        public static final int vip_welcome=0x7f040053;
        public static final int w_baoxue=0x7f040054;
        public static final int w_baoyu=0x7f040055;
        public static final int w_dabaoyu=0x7f040056;
        public static final int w_daxue=0x7f040057;
        public static final int w_dayu=0x7f040058;
        public static final int w_dongyu=0x7f040059;
        public static final int w_duoyun=0x7f04005a;
        public static final int w_leizhengyu=0x7f04005b;
        public static final int w_leizhengyubanyoubingbao=0x7f04005c;
        public static final int w_qing=0x7f04005d;
        public static final int w_qingzhuanduoyun=0x7f04005e;
        public static final int w_tedabaoyu=0x7f04005f;
        public static final int w_wu=0x7f040060;
        public static final int w_xiaoxue=0x7f040061;
        public static final int w_xiaoyu=0x7f040062;
        public static final int w_yeqing=0x7f040063;
        public static final int w_yin=0x7f040064;
        public static final int w_yujiaxue=0x7f040065;
        public static final int w_zhengxue=0x7f040066;
        public static final int w_zhengyu=0x7f040067;
        public static final int w_zhongxue=0x7f040068;
        public static final int w_zhongyu=0x7f040069;
    }
    public static final class id {
        public static final int back=0x7f050000;
        public static final int button1=0x7f050001;
        public static final int button2=0x7f050002;
    }
    public static final class layout {
        public static final int activity_bk=0x7f060000;
        public static final int activity_main=0x7f060001;
        public static final int activity_second_display=0x7f060002;
        public static final int activity_settting=0x7f060003;
        public static final int myprefs_back=0x7f060004;
        public static final int textentry=0x7f060005;
    }
    public static final class string {
        public static final int ad_content_wrong=0x7f070000;
        public static final int ad_is_loading=0x7f070001;
        public static final int ad_is_newest=0x7f070002;
        public static final int ad_is_reload=0x7f070003;
        public static final int ad_layout_load_completed=0x7f070004;
        public static final int ad_layout_loading=0x7f070005;
        public static final int ad_reload_ok=0x7f070006;
        public static final int ad_schedule_load_failed=0x7f070007;
        public static final int ad_schedule_load_ok=0x7f070008;
        public static final int ad_schedule_loading=0x7f070009;
        public static final int advance=0x7f07000a;
        public static final int app_name=0x7f07000b;
        public static final int app_setting=0x7f07000c;
        public static final int app_uninstall=0x7f07000d;
        public static final int app_version=0x7f07000e;
        public static final int auto_launch_off=0x7f07000f;
        public static final int auto_launch_on=0x7f070010;
        public static final int auto_launch_title=0x7f070011;
        public static final int cancel=0x7f070012;
        public static final int cannot_open_buffer=0x7f070013;
        public static final int cannot_open_file_Path=0x7f070014;
        public static final int check_failed=0x7f070015;
        public static final int choose_value=0x7f070016;
        public static final int confirm=0x7f070017;
        public static final int connection_offline=0x7f070018;
        public static final int connection_online=0x7f070019;
        public static final int connection_status=0x7f07001a;
        public static final int content_file_loading=0x7f07001b;
        public static final int content_file_upgrade_ok=0x7f07001c;
        public static final int content_file_upgrading=0x7f07001d;
        public static final int content_update_failed_please_retry=0x7f07001e;
        public static final int content_update_ok_please_wait_for_playing=0x7f07001f;
        public static final int control_create_failed=0x7f070020;
        public static final int current_time=0x7f070021;
        public static final int disable_profile=0x7f070022;
        public static final int download_completed=0x7f070023;
        public static final int download_failed=0x7f070024;
        public static final int downloading=0x7f070025;
        public static final int enable_profile=0x7f070026;
        public static final int enter_password=0x7f070027;
        public static final int enter_system_password=0x7f070028;
        public static final int exit=0x7f070029;
        public static final int failed=0x7f07002a;
        public static final int fill_out_text_field=0x7f07002b;
        public static final int force_use_nand=0x7f07002c;
        public static final int found_autoplay_dir=0x7f07002d;
        public static final int found_system_ota_package_loading=0x7f07002e;
        public static final int hour=0x7f07002f;
        public static final int is_checking=0x7f070030;
        public static final int list_language_title=0x7f070031;
        public static final int loading_msg=0x7f070032;
        public static final int local_files_check_completed=0x7f070033;
        public static final int local_version=0x7f070034;
        public static final int log_level=0x7f070035;
        public static final int minute=0x7f070036;
        public static final int minutes_later_to_poweron=0x7f070037;
        public static final int minutes_later_to_shutdown=0x7f070038;
        public static final int modify_device_name_from_remote=0x7f070039;
        public static final int my_group_name=0x7f07003a;
        public static final int my_memo=0x7f07003b;
        public static final int my_name_title=0x7f07003c;
        public static final int network_connect_failed=0x7f07003d;
        public static final int network_connecting=0x7f07003e;
        public static final int newest_app_downloading_failed=0x7f07003f;
        public static final int newest_app_ready_waiting_for_upgrading=0x7f070040;
        public static final int newest_system_ota_download_failed=0x7f070041;
        public static final int newest_system_ota_download_ready_fro_upgrading=0x7f070042;
        public static final int next_poweron=0x7f070043;
        public static final int next_shutdown=0x7f070044;
        public static final int no_define=0x7f070045;
        public static final int no_sync=0x7f070046;
        public static final int not_support_function=0x7f070047;
        public static final int not_support_remote_update_app=0x7f070048;
        public static final int okay=0x7f070049;
        public static final int optimize_deeply_on=0x7f07004a;
        public static final int password_wrong=0x7f07004b;
        public static final int please_insert_sd_or_other=0x7f07004c;
        public static final int power_on_set_failed=0x7f07004d;
        public static final int power_on_setting_ok=0x7f07004e;
        public static final int power_on_time=0x7f07004f;
        public static final int regitster_success=0x7f070050;
        public static final int schedule_check_failed=0x7f070051;
        public static final int schedule_check_ok=0x7f070052;
        public static final int second=0x7f070053;
        public static final int seconds_later_to_poweron=0x7f070054;
        public static final int seconds_later_to_shutdown=0x7f070055;
        public static final int server=0x7f070056;
        public static final int server_url_title=0x7f070057;
        public static final int set_my_name=0x7f070058;
        public static final int set_server_url=0x7f070059;
        public static final int set_storage_path_from_remote=0x7f07005a;
        public static final int setting_button=0x7f07005b;
        public static final int show_fps_when_text_marquee_on=0x7f07005c;
        public static final int show_notify_msg=0x7f07005d;
        public static final int start_checking=0x7f07005e;
        public static final int start_continue_downloading=0x7f07005f;
        public static final int start_download=0x7f070060;
        public static final int storage_capacity=0x7f070061;
        public static final int storage_path=0x7f070062;
        public static final int success=0x7f070063;
        public static final int sync_latest=0x7f070064;
        public static final int system_ota_package_ready_upgrading=0x7f070065;
        public static final int u_auto_set_wifi=0x7f070066;
        public static final int u_get_sys_log=0x7f070067;
        public static final int up_ready=0x7f070068;
        public static final int update_apk_auto_close_dialog_content=0x7f070069;
        public static final int update_apk_auto_close_dialog_title=0x7f07006a;
        public static final int update_mypref_completed=0x7f07006b;
        public static final int weather_unkown=0x7f07006c;
        public static final int weather_unkown_temperature=0x7f07006d;
        public static final int weather_unkown_wind=0x7f07006e;
        public static final int wifi_signal_level=0x7f07006f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int ButtonBar=0x7f080002;
        public static final int ButtonBarButton=0x7f080003;
        public static final int FullscreenTheme=0x7f080004;
        public static final int myprefs_style=0x7f080005;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarButtonStyle com.bradetra.adplayer:buttonBarButtonStyle}</code></td><td></td></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarStyle com.bradetra.adplayer:buttonBarStyle}</code></td><td></td></tr>
           </table>
           @see #ButtonBarContainerTheme_buttonBarButtonStyle
           @see #ButtonBarContainerTheme_buttonBarStyle
         */
        public static final int[] ButtonBarContainerTheme={
            0x7f020000, 0x7f020001
        };
        /**
          <p>This symbol is the offset where the {@link com.bradetra.adplayer.R.attr#buttonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".


          @attr name com.bradetra.adplayer:buttonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 0;
        /**
          <p>This symbol is the offset where the {@link com.bradetra.adplayer.R.attr#buttonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".


          @attr name com.bradetra.adplayer:buttonBarStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle = 1;
    };
    public static final class xml {
        public static final int file_paths=0x7f0a0000;
        public static final int myprefs=0x7f0a0001;
    }
}
