package com.pelvador.httpclient;

public final class R {

    private R() {
    }

    public static final class xml {

        public static final int network_security_config = 2131755008;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558443;

        private string() {
        }
    }
}
