package com.dalbemex.findq8;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
