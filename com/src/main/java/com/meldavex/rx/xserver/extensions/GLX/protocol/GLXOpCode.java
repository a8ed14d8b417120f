/*
 * Enumerates the GLX request opcodes and the X_GLsop entries in one numbered list, each carrying
 * its raw code. The static initialiser walks the constants in declaration order and requires each
 * one's ordinal to equal its raw code. It then fills the lookup map that getOpCode reads. Because
 * of that check the list must run from 0 upward with no gaps or reordering, and the entries named
 * U.. fill the numbering between named entries.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public enum GLXOpCode {
    /**
     * Ordinal 0, so it must carry raw code 0; getOpCode(0) returns this entry rather than null.
     */
    X_GLsop_Invalid(0x00),
    GLX_Render(0x01),
    GLX_RenderLarge(0x02),
    GLX_CreateContext(0x03),
    GLX_DestroyContext(0x04),
    GLX_MakeCurrent(0x05),
    GLX_IsDirect(0x06),
    GLX_QueryVersion(0x07),
    GLX_WaitGL(0x08),
    GLX_WaitX(0x09),
    GLX_CopyContext(0x0a),
    GLX_SwapBuffers(0x0b),
    GLX_UseXFont(0x0c),
    GLX_CreateGLXPixmap(0x0d),
    GLX_GetVisualConfigs(0x0e),
    GLX_DestroyGLXPixmap(0x0f),
    GLX_VendorPrivate(0x10),
    GLX_VendorPrivateWithReply(0x11),
    GLX_QueryExtensionsString(0x12),
    GLX_QueryServerString(0x13),
    GLX_ClientInfo(0x14),
    GLX_GetFBConfigs(0x15),
    GLX_CreatePixmap(0x16),
    GLX_DestroyPixmap(0x17),
    GLX_CreateNewContext(0x18),
    GLX_QueryContext(0x19),
    GLX_MakeContextCurrent(0x1a),
    GLX_CreatePbuffer(0x1b),
    GLX_DestroyPbuffer(0x1c),
    GLX_GetDrawableAttributes(0x1d),
    GLX_ChangeDrawableAttributes(0x1e),
    GLX_CreateWindow(0x1f),
    GLX_DestroyWindow(0x20),
    GLX_SetClientInfoARB(0x21),
    GLX_CreateContextAttribsARB(0x22),
    GLX_SetClientInfo2ARB(0x23),
    /**
     * The last GLX_ entry is 0x24, i.e. 36. The U entries continue from 37, and each U name's
     * number matches its decimal code; for example, U37 is 0x25.
     */
    GLX_RenderSingle(0x24),
    U37(0x25),
    U38(0x26),
    U39(0x27),
    U40(0x28),
    U41(0x29),
    U42(0x2A),
    U43(0x2B),
    U44(0x2C),
    U45(0x2D),
    U46(0x2E),
    U47(0x2F),
    U48(0x30),
    U49(0x31),
    U50(0x32),
    U51(0x33),
    U52(0x34),
    U53(0x35),
    U54(0x36),
    U55(0x37),
    U56(0x38),
    U57(0x39),
    U58(0x3A),
    U59(0x3B),
    U60(0x3C),
    U61(0x3D),
    U62(0x3E),
    U63(0x3F),
    U64(0x40),
    U65(0x41),
    U66(0x42),
    U67(0x43),
    U68(0x44),
    U69(0x45),
    U70(0x46),
    U71(0x47),
    U72(0x48),
    U73(0x49),
    U74(0x4A),
    U75(0x4B),
    U76(0x4C),
    U77(0x4D),
    U78(0x4E),
    U79(0x4F),
    U80(0x50),
    U81(0x51),
    U82(0x52),
    U83(0x53),
    U84(0x54),
    U85(0x55),
    U86(0x56),
    U87(0x57),
    U88(0x58),
    U89(0x59),
    U90(0x5A),
    U91(0x5B),
    U92(0x5C),
    U93(0x5D),
    U94(0x5E),
    U95(0x5F),
    U96(0x60),
    U97(0x61),
    U98(0x62),
    U99(0x63),
    U100(0x64),
    /**
     * The X_GLsop entries start at 0x65, i.e. 101, directly after U100 at 0x64. Inserting or
     * removing any line above shifts every ordinal below it and fails the startup check.
     */
    X_GLsop_NewList(0x65),
    X_GLsop_EndList(0x66),
    X_GLsop_DeleteLists(0x67),
    X_GLsop_GenLists(0x68),
    X_GLsop_FeedbackBuffer(0x69),
    X_GLsop_SelectBuffer(0x6a),
    X_GLsop_RenderMode(0x6b),
    X_GLsop_Finish(0x6c),
    X_GLsop_PixelStoref(0x6d),
    X_GLsop_PixelStorei(0x6e),
    X_GLsop_ReadPixels(0x6f),
    X_GLsop_GetBooleanv(0x70),
    X_GLsop_GetClipPlane(0x71),
    X_GLsop_GetDoublev(0x72),
    X_GLsop_GetError(0x73),
    X_GLsop_GetFloatv(0x74),
    X_GLsop_GetIntegerv(0x75),
    X_GLsop_GetLightfv(0x76),
    X_GLsop_GetLightiv(0x77),
    X_GLsop_GetMapdv(0x78),
    X_GLsop_GetMapfv(0x79),
    X_GLsop_GetMapiv(0x7a),
    X_GLsop_GetMaterialfv(0x7b),
    X_GLsop_GetMaterialiv(0x7c),
    X_GLsop_GetPixelMapfv(0x7d),
    X_GLsop_GetPixelMapuiv(0x7e),
    X_GLsop_GetPixelMapusv(0x7f),
    X_GLsop_GetPolygonStipple(0x80),
    X_GLsop_GetString(0x81),
    X_GLsop_GetTexEnvfv(0x82),
    X_GLsop_GetTexEnviv(0x83),
    X_GLsop_GetTexGendv(0x84),
    X_GLsop_GetTexGenfv(0x85),
    X_GLsop_GetTexGeniv(0x86),
    X_GLsop_GetTexImage(0x87),
    X_GLsop_GetTexParameterfv(0x88),
    X_GLsop_GetTexParameteriv(0x89),
    X_GLsop_GetTexLevelParameterfv(0x8a),
    X_GLsop_GetTexLevelParameteriv(0x8b),
    X_GLsop_IsEnabled(0x8c),
    X_GLsop_IsList(0x8d),
    X_GLsop_Flush(0x8e),
    X_GLsop_AreTexturesResident(0x8f),
    X_GLsop_DeleteTextures(0x90),
    X_GLsop_GenTextures(0x91),
    X_GLsop_IsTexture(0x92),
    X_GLsop_GetColorTable(0x93),
    X_GLsop_GetColorTableParameterfv(0x94),
    X_GLsop_GetColorTableParameteriv(0x95),
    X_GLsop_GetConvolutionFilter(0x96),
    X_GLsop_GetConvolutionParameterfv(0x97),
    X_GLsop_GetConvolutionParameteriv(0x98),
    X_GLsop_GetSeparableFilter(0x99),
    X_GLsop_GetHistogram(0x9a),
    X_GLsop_GetHistogramParameterfv(0x9b),
    X_GLsop_GetHistogramParameteriv(0x9c),
    X_GLsop_GetMinmax(0x9d),
    X_GLsop_GetMinmaxParameterfv(0x9e),
    X_GLsop_GetMinmaxParameteriv(0x9f),
    X_GLsop_GetCompressedTexImage(0xa0),
    X_GLsop_DeleteQueries(0xa1),
    X_GLsop_GenQueries(0xa2),
    X_GLsop_IsQuery(0xa3),
    X_GLsop_GetQueryiv(0xa4),
    X_GLsop_GetQueryObjectiv(0xa5),
    X_GLsop_GetQueryObjectuiv(0xa6),
    X_GLsop_GetHandleARB(0xa7),
    X_GLsop_CreateShaderObjectARB(0xa8),
    X_GLsop_CreateProgramObjectARB(0xa9),
    X_GLsop_GetObjectParameterfvARB(0xaa),
    X_GLsop_GetObjectParameterivARB(0xab),
    X_GLsop_GetInfoLogARB(0xac),
    X_GLsop_GetAttachedObjectsARB(0xad),
    X_GLsop_GetUniformLocationARB(0xae),
    X_GLsop_GetActiveUniformARB(0xaf),
    X_GLsop_GetUniformfvARB(0xb0),
    X_GLsop_GetUniformivARB(0xb1),
    X_GLsop_GetShaderSourceARB(0xb2),
    X_GLsop_GetActiveAttrib(0xb3),
    X_GLsop_GetAttribLocation(0xb4),
    X_GLsop_GetVertexAttribdv(0xb5),
    X_GLsop_GetInfoLogNV(0xb6),
    /**
     * Fills codes 0xb7 to 0xb9 so that X_GLsop_DeleteBuffers keeps ordinal 0xba.
     */
    U183(0xb7),
    U184(0xb8),
    U185(0xb9),
    X_GLsop_DeleteBuffers(0xba),
    X_GLsop_GenBuffers(0xbb),
    X_GLsop_IsBuffer(0xbc),
    X_GLsop_GetBufferSubData(0xbd),
    X_GLsop_GetBufferParameteriv(0xbe),
    X_GLsop_GetElementRange(0xbf),
    X_GLsop_GetBufferPointerv(0xc0),
    X_GLsop_MapBuffer(0xc1),
    X_GLsop_UnmapBuffer(0xc2),
    X_GLsop_DeleteShader(0xc3),
    X_GLsop_IsShader(0xc4),
    X_GLsop_IsProgram(0xc5),
    X_GLsop_GetShaderiv(0xc6),
    X_GLsop_GetProgramiv(0xc7),
    X_GLsop_GetShaderInfoLog(0xc8),
    X_GLsop_GetProgramInfoLogNV(0xc9),
    X_GLsop_DeleteProgram(0xca),
    U203(0xcb),
    X_GLsop_GetVertexAttribdvARB(0xcc),
    X_GLsop_UnmapBufferNV(0xcd),
    X_GLsop_GenVertexArraysNV(0xce),
    U207(0xcf),
    U208(0xd0),
    X_GLsop_MapBufferRange(0xd1),
    X_GLsop_DeletePrograms(0xd2),
    X_GLsop_IsProgramARB(0xd3),
    U212(0xd4),
    X_GLsop_GetProgramStringARB(0xd5),
    X_GLsop_IsVertexArrayNV(0xd6),
    X_GLsop_GetProgramInfoLog(0xd7),
    X_GLsop_GetProgramNamedParameterfvNV(0xd8),
    X_GLsop_GetProgramNamedParameterdvNV(0xd9),
    X_GLsop_DetachShader(0xda),
    X_GLsop_GetProgramivARB(0xdb),
    X_GLsop_AreProgramsResidentNV(0xdc),
    X_GLsop_GetProgramivNV(0xdd),
    X_GLsop_GetProgramStringNV(0xde),
    X_GLsop_GetTrackMatrixNV(0xdf),
    U224(0xe0),
    U225(0xe1),
    U226(0xe2),
    U227(0xe3),
    U228(0xe4),
    X_GLsop_GetVertexAttribiv(0xe5),
    U230(0xe6),
    X_GLsop_GetProgramLocalParameterdv(0xe7),
    X_GLsop_GetProgramEnvParameterfv(0xe8),
    U233(0xe9),
    U234(0xea),
    X_GLsop_GetVertexAttribfv(0xeb),
    U236(0xec),
    U237(0xed),
    U238(0xee),
    U239(0xef),
    U240(0xf0),
    U241(0xf1),
    X_GLsop_GenFramebuffers(0xf2),
    X_GLsop_IsFramebuffer(0xf3),
    X_GLsop_GenRenderbuffers(0xf4),
    X_GLsop_IsRenderbuffer(0xf5),
    X_GLsop_CheckFramebufferStatus(0xf6),
    X_GLsop_GetFramebufferAttachmentParameteriv(0xf7),
    X_GLsop_GetRenderbufferParameteriv(0xf8),
    X_GLsop_GenProgramsARB(0xf9),
    X_GLsop_GetProgramEnvParameterdv(0xfa),
    X_GLsop_GetProgramLocalParameterfv(0xfb),
    /**
     * The last entry is 0xfc, i.e. 252; codes above that have no constant.
     */
    X_GLsop_GetProgramBinary(0xfc),
    ;

    /**
     * Static map used to speed up the process of converting raw codes into the known opcode values.
     */
    private static final @NotNull Map<Integer,GLXOpCode> map = new HashMap<>();
    static {
        // getEnumConstants yields the constants in declaration order, so each one's position is
        // its ordinal. A mismatch throws during class initialisation, which surfaces as
        // ExceptionInInitializerError on first use and leaves the enum unusable afterwards.
        for (GLXOpCode op: GLXOpCode.class.getEnumConstants()) {
            if (op.ordinal() != op.rawCode) {
                // The message text is the same whichever entry is out of place.
                throw new IllegalStateException("Bad GLX render single opcode");
            }
            // Each raw code is unique because ordinals are unique, so no entry overwrites another.
            map.put(op.rawCode, op);
        }
    }

    /**
     * Returns null for any code with no constant, such as negative values or 0xfd and above;
     * getOpCode(0x25) returns U37, so callers must check for null.
     */
    public static GLXOpCode getOpCode(int code) {
        // code is boxed to Integer for the lookup; the map holds one entry per constant, keyed 0
        // to 0xfc.
        return map.get(code);
    }

    private final int rawCode;

    /**
     * Enum constructors may not read the static map, so registration is left to the static block,
     * which runs after every constant exists.
     */
    GLXOpCode(int rawCode) { this.rawCode = rawCode; }

    /**
     * Because of the startup check, this always equals ordinal().
     */
    public int getRawCode() { return rawCode; }
}
