/*
 * Holds a scalable font's renderer, its default scaling parameters, and a cache of scaled
 * instances. Instances enter through addScaledInstance and leave through removeScaledInstance when
 * their Font is dropped. findScaledInstance looks them up either by nearest point matrix or by the
 * first exact scalable match. Iterators over the copy-on-write list see a snapshot, so concurrent
 * adds and removes don't disturb a running loop. Equality uses only the name and renderer.
 */
package com.meldavex.rx.xserver.dix.font.entry;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScaled;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScalableEntry extends FontEntry {
    @NotNull
    private final IRenderer renderer;
    // How this font is rendered -- parameterization
    @OmitFromEqualsAndHashCode
    @NotNull
    private FontScalable defaults;
    /**
     * List of scaled instances of this font
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final CopyOnWriteArrayList<FontScaled> scaled;

    public ScalableEntry(@NotNull final FontName name, @Nullable final String fileName, @NotNull final IRenderer renderer) {
        super(name, fileName);
        this.renderer = renderer;
        scaled = new CopyOnWriteArrayList<>();
        defaults = new FontScalable();
    }

    @NotNull
    public IRenderer getRenderer() {
        return renderer;
    }

    // How this font is rendered -- parameterization
    public @NotNull FontScalable getDefaults() {
        return defaults;
    }

    public void setDefaults(@NotNull FontScalable defaults) {
        this.defaults = defaults;
    }

    /**
     * List of scaled instances of this font
     */
    public @NotNull List<FontScaled> getScaled() {
        // This returns the live cache list rather than a copy, so changes made through it alter
        // this entry's instances.
        return scaled;
    }

    public void addScaledInstance(final FontScalable vals, @Nullable final Font pFont, @Nullable final FontEntry bitmapName) {
        // FontScaled takes its arguments in the order vals, bitmap entry, font, which differs from
        // this method's parameter order.
        final FontScaled fontScaled = new FontScaled(vals, bitmapName, pFont);
        scaled.add(fontScaled);
    }

    public void removeScaledInstance(final Font font) {
        for (final Iterator<FontScaled> iterator = scaled.iterator(); iterator.hasNext(); ) {
            final FontScaled fontScaled = iterator.next();
            // The match is by identity, and the loop keeps going, so every instance holding this
            // exact Font object is removed.
            if (fontScaled.getFont() == font) {
                // Detach the range from this font
                fontScaled.getVals().setRanges(null);
                // Removing through the list is needed because the copy-on-write iterator walks a
                // snapshot and does not support iterator.remove.
                scaled.remove(fontScaled);
            }
        }
    }

    /**
     * Searches the list of existing scaled instances of this font
     * for the one that most closely matches the vals data.
     *
     * @return the matching scaled instance, or null if no usable one exists
     */
    @Nullable
    public FontScaled findScaledInstance(final FontScalable vals, final boolean noSpecificSize) {
        // An empty list with noSpecificSize falls into the exact-match branch, which then returns
        // null.
        if (noSpecificSize && scaled.size() > 0) {
            FontScaled minFontScaled = scaled.get(0);

            // The first instance seeds the search without the cachable check. For example, with
            // distances 2.0, 0.5 and 1.0 for three usable instances, the loop settles on the one
            // at 0.5.
            double mindist = minFontScaled.getVals().getPointMatrix().normdiff(vals.getPointMatrix());
            for (int i = 1; i < scaled.size(); i++) {
                final FontScaled fs = scaled.get(i);
                // An instance with no Font yet counts as usable. Instances whose Font is not
                // cachable are skipped.
                if (fs.getFont() == null || fs.getFont().getFontInfo().isCachable()) {
                    final double dist = fs.getVals().getPointMatrix().normdiff(vals.getPointMatrix());

                    if (dist < mindist) {
                        mindist = dist;
                        minFontScaled = fs;
                    }
                }
            }
            // The seed never passed the cachable filter, so it is checked here. A non-cachable
            // winner yields null.
            if (minFontScaled.getFont() != null && !minFontScaled.getFont().getFontInfo().isCachable()) {
                return null; /* can't allocate */
            }
            return minFontScaled;

        } else {
            // The first usable instance in insertion order that matches wins, even if a later one
            // would also match.
            for (FontScaled fs : scaled) {
                if (fs.getFont() != null && !fs.getFont().getFontInfo().isCachable())
                    continue;
                if (!fs.getVals().matchScalable(vals))
                    continue;
                return fs;
            }

            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ScalableEntry that = (ScalableEntry) o;

        if (!renderer.equals(that.renderer)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + renderer.hashCode();
        return result;
    }

}
