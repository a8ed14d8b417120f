/*
 * Adapts a glyph list to a list of metrics, mapping each index through getBitmapMetrics when it is
 * read.
 */
package com.meldavex.rx.xserver.dix.font;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;

/**
 * A read-only view of a list of glyphs as the list of their metrics; nothing is copied.
 */
public class CharInfoListAsXCharInfoList extends AbstractList<XCharInfo> implements RandomAccess {
    @NotNull
    private final List<CharInfo> charInfos;

    public CharInfoListAsXCharInfoList(@NotNull final List<CharInfo> charInfos) {
        this.charInfos = charInfos;
    }

    @Override
    public XCharInfo get(final int index) {
        // Changes to the backing list show through at once; set and add are left to AbstractList,
        // which throws UnsupportedOperationException.
        return charInfos.get(index).getBitmapMetrics();
    }

    @Override
    public int size() {
        return charInfos.size();
    }
}
