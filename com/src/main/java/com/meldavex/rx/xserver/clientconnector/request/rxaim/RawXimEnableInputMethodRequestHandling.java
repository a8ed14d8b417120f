/*
 * Carries a reflection input method request that turns input-method handling on or off for a
 * client window. It also holds the input style, spot location, colors and font set. Annotations
 * give the wire form of each field: a CARD8 flag read as XBoolean, three pad bytes, CARD32 numbers
 * and a font set marked SERIALIZE. The constructor fixes the REFLECTION_INPUT_METHOD opcode and
 * the XimEnableInputMethodRequestHandling sub-opcode. Tracing records only the flag and the client
 * window id. createRealRequest wraps this object in an executable request for the client.
 */
package com.meldavex.rx.xserver.clientconnector.request.rxaim;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.extensions.rxaim.request.XimEnableInputMethodRequestHandlingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXimEnableInputMethodRequestHandling extends
                                                    RawExtensionRequest<ReflectionInputMethodOpCode> {

    /**
     * Held as an int although it is one byte on the wire; tracing treats any nonzero value as
     * true, so 1 or 2 both print true.
     */
    @CARD8 @ENUM(XBoolean.class)
    public final int enableHandling;
    // TODO Consider the need for padding: pad bytes potentially should just be
    // provided for alignment explicitly. Check in docs.
    @PAD8(3)
    private static final int pad = 0;
    /**
     * Not marked NotNull, yet tracing reads its xid directly, so it must be set before the request
     * is traced.
     */
    public final RawWINDOW clientWindow;
    @CARD32
    public final int inputStyle;
    /**
     * The point at which input text is drawn.
     */
    public final RawPOINT spotLocation;
    @CARD32
    public final int foreground;
    @CARD32
    public final int background;
    /**
     * The only variable-length field, marked SERIALIZE rather than given a fixed width.
     */
    @SERIALIZE
    public final String fontSet;

    public RawXimEnableInputMethodRequestHandling(int clientIndex, long sequenceNumber,
                                                  int enableHandling,
                                                  RawWINDOW clientWindow,
                                                  int inputStyle,
                                                  RawPOINT spotLocation,
                                                  int foreground,
                                                  int background,
                                                  String fontSet) {
        super(clientIndex,
              OpCode.REFLECTION_INPUT_METHOD,
              ReflectionInputMethodOpCode.XimEnableInputMethodRequestHandling,
              sequenceNumber);
        this.enableHandling = enableHandling;
        this.clientWindow = clientWindow;
        this.inputStyle = inputStyle;
        this.spotLocation = spotLocation;
        this.foreground = foreground;
        this.background = background;
        this.fontSet = fontSet;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.tboolean("enable-handling", this.enableHandling != 0);
        // The window is printed as its hex xid rather than through its own debugString.
        protocolDebugBuilder.hexInt("client-window", this.clientWindow.xid);
    }

    @NotNull
    @Override
    public XimEnableInputMethodRequestHandlingRequest createRealRequest(Client client){
        // The client and this raw object go to the new request, which draws its values from these
        // fields.
        return new XimEnableInputMethodRequestHandlingRequest(client, this);
    }
}
