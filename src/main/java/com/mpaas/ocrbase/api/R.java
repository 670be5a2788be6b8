package com.mpaas.ocrbase.api;

public final class R {
	
	public static final class string {
		public static final int license_tip_illegal = 2130837504;
		public static final int license_tip_illegal_overdue = 2130837505;
		public static final int license_tip_illegal_properties = 2130837506;
		public static final int license_tip_illegal_success = 2130837507;
		public static final int license_tip_illegal_trial = 2130837508;
		public static final int license_tip_illegal_version = 2130837509;
	}
}
