/*
 * Sorts the toString forms of objects in natural order, ignoring case, so runs of digits compare
 * as numbers: "a9" comes before "a12". The compare method walks both strings together, skipping
 * spaces and leading zeros. When both sides reach a digit, it calls compareRight to rank the two
 * digit runs. Past the end of a string, charAt returns 0, and both loops use that value to detect
 * the end.
 */
package com.brivavik.utilities;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {
    /**
     * Ranks two digit runs by length first, then by the first digit that differs. For "12" and
     * "9", the '1' against '9' sets bias to -1, but "9" runs out of digits first, so the result is
     * +1 and 12 ranks above 9.
     */
    int compareRight(String a, String b) {
        int bias = 0;
        String aStr, bStr;
        aStr = a.toLowerCase();
        bStr = b.toLowerCase();
        for (int ia = 0, ib = 0; ; ia++, ib++) {
            char ca = charAt(aStr, ia);
            char cb = charAt(bStr, ib);
            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
                return bias;
            } else if (!Character.isDigit(ca)) {
                return -1;
            } else if (!Character.isDigit(cb)) {
                return +1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0) {
                    bias = +1;
                }
            } else if (ca == 0 && cb == 0) {
                return bias;
            }
        }
    }

    @Override
    public int compare(Object o, Object o1) {
        String a, b;
        // A null argument throws a NullPointerException here.
        a = o.toString().toLowerCase();
        b = o1.toString().toLowerCase();
        int ia = 0, ib = 0;
        int nza = 0, nzb = 0;
        char ca, cb;
        int result;
        while (true) {
            nza = nzb = 0;

            ca = charAt(a, ia);
            cb = charAt(b, ib);

            // Skip whitespace and leading zeros, counting the zeros
            while (Character.isSpaceChar(ca) || (ca == '0')) {
                if (ca == '0') {
                    nza++;
                } else {
                    nza = 0;
                }
                ca = charAt(a, ++ia);
            }

            while (Character.isSpaceChar(cb) || (cb == '0')) {
                if (cb == '0') {
                    nzb++;
                } else {
                    nzb = 0;
                }
                cb = charAt(b, ++ib);
            }

            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // A tie here falls through to compare single characters and then move forward by
                // one.
                if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0) {
                    return result;
                }
            }

            // Both strings have ended, so the side with more zeros skipped just before the end
            // sorts later: "a0" comes after "a".
            if (ca == 0 && cb == 0) {
                return nza - nzb;
            }

            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return +1;
            }

            ++ia;
            ++ib;
        }
    }

    /**
     * Returns 0 for any index past the end, so callers can read one position too far without an
     * exception.
     */
    static char charAt(String s, int i) {
        if (i >= s.length()) {
            return 0;
        } else {
            return s.charAt(i);
        }
    }
}
