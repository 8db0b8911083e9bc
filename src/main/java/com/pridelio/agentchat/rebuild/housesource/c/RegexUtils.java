/*
 * Compiles regex on every call; characters such as . or ( must be escaped to be removed literally.
 */
package com.pridelio.agentchat.rebuild.housesource.c;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * The input with every match of regex removed.
     */
    public static String replaceAll(String input, String regex) {
        return Pattern.compile(regex).matcher(input).replaceAll("");
    }
}
