package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;

/**
 * Base class for lightweight data objects that keep a reference to the Request they were built for,
 * and through it access to the client and server structures.
 */
public abstract class BaseDataForRequest {

  protected final Request request;

  /**
   * Stored as given; validate methods that look up client or server state dereference it, so it
   * must be set for them.
   */
  public BaseDataForRequest(Request r) {
    this.request = r;
  }
}
