/*
 * Holds a decoded GLX SetClientInfoARB request, carrying a client's supported GL versions and its
 * OpenGL and GLX extension strings. The five CARD32 header values size the arrays that follow,
 * with two CARD32 values per version entry. Unlike the 2ARB variant, it always produces the same
 * GLXSetClientInfoARBRequest, and its array fields and constructor parameters are marked NotNull.
 * Tracing, equals and hashCode cover the same fields in the same way as that variant.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXSetClientInfoARBRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLXSetClientInfoARBRequest extends RawExtensionRequest<GLXOpCode> {
    @CARD32          public final int      major;
    @CARD32          public final int      minor;
    @CARD32          public final int      nversions;
    @CARD32          public final int      OGLlen;
    @CARD32          public final int      GLXlen;
    /**
     * Each entry takes two CARD32 values: nversions << 1 doubles the count, so nversions = 3 gives
     * 6 ints.
     */
    @OBJECT_ARRAY(rawType = WireTypeEnum.CARD32, value = "that.nversions<<1")
    @NotNull public final int [] versions;
    /**
     * The byte lengths OGLlen and GLXlen size the two extension strings directly, with no padding
     * flag.
     */
    @BYTE_ARRAY(value = "that.OGLlen")
    @NotNull public final byte [] OGLdata;
    @BYTE_ARRAY(value = "that.GLXlen")
    @NotNull public final byte [] GLXdata;

    public RawGLXSetClientInfoARBRequest(int clientIndex, long requestOffset,
                                             int major, int minor, int nversions, int OGLlen, int GLXlen,
                                             @NotNull int[] versions, @NotNull byte[] OGLdata, @NotNull byte[] GLXdata) {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_SetClientInfoARB, requestOffset);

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
    public GLXSetClientInfoARBRequest createRealRequest(Client client) {
        // No direct-mode check is made here; the same server request class is used in every mode.
        return new GLXSetClientInfoARBRequest(client, this);

    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("major", major);
        protocolDebugBuilder.decimal("minor", minor);
        protocolDebugBuilder.decimal("n0",    nversions);
        protocolDebugBuilder.decimal("n1",    OGLlen);
        protocolDebugBuilder.decimal("n2",    GLXlen);
        protocolDebugBuilder.array("versions", versions);
        // Both extension strings are decoded by new String with the default charset before being
        // added as descriptions.
        protocolDebugBuilder.description("OGL extensions", new String(OGLdata));
        protocolDebugBuilder.description("GLX extensions", new String(GLXdata));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXSetClientInfoARBRequest that = (RawGLXSetClientInfoARBRequest) o;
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
        // hashCode mixes in the same fields that equals compares, so equal requests get equal
        // hashes.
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
