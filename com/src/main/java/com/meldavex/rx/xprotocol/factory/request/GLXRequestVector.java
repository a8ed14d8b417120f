/*
 * Translates the one-byte GLX minor opcode carried in a request into the factory that builds the
 * matching request envelope. getFactory masks the detail byte to the range 0 to 255, and a single
 * switch returns the static factory field of one envelope class for each recognised value. Values
 * with no label fall to default and yield null, so a caller that uses the result without checking
 * it would hit a NullPointerException. Labels 0x01 through 0x23 return GLX-level request
 * envelopes, while 0x00 and 0x65 upward return GLsop_ envelopes, with unlabelled gaps in the upper
 * range. The class has no fields, so lookups share no state and need no particular call order.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXChangeDrawableAttributesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXClientInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCopyContextRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreateContextAttribsARBRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreateContextRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreateGLXPixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreateNewContextRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreatePbufferRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreatePixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXCreateWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXDestroyContextRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXDestroyGLXPixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXDestroyPbufferRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXDestroyPixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXDestroyWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXGetDrawableAttributesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXGetFBConfigsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXGetVisualConfigsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXIsDirectRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXMakeContextCurrentRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXMakeCurrentRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXQueryContextRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXQueryExtensionsStringRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXQueryServerStringRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXRenderLargeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXRenderMultipleRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXSetClientInfo2ARBRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXSetClientInfoARBRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXSwapBuffersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXUseXFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXVendorPrivateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXVendorPrivateWithReplyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXWaitGLRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.GLXWaitXRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_AreProgramsResidentNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_AreTexturesResidentEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_CheckFramebufferStatusEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_CreateProgramObjectEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_CreateShaderObjectEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteBuffersEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteListsEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteProgramEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteProgramsEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteQueriesEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteShaderEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DeleteTexturesEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_DetachShaderEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_EndListEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_FeedbackBufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_FinishEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_FlushEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenBuffersEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenFramebuffersEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenListsEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenProgramsARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenQueriesEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenRenderbuffersEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenTexturesEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GenVertexArraysEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetActiveAttribEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetActiveUniformEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetAttachedObjectsARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetAttribLocationEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetBooleanvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetBufferParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetBufferPointervEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetBufferSubDataEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetClipPlaneEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetColorTableEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetColorTableParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetColorTableParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetCompressedTexImageEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetConvolutionFilterEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetConvolutionParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetConvolutionParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetDoublevEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetFloatvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetFramebufferAttachmentParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetHandleEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetHistogramEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetHistogramParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetHistogramParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetInfoLogARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetInfoLogNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetIntegervEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetLightfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetLightivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMapdvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMapfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMapivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMaterialfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMaterialivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMinmaxEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMinmaxParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetMinmaxParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetObjectParameterfvARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetObjectParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetPixelMapfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetPixelMapuivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetPixelMapusvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetPolygonStippleEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramBinaryEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramEnvParameterdvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramEnvParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramInfoLogEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramInfoLogNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramLocalParameterdvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramLocalParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramNamedParameterdvNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramNamedParameterfvNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramStringARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramStringNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramivARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetProgramivNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetQueryObjectivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetQueryObjectuivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetQueryivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetRenderbufferParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetSeparableFilterEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetShaderInfoLogEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetShaderSourceEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetShaderivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetStringEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexEnvfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexEnvivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexGendvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexGenfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexGenivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexImageEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexLevelParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexLevelParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexParameterfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTexParameterivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetTrackMatrixNVEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetUniformLocationEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetUniformfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetUniformivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetVertexAttribdvARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetVertexAttribdvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetVertexAttribfvEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_GetVertexAttribivEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_InvalidSingleRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsBufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsEnabledEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsFramebufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsListEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsProgramARBEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsProgramEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsQueryEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsRenderbufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsShaderEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsTextureEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_IsVertexArrayEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_MapBufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_NewListEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_PixelStorefEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_PixelStoreiEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_ReadPixelsEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_RenderModeEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_SelectBufferEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle.GLsop_UnmapBufferEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Maps GLX minor opcodes to the factories of their request envelopes.
 */
