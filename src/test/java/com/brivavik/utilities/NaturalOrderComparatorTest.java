/*
 * Checks NaturalOrderComparator on one mixed list of names, then checks that two names differing
 * only in letter case compare as equal.
 */
package com.brivavik.utilities;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class NaturalOrderComparatorTest {
    /** Digit runs compare by number, letters ignore case, leading zeros are skipped. */
    @SuppressWarnings("unchecked")
    @Test
    public void sortsNaturally() {
        // Arrays.asList gives a fixed-size list, but Collections.sort only sets elements in place,
        // so it can sort this list.
        List<String> names = Arrays.asList("Zone 100", "zone 9", "Andheri", "a02", "Zone 10", "a3", "a1");
        Collections.sort(names, new NaturalOrderComparator());
        // "zone 9" must come before "Zone 10" because 9 < 10 as numbers, though "1" sorts before
        // "9" as text; "a02" sits between "a1" and "a3" because 2 falls between 1 and 3.
        assertEquals(Arrays.asList("a1", "a02", "a3", "Andheri", "zone 9", "Zone 10", "Zone 100"), names);
        assertEquals(0, new NaturalOrderComparator().compare("Pune", "pune"));
    }
}
