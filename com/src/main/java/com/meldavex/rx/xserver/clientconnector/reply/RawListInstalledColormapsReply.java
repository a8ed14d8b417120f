/*
 * Holds the reply that lists installed colormaps: a count annotated @CARD16 and an array of
 * RawCOLORMAP values whose length expression reads nColormaps. The class is final, so the getClass
 * test in equals matches only this exact type. This class does not override getDetail, so the
 * detail comes from RawReply. Debug output prints the count and then every colormap with no
 * verbosity check. Equality and hashing compare the array by its contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reply data for the List Installed Colormaps request.
 */
@ReplyProtocol(OpCode.LIST_INSTALLED_COLORMAPS)
public final class RawListInstalledColormapsReply extends RawReply
{
    //<editor-fold desc="Members">
    @CARD16
    @BLOCKSIZE(8)
    public final int nColormaps;

    @PAD8(22)
    private static final int pad = 0;

    /**
     * The length expression links the array size to nColormaps on the same object.
     */
    @OBJECT_ARRAY("that.nColormaps")
    public final RawCOLORMAP[] colormapIDs;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawListInstalledColormapsReply(final int clientIndex, final long sequenceNumber, int nColormaps, RawCOLORMAP[] colormapIDs)
    {
        super(clientIndex, sequenceNumber);

        // The count and the array are stored as given, with no check that nColormaps equals
        // colormapIDs.length.
        this.nColormaps = nColormaps;
        this.colormapIDs = colormapIDs;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawListInstalledColormapsReply that = (RawListInstalledColormapsReply)obj;

        // Arrays.equals compares colormaps by element, so two replies built from separate but
        // equal arrays are equal.
        return nColormaps == that.nColormaps &&
               Arrays.equals(colormapIDs, that.colormapIDs);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nColormaps;
        // Arrays.hashCode follows the element-wise equality used in equals and returns 0 for a
        // null array.
        result = 31 * result + Arrays.hashCode(colormapIDs);
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.LIST_INSTALLED_COLORMAPS;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The stored count is printed, not the array length, so a count that differs from the
        // array appears exactly as given.
        t.decimal("n-colormaps", nColormaps);
        // Every colormap prints even when the builder is not verbose, and a null colormapIDs
        // throws here.
        for (RawCOLORMAP colormap : colormapIDs)
        {
            colormap.debugString(t);
        }
    }
    //</editor-fold>
}
