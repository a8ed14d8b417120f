/*
 * Pairs an X visual with the picture format ID reported for it, and converts the pair into a
 * RawPICTVISUAL that carries the visual's XID value and the format's value.
 */
package com.meldavex.rx.xserver.extensions.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTVISUAL;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenderVisualData implements Serializable {

    public final Visual visual;
    public final PictFormatID format;

    public RenderVisualData(final Visual visual, final PictFormatID format) {
        this.visual = visual;
        this.format = format;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final RenderVisualData that = (RenderVisualData) obj;

        // Unlike asRaw, equality tolerates null fields: two nulls in the same field count as
        // equal, and a null on only one side does not.
        return ((this.format != null) ? this.format.equals(that.format) : (that.format == null)) && ((this.visual !=
                null) ? this.visual.equals(that.visual) : (that.visual == null));
    }

    @Override
    public int hashCode() {
        int result = (this.visual != null) ? this.visual.hashCode() : 0;
        // A null field contributes 0, so a pair with both fields null hashes to 0.
        result = 31 * result + ((this.format != null) ? this.format.hashCode() : 0);
        return result;
    }

    //region Serialization methodology
    @NotNull
    public RawPICTVISUAL asRaw() {
        // Both fields must be non-null here; a null visual or format throws NullPointerException
        // when it is dereferenced.
        return new RawPICTVISUAL(new RawVISUALID(this.visual.getXID().value()), new RawPICTFORMAT(this.format.value
                ()));
    }
    //endregion
}
