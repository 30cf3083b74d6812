package com.dravefen.jpush;

public final class R {

    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back = 2130837725;
        public static final int jpush_ic_richpush_actionbar_divider = 2130837726;
        public static final int jpush_richpush_btn_selector = 2130837727;
        public static final int jpush_richpush_progressbar = 2130837728;
    }

    public static final class layout {
        public static final int jpush_popwin_layout = 2130903137;
        public static final int jpush_webview_layout = 2130903138;
    }

    public static final class style {
        public static final int MyDialogStyle = 2131362010;
    }

    public static final class id {
        public static final int actionbarLayoutId = 2131624330;
        public static final int fullWebView = 2131624336;
        public static final int imgRichpushBtnBack = 2131624332;
        public static final int imgView = 2131624333;
        public static final int popLayoutId = 2131624328;
        public static final int pushPrograssBar = 2131624335;
        public static final int rlRichpushTitleBar = 2131624331;
        public static final int tvRichpushTitle = 2131624334;
        public static final int wvPopwin = 2131624329;
    }

    public static final class string {
        public static final int app_name = 2131230753;
    }
}
