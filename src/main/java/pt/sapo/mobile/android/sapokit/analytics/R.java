package pt.sapo.mobile.android.sapokit.analytics;

/**
 * Aapt tool generated class
 */
public final class R {
    public static final class bool {
        public static final int sapokit_config_use_analytics = 0x7f060000;
        public static final int sapokit_config_use_errors = 0x7f060003;
        public static final int sapokit_config_use_notification = 0x7f060001;
        public static final int sapokit_config_use_update = 0x7f060002;
        public static final int sapokit_analytics_enable_manual_dispatch = 0x7f060004;
    }

    public static final class integer {
        public static final int sapokit_network_connection_timeout_in_seconds = 0x7f070000;
        public static final int sapokit_network_socket_timeout_in_seconds = 0x7f070001;
        public static final int sapokit_analytics_cumulative_value_in_millis = 0x7f070004;
        public static final int sapokit_analytics_dispatch_interval_in_millis = 0x7f070003;
        public static final int sapokit_analytics_session_time_in_millis = 0x7f070002;
    }

    public static final class string {
        public static final int pt_sapo_mobile_android_sapokit_common_Log_level = 0x7f050000;
        public static final int sapokit_token = 0x7f050001;
        public static final int sapokit_no_network_connection = 0x7f050002;
        public static final int sapokit_no_server_connection = 0x7f050003;
        public static final int sapokit_unknown_error = 0x7f050004;
        public static final int sapokit_update_title = 0x7f05000f;
        public static final int sapokit_update_description = 0x7f050010;
        public static final int sapokit_notification_ticker_text = 0x7f050011;
        public static final int default_data_validity_in_minutes = 0x7f050012;
        public static final int sapokit_backoffice_update_service_url = 0x7f05000b;
        public static final int sapokit_backoffice_notification_service_url = 0x7f05000c;
        public static final int sapokit_backoffice_error_tracking_service_url = 0x7f05000d;
        public static final int sapokit_gcm_provider_authority = 0x7f05000e;
        public static final int sapokit_network_client_id_key = 0x7f050013;
        public static final int sapokit_network_json_arg_key = 0x7f050014;
        public static final int sapokit_network_client_id = 0x7f050015;
        public static final int sapokit_network_thumbs_url = 0x7f050016;
        public static final int sapokit_network_thumbs_url_width_height = 0x7f050017;
        public static final int sapokit_network_thumbs_url_height = 0x7f050018;
        public static final int sapokit_network_error_connection_mandatory = 0x7f050019;
        public static final int sapokit_network_error_connection_optional = 0x7f05001a;
        public static final int sapokit_network_error_auth = 0x7f05001b;
        public static final int sapokit_network_error_oauth = 0x7f05001c;
        public static final int sapokit_analytics_log_level = 0x7f050026;
        public static final int sapokit_analytics_domain = 0x7f050027;
        public static final int sapokit_analytics_app_name = 0x7f050028;
        public static final int sapokit_analytics_dispatch_type = 0x7f050029;
    }

}
