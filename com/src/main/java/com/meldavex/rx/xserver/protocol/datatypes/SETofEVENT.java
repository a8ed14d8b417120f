/*
 * Wraps a client-supplied event mask copied from the raw connector value. On validate, the owning
 * request checks it against the invalid-bit mask, and the checked bits become an EnumSet of Event.
 * Any ErrorException raised along the way propagates to the caller.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SETofEVENT extends BaseDataForRequest {

  protected final int value;

  public SETofEVENT(Request req, @NotNull RawSETofEVENT value) {
    super(req);
    this.value = value.value;
  }

  @NotNull
  public EnumSet<Event> validate() throws ErrorException {
    // -33554432 (0xFE000000) holds the bits that are not valid in an event mask
    Mask eventMask = request.getValidEventMask(value, -33554432);
    // The set is built from the Mask the request returned, not from the raw field.
    return Enumerations.toEnumSet(Event.class, eventMask.get());
  }

}
