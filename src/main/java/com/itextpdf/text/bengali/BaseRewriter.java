/*
 * Reorders a glyph list in place: when the glyph after position i has chars listed by the
 * subclass's supportedNames, the two glyphs swap places, so the sign comes first.
 */
package com.itextpdf.text.bengali;

import com.itextpdf.text.pdf.Glyph;

import java.util.List;

public abstract class BaseRewriter implements Rewriter {
    public abstract List<String> supportedNames();

    @Override
    public void rewrite(List<Glyph> g) {
        // move each listed sign in front of the glyph preceding it
        for (int i = 0; i < g.size(); i++) {
            Glyph current = g.get(i);
            Glyph next = nextElement(g, i);
            if (next == null) continue;
            if (!supportedNames().contains(next.chars)) continue;

            g.set(i, next);
            g.set(i + 1, current);
            // Skips the glyph just moved back so it is not tested again; e.g. [K, ি, ে] becomes
            // [ি, K, ে], the scan resumes at ে, and that ে is not moved.
            i++;
        }
    }

    public final Glyph nextElement(List<Glyph> g, int i) {
        return (i + 1 < g.size()) ? g.get(i + 1) : null;
    }
}
