/*
 * Holds the body of a string feedback control: a count, then that many keysym values, each a
 * CARD32 on the wire according to the annotations. The annotation-driven codec reads nkeysyms and
 * uses it, through the expression "that.nkeysyms", to size the keysyms array. debugString writes
 * both fields to a ProtocolDebugBuilder. equals and hashCode compare by value, so two instances
 * whose arrays have equal contents match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 RawSTRING_FEEDBACK_STATE (STRING):
 max_symbols = CARD16
 num_syms_supported = CARD16
 RawSTRING_FEEDBACK_CTL (StringFeedbackCtl):
 num_keysyms=CARD16
 num_keysyms*KEYSYM=CARD32
 */
@DataTypeProtocol
public class RawSTRING_FEEDBACK_CTL implements Serializable
{
  /**
   * Two pad bytes with no stored value; because the constant is static, it is not part of instance
   * state or Java serialization.
   */
  @PAD16
  private final static int pad = 0;
  @CARD16
  public final int nkeysyms;
  /**
   * The element count comes from nkeysyms, not from keysyms.length, and the constructor stores
   * both as given, so callers must keep them equal.
   */
  @OBJECT_ARRAY(value = "that.nkeysyms", rawType = WireTypeEnum.CARD32)
  public final int[] keysyms;

  /**
   *
   * @param nkeysyms Number of elements in keysyms
   * @param keysyms keysyms, nkeysyms entries
   */
  public RawSTRING_FEEDBACK_CTL(int nkeysyms, int[] keysyms)
  {
    this.nkeysyms = nkeysyms;
    this.keysyms = keysyms;
  }

  /**
   *
   * @param protocolDebugBuilder a debug builder to populate
   */
  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.decimal("nkeysyms", nkeysyms);
    protocolDebugBuilder.array("keysyms", keysyms);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    RawSTRING_FEEDBACK_CTL that = (RawSTRING_FEEDBACK_CTL) obj;

    if (nkeysyms != that.nkeysyms) return false;
    return Arrays.equals(keysyms, that.keysyms);

  }

  @Override
  public int hashCode()
  {
    int result = nkeysyms;
    // A null array hashes as 0, and Arrays.equals treats two null arrays as equal, so equals and
    // hashCode stay consistent for null keysyms.
    result = 31 * result + (keysyms != null ? Arrays.hashCode(keysyms) : 0);
    return result;
  }
}
