/*
 * Holds the two 16-bit values of a string feedback state: the maximum symbol count and the number
 * of symbols supported. equals and hashCode are value-based, and debugString labels each value
 * with its protocol name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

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
public class RawSTRING_FEEDBACK_STATE implements Serializable
{
  @CARD16
  public final int maxSymbols;
  @CARD16
  public final int numSymsSupported;

  /**
   * Both values are stored as given; the CARD16 annotations give each one a two-byte wire field, 0
   * to 65535.
   */
  public RawSTRING_FEEDBACK_STATE(int maxSymbols, int numSymsSupported)
  {
    this.maxSymbols = maxSymbols;
    this.numSymsSupported = numSymsSupported;
  }

  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.decimal("max_symbols", maxSymbols);
    protocolDebugBuilder.decimal("num_syms_supported", numSymsSupported);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    RawSTRING_FEEDBACK_STATE that = (RawSTRING_FEEDBACK_STATE) obj;

    if (maxSymbols != that.maxSymbols) return false;
    // Two states are equal only when both fields match, checked in declaration order.
    return numSymsSupported == that.numSymsSupported;

  }

  @Override
  public int hashCode()
  {
    // For example, maxSymbols 5 and numSymsSupported 3 give 31 * 5 + 3 = 158.
    int result = maxSymbols;
    result = 31 * result + numSymsSupported;
    return result;
  }
}
