package com.galratix.app.xperiavrplayer.resources;

public final class R {
    public static final class xml {
        public static final int network_sec_config = 0x7f0d0000;

        private xml() {
        }
    }

    private R() {
    }
}
