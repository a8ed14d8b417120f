/*
 * Holds the reply to the XInput GetExtensionVersion request: a major and a minor version number
 * and a present flag, all fixed at construction. The class also implements IQueryVersionReply,
 * whose getMajor and getMinor read the same fields and whose getRawReply returns this same object.
 * Callers can therefore treat a version reply generically and still reach the raw reply. Equality,
 * hashing and debug output cover the three fields plus whatever the superclass compares.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
@ReplyProtocol(        value = OpCode.XINPUT,
                 minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                      minorOpcode = "XInputGetExtensionVersion")
public class RawXInputGetExtensionVersionReply extends RawXInputReply implements IQueryVersionReply {
  @CARD16
  public final int major;
  @CARD16
  public final int minor;
  @CARD8
  public final int present;

  /**
   * Padding entries are static constants, so they add no instance state and take no part in equals
   * or hashCode; only their annotations carry meaning.
   */
  @PAD8 (3)
  private static final int pad0 = 0;

  @PAD32(4)
  private static final int pad1 = 0;

  public RawXInputGetExtensionVersionReply(int clientIndex, long sequence, int major, int minor, int present) {
    super(clientIndex, sequence);
    this.major = major;
    this.minor = minor;
    this.present = present;
  }

  @Override
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputGetExtensionVersion;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawXInputGetExtensionVersionReply that = (RawXInputGetExtensionVersionReply) obj;

    if (major != that.major) return false;
    if (minor != that.minor) return false;
    return present == that.present;
  }

  /**
   * Folds the superclass hash with each field in declaration order using the multiplier 31; with a
   * superclass hash of 0, major 2, minor 0 and present 1, the result is (2*31+0)*31+1 = 1923.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + major;
    result = 31 * result + minor;
    result = 31 * result + present;
    return result;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    t.decimal("major-version", major);
    t.decimal("minor-version", minor);
    t.decimal("present", present);
  }

  @Override
  public int getMajor() {
    return major;
  }

  @Override
  public int getMinor() {
    return minor;
  }

  /**
   * Returns this object itself, since the reply is already the raw reply.
   */
  @Override
  public RawReply getRawReply() {
    return this;
  }
}
