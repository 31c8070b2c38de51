package catch_.const_.assert_.bengali;

import app.core.text.shaping.Glyph;

import java.util.List;

/**
 * Implementations change the list in place; callers pass a mutable list.
 */
public interface Rewriter {
    void rewrite(List<Glyph> elements);
}
