package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLXSwapIntervalEXTData;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BindTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReleaseTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbufferSGIX;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteBuffers;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteProgramsARB;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteTextures;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DestroyPbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_LockArrays;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_UnlockArrays;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVendorOpCode;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXVendorPrivateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Extends RawExtensionRequest directly rather than the tagged base, so the tag is stored and
 * compared in this class instead.
 */
public class RawGLXVendorPrivateRequest extends RawExtensionRequest<GLXOpCode> {
	@NotNull
	public final RawVendorOpCode vpCode;
	@CARD32
	public final int tag;
	@IF(value = "that.vpCode.getOpCode() == DeleteTextures", include = GLXVendorOpCode.class, staticImport = true)
	public final RawGL_DeleteTextures deleteTextures;
	@IF("that.vpCode.getOpCode() == DeleteProgramsARB")
	public final RawGL_DeleteProgramsARB deleteProgramsARB;
	@IF("that.vpCode.getOpCode() == SwapIntervalEXT")
	public final RawGLXSwapIntervalEXTData swapInterval;
	@IF("that.vpCode.getOpCode() == BindBufferSUN")
	public final RawGL_BindBuffer bindBuffer;
	@IF("that.vpCode.getOpCode() == DeleteBuffersSUN")
	public final RawGL_DeleteBuffers deleteBuffers;
	@IF("that.vpCode.getOpCode() == BindTexImageEXT")
	public final RawGLX_BindTexImageEXT bindTexImage;
	@IF("that.vpCode.getOpCode() == ReleaseTexImageEXT")
	public final RawGLX_ReleaseTexImageEXT releaseTexImage;
	@IF("that.vpCode.getOpCode() == LockArrays")
	public final RawGL_LockArrays lockArrays;
	@IF("that.vpCode.getOpCode() == UnlockArrays")
	public final RawGL_UnlockArrays unlockArrays;
	/**
	 * Being a primitive, it holds a value for every opcode, not just SwapIntervalSGI, so equals
	 * and hashCode use it directly whatever vpCode holds.
	 */
	@IF("that.vpCode.getOpCode() == SwapIntervalSGI")
	@CARD32
	public final int swapIntervalSGIX;
	@IF("that.vpCode.getOpCode() == CreatePBuffer")
	public final RawGL_CreatePbufferSGIX createPbufferSGIX;
	@IF("that.vpCode.getOpCode() == DestroyPBuffer")
	public final RawGL_DestroyPbuffer destroyPbuffer;

	/**
	 * Stores each argument as given, with no checks. The payload matching vpCode's opcode must be
	 * non-null, since tracing calls a method on it, and vpCode must be non-null because tracing,
	 * equals and hashCode all use it.
	 */
	public RawGLXVendorPrivateRequest(int clientIndex, long sequenceNumber, @NotNull RawVendorOpCode vpCode, int tag,
	                                  RawGL_DeleteTextures deleteTextures, RawGL_DeleteProgramsARB deleteProgramsARB,
	                                  RawGLXSwapIntervalEXTData swapInterval, RawGL_BindBuffer bindBuffer,
	                                  RawGL_DeleteBuffers deleteBuffers, RawGLX_BindTexImageEXT bindTexImage,
	                                  RawGLX_ReleaseTexImageEXT releaseTexImage, RawGL_LockArrays lockArrays,
	                                  RawGL_UnlockArrays unlockArrays, int swapIntervalSGIX, RawGL_CreatePbufferSGIX createPbufferSGIX,
	                                  RawGL_DestroyPbuffer destroyPbuffer) {
		// Major opcode GLX and minor opcode VendorPrivate are fixed here; the specific operation
		// is carried by vpCode instead.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_VendorPrivate, sequenceNumber);
		this.vpCode = vpCode;
		this.tag = tag;
		this.deleteTextures = deleteTextures;
		this.deleteProgramsARB = deleteProgramsARB;
		this.swapInterval = swapInterval;
		this.bindBuffer = bindBuffer;
		this.deleteBuffers = deleteBuffers;
		this.bindTexImage = bindTexImage;
		this.releaseTexImage = releaseTexImage;
		this.lockArrays = lockArrays;
		this.unlockArrays = unlockArrays;
		this.swapIntervalSGIX = swapIntervalSGIX;
		this.createPbufferSGIX = createPbufferSGIX;
		this.destroyPbuffer = destroyPbuffer;
	}

