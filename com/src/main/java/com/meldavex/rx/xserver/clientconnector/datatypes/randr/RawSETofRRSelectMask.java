/*
 * Holds a 16-bit set of RRSelectMask selection bits on top of RawSETofEnum. The enum class goes to
 * the base constructor, and getValue exposes the stored bits to the base class.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = {"RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE"},
                    justification = "Implemented by base class")
public class RawSETofRRSelectMask extends RawSETofEnum<RRSelectMask> {

  @CARD16
  public final int value;

  public RawSETofRRSelectMask(int value) {
    // super must run first, so value is still 0 during the base constructor and is assigned only
    // afterwards.
    super(RRSelectMask.class);
    // The argument goes through RawUtil.isCARD16, and that call's result, not the raw argument, is
    // stored.
    this.value = RawUtil.isCARD16(value);
  }

  @Override
  public int getValue() {
    return value;
  }
}
