package com.dorratra.hybsc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
