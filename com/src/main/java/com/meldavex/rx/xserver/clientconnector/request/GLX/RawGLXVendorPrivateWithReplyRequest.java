/*
 * Represents one decoded GLX VendorPrivateWithReply request. It holds a vendor op code, a context
 * tag and one typed payload field for each vendor op code the class knows; each field's @IF
 * condition ties it to its op code. The constructor stores every payload as given and fixes the
 * GLX major and minor op codes in the superclass, so one immutable object can describe any of the
 * variants. createRealRequest hands the object to GLXVendorPrivateWithReplyRequest, which builds
 * the executable request for a Client. traceExtensionRequestData prints the op code and tag, then
 * only the payload the vendor op code selects, while equals and hashCode compare and hash every
 * field, including those that are null for the current variant.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ImportContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_QueryContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AreProgramsResidentNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AreTexturesResident;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CheckFramebufferStatus;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateGLXPixmap;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateNewContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenBuffers;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenFramebuffers;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenPrograms;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenRenderbuffers;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenTextures;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferParameteriv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferSubData;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetFramebufferAttachmentParameteriv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramEnvParameterdv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramEnvParameterfv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramLocalParameterdv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramLocalParameterfv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramNamedParameterdvNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramNamedParameterfvNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramStringARB;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramStringNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramiv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramivNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetRenderbufferParameteriv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetShaderiv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetTrackMatrixNV;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribdv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribfv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetVertexAttribiv;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsFramebuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsProgram;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsRenderbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsShader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsTexture;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_MakeReadCurrentSGI;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_MapBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVendorOpCode;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Only the payload field whose condition matches vpCode is read by the debug trace; the others may
 * be null, and equals and hashCode treat a null field as equal only to another null one.
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public class RawGLXVendorPrivateWithReplyRequest extends RawExtensionRequest<GLXOpCode> {
	// Selects the variant: every @IF condition below and the switch in traceExtensionRequestData
	// read vpCode.getOpCode(), so vpCode itself must be non-null even though getOpCode() may
	// return null.
	@NotNull public final RawVendorOpCode vpCode;
	/* common fields to all vendor requests */
	@CARD32 public final int              tag;
	/* AreTexturesResident fields */
	@IF(value="that.vpCode.getOpCode() == AreTexturesResident", include = GLXVendorOpCode.class, staticImport = true)
	public final RawGL_AreTexturesResident areTexturesResident;
	// The bare name GenTextures in this condition is the same GLXVendorOpCode constant the trace
	// switch matches; the include and staticImport attributes on the first condition name that
	// enum class.
	@IF("that.vpCode.getOpCode() == GenTextures") public final RawGL_GenTextures genTextures;
	/* IsTexturesResident fields */
	@IF("that.vpCode.getOpCode() == IsTexturesResident") public final RawGL_IsTexture isTexture;
	/* QueryContextInfoEXT fields */
	@IF("that.vpCode.getOpCode() == QueryContextInfoEXT") public final RawGLX_QueryContext queryContext;
	/* ImportContextEXT fields */
	@IF("that.vpCode.getOpCode() == ImportContextEXT") public final RawGLX_ImportContext importContext;
	
	// From here on the op codes are spelled as the GLXVendorOpCode constants spell them, which can
	// differ from the type names, as IsRenderBuffer does from RawGL_IsRenderbuffer.
	@IF("that.vpCode.getOpCode() == IsRenderBuffer") public final RawGL_IsRenderbuffer isRenderbuffer;
	@IF("that.vpCode.getOpCode() == GenRenderBuffers") public final RawGL_GenRenderbuffers genRenderbuffers;
	// Like each field in this run, this one is read only by its own case in the trace; otherwise
	// it is only compared in equals and hashed.
	@IF("that.vpCode.getOpCode() == GetRenderBufferParameteriv") public final RawGL_GetRenderbufferParameteriv getRenderbufferParameteriv;
	@IF("that.vpCode.getOpCode() == IsFrameBuffer") public final RawGL_IsFramebuffer isFramebuffer;
	@IF("that.vpCode.getOpCode() == GenFrameBuffers") public final RawGL_GenFramebuffers genFramebuffers;
	@IF("that.vpCode.getOpCode() == CheckFrameBufferStatus") public final RawGL_CheckFramebufferStatus checkFramebufferStatus;
	@IF("that.vpCode.getOpCode() == GetFrameBufferAttachmentParameteriv") public final RawGL_GetFramebufferAttachmentParameteriv getFramebufferAttachmentParameteriv;
	// The op code AreProgramsResidentNV fills a field named without the NV suffix, and the trace
	// case uses that shorter field name.
	@IF("that.vpCode.getOpCode() == AreProgramsResidentNV") public final RawGL_AreProgramsResidentNV areProgramsResident;
	@IF("that.vpCode.getOpCode() == GenPrograms") public final RawGL_GenPrograms genPrograms;
	@IF("that.vpCode.getOpCode() == GetProgramEnvParameterfv") public final RawGL_GetProgramEnvParameterfv getProgramEnvParameterfv;
	@IF("that.vpCode.getOpCode() == GetProgramEnvParameterdv") public final RawGL_GetProgramEnvParameterdv getProgramEnvParameterdv;
	@IF("that.vpCode.getOpCode() == GetProgramivNV") public final RawGL_GetProgramivNV getProgramivNV;
	@IF("that.vpCode.getOpCode() == GetProgramStringNV") public final RawGL_GetProgramStringNV getProgramStringNV;
	@IF("that.vpCode.getOpCode() == GetTrackMatrixNV") public final RawGL_GetTrackMatrixNV getTrackMatrixNV;
	// The three vertex attribute queries use separate types and separate trace cases, told apart
	// by the d, f and i suffixes of their op codes.
	@IF("that.vpCode.getOpCode() == GetVertexAttribdv") public final RawGL_GetVertexAttribdv getVertexAttribdv;
	@IF("that.vpCode.getOpCode() == GetVertexAttribfv") public final RawGL_GetVertexAttribfv getVertexAttribfv;
	@IF("that.vpCode.getOpCode() == GetVertexAttribiv") public final RawGL_GetVertexAttribiv getVertexAttribiv;
	// Two op codes, IsProgram and IsProgramNV, share this one field, and the trace matches both in
	// a single case, so either op code needs isProgram set.
	@IF("that.vpCode.getOpCode() == IsProgram || that.vpCode.getOpCode() == IsProgramNV") public final RawGL_IsProgram isProgram;
	@IF("that.vpCode.getOpCode() == GetProgramLocalParameterfv") public final RawGL_GetProgramLocalParameterfv getProgramLocalParameterfv;
	@IF("that.vpCode.getOpCode() == GetProgramLocalParameterdv") public final RawGL_GetProgramLocalParameterdv getProgramLocalParameterdv;
	// GetProgramivARB and GetProgramiv share this field and one trace case, while GetProgramivNV
	// keeps its own field and type above.
	@IF("that.vpCode.getOpCode() == GetProgramivARB || that.vpCode.getOpCode() == GetProgramiv") public final RawGL_GetProgramiv getProgramiv;
	// GetProgramString fills a RawGL_GetProgramStringARB, while GetProgramStringNV has its own
	// field and type.
	@IF("that.vpCode.getOpCode() == GetProgramString") public final RawGL_GetProgramStringARB getProgramString;
	// The NV named parameter queries fill fields named without the NV suffix, one for the fv form
	// and one for the dv form.
	@IF("that.vpCode.getOpCode() == GetProgramNamedParameterfvNV") public final RawGL_GetProgramNamedParameterfvNV getProgramNamedParameterfv;
	@IF("that.vpCode.getOpCode() == GetProgramNamedParameterdvNV") public final RawGL_GetProgramNamedParameterdvNV getProgramNamedParameterdv;
	@IF("that.vpCode.getOpCode() == IsShader") public final RawGL_IsShader isShader;
	@IF("that.vpCode.getOpCode() == GetShaderiv") public final RawGL_GetShaderiv getShaderiv;
	
	// The five SUN buffer op codes fill fields named without the SUN suffix; each has its own case
	// in the trace.
	@IF("that.vpCode.getOpCode() == GenBuffersSUN") public final RawGL_GenBuffers genBuffers;
	@IF("that.vpCode.getOpCode() == MapBufferSUN") public final RawGL_MapBuffer mapBuffer;
	@IF("that.vpCode.getOpCode() == IsBufferSUN") public final RawGL_IsBuffer isBuffer;
	@IF("that.vpCode.getOpCode() == GetBufferSubDataSUN") public final RawGL_GetBufferSubData getBufferSubData;
	@IF("that.vpCode.getOpCode() == GetBufferParameterivSUN") public final RawGL_GetBufferParameteriv getBufferParameteriv;
	
	// MakeCurrentReadfSGI also selects screen below, and its trace case prints screen before this
	// payload.
	@IF("that.vpCode.getOpCode() == MakeCurrentReadfSGI") public final RawGL_MakeReadCurrentSGI makeReadCurrent;
	
	/* GetFBConfigs/CreateGLXPixmapWithConfig fields, screen used by MakeCurrentReadfSGI too */
	@IF("that.vpCode.getOpCode() == GetFBConfigs || that.vpCode.getOpCode() == CreateGLXPixmapWithConfig || that.vpCode.getOpCode() == MakeCurrentReadfSGI")
	@CARD32 public final int               screen;

	/* remaining GetFBConfigs request words after the screen */
	@IF("that.vpCode.getOpCode() == GetFBConfigs")
	@OBJECT_ARRAY(rawType = WireTypeEnum.CARD32, value = "that.length - 4") public final int[] junk;

	/* CreateContextWithConfig */
	@IF("that.vpCode.getOpCode() == CreateContextWithConfig") public final RawGL_CreateNewContext createNewContext;
	
	/* CreateGLXPixmapWithConfig */
	@IF("that.vpCode.getOpCode() == CreateGLXPixmapWithConfig") public final RawGL_CreateGLXPixmap createGLXPixmap;
	/* ChangeDrawableAttributes/GetDrawableAttributes fields */
	@IF("that.vpCode.getOpCode() == ChangeDrawableAttributes || that.vpCode.getOpCode() == GetDrawableAttributes") public final RawGLX_DRAWABLE glXDraw;
	// ChangeDrawableAttributes selects both glXDraw and this attribute list, and the trace prints
	// them in that order.
	@IF("that.vpCode.getOpCode() == ChangeDrawableAttributes") public final RawLISTofATTRIBUTE_PAIR changeDrawableAttrs;
	// GetDrawableAttributes selects glXDraw as well as this second field of the same
	// RawGLX_DRAWABLE type, and the trace prints both.
	@IF("that.vpCode.getOpCode() == GetDrawableAttributes") public final RawGLX_DRAWABLE getDrawableAttrs;

	// Arguments follow the field declaration order, which matters because several share a type:
	// glXDraw and getDrawableAttrs are both RawGLX_DRAWABLE, and tag and screen are both int, so
	// swapping them compiles but stores the wrong value. junk is the only array; for GetFBConfigs
	// its condition sizes it to that.length - 4 CARD32 values, so a length of 6 gives 2 entries.
	public RawGLXVendorPrivateWithReplyRequest(int clientIndex, long sequenceNumber, @NotNull RawVendorOpCode vpCode,
	                                           int tag,
	                                           RawGL_AreTexturesResident areTexturesResident,
	                                           RawGL_GenTextures genTextures,
	                                           RawGL_IsTexture isTexture,
	                                           RawGLX_QueryContext queryContext,
	                                           RawGLX_ImportContext importContext,
	                                           RawGL_IsRenderbuffer isRenderbuffer,
	                                           RawGL_GenRenderbuffers genRenderbuffers,
	                                           RawGL_GetRenderbufferParameteriv getRenderbufferParameteriv,
	                                           RawGL_IsFramebuffer isFramebuffer,
	                                           RawGL_GenFramebuffers genFramebuffers,
	                                           RawGL_CheckFramebufferStatus checkFramebufferStatus,
	                                           RawGL_GetFramebufferAttachmentParameteriv getFramebufferAttachmentParameteriv,
	                                           RawGL_AreProgramsResidentNV areProgramsResident,
	                                           RawGL_GenPrograms genPrograms,
	                                           RawGL_GetProgramEnvParameterfv getProgramEnvParameterfv,
	                                           RawGL_GetProgramEnvParameterdv getProgramEnvParameterdv,
	                                           RawGL_GetProgramivNV getProgramivNV,
	                                           RawGL_GetProgramStringNV getProgramStringNV,
	                                           RawGL_GetTrackMatrixNV getTrackMatrixNV,
	                                           RawGL_GetVertexAttribdv getVertexAttribdv,
	                                           RawGL_GetVertexAttribfv getVertexAttribfv,
	                                           RawGL_GetVertexAttribiv getVertexAttribiv,
	                                           RawGL_IsProgram isProgram,
	                                           RawGL_GetProgramLocalParameterfv getProgramLocalParameterfv,
	                                           RawGL_GetProgramLocalParameterdv getProgramLocalParameterdv,
	                                           RawGL_GetProgramiv getProgramiv,
	                                           RawGL_GetProgramStringARB getProgramString,
	                                           RawGL_GetProgramNamedParameterfvNV getProgramNamedParameterfv,
	                                           RawGL_GetProgramNamedParameterdvNV getProgramNamedParameterdv,
	                                           RawGL_IsShader isShader,
	                                           RawGL_GetShaderiv getShaderiv,
	                                           RawGL_GenBuffers genBuffers,
	                                           RawGL_MapBuffer mapBuffer,
	                                           RawGL_IsBuffer isBuffer,
	                                           RawGL_GetBufferSubData getBufferSubData,
	                                           RawGL_GetBufferParameteriv getBufferParameteriv,
	                                           RawGL_MakeReadCurrentSGI makeReadCurrent,
	                                           int screen,
	                                           int[] junk,
	                                           RawGL_CreateNewContext createNewContext,
	                                           RawGL_CreateGLXPixmap createGLXPixmap,
	                                           RawGLX_DRAWABLE glXDraw,
	                                           RawLISTofATTRIBUTE_PAIR changeDrawableAttrs,
	                                           RawGLX_DRAWABLE getDrawableAttrs) {
		// The GLX major op code and the VendorPrivateWithReply minor op code are fixed here, so
		// every instance reports the same request type; the variant is carried only by vpCode.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_VendorPrivateWithReply, sequenceNumber);
		this.vpCode = vpCode;
		this.tag = tag;
		this.areTexturesResident = areTexturesResident;
		this.genTextures = genTextures;
		this.isTexture = isTexture;
		this.queryContext = queryContext;
		this.importContext = importContext;
		this.isRenderbuffer = isRenderbuffer;
		this.genRenderbuffers = genRenderbuffers;
		this.getRenderbufferParameteriv = getRenderbufferParameteriv;
		this.isFramebuffer = isFramebuffer;
		this.genFramebuffers = genFramebuffers;
		this.checkFramebufferStatus = checkFramebufferStatus;
		this.getFramebufferAttachmentParameteriv = getFramebufferAttachmentParameteriv;
		this.areProgramsResident = areProgramsResident;
		this.genPrograms = genPrograms;
		this.getProgramEnvParameterfv = getProgramEnvParameterfv;
		this.getProgramEnvParameterdv = getProgramEnvParameterdv;
		this.getProgramivNV = getProgramivNV;
		this.getProgramStringNV = getProgramStringNV;
		this.getTrackMatrixNV = getTrackMatrixNV;
		this.getVertexAttribdv = getVertexAttribdv;
		this.getVertexAttribfv = getVertexAttribfv;
		this.getVertexAttribiv = getVertexAttribiv;
		this.isProgram = isProgram;
		this.getProgramLocalParameterfv = getProgramLocalParameterfv;
		this.getProgramLocalParameterdv = getProgramLocalParameterdv;
		this.getProgramiv = getProgramiv;
		this.getProgramString = getProgramString;
		this.getProgramNamedParameterfv = getProgramNamedParameterfv;
		this.getProgramNamedParameterdv = getProgramNamedParameterdv;
		this.isShader = isShader;
		this.getShaderiv = getShaderiv;
		this.genBuffers = genBuffers;
		this.mapBuffer = mapBuffer;
		this.isBuffer = isBuffer;
		this.getBufferSubData = getBufferSubData;
		this.getBufferParameteriv = getBufferParameteriv;
		this.makeReadCurrent = makeReadCurrent;
		this.screen = screen;
		// The array reference is stored as passed, so later writes to the caller's array show
		// through; equals and hashCode compare its contents with Arrays rather than its identity.
		this.junk = junk;
		this.createNewContext = createNewContext;
		this.createGLXPixmap = createGLXPixmap;
		this.glXDraw = glXDraw;
		this.changeDrawableAttrs = changeDrawableAttrs;
		this.getDrawableAttrs = getDrawableAttrs;
	}
	
	
	/**
	 * Creates the real request implementation for this raw request representation
	 *
	 * @param client the client that created the original request
	 */
	@Override
	@NotNull
	public GLXVendorPrivateWithReplyRequest createRealRequest(Client client) {
		// Passes this raw object together with the client, so the real request reaches every field
		// through this one reference.
		return new GLXVendorPrivateWithReplyRequest(client, this);
	}
	
	
	// Appends the vendor op code and tag, then the single payload the op code selects, to the
	// debug builder.
	@Override @SuppressWarnings("JavaAbbreviationUsage")
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		// Written before the op code is resolved, so it appears in the trace even when getOpCode()
		// yields null below.
		vpCode.debugString(protocolDebugBuilder);

		// The tag is printed in decimal for every variant, as it is common to all vendor requests.
		protocolDebugBuilder.decimal("tag", tag);
		
		GLXVendorOpCode vendorOpCode = vpCode.getOpCode();
		// A switch on a null enum throws NullPointerException, so when getOpCode() returns null
		// the trace ends here after the tag, printing no payload and throwing nothing.
		if (vendorOpCode == null)
			return;
		// Each case dereferences its field without a null check, so the field matching the op code
		// must be non-null or tracing throws NullPointerException.
		switch (vendorOpCode) {
			// Each case prints the payload named in that field's @IF condition; a case and a
			// condition that disagree would print a null or unrelated field.
			case AreTexturesResident:
				areTexturesResident.debugString(protocolDebugBuilder);
				break;
			case GenTextures:
				genTextures.debugString(protocolDebugBuilder);
				break;
			// IsTexturesResident prints the field named isTexture, the pairing set by the
			// condition on that field.
			case IsTexturesResident:
				isTexture.debugString(protocolDebugBuilder);
				break;
			case IsRenderBuffer:
				isRenderbuffer.debugString(protocolDebugBuilder);
				break;
			case GenRenderBuffers:
				genRenderbuffers.debugString(protocolDebugBuilder);
				break;
			case GetRenderBufferParameteriv:
				getRenderbufferParameteriv.debugString(protocolDebugBuilder);
				break;
			case IsFrameBuffer:
				isFramebuffer.debugString(protocolDebugBuilder);
				break;
			case GenFrameBuffers:
				genFramebuffers.debugString(protocolDebugBuilder);
				break;
			case CheckFrameBufferStatus:
				checkFramebufferStatus.debugString(protocolDebugBuilder);
				break;
			case GetFrameBufferAttachmentParameteriv:
				getFramebufferAttachmentParameteriv.debugString(protocolDebugBuilder);
				break;
			case AreProgramsResidentNV:
				areProgramsResident.debugString(protocolDebugBuilder);
				break;
			case GenPrograms:
				genPrograms.debugString(protocolDebugBuilder);
				break;
			case GetProgramEnvParameterfv:
				getProgramEnvParameterfv.debugString(protocolDebugBuilder);
				break;
			case GetProgramEnvParameterdv:
				getProgramEnvParameterdv.debugString(protocolDebugBuilder);
				break;
			case GetProgramivNV:
				getProgramivNV.debugString(protocolDebugBuilder);
				break;
			case GetProgramStringNV:
				getProgramStringNV.debugString(protocolDebugBuilder);
				break;
			case GetTrackMatrixNV:
				getTrackMatrixNV.debugString(protocolDebugBuilder);
				break;
			case GetVertexAttribdv:
				getVertexAttribdv.debugString(protocolDebugBuilder);
				break;
			case GetVertexAttribfv:
				getVertexAttribfv.debugString(protocolDebugBuilder);
				break;
			case GetVertexAttribiv:
				getVertexAttribiv.debugString(protocolDebugBuilder);
				break;
			// Both program query op codes print through the one shared field, matching the two-way
			// condition on isProgram.
			case IsProgram: case IsProgramNV:
				isProgram.debugString(protocolDebugBuilder);
				break;
			case GetProgramLocalParameterfv:
				getProgramLocalParameterfv.debugString(protocolDebugBuilder);
				break;
			case GetProgramLocalParameterdv:
				getProgramLocalParameterdv.debugString(protocolDebugBuilder);
				break;
			// Both spellings print through getProgramiv, mirroring the two-way condition on that
			// field.
			case GetProgramiv: case GetProgramivARB:
				getProgramiv.debugString(protocolDebugBuilder);
				break;
			case GetProgramString:
				getProgramString.debugString(protocolDebugBuilder);
				break;
			case GetProgramNamedParameterfvNV:
				getProgramNamedParameterfv.debugString(protocolDebugBuilder);
				break;
			case GetProgramNamedParameterdvNV:
				getProgramNamedParameterdv.debugString(protocolDebugBuilder);
				break;
			case IsShader:
				isShader.debugString(protocolDebugBuilder);
				break;
			case GetShaderiv:
				getShaderiv.debugString(protocolDebugBuilder);
				break;
			case GenBuffersSUN:
				genBuffers.debugString(protocolDebugBuilder);
				break;
			case MapBufferSUN:
				mapBuffer.debugString(protocolDebugBuilder);
				break;
			case IsBufferSUN:
				isBuffer.debugString(protocolDebugBuilder);
				break;
			case GetBufferSubDataSUN:
				getBufferSubData.debugString(protocolDebugBuilder);
				break;
			case GetBufferParameterivSUN:
				getBufferParameteriv.debugString(protocolDebugBuilder);
				break;
			// These two context cases come after the buffer cases even though their fields follow
			// isTexture; case order in a switch does not change which case runs.
			case QueryContextInfoEXT:
				queryContext.debugString(protocolDebugBuilder);
				break;
			case ImportContextEXT:
				importContext.debugString(protocolDebugBuilder);
				break;
			// GetFBConfigs prints only screen; the trailing junk words are not traced.
			case GetFBConfigs:
				protocolDebugBuilder.decimal("screen", screen);
				break;
			// CreateContextWithConfig prints no screen, since its op code is not among those in
			// the condition on screen.
			case CreateContextWithConfig:
				createNewContext.debugString(protocolDebugBuilder);
				break;
			// screen is printed before the pixmap payload, following the declaration order in
			// which screen precedes createGLXPixmap.
			case CreateGLXPixmapWithConfig:
				protocolDebugBuilder.decimal("screen", screen);
				createGLXPixmap.debugString(protocolDebugBuilder);
				break;
			// The drawable comes first and the attribute list second, the same order in which the
			// two fields are declared.
			case ChangeDrawableAttributes:
				glXDraw.debugString(protocolDebugBuilder);
				changeDrawableAttrs.debugString(protocolDebugBuilder);
				break;
			case GetDrawableAttributes:
				glXDraw.debugString(protocolDebugBuilder);
				getDrawableAttrs.debugString(protocolDebugBuilder);
				break;
			// screen is shared with GetFBConfigs and CreateGLXPixmapWithConfig, which is why its
			// condition lists three op codes.
			case MakeCurrentReadfSGI:
				protocolDebugBuilder.decimal("screen", screen);
				makeReadCurrent.debugString(protocolDebugBuilder);
				break;
			// Any GLXVendorOpCode constant with no case above ends here, turning the trace of such
			// a request into an IllegalStateException, so a new vendor op code needs a case here
			// as well as a field.
			default:
				// The message holds both the enum constant and vpCode.vendorCode, so the log shows
				// both forms.
				throw new IllegalStateException("Unknown vendor private op code: " + vendorOpCode + " (" + vpCode.vendorCode + ')');
		}
	}
	
	// Two requests are equal only if the superclass fields, vpCode, tag, screen, the contents of
	// junk and every payload field all match, including fields the current op code leaves unused.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass() rather than instanceof means an instance of a subclass is never equal to an
		// instance of this class, which keeps the relation symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass comparison runs first, so a difference in the fields it holds ends the
		// check before any field here is read.
		if (!super.equals(o)) return false;
		
		RawGLXVendorPrivateWithReplyRequest that = (RawGLXVendorPrivateWithReplyRequest) o;
		
		// Primitive fields are compared with != before any object field is read.
		if (screen != that.screen) return false;
		if (tag != that.tag) return false;
		// vpCode is declared @NotNull, so it is dereferenced directly, unlike the optional fields
		// below.
		if (!vpCode.equals(that.vpCode)) return false;
		// Arrays.equals compares element by element and returns true when both arrays are null, so
		// two GetFBConfigs requests with equal trailing words match even when their arrays are
		// different objects.
		if (!Arrays.equals(junk, that.junk)) return false;
		// Each optional field follows one pattern: if this side is non-null its equals decides,
		// otherwise the other side must be null as well, so null against null passes and null
		// against a value fails.
		if (areProgramsResident != null
		    ? !areProgramsResident.equals(that.areProgramsResident)
		    : that.areProgramsResident != null) return false;
		if (areTexturesResident != null
		    ? !areTexturesResident.equals(that.areTexturesResident)
		    : that.areTexturesResident != null) return false;
		if (changeDrawableAttrs != null
		    ? !changeDrawableAttrs.equals(that.changeDrawableAttrs)
		    : that.changeDrawableAttrs != null) return false;
		if (checkFramebufferStatus != null
		    ? !checkFramebufferStatus.equals(that.checkFramebufferStatus)
		    : that.checkFramebufferStatus != null) return false;
		if (createGLXPixmap != null
		    ? !createGLXPixmap.equals(that.createGLXPixmap)
		    : that.createGLXPixmap != null) return false;
		if (createNewContext != null
		    ? !createNewContext.equals(that.createNewContext)
		    : that.createNewContext != null) return false;
		if (genBuffers != null
		    ? !genBuffers.equals(that.genBuffers)
		    : that.genBuffers != null) return false;
		if (genFramebuffers != null
		    ? !genFramebuffers.equals(that.genFramebuffers)
		    : that.genFramebuffers != null) return false;
		if (genPrograms != null
		    ? !genPrograms.equals(that.genPrograms)
		    : that.genPrograms != null) return false;
		if (genRenderbuffers != null
		    ? !genRenderbuffers.equals(that.genRenderbuffers)
		    : that.genRenderbuffers != null) return false;
		if (genTextures != null
		    ? !genTextures.equals(that.genTextures)
		    : that.genTextures != null) return false;
		if (getBufferParameteriv != null
		    ? !getBufferParameteriv.equals(that.getBufferParameteriv)
		    : that.getBufferParameteriv != null) return false;
		if (getBufferSubData != null
		    ? !getBufferSubData.equals(that.getBufferSubData)
		    : that.getBufferSubData != null) return false;
		if (getDrawableAttrs != null
		    ? !getDrawableAttrs.equals(that.getDrawableAttrs)
		    : that.getDrawableAttrs != null) return false;
		if (getFramebufferAttachmentParameteriv != null
		    ? !getFramebufferAttachmentParameteriv.equals(that.getFramebufferAttachmentParameteriv)
		    : that.getFramebufferAttachmentParameteriv != null) return false;
		if (getProgramEnvParameterdv != null
		    ? !getProgramEnvParameterdv.equals(that.getProgramEnvParameterdv)
		    : that.getProgramEnvParameterdv != null) return false;
		if (getProgramEnvParameterfv != null
		    ? !getProgramEnvParameterfv.equals(that.getProgramEnvParameterfv)
		    : that.getProgramEnvParameterfv != null) return false;
		if (getProgramLocalParameterdv != null
		    ? !getProgramLocalParameterdv.equals(that.getProgramLocalParameterdv)
		    : that.getProgramLocalParameterdv != null) return false;
		if (getProgramLocalParameterfv != null
		    ? !getProgramLocalParameterfv.equals(that.getProgramLocalParameterfv)
		    : that.getProgramLocalParameterfv != null) return false;
		if (getProgramNamedParameterdv != null
		    ? !getProgramNamedParameterdv.equals(that.getProgramNamedParameterdv)
		    : that.getProgramNamedParameterdv != null) return false;
		if (getProgramNamedParameterfv != null
		    ? !getProgramNamedParameterfv.equals(that.getProgramNamedParameterfv)
		    : that.getProgramNamedParameterfv != null) return false;
		if (getProgramString != null
		    ? !getProgramString.equals(that.getProgramString)
		    : that.getProgramString != null) return false;
		if (getProgramStringNV != null
		    ? !getProgramStringNV.equals(that.getProgramStringNV)
		    : that.getProgramStringNV != null) return false;
		if (getProgramiv != null
		    ? !getProgramiv.equals(that.getProgramiv)
		    : that.getProgramiv != null) return false;
		if (getProgramivNV != null
		    ? !getProgramivNV.equals(that.getProgramivNV)
		    : that.getProgramivNV != null) return false;
		if (getRenderbufferParameteriv != null
		    ? !getRenderbufferParameteriv.equals(that.getRenderbufferParameteriv)
		    : that.getRenderbufferParameteriv != null) return false;
		if (getShaderiv != null
		    ? !getShaderiv.equals(that.getShaderiv)
		    : that.getShaderiv != null) return false;
		if (getTrackMatrixNV != null
		    ? !getTrackMatrixNV.equals(that.getTrackMatrixNV)
		    : that.getTrackMatrixNV != null) return false;
		if (getVertexAttribdv != null
		    ? !getVertexAttribdv.equals(that.getVertexAttribdv)
		    : that.getVertexAttribdv != null) return false;
		if (getVertexAttribfv != null
		    ? !getVertexAttribfv.equals(that.getVertexAttribfv)
		    : that.getVertexAttribfv != null) return false;
		if (getVertexAttribiv != null
		    ? !getVertexAttribiv.equals(that.getVertexAttribiv)
		    : that.getVertexAttribiv != null) return false;
		// The shorter fields use the same null-aware test written on a single line.
		if (glXDraw != null ? !glXDraw.equals(that.glXDraw) : that.glXDraw != null) return false;
		if (importContext != null
		    ? !importContext.equals(that.importContext)
		    : that.importContext != null) return false;
		if (isBuffer != null ? !isBuffer.equals(that.isBuffer) : that.isBuffer != null) return false;
		if (isFramebuffer != null
		    ? !isFramebuffer.equals(that.isFramebuffer)
		    : that.isFramebuffer != null) return false;
		if (isProgram != null ? !isProgram.equals(that.isProgram) : that.isProgram != null) return false;
		if (isRenderbuffer != null
		    ? !isRenderbuffer.equals(that.isRenderbuffer)
		    : that.isRenderbuffer != null) return false;
		if (isShader != null ? !isShader.equals(that.isShader) : that.isShader != null) return false;
		if (isTexture != null ? !isTexture.equals(that.isTexture) : that.isTexture != null) return false;
		if (makeReadCurrent != null
		    ? !makeReadCurrent.equals(that.makeReadCurrent)
		    : that.makeReadCurrent != null) return false;
		// The last field check comes next; the redundancy warning on it is suppressed so every
		// field keeps the same if form.
		if (mapBuffer != null ? !mapBuffer.equals(that.mapBuffer) : that.mapBuffer != null) return false;
		//noinspection RedundantIfStatement
		if (queryContext != null ? !queryContext.equals(that.queryContext) : that.queryContext != null) return false;
		
		// Reached only when every comparison above has passed.
		return true;
	}
	
	// Combines the superclass hash with every field in declaration order, multiplying by 31 before
	// each addition; it uses the same fields equals compares, so equal requests hash alike.
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With a superclass hash of 1 and a vpCode hash of 2 this gives 31 * 1 + 2 = 33, and a tag
		// of 5 then gives 31 * 33 + 5 = 1028 on the next line; int overflow wraps silently as more
		// fields are folded in.
		result = 31 * result + vpCode.hashCode();
		result = 31 * result + tag;
		// A null payload adds 0, so a request whose unused fields are all null is hashed mostly by
		// vpCode, tag, screen and its one payload.
		result = 31 * result + (areTexturesResident != null ? areTexturesResident.hashCode() : 0);
		result = 31 * result + (genTextures != null ? genTextures.hashCode() : 0);
		result = 31 * result + (isTexture != null ? isTexture.hashCode() : 0);
		result = 31 * result + (queryContext != null ? queryContext.hashCode() : 0);
		result = 31 * result + (importContext != null ? importContext.hashCode() : 0);
		result = 31 * result + (isRenderbuffer != null ? isRenderbuffer.hashCode() : 0);
		result = 31 * result + (genRenderbuffers != null ? genRenderbuffers.hashCode() : 0);
		result = 31 * result + (getRenderbufferParameteriv != null ? getRenderbufferParameteriv.hashCode() : 0);
		result = 31 * result + (isFramebuffer != null ? isFramebuffer.hashCode() : 0);
		result = 31 * result + (genFramebuffers != null ? genFramebuffers.hashCode() : 0);
		result = 31 * result + (checkFramebufferStatus != null ? checkFramebufferStatus.hashCode() : 0);
		result = 31 * result + (getFramebufferAttachmentParameteriv != null ? getFramebufferAttachmentParameteriv.hashCode() : 0);
		result = 31 * result + (areProgramsResident != null ? areProgramsResident.hashCode() : 0);
		result = 31 * result + (genPrograms != null ? genPrograms.hashCode() : 0);
		result = 31 * result + (getProgramEnvParameterfv != null ? getProgramEnvParameterfv.hashCode() : 0);
		result = 31 * result + (getProgramEnvParameterdv != null ? getProgramEnvParameterdv.hashCode() : 0);
		result = 31 * result + (getProgramivNV != null ? getProgramivNV.hashCode() : 0);
		result = 31 * result + (getProgramStringNV != null ? getProgramStringNV.hashCode() : 0);
		result = 31 * result + (getTrackMatrixNV != null ? getTrackMatrixNV.hashCode() : 0);
		result = 31 * result + (getVertexAttribdv != null ? getVertexAttribdv.hashCode() : 0);
		result = 31 * result + (getVertexAttribfv != null ? getVertexAttribfv.hashCode() : 0);
		result = 31 * result + (getVertexAttribiv != null ? getVertexAttribiv.hashCode() : 0);
		result = 31 * result + (isProgram != null ? isProgram.hashCode() : 0);
		result = 31 * result + (getProgramLocalParameterfv != null ? getProgramLocalParameterfv.hashCode() : 0);
		result = 31 * result + (getProgramLocalParameterdv != null ? getProgramLocalParameterdv.hashCode() : 0);
		result = 31 * result + (getProgramiv != null ? getProgramiv.hashCode() : 0);
		result = 31 * result + (getProgramString != null ? getProgramString.hashCode() : 0);
		result = 31 * result + (getProgramNamedParameterfv != null ? getProgramNamedParameterfv.hashCode() : 0);
		result = 31 * result + (getProgramNamedParameterdv != null ? getProgramNamedParameterdv.hashCode() : 0);
		result = 31 * result + (isShader != null ? isShader.hashCode() : 0);
		result = 31 * result + (getShaderiv != null ? getShaderiv.hashCode() : 0);
		result = 31 * result + (genBuffers != null ? genBuffers.hashCode() : 0);
		result = 31 * result + (mapBuffer != null ? mapBuffer.hashCode() : 0);
		result = 31 * result + (isBuffer != null ? isBuffer.hashCode() : 0);
		result = 31 * result + (getBufferSubData != null ? getBufferSubData.hashCode() : 0);
		result = 31 * result + (getBufferParameteriv != null ? getBufferParameteriv.hashCode() : 0);
		result = 31 * result + (makeReadCurrent != null ? makeReadCurrent.hashCode() : 0);
		// screen is added as its raw int value, even for op codes whose condition does not include
		// it.
		result = 31 * result + screen;
		// Arrays.hashCode hashes the contents, matching the Arrays.equals test in equals.
		result = 31 * result + (junk != null ? Arrays.hashCode(junk) : 0);
		result = 31 * result + (createNewContext != null ? createNewContext.hashCode() : 0);
		result = 31 * result + (createGLXPixmap != null ? createGLXPixmap.hashCode() : 0);
		result = 31 * result + (glXDraw != null ? glXDraw.hashCode() : 0);
		result = 31 * result + (changeDrawableAttrs != null ? changeDrawableAttrs.hashCode() : 0);
		result = 31 * result + (getDrawableAttrs != null ? getDrawableAttrs.hashCode() : 0);
		// The order of terms here differs from the order of checks in equals, but both use the
		// same set of fields, so equal objects still produce equal hashes.
		return result;
	}
}
