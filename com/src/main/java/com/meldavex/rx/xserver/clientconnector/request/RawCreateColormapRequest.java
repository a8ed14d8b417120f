package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;
import com.meldavex.rx.xserver.dix.request.CreateColormapRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This request creates a colormap of the specified visual type for the screen on which the specified window resides
 * and associates the identifier mid with it. The initial values of
 * the colormap entries are undefined for classes GrayScale, PseudoColor, and DirectColor. For StaticGray, StaticColor,
 * and TrueColor, the entries will have defined values, but those values will specify black for all entries.
 * If the visual type is one of the Static classes, the colormap is read-only. Otherwise, you can use the AllocColor
 * or AllocNamedColor functions to allocate entries in the colormap.
 */
@SuppressWarnings("WeakerAccess")
public class RawCreateColormapRequest extends RawRequest {

    /**
     * If you specify AllocNone, the colormap initially has no allocated entries and clients can allocate entries.
     * If you specify AllocAll, the entire colormap is allocated writable.
     * The initial values of all allocated entries are undefined.
     */
    @DETAIL
    @ENUM( XBoolean.class )
    public final int alloc;

    /**
     * The mid argument specifies the resource ID for the new colormap.
     */
    @NotNull public final RawCOLORMAP mid;

    /**
     * The window argument is used to verify that the screen number is valid.
     */
    @NotNull public final RawWINDOW wid;

    /**
     * The vid argument specifies the visual type. The visual type must be one of the visuals supported by the screen,
     * or a Match error results.
     */
    @NotNull public final RawVISUALID vid;

    /**
     * Create a new RawCreateColormapRequest object.
     * @param clientIndex       identifies the client from which this request was received
     * @param sequenceNumber    identifies the position of this request in the client's request stream. Used to match
     *                          the result from replies and errors.
     * @param alloc             whether the colormap entries are allocated on creation (AllocNone or AllocAll)
     * @param mid               the resource ID for the new colormap
     * @param wid               the window is used to verify that the screen number is valid
     * @param vid               the visual type
     */
    public RawCreateColormapRequest(int clientIndex, long sequenceNumber, int alloc, @NotNull RawCOLORMAP mid,
            @NotNull RawWINDOW wid, @NotNull RawVISUALID vid) {
        // The opcode is fixed to CREATE_COLORMAP. alloc is stored unmasked, so equals and hashCode
        // see the full int.
        super( clientIndex, sequenceNumber, OpCode.CREATE_COLORMAP );

        this.alloc = alloc;
        this.mid = mid;
        this.wid = wid;
        this.vid = vid;
    }

    @Override
    public int getDetail() {
        return alloc;
    }

    @Override
    public CreateColormapRequest createRealRequest(Client client) {
        return new CreateColormapRequest( client, this );
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the bits kept by Mask.BYTE_MASK are decoded against AllocOnCreate, matching the
        // one-byte detail field.
        protocolDebugBuilder.enumeration( "alloc", alloc & Mask.BYTE_MASK, AllocOnCreate.class );
        mid.debugString( protocolDebugBuilder );
        // wid is labelled "window" because it serves only to identify the screen.
        wid.debugString( protocolDebugBuilder, "window" );
        vid.debugString( protocolDebugBuilder );
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (! super.equals( o )) {
            return false;
        }

        RawCreateColormapRequest that = (RawCreateColormapRequest)o;

        // Every field must match, including the unmasked alloc. All three IDs are assumed
        // non-null.
        return alloc == that.alloc
                && mid.equals( that.mid )
                && vid.equals( that.vid )
                && wid.equals( that.wid );
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + alloc;
        result = 31 * result + mid.hashCode();
        result = 31 * result + wid.hashCode();
        result = 31 * result + vid.hashCode();
        return result;
    }

    /**
     * mid names the colormap this request creates, so its xid is the created resource ID. wid and
     * vid are never reported here.
     */
    @Override
    public int getCreatingResourceID() {
        return mid.xid;
    }
}
