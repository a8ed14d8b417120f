/*
 * Reads, writes, sizes, compresses and replays the GLX VendorPrivateWithReply request, whose body
 * is a vendor code and a context tag followed by fields that depend on which vendor operation the
 * code names. The paths are readBody and writeBody for the plain wire form, decode and encode for
 * the bit-level compressed stream, getSize for the byte count, and translate for replay. They all
 * test the vendor operations in the same block order, so that order is the wire layout and must
 * stay identical across them. The factory registers these paths under the GLX major opcode, and an
 * envelope instance wraps one parsed request and forwards to the static methods.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ImportContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one parsed request in the inherited request field and answers size, plain-body and
 * compressed-body calls by passing that request to the static methods of the same name.
 */
public final class GLXVendorPrivateWithReplyRequestEnvelope extends XRequestEnvelope<RawGLXVendorPrivateWithReplyRequest>
{

	/**
	 * Dispatch object for this minor opcode. It reports that the request carries a sequence number
	 * and is synchronous, and it routes construction, parsing, compressed decoding and replay
	 * translation to this class, so callers need only the factory to handle the request from any
	 * of those directions.
	 */
	public static final IRequestFactory<RawGLXVendorPrivateWithReplyRequest> factory = new IRequestFactory<RawGLXVendorPrivateWithReplyRequest>()
	{

		// Shared GLX major opcode; getMinorOpCode below narrows the request to
		// VendorPrivateWithReply within the extension.
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.GLX_VendorPrivateWithReply;
		}

		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}

		// Answers true, the same as the envelope's own isSynchronous, so code that asks the
		// factory before an envelope exists gets the answer it would get from the envelope.
		@Override
		public boolean isSynchronous()
		{
			return true;
		}

		// Wraps a request that is already built, such as the one translate returns, without
		// reading or checking any of its fields.
		@Override
		public GLXVendorPrivateWithReplyRequestEnvelope create(RawGLXVendorPrivateWithReplyRequest request)
		{
			return new GLXVendorPrivateWithReplyRequestEnvelope(request);
		}

		// The header's detail byte is not forwarded: the body layout is chosen from the vendor
		// code that the static readBody reads first, and that method takes only the client index,
		// sequence number, request length and buffer.
		@Override
		public GLXVendorPrivateWithReplyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return GLXVendorPrivateWithReplyRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		// Passes the caches and compressed buffer straight through; the client index of the result
		// is taken from clientCache inside the static decode rather than from a parameter.
		@Override
		public GLXVendorPrivateWithReplyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLXVendorPrivateWithReplyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a replay copy of a recorded request. The client index and sequence number come
		// from the translator, and the context, drawable, FB config, pixmap and visual IDs picked
		// out by the blocks below are mapped through the translator so they name the replaying
		// session's resources. The incoming request is not modified: new sub-records are built
		// only for the vendor operation in use, the mapped ones stay null otherwise, and all
		// remaining fields are passed on as the same references.
		@Override
		public RawGLXVendorPrivateWithReplyRequest translate(RawGLXVendorPrivateWithReplyRequest request, ITranslator translator)
		{
			// Stays null unless the vendor code is QueryContextInfoEXT. The same
			// null-unless-selected pattern holds for every sub-record below, matching how readBody
			// and decode fill them, so a translated request has the same fields set as the
			// recorded one.
			RawGLX_QueryContext queryContext = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
				int cid = translator.translateXID(request.queryContext.cid);
				queryContext = new RawGLX_QueryContext(cid);
			}

			RawGLX_ImportContext importContext = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
				int cid = translator.translateXID(request.importContext.cid);
				importContext = new RawGLX_ImportContext(cid);
			}

			// Maps all three IDs (draw drawable, read drawable and context) in that order. The
			// screen word that goes with this operation travels separately in request.screen and
			// is passed on unchanged in the final constructor call.
			RawGL_MakeReadCurrentSGI makeReadCurrent = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
				int id = translator.translateXID(request.makeReadCurrent.drawable.id);
				RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
				id = translator.translateXID(request.makeReadCurrent.readDrawable.id);
				RawGLX_DRAWABLE readDrawable = new RawGLX_DRAWABLE(id);
				id = translator.translateXID(request.makeReadCurrent.contextId.xid);
				RawGLX_CONTEXT contextId = new RawGLX_CONTEXT(id);
				makeReadCurrent = new RawGL_MakeReadCurrentSGI(drawable, readDrawable, contextId);
			}

			// Maps the new context ID, the FB config ID and the sid context ID with translateXID,
			// while screen, type and direct are copied as plain values into the new sub-record.
			RawGL_CreateNewContext createNewContext = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {
				int cid = translator.translateXID(request.createNewContext.contextID.xid);
				RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(cid);
				cid = translator.translateXID(request.createNewContext.frameBufferID.xid);
				RawFBCONFIG frameBufferID = new RawFBCONFIG(cid);
				cid = translator.translateXID(request.createNewContext.sid.xid);
				RawGLX_CONTEXT sid = new RawGLX_CONTEXT(cid);
				createNewContext = new RawGL_CreateNewContext(contextID, frameBufferID, request.createNewContext.screen, request.createNewContext.type, sid, request.createNewContext.direct);
			}

			// The visual goes through translateVisual, not translateXID, while the X pixmap and
			// the GLX pixmap IDs use translateXID; the screen word for this operation is again
			// carried unchanged in request.screen.
			RawGL_CreateGLXPixmap createGLXPixmap = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {
				int xid = translator.translateVisual(request.createGLXPixmap.vid.xid);
				RawVISUALID vid = new RawVISUALID(xid);
				xid = translator.translateXID(request.createGLXPixmap.pid.xid);
				RawPIXMAP pid = new RawPIXMAP(xid);
				xid = translator.translateXID(request.createGLXPixmap.gpix.xid);
				RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(xid);
				createGLXPixmap = new RawGL_CreateGLXPixmap(vid, pid, gpix);
			}

			// Both drawable-attribute operations carry glXDraw, so it is mapped for either one;
			// GetDrawableAttributes also carries getDrawableAttrs, which the next block maps.
			RawGLX_DRAWABLE glXDraw = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes ||
					request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
				int xid = translator.translateXID(request.glXDraw.id);
				glXDraw = new RawGLX_DRAWABLE(xid);
			}

			RawGLX_DRAWABLE getDrawableAttrs = null;
			if (request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
				int xid = translator.translateXID(request.getDrawableAttrs.id);
				getDrawableAttrs = new RawGLX_DRAWABLE(xid);
			}

			// Fields not rebuilt above, including counts, targets, pnames, the screen, junk and
			// the attribute pair list of ChangeDrawableAttributes, go into the new request as the
			// same references held by the recorded one.
			return new RawGLXVendorPrivateWithReplyRequest(translator.getClientIndex(), translator.getSequenceNumber(),
					request.vpCode, request.tag, request.areTexturesResident, request.genTextures,
					request.isTexture, queryContext, importContext, request.isRenderbuffer, request.genRenderbuffers,
					request.getRenderbufferParameteriv, request.isFramebuffer, request.genFramebuffers,
					request.checkFramebufferStatus, request.getFramebufferAttachmentParameteriv,
					request.areProgramsResident, request.genPrograms, request.getProgramEnvParameterfv, request.getProgramEnvParameterdv,
					request.getProgramivNV, request.getProgramStringNV, request.getTrackMatrixNV, request.getVertexAttribdv,
					request.getVertexAttribfv, request.getVertexAttribiv, request.isProgram, request.getProgramLocalParameterfv,
					request.getProgramLocalParameterdv, request.getProgramiv, request.getProgramString, request.getProgramNamedParameterfv,
					request.getProgramNamedParameterdv, request.isShader, request.getShaderiv, request.genBuffers, request.mapBuffer,
					request.isBuffer, request.getBufferSubData, request.getBufferParameteriv, makeReadCurrent, request.screen,
					request.junk, createNewContext, createGLXPixmap, glXDraw, request.changeDrawableAttrs, getDrawableAttrs);
		}
	};

	/**
	 * Returns the request size in bytes: the starting 12 is the 4-byte header, which the instance
	 * writeBody leaves out by asking for getSize - 4, plus the vendor code and tag. Each block
	 * adds exactly the bytes its vendor operation writes in writeBody, so the two must change
	 * together; encode also sends getSize >> 2 as the length. Example: GenTextures gives 12 + 4 =
	 * 16 bytes, a length of 4, and a vendor code that no block matches yields 12.
	 */
	public static int getSize(RawGLXVendorPrivateWithReplyRequest request)
	{
		int size = 12;
		// The textures array length, not the stored n, sets the byte count here: with 3 textures
		// the size is 12 + 4 + 12 = 28 bytes, a length of 7 words.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreTexturesResident) {
			size += 4;
			size += 4 * request.areTexturesResident.textures.length;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenTextures) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsTexturesResident) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsRenderBuffer) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenRenderBuffers) {
			size += 4;
		}
		// Blocks adding 8 cover operations whose body holds two 32-bit values after the tag, here
		// target and pname; blocks adding 12 hold three values, and blocks adding 4 hold one.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetRenderBufferParameteriv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsFrameBuffer) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenFrameBuffers) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CheckFrameBufferStatus) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFrameBufferAttachmentParameteriv) {
			size += 12;
		}
		// Sized like AreTexturesResident: one word for n, then one word per element of the
		// programs array.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreProgramsResidentNV) {
			size += 4;
			size += 4 * request.areProgramsResident.programs.length;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenPrograms) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterfv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterdv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivNV) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramStringNV) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetTrackMatrixNV) {
			size += 12;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribdv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribfv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribiv) {
			size += 8;
		}
		// IsProgram and IsProgramNV share one layout, a single program name, so one block covers
		// both codes; readBody, writeBody, decode and encode pair the two codes the same way.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsProgram || request.vpCode.getOpCode() == GLXVendorOpCode.IsProgramNV) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterfv) {
			size += 12;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterdv) {
			size += 12;
		}
		// GetProgramivARB and GetProgramiv also share one layout, program and pname, and are
		// paired the same way in every method.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivARB || request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramiv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramString) {
			size += 8;
		}
		// Counts id and len (8 bytes), the name bytes and XByteBuffer.pad of the name length. The
		// instance writeBody sizes its buffer from getSize, so this sum has to equal what
		// putLISTofINT8(name, true) emits, and encode sends getSize >> 2, which would drop any
		// remainder if the sum were not a multiple of 4.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterfvNV) {
			size += 8;
			size += request.getProgramNamedParameterfv.name.length;
			size += XByteBuffer.pad(request.getProgramNamedParameterfv.name.length);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterdvNV) {
			size += 8;
			size += request.getProgramNamedParameterdv.name.length;
			size += XByteBuffer.pad(request.getProgramNamedParameterdv.name.length);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsShader) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetShaderiv) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenBuffersSUN) {
			size += 4;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MapBufferSUN) {
			size += 8;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsBufferSUN) {
			size += 4;
		}
		// Five 32-bit values: the offset and the size, each split into a low and a high 32-bit
		// half, followed by the target.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferSubDataSUN) {
			size += 20;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferParameterivSUN) {
			size += 8;
		}
		// Counts the three IDs; the screen word of this operation is added by the next block,
		// giving 12 + 12 + 4 = 28 bytes in all.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			size += 12;
		}
		// The screen word is shared by three operations. It follows MakeCurrentReadfSGI's IDs but
		// precedes CreateGLXPixmapWithConfig's IDs, because writeBody, readBody, encode and decode
		// all handle the screen between those two groups of blocks.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs ||
				request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig ||
				request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			size += 4;
		}
		// Every remaining word of a GetFBConfigs request is kept in junk, so the size grows by 4
		// per element. readBody fills junk with length - 4 words, which with the 12 base bytes and
		// the screen word gives back the original length.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs) {
			size += 4 * request.junk.length;
		}
		// Five 32-bit fields, then a one-byte direct flag and 3 pad bytes: 20 + 1 + 3 = 24.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {
			size += 24;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {
			size += 12;
		}
		// glXDraw is counted once for both drawable-attribute operations; each operation then adds
		// its own fields in the blocks below.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes || request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			size += 4;
		}
		// Counts numAttrs plus the data array, which readBody and decode size at twice the pair
		// count: 2 pairs give 4 + 4 * 4 = 20 bytes on top of glXDraw and the base.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes) {
			size += 4;
			size += 4 * request.changeDrawableAttrs.data.length;
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			size += 4;
		}
		return size;
	}

	/**
	 * Builds a request from the given fields and wraps it. The caller must fill the sub-record
	 * that the vendor code selects and may leave the others null, since each method here touches a
	 * sub-record only after testing vpCode for its operation.
	 */
	public static GLXVendorPrivateWithReplyRequestEnvelope create(int clientIndex, long sequenceNumber, RawVendorOpCode vpCode, int tag,
			RawGL_AreTexturesResident areTexturesResident, RawGL_GenTextures genTextures, RawGL_IsTexture isTexture,
			RawGLX_QueryContext queryContext, RawGLX_ImportContext importContext, RawGL_IsRenderbuffer isRenderbuffer,
			RawGL_GenRenderbuffers genRenderbuffers, RawGL_GetRenderbufferParameteriv getRenderbufferParameteriv,
			RawGL_IsFramebuffer isFramebuffer, RawGL_GenFramebuffers genFramebuffers, RawGL_CheckFramebufferStatus checkFramebufferStatus,
			RawGL_GetFramebufferAttachmentParameteriv getFramebufferAttachmentParameteriv, RawGL_AreProgramsResidentNV areProgramsResident,
			RawGL_GenPrograms genPrograms, RawGL_GetProgramEnvParameterfv getProgramEnvParameterfv,
			RawGL_GetProgramEnvParameterdv getProgramEnvParameterdv, RawGL_GetProgramivNV getProgramivNV,
			RawGL_GetProgramStringNV getProgramStringNV, RawGL_GetTrackMatrixNV getTrackMatrixNV,
			RawGL_GetVertexAttribdv getVertexAttribdv, RawGL_GetVertexAttribfv getVertexAttribfv, RawGL_GetVertexAttribiv getVertexAttribiv,
			RawGL_IsProgram isProgram, RawGL_GetProgramLocalParameterfv getProgramLocalParameterfv,
			RawGL_GetProgramLocalParameterdv getProgramLocalParameterdv, RawGL_GetProgramiv getProgramiv,
			RawGL_GetProgramStringARB getProgramString, RawGL_GetProgramNamedParameterfvNV getProgramNamedParameterfv,
			RawGL_GetProgramNamedParameterdvNV getProgramNamedParameterdv, RawGL_IsShader isShader, RawGL_GetShaderiv getShaderiv,
			RawGL_GenBuffers genBuffers, RawGL_MapBuffer mapBuffer, RawGL_IsBuffer isBuffer, RawGL_GetBufferSubData getBufferSubData,
			RawGL_GetBufferParameteriv getBufferParameteriv, RawGL_MakeReadCurrentSGI makeReadCurrent, int screen, int[] junk,
			RawGL_CreateNewContext createNewContext, RawGL_CreateGLXPixmap createGLXPixmap, RawGLX_DRAWABLE glXDraw,
			RawLISTofATTRIBUTE_PAIR changeDrawableAttrs, RawGLX_DRAWABLE getDrawableAttrs)
	{
		RawGLXVendorPrivateWithReplyRequest request = new RawGLXVendorPrivateWithReplyRequest(clientIndex, sequenceNumber,
				vpCode, tag, areTexturesResident, genTextures, isTexture, queryContext, importContext, isRenderbuffer,
				genRenderbuffers, getRenderbufferParameteriv, isFramebuffer, genFramebuffers, checkFramebufferStatus,
				getFramebufferAttachmentParameteriv, areProgramsResident, genPrograms, getProgramEnvParameterfv,
				getProgramEnvParameterdv, getProgramivNV, getProgramStringNV, getTrackMatrixNV, getVertexAttribdv,
				getVertexAttribfv, getVertexAttribiv, isProgram, getProgramLocalParameterfv, getProgramLocalParameterdv,
				getProgramiv, getProgramString, getProgramNamedParameterfv, getProgramNamedParameterdv, isShader, getShaderiv,
				genBuffers, mapBuffer, isBuffer, getBufferSubData, getBufferParameteriv, makeReadCurrent, screen, junk,
				createNewContext, createGLXPixmap, glXDraw, changeDrawableAttrs, getDrawableAttrs);
		return new GLXVendorPrivateWithReplyRequestEnvelope(request);
	}

	/**
	 * Parses a body from the plain wire buffer: the vendor code and tag, then only the fields of
	 * the operation the vendor code names, in the block order writeBody uses. The bounds treat
	 * length as the whole request in 4-byte words, as encode computes it from getSize >> 2, and
	 * subtract the words already consumed. A count that is negative or too large raises
	 * BufferUnderflowException through checkCount before any array is allocated. An unmatched
	 * vendor code yields a request with only vpCode and tag set and screen 0.
	 */
	public static GLXVendorPrivateWithReplyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		int vendorCode = buffer.getCARD32asInt();
		RawVendorOpCode vpCode = new RawVendorOpCode(vendorCode);
		int tag = buffer.getCARD32asInt();

		RawGL_AreTexturesResident areTexturesResident = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.AreTexturesResident) {
			int n = buffer.getINT32();
			// Four words precede the list (the header word, vendor code, tag and n), so at most
			// length - 4 texture names fit: with length 7, n = 3 is accepted, while n = 4 or n =
			// -1 throws.
			int[] textures = new int[checkCount(n, length - 4L)];
			buffer.getLISTofCARD32asInt(textures);
			areTexturesResident = new RawGL_AreTexturesResident(n, textures);
		}

		RawGL_GenTextures genTextures = null;
		// The count n is stored as read and nothing is allocated from it here, so no bound is
		// applied; the same holds for the other single-count operations below.
		if (vpCode.getOpCode() == GLXVendorOpCode.GenTextures) {
			int n = buffer.getINT32();
			genTextures = new RawGL_GenTextures(n);
		}

		RawGL_IsTexture isTexture = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsTexturesResident) {
			int texture = buffer.getCARD32asInt();
			isTexture = new RawGL_IsTexture(texture);
		}

		RawGLX_QueryContext queryContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
			int cid = buffer.getCARD32asInt();
			queryContext = new RawGLX_QueryContext(cid);
		}

		RawGLX_ImportContext importContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
			int cid = buffer.getCARD32asInt();
			importContext = new RawGLX_ImportContext(cid);
		}

		RawGL_IsRenderbuffer isRenderbuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsRenderBuffer) {
			int id = buffer.getCARD32asInt();
			isRenderbuffer = new RawGL_IsRenderbuffer(id);
		}

		RawGL_GenRenderbuffers genRenderbuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenRenderBuffers) {
			int n = buffer.getINT32();
			genRenderbuffers = new RawGL_GenRenderbuffers(n);
		}

		RawGL_GetRenderbufferParameteriv getRenderbufferParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetRenderBufferParameteriv) {
			int target = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getRenderbufferParameteriv = new RawGL_GetRenderbufferParameteriv(target, pname);
		}

		RawGL_IsFramebuffer isFramebuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsFrameBuffer) {
			int id = buffer.getCARD32asInt();
			isFramebuffer = new RawGL_IsFramebuffer(id);
		}

		RawGL_GenFramebuffers genFramebuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenFrameBuffers) {
			int n = buffer.getINT32();
			genFramebuffers = new RawGL_GenFramebuffers(n);
		}

		RawGL_CheckFramebufferStatus checkFramebufferStatus = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CheckFrameBufferStatus) {
			// The target value is wrapped in RawGLConstant; writeBody and encode write back its
			// value field.
			int value = buffer.getCARD32asInt();
			RawGLConstant target = new RawGLConstant(value);
			checkFramebufferStatus = new RawGL_CheckFramebufferStatus(target);
		}

		RawGL_GetFramebufferAttachmentParameteriv getFramebufferAttachmentParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFrameBufferAttachmentParameteriv) {
			int target = buffer.getCARD32asInt();
			int attachment = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getFramebufferAttachmentParameteriv = new RawGL_GetFramebufferAttachmentParameteriv(target, attachment, pname);
		}

		RawGL_AreProgramsResidentNV areProgramsResident = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.AreProgramsResidentNV) {
			int n = buffer.getINT32();
			// Same bound as the textures list: the four words before the list leave length - 4
			// words for program names.
			int[] programs = new int[checkCount(n, length - 4L)];
			buffer.getLISTofCARD32asInt(programs);
			areProgramsResident = new RawGL_AreProgramsResidentNV(n, programs);
		}

		RawGL_GenPrograms genPrograms = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenPrograms) {
			int n = buffer.getINT32();
			genPrograms = new RawGL_GenPrograms(n);
		}

		RawGL_GetProgramEnvParameterfv getProgramEnvParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterfv)  {
			int target = buffer.getCARD32asInt();
			int index = buffer.getCARD32asInt();
			getProgramEnvParameterfv = new RawGL_GetProgramEnvParameterfv(target, index);
		}

		RawGL_GetProgramEnvParameterdv getProgramEnvParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterdv) {
			int target = buffer.getCARD32asInt();
			int index = buffer.getCARD32asInt();
			getProgramEnvParameterdv = new RawGL_GetProgramEnvParameterdv(target, index);
		}

		RawGL_GetProgramivNV getProgramivNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramivNV) {
			int id = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramivNV = new RawGL_GetProgramivNV(id, pname);
		}

		RawGL_GetProgramStringNV getProgramStringNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramStringNV) {
			int id = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramStringNV = new RawGL_GetProgramStringNV(id, pname);
		}

		RawGL_GetTrackMatrixNV getTrackMatrixNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetTrackMatrixNV) {
			int target = buffer.getCARD32asInt();
			int address = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getTrackMatrixNV = new RawGL_GetTrackMatrixNV(target, address, pname);
		}

		RawGL_GetVertexAttribdv getVertexAttribdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribdv) {
			int index = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getVertexAttribdv = new RawGL_GetVertexAttribdv(index, pname);
		}

		RawGL_GetVertexAttribfv getVertexAttribfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribfv) {
			int index = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getVertexAttribfv = new RawGL_GetVertexAttribfv(index, pname);
		}

		RawGL_GetVertexAttribiv getVertexAttribiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribiv) {
			int index = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getVertexAttribiv = new RawGL_GetVertexAttribiv(index, pname);
		}

		// One block reads the program name for both IsProgram and IsProgramNV, matching the shared
		// block in getSize.
		RawGL_IsProgram isProgram = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsProgram || vpCode.getOpCode() == GLXVendorOpCode.IsProgramNV) {
			int program = buffer.getCARD32asInt();
			isProgram = new RawGL_IsProgram(program);
		}

		RawGL_GetProgramLocalParameterfv getProgramLocalParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterfv) {
			int target = buffer.getCARD32asInt();
			int index = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramLocalParameterfv = new RawGL_GetProgramLocalParameterfv(target, index, pname);
		}

		RawGL_GetProgramLocalParameterdv getProgramLocalParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterdv) {
			int target = buffer.getCARD32asInt();
			int index = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramLocalParameterdv = new RawGL_GetProgramLocalParameterdv(target, index, pname);
		}

		RawGL_GetProgramiv getProgramiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramivARB || vpCode.getOpCode() == GLXVendorOpCode.GetProgramiv) {
			int program = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramiv = new RawGL_GetProgramiv(program, pname);
		}

		RawGL_GetProgramStringARB getProgramString = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramString) {
			int target = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getProgramString = new RawGL_GetProgramStringARB(target, pname);
		}

		RawGL_GetProgramNamedParameterfvNV getProgramNamedParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterfvNV) {
			int id = buffer.getCARD32asInt();
			int len = buffer.getINT32();
			// Five words precede the name (the header word, vendor code, tag, id and len), so the
			// name may be at most (length - 5) * 4 bytes; length 7 allows 8 bytes. The arithmetic
			// runs in long because of the 5L, so a large length cannot overflow before checkCount
			// compares it.
			byte[] name = new byte[checkCount(len, (length - 5L) * 4)];
			// Reads name.length bytes with the same true flag that writeBody passes to
			// putLISTofINT8, keeping the two directions of the plain form in step.
			buffer.getLISTofINT8(name, true);
			getProgramNamedParameterfv = new RawGL_GetProgramNamedParameterfvNV(id, len, name);
		}

		RawGL_GetProgramNamedParameterdvNV getProgramNamedParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterdvNV) {
			int id = buffer.getCARD32asInt();
			int len = buffer.getINT32();
			byte[] name = new byte[checkCount(len, (length - 5L) * 4)];
			buffer.getLISTofINT8(name, true);
			getProgramNamedParameterdv = new RawGL_GetProgramNamedParameterdvNV(id, len, name);
		}

		RawGL_IsShader isShader = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsShader) {
			int program = buffer.getCARD32asInt();
			isShader = new RawGL_IsShader(program);
		}

		RawGL_GetShaderiv getShaderiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetShaderiv) {
			int target = buffer.getCARD32asInt();
			int pname = buffer.getCARD32asInt();
			getShaderiv = new RawGL_GetShaderiv(target, pname);
		}

		RawGL_GenBuffers genBuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenBuffersSUN) {
			int n = buffer.getINT32();
			genBuffers = new RawGL_GenBuffers(n);
		}

		RawGL_MapBuffer mapBuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.MapBufferSUN) {
			int target = buffer.getCARD32asInt();
			int access = buffer.getCARD32asInt();
			mapBuffer = new RawGL_MapBuffer(target, access);
		}

		RawGL_IsBuffer isBuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsBufferSUN) {
			int buffer1 = buffer.getCARD32asInt();
			isBuffer = new RawGL_IsBuffer(buffer1);
		}

		RawGL_GetBufferSubData getBufferSubData = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetBufferSubDataSUN) {
			// The 64-bit offset and size arrive as low and high 32-bit halves and are kept split;
			// the order low-then-high, offset before size, must match writeBody and encode.
			int offset_lo = buffer.getINT32();
			int offset_hi = buffer.getINT32();
			int size_lo = buffer.getINT32();
			int size_hi = buffer.getINT32();
			int target = buffer.getCARD32asInt();
			getBufferSubData = new RawGL_GetBufferSubData(offset_lo, offset_hi, size_lo, size_hi, target);
		}

		RawGL_GetBufferParameteriv getBufferParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetBufferParameterivSUN) {
			int target = buffer.getCARD32asInt();
			int value = buffer.getINT32();
			getBufferParameteriv = new RawGL_GetBufferParameteriv(target, value);
		}

		RawGL_MakeReadCurrentSGI makeReadCurrent = null;
		// For MakeCurrentReadfSGI the three IDs come first, in the order draw drawable, read
		// drawable, context, and the screen word follows in the next block.
		if (vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			int id = buffer.getCARD32asInt();
			RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
			id = buffer.getCARD32asInt();
			RawGLX_DRAWABLE readDrawable = new RawGLX_DRAWABLE(id);
			id = buffer.getCARD32asInt();
			RawGLX_CONTEXT contextId = new RawGLX_CONTEXT(id);
			makeReadCurrent = new RawGL_MakeReadCurrentSGI(drawable, readDrawable, contextId);
		}

		// screen stays 0 for operations that carry no screen word. CreateContextWithConfig keeps
		// its own screen inside its sub-record, so this variable only holds wire data for the
		// three codes tested here.
		int screen = 0;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs ||
				vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig ||
				vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			screen = buffer.getCARD32asInt();
		}

		int[] junk = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs) {
			// GetFBConfigs takes every word after the screen as an uninterpreted list: four words
			// are consumed before it, so length 6 yields 2 entries. Count and limit are the same
			// value here, so checkCount rejects only a length below 4.
			junk = new int[checkCount(length - 4, length - 4L)];
			buffer.getLISTofCARD32asInt(junk);
		}

		RawGL_CreateNewContext createNewContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {
			int cid = buffer.getCARD32asInt();
			RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(cid);
			cid = buffer.getCARD32asInt();
			RawFBCONFIG frameBufferID = new RawFBCONFIG(cid);
			// This screen belongs to the context sub-record; the shared screen variable read above
			// stays 0 for this vendor code.
			int contextScreen = buffer.getCARD32asInt();
			int type = buffer.getCARD32asInt();
			cid = buffer.getCARD32asInt();
			RawGLX_CONTEXT sid = new RawGLX_CONTEXT(cid);
			// direct is a single byte followed by 3 pad bytes that are skipped, which brings this
			// operation to the 24 bytes getSize counts.
			int direct = buffer.getCARD8asInt();
			buffer.skipPAD8(3);
			createNewContext = new RawGL_CreateNewContext(contextID, frameBufferID, contextScreen, type, sid, direct);
		}

		RawGL_CreateGLXPixmap createGLXPixmap = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {
			int xid = buffer.getCARD32asInt();
			RawVISUALID vid = new RawVISUALID(xid);
			xid = buffer.getCARD32asInt();
			RawPIXMAP pid = new RawPIXMAP(xid);
			xid = buffer.getCARD32asInt();
			RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(xid);
			createGLXPixmap = new RawGL_CreateGLXPixmap(vid, pid, gpix);
		}

		RawGLX_DRAWABLE glXDraw = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes ||
				vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			int id = buffer.getCARD32asInt();
			glXDraw = new RawGLX_DRAWABLE(id);
		}

		RawLISTofATTRIBUTE_PAIR changeDrawableAttrs = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes) {
			int numAttrs = buffer.getCARD32asInt();
			// Each attribute is a pair of words, so the pair count is checked against half the
			// words left after the header word, vendor code, tag, drawable and numAttrs, and the
			// array holds twice that count. With length 9, (9 - 5) >> 1 = 2 pairs fit, giving 4
			// ints, while numAttrs 3 throws. A CARD32 with its top bit set arrives as a negative
			// int and is rejected too.
			int[] data = new int[checkCount(numAttrs, (length - 5L) >> 1) << 1];
			buffer.getLISTofCARD32asInt(data);
			changeDrawableAttrs = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
		}

		RawGLX_DRAWABLE getDrawableAttrs = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			int id = buffer.getCARD32asInt();
			getDrawableAttrs = new RawGLX_DRAWABLE(id);
		}

		// clientIndex and sequenceNumber come from the caller, unlike decode, which takes the
		// client index from clientCache.
		RawGLXVendorPrivateWithReplyRequest request = new RawGLXVendorPrivateWithReplyRequest(clientIndex, sequenceNumber,
				vpCode, tag, areTexturesResident, genTextures, isTexture, queryContext, importContext, isRenderbuffer,
				genRenderbuffers, getRenderbufferParameteriv, isFramebuffer, genFramebuffers, checkFramebufferStatus,
				getFramebufferAttachmentParameteriv, areProgramsResident, genPrograms, getProgramEnvParameterfv,
				getProgramEnvParameterdv, getProgramivNV, getProgramStringNV, getTrackMatrixNV, getVertexAttribdv,
				getVertexAttribfv, getVertexAttribiv, isProgram, getProgramLocalParameterfv, getProgramLocalParameterdv,
				getProgramiv, getProgramString, getProgramNamedParameterfv, getProgramNamedParameterdv, isShader, getShaderiv,
				genBuffers, mapBuffer, isBuffer, getBufferSubData, getBufferParameteriv, makeReadCurrent, screen, junk,
				createNewContext, createGLXPixmap, glXDraw, changeDrawableAttrs, getDrawableAttrs);
		return new GLXVendorPrivateWithReplyRequestEnvelope(request);
	}

	/**
	 * Writes the body without the 4-byte header, in the block order readBody reads. Each block
	 * dereferences the sub-record of its vendor operation, so a request must carry that sub-record
	 * non-null; the buffer must have room for getSize(request) - 4 bytes, as the instance
	 * writeBody arranges before calling this.
	 */
	public static void writeBody(RawGLXVendorPrivateWithReplyRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.vpCode.vendorCode);
		buffer.putCARD32asInt(request.tag);
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreTexturesResident) {
			// n goes out before the list, which is the order readBody expects when it sizes the
			// array from n.
			buffer.putINT32(request.areTexturesResident.n);
			buffer.putLISTofCARD32asInt(request.areTexturesResident.textures);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenTextures) {
			buffer.putINT32(request.genTextures.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsTexturesResident) {
			buffer.putCARD32asInt(request.isTexture.texture);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
			buffer.putCARD32asInt(request.queryContext.cid);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
			buffer.putCARD32asInt(request.importContext.cid);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsRenderBuffer) {
			buffer.putCARD32asInt(request.isRenderbuffer.id);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenRenderBuffers) {
			buffer.putINT32(request.genRenderbuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetRenderBufferParameteriv) {
			buffer.putCARD32asInt(request.getRenderbufferParameteriv.target);
			buffer.putCARD32asInt(request.getRenderbufferParameteriv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsFrameBuffer) {
			buffer.putCARD32asInt(request.isFramebuffer.id);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenFrameBuffers) {
			buffer.putINT32(request.genFramebuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CheckFrameBufferStatus) {
			buffer.putCARD32asInt(request.checkFramebufferStatus.target.value);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFrameBufferAttachmentParameteriv) {
			buffer.putCARD32asInt(request.getFramebufferAttachmentParameteriv.target);
			buffer.putCARD32asInt(request.getFramebufferAttachmentParameteriv.attachment);
			buffer.putCARD32asInt(request.getFramebufferAttachmentParameteriv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreProgramsResidentNV) {
			buffer.putINT32(request.areProgramsResident.n);
			buffer.putLISTofCARD32asInt(request.areProgramsResident.programs);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenPrograms) {
			buffer.putINT32(request.genPrograms.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterfv) {
			buffer.putCARD32asInt(request.getProgramEnvParameterfv.target);
			buffer.putCARD32asInt(request.getProgramEnvParameterfv.index);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterdv) {
			buffer.putCARD32asInt(request.getProgramEnvParameterdv.target);
			buffer.putCARD32asInt(request.getProgramEnvParameterdv.index);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivNV) {
			buffer.putCARD32asInt(request.getProgramivNV.id);
			buffer.putCARD32asInt(request.getProgramivNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramStringNV) {
			buffer.putCARD32asInt(request.getProgramStringNV.id);
			buffer.putCARD32asInt(request.getProgramStringNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetTrackMatrixNV) {
			buffer.putCARD32asInt(request.getTrackMatrixNV.target);
			buffer.putCARD32asInt(request.getTrackMatrixNV.address);
			buffer.putCARD32asInt(request.getTrackMatrixNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribdv) {
			buffer.putCARD32asInt(request.getVertexAttribdv.index);
			buffer.putCARD32asInt(request.getVertexAttribdv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribfv) {
			buffer.putCARD32asInt(request.getVertexAttribfv.index);
			buffer.putCARD32asInt(request.getVertexAttribfv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribiv) {
			buffer.putCARD32asInt(request.getVertexAttribiv.index);
			buffer.putCARD32asInt(request.getVertexAttribiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsProgram || request.vpCode.getOpCode() == GLXVendorOpCode.IsProgramNV) {
			buffer.putCARD32asInt(request.isProgram.program);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterfv) {
			buffer.putCARD32asInt(request.getProgramLocalParameterfv.target);
			buffer.putCARD32asInt(request.getProgramLocalParameterfv.index);
			buffer.putCARD32asInt(request.getProgramLocalParameterfv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterdv) {
			buffer.putCARD32asInt(request.getProgramLocalParameterdv.target);
			buffer.putCARD32asInt(request.getProgramLocalParameterdv.index);
			buffer.putCARD32asInt(request.getProgramLocalParameterdv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivARB || request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramiv) {
			buffer.putCARD32asInt(request.getProgramiv.program);
			buffer.putCARD32asInt(request.getProgramiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramString) {
			buffer.putCARD32asInt(request.getProgramString.target);
			buffer.putCARD32asInt(request.getProgramString.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterfvNV) {
			buffer.putCARD32asInt(request.getProgramNamedParameterfv.id);
			buffer.putINT32(request.getProgramNamedParameterfv.len);
			// The true flag matches the getLISTofINT8 call in readBody, and the bytes written must
			// equal the name length plus XByteBuffer.pad that getSize counts.
			buffer.putLISTofINT8(request.getProgramNamedParameterfv.name, true);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterdvNV) {
			buffer.putCARD32asInt(request.getProgramNamedParameterdv.id);
			buffer.putINT32(request.getProgramNamedParameterdv.len);
			buffer.putLISTofINT8(request.getProgramNamedParameterdv.name, true);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsShader) {
			buffer.putCARD32asInt(request.isShader.program);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetShaderiv) {
			buffer.putCARD32asInt(request.getShaderiv.target);
			buffer.putCARD32asInt(request.getShaderiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenBuffersSUN) {
			buffer.putINT32(request.genBuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MapBufferSUN) {
			buffer.putCARD32asInt(request.mapBuffer.target);
			buffer.putCARD32asInt(request.mapBuffer.access);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsBufferSUN) {
			buffer.putCARD32asInt(request.isBuffer.buffer);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferSubDataSUN) {
			buffer.putINT32(request.getBufferSubData.offset_lo);
			buffer.putINT32(request.getBufferSubData.offset_hi);
			buffer.putINT32(request.getBufferSubData.size_lo);
			buffer.putINT32(request.getBufferSubData.size_hi);
			buffer.putCARD32asInt(request.getBufferSubData.target);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferParameterivSUN) {
			buffer.putCARD32asInt(request.getBufferParameteriv.target);
			buffer.putINT32(request.getBufferParameteriv.value);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			buffer.putCARD32asInt(request.makeReadCurrent.drawable.id);
			buffer.putCARD32asInt(request.makeReadCurrent.readDrawable.id);
			buffer.putCARD32asInt(request.makeReadCurrent.contextId.xid);
		}
		// The screen word follows MakeCurrentReadfSGI's IDs and precedes
		// CreateGLXPixmapWithConfig's IDs; moving this block would change the layout of one of
		// those two operations relative to readBody and getSize.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs ||
				request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig ||
				request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			buffer.putCARD32asInt(request.screen);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs) {
			buffer.putLISTofCARD32asInt(request.junk);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {
			buffer.putCARD32asInt(request.createNewContext.contextID.xid);
			buffer.putCARD32asInt(request.createNewContext.frameBufferID.xid);
			buffer.putCARD32asInt(request.createNewContext.screen);
			buffer.putCARD32asInt(request.createNewContext.type);
			buffer.putCARD32asInt(request.createNewContext.sid.xid);
			// direct is written as one byte and then 3 pad bytes, the counterpart of skipPAD8(3)
			// in readBody.
			buffer.putCARD8asInt(request.createNewContext.direct);
			buffer.putPAD8(3);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {
			buffer.putCARD32asInt(request.createGLXPixmap.vid.xid);
			buffer.putCARD32asInt(request.createGLXPixmap.pid.xid);
			buffer.putCARD32asInt(request.createGLXPixmap.gpix.xid);
		}
		// Drawable-attribute requests begin with glXDraw for both variants;
		// ChangeDrawableAttributes then writes numAttrs and the pair words, and
		// GetDrawableAttributes its second drawable.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes ||
				request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			buffer.putCARD32asInt(request.glXDraw.id);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes) {
			buffer.putCARD32asInt(request.changeDrawableAttrs.numAttrs);
			buffer.putLISTofCARD32asInt(request.changeDrawableAttrs.data);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			buffer.putCARD32asInt(request.getDrawableAttrs.id);
		}
	}

	/**
	 * Rebuilds a request from the compressed stream in the order encode wrote it: a length, the
	 * vendor code and tag, then the selected operation's fields. Plain numbers use the default
	 * decoders, while X IDs use a flag bit plus 29 or 32 bits, and the visual and pixmap IDs of
	 * CreateGLXPixmapWithConfig go through the caches in clientCache.requestCache. The array
	 * bounds use the same word arithmetic as readBody.
	 */
	public static GLXVendorPrivateWithReplyRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The length decoded here is the getSize(request) >> 2 that encode sent, so the bounds
		// below count 4-byte words of the whole request, exactly as in readBody.
		int length = buffer.decodeLength();

		int vendorCode = buffer.decodeCARD32asInt();
		RawVendorOpCode vpCode = new RawVendorOpCode(vendorCode);
		int tag = buffer.decodeCARD32asInt();

		RawGL_AreTexturesResident areTexturesResident = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.AreTexturesResident) {
			int n = buffer.decodeINT32();
			int[] textures = buffer.decodeLISTofCARD32asInt(checkCount(n, length - 4L));
			areTexturesResident = new RawGL_AreTexturesResident(n, textures);
		}

		RawGL_GenTextures genTextures = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenTextures) {
			int n = buffer.decodeINT32();
			genTextures = new RawGL_GenTextures(n);
		}

		RawGL_IsTexture isTexture = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsTexturesResident) {
			int texture = buffer.decodeCARD32asInt();
			isTexture = new RawGL_IsTexture(texture);
		}

		RawGLX_QueryContext queryContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
			// A flag bit of 1 means encode found one of the top three bits set and sent all 32
			// bits; 0 means the ID fitted in 29 bits. The flag must be read before the value,
			// mirroring encode.
			int cid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			queryContext = new RawGLX_QueryContext(cid);
		}

		RawGLX_ImportContext importContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
			int cid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			importContext = new RawGLX_ImportContext(cid);
		}

		RawGL_IsRenderbuffer isRenderbuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsRenderBuffer) {
			int id = buffer.decodeCARD32asInt();
			isRenderbuffer = new RawGL_IsRenderbuffer(id);
		}

		RawGL_GenRenderbuffers genRenderbuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenRenderBuffers) {
			int n = buffer.decodeINT32();
			genRenderbuffers = new RawGL_GenRenderbuffers(n);
		}

		RawGL_GetRenderbufferParameteriv getRenderbufferParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetRenderBufferParameteriv) {
			int target = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getRenderbufferParameteriv = new RawGL_GetRenderbufferParameteriv(target, pname);
		}

		RawGL_IsFramebuffer isFramebuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsFrameBuffer) {
			int id = buffer.decodeCARD32asInt();
			isFramebuffer = new RawGL_IsFramebuffer(id);
		}

		RawGL_GenFramebuffers genFramebuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenFrameBuffers) {
			int n = buffer.decodeINT32();
			genFramebuffers = new RawGL_GenFramebuffers(n);
		}

		RawGL_CheckFramebufferStatus checkFramebufferStatus = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CheckFrameBufferStatus) {
			int value = buffer.decodeCARD32asInt();
			RawGLConstant target = new RawGLConstant(value);
			checkFramebufferStatus = new RawGL_CheckFramebufferStatus(target);
		}

		RawGL_GetFramebufferAttachmentParameteriv getFramebufferAttachmentParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFrameBufferAttachmentParameteriv) {
			int target = buffer.decodeCARD32asInt();
			int attachment = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getFramebufferAttachmentParameteriv = new RawGL_GetFramebufferAttachmentParameteriv(target, attachment, pname);
		}

		RawGL_AreProgramsResidentNV areProgramsResident = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.AreProgramsResidentNV) {
			int n = buffer.decodeINT32();
			int[] programs = buffer.decodeLISTofCARD32asInt(checkCount(n, length - 4L));
			areProgramsResident = new RawGL_AreProgramsResidentNV(n, programs);
		}

		RawGL_GenPrograms genPrograms = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenPrograms) {
			int n = buffer.decodeINT32();
			genPrograms = new RawGL_GenPrograms(n);
		}

		RawGL_GetProgramEnvParameterfv getProgramEnvParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterfv)  {
			int target = buffer.decodeCARD32asInt();
			int index = buffer.decodeCARD32asInt();
			getProgramEnvParameterfv = new RawGL_GetProgramEnvParameterfv(target, index);
		}

		RawGL_GetProgramEnvParameterdv getProgramEnvParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterdv) {
			int target = buffer.decodeCARD32asInt();
			int index = buffer.decodeCARD32asInt();
			getProgramEnvParameterdv = new RawGL_GetProgramEnvParameterdv(target, index);
		}

		RawGL_GetProgramivNV getProgramivNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramivNV) {
			int id = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramivNV = new RawGL_GetProgramivNV(id, pname);
		}

		RawGL_GetProgramStringNV getProgramStringNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramStringNV) {
			int id = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramStringNV = new RawGL_GetProgramStringNV(id, pname);
		}

		RawGL_GetTrackMatrixNV getTrackMatrixNV = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetTrackMatrixNV) {
			int target = buffer.decodeCARD32asInt();
			int address = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getTrackMatrixNV = new RawGL_GetTrackMatrixNV(target, address, pname);
		}

		RawGL_GetVertexAttribdv getVertexAttribdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribdv) {
			int index = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getVertexAttribdv = new RawGL_GetVertexAttribdv(index, pname);
		}

		RawGL_GetVertexAttribfv getVertexAttribfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribfv) {
			int index = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getVertexAttribfv = new RawGL_GetVertexAttribfv(index, pname);
		}

		RawGL_GetVertexAttribiv getVertexAttribiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribiv) {
			int index = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getVertexAttribiv = new RawGL_GetVertexAttribiv(index, pname);
		}

		RawGL_IsProgram isProgram = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsProgram || vpCode.getOpCode() == GLXVendorOpCode.IsProgramNV) {
			int program = buffer.decodeCARD32asInt();
			isProgram = new RawGL_IsProgram(program);
		}

		RawGL_GetProgramLocalParameterfv getProgramLocalParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterfv) {
			int target = buffer.decodeCARD32asInt();
			int index = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramLocalParameterfv = new RawGL_GetProgramLocalParameterfv(target, index, pname);
		}

		RawGL_GetProgramLocalParameterdv getProgramLocalParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterdv) {
			int target = buffer.decodeCARD32asInt();
			int index = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramLocalParameterdv = new RawGL_GetProgramLocalParameterdv(target, index, pname);
		}

		RawGL_GetProgramiv getProgramiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramivARB || vpCode.getOpCode() == GLXVendorOpCode.GetProgramiv) {
			int program = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramiv = new RawGL_GetProgramiv(program, pname);
		}

		RawGL_GetProgramStringARB getProgramString = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramString) {
			int target = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getProgramString = new RawGL_GetProgramStringARB(target, pname);
		}

		RawGL_GetProgramNamedParameterfvNV getProgramNamedParameterfv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterfvNV) {
			int id = buffer.decodeCARD32asInt();
			int len = buffer.decodeINT32();
			// Reads exactly len bytes after the bound check, matching encodeLISTofINT8 in encode,
			// which is given the name array alone.
			byte[] name = buffer.decodeLISTofINT8(checkCount(len, (length - 5L) * 4));
			getProgramNamedParameterfv = new RawGL_GetProgramNamedParameterfvNV(id, len, name);
		}

		RawGL_GetProgramNamedParameterdvNV getProgramNamedParameterdv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterdvNV) {
			int id = buffer.decodeCARD32asInt();
			int len = buffer.decodeINT32();
			byte[] name = buffer.decodeLISTofINT8(checkCount(len, (length - 5L) * 4));
			getProgramNamedParameterdv = new RawGL_GetProgramNamedParameterdvNV(id, len, name);
		}

		RawGL_IsShader isShader = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsShader) {
			int program = buffer.decodeCARD32asInt();
			isShader = new RawGL_IsShader(program);
		}

		RawGL_GetShaderiv getShaderiv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetShaderiv) {
			int target = buffer.decodeCARD32asInt();
			int pname = buffer.decodeCARD32asInt();
			getShaderiv = new RawGL_GetShaderiv(target, pname);
		}

		RawGL_GenBuffers genBuffers = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GenBuffersSUN) {
			int n = buffer.decodeINT32();
			genBuffers = new RawGL_GenBuffers(n);
		}

		RawGL_MapBuffer mapBuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.MapBufferSUN) {
			int target = buffer.decodeCARD32asInt();
			int access = buffer.decodeCARD32asInt();
			mapBuffer = new RawGL_MapBuffer(target, access);
		}

		RawGL_IsBuffer isBuffer = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.IsBufferSUN) {
			int buffer1 = buffer.decodeCARD32asInt();
			isBuffer = new RawGL_IsBuffer(buffer1);
		}

		RawGL_GetBufferSubData getBufferSubData = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetBufferSubDataSUN) {
			int offset_lo = buffer.decodeINT32();
			int offset_hi = buffer.decodeINT32();
			int size_lo = buffer.decodeINT32();
			int size_hi = buffer.decodeINT32();
			int target = buffer.decodeCARD32asInt();
			getBufferSubData = new RawGL_GetBufferSubData(offset_lo, offset_hi, size_lo, size_hi, target);
		}

		RawGL_GetBufferParameteriv getBufferParameteriv = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetBufferParameterivSUN) {
			int target = buffer.decodeCARD32asInt();
			int value = buffer.decodeINT32();
			getBufferParameteriv = new RawGL_GetBufferParameteriv(target, value);
		}

		RawGL_MakeReadCurrentSGI makeReadCurrent = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			// The three IDs are read back one flag and value at a time, in the order encode wrote
			// them: draw drawable, read drawable, context.
			int id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_DRAWABLE drawable = new RawGLX_DRAWABLE(id);
			id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_DRAWABLE readDrawable = new RawGLX_DRAWABLE(id);
			id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_CONTEXT contextId = new RawGLX_CONTEXT(id);
			makeReadCurrent = new RawGL_MakeReadCurrentSGI(drawable, readDrawable, contextId);
		}

		int screen = 0;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs ||
				vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig ||
				vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			screen = buffer.decodeCARD32asInt();
		}

		int[] junk = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs) {
			// Same count as readBody, length - 4 words, which works because encode sent the length
			// derived from getSize and junk is the last field of this operation.
			junk = buffer.decodeLISTofCARD32asInt(checkCount(length - 4, length - 4L));
		}

		RawGL_CreateNewContext createNewContext = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {
			int cid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(cid);
			cid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawFBCONFIG frameBufferID = new RawFBCONFIG(cid);
			int contextScreen = buffer.decodeCARD32asInt();
			int type = buffer.decodeCARD32asInt();
			cid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_CONTEXT sid = new RawGLX_CONTEXT(cid);
			// direct is decoded as an XBoolean enum value with no pad after it, mirroring
			// encodeENUMasInt in encode; the 3 pad bytes exist only in the plain wire form.
			int direct = buffer.decodeENUMasInt(XBoolean.class);
			createNewContext = new RawGL_CreateNewContext(contextID, frameBufferID, contextScreen, type, sid, direct);
		}

		RawGL_CreateGLXPixmap createGLXPixmap = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {
			// The visual ID is resolved through visualCache and the X pixmap ID through
			// drawableCache; encode uses the same caches for these same fields in the same order,
			// and that pairing must be kept when either side changes.
			int xid = buffer.readLowOrderNBits(1) == 1 ?
					buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 32) :
					buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 29);
			RawVISUALID vid = new RawVISUALID(xid);
			xid = buffer.readLowOrderNBits(1) == 1 ?
					buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
					buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
			RawPIXMAP pid = new RawPIXMAP(xid);
			// The GLX pixmap ID uses no cache, only the flag bit and the 29- or 32-bit width.
			xid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(xid);
			createGLXPixmap = new RawGL_CreateGLXPixmap(vid, pid, gpix);
		}

		RawGLX_DRAWABLE glXDraw = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes ||
				vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			int id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			glXDraw = new RawGLX_DRAWABLE(id);
		}

		RawLISTofATTRIBUTE_PAIR changeDrawableAttrs = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes) {
			int numAttrs = buffer.decodeCARD32asInt();
			// Same pair bound as readBody: at most (length - 5) >> 1 pairs, with twice that many
			// words decoded.
			int[] data = buffer.decodeLISTofCARD32asInt(checkCount(numAttrs, (length - 5L) >> 1) << 1);
			changeDrawableAttrs = new RawLISTofATTRIBUTE_PAIR(numAttrs, data);
		}

		RawGLX_DRAWABLE getDrawableAttrs = null;
		if (vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			int id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
			getDrawableAttrs = new RawGLX_DRAWABLE(id);
		}

		// The client index comes from clientCache.index because decode has no client index
		// parameter.
		RawGLXVendorPrivateWithReplyRequest request = new RawGLXVendorPrivateWithReplyRequest(clientCache.index, sequenceNumber,
				vpCode, tag, areTexturesResident, genTextures, isTexture, queryContext, importContext, isRenderbuffer,
				genRenderbuffers, getRenderbufferParameteriv, isFramebuffer, genFramebuffers, checkFramebufferStatus,
				getFramebufferAttachmentParameteriv, areProgramsResident, genPrograms, getProgramEnvParameterfv,
				getProgramEnvParameterdv, getProgramivNV, getProgramStringNV, getTrackMatrixNV, getVertexAttribdv,
				getVertexAttribfv, getVertexAttribiv, isProgram, getProgramLocalParameterfv, getProgramLocalParameterdv,
				getProgramiv, getProgramString, getProgramNamedParameterfv, getProgramNamedParameterdv, isShader, getShaderiv,
				genBuffers, mapBuffer, isBuffer, getBufferSubData, getBufferParameteriv, makeReadCurrent, screen, junk,
				createNewContext, createGLXPixmap, glXDraw, changeDrawableAttrs, getDrawableAttrs);
		return new GLXVendorPrivateWithReplyRequestEnvelope(request);
	}

	/**
	 * Writes the compressed form of a request: the length getSize(request) >> 2, then the same
	 * fields as writeBody in the same order, with narrower encodings for X IDs. For
	 * CreateGLXPixmapWithConfig the visual and pixmap IDs pass through the visual and drawable
	 * caches of clientCache.requestCache, which decode reads back with the same caches. No pad
	 * bytes are encoded, and direct goes out as an XBoolean enum.
	 */
	public static void encode(RawGLXVendorPrivateWithReplyRequest request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Example: MakeCurrentReadfSGI has getSize 28, so 7 is sent, and decode derives its list
		// bounds from this word count.
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);

		buffer.encodeCARD32asInt(request.vpCode.vendorCode);
		buffer.encodeCARD32asInt(request.tag);
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreTexturesResident) {
			buffer.encodeINT32(request.areTexturesResident.n);
			buffer.encodeLISTofCARD32asInt(request.areTexturesResident.textures);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenTextures) {
			buffer.encodeINT32(request.genTextures.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsTexturesResident) {
			buffer.encodeCARD32asInt(request.isTexture.texture);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.QueryContextInfoEXT) {
			// The mask 0xE0000000 selects the top three bits. If any is set, flag 1 precedes all
			// 32 bits; otherwise flag 0 and 29 bits suffice. Example: 0x00400001 costs 1 + 29 = 30
			// bits, while 0xA0000001 costs 1 + 32 = 33 bits.
			if ((request.queryContext.cid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.queryContext.cid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.queryContext.cid, 29);
			}
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ImportContextEXT) {
			if ((request.importContext.cid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.importContext.cid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.importContext.cid, 29);
			}
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsRenderBuffer) {
			buffer.encodeCARD32asInt(request.isRenderbuffer.id);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenRenderBuffers) {
			buffer.encodeINT32(request.genRenderbuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetRenderBufferParameteriv) {
			buffer.encodeCARD32asInt(request.getRenderbufferParameteriv.target);
			buffer.encodeCARD32asInt(request.getRenderbufferParameteriv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsFrameBuffer) {
			buffer.encodeCARD32asInt(request.isFramebuffer.id);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenFrameBuffers) {
			buffer.encodeINT32(request.genFramebuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CheckFrameBufferStatus) {
			buffer.encodeCARD32asInt(request.checkFramebufferStatus.target.value);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFrameBufferAttachmentParameteriv) {
			buffer.encodeCARD32asInt(request.getFramebufferAttachmentParameteriv.target);
			buffer.encodeCARD32asInt(request.getFramebufferAttachmentParameteriv.attachment);
			buffer.encodeCARD32asInt(request.getFramebufferAttachmentParameteriv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.AreProgramsResidentNV) {
			buffer.encodeINT32(request.areProgramsResident.n);
			buffer.encodeLISTofCARD32asInt(request.areProgramsResident.programs);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenPrograms) {
			buffer.encodeINT32(request.genPrograms.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterfv) {
			buffer.encodeCARD32asInt(request.getProgramEnvParameterfv.target);
			buffer.encodeCARD32asInt(request.getProgramEnvParameterfv.index);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramEnvParameterdv) {
			buffer.encodeCARD32asInt(request.getProgramEnvParameterdv.target);
			buffer.encodeCARD32asInt(request.getProgramEnvParameterdv.index);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivNV) {
			buffer.encodeCARD32asInt(request.getProgramivNV.id);
			buffer.encodeCARD32asInt(request.getProgramivNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramStringNV) {
			buffer.encodeCARD32asInt(request.getProgramStringNV.id);
			buffer.encodeCARD32asInt(request.getProgramStringNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetTrackMatrixNV) {
			buffer.encodeCARD32asInt(request.getTrackMatrixNV.target);
			buffer.encodeCARD32asInt(request.getTrackMatrixNV.address);
			buffer.encodeCARD32asInt(request.getTrackMatrixNV.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribdv) {
			buffer.encodeCARD32asInt(request.getVertexAttribdv.index);
			buffer.encodeCARD32asInt(request.getVertexAttribdv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribfv) {
			buffer.encodeCARD32asInt(request.getVertexAttribfv.index);
			buffer.encodeCARD32asInt(request.getVertexAttribfv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetVertexAttribiv) {
			buffer.encodeCARD32asInt(request.getVertexAttribiv.index);
			buffer.encodeCARD32asInt(request.getVertexAttribiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsProgram || request.vpCode.getOpCode() == GLXVendorOpCode.IsProgramNV) {
			buffer.encodeCARD32asInt(request.isProgram.program);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterfv) {
			buffer.encodeCARD32asInt(request.getProgramLocalParameterfv.target);
			buffer.encodeCARD32asInt(request.getProgramLocalParameterfv.index);
			buffer.encodeCARD32asInt(request.getProgramLocalParameterfv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramLocalParameterdv) {
			buffer.encodeCARD32asInt(request.getProgramLocalParameterdv.target);
			buffer.encodeCARD32asInt(request.getProgramLocalParameterdv.index);
			buffer.encodeCARD32asInt(request.getProgramLocalParameterdv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramivARB || request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramiv) {
			buffer.encodeCARD32asInt(request.getProgramiv.program);
			buffer.encodeCARD32asInt(request.getProgramiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramString) {
			buffer.encodeCARD32asInt(request.getProgramString.target);
			buffer.encodeCARD32asInt(request.getProgramString.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterfvNV) {
			buffer.encodeCARD32asInt(request.getProgramNamedParameterfv.id);
			buffer.encodeINT32(request.getProgramNamedParameterfv.len);
			buffer.encodeLISTofINT8(request.getProgramNamedParameterfv.name);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetProgramNamedParameterdvNV) {
			buffer.encodeCARD32asInt(request.getProgramNamedParameterdv.id);
			buffer.encodeINT32(request.getProgramNamedParameterdv.len);
			buffer.encodeLISTofINT8(request.getProgramNamedParameterdv.name);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsShader) {
			buffer.encodeCARD32asInt(request.isShader.program);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetShaderiv) {
			buffer.encodeCARD32asInt(request.getShaderiv.target);
			buffer.encodeCARD32asInt(request.getShaderiv.pname);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GenBuffersSUN) {
			buffer.encodeINT32(request.genBuffers.n);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MapBufferSUN) {
			buffer.encodeCARD32asInt(request.mapBuffer.target);
			buffer.encodeCARD32asInt(request.mapBuffer.access);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.IsBufferSUN) {
			buffer.encodeCARD32asInt(request.isBuffer.buffer);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferSubDataSUN) {
			buffer.encodeINT32(request.getBufferSubData.offset_lo);
			buffer.encodeINT32(request.getBufferSubData.offset_hi);
			buffer.encodeINT32(request.getBufferSubData.size_lo);
			buffer.encodeINT32(request.getBufferSubData.size_hi);
			buffer.encodeCARD32asInt(request.getBufferSubData.target);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetBufferParameterivSUN) {
			buffer.encodeCARD32asInt(request.getBufferParameteriv.target);
			buffer.encodeINT32(request.getBufferParameteriv.value);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			// Each of the three IDs gets its own flag bit and width, in the order draw drawable,
			// read drawable, context, which decode reads back in that order.
			if ((request.makeReadCurrent.drawable.id & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.drawable.id, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.drawable.id, 29);
			}
			if ((request.makeReadCurrent.readDrawable.id & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.readDrawable.id, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.readDrawable.id, 29);
			}
			if ((request.makeReadCurrent.contextId.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.contextId.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.makeReadCurrent.contextId.xid, 29);
			}
		}
		// Placed between MakeCurrentReadfSGI's IDs and CreateGLXPixmapWithConfig's IDs, as in
		// writeBody and decode.
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs ||
				request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig ||
				request.vpCode.getOpCode() == GLXVendorOpCode.MakeCurrentReadfSGI) {
			buffer.encodeCARD32asInt(request.screen);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetFBConfigs) {
			buffer.encodeLISTofCARD32asInt(request.junk);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateContextWithConfig) {

			// The context, FB config and sid IDs each use the flag-and-width form, while the
			// screen and type between them are plain CARD32 encodings.
			if ((request.createNewContext.contextID.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createNewContext.contextID.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createNewContext.contextID.xid, 29);
			}

			if ((request.createNewContext.frameBufferID.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createNewContext.frameBufferID.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createNewContext.frameBufferID.xid, 29);
			}
			buffer.encodeCARD32asInt(request.createNewContext.screen);
			buffer.encodeCARD32asInt(request.createNewContext.type);


			if ((request.createNewContext.sid.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createNewContext.sid.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createNewContext.sid.xid, 29);
			}

			buffer.encodeENUMasInt(request.createNewContext.direct, XBoolean.class);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.CreateGLXPixmapWithConfig) {

			// vid goes through visualCache and pid through drawableCache, paired with decode's use
			// of the same caches in the same order; gpix below uses no cache.
			if ((request.createGLXPixmap.vid.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.vid.xid, clientCache.requestCache.visualCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.vid.xid, clientCache.requestCache.visualCache, 29);
			}

			if ((request.createGLXPixmap.pid.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.pid.xid, clientCache.requestCache.drawableCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.pid.xid, clientCache.requestCache.drawableCache, 29);
			}

			if ((request.createGLXPixmap.gpix.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.gpix.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.createGLXPixmap.gpix.xid, 29);
			}
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes ||
				request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			// glXDraw is encoded once for both drawable-attribute operations, with the same
			// flag-and-width form decode expects.
			if ((request.glXDraw.id & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.glXDraw.id, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.glXDraw.id, 29);
			}
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.ChangeDrawableAttributes) {
			// numAttrs and the pair words are sent as plain CARD32 values; only the drawable IDs
			// get the flag-and-width form.
			buffer.encodeCARD32asInt(request.changeDrawableAttrs.numAttrs);
			buffer.encodeLISTofCARD32asInt(request.changeDrawableAttrs.data);
		}
		if (request.vpCode.getOpCode() == GLXVendorOpCode.GetDrawableAttributes) {
			if ((request.getDrawableAttrs.id & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.getDrawableAttrs.id, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.getDrawableAttrs.id, 29);
			}
		}
	}

	/**
	 * Guards the array and list sizes in readBody and decode. A count below 0 or above available,
	 * measured in whatever unit the caller uses (words, bytes or pairs), raises
	 * BufferUnderflowException; otherwise the count is returned unchanged for use as the size.
	 * available is a long so callers can compute it without int overflow.
	 */
	private static int checkCount(int count, long available)
	{
		if (count < 0 || count > available) {
			throw new BufferUnderflowException();
		}
		return count;
	}

	/**
	 * Wraps an already parsed request; the superclass stores it in the request field that the
	 * overrides below pass to the static methods.
	 */
	public GLXVendorPrivateWithReplyRequestEnvelope(RawGLXVendorPrivateWithReplyRequest request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * Byte count of the wrapped request, including the 4-byte header, taken from the static
	 * getSize.
	 */
	@Override
	public int getSize()
	{
		return getSize(request);
	}

	/**
	 * Reserves getSize - 4 bytes in output, the body only, and fills them with the static
	 * writeBody; the header is not written here. Example: IsShader gives 16 - 4 = 12 bytes: the
	 * vendor code, the tag and the program name.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	/**
	 * Forwards the caches and buffer to the static encode, which writes the length before the
	 * body.
	 */
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
