package ru.bellato.sniperfull;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
