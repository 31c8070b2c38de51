/*
 * Bengali glyph reordering in two passes over the same list. First each two-part vowel sign ো or ৌ
 * is replaced by two glyphs, ে followed by া or ৗ. Then the inherited pass moves ি, ে and ৈ in
 * front of the glyph before them.
 */
package com.itextpdf.text.bengali;

import com.itextpdf.text.pdf.Glyph;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BengaliRewriter extends BaseRewriter {
    public static final String[] vowelSigns = {"ি", "ে", "ৈ"};
    public final Map<Integer, int[]> charInfo;
    public final Map<String, Glyph> specialRules;

    public BengaliRewriter(Map<Integer, int[]> charInfo, Map<String, Glyph> specialRules) {
        this.charInfo = charInfo;
        this.specialRules = specialRules;
    }

    @Override
    public void rewrite(List<Glyph> glyphs) {
        // split two-part vowel signs into their pre-base and post-base parts
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            // After a split the list is one longer, and the loop moves on to the inserted
            // post-base glyph, which is neither two-part sign, so it is never split again.
            if (g.chars.equals("ো")) split(i, glyphs, 'ে', 'া');
            else if (g.chars.equals("ৌ")) split(i, glyphs, 'ে', 'ৗ');
        }
        // The split must run first so that the ে it produces is also moved in front of its
        // consonant by the inherited pass.
        super.rewrite(glyphs);    // still apply normal vowel rules
    }

    @Override
    public List<String> supportedNames() {
        return Arrays.asList(vowelSigns);
    }

    /**
     * An entry in specialRules wins over charInfo. With neither entry, data is null and the array
     * access throws NullPointerException.
     */
    public final Glyph lookup(char ch) {
        // special‑rules map uses String keys; charInfo uses Integer code points
        Glyph g = specialRules.get(String.valueOf(ch));
        if (g != null) return g;
        int[] data = charInfo.get((int) ch);
        return new Glyph(data[0], data[1], String.valueOf(ch));
    }

    /**
     * Replaces the glyph at i with c1's glyph and inserts c2's glyph right after it, so the list
     * grows by one; e.g. [K, ো] with i=1 becomes [K, ে, া].
     */
    public final void split(int i, List<Glyph> buffer, char c1, char c2) {
        Glyph first = lookup(c1);
        Glyph second = lookup(c2);
        buffer.set(i, first);
        buffer.add(i + 1, second);
    }
}
