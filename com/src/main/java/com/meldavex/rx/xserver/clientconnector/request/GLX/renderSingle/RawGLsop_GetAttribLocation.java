/*
 * Holds one decoded GLsop_GetAttribLocation request whose payload is a program number and a name
 * string. The envelope goes to RawGLXTaggedRequest under this class's opcode. createRealRequest
 * builds a GLGetAttribLocationSingleCmd that reads both fields from here. Trace, equality and hash
 * handle program before name, matching the envelope order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetAttribLocationSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetAttribLocation request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetAttribLocation extends RawGLXTaggedRequest {

    /**
     * Unsigned 32-bit on the wire but held in a Java int, so values above 2147483647 read as
     * negative here.
     */
    @CARD32 public final int program;

    /**
     * Non-null, so equals and hashCode call its methods with no null check; an empty string is
     * kept as is.
     */
    @NotNull public final String name;

    public RawGLsop_GetAttribLocation(int clientIndex, long sequenceNumber, int tag, int program, @NotNull String name) {
        // The opcode is fixed by the class, not by the caller.
        super(clientIndex, GLXOpCode.X_GLsop_GetAttribLocation, sequenceNumber, tag);

        this.program = program;
        this.name = name;
    }

    @NotNull
    @Override
    public GLGetAttribLocationSingleCmd createRealRequest(Client client) {
        // The command reads program and name from this request.
        return new GLGetAttribLocationSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Base fields come first, then the label, program and name.
        super.traceExtensionRequestData(t);
        t.label("glGetAttribLocation");
        t.decimal("program", program);
        // The name goes through the builder's string output, not the decimal form used for
        // program.
        t.string("name", name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The envelope must match before program and name are compared.
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetAttribLocation that = (RawGLsop_GetAttribLocation) o;

        // The cheap int comparison runs first, so the string compare happens only when the
        // programs match.
        return program == that.program
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + program;
        // Hashes fold in order: with base h, program 2 and name hash s the result is 31*(31*h + 2)
        // + s.
        result = 31 * result + name.hashCode();
        return result;
    }
}
