package com.milebex.thunder2015;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
