/*
 * Contract for passes that rewrite a glyph list in place.
 */
package com.itextpdf.text.bengali;

import com.itextpdf.text.pdf.Glyph;

import java.util.List;

public interface Rewriter {
    void rewrite(List<Glyph> elements);
}
