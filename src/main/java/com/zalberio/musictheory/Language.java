/*
 * Integer constants number the supported languages from 0 to 4 in a fixed order.
 */
package com.zalberio.musictheory;

/**
 * Languages supported by the app
 */
public class Language {

    /**
     * Equals ENGLISH, so the default language is English.
     */
    public static final int DEFAULT_LANGUAGE = 0;

    public static final int ENGLISH = 0;
    public static final int FRENCH = 1;
    public static final int SPANISH = 2;
    public static final int GERMAN = 3;
    public static final int LATIN = 4;

}
