package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionFromGCRequest;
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
 * CreateRegionFromGC
 * <span class='idbrief'>&mdash; Generate a region from a GC's clip mask</span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromGC'><a class='function_name' name='enum_CreateRegionFromGC'>
 * x_xfixes_create_region_from_gc_req</a>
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
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreateRegionFromGC</i></td>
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
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>GCONTEXT</td>
 * <td valign='top' colspan='2' class='field_name'>gc</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromGC_rereq_fields' href='x11protoDiagram.html#CreateRegionFromGC_rereq_fields' style='float: right;'>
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
 * &nbsp;&nbsp;&nbsp;&nbsp;source GCONTEXT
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
public class RawXFixesCreateRegionFromGCRequest extends RawExtensionRequest<XFixesOpCode> {

    /**
     * After the 4-byte header come region, then gc, at 4 bytes each: 12 bytes, which matches the
     * spec's length of 3.
     */
    @NotNull public final RawREGION region;
    @NotNull public final RawGCONTEXT gc;

    /**
     * The opcode pair is fixed, so only the two IDs vary between requests of this kind.
     */
    public RawXFixesCreateRegionFromGCRequest(int clientIndex, long sequenceNumber,
                                               @NotNull RawREGION region, @NotNull RawGCONTEXT gc) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreateRegionFromGC, sequenceNumber);
        this.region = region;
        this.gc = gc;
    }

    /**
     * Requests match only on the same class, equal base fields and equal gc and region IDs. The
     * order of the two ID checks does not matter.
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

        RawXFixesCreateRegionFromGCRequest that = (RawXFixesCreateRegionFromGCRequest) o;

        return gc.equals(that.gc) && region.equals(that.region);

    }

    /**
     * Hashes the same two fields that equals compares, keeping the two methods consistent.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + gc.hashCode();
        return result;
    }

    @Override
    public @NotNull XFixesCreateRegionFromGCRequest createRealRequest(Client client) {
        return new XFixesCreateRegionFromGCRequest(client, this);
    }

    /**
     * Each ID is rendered through its own debugString with its default label.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        gc.debugString(protocolDebugBuilder);
        region.debugString(protocolDebugBuilder);
    }

    /**
     * The region is the resource being created or overwritten. The gc only supplies the clip mask,
     * so it is not the creating resource.
     */
    @Override
    public int getCreatingResourceID() {
        return region.xid;
    }
}
