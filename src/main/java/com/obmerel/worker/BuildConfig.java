package com.obmerel.worker;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
