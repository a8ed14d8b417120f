package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class Base29BitData extends BaseDataForRequest {

  /**
   * Bits 29 to 31. Any of them set makes the value invalid as a 29-bit identifier: 0x1FFF_FFFF
   * passes, 0x2000_0000 fails.
   */
  public static final int TOP3BITSMASK = 0xE000_0000;
  private static @NotNull
  final String TOP_THREE_BITS_MUST_BE_ZERO = "Top three bits of this value must be zero";


  public static boolean isTop3BitsNotZero (int pValue) {
    return 0 != (pValue & TOP3BITSMASK);
  }

  /**
   * Protected value. The 29-bit values have their top 3 bits always set to zero and are
   * interpreted thus, not as simple 32-bit ints or longs.
   */

  protected final int value;

  /**
   * The value is stored as received, top bits included; nothing is checked until a
   * validate29BitValue call.
   */
  public Base29BitData(Request request, int value) {
    super(request);
    this.value = value;
  }


  public int getValue() {
    return value;
  }

  /**
   * Check the top 3 bits to determine if this is a valid 29-bit value, reporting BadValue.
   */
  protected void validate29BitValue() throws ErrorException {
    validate29BitValue(value, TOP_THREE_BITS_MUST_BE_ZERO, ErrorCode.BadValue);
  }

  /**
   * Check the top 3 bits to determine if this is a valid 29-bit value. Also includes
   * the data value in the error.
   *
   * @param error Error code to use. Use BadAtom, BadColormap, etc.
   */
  protected void validate29BitValue(@NotNull ErrorCode error) throws ErrorException {
    validate29BitValue(value, TOP_THREE_BITS_MUST_BE_ZERO, error);
  }

  /**
   * Shared with subclasses that need their own message or error code, as ATOM does with BadAtom.
   * Throws with the offending value attached and otherwise returns normally.
   */
  public static void validate29BitValue(int value, String message, @NotNull ErrorCode error) throws ErrorException {
    if (isTop3BitsNotZero(value)) {
      throw new ErrorException(message, error, value);
    }
  }
}
