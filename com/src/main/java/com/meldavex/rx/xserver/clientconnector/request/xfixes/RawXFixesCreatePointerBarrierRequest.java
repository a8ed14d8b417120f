package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesCreatePointerBarrierRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * @TX
 * §
 * @X_PROTO_SPEC §
 * <table cellspacing='0' cellpadding='0' border='0' width='600'>
 * <tr>
 * <td class='idlastrip' align='left'>
 * CreatePointerBarrier
 * <span class='idbrief'>&mdash; creates a pointer barrier</span></td>
 * </tr>
 * <tr class='idhr'>
 * <td align='right' class='idheadersmall' width='600'>XFIXES</td>
 * </tr>
 * </table>
 * <a name='CreatePointerBarrier'><a class='function_name' name='enum_CreatePointerBarrier'>
 * x_xfixes_create_pointer_barrier_req</a>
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
 * <td class='comment' colspan='2'><i>&nbsp;X_XFixesCreatePointerBarrier</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>length</td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;4 + 1*n</i></td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>BARRIER</td>
 * <td valign='top' colspan='2' class='field_name'>barrier</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>WINDOW</td>
 * <td valign='top' colspan='2' class='field_name'>window</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>INT16</td>
 * <td valign='top' colspan='2' class='field_name'>x1</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>INT16</td>
 * <td valign='top' colspan='2' class='field_name'>y1</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>INT16</td>
 * <td valign='top' colspan='2' class='field_name'>x2</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>INT16</td>
 * <td valign='top' colspan='2' class='field_name'>y2</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD32</td>
 * <td valign='top' colspan='2' class='field_name'>directions</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'></td>
 * <td valign='top' class='field_name'>pad</td>
 * <td class='comment'>&nbsp;2 bytes</td></tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>num_devices</td>
 * </tr><tr>
 * <td valign='top' width='50'>&nbsp;&nbsp;</td><td valign='top' class='type'>CARD16</td>
 * <td valign='top' colspan='2' class='field_name'>devices<span class='repeat'>[n]</span></td>
 * </tr><tr>
 * <td valign='top' width='50'></td><td></td><td></td>
 * <td class='comment' colspan='2'><i>&nbsp;(n + (2 if n &amp; 1 else 0))/2*2</i></td>
 * </tr>
 * </table>
 * <a name='CreatePointerBarrier_rereq_fields' href='x11protoDiagram.html#CreatePointerBarrier_rereq_fields' style='float: right;'>
 * <img src='diagram0.gif' alt='Diagram 0'></a>
 * <div class='description'>
 * <div class='figure'>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='111'></td></tr></table>
 * <table border='0' cellspacing='0' cellpadding='0'>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;x1 - x position of the pointer barrier
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;y1 - y position of the pointer barrier
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;x2 - x position of the pointer barrier
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;y2 - y position of the pointer barrier
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;allowed barrier directions
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;number of device IDs
 * </div></td></tr><tr><td colspan='2' height='1'></td></tr>
 * <tr><td class='tableline' width='1' height='18'></td><td valign='bottom'><div class='diagram_3'>
 * &nbsp;&nbsp;&nbsp;&nbsp;device IDs for barrier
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
public class RawXFixesCreatePointerBarrierRequest extends RawExtensionRequest<XFixesOpCode> {
    /**
     * Fields are declared in the order of the spec table: barrier, window, the four coordinates,
     * directions, pad, the device count, then the device list.
     */
    @NotNull public final RawBARRIER barrier;
    @NotNull public final RawWINDOW window;
    @INT16 public final int x1;
    @INT16 public final int y1;
    @INT16 public final int x2;
    @INT16 public final int y2;
    /**
     * A CARD32 held in a Java int, so a value with the top bit set reads as negative here. The
     * trace prints it with toBinaryString, which shows the raw 32 bits rather than a signed
     * number.
     */
    @CARD32 public final int barrierDirection;

    /**
     * Static, so it holds no per-request state and takes no part in equals or hashCode. Its
     * annotation stands for the 2 pad bytes the spec places between directions and num_devices.
     */
    @PAD16(1) static final int pad = 0;
    /**
     * Element count for deviceIds. The annotation on deviceIds reads this field by name through
     * the string "that.nDeviceIds", so renaming it means changing that string too.
     */
    @INT16 public final int nDeviceIds;
    /**
     * Each device ID is a CARD16. With pad set, an odd count is followed by one spare CARD16: by
     * the spec formula, 3 IDs take (3 + 2) / 2 * 2 = 4 slots, or 8 bytes, while 2 IDs take exactly
     * 4 bytes.
     */
    @OBJECT_ARRAY(value = "that.nDeviceIds", pad = true, rawType = WireTypeEnum.CARD16)
    public final int[] deviceIds;

    /**
     * Both nDeviceIds and deviceIds are kept as passed, with no check that they agree. The array
     * reference is stored as given, so later writes by the caller show up in equals, hashCode and
     * the trace.
     */
    public RawXFixesCreatePointerBarrierRequest(int clientIndex, long sequenceNumber, @NotNull RawBARRIER barrier, @NotNull RawWINDOW window,
                                                int x1, int y1, int x2, int y2, int barrierDirection, int nDeviceIds, int[] deviceIds) {
        // The major opcode is the XFIXES extension and the minor opcode is fixed to
        // CreatePointerBarrier, so neither is a constructor argument.
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesCreatePointerBarrier, sequenceNumber);
        this.barrier = barrier;
        this.window = window;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.barrierDirection = barrierDirection;
        this.nDeviceIds = nDeviceIds;
        this.deviceIds = deviceIds;
    }

    /**
     * Checks the class and the base request first, then every instance field. deviceIds is
     * compared by content through Arrays.equals, which also treats two null arrays as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXFixesCreatePointerBarrierRequest that = (RawXFixesCreatePointerBarrierRequest) o;

        return barrierDirection == that.barrierDirection &&
                nDeviceIds == that.nDeviceIds &&
                x1 == that.x1 &&
                x2 == that.x2 &&
                y1 == that.y1 &&
                y2 == that.y2 &&
                barrier.equals(that.barrier) &&
                Arrays.equals(deviceIds, that.deviceIds) &&
                window.equals(that.window);

    }

    /**
     * Hashes the same fields that equals compares, so equal requests hash alike. barrier and
     * window are dereferenced with no null check.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + barrier.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + x1;
        result = 31 * result + y1;
        result = 31 * result + x2;
        result = 31 * result + y2;
        result = 31 * result + barrierDirection;
        result = 31 * result + nDeviceIds;
        result = 31 * result + Arrays.hashCode(deviceIds);
        return result;
    }

    /**
     * Builds the decoded request for this client from the raw fields.
     */
    @Override
    public @NotNull XFixesCreatePointerBarrierRequest createRealRequest(Client client) {
        return new XFixesCreatePointerBarrierRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        barrier.debugString(protocolDebugBuilder);
        window.debugString(protocolDebugBuilder);
        protocolDebugBuilder.description("x1", Integer.toString(x1));
        protocolDebugBuilder.description("y1", Integer.toString(y1));
        protocolDebugBuilder.description("x2", Integer.toString(x2));
        protocolDebugBuilder.description("y2", Integer.toString(y2));
        // Binary keeps each direction bit visible; for example, a value of 5 prints as 101.
        protocolDebugBuilder.description("direction", Integer.toBinaryString(barrierDirection));
        protocolDebugBuilder.description("nDevices", Integer.toString(nDeviceIds));
        protocolDebugBuilder.array("deviceIds", deviceIds);
    }

}
