/*
 * Wraps a client-supplied pointer event mask copied from the raw connector value. On validate, the
 * request checks it against the pointer-specific invalid-bit mask and maps the returned mask to
 * Event constants. Errors surface as ErrorException.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SETofPOINTER_EVENT extends BaseDataForRequest {
  protected final int value;

  public SETofPOINTER_EVENT(Request req, @NotNull RawSETofPOINTER_EVENT value) {
    super(req);
    this.value = value.value;
  }

  public Set<Event> validate() throws ErrorException {
    // -32765 (0xFFFF8003) holds the bits that are not valid in a pointer event mask
    Mask eventMask = request.getValidEventMask(value, -32765);
    // Only the bits the request handed back in the Mask are converted, not the stored raw value.
    return Enumerations.toEnumSet(Event.class, eventMask.get());
  }
}
