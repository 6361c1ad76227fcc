package com.pellarel.muslim;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
