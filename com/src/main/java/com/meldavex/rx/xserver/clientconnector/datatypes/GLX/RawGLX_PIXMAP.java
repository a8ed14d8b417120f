/*
 * Wraps one GLX pixmap identifier read from client protocol data, giving it value equality and a
 * one-line hex debug entry labelled "GLX PIX".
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
public class RawGLX_PIXMAP implements Serializable {
  /**
   * The annotations are only metadata on the field; nothing in this class reads them.
   */
  @BITSIZE(29)
  @CARD32
  @TRANSLATE(value="XID")
  public final int xid;

  public RawGLX_PIXMAP(int xid) {
    this.xid = xid;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    t.hexInt("GLX PIX",xid);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_PIXMAP that = (RawGLX_PIXMAP) o;

    return this.xid == that.xid;
  }

  @Override
  public int hashCode() {
    // Returning the raw xid keeps hashing consistent with equals, which compares only xid, and
    // distinct ids never share a hash.
    return xid;
  }
}
