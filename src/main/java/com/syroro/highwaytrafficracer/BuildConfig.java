package com.syroro.highwaytrafficracer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
