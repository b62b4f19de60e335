package com.gmail.indigolaboratory.icd9cmad;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int about = 2130837504;
        public static final int appicon = 2130837505;
        public static final int back = 2130837506;
        public static final int chooses = 2130837507;
        public static final int choosesgray = 2130837508;
        public static final int expand = 2130837509;
        public static final int find = 2130837510;
        public static final int findgray = 2130837511;
        public static final int foldergray = 2130837512;
        public static final int help = 2130837513;
        public static final int helpgray = 2130837514;
        public static final int home = 2130837515;
        public static final int homegray = 2130837516;
        public static final int medicon = 2130837517;
        public static final int myb_active = 2130837518;
        public static final int myb_focused = 2130837519;
        public static final int myb_inactive = 2130837520;
        public static final int myb_states = 2130837521;
        public static final int sinfo = 2130837522;
        public static final int topgradient = 2130837523;
    }

    public static final class id {
        public static final int adBuy0 = 2131099655;
        public static final int adL1 = 2131099649;
        public static final int adRunAppBt = 2131099653;
        public static final int adTimer = 2131099652;
        public static final int adWaitText = 2131099651;
        public static final int adWaitText1 = 2131099654;
        public static final int adWaitText2 = 2131099656;
        public static final int addtochooses = 2131099694;
        public static final int back = 2131099684;
        public static final int banner_adview = 2131099650;
        public static final int banner_adview1 = 2131099657;
        public static final int banner_adview2 = 2131099673;
        public static final int bottomline = 2131099666;
        public static final int bottomline1 = 2131099685;
        public static final int buttonLayout = 2131099688;
        public static final int chooses = 2131099680;
        public static final int code = 2131099692;
        public static final int expand = 2131099690;
        public static final int find = 2131099679;
        public static final int helpback = 2131099665;
        public static final int helpbottomline1 = 2131099667;
        public static final int helpicon = 2131099659;
        public static final int helplevelinfo = 2131099664;
        public static final int helplinearLayout1 = 2131099668;
        public static final int helptextView1 = 2131099660;
        public static final int helptop = 2131099661;
        public static final int helptopinfo = 2131099663;
        public static final int helptoppanel = 2131099658;
        public static final int helptoppanel1 = 2131099662;
        public static final int home = 2131099677;
        public static final int icon = 2131099675;
        public static final int info = 2131099691;
        public static final int levelinfo = 2131099683;
        public static final int leveltopinfo = 2131099681;
        public static final int linearLayout1 = 2131099686;
        public static final int list = 2131099687;
        public static final int name = 2131099693;
        public static final int textView1 = 2131099671;
        public static final int textView2 = 2131099672;
        public static final int texts = 2131099689;
        public static final int top = 2131099676;
        public static final int topinfo = 2131099682;
        public static final int toppanel = 2131099674;
        public static final int webviewabout = 2131099648;
        public static final int webviewhelp = 2131099669;
        public static final int webviewinfo = 2131099670;
        public static final int wordtosearch = 2131099678;
    }

    public static final class layout {
        public static final int aboutdialog = 2130903040;
        public static final int ad = 2130903041;
        public static final int helpdialog = 2130903042;
        public static final int infodialog = 2130903043;
        public static final int infoitem = 2130903044;
        public static final int main = 2130903045;
        public static final int result = 2130903046;
    }

    public static final class raw {
        public static final int about = 2130968576;
        public static final int help = 2130968577;
    }

    public static final class string {
        public static final int adBuy = 2131034121;
        public static final int adStart = 2131034118;
        public static final int adWait30 = 2131034119;
        public static final int adWait5 = 2131034120;
        public static final int app_name = 2131034112;
        public static final int app_title = 2131034113;
        public static final int btn_cancel = 2131034136;
        public static final int btn_no = 2131034138;
        public static final int btn_ok = 2131034135;
        public static final int btn_yes = 2131034137;
        public static final int homename_chooses = 2131034139;
        public static final int homename_find = 2131034141;
        public static final int homename_home = 2131034140;
        public static final int loaddata_first = 2131034126;
        public static final int loaddata_upgrade = 2131034125;
        public static final int log_load_main_table = 2131034122;
        public static final int log_load_main_table_done = 2131034123;
        public static final int log_upgrade_database = 2131034124;
        public static final int menu_about = 2131034146;
        public static final int menu_back = 2131034143;
        public static final int menu_chooses = 2131034145;
        public static final int menu_help = 2131034147;
        public static final int menu_home = 2131034144;
        public static final int menu_search = 2131034142;
        public static final int mesdelchooses = 2131034133;
        public static final int mesdelchoosesend = 2131034134;
        public static final int mesfind2 = 2131034127;
        public static final int mesnochooses = 2131034131;
        public static final int mesnotfound = 2131034132;
        public static final int messtring = 2131034128;
        public static final int messtringadd = 2131034129;
        public static final int messtringdel = 2131034130;
        public static final int title_about = 2131034114;
        public static final int title_help = 2131034116;
        public static final int title_info = 2131034115;
        public static final int title_yesno = 2131034117;
    }
}
