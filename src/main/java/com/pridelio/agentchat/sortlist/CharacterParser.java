/*
 * Converts text through one ICU transliterator chain built per instance: Han-Latin gives toned
 * pinyin, Latin-ASCII drops the tone marks, Lower lowercases, and the last rule deletes
 * whitespace.
 */
package com.pridelio.agentchat.sortlist;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into lower-case pinyin without tones or spaces, e.g. "北京" gives "beijing";
 * other characters pass through.
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator transliterator =
            Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower; [:White_Space:] Remove");

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return transliterator.transliterate(text);
    }
}
