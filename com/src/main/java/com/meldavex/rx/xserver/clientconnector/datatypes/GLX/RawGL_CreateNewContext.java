/*
 * Holds the decoded fields of a GLX create-new-context request, declared in the same order as the
 * members of the C struct quoted above the class, from the context id through the direct flag.
 * Annotations on each field give its wire form. The object-typed ids print, compare and hash
 * themselves, and this class delegates to them. Instances are immutable, so equals and hashCode
 * rely only on the values fixed at construction.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
typedef struct {
    CARD8 reqType;
    CARD8 glxCode;
    CARD16 length;
    GLXContextTag context;
    GLXFBConfig fbconfig;
    CARD32 screen;

    CARD32 renderType;
    GLXContext shareList;
    BOOL isDirect;
    BYTE pad[3];
} xGLXCreateNewContextReq;

#define sz_xGLXCreateNewContextReq 			28

 *
 */

@DataTypeProtocol
public class RawGL_CreateNewContext implements Serializable {
    @NotNull
    public final RawGLX_CONTEXT contextID;
    @NotNull
    public final RawFBCONFIG frameBufferID;
    @CARD32
    public final int screen;
    @CARD32
    public final int type;
    @NotNull
    public final RawGLX_CONTEXT sid;
    /**
     * Kept as a plain int and only named through XBoolean when printed, so the constructor accepts
     * any value.
     */
    @ENUM(XBoolean.class)
    public final int direct;

    /**
     * Because it is static and final, it adds no per-instance state. Its annotation records the
     * three pad bytes that follow isDirect in the struct, and debugString, equals and hashCode
     * ignore it.
     */
    @PAD8(3)
    private static final int pad = 0;

    public RawGL_CreateNewContext(@NotNull RawGLX_CONTEXT contextID,
                                  @NotNull RawFBCONFIG frameBufferID,
                                  int screen,
                                  int type,
                                  @NotNull RawGLX_CONTEXT sid,
                                  int direct) {
        this.contextID = contextID;
        this.frameBufferID = frameBufferID;
        this.screen = screen;
        this.type = type;
        this.sid = sid;
        this.direct = direct;
    }

    /**
     * Prints type before screen, the reverse of their declared order, and prints type in hex but
     * screen in decimal.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        contextID.debugString(protocolDebugBuilder);
        frameBufferID.debugString(protocolDebugBuilder);
        protocolDebugBuilder.hexInt("type", type);
        protocolDebugBuilder.decimal("screen", screen);
        sid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("direct", direct, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CreateNewContext that = (RawGL_CreateNewContext) o;

        // The int fields are tested first, so a mismatch there skips the three delegated equals
        // calls.
        return direct == that.direct &&
                screen == that.screen &&
                type == that.type &&
                ( contextID.equals(that.contextID) &&
                        frameBufferID.equals(that.frameBufferID) &&
                        sid.equals(that.sid) );
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31. For example, with every id
        // hash 0, screen 1, type 2 and direct 0, the steps give 0, 0, 1, 33, 1023, 31713.
        int result = contextID.hashCode();
        result = 31 * result + frameBufferID.hashCode();
        result = 31 * result + screen;
        result = 31 * result + type;
        result = 31 * result + sid.hashCode();
        result = 31 * result + direct;
        return result;
    }
}
