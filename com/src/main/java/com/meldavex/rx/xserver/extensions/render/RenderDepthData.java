/*
 * Holds one depth's visual bindings together with a solid-fill pixmap, and gives value equality
 * over all three fields. asRaw converts each RenderVisualData in list order and wraps the results
 * with the depth in a RawPICTDEPTH; the pixmap is not part of that raw form.
 */
package com.meldavex.rx.xserver.extensions.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTVISUAL;
import com.meldavex.rx.xserver.dix.Pixmap;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RenderDepthData implements Serializable {

    public final int depth;
    @NotNull
    public final List<RenderVisualData> visuals;
    @NotNull
    public final Pixmap solidFillPixmap;

    public RenderDepthData(final int depth, @NotNull final List<RenderVisualData> visuals, @NotNull final Pixmap
            solidFillPixmap) {
        this.depth = depth;
        // The caller's list is wrapped in an unmodifiable view, not copied, so this field cannot
        // be used to change it, while later changes made through the caller's own reference still
        // show through.
        this.visuals = Collections.unmodifiableList(visuals);
        this.solidFillPixmap = solidFillPixmap;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final RenderDepthData that = (RenderDepthData) obj;

        // All three fields are non-null by contract, so they are compared with equals and no null
        // checks; hashCode mixes the same three fields.
        return (this.depth == that.depth) && this.solidFillPixmap.equals(that.solidFillPixmap) && this.visuals
                .equals(that.visuals);
    }

    @Override
    public int hashCode() {
        int result = this.depth;
        result = 31 * result + this.visuals.hashCode();
        result = 31 * result + this.solidFillPixmap.hashCode();
        return result;
    }

    //region Serialization Methodology
    @NotNull
    @SuppressWarnings("ConstantConditions")
    public RawPICTDEPTH asRaw() {
        // The array is sized from the list so that each visual's raw form lands at the same index
        // it has in the list.
        final RawPICTVISUAL[] rawVisuals = new RawPICTVISUAL[this.visuals.size()];
        int index = 0;
        for (final RenderVisualData visual : this.visuals) {
            rawVisuals[index++] = visual.asRaw();
        }

        // The depth is cast to short, so only its low 16 bits reach the raw form; the count passed
        // is the array length, which always matches the array.
        return new RawPICTDEPTH((short) this.depth, rawVisuals.length, rawVisuals);
    }
    //endregion Serialization Methodology
}
