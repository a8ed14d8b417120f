/*
 * Wraps one XTest fake-event type as a raw short and converts it to an XtestFakeEventType on
 * demand, falling back to an invalid marker rather than null. Equality and hashing use only the
 * stored short, and debugString passes that same raw value to the builder so it is shown as an
 * enum.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xtest;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * XTest protocol datatype for <code>FAKEEVENT</code> value.
 */
@DataTypeProtocol
public class RawFAKEEVENT implements Serializable {
  @ENUM(XtestFakeEventType.class)
  public final short value;

  public RawFAKEEVENT(short value) {
    this.value = value;
  }

  /**
   * Get the value of this object as an XtestFakeEventType.
   * @return Corresponding enum value or InvalidFakeEventType if value is bad.
   */
  @NotNull
  public XtestFakeEventType getType() {
    // verifyEnum can give null when no constant matches the value, and the substitution below
    // keeps the NotNull promise.
    XtestFakeEventType type = Enumerations.verifyEnum(XtestFakeEventType.class, value);
    if (type == null) {
      type = XtestFakeEventType.InvalidFakeEventType;
    }
    return type;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawFAKEEVENT that = (RawFAKEEVENT)o;

    return (value == that.value);
  }

  @Override
  public int hashCode() {
    // The short widens to int unchanged, so value 7 hashes to 7 and equal values always hash
    // alike.
    return value;
  }

  public void debugString(ProtocolDebugBuilder t) {
    t.enumeration("event type", value, XtestFakeEventType.class);
  }
}
