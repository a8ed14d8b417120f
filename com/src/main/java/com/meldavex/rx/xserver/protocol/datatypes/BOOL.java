/*
 * Keeps a raw protocol boolean from a request, narrowed to a byte, and checks it with
 * Request.isValidBoolean.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

public class BOOL extends BaseDataForRequest {
  private final byte value;

  public BOOL(Request r, int value) {
    super(r);
    // The cast keeps the low eight bits, so 0x101 is stored as 1.
    this.value = (byte) value;
  }

  public boolean validate() throws ErrorException {
    return Request.isValidBoolean(value);
  }

  public byte getValue() {
    return value;
  }
}
