/*
 * Collects the Render extension's per-screen data: the screen, its depths, a fallback picture
 * format, the subpixel order and the display cursor decorator. equals and hashCode cover all five
 * fields. asRaw builds a RawPICTSCREEN from the depths, converted in list order, plus the fallback
 * format's ID. The screen, the subpixel order and the cursor decorator do not appear in the raw
 * form.
 */
package com.meldavex.rx.xserver.extensions.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTSCREEN;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenderScreenData implements Serializable {

    @NotNull
    public final IScreen screen;
    @NotNull
    public final List<RenderDepthData> depths;
    @NotNull
    public final IPictFormInfo fallbackFormat;
    @NotNull
    public final Subpixel subPixel;
    @NotNull
    public final ADisplayCursor displayCursorDecorator;

    public RenderScreenData(@NotNull final IScreen screen, @NotNull final List<RenderDepthData> depths, @NotNull
    final IPictFormInfo fallbackFormat, @NotNull final Subpixel subPixel,
            @NotNull final ADisplayCursor displayCursorDecorator) {
        this.screen = screen;
        // The depths list is exposed only as an unmodifiable view of the caller's list, not as a
        // copy.
        this.depths = Collections.unmodifiableList(depths);
        this.fallbackFormat = fallbackFormat;
        this.subPixel = subPixel;
        this.displayCursorDecorator = displayCursorDecorator;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final RenderScreenData that = (RenderScreenData) obj;

        // subPixel is compared by identity with ==, so two distinct Subpixel instances never match
        // even when equal; the other four fields are compared with equals.
        return (this.subPixel == that.subPixel) && this.depths.equals(that.depths) && this.displayCursorDecorator
                .equals(that.displayCursorDecorator) && this.fallbackFormat.equals(that.fallbackFormat) && this
                .screen.equals(that.screen);
    }

    @Override
    public int hashCode() {
        int result = this.screen.hashCode();
        result = 31 * result + this.depths.hashCode();
        result = 31 * result + this.fallbackFormat.hashCode();
        result = 31 * result + this.subPixel.hashCode();
        result = 31 * result + this.displayCursorDecorator.hashCode();
        return result;
    }

    //region Serialization Methodology
    @NotNull
    @SuppressWarnings("ConstantConditions")
    public RawPICTSCREEN asRaw() {
        // Each depth is converted into the slot matching its list position, and this keeps the raw
        // depths in the same order as the depths field.
        final RawPICTDEPTH[] rawDepths = new RawPICTDEPTH[this.depths.size()];
        int index = 0;
        for (final RenderDepthData depth : this.depths) {
            rawDepths[index++] = depth.asRaw();
        }

        // Only the fallback format's numeric ID reaches the raw form, wrapped in a RawPICTFORMAT;
        // the depth count passed is the array length.
        return new RawPICTSCREEN(rawDepths.length, new RawPICTFORMAT(this.fallbackFormat.getID().value()), rawDepths);
    }
    //endregion Serialization Methodology
}
