package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionFromPictureRequest;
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
 * CreateRegionFromPicture
 * <span class='idbrief'>&mdash; </span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromPicture'>
 * <a class='function_name' name='enum_CreateRegionFromPicture'></a>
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
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreateRegionFromPicture</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>length</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;3</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>REGION</td>
 * <td valign='top' colspan='2' class='field_name'>destination</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>PICTURE</td>
 * <td valign='top' colspan='2' class='field_name'>picture</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromPicture_rereq_fields' href='x11protoDiagram.html#CreateRegionFromPicture_rereq_fields' style='float: right;'>
 * <img src='diagram0.gif' alt='Diagram 0'></a>
 * <div class='description'>
 * <div class='figure'>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;destination REGION
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;source PICTURE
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
public class RawXFixesCreateRegionFromPictureRequest extends RawExtensionRequest<XFixesOpCode> {
    /**
     * The spec names this field destination, but here it is region. After the 4-byte header the
     * body is region 4 bytes plus picture 4 bytes = 12, matching the length of 3.
     */
    @NotNull public final RawREGION region;
    @NotNull public final RawPICTURE picture;

    /**
     * The opcode pair is fixed, so the only per-request state is the two IDs plus whatever the
     * base class holds.
     */
    public RawXFixesCreateRegionFromPictureRequest(int clientIndex, long sequenceNumber,
                                                   @NotNull RawREGION region, @NotNull RawPICTURE picture) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreateRegionFromPicture, sequenceNumber);
        this.region = region;
        this.picture = picture;
    }

    /**
     * Requests match only on the same class, equal base fields and equal picture and region IDs.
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

        final RawXFixesCreateRegionFromPictureRequest that = (RawXFixesCreateRegionFromPictureRequest) o;

        return picture.equals(that.picture) && region.equals(that.region);

    }

    /**
     * Hashes the same two fields that equals compares, so equal requests hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + picture.hashCode();
        return result;
    }

    @Override
    public @NotNull XFixesCreateRegionFromPictureRequest createRealRequest(Client client) {
        return new XFixesCreateRegionFromPictureRequest(client, this);
    }

    /**
     * Traces the two IDs in wire order, each with its default label.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        region.debugString(protocolDebugBuilder);
        picture.debugString(protocolDebugBuilder);
    }

    /**
     * The destination region is the created resource. The picture is only the source, so its ID is
     * not reported.
     */
    @Override
    public int getCreatingResourceID() {
        return region.xid;
    }
}
