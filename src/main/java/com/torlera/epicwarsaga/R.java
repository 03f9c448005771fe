package com.torlera.epicwarsaga;

public final class R
{
    public static final class attr
    {
    }
    public static final class drawable
    {
        public static final int close=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int splash_first=0x7f020002;
    }
    public static final class string
    {
        public static final int app_name=0x7f030001;
        public static final int billing_not_supported_message=0x7f030003;
        public static final int billing_not_supported_title=0x7f030002;
        public static final int cannot_connect_message=0x7f030005;
        public static final int cannot_connect_title=0x7f030004;
        public static final int clear_state=0x7f03000d;
        public static final int close=0x7f03000c;
        public static final int crash_preamble=0x7f030008;
        public static final int crash_subject=0x7f030007;
        public static final int crashed=0x7f03000a;
        public static final int crashtitle=0x7f030009;
        public static final int get_log_failed=0x7f030010;
        public static final int getting_log=0x7f03000e;
        public static final int hello=0x7f030000;
        public static final int report=0x7f03000b;
        public static final int restoring_transactions=0x7f030006;
        public static final int starting_email=0x7f03000f;
    }
}
