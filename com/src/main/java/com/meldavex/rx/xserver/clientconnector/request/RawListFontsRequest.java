/*
 * Holds a decoded ListFonts request: a name limit, a pattern length and the pattern text. It is
 * turned into work through createSessionRequest, which passes a SessionClient and this object to
 * ListFontsRequest, rather than through a Client as the KillClient and window requests are. All
 * three fields feed the trace, equals and hashCode. The SUPERCACHE field set lists the same three
 * fields along with opcode and length.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.dix.request.ListFontsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE(@FIELDSET({"opcode", "length", "maxNames", "patternLength", "pattern"}))
public class RawListFontsRequest extends RawRequest {
    @CARD16 @BLOCKSIZE(6) public final int maxNames;

    /** Used to calculate the blocksize */
    @CARD16 @BLOCKSIZE(6) public final int patternLength;

    // The annotation ties the string to patternLength and names a text compressor. The constructor
    // does not check that patternLength matches pattern.length(), so callers must supply the two
    // consistently.
    @STRING8(value = "that.patternLength", compressOptions = "cache.polyText8TextCompressor") @NotNull public final String pattern;

    public RawListFontsRequest(final int clientIndex, final long seqNum, final int maxNames, final int patternLength, @NotNull final String pattern) {
        super(clientIndex, seqNum, OpCode.LIST_FONTS);

        this.maxNames = maxNames;
        this.patternLength = patternLength;
        this.pattern = pattern;
    }

    @Override
    protected void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // The trace lists the limit and the length as decimals, then the pattern text exactly as
        // given.
        protocolDebugBuilder.decimal("max-names", maxNames);
        protocolDebugBuilder.decimal("pattern length", patternLength);
        protocolDebugBuilder.description("pattern", pattern);
    }

    @Override
    public ListFontsRequest createSessionRequest(final SessionClient sessionClient) {
        return new ListFontsRequest(sessionClient, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawListFontsRequest that = (RawListFontsRequest) o;

        if (maxNames != that.maxNames) return false;
        if (patternLength != that.patternLength) return false;
        // pattern is dereferenced without a null check, so a null pattern throws
        // NullPointerException here and in hashCode.
        if (!pattern.equals(that.pattern)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + maxNames;
        result = 31 * result + patternLength;
        result = 31 * result + pattern.hashCode();
        return result;
    }
}
