package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionFromBitmapRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @TX
 * §
 * @X_PROTO_SPEC §
 * <table cellspacing='0' cellpadding='0' border='0' width='600'>
 * <tr>
 * <td class='idlastrip' align='left'>
 * CreateRegionFromBitmap
 * <span class='idbrief'>&mdash; Generate a region from a bitmap</span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromBitmap'><a class='function_name' name='enum_CreateRegionFromBitmap'>
 * x_xfixes_create_region_from_bitmap_req</a>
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
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreateRegionFromBitmap</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>length</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;3</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>REGION</td>
 * <td valign='top' colspan='2' class='field_name'>region</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>PIXMAP</td>
 * <td valign='top' colspan='2' class='field_name'>bitmap</td>
 * </tr><tr>
 * <td/><td/><td/><td/>
 * <td colspan='2'><table border='0' cellspacing='0' cellpadding='0'>
 * <tbody><tr><td valign='top'><a href='#CreateRegionFromBitmap_abox' class='field_name'>abox</a></td>
 * <td valign='top' class='abox'>Depth 1</td>
 * <td valign='top' class='abox'>Geometry BOX 0x0..w x h</td>
 * </tr></tbody></table>
 * </td></tr>
 * 
 * </table>
 * <a name='CreateRegionFromBitmap_rereq_fields' href='x11protoDiagram.html#CreateRegionFromBitmap_rereq_fields' style='float: right;'>
 * <img src='diagram0.gif' alt='Diagram 0'></a>
 * <div class='description'>
 * <div class='figure'>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;destination REGION to create or overwrite
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;source PIXMAP
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * </table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * </div>
 * </div>
 * <div id='CreateRegionFromBitmap_abox' class='field_constraints'>
 * <h5 class='field_constraints_title'>Constraints</h5>
 * <p class='terse'>Depth 1</p>
 * <img src='diagram1.gif' alt='Diagram 1' height='33' width='50'> width=w height=h
 * </div>
 * 
 * @X_END_PROTO</pre>
 */
public class RawXFixesCreateRegionFromBitmapRequest extends RawExtensionRequest<XFixesOpCode> {
    /**
     * After the 4-byte header the body holds just these two IDs: 4 + 4 + 4 = 12 bytes, which is
     * the 3-word length the spec gives.
     */
    @NotNull public final RawREGION region;
    @NotNull public final RawPIXMAP bitmap;

    /**
     * The opcode pair is fixed, so the only per-request state is the two IDs plus whatever the
     * base class holds.
     */
    public RawXFixesCreateRegionFromBitmapRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION region, @NotNull RawPIXMAP bitmap) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreateRegionFromBitmap, sequenceNumber);
        this.region = region;
        this.bitmap = bitmap;
    }

    /**
     * Requests match only if they are the same class, the base fields match and both IDs are
     * equal. Comparing bitmap before region does not change the result.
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

        final RawXFixesCreateRegionFromBitmapRequest that = (RawXFixesCreateRegionFromBitmapRequest) o;

        return bitmap.equals(that.bitmap) && region.equals(that.region);
    }

    /**
     * Mixes in the same two fields that equals compares, which keeps hashCode consistent with it.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + bitmap.hashCode();
        return result;
    }

    @Override
    public @NotNull XFixesCreateRegionFromBitmapRequest createRealRequest(Client client) {
        return new XFixesCreateRegionFromBitmapRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The region gets an explicit "region" label, while the bitmap uses its own default label.
        region.debugString(protocolDebugBuilder, "region");
        bitmap.debugString(protocolDebugBuilder);
    }

    /**
     * The resource this request creates or overwrites is the destination region. The bitmap is
     * only read, so its ID is not reported here.
     */
    @Override
    public int getCreatingResourceID() {
        return region.xid;
    }
}
