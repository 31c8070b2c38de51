package com.itextpdf.text.bengali;

import java.util.Comparator;

/**
 * A {@link Comparator<String>} that compares by *length* first (longer strings first) and falls back to alphabetical order.
 */
public class LengthFirstComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        // Longer strings sort first, so "abc" comes before "ab"; equal lengths fall back to
        // String.compareTo.
        if (b.length() > a.length()) return 1;
        if (a.length() > b.length()) return -1;
        return a.compareTo(b);
    }
}
