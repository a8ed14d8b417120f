/*
 * Holds a decoded atom-interning request: a flag, the declared name length and the name text. The
 * constructor fixes the opcode to INTERN_ATOM, and createSessionRequest passes this record with
 * the SessionClient to an InternAtomRequest. isQuery reports whether the flag is set, and
 * traceRequestData prints the flag, length and name. The field annotations give the layout: the
 * flag in the detail slot, a 16-bit length, two pad bytes, then a string sized by nameLength.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.dix.request.InternAtomRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawInternAtomRequest extends RawRequest
{
    /**
     * Any non-zero value counts as true, both in tracing and in isQuery.
     */
    @DETAIL
    @ENUM(XBoolean.class)
    public final int onlyIfExistsVal;
    /**
     * This is an unsigned 16-bit count of name bytes, which the string annotation reads back as
     * that.nameLength.
     */
    @CARD16
    @BLOCKSIZE(6)
    public final int nameLength;
    /**
     * The field is static, so it holds no per-request data; it carries the two-byte padding marker
     * between the length and the name.
     */
    @PAD8(2)
    private static final int pad = 0;
    /**
     * The name is decoded from nameLength bytes, so nameLength 8 reads an 8-byte name. The listed
     * caches are named as its compression options.
     */
    @STRING8(value = "that.nameLength", compressOptions = "cache.commonCache, cache.internAtomTextCompressor")
    @NotNull
    public final String value;

    public RawInternAtomRequest(int clientIndex, long sequenceNumber, int onlyIfExistsVal, int nameLength, @NotNull String value) {
        super(clientIndex, sequenceNumber, OpCode.INTERN_ATOM);
        this.onlyIfExistsVal = onlyIfExistsVal;
        this.nameLength = nameLength;
        this.value = value;
    }

    @Override
    public int getDetail() {
        return this.onlyIfExistsVal;
    }

    @Override
    public InternAtomRequest createSessionRequest(SessionClient client) {
        return new InternAtomRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The flag is printed as a boolean test against zero, while the length and name are
        // printed as stored.
        protocolDebugBuilder.tboolean("only-if-exists", this.onlyIfExistsVal != 0);
        protocolDebugBuilder.decimal("length of name", this.nameLength);
        protocolDebugBuilder.description("name", this.value);
    }

    @Override
    public boolean isQuery() {
        // This is true whenever the flag is non-zero, so 1 gives true and 0 gives false.
        return onlyIfExistsVal != 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean result;
        done: {
            if (this != o) {
                if (o != null && this.getClass() == o.getClass()) {
                    if (!super.equals(o)) {
                        result = false;
                        break done;
                    }

                    RawInternAtomRequest that = (RawInternAtomRequest)o;
                    // nameLength is compared separately from value, so two records match only if
                    // the declared length and the text both agree.
                    if (this.nameLength == that.nameLength && this.onlyIfExistsVal == that.onlyIfExistsVal && this.value.equals(that.value)) {
                        result = true;
                        break done;
                    }

                    result = false;
                    break done;
                }

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.onlyIfExistsVal;
        result = 31 * result + this.nameLength;
        // The hash folds the same three fields that equals compares, with the multiplier 31,
        // starting from the superclass hash.
        result = 31 * result + this.value.hashCode();
        return result;
    }
}
