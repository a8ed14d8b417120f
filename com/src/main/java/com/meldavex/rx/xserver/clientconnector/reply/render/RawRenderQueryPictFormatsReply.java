/*
 * Holds the reply to a RENDER QueryPictFormats request: five CARD32 counts followed by arrays of
 * picture format records, screen records and subpixel values. Three of the arrays are sized by
 * their matching count fields through the OBJECT_ARRAY annotations; nDepths and nVisuals have no
 * array of their own in this class and are carried as plain counts. equals and hashCode cover
 * every count and array by value, and debugReplyData prints the counts and then walks each array
 * with a per-element callback.
 */
package com.meldavex.rx.xserver.clientconnector.reply.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTSCREEN;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.RENDER, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.render.request.RenderOpCode", minorOpcode = "QueryPictFormats")
public class RawRenderQueryPictFormatsReply extends RawRenderReply {

    @CARD32
    public final int nFormats;

    @CARD32
    public final int nScreens;

    @CARD32
    public final int nDepths;

    @CARD32
    public final int nVisuals;

    @CARD32
    public final int nSubpixels;

    /**
     * Padding marker only; being static it is not instance state, so equals, hashCode and the
     * debug output ignore it.
     */
    @PAD8(4)
    private static final int pad = 0;

    @OBJECT_ARRAY(value="that.nFormats")
    public final RawPICTFORMINFO[] formats;

    @OBJECT_ARRAY(value="that.nScreens")
    public final RawPICTSCREEN[] screens;

    /**
     * Each subpixel value is a CARD32 held in an int; debugReplyData shows them as names from the
     * Subpixel enumeration.
     */
    @OBJECT_ARRAY(value="that.nSubpixels", rawType=WireTypeEnum.CARD32)
    public final int[] subpixels;


    public RawRenderQueryPictFormatsReply(int clientIndex, long sequenceNumber, int nFormats, int nScreens, int nDepths, int nVisuals, int nSubpixels,
                                          RawPICTFORMINFO[] formats, RawPICTSCREEN[] screens, int[] subpixels) {
        super(clientIndex, sequenceNumber);
        this.nFormats = nFormats;
        this.nScreens = nScreens;
        this.nDepths = nDepths;
        this.nVisuals = nVisuals;
        this.nSubpixels = nSubpixels;

        this.formats = formats;
        this.screens = screens;
        this.subpixels = subpixels;
    }

    @Override
    public RenderOpCode getMinorOpCode() {
        return RenderOpCode.QueryPictFormats;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRenderQueryPictFormatsReply that = (RawRenderQueryPictFormatsReply) obj;

        // The counts are compared first so mismatched sizes return before any array walk;
        // Arrays.equals then relies on the element classes' own equals for formats and screens.
        if (nDepths != that.nDepths) return false;
        if (nFormats != that.nFormats) return false;
        if (nScreens != that.nScreens) return false;
        if (nSubpixels != that.nSubpixels) return false;
        if (nVisuals != that.nVisuals) return false;
        if (!Arrays.equals(formats, that.formats)) return false;
        if (!Arrays.equals(screens, that.screens)) return false;
        return Arrays.equals(subpixels, that.subpixels);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nFormats;
        result = 31 * result + nScreens;
        result = 31 * result + nDepths;
        result = 31 * result + nVisuals;
        result = 31 * result + nSubpixels;
        // Arrays.hashCode mixes the element hash codes, matching the element-wise Arrays.equals
        // above, so equal replies hash alike.
        result = 31 * result + Arrays.hashCode(formats);
        result = 31 * result + Arrays.hashCode(screens);
        result = 31 * result + Arrays.hashCode(subpixels);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal ("nFormats", nFormats);
        t.decimal ("nScreens", nScreens);
        t.decimal ("nDepths", nDepths);
        t.decimal ("nVisuals", nVisuals);
        t.decimal ("nSubpixels", nSubpixels);

        // The builder hands each element over as Object, so the callback casts it back to the
        // record type and lets the record write its own entry with its index.
        t.iteration("formats", formats, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, @NotNull Object o) {
                ((RawPICTFORMINFO)o).debugElement (t, index);
            }
        });

        t.iteration("screens", screens, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, Object o) {
                ((RawPICTSCREEN)o).debugElement (t, index);
            }
        });

        t.iteration ("subpixels", subpixels, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, Object o) {
                // The int elements arrive boxed as Integer; each one is labelled by its index and
                // shown as a Subpixel name, for example element 1 appears under "screen 1".
                t.enumeration("screen " + index, ((Integer)o).intValue(), Subpixel.class);
            }
        });
    }
}
