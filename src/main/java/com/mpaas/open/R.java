package com.mpaas.open;

public final class R  {

	public static final class string {
		public static final int auth_loading = 671350784;
		public static final int cancel = 671350785;
		public static final int stay_here = 671350786;
		public static final int timeout = 671350787;
		public static final int trade_download = 671350788;
		public static final int trade_forbid_content = 671350789;
		public static final int trade_forbid_title = 671350790;
	}

	public static final class layout {
		public static final int activity_mp_auth = 671285248;
	}

	public static final class id {
		public static final int auth = 671416322;
		public static final int cancel = 671416323;
		public static final int layout = 671416320;
		public static final int progress = 671416321;
	}

	public static final class drawable {
		public static final int cancel = 671219712;
	}
	
	public static final class attr {

	}
}
