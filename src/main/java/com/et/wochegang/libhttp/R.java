package com.et.wochegang.libhttp;

public final class R {
	public static final class string {
		public static final int app_name=0x7f050000;
	}
	public static final class style {
		public final static int AppBaseTheme =0x7f060000;
		public final static int AppTheme =0x7f060001;
	}
}
