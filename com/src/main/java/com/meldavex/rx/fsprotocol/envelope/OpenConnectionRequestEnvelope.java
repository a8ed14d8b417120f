/*
 * Builds and serialises the connection-opening request. create turns a ByteOrder and auth entries
 * into a RawOpenConnectionRequest, sizing the auth block with the static getSize. writeBody then
 * reserves the full message length from the output and writes an 8-byte header followed by each
 * auth entry.
 */
package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.fsprotocol.raw.RawOpenConnectionRequest;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawAUTH;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public final class OpenConnectionRequestEnvelope extends FSRequestChannelEnvelope {

    private final RawOpenConnectionRequest request;

    @NotNull
    public static OpenConnectionRequestEnvelope create(ByteOrder byteOrder,
                                                         RawAUTH[] authData) {

        // Any order other than BIG_ENDIAN, including LITTLE_ENDIAN, selects 0x6c; the auth length
        // is stored in 4-byte quads, so the byte total is shifted right by two.
        RawOpenConnectionRequest request = new RawOpenConnectionRequest(
            byteOrder == ByteOrder.BIG_ENDIAN ? 0x42 : 0x6c,
            getSize(authData) >> 2,
            authData
        );
        return new OpenConnectionRequestEnvelope(request);
    }

    /**
     * Byte length of the auth block: 4 bytes for an entry's two 16-bit lengths, plus its name and
     * data, each with XByteBuffer.pad added; an empty array gives 0, and a null array or null
     * string throws NullPointerException.
     */
    public static int getSize(RawAUTH[] authData) {
        int size = 0;
        for(RawAUTH auth : authData) {
            // Individual padded string, SIZE + LENGTH + VALUE length
            size += 4 + (auth.name.length() + XByteBuffer.pad(auth.name.length())) +
                (auth.data.length() + XByteBuffer.pad(auth.data.length()));
        }
        return size;
    }

    public OpenConnectionRequestEnvelope(RawOpenConnectionRequest request) {
        this.request = request;
    }

    @Override
    public FSRequestType getType() {
        return FSRequestType.OPEN_CONNECTION;
    }

    public int getSize() {
        // 8 header bytes plus the auth quads turned back into bytes; for example, authDataQuads of
        // 8 gives 8 + 32 = 40.
        return 8 + (request.authDataQuads << 2);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {

        // Reserves the whole message at once, so the writes below must add up to exactly
        // getSize(): the five header fields take 1 + 1 + 2 + 2 + 2 = 8 bytes.
        XByteBuffer bb = output.need(getSize());

        bb.putByte(request.byteOrder);
        // The entry count goes out as a single byte, although the Java array length is an int.
        bb.putCARD8asInt(request.authData.length);
        bb.putCARD16(request.majorVersion);
        bb.putCARD16(request.minorVersion);
        bb.putCARD16(request.authDataQuads);

        // Each entry writes the two lengths first, matching the 4 bytes per entry in getSize, then
        // both strings with the pad flag set, matching the pad terms in that same sum.
        for(RawAUTH auth : request.authData) {
            bb.putCARD16(auth.name.length());
            bb.putCARD16(auth.data.length());
            bb.putSTRING8(auth.name, true);
            bb.putSTRING8(auth.data, true);
        }
    }

}
