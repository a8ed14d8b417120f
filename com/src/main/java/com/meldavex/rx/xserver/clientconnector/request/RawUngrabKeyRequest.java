/*
 * Holds a decoded UngrabKey request (a keycode, its grab window and a modifier set) and builds the
 * server-side UngrabKeyRequest from them. The keycode goes in the header's detail slot, which
 * getDetail reads through key.getValue(), and two padding bytes follow the modifiers on the wire.
 * Equality and hashing cover these three fields plus whatever the base request compares.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UngrabKeyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUngrabKeyRequest extends RawRequest
{

    /**
     * This is the detail field. Unlike the button in the ungrab-button request, its number is read
     * through getValue() rather than a public field.
     */
    @DETAIL
    public final @NotNull RawKEYCODE key;
    public final @NotNull RawWINDOW grabWindow;
    public final @NotNull RawSETofKEY_MASK modifiers;
    /**
     * Static, so the two pad bytes declared here carry no per-request value and stay out of equals
     * and hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawUngrabKeyRequest(int clientIndex, long sequenceNumber,
                               @NotNull RawKEYCODE key,
                               @NotNull RawWINDOW grabWindow,
                               @NotNull RawSETofKEY_MASK modifiers)
    {
        super(clientIndex, sequenceNumber, OpCode.UNGRAB_KEY);
        this.key = key;
        this.grabWindow = grabWindow;
        this.modifiers = modifiers;
    }

    @Override
    public int getDetail()
    {
        return key.getValue();
    }

    @Override
    public @NotNull UngrabKeyRequest createRealRequest(Client client)
    {
        return new UngrabKeyRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        key.debugString(protocolDebugBuilder);
        grabWindow.debugString(protocolDebugBuilder,"grab-window");
        modifiers.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawUngrabKeyRequest that = (RawUngrabKeyRequest) o;
        // This checks grabWindow first, unlike the key-window-modifiers order of the hash. The
        // result is the same either way, since all three must match.
        return grabWindow.equals(that.grabWindow) &&
                key.equals(that.key) &&
                modifiers.equals(that.modifiers);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + key.hashCode();
        result = 31 * result + grabWindow.hashCode();
        result = 31 * result + modifiers.hashCode();
        return result;
    }


}
