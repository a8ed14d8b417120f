package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.dix.request.SetFontPathRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SetFontPath request. Unlike its siblings, it builds a session-level request through
 * createSessionRequest rather than a dix request.
 */
public class RawSetFontPathRequest extends RawRequest
    {
    // Data interpreted according to description of X11 protocol SetFontPath request.
    //
    @CARD16
    @BLOCKSIZE(4)
    public final int nStrs;

    /**
     * Holds no request data. The annotation marks two unused bytes between nStrs and the string
     * list, and because the field is static it stays out of equals and hashCode.
     */
    @PAD8(2)
    private static final int pad0 = 0;

    // LISTofSTR for FONTDIRECTORIES
    @LISTofSTR("that.nStrs")
    @NotNull
    public final RawLISTofSTR strs;

    // Creates a new RawSetFontPathRequest.
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param nStrs Length of FONTDIRECTORIES
    // @param strs LISTofSTR for FONTDIRECTORIES
    public RawSetFontPathRequest(int clientId, long sequenceNumber, int nStrs, @NotNull RawLISTofSTR strs)
        {
        super(clientId, sequenceNumber, OpCode.SET_FONT_PATH);
        // nStrs is the count the client announced and is not compared here with the size of strs.
        this.nStrs = nStrs;
        this.strs = strs;
        }

    @Override
    public SetFontPathRequest createSessionRequest(SessionClient client)
        {
        return new SetFontPathRequest(client, this);
        }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
        {
        protocolDebugBuilder.decimal("number of STRs", nStrs);
        protocolDebugBuilder.iteration("strings", strs.strings, null);
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetFontPathRequest that = (RawSetFontPathRequest) o;

        // String content equality is whatever RawLISTofSTR.equals defines.
        return nStrs == that.nStrs
                && strs.equals(that.strs);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + nStrs;
        result = 31 * result + strs.hashCode();
        return result;
        }
    }
