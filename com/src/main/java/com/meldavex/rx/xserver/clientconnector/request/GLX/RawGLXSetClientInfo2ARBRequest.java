/*
 * Holds a decoded GLX SetClientInfo2ARB request, in which a client reports the GL versions it
 * supports and its OpenGL and GLX extension strings. Five CARD32 counts come first, and three of
 * them give the sizes of the arrays that follow. createRealRequest picks one of two server-side
 * request classes, depending on whether the GLX extension runs in direct mode. The trace prints
 * the counts, the version values and both extension strings.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXSetClientInfo2ARBRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLXSetClientInfo2ARBRequest extends RawExtensionRequest<GLXOpCode> {
    @CARD32          public final int      major;
    @CARD32          public final int      minor;
    /**
     * nversions counts version entries, not ints; each entry takes three CARD32 values in
     * versions.
     */
    @CARD32          public final int      nversions;
    @CARD32          public final int      OGLlen;
    @CARD32          public final int      GLXlen;
    /**
     * With nversions = 4 the array holds 4 * 3 = 12 CARD32 values, whereas the SetClientInfoARB
     * request uses two per entry.
     */
    @OBJECT_ARRAY(rawType = WireTypeEnum.CARD32, value = "that.nversions*3")
    public final int [] versions;
    /**
     * OGLlen and GLXlen are byte counts. Neither array here sets the padding flag.
     */
    @BYTE_ARRAY(value = "that.OGLlen") final public byte [] OGLdata;
    @BYTE_ARRAY(value = "that.GLXlen") final public byte [] GLXdata;

    public RawGLXSetClientInfo2ARBRequest(int clientIndex, long requestOffset,
                                             int major, int minor, int nversions, int OGLlen, int GLXlen,
                                             int[] versions, byte[] OGLdata, byte[] GLXdata) {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_SetClientInfo2ARB, requestOffset);
        this.major = major;
        this.minor = minor;
        this.nversions = nversions;
        this.OGLlen = OGLlen;
        this.GLXlen = GLXlen;
        this.versions = versions;
        this.OGLdata = OGLdata;
        this.GLXdata = GLXdata;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        // The choice is made on each call by looking up the GLX extension from the client's
        // server. The same raw request becomes the requestdirect class in direct mode and the
        // request-package class otherwise, and both take this raw request as their source.
        return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXSetClientInfo2ARBRequest(client, this) :
                                                                          new com.meldavex.rx.xserver.extensions.GLX.request.GLXSetClientInfo2ARBRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
        // The three counts are traced under the labels n0, n1 and n2.
        protocolDebugBuilder.decimal("n0",    nversions);
        protocolDebugBuilder.decimal("n1",    OGLlen);
        protocolDebugBuilder.decimal("n2",    GLXlen);
        protocolDebugBuilder.array("versions", versions);
        // The extension bytes are turned into text with new String, which uses the platform
        // default charset.
        protocolDebugBuilder.description("OGL extensions", new String(OGLdata));
        protocolDebugBuilder.description("GLX extensions", new String(GLXdata));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXSetClientInfo2ARBRequest that = (RawGLXSetClientInfo2ARBRequest) o;
        // The scalar counts are compared before the arrays, so requests with different sizes
        // return false before any elements are compared.
        return GLXlen == that.GLXlen &&
                OGLlen == that.OGLlen &&
                major == that.major &&
                minor == that.minor &&
                nversions == that.nversions &&
                Arrays.equals(GLXdata, that.GLXdata) &&
                Arrays.equals(OGLdata, that.OGLdata) &&
                Arrays.equals(versions, that.versions);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + nversions;
        result = 31 * result + OGLlen;
        result = 31 * result + GLXlen;
        result = 31 * result + Arrays.hashCode(versions);
        result = 31 * result + Arrays.hashCode(OGLdata);
        result = 31 * result + Arrays.hashCode(GLXdata);
        return result;
    }
}
