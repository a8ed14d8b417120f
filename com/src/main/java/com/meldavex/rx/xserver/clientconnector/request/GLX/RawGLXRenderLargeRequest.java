/*
 * Holds one decoded GLX RenderLarge request, where a render command is split across several
 * numbered parts, and turns it into a server-side GLXRenderLargeRequest through createRealRequest.
 * The constructor stores the part number, the part total, the declared byte count and the payload
 * as received. equals and hashCode cover these fields plus the tagged-request fields of the
 * superclass. For tracing, only part number 1 is decoded further: RenderCommandData reads a length
 * and a render opcode from the first eight payload bytes, using the client byte order taken from
 * the trace context's client range.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderLargeRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXRenderLargeRequest extends RawGLXTaggedRequest {

    final public @CARD16 short requestNumber;
    final public @CARD16 short requestTotal;
    final public @CARD32 int dataBytes;
    /**
     * The annotation ties this array's length to dataBytes, with padding enabled. The getter and
     * the trace report dataBytes, not data.length.
     */
    final public @BYTE_ARRAY(value = "that.dataBytes", pad = true) byte [] data;

    public RawGLXRenderLargeRequest(int clientIndex, long requestOffset,
                                    int contextTag, short requestNumber, short requestTotal,
                                    int numDataBytes, byte[] data) {
        super(clientIndex, GLXOpCode.GLX_RenderLarge, requestOffset, contextTag);
        this.requestNumber = requestNumber;
        this.requestTotal = requestTotal;
        this.dataBytes = numDataBytes;
        this.data = data;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXRenderLargeRequest that = (RawGLXRenderLargeRequest) o;
        return dataBytes == that.dataBytes &&
                requestNumber == that.requestNumber &&
                requestTotal == that.requestTotal &&
                Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) requestNumber;
        result = 31 * result + (int) requestTotal;
        result = 31 * result + dataBytes;
        // data is null-checked here. equals uses Arrays.equals, which also treats two null arrays
        // as equal, so equal objects still hash alike.
        result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
        return result;
    }

    /**
     * The count is returned as an int through RawUtil rather than as the raw short field. The
     * trace output and the part-1 check both use these getters.
     */
    public int getRequestNumber() {
        return RawUtil.toInt(requestNumber);
    }

    public int getRequestTotal() {
        return RawUtil.toInt(requestTotal);
    }

    public long getDataBytes() {
        return RawUtil.toLong(dataBytes);
    }

    @NotNull
    @Override
    public GLXRenderLargeRequest createRealRequest(Client client) {
        return new GLXRenderLargeRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.decimal("request number", getRequestNumber());
        protocolDebugBuilder.decimal("request total", getRequestTotal());
        protocolDebugBuilder.decimal("data bytes", getDataBytes());

        // Only the first part carries the render command header
        IClientRange clientRange = protocolDebugBuilder.getContext().clientRange;
        // Eight bytes is the minimum for the two CARD32 values that RenderCommandData reads.
        // Without a client range there is no byte order, so the header is skipped rather than read
        // in a guessed order.
        if (requestNumber == 1 && getDataBytes() >= 8 && clientRange != null) {

            RawGLXRenderLargeRequest.RenderCommandData commandData = getCommandData(clientRange.getByteOrder());
            protocolDebugBuilder.decimal("command length", commandData.length);
            protocolDebugBuilder.decimal("render opcode", commandData.rawOpCode);
            // opCode is nullable, so when no named opcode is available only the numeric value is
            // traced.
            if (commandData.opCode != null) {
                protocolDebugBuilder.string("render cmd", commandData.opCode.name());
            }
        }
    }


    // Command length and render opcode read from the start of the data
    public static class RenderCommandData {
        public final long length;
        public final int rawOpCode;
        public final @Nullable GLXRenderOpcode opCode;

        /**
         * Wraps the whole payload without copying and reads from its start. For parts after the
         * first, these bytes are not a command header, which is why callers gate on part 1.
         */
        public RenderCommandData(@NotNull ByteOrder clientByteOrder, @NotNull byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(clientByteOrder);
            XByteBuffer xBuf = new XByteBuffer(buf);

            // The length word is read first and the opcode second, matching their order at the
            // start of the payload.
            length = xBuf.getCARD32();

            rawOpCode = xBuf.getCARD32asInt();
            opCode = GLXRenderOpcode.getOpCode(rawOpCode);
        }
    }

    public RenderCommandData getCommandData(@NotNull ByteOrder clientByteOrder) {
        // The assert runs only with assertions enabled. Callers must check for part 1 and at least
        // eight data bytes themselves, as traceExtensionRequestData does.
        assert requestNumber == 1 && getDataBytes() >= 8;

        return new RenderCommandData(clientByteOrder, data);

    }
}
