package com.velsavio.angerofstick2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
