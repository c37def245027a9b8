package com.obsatro.navapp;

public final class Build {
    public static final class Version {
        /**
         * 3 and above use the new protocol, in which nested data objects come back as proxies.
         */
        public static final int API_LEVEL = 3;
    }
}
