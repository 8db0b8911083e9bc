/*
 * Sorts "#" rows after letter rows and otherwise compares sortLetter strings; for example, "#"
 * against "Z" returns 1.
 */
package com.pridelio.agentchat.sortlist;

import java.util.Comparator;

/**
 * Orders cities by index letter A to Z, with "#" after all letters.
 */
public class PinyinComparator implements Comparator<CityBean> {

    @Override
    public int compare(CityBean first, CityBean second) {
        boolean firstOther = "#".equals(first.getSortLetter());
        boolean secondOther = "#".equals(second.getSortLetter());
        // This decides only when exactly one side is "#"; two "#" rows fall through and compare
        // equal.
        if (firstOther != secondOther) {
            return firstOther ? 1 : -1;
        }
        return first.getSortLetter().compareTo(second.getSortLetter());
    }
}
