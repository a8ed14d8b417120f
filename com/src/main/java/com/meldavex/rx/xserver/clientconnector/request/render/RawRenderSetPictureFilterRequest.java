/*
 * Holds one decoded RenderSetPictureFilter request: the target picture, the filter name as a
 * declared length plus raw bytes, and an array of fixed-point filter parameters. The constructor
 * fixes the RENDER major opcode and the SetPictureFilter minor opcode in the base class.
 * getFilterName is the only place the name bytes become text; everything else, including tracing,
 * equality and hashing, works on the raw bytes and the declared length. createRealRequest passes
 * the whole record on to the Client-bound server request.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderSetPictureFilterRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderSetPictureFilter request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderSetPictureFilterRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawPICTURE picture;

    /**
     * The declared length is kept apart from nameBytes and may differ from its size; getFilterName
     * decodes only as many bytes as both allow.
     */
    @CARD16 public final int nameLen;

    /**
     * Stored by reference without a copy, like filterData below, so changing either array
     * afterwards changes equals and hashCode results.
     */
    @NotNull public final byte[] nameBytes;

    @NotNull public final RawFIXED[] filterData;

    public RawRenderSetPictureFilterRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE picture, int nameLen, @NotNull byte[] nameBytes, @NotNull RawFIXED[] filterData) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.SetPictureFilter, sequenceNumber);

        this.picture = picture;
        this.nameLen = nameLen;
        this.nameBytes = nameBytes;
        this.filterData = filterData;
    }

    /**
     * @return the filter name, nameLen Latin-1 characters
     */
    @NotNull
    public String getFilterName() {
        // Decodes min(nameLen, nameBytes.length) bytes: with nameLen 7 and 8 bytes held, 7
        // characters come back; with nameLen 10 and 8 bytes held, the result stops at 8. Latin-1
        // maps every byte to exactly one char, so no byte is rejected and the char count equals
        // the byte count.
        return new String(nameBytes, 0, Math.min(nameLen, nameBytes.length), StandardCharsets.ISO_8859_1);
    }

    @NotNull
    @Override
    public RenderSetPictureFilterRequest createRealRequest(Client client) {
        return new RenderSetPictureFilterRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        picture.debugString(t, "picture");
        t.decimal("nameLen", nameLen);
        // The trace shows the raw name bytes, not the decoded string from getFilterName.
        t.array("nameBytes", nameBytes);
        t.array("filterData", filterData);
    }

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

        RawRenderSetPictureFilterRequest that = (RawRenderSetPictureFilterRequest) o;

        // The declared length is compared as well as the bytes, so identical bytes with a
        // different nameLen make two requests unequal.
        return picture.equals(that.picture)
                && nameLen == that.nameLen
                && Arrays.equals(nameBytes, that.nameBytes)
                && Arrays.equals(filterData, that.filterData);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + picture.hashCode();
        result = 31 * result + nameLen;
        result = 31 * result + Arrays.hashCode(nameBytes);
        result = 31 * result + Arrays.hashCode(filterData);
        return result;
    }
}
