package com.velbetro.buylist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
