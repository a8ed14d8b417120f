package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.WindowRegionType;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreateRegionFromWindowRequest;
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
 * CreateRegionFromWindow
 * <span class='idbrief'>&mdash; </span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromWindow'>
 * <a class='function_name' name='enum_CreateRegionFromWindow'></a>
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
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreateRegionFromWindow</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>length</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;4</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>REGION</td>
 * <td valign='top' colspan='2' class='field_name'>region</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>WINDOW</td>
 * <td valign='top' colspan='2' class='field_name'>window</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD8</td>
 * <td valign='top' colspan='2' class='field_name'>kind</td>
 * </tr>
 * </table>
 * <a name='CreateRegionFromWindow_rereq_fields' href='x11protoDiagram.html#CreateRegionFromWindow_rereq_fields' style='float: right;'>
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
 * &nbsp;&nbsp;&nbsp;&nbsp;source WINDOW
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='17'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;which region of the window source
 * </div></td></tr><tr><td class='tableline' width='111'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td valign='top' width='36'>&nbsp;&nbsp;</td><td valign='top'><a href='#CreateRegionFromWindow_enum_WindowRegion' class='field_name'>WindowRegion</a></td>
 * </tr>
 * <tr><td valign='top' width='36'></td><td class='tablecomment'>
 * <div class='figure'>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='113'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='1' height='12'></td><td class='enumerationvalue' valign='bottom'>Bounding</td><td class='enumerationvalue' width='26'></td><td class='enumerationvalue' valign='bottom'>None</td></tr>
 * <tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='12'></td><td class='enumerationvalue' valign='bottom'>Clip</td><td></td><td></td></tr>
 * <tr><td colspan='2' height='1'></td></tr>
 * </table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='113'></td></tr></table>
 * </div>
 * </td></tr>
 * <tr><td></td><td><table border='0' cellspacing='0' cellpadding='0'>
 * <tbody><tr><td valign='top'><a href='#CreateRegionFromWindow_enum_WindowRegion' class='field_name'>WindowRegion</a></td>
 * <td valign='top' class='enumeration'>CARD8</td></tr>
 * <tr><td colspan='2'>
 * <div class='description constraints'>
 * should take the enumeration value of <a href='#CreateRegionFromWindow_enum_WindowRegion' class='field_name'>WindowRegion</a></div>
 * </td></tr>
 * </tbody></table>
 * </td></tr>
 * <tr><td valign='top' width='36'>&nbsp;&nbsp;</td><td valign='top'></td>
 * </tr></table>
 * </div>
 * </div>
 * <div id='' class='field_constraints'>
 * </div>
 * 
 * @X_END_PROTO</pre>
 */
public class RawXFixesCreateRegionFromWindowRequest extends RawExtensionRequest<XFixesOpCode> {

    /**
     * Body layout after the 4-byte header is region 4, window 4, kind 1, then 3 pad bytes. That
     * gives 4 + 4 + 4 + 1 + 3 = 16 bytes, the 4-word length in the spec.
     */
    @NotNull public final RawREGION region;
    @NotNull public final RawWINDOW window;
    /**
     * A single CARD8 on the wire, typed by WindowRegionType for decoding and tracing; the spec
     * lists Bounding and Clip. It is held as an int, and the constructor stores it without
     * checking it against the enumeration.
     */
    @ENUM(WindowRegionType.class) public final int kind;
    /**
     * Private and static, so it is not instance state and stays out of equals and hashCode. It
     * only marks the 3 bytes that round the 1-byte kind up to a 4-byte boundary.
     */
    @PAD8(3) private static final int pad = 0;

    /**
     * The opcode pair is fixed, so the region, the window and kind are the only request-specific
     * values.
     */
    public RawXFixesCreateRegionFromWindowRequest(int clientIndex, long sequenceNumber,
                                                  @NotNull RawREGION region, @NotNull RawWINDOW window, int kind) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreateRegionFromWindow, sequenceNumber);
        this.region = region;
        this.window = window;
        this.kind = kind;
    }

    /**
     * Requests match only on the same class, equal base fields, the same kind and equal region and
     * window IDs.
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

        RawXFixesCreateRegionFromWindowRequest that = (RawXFixesCreateRegionFromWindowRequest) o;

        return kind == that.kind &&
                region.equals(that.region) &&
                window.equals(that.window);

    }

    /**
     * Mixes in region, window and kind, the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + kind;
        return result;
    }

    @Override
    public @NotNull XFixesCreateRegionFromWindowRequest createRealRequest(Client client) {
        return new XFixesCreateRegionFromWindowRequest(client, this);
    }

    /**
     * kind is printed through the WindowRegionType enumeration rather than as a bare number.
     */
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        region.debugString(protocolDebugBuilder);
        window.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("kind", kind, WindowRegionType.class);
    }

    /**
     * The destination region is the created resource. The window is only the source, so its ID is
     * not reported.
     */
    @Override
    public int getCreatingResourceID() {
        return region.xid;
    }
}