	@NotNull
	@Override
	public GLXVendorPrivateRequest createRealRequest(Client client) {
		// Builds a GLXVendorPrivateRequest from the client and this object.
		return new GLXVendorPrivateRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		// vpCode and tag are written first, so they appear in the trace even when the opcode check
		// below throws.
		vpCode.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("tag", tag);

		GLXVendorOpCode vendorOpCode = vpCode.getOpCode();

		// getOpCode may return null for a vendor code with no known GLXVendorOpCode constant. The
		// exception then reports the raw vendorCode, since there is no constant to print.
		if (vendorOpCode == null)
			throw new IllegalStateException("Unknown vendor private op code:" + vpCode.vendorCode);
		// Each case writes a label and then the single payload field for that opcode; for example,
		// DeleteTextures writes glDeleteTextures followed by the fields of deleteTextures.
		switch (vendorOpCode) {
			case DeleteTextures:
				protocolDebugBuilder.label("glDeleteTextures");
				deleteTextures.debugString(protocolDebugBuilder);

				break;
			case DeleteProgramsARB:
				protocolDebugBuilder.label("glDeletePrograms");
				deleteProgramsARB.debugString(protocolDebugBuilder);
				break;
			case SwapIntervalEXT:
				protocolDebugBuilder.label("glXSwapIntervalEXT");
				// The swap-interval payload here, and the bind and release texture payloads below,
				// are traced through traceExtensionRequestData rather than debugString.
				swapInterval.traceExtensionRequestData(protocolDebugBuilder);
				break;
			case BindBufferSUN:
				protocolDebugBuilder.label("glBindBuffer");
				bindBuffer.debugString(protocolDebugBuilder);
				break;
			case DeleteBuffersSUN:
				protocolDebugBuilder.label("glDeleteBuffers");
				deleteBuffers.debugString(protocolDebugBuilder);
				break;
			case BindTexImageEXT:
				protocolDebugBuilder.label("glXBindTexImage");
				bindTexImage.traceExtensionRequestData(protocolDebugBuilder);
				break;
			case ReleaseTexImageEXT:
				protocolDebugBuilder.label("glXReleaseTexImageEXT");
				releaseTexImage.traceExtensionRequestData(protocolDebugBuilder);
				break;
			case LockArrays:
				protocolDebugBuilder.label("glLockArraysEXT");
				lockArrays.debugString(protocolDebugBuilder);
				break;
			case UnlockArrays:
				protocolDebugBuilder.label("glUnlockArraysEXT");
				unlockArrays.debugString(protocolDebugBuilder);
				break;
			// The only case that writes no label: it emits the primitive interval as a decimal.
			case SwapIntervalSGI:
				protocolDebugBuilder.decimal("interval", swapIntervalSGIX);
				break;
			case CreatePBuffer:
				protocolDebugBuilder.label("glXCreatePbufferSGIX");
				createPbufferSGIX.debugString(protocolDebugBuilder);
				break;
			case DestroyPBuffer:
				protocolDebugBuilder.label("glXDestroyPbufferSGIX");
				destroyPbuffer.debugString(protocolDebugBuilder);
				break;
			// Reached for any GLXVendorOpCode constant not handled above, for which this class has
			// no payload field.
			default:
				throw new IllegalStateException("Unknown vendor private op code:" + vendorOpCode);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Class and superclass checks come first, so whatever RawExtensionRequest compares must
		// match before this class's fields are looked at.
		if (!super.equals(obj)) return false;

		RawGLXVendorPrivateRequest that = (RawGLXVendorPrivateRequest)obj;

		//noinspection SimplifiableIfStatement
		if (swapIntervalSGIX != that.swapIntervalSGIX) return false;
		// Primitives and vpCode are compared first. Each payload after them counts as equal when
		// both sides are null, or when both are non-null and equal, and as unequal when only one
		// side is null.
		if (tag != that.tag) return false;
		if (!vpCode.equals(that.vpCode)) return false;
		if (bindBuffer != null ? !bindBuffer.equals(that.bindBuffer) : that.bindBuffer != null) return false;
		if (bindTexImage != null ? !bindTexImage.equals(that.bindTexImage) : that.bindTexImage != null) return false;
		if (createPbufferSGIX != null ? !createPbufferSGIX.equals(that.createPbufferSGIX) : that.createPbufferSGIX != null)
			return false;
		if (deleteBuffers != null ? !deleteBuffers.equals(that.deleteBuffers) : that.deleteBuffers != null)
			return false;
		if (deleteProgramsARB != null ? !deleteProgramsARB.equals(
				that.deleteProgramsARB) : that.deleteProgramsARB != null) return false;
		if (deleteTextures != null ? !deleteTextures.equals(that.deleteTextures) : that.deleteTextures != null)
			return false;
		if (destroyPbuffer != null ? !destroyPbuffer.equals(that.destroyPbuffer) : that.destroyPbuffer != null)
			return false;
		if (lockArrays != null ? !lockArrays.equals(that.lockArrays) : that.lockArrays != null) return false;
		if (releaseTexImage != null ? !releaseTexImage.equals(that.releaseTexImage) : that.releaseTexImage != null)
			return false;
		if (swapInterval != null ? !swapInterval.equals(that.swapInterval) : that.swapInterval != null) return false;
		return unlockArrays != null ? unlockArrays.equals(that.unlockArrays) : that.unlockArrays == null;
	}

	/**
	 * Folds the same fields as equals into a 31-multiplier chain, with each null payload
	 * contributing 0. For a DeleteTextures request whose other payloads are null, only the
	 * superclass hash, vpCode, tag, deleteTextures and swapIntervalSGIX affect the result.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + vpCode.hashCode();
		result = 31 * result + tag;
		result = 31 * result + (deleteTextures != null ? deleteTextures.hashCode() : 0);
		result = 31 * result + (deleteProgramsARB != null ? deleteProgramsARB.hashCode() : 0);
		result = 31 * result + (swapInterval != null ? swapInterval.hashCode() : 0);
		result = 31 * result + (bindBuffer != null ? bindBuffer.hashCode() : 0);
		result = 31 * result + (deleteBuffers != null ? deleteBuffers.hashCode() : 0);
		result = 31 * result + (bindTexImage != null ? bindTexImage.hashCode() : 0);
		result = 31 * result + (releaseTexImage != null ? releaseTexImage.hashCode() : 0);
		result = 31 * result + (lockArrays != null ? lockArrays.hashCode() : 0);
		result = 31 * result + (unlockArrays != null ? unlockArrays.hashCode() : 0);
		result = 31 * result + swapIntervalSGIX;
		result = 31 * result + (createPbufferSGIX != null ? createPbufferSGIX.hashCode() : 0);
		result = 31 * result + (destroyPbuffer != null ? destroyPbuffer.hashCode() : 0);
		return result;
	}
}
