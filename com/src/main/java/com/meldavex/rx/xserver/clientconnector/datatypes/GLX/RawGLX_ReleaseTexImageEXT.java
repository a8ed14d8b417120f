/*
 * Pairs a drawable with a signed 32-bit buffer number for a release-tex-image extension request.
 * Equality and hashing combine both parts, and traceExtensionRequestData writes the drawable's own
 * debug entries followed by the buffer in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_ReleaseTexImageEXT implements Serializable {
  @NotNull
  public final RawGLX_DRAWABLE drawable;
  @INT32
  public final int buffer;

  public RawGLX_ReleaseTexImageEXT(@NotNull RawGLX_DRAWABLE drawable, int buffer) {
    this.drawable = drawable;
    this.buffer = buffer;
  }

  public void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    drawable.debugString(protocolDebugBuilder);
    protocolDebugBuilder.decimal("buffer",buffer);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_ReleaseTexImageEXT that = (RawGLX_ReleaseTexImageEXT) o;

    // The buffer int is compared first, so drawable.equals runs only when the buffers match.
    // drawable is marked NotNull and is dereferenced here and in hashCode.
    return buffer == that.buffer && drawable.equals(that.drawable);
  }

  @Override
  public int hashCode() {
    int result = drawable.hashCode();
    result = 31 * result + buffer;
    return result;
  }
}
