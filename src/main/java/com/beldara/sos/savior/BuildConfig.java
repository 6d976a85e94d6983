package com.beldara.sos.savior;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
