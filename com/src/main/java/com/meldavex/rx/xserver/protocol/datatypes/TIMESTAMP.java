/*
 * Holds the 32-bit time value from a client request. validate converts it to server time through
 * the current-time object reached from the request's client, its X server and that server's
 * globals. getValue returns the unconverted number.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import org.jetbrains.annotations.NotNull;

public class TIMESTAMP extends BaseDataForRequest {

  private final int value;

  public TIMESTAMP(Request request, @NotNull RawTIMESTAMP time) {
    super(request);
    this.value = time.value;
  }

  /**
   * Returns the time stamp converted to a server time
   *
   * @return the time stamp
   */
  @NotNull
  public TimeStamp validate() {
    return request.getClient().getXserver().getGlobals().getCurrentTime().clientTimeAsServerTime(value);
  }

  public int getValue() {
    return value;
  }
}
