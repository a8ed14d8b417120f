/*
 * Carries the context id of a glXQueryContext request. debugString writes a request label and then
 * the id in hex, and two objects are equal when their cid values match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLX_QueryContext implements Serializable {
  /**
   * These annotations are field metadata; this class never reads them.
   */
  @BITSIZE(29)
  @CARD32
  @TRANSLATE(value="XID")
  public final int cid;

  public RawGLX_QueryContext(int cid) {
    this.cid = cid;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    t.label("glXQueryContext");
    t.hexInt("context",cid);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_QueryContext that = (RawGLX_QueryContext) o;

    return this.cid == that.cid;
  }

  @Override
  public int hashCode() {
    // The raw cid serves as the hash, which matches equals comparing cid alone.
    return cid;
  }
}
