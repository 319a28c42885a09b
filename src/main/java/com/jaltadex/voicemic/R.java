package com.jaltadex.voicemic;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int accent_2 = 2131034138;
        public static int accent_dark = 2131034139;
        public static int accent_glow = 2131034140;
        public static int bg = 2131034149;
        public static int border = 2131034150;
        public static int bottom_nav_item = 2131034151;
        public static int charcoal_btn = 2131034170;
        public static int charcoal_btn_pressed = 2131034171;
        public static int danger = 2131034172;
        public static int danger_dark = 2131034173;
        public static int divider = 2131034216;
        public static int heading_ink = 2131034221;
        public static int ic_launcher_background = 2131034224;
        public static int ink = 2131034225;
        public static int muted = 2131034880;
        public static int on_bg = 2131034883;
        public static int placeholder = 2131034884;
        public static int seg_bg = 2131034899;
        public static int seg_stroke = 2131034900;
        public static int seg_text = 2131034901;
        public static int sky = 2131034902;
        public static int sky_dark = 2131034903;
        public static int sky_light = 2131034904;
        public static int sky_wash = 2131034905;
        public static int success = 2131034906;
        public static int success_dark = 2131034907;
        public static int surface = 2131034908;
        public static int surface_2 = 2131034909;
        public static int surface_alt = 2131034910;
        public static int switch_thumb = 2131034911;
        public static int switch_track = 2131034918;
        public static int warn = 2131034921;
        public static int white = 2131034922;

        private color() {
        }
    }

    public static final class drawable {
        public static int jaltadex_icon = 2131165303;
        public static int avatar_circle = 2131165304;
        public static int btn_primary_pill = 2131165311;
        public static int btn_primary_pill_disabled = 2131165312;
        public static int btn_secondary_pill = 2131165317;
        public static int dot_pill = 2131165323;
        public static int field_bg = 2131165324;
        public static int ic_back = 2131165326;
        public static int ic_check = 2131165333;
        public static int ic_chevron_right = 2131165334;
        public static int ic_close = 2131165337;
        public static int ic_copy = 2131165338;
        public static int ic_credit = 2131165339;
        public static int ic_delete = 2131165340;
        public static int ic_google = 2131165341;
        public static int ic_lock = 2131165343;
        public static int ic_menu_hamburger = 2131165347;
        public static int ic_mic = 2131165348;
        public static int ic_nav_feedback = 2131165353;
        public static int ic_nav_format = 2131165354;
        public static int ic_nav_history = 2131165355;
        public static int ic_nav_profile = 2131165356;
        public static int ic_nav_report = 2131165357;
        public static int ic_nav_settings = 2131165358;
        public static int ic_nav_status = 2131165359;
        public static int ic_nav_usage = 2131165360;
        public static int ic_nav_vocab = 2131165361;
        public static int ic_paste = 2131165362;
        public static int ic_pause = 2131165363;
        public static int ic_play = 2131165364;
        public static int ic_share = 2131165366;
        public static int ic_status_a11y = 2131165367;
        public static int ic_status_account = 2131165368;
        public static int ic_status_battery = 2131165369;
        public static int ic_status_notif = 2131165370;
        public static int ic_tab_listen = 2131165371;
        public static int ic_tab_mic = 2131165372;
        public static int ic_upgrade = 2131165373;
        public static int ic_widget_listen = 2131165374;
        public static int ic_widget_mic = 2131165375;
        public static int nav_item_bg = 2131165435;
        public static int step_badge_done = 2131165450;
        public static int step_badge_pending = 2131165451;
        public static int tryit_card_bg = 2131165455;
        public static int widget_bg = 2131165456;
        public static int widget_btn_off = 2131165457;
        public static int widget_btn_on = 2131165458;

        private drawable() {
        }
    }

    public static final class font {
        public static int dm_mono_medium = 2131230720;
        public static int dm_mono_regular = 2131230721;
        public static int dm_sans_bold = 2131230722;
        public static int dm_sans_medium = 2131230723;
        public static int dm_sans_regular = 2131230724;
        public static int fraunces_medium = 2131230725;
        public static int fraunces_semibold = 2131230726;

        private font() {
        }
    }

    public static final class id {
        public static int accBtn = 2131296270;
        public static int accCheck = 2131296271;
        public static int accChip = 2131296272;
        public static int accNum = 2131296273;
        public static int accReason = 2131296274;
        public static int accountStatus = 2131296309;
        public static int actions = 2131296330;
        public static int avatar = 2131296349;
        public static int battBtn = 2131296352;
        public static int battCheck = 2131296353;
        public static int battChip = 2131296354;
        public static int battNum = 2131296355;
        public static int battReason = 2131296356;
        public static int bigStatus = 2131296360;
        public static int bottomNav = 2131296363;
        public static int btnAction = 2131296373;
        public static int btnAdd = 2131296374;
        public static int btnBack = 2131296375;
        public static int btnClear = 2131296376;
        public static int btnClearAll = 2131296377;
        public static int btnClose = 2131296378;
        public static int btnContinue = 2131296379;
        public static int btnCopy = 2131296380;
        public static int btnDone = 2131296381;
        public static int btnGetStarted = 2131296382;
        public static int btnGoogle = 2131296383;
        public static int btnHapticHeavy = 2131296384;
        public static int btnHapticLight = 2131296385;
        public static int btnHapticNormal = 2131296386;
        public static int btnListen = 2131296387;
        public static int btnPaste = 2131296388;
        public static int btnPlayPause = 2131296389;
        public static int btnPrimary = 2131296390;
        public static int btnSecondary = 2131296391;
        public static int btnSendFeedback = 2131296392;
        public static int btnShare = 2131296393;
        public static int btnShareAudio = 2131296394;
        public static int btnSideLeft = 2131296395;
        public static int btnSideRight = 2131296396;
        public static int btnSignOut = 2131296397;
        public static int bubblePreviewContainer = 2131296398;
        public static int check = 2131296412;
        public static int chipGroup = 2131296415;
        public static int content = 2131296428;
        public static int costLine = 2131296434;
        public static int counter = 2131296435;
        public static int credits = 2131296438;
        public static int creditsBar = 2131296439;
        public static int creditsBlock = 2131296440;
        public static int creditsPct = 2131296441;
        public static int creditsSub = 2131296442;
        public static int divider = 2131296467;
        public static int dividerBilling = 2131296468;
        public static int dividerSignOut = 2131296469;
        public static int dots = 2131296470;
        public static int email = 2131296488;
        public static int emailInput = 2131296489;
        public static int emailSection = 2131296490;
        public static int emptyAction = 2131296492;
        public static int emptyBody = 2131296493;
        public static int emptyHint = 2131296494;
        public static int emptyState = 2131296495;
        public static int emptyTitle = 2131296496;
        public static int errorText = 2131296501;
        public static int feedbackField = 2131296507;
        public static int fileName = 2131296508;
        public static int fmtList = 2131296521;
        public static int footerVersion = 2131296522;
        public static int formattingValue = 2131296524;
        public static int generating = 2131296528;
        public static int headingText = 2131296538;
        public static int headline = 2131296539;
        public static int inputTerm = 2131296556;
        public static int itemCopy = 2131296561;
        public static int itemDelete = 2131296562;
        public static int itemMeta = 2131296563;
        public static int itemText = 2131296564;
        public static int label = 2131296568;
        public static int labelHapticStrength = 2131296569;
        public static int labelShrinkAmount = 2131296570;
        public static int labelStream = 2131296571;
        public static int langName = 2131296573;
        public static int langPicker = 2131296574;
        public static int linkBack = 2131296582;
        public static int linkEmailInstead = 2131296583;
        public static int linkSignIn = 2131296584;
        public static int linkSkip = 2131296585;
        public static int loading = 2131296588;
        public static int messageAction = 2131296616;
        public static int messageBox = 2131296617;
        public static int messageText = 2131296618;
        public static int micBtn = 2131296619;
        public static int micCheck = 2131296620;
        public static int micChip = 2131296621;
        public static int micNum = 2131296622;
        public static int micReason = 2131296623;
        public static int missingList = 2131296626;
        public static int notifBtn = 2131296673;
        public static int notifCheck = 2131296674;
        public static int notifChip = 2131296675;
        public static int notifNum = 2131296676;
        public static int notifReason = 2131296677;
        public static int overlayBtn = 2131296700;
        public static int overlayChevron = 2131296701;
        public static int overlayContent = 2131296702;
        public static int pager = 2131296705;
        public static int passwordInput = 2131296711;
        public static int plan = 2131296718;
        public static int playerCard = 2131296719;
        public static int progressText = 2131296724;
        public static int recentEmpty = 2131296729;
        public static int recentHeader = 2131296730;
        public static int recentList = 2131296731;
        public static int recycler = 2131296733;
        public static int resetPositionBtn = 2131296735;
        public static int resultCard = 2131296736;
        public static int resultText = 2131296737;
        public static int root = 2131296743;
        public static int row = 2131296745;
        public static int rowAccessibility = 2131296746;
        public static int rowBattery = 2131296747;
        public static int rowBilling = 2131296748;
        public static int rowFeedback = 2131296749;
        public static int rowFormatting = 2131296750;
        public static int rowLanguage = 2131296751;
        public static int rowMic = 2131296752;
        public static int rowNotif = 2131296753;
        public static int rowOverlayHeader = 2131296754;
        public static int rowReplayTour = 2131296755;
        public static int rowReport = 2131296756;
        public static int rowRoot = 2131296757;
        public static int rowSettings = 2131296758;
        public static int rowSignOut = 2131296759;
        public static int rowStatus = 2131296760;
        public static int rowVocab = 2131296761;
        public static int rowVocabulary = 2131296762;
        public static int screenTitle = 2131296769;
        public static int sectionLabel = 2131296785;
        public static int seeAllBtn = 2131296786;
        public static int seek = 2131296787;
        public static int settingsEmail = 2131296791;
        public static int settingsPlan = 2131296792;
        public static int setupBar = 2131296793;
        public static int setupCard = 2131296794;
        public static int setupProgress = 2131296795;
        public static int setupRows = 2131296796;
        public static int signinBtn = 2131296803;
        public static int signinChip = 2131296804;
        public static int signinReason = 2131296805;
        public static int signinWhy = 2131296806;
        public static int sliderAnimSpeed = 2131296811;
        public static int sliderOpacity = 2131296812;
        public static int sliderScale = 2131296813;
        public static int sliderShrink = 2131296814;
        public static int sliderStream = 2131296815;
        public static int sliderWaveform = 2131296816;
        public static int speed08 = 2131296824;
        public static int speed10 = 2131296825;
        public static int speed125 = 2131296826;
        public static int speed15 = 2131296827;
        public static int speedGroup = 2131296828;
        public static int statCard = 2131296843;
        public static int statTime = 2131296844;
        public static int statWords = 2131296845;
        public static int statusChip = 2131296848;
        public static int statusDot = 2131296849;
        public static int stepAction = 2131296850;
        public static int stepBadge = 2131296851;
        public static int stepLabel = 2131296852;
        public static int stepSub = 2131296853;
        public static int stepTitle = 2131296854;
        public static int sub = 2131296857;
        public static int subText = 2131296858;
        public static int subtitle = 2131296861;
        public static int summaryText = 2131296862;
        public static int switchAiSummary = 2131296864;
        public static int switchAnalytics = 2131296865;
        public static int switchCard = 2131296866;
        public static int switchClipboard = 2131296867;
        public static int switchEnable = 2131296868;
        public static int switchHaptics = 2131296869;
        public static int switchIdleShrink = 2131296870;
        public static int switchStreaming = 2131296871;
        public static int switchUndo = 2131296872;
        public static int switchUpdates = 2131296873;
        public static int tabHost = 2131296874;
        public static int tab_dictate = 2131296876;
        public static int tab_history = 2131296877;
        public static int tab_listen = 2131296878;
        public static int tab_you = 2131296879;
        public static int textInput = 2131296896;
        public static int timeText = 2131296911;
        public static int title = 2131296912;
        public static int toggleHaptic = 2131296916;
        public static int toggleSide = 2131296917;
        public static int tryCard = 2131296932;
        public static int tryHint = 2131296933;
        public static int tryInput = 2131296934;
        public static int updateBanner = 2131296939;
        public static int updateBannerText = 2131296940;
        public static int updateVersionLabel = 2131296941;
        public static int valueFormatting = 2131296943;
        public static int valueFormattingSub = 2131296944;
        public static int valueLanguage = 2131296945;
        public static int valueVocabulary = 2131296946;
        public static int vocabValue = 2131296956;
        public static int voiceName = 2131296957;
        public static int voicePicker = 2131296958;
        public static int widgetListen = 2131296960;
        public static int widgetStatus = 2131296961;
        public static int widgetToggle = 2131296962;
        public static int working = 2131296966;
        public static int workingText = 2131296967;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_feedback = 2131492892;
        public static int activity_formatting = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_onboarding = 2131492895;
        public static int activity_settings = 2131492896;
        public static int activity_share = 2131492897;
        public static int activity_status = 2131492898;
        public static int activity_vocabulary = 2131492899;
        public static int fragment_dictate = 2131492918;
        public static int fragment_history = 2131492919;
        public static int fragment_listen = 2131492920;
        public static int fragment_permissions = 2131492921;
        public static int fragment_ready = 2131492922;
        public static int fragment_signin = 2131492923;
        public static int fragment_welcome = 2131492924;
        public static int fragment_you = 2131492925;
        public static int item_formatting_row = 2131492928;
        public static int item_history = 2131492929;
        public static int item_setup_step = 2131492930;
        public static int widget_dictation = 2131492992;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accessibility_desc = 2131820571;
        public static int accessibility_label = 2131820572;
        public static int app_name = 2131820574;
        public static int process_text_label = 2131820710;
        public static int share_label = 2131820715;
        public static int tile_label = 2131820719;
        public static int widget_description = 2131820720;

        private string() {
        }
    }

    public static final class style {
        public static int Body = 2131886367;
        public static int BodyMuted = 2131886368;
        public static int BottomNavIndicator = 2131886369;
        public static int BottomNavLabel = 2131886370;
        public static int BtnPrimaryPill = 2131886371;
        public static int BtnSecondaryPill = 2131886372;
        public static int BtnTextLink = 2131886373;
        public static int Card = 2131886374;
        public static int CardWhite = 2131886378;
        public static int DrawerQuickCell = 2131886379;
        public static int DrawerQuickIcon = 2131886380;
        public static int DrawerQuickLabel = 2131886381;
        public static int DrawerRow = 2131886382;
        public static int DrawerRowIcon = 2131886383;
        public static int DrawerRowLabel = 2131886384;
        public static int FieldInput = 2131886385;
        public static int FieldLabel = 2131886386;
        public static int Heading = 2131886387;
        public static int HeadingMedium = 2131886388;
        public static int ListRow = 2131886389;
        public static int ListRowChevron = 2131886390;
        public static int ListRowIcon = 2131886391;
        public static int ListRowLabel = 2131886392;
        public static int MonoLabel = 2131886413;
        public static int MonoLabel_Sky = 2131886414;
        public static int PageTitle = 2131886415;
        public static int RowDivider = 2131886430;
        public static int SectionLabel = 2131886448;
        public static int SegBtn = 2131886449;
        public static int SettingSubtitle = 2131886450;
        public static int SettingTitle = 2131886451;
        public static int SettingTitleBlock = 2131886452;
        public static int SmallPill = 2131886515;
        public static int SmallPillPrimary = 2131886516;
        public static int StepBadge = 2131886517;
        public static int StepBtn = 2131886518;
        public static int StepSubtitle = 2131886519;
        public static int StepTitle = 2131886520;
        public static int Theme_JaltadexVoice = 2131886663;
        public static int Theme_JaltadexVoice_Transparent = 2131886664;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 2132017152;
        public static int file_paths = 2132017153;
        public static int widget_dictation_info = 2132017155;

        private xml() {
        }
    }
}
