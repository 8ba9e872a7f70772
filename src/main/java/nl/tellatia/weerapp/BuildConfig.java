package nl.tellatia.weerapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
