package com.velrario.walkiepoc;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int gray_dark = 2131034206;
        public static int gray_light = 2131034207;
        public static int gray_medium = 2131034208;
        public static int green_dark = 2131034209;
        public static int green_light = 2131034210;
        public static int green_primary = 2131034211;
        public static int green_surface = 2131034212;
        public static int orange_warning = 2131034868;
        public static int red_error = 2131034877;
        public static int white = 2131034892;

        private color() {}
    }

    public static final class drawable {
        public static int circle_green = 2131165313;
        public static int circle_orange = 2131165314;
        public static int ic_groups = 2131165329;
        public static int ic_hearing = 2131165330;
        public static int ic_hearing_disabled = 2131165331;
        public static int ic_launcher_background = 2131165333;
        public static int ic_launcher_foreground = 2131165334;
        public static int ic_lock = 2131165335;
        public static int ic_lock_open = 2131165336;
        public static int ic_mic = 2131165340;
        public static int ic_mic_boost = 2131165341;
        public static int ic_settings = 2131165347;
        public static int ic_share = 2131165348;
        public static int ic_signal_good = 2131165349;
        public static int ic_speaker = 2131165350;
        public static int ic_volume = 2131165351;
        public static int ic_volume_off = 2131165352;
        public static int room_code_background = 2131165425;

        private drawable() {}
    }

    public static final class id {
        public static int bottomButtons = 2131230814;
        public static int btnAddGroup = 2131230819;
        public static int btnAudioOutput = 2131230820;
        public static int btnAudioQuality = 2131230821;
        public static int btnClearLogs = 2131230822;
        public static int btnConnect = 2131230823;
        public static int btnCopyLogs = 2131230824;
        public static int btnCreateHotspot = 2131230825;
        public static int btnJoinNetwork = 2131230826;
        public static int btnJoinRoom = 2131230827;
        public static int btnKick = 2131230828;
        public static int btnKidsMode = 2131230829;
        public static int btnManageGroups = 2131230830;
        public static int btnMicGain = 2131230831;
        public static int btnMute = 2131230832;
        public static int btnPTT = 2131230833;
        public static int btnRemoveGroup = 2131230834;
        public static int btnShareRoom = 2131230835;
        public static int btnStartHost = 2131230836;
        public static int btnTestAws = 2131230837;
        public static int cbRequireApproval = 2131230843;
        public static int connectionInfo = 2131230864;
        public static int etClientName = 2131230921;
        public static int etGroupName = 2131230922;
        public static int etHostIp = 2131230923;
        public static int etRoomCode = 2131230924;
        public static int etServerName = 2131230925;
        public static int groupsContainer = 2131230954;
        public static int header = 2131230955;
        public static int hostsContainer = 2131230963;
        public static int progressBar = 2131231103;
        public static int roomCodeContainer = 2131231115;
        public static int signalIndicator = 2131231147;
        public static int spinnerHostGroup = 2131231159;
        public static int statusIndicator = 2131231176;
        public static int tvBuildVersion = 2131231228;
        public static int tvChannelBusy = 2131231229;
        public static int tvClientIp = 2131231230;
        public static int tvClientName = 2131231231;
        public static int tvConnectionType = 2131231232;
        public static int tvGroupInfo = 2131231233;
        public static int tvHint = 2131231234;
        public static int tvLogs = 2131231235;
        public static int tvNetworkInfo = 2131231236;
        public static int tvNoHosts = 2131231237;
        public static int tvRoomCode = 2131231238;
        public static int tvSearching = 2131231239;
        public static int tvSignalIcon = 2131231240;
        public static int tvSignalText = 2131231241;
        public static int tvSpeaking = 2131231242;
        public static int tvStatus = 2131231243;
        public static int tvUsersCount = 2131231244;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_create_host = 2131427373;
        public static int dialog_join = 2131427374;
        public static int dialog_join_room_code = 2131427375;
        public static int dialog_logs = 2131427376;
        public static int item_client = 2131427379;
        public static int item_group_input = 2131427380;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static int Theme_WalkiePOC = 2131755633;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131886080;

        private xml() {}
    }
}
