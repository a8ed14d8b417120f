/*
 * Holds a raw request bitmask together with the enum class it is read against, and converts it to
 * an EnumSet of that enum only when validate is called.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.EnumSet;

public class BITMASK<E extends Enum<E>> extends BaseDataForRequest {

  private final Class<E> enumClass;
  private final int maskValue;

  public BITMASK(Request r, int rawBitMask, Class<E> enumClass) {
    super(r);
    this.enumClass = enumClass;
    maskValue = rawBitMask;
  }

  public EnumSet<E> validate() throws ErrorException {
    try {
      return Enumerations.toEnumSet(enumClass, maskValue);
    } catch (IndexOutOfBoundsException e) {
      throw new ErrorException("Bits in mask are invalid for this enum class: " + ProtocolDebugBuilder.className(enumClass), ErrorCode.BadValue, maskValue);
    }
  }

  public int getMaskValue() {
    return maskValue;
  }
}
