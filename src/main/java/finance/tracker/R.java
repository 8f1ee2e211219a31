package finance.tracker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int calculator=0x7f020000;
        public static final int currency_dollar=0x7f020001;
        public static final int glass=0x7f020002;
        public static final int graph=0x7f020003;
        public static final int help=0x7f020004;
        public static final int ic_tab_historical=0x7f020005;
        public static final int ic_tab_recurring=0x7f020006;
        public static final int ic_tab_today=0x7f020007;
        public static final int icon=0x7f020008;
    }
    public static final class id {
        public static final int about=0x7f070016;
        public static final int aboutWV=0x7f070001;
        public static final int about_dialog_layout=0x7f070000;
        public static final int calHelp=0x7f070006;
        public static final int changeDate=0x7f070005;
        public static final int changeRecDate=0x7f070008;
        public static final int changeTimes=0x7f070009;
        public static final int dateDisplay=0x7f070004;
        public static final int deleteInstructions=0x7f070015;
        public static final int enterHelp=0x7f070012;
        public static final int historical_layout=0x7f070003;
        public static final int minRepeatsQty=0x7f070002;
        public static final int quit=0x7f070017;
        public static final int recHelp=0x7f07000a;
        public static final int recurring_layout=0x7f070007;
        public static final int todayTotal=0x7f070014;
        public static final int todayTotalDesc=0x7f070013;
        public static final int today_layout=0x7f07000f;
        public static final int totalLastYear=0x7f07000e;
        public static final int totalLastYearDesc=0x7f07000d;
        public static final int totalThisReport=0x7f07000c;
        public static final int totalThisReportDesc=0x7f07000b;
        public static final int userAmount=0x7f070011;
        public static final int userText=0x7f070010;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int change_times_dialog=0x7f030001;
        public static final int historical_activity=0x7f030002;
        public static final int main=0x7f030003;
        public static final int recurring_activity=0x7f030004;
        public static final int today_activity=0x7f030005;
    }
    public static final class menu {
        public static final int main_menu=0x7f060000;
    }
    public static final class string {
        public static final int about=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int calHelp=0x7f040009;
        public static final int changeDate=0x7f040007;
        public static final int changeMin=0x7f040008;
        public static final int changeTimesInstr=0x7f04000f;
        public static final int change_dialog_cancel=0x7f040011;
        public static final int change_dialog_ok=0x7f040010;
        public static final int dateDisplay=0x7f040005;
        public static final int deleteInstructions=0x7f04000d;
        public static final int enterHelp=0x7f04000b;
        public static final int help_dialog_ok=0x7f04000c;
        public static final int historical=0x7f040002;
        public static final int recHelp=0x7f04000a;
        public static final int recurring=0x7f040003;
        public static final int recurringDateDisplay=0x7f040006;
        public static final int today=0x7f040001;
        public static final int todayTotalDesc=0x7f04000e;
        public static final int totalLastYearDesc=0x7f040013;
        public static final int totalThisReportDesc=0x7f040012;
    }
    public static final class style {
        public static final int AutoCompleteTextViewLight=0x7f050000;
        public static final int Theme_Light_Workaround=0x7f050002;
        public static final int Widget_DropDownItemLight=0x7f050001;
    }
}
