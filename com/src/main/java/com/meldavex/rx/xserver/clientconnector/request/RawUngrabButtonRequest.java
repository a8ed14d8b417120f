/*
 * Holds a decoded UngrabButton request (a button, a grab window and a modifier set) and converts
 * it to the server-side UngrabButtonRequest. The button travels in the header's detail slot and is
 * read back by getDetail, and two pad bytes follow the modifiers in the wire layout. Tracing,
 * equality and hashing use the same three fields on top of the base request.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UngrabButtonRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUngrabButtonRequest extends RawRequest
{

    /**
     * This field is kept in the header's detail byte, and getDetail returns button.value, so the
     * field and that method must change together.
     */
    @DETAIL
    public final @NotNull RawBUTTON button;
    public final @NotNull RawWINDOW grabWindow;
    public final @NotNull RawSETofKEY_MASK modifiers;
    /**
     * Declares two padding bytes after the modifiers. Being static, it is no part of any
     * instance's state and never enters equals or hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawUngrabButtonRequest(int clientIndex, long sequenceNumber,
                                  @NotNull RawBUTTON button,
                                  @NotNull RawWINDOW grabWindow,
                                  @NotNull RawSETofKEY_MASK modifiers)
    {
        super(clientIndex, sequenceNumber, OpCode.UNGRAB_BUTTON);
        this.button = button;
        this.grabWindow = grabWindow;
        this.modifiers = modifiers;
    }

    @Override
    public int getDetail()
    {
        return button.value;
    }

    @Override
    public @NotNull UngrabButtonRequest createRealRequest(Client client)
    {
        return new UngrabButtonRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        button.debugString(protocolDebugBuilder);
        grabWindow.debugString(protocolDebugBuilder,"grab-window");
        modifiers.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawUngrabButtonRequest that = (RawUngrabButtonRequest) o;
        return button.equals(that.button) &&
                grabWindow.equals(that.grabWindow) &&
                modifiers.equals(that.modifiers);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + button.hashCode();
        result = 31 * result + grabWindow.hashCode();
        result = 31 * result + modifiers.hashCode();
        return result;
    }
}