public final class GLXRequestVector implements IRequestVector
	{
	/**
	 * Shared instance, so callers need not allocate one per lookup. It is created eagerly when
	 * this class is initialized. Because the class declares no fields, this instance and any other
	 * built through the public constructor give the same answer for the same detail byte.
	 */
	public static final GLXRequestVector instance = new GLXRequestVector();
	
	/**
	 * Empty constructor with nothing to set up. It is public, so other code may create separate
	 * instances, but every instance behaves exactly like the shared one.
	 */
	public GLXRequestVector()
		{
		}
	
	/**
	 * The detail byte selects the result through the switch below. Each case returns the static
	 * factory field of one envelope class, and a value with no label returns null. Reading a
	 * static field of an envelope class for the first time starts that class's initialization. So
	 * the first lookup for a given value may run that class's static setup, and later lookups for
	 * the same value only read the field.
	 */
	@Override
	public IRequestFactory getFactory(OpCode opcode, byte detail)
		{
		// Java bytes are signed, so a detail of (byte)0xc1 arrives as -63. Masking with 0xff turns
		// it back into 193, which matches the 0xc1 label and returns the MapBuffer factory.
		// Without the mask, every value above 0x7f would be negative and none of the labels from
		// 0x80 to 0xfc could ever match. All of those requests would then reach default and return
		// null.
		switch (detail & 0xff)
			{
			// Zero is not left to default. It returns a real factory, the invalid-single
			// envelope's, so even this value gives the caller a non-null result. Removing this
			// case would make zero return null like any other unknown value.
			case 0x00:
				return GLsop_InvalidSingleRequestEnvelope.factory;
			// 0x01 and 0x02 route to the multiple-render and large-render envelopes. They are the
			// only GLX-level labels here whose class names mention rendering.
			case 0x01:
				return GLXRenderMultipleRequestEnvelope.factory;
			case 0x02:
				return GLXRenderLargeRequestEnvelope.factory;
			// 0x03 through 0x0b form an unbroken run, and each value maps to its own class. Across
			// the whole switch, no two labels return the same class. Moving these lines around
			// changes nothing, but changing a number redirects that request to a different
			// envelope.
			case 0x03:
				return GLXCreateContextRequestEnvelope.factory;
			case 0x04:
				return GLXDestroyContextRequestEnvelope.factory;
			case 0x05:
				return GLXMakeCurrentRequestEnvelope.factory;
			case 0x06:
				return GLXIsDirectRequestEnvelope.factory;
			case 0x07:
				return GLXQueryVersionRequestEnvelope.factory;
			case 0x08:
				return GLXWaitGLRequestEnvelope.factory;
			case 0x09:
				return GLXWaitXRequestEnvelope.factory;
			case 0x0a:
				return GLXCopyContextRequestEnvelope.factory;
			case 0x0b:
				return GLXSwapBuffersRequestEnvelope.factory;
			case 0x0c:
				return GLXUseXFontRequestEnvelope.factory;
			// 0x0d and 0x0f are a create/destroy pair for GLX pixmaps, separated by 0x0e. When
			// editing, match cases by their number, not by position, because related requests are
			// not always adjacent.
			case 0x0d:
				return GLXCreateGLXPixmapRequestEnvelope.factory;
			case 0x0e:
				return GLXGetVisualConfigsRequestEnvelope.factory;
			case 0x0f:
				return GLXDestroyGLXPixmapRequestEnvelope.factory;
			// Both 0x10 and 0x11 route to vendor-private envelopes, and the second one's class is
			// named WithReply. This switch tells them apart only by the byte and looks no further
			// into either request.
			case 0x10:
				return GLXVendorPrivateRequestEnvelope.factory;
			case 0x11:
				return GLXVendorPrivateWithReplyRequestEnvelope.factory;
			case 0x12:
				return GLXQueryExtensionsStringRequestEnvelope.factory;
			case 0x13:
				return GLXQueryServerStringRequestEnvelope.factory;
			// 0x14, 0x21 and 0x23 each return a different client-info envelope. Each form of that
			// request therefore reaches its own class, even though the values are far apart.
			case 0x14:
				return GLXClientInfoRequestEnvelope.factory;
			case 0x15:
				return GLXGetFBConfigsRequestEnvelope.factory;
			// 0x16 and 0x17 are an adjacent create/destroy pair for pixmaps. Pbuffers follow the
			// same pattern at 0x1b and 0x1c, and windows at 0x1f and 0x20.
			case 0x16:
				return GLXCreatePixmapRequestEnvelope.factory;
			case 0x17:
				return GLXDestroyPixmapRequestEnvelope.factory;
			case 0x18:
				return GLXCreateNewContextRequestEnvelope.factory;
			case 0x19:
				return GLXQueryContextRequestEnvelope.factory;
			// 0x1a (MakeContextCurrent) is a separate value and class from 0x05 (MakeCurrent).
			// Requests that use different minor opcodes are parsed by different envelopes.
			case 0x1a:
				return GLXMakeContextCurrentRequestEnvelope.factory;
			case 0x1b:
				return GLXCreatePbufferRequestEnvelope.factory;
			case 0x1c:
				return GLXDestroyPbufferRequestEnvelope.factory;
			case 0x1d:
				return GLXGetDrawableAttributesRequestEnvelope.factory;
			case 0x1e:
				return GLXChangeDrawableAttributesRequestEnvelope.factory;
			case 0x1f:
				return GLXCreateWindowRequestEnvelope.factory;
			case 0x20:
				return GLXDestroyWindowRequestEnvelope.factory;
			// 0x23 is the highest GLX-level label. Every value from 0x24 through 0x64 has no case,
			// so it reaches default and returns null. A request in that span keeps returning null
			// until a case is added here.
			case 0x21:
				return GLXSetClientInfoARBRequestEnvelope.factory;
			case 0x22:
				return GLXCreateContextAttribsARBRequestEnvelope.factory;
			case 0x23:
				return GLXSetClientInfo2ARBRequestEnvelope.factory;
				
			// From 0x65 upward, every label returns a GLsop_ envelope. 0x65 through 0xb6 form an
			// unbroken run of 82 values, so any detail in that span gets a factory. For example, a
			// detail of 0x6c is 108 and returns the Finish factory.
			case 0x65:
				return GLsop_NewListEnvelope.factory;
			case 0x66:
				return GLsop_EndListEnvelope.factory;
			case 0x67:
				return GLsop_DeleteListsEnvelope.factory;
			case 0x68:
				return GLsop_GenListsEnvelope.factory;
			case 0x69:
				return GLsop_FeedbackBufferEnvelope.factory;
			case 0x6a:
				return GLsop_SelectBufferEnvelope.factory;
			case 0x6b:
				return GLsop_RenderModeEnvelope.factory;
			case 0x6c:
				return GLsop_FinishEnvelope.factory;
			case 0x6d:
				return GLsop_PixelStorefEnvelope.factory;
			case 0x6e:
				return GLsop_PixelStoreiEnvelope.factory;
			case 0x6f:
				return GLsop_ReadPixelsEnvelope.factory;
			// 0x70 through 0x7f continue the run with Get-style query envelopes in strict
			// ascending order. 0x7f is the largest value a signed byte can hold without the mask.
			case 0x70:
				return GLsop_GetBooleanvEnvelope.factory;
			case 0x71:
				return GLsop_GetClipPlaneEnvelope.factory;
			case 0x72:
				return GLsop_GetDoublevEnvelope.factory;
			case 0x73:
				return GLsop_GetErrorEnvelope.factory;
			case 0x74:
				return GLsop_GetFloatvEnvelope.factory;
			case 0x75:
				return GLsop_GetIntegervEnvelope.factory;
			case 0x76:
				return GLsop_GetLightfvEnvelope.factory;
			case 0x77:
				return GLsop_GetLightivEnvelope.factory;
			case 0x78:
				return GLsop_GetMapdvEnvelope.factory;
			case 0x79:
				return GLsop_GetMapfvEnvelope.factory;
			case 0x7a:
				return GLsop_GetMapivEnvelope.factory;
			case 0x7b:
				return GLsop_GetMaterialfvEnvelope.factory;
			case 0x7c:
				return GLsop_GetMaterialivEnvelope.factory;
			case 0x7d:
				return GLsop_GetPixelMapfvEnvelope.factory;
			case 0x7e:
				return GLsop_GetPixelMapuivEnvelope.factory;
			case 0x7f:
				return GLsop_GetPixelMapusvEnvelope.factory;
			// 0x80 is the first label a raw signed byte cannot reach. (byte)0x80 is -128, and only
			// the mask on the switch turns it into 128, so that this label and every later one can
			// match.
			case 0x80:
				return GLsop_GetPolygonStippleEnvelope.factory;
			case 0x81:
				return GLsop_GetStringEnvelope.factory;
			case 0x82:
				return GLsop_GetTexEnvfvEnvelope.factory;
			case 0x83:
				return GLsop_GetTexEnvivEnvelope.factory;
			case 0x84:
				return GLsop_GetTexGendvEnvelope.factory;
			case 0x85:
				return GLsop_GetTexGenfvEnvelope.factory;
			case 0x86:
				return GLsop_GetTexGenivEnvelope.factory;
			case 0x87:
				return GLsop_GetTexImageEnvelope.factory;
			case 0x88:
				return GLsop_GetTexParameterfvEnvelope.factory;
			case 0x89:
				return GLsop_GetTexParameterivEnvelope.factory;
			case 0x8a:
				return GLsop_GetTexLevelParameterfvEnvelope.factory;
			case 0x8b:
				return GLsop_GetTexLevelParameterivEnvelope.factory;
			case 0x8c:
				return GLsop_IsEnabledEnvelope.factory;
			case 0x8d:
				return GLsop_IsListEnvelope.factory;
			case 0x8e:
				return GLsop_FlushEnvelope.factory;
			// 0x8f through 0x92 route to the texture residency, deletion, generation and test
			// envelopes, with no gaps around them.
			case 0x8f:
				return GLsop_AreTexturesResidentEnvelope.factory;
			case 0x90:
				return GLsop_DeleteTexturesEnvelope.factory;
			case 0x91:
				return GLsop_GenTexturesEnvelope.factory;
			case 0x92:
				return GLsop_IsTextureEnvelope.factory;
			case 0x93:
				return GLsop_GetColorTableEnvelope.factory;
			case 0x94:
				return GLsop_GetColorTableParameterfvEnvelope.factory;
			case 0x95:
				return GLsop_GetColorTableParameterivEnvelope.factory;
			case 0x96:
				return GLsop_GetConvolutionFilterEnvelope.factory;
			case 0x97:
				return GLsop_GetConvolutionParameterfvEnvelope.factory;
			case 0x98:
				return GLsop_GetConvolutionParameterivEnvelope.factory;
			case 0x99:
				return GLsop_GetSeparableFilterEnvelope.factory;
			case 0x9a:
				return GLsop_GetHistogramEnvelope.factory;
			case 0x9b:
				return GLsop_GetHistogramParameterfvEnvelope.factory;
			case 0x9c:
				return GLsop_GetHistogramParameterivEnvelope.factory;
			case 0x9d:
				return GLsop_GetMinmaxEnvelope.factory;
			case 0x9e:
				return GLsop_GetMinmaxParameterfvEnvelope.factory;
			case 0x9f:
				return GLsop_GetMinmaxParameterivEnvelope.factory;
			// 0xa0 through 0xa6 carry the run on through compressed-texture and query-object
			// envelopes. 0xa5 and 0xa6 are the signed and unsigned forms of the same query, each
			// with its own class.
			case 0xa0:
				return GLsop_GetCompressedTexImageEnvelope.factory;
			case 0xa1:
				return GLsop_DeleteQueriesEnvelope.factory;
			case 0xa2:
				return GLsop_GenQueriesEnvelope.factory;
			case 0xa3:
				return GLsop_IsQueryEnvelope.factory;
			case 0xa4:
				return GLsop_GetQueryivEnvelope.factory;
			case 0xa5:
				return GLsop_GetQueryObjectivEnvelope.factory;
			case 0xa6:
				return GLsop_GetQueryObjectuivEnvelope.factory;
			// 0xa7 through 0xad return envelopes with handle, object and ARB names. From 0xae on,
			// the labels move to uniform and attribute lookups, still with no gaps.
			case 0xa7:
				return GLsop_GetHandleEnvelope.factory;
			case 0xa8:
				return GLsop_CreateShaderObjectEnvelope.factory;
			case 0xa9:
				return GLsop_CreateProgramObjectEnvelope.factory;
			case 0xaa:
				return GLsop_GetObjectParameterfvARBEnvelope.factory;
			case 0xab:
				return GLsop_GetObjectParameterivEnvelope.factory;
			case 0xac:
				return GLsop_GetInfoLogARBEnvelope.factory;
			case 0xad:
				return GLsop_GetAttachedObjectsARBEnvelope.factory;
			case 0xae:
				return GLsop_GetUniformLocationEnvelope.factory;
			case 0xaf:
				return GLsop_GetActiveUniformEnvelope.factory;
			case 0xb0:
				return GLsop_GetUniformfvEnvelope.factory;
			case 0xb1:
				return GLsop_GetUniformivEnvelope.factory;
			case 0xb2:
				return GLsop_GetShaderSourceEnvelope.factory;
			case 0xb3:
				return GLsop_GetActiveAttribEnvelope.factory;
			case 0xb4:
				return GLsop_GetAttribLocationEnvelope.factory;
			case 0xb5:
				return GLsop_GetVertexAttribdvEnvelope.factory;
			case 0xb6:
				return GLsop_GetInfoLogNVEnvelope.factory;
				
			// 0xb7, 0xb8 and 0xb9 have no case and return null. The labels resume at 0xba with
			// buffer-object envelopes.
			case 0xba:
				return GLsop_DeleteBuffersEnvelope.factory;
			case 0xbb:
				return GLsop_GenBuffersEnvelope.factory;
			case 0xbc:
				return GLsop_IsBufferEnvelope.factory;
			case 0xbd:
				return GLsop_GetBufferSubDataEnvelope.factory;
			case 0xbe:
				return GLsop_GetBufferParameterivEnvelope.factory;
			// 0xbf is skipped between 0xbe and 0xc0. It returns null even though both of its
			// neighbours resolve.
			case 0xc0:
				return GLsop_GetBufferPointervEnvelope.factory;
			case 0xc1:
				return GLsop_MapBufferEnvelope.factory;
			case 0xc2:
				return GLsop_UnmapBufferEnvelope.factory;
			// 0xc3 through 0xca continue with no gaps into shader and program envelopes. 0xc7
			// returns GetProgramiv, while 0xdb and 0xdd return its ARB and NV forms; each form has
			// its own value and class.
			case 0xc3:
				return GLsop_DeleteShaderEnvelope.factory;
			case 0xc4:
				return GLsop_IsShaderEnvelope.factory;
			case 0xc5:
				return GLsop_IsProgramEnvelope.factory;
			case 0xc6:
				return GLsop_GetShaderivEnvelope.factory;
			case 0xc7:
				return GLsop_GetProgramivEnvelope.factory;
			case 0xc8:
				return GLsop_GetShaderInfoLogEnvelope.factory;
			case 0xc9:
				return GLsop_GetProgramInfoLogNVEnvelope.factory;
			case 0xca:
				return GLsop_DeleteProgramEnvelope.factory;
				
			// 0xcb and 0xcd, on either side of 0xcc, have no case and return null.
			case 0xcc:
				return GLsop_GetVertexAttribdvARBEnvelope.factory;
			 
			// 0xce stands alone. 0xcf, 0xd0 and 0xd1 return null before the next labels begin at
			// 0xd2.
			case 0xce:
				return GLsop_GenVertexArraysEnvelope.factory;
				
			// 0xd2 and 0xd3 resolve, 0xd4 does not, and 0xd5 through 0xdf form the next unbroken
			// run.
			case 0xd2:
				return GLsop_DeleteProgramsEnvelope.factory;
			case 0xd3:
				return GLsop_IsProgramARBEnvelope.factory;
			// For example, (byte)0xd5 is -43, which masks to 213 and returns the
			// GetProgramStringARB factory. (byte)0xd4 masks to 212, matches nothing and returns
			// null.
			case 0xd5:
				return GLsop_GetProgramStringARBEnvelope.factory;
			case 0xd6:
				return GLsop_IsVertexArrayEnvelope.factory;
			case 0xd7:
				return GLsop_GetProgramInfoLogEnvelope.factory;
			case 0xd8:
				return GLsop_GetProgramNamedParameterfvNVEnvelope.factory;
			case 0xd9:
				return GLsop_GetProgramNamedParameterdvNVEnvelope.factory;
			case 0xda:
				return GLsop_DetachShaderEnvelope.factory;
			case 0xdb:
				return GLsop_GetProgramivARBEnvelope.factory;
			case 0xdc:
				return GLsop_AreProgramsResidentNVEnvelope.factory;
			case 0xdd:
				return GLsop_GetProgramivNVEnvelope.factory;
			case 0xde:
				return GLsop_GetProgramStringNVEnvelope.factory;
			case 0xdf:
				return GLsop_GetTrackMatrixNVEnvelope.factory;
				
			// 0xe0 through 0xe4 have no case. 0xe5 stands alone, and 0xe6 returns null.
			case 0xe5:
				return GLsop_GetVertexAttribivEnvelope.factory;
				
			// The local-parameter dv form is at 0xe7 and its fv form is at 0xfb. The env-parameter
			// fv form is at 0xe8 and its dv form is at 0xfa. When tracing one of these requests,
			// search by class name rather than by nearby values.
			case 0xe7:
				return GLsop_GetProgramLocalParameterdvEnvelope.factory;
			case 0xe8:
				return GLsop_GetProgramEnvParameterfvEnvelope.factory;
				
			// 0xe9 and 0xea return null, 0xeb stands alone, and 0xec through 0xf1 return null.
			case 0xeb:
				return GLsop_GetVertexAttribfvEnvelope.factory;
				
			// 0xf2 through 0xf8 form an unbroken run of framebuffer and renderbuffer envelopes.
			case 0xf2:
				return GLsop_GenFramebuffersEnvelope.factory;
			case 0xf3:
				return GLsop_IsFramebufferEnvelope.factory;
			case 0xf4:
				return GLsop_GenRenderbuffersEnvelope.factory;
			case 0xf5:
				return GLsop_IsRenderbufferEnvelope.factory;
			case 0xf6:
				return GLsop_CheckFramebufferStatusEnvelope.factory;
			case 0xf7:
				return GLsop_GetFramebufferAttachmentParameterivEnvelope.factory;
			case 0xf8:
				return GLsop_GetRenderbufferParameterivEnvelope.factory;
				
			// 0xf9 follows 0xf8 directly with no unlabelled value between them. The blank line
			// above only separates groups visually and does not change the mapping.
			case 0xf9:
				return GLsop_GenProgramsARBEnvelope.factory;
			case 0xfa:
				return GLsop_GetProgramEnvParameterdvEnvelope.factory;
			case 0xfb:
				return GLsop_GetProgramLocalParameterfvEnvelope.factory;
			// 0xfc is the highest label. 0xfd, 0xfe and 0xff arrive as the raw bytes -3, -2 and -1
			// and reach default.
			case 0xfc:
				return GLsop_GetProgramBinaryEnvelope.factory;
				
			// Each of the 256 masked values either matches a label above or lands here. Null is
			// the only result not taken from an envelope class, and it is how an unrecognised
			// minor opcode is reported, since no exception is thrown here.
			default:
				return null;
			
			}
		
		}
	
	}
