package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @TX
 * §
 * @X_PROTO_SPEC §
 * <table cellspacing='0' cellpadding='0' border='0' width='600'>
 * <tr>
 * <td class='idlastrip' align='left'>
 * CreateRegion
 * <span class='idbrief'>&mdash; Create a region from a set of rectangles</span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreateRegion'><a class='function_name' name='enum_CreateRegion'>
 * x_xfixes_create_region_req</a>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD8</td>
 * <td valign='top' colspan='2' class='field_name'>ReqType</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;XFixesCode</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD8</td>
 * <td valign='top' colspan='2' class='field_name'>XFixesReqType</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreateRegion</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>length</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;2 + 2*n</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>REGION</td>
 * <td valign='top' colspan='2' class='field_name'>region</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>RECTANGLE</td>
 * <td valign='top' colspan='2' class='field_name'>rectangles<span class='repeat'>[n]</span></td>
 * </tr>
 * </table>
 * <a name='CreateRegion_rereq_fields' href='x11protoDiagram.html#CreateRegion_rereq_fields' style='float: right;'>
 * <img src='diagram0.gif' alt='Diagram 0'></a>
 * <div class='description'>
 * <div class='figure'>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;region to create
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;rectangles
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * </table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * </div>
 * </div>
 * <div id='' class='field_constraints'>
 * </div>
 * 
 * @X_END_PROTO</pre>
 */
public class RawXFixesCreateRegionRequest extends RawExtensionRequest<XFixesOpCode> {
    /**
     * The fixed part of the request in bytes: the 4-byte header plus the 4-byte region ID. The
     * rectangle count below subtracts it from the total length.
     */
    public static final int sz_xXFixesCreateRegionReq = 8;
    @NotNull public final RawREGION region;
    /**
     * length counts 4-byte words and each RECTANGLE is 8 bytes, so the count is (length * 4 - 8) /
     * 8. Length 6 gives 24 - 8 = 16 bytes, which is 2 rectangles, and length 2 gives an empty
     * list. The shift truncates, so a remainder under 8 bytes adds no rectangle.
     */
    @OBJECT_ARRAY("((that.length << 2) - RawXFixesCreateRegionRequest.sz_xXFixesCreateRegionReq) >> 3")
    public final RawRECTANGLE[] rects;

    /**
     * rects is stored as given, with no copy and no check of its size against the length field.
     */
    public RawXFixesCreateRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION region, RawRECTANGLE[] rects) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreateRegion, sequenceNumber);
        this.region = region;
        this.rects = rects;
    }

    /**
     * rects is compared element by element through Arrays.equals, which relies on
     * RawRECTANGLE.equals and treats two null arrays as equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final RawXFixesCreateRegionRequest that = (RawXFixesCreateRegionRequest) o;

        return region.equals(that.region) &&
                Arrays.equals(rects, that.rects);

    }

    /**
     * Arrays.hashCode hashes the rectangles by content, so it agrees with the Arrays.equals
     * comparison in equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + Arrays.hashCode(rects);
        return result;
    }

    /**
     * The return type is declared as the general Request type, so callers needing
     * XFixesCreateRegionRequest must cast.
     */
    @NotNull
    @Override
    public Request createRealRequest(final Client client) {
        return new XFixesCreateRegionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        region.debugString(protocolDebugBuilder);
        protocolDebugBuilder.array("rectangles", rects);
    }

    /**
     * The created resource is the region named by the client. The rectangles only describe its
     * initial contents.
     */
    @Override
    public int getCreatingResourceID() {
        return region.xid;
    }
}
