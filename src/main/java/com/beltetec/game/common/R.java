package com.beltetec.game.common;

public final class R {
    private R() {}

    public static final class string {
        // Prevent instantiation.
        private string() {}

        public static final int app_name = 2131427334;
    }

    public static final class drawable {
        // Prevent instantiation.
        private drawable() {}

        public static final int rofl_advise = 2131034148;
        public static final int rofl_advise_h = 2131034149;
        public static final int rofl_logo = 2131034150;
    }

    public static final class raw {
        // Prevent instantiation.
        private raw() {}

        public static final int cheer = 2131361792;
    }
}
