package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SETofKEYMASK extends BaseDataForRequest {
  /**
   * Bits 8 through 15. Any of these set is rejected unless the whole value equals the AnyModifiers
   * mask.
   */
  public static final int INVALID_KEYMASK_BITS = 0xff00;
  protected final int value;

  public SETofKEYMASK(Request r, @NotNull RawSETofKEY_MASK rr) {
    super(r);
    this.value = rr.value;
  }

  /**
   * Verifies that a key mask is valid (only has bits set for valid key
   * or key button or modifiers)
   *
   * @return the key mask as a set
   */
  public Set<ModifierKeyOrButton> validate() throws ErrorException {
    // An AnyModifiers value bypasses the invalid-bit check and is converted as is.
    if (value != ModifierKeyOrButton.AnyModifiers.getMask()) {
      request.editMask(value, getInvalidBits());
    }
    // Converts the raw value; the result of editMask is not used here.
    return Enumerations.toEnumSet(ModifierKeyOrButton.class, value);
  }

  /**
   * Subclasses may override this to reject a different bit range.
   */
  protected int getInvalidBits() {
    return INVALID_KEYMASK_BITS;
  }
}
