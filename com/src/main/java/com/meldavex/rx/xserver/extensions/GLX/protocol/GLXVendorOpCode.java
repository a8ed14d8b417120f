/*
 * Maps each GLX vendor-private request code to a constant that records whether the request sends a
 * reply and, for some, the GLXOpCode to use as the reply's single opcode. Which constructor a
 * constant uses sets these flags. A static map built once from values() lets lookup turn an
 * incoming integer code into its constant, or null when the code is unknown.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum GLXVendorOpCode
{
    AreTexturesResident(11, GLXOpCode.X_GLsop_AreTexturesResident),
    /**
     * Constants built with an explicit false get hasReply false and a null replySingleOpCode.
     */
    DeleteTextures(12, false),
    GenTextures(13, GLXOpCode.X_GLsop_GenTextures),
    IsTexturesResident(14, GLXOpCode.X_GLsop_IsTexture),
    /**
     * QueryContextInfoEXT and ImportContextEXT both carry GLX_QueryContext, so the reply opcode
     * does not identify a single vendor code.
     */
    QueryContextInfoEXT(15, GLXOpCode.GLX_QueryContext),
    ImportContextEXT(0x400, GLXOpCode.GLX_QueryContext),
    AreProgramsResidentNV(0x50d, GLXOpCode.X_GLsop_AreProgramsResidentNV),
    DeleteProgramsARB(0x50e, false),
    GenPrograms(0x50f, GLXOpCode.X_GLsop_GenProgramsARB),
    GetProgramEnvParameterfv(0x510, GLXOpCode.X_GLsop_GetProgramEnvParameterfv),
    GetProgramEnvParameterdv(0x511, GLXOpCode.X_GLsop_GetProgramEnvParameterdv),
    GetProgramivNV(0x512, GLXOpCode.X_GLsop_GetProgramivNV),
    GetProgramStringNV(0x513, GLXOpCode.X_GLsop_GetProgramStringNV),
    GetTrackMatrixNV(0x514, GLXOpCode.X_GLsop_GetTrackMatrixNV),
    GetVertexAttribdv(0x515, GLXOpCode.X_GLsop_GetVertexAttribdv),
    GetVertexAttribfv(0x516, GLXOpCode.X_GLsop_GetVertexAttribfv),
    GetVertexAttribiv(0x517, GLXOpCode.X_GLsop_GetVertexAttribiv),
    IsProgram(0x518, GLXOpCode.X_GLsop_IsProgramARB),
    GetProgramLocalParameterfv(0x519, GLXOpCode.X_GLsop_GetProgramLocalParameterfv),
    GetProgramLocalParameterdv(0x51a, GLXOpCode.X_GLsop_GetProgramLocalParameterdv),
    GetProgramivARB(0x51b, GLXOpCode.X_GLsop_GetProgramivARB),
    GetProgramString(0x51c, GLXOpCode.X_GLsop_GetProgramStringARB),
    GetProgramNamedParameterfvNV(0x51e, GLXOpCode.X_GLsop_GetProgramNamedParameterfvNV),
    GetProgramNamedParameterdvNV(0x51f, GLXOpCode.X_GLsop_GetProgramNamedParameterdvNV),
    BindTexImageEXT(0x532, false),
    ReleaseTexImageEXT(0x533, false),
    IsShader(0x55a, GLXOpCode.X_GLsop_IsShader),
    IsProgramNV(0x55b, GLXOpCode.X_GLsop_IsProgram),
    GetShaderiv(0x55c, GLXOpCode.X_GLsop_GetShaderiv),
    GetProgramiv(0x55d, GLXOpCode.X_GLsop_GetProgramiv),
    LockArrays(0x567, false),
    UnlockArrays(0x568, false),
    SwapIntervalEXT(0x588, false),
    IsRenderBuffer(0x58e, GLXOpCode.X_GLsop_IsRenderbuffer),
    GenRenderBuffers(0x58f, GLXOpCode.X_GLsop_GenRenderbuffers),
    GetRenderBufferParameteriv(0x590, GLXOpCode.X_GLsop_GetRenderbufferParameteriv),
    IsFrameBuffer(0x591, GLXOpCode.X_GLsop_IsFramebuffer),
    GenFrameBuffers(0x592, GLXOpCode.X_GLsop_GenFramebuffers),
    CheckFrameBufferStatus(0x593, GLXOpCode.X_GLsop_CheckFramebufferStatus),
    GetFrameBufferAttachmentParameteriv(0x594, GLXOpCode.X_GLsop_GetFramebufferAttachmentParameteriv),
    BindBufferSUN(0x809, false),
    DeleteBuffersSUN(0x80a, false),
    GenBuffersSUN(0x80b, GLXOpCode.X_GLsop_GenBuffers),
    MapBufferSUN(0x80c, GLXOpCode.X_GLsop_MapBuffer),
    IsBufferSUN(0x80d, GLXOpCode.X_GLsop_IsBuffer),
    GetBufferSubDataSUN(0x80e, GLXOpCode.X_GLsop_GetBufferSubData),
    GetBufferParameterivSUN(0x80f, GLXOpCode.X_GLsop_GetBufferParameteriv),
    SwapIntervalSGI(0x10000, false),
    MakeCurrentReadfSGI(0x10001, GLXOpCode.GLX_MakeCurrent),
    GetFBConfigs(0x10004, GLXOpCode.GLX_GetFBConfigs),
    /**
     * Code-only constants get hasReply true but a null replySingleOpCode.
     */
    CreateContextWithConfig(0x10005),
    CreateGLXPixmapWithConfig(0x10006),
    CreatePBuffer(0x10007, false),
    DestroyPBuffer(0x10008, false),
    ChangeDrawableAttributes(0x10009),
    GetDrawableAttributes(0x1000a, GLXOpCode.GLX_GetDrawableAttributes);

    public final int vendorCode;
    /**
     * Set false only through the boolean constructor; the other two constructors always set it
     * true.
     */
    public final boolean hasReply;
    /**
     * Null both for constants built without an opcode and for those built with an explicit
     * hasReply.
     */
    @Nullable
    public final GLXOpCode replySingleOpCode;
    /**
     * Keyed by vendorCode; filled only in the static initializer below.
     */
    private static final Map<Integer, GLXVendorOpCode> map;

    /**
     * A plain map read, so an undefined code such as 0x51d, which falls between GetProgramString
     * (0x51c) and GetProgramNamedParameterfvNV (0x51e), yields null.
     */
    public static @Nullable GLXVendorOpCode lookup(int vendorCode) {
        return map.get(vendorCode);
    }

    private  GLXVendorOpCode(int vendorCode) {
        this.vendorCode = vendorCode;
        hasReply = true;
        this.replySingleOpCode = null;
    }

    private GLXVendorOpCode(int vendorCode, @Nullable GLXOpCode replySingleOpCode) {
        this.vendorCode = vendorCode;
        hasReply = true;
        this.replySingleOpCode = replySingleOpCode;
    }

    /**
     * Passing true here gives a reply flag with no reply opcode, the same result as the code-only
     * constructor.
     */
    private GLXVendorOpCode(int vendorCode, boolean hasReply) {
        this.vendorCode = vendorCode;
        this.hasReply = hasReply;
        replySingleOpCode = null;
    }

    static {
        // Built in a static block because enum constructors run before the enum's other static
        // fields are set and cannot refer to them, while values() is complete by this point.
        map = new HashMap<Integer, GLXVendorOpCode>();
        for (GLXVendorOpCode cmd : values()) {
            // The vendor codes listed are all distinct, so no entry overwrites another; a repeated
            // code would let the later constant win in lookup.
            map.put(cmd.vendorCode, cmd);
        }
    }
}
