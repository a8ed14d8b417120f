/*
 * Holds the decoded fields of an XKeyboard SetControls request as final values, each tagged with
 * the wire width its annotation names. The constructor gives the client index, the X_KEYBOARD
 * opcode, the XkbSetControls minor opcode and the sequence number to RawExtensionRequest, then
 * stores every field exactly as passed. equals and hashCode cover the superclass state plus all
 * thirty request fields, and the per-key array is compared by its contents.
 * traceExtensionRequestData writes the fields to a ProtocolDebugBuilder, and createRealRequest
 * hands the client and this object to XkbSetControlsRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbSetControlsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawXkbSetControlsRequest extends RawExtensionRequest<XKeyboardOpCode>
{
   /**
    * Unsigned 16-bit value kept in an int, so its whole 0..65535 range stays positive.
    */
   @CARD16 public final int deviceSpec;

   /**
    * Each affect field sits next to the value field it pairs with, in the same width: 8 bits for
    * the real modifier pairs and 16 bits for the virtual modifier pairs.
    */
   @CARD8 public final int affectInternalMods;
   @CARD8 public final int internalMods;
   @CARD8 public final int affectIgnoreLockMods;
   @CARD8 public final int ignoreLockMods;
   @CARD16 public final int affectInternalVMods;
   @CARD16 public final int internalVMods;

   @CARD16 public final int affectIgnoreLockVMods;
   @CARD16 public final int ignoreLockVMods;

   @CARD8 public final int mkDefaultButton;
   @CARD8 public final int groupsWrap;
   @CARD16 public final int axOptions;
   /**
    * Static, so it holds no per-request state and is left out of equals, hashCode and tracing; its
    * annotation only marks a 16-bit gap between axOptions and affectEnabledControls.
    */
   @PAD16 public static final int pad1 = 0;
   /**
    * A Java int has exactly 32 bits, so a CARD32 value with its top bit set reads as negative here
    * even though the bits are unchanged.
    */
   @CARD32 public final int affectEnabledControls;
   @CARD32 public final int enabledControls;
   @CARD32 public final int changeControls;
   @CARD16 public final int repeatDelay;
   @CARD16 public final int repeatInterval;
   @CARD16 public final int slowKeysDelay;
   @CARD16 public final int debounceDelay;
   @CARD16 public final int mkDelay;
   @CARD16 public final int mkInterval;
   @CARD16 public final int mkTimeToMax;
   @CARD16 public final int mkMaxSpeed;
   /**
    * Unlike its neighbours this one is signed 16-bit, so negative values are expected.
    */
   @INT16 public final int mkCurve;
   @CARD16 public final int axTimeout;
   @CARD32 public final int axtControlsMask;
   @CARD32 public final int axtControlsValues;
   @CARD16 public final int axtOptsMask;
   @CARD16 public final int axtOptsValues;
   /**
    * The annotation gives the array length by naming the constant below in a string, so the string
    * has to change with that constant's class or name; 32 bytes hold 256 bits.
    */
   @BYTE_ARRAY("RawXkbSetControlsRequest.XkbPerKeyBitArraySize") @NotNull public final byte[] perKeyRepeat;

   public static final int XkbPerKeyBitArraySize  = 32;

   public RawXkbSetControlsRequest(int clientIndex, long sequenceNumber, int deviceSpec,
                                   int affectInternalMods, int internalMods, int affectIgnoreLockMods, int ignoreLockMods,
                                   int affectInternalVMods, int internalVMods, int affectIgnoreLockVMods, int ignoreLockVMods,
                                   int mkDefaultButton, int groupsWrap, int axOptions, int affectEnabledControls, int enabledControls,
                                   int changeControls, int repeatDelay, int repeatInterval, int slowKeysDelay, int debounceDelay,
                                   int mkDelay, int mkInterval, int mkTimeToMax, int mkMaxSpeed, int mkCurve, int axTimeout,
                                   int axtControlsMask, int axtControlsValues, int axtOptsMask, int axtOptsValues,
                                   @NotNull byte[] perKeyRepeat)
   {
      // The minor opcode passed here is what ties this raw object to the SetControls request
      // rather than any other XKeyboard request.
      super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbSetControls, sequenceNumber);

      this.deviceSpec = deviceSpec;
      this.affectInternalMods = affectInternalMods;
      this.internalMods = internalMods;
      this.affectIgnoreLockMods = affectIgnoreLockMods;
      this.ignoreLockMods = ignoreLockMods;
      this.affectInternalVMods = affectInternalVMods;
      this.internalVMods = internalVMods;
      this.affectIgnoreLockVMods = affectIgnoreLockVMods;
      this.ignoreLockVMods = ignoreLockVMods;
      this.mkDefaultButton = mkDefaultButton;
      this.groupsWrap = groupsWrap;
      this.axOptions = axOptions;
      this.affectEnabledControls = affectEnabledControls;
      this.enabledControls = enabledControls;
      this.changeControls = changeControls;
      this.repeatDelay = repeatDelay;
      this.repeatInterval = repeatInterval;
      this.slowKeysDelay = slowKeysDelay;
      this.debounceDelay = debounceDelay;
      this.mkDelay = mkDelay;
      this.mkInterval = mkInterval;
      this.mkTimeToMax = mkTimeToMax;
      this.mkMaxSpeed = mkMaxSpeed;
      this.mkCurve = mkCurve;
      this.axTimeout = axTimeout;
      this.axtControlsMask = axtControlsMask;
      this.axtControlsValues = axtControlsValues;
      this.axtOptsMask = axtOptsMask;
      this.axtOptsValues = axtOptsValues;
      // The caller's array reference is stored with no copy and no length check, so final fixes
      // only the reference, and later writes to that array change what equals and hashCode see.
      this.perKeyRepeat = perKeyRepeat;
   }

   /**
    * The getClass test keeps a subclass instance from ever being equal to this class, and the
    * superclass comparison runs before any field is read.
    */
   @Override public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawXkbSetControlsRequest that = (RawXkbSetControlsRequest) o;

      // Arrays.equals compares the bytes one by one, so two requests built from different arrays
      // with the same contents are equal.
      return affectEnabledControls == that.affectEnabledControls &&
             affectIgnoreLockMods == that.affectIgnoreLockMods &&
             affectIgnoreLockVMods == that.affectIgnoreLockVMods &&
             affectInternalMods == that.affectInternalMods &&
             affectInternalVMods == that.affectInternalVMods &&
             axOptions == that.axOptions &&
             axTimeout == that.axTimeout &&
             axtControlsMask == that.axtControlsMask &&
             axtControlsValues == that.axtControlsValues &&
             axtOptsMask == that.axtOptsMask &&
             axtOptsValues == that.axtOptsValues &&
             changeControls == that.changeControls &&
             debounceDelay == that.debounceDelay &&
             deviceSpec == that.deviceSpec &&
             enabledControls == that.enabledControls &&
             groupsWrap == that.groupsWrap &&
             ignoreLockMods == that.ignoreLockMods &&
             ignoreLockVMods == that.ignoreLockVMods &&
             internalMods == that.internalMods &&
             internalVMods == that.internalVMods &&
             mkCurve == that.mkCurve &&
             mkDefaultButton == that.mkDefaultButton &&
             mkDelay == that.mkDelay &&
             mkInterval == that.mkInterval &&
             mkMaxSpeed == that.mkMaxSpeed &&
             mkTimeToMax == that.mkTimeToMax &&
             repeatDelay == that.repeatDelay &&
             repeatInterval == that.repeatInterval &&
             slowKeysDelay == that.slowKeysDelay &&
             Arrays.equals(perKeyRepeat, that.perKeyRepeat);
   }

   /**
    * Folds the same fields that equals compares, so equal requests always get equal hashes; for a
    * superclass hash h and deviceSpec d the first step gives 31*h + d, and int overflow simply
    * wraps.
    */
   @Override public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + deviceSpec;
      result = 31 * result + affectInternalMods;
      result = 31 * result + internalMods;
      result = 31 * result + affectIgnoreLockMods;
      result = 31 * result + ignoreLockMods;
      result = 31 * result + affectInternalVMods;
      result = 31 * result + internalVMods;
      result = 31 * result + affectIgnoreLockVMods;
      result = 31 * result + ignoreLockVMods;
      result = 31 * result + mkDefaultButton;
      result = 31 * result + groupsWrap;
      result = 31 * result + axOptions;
      result = 31 * result + affectEnabledControls;
      result = 31 * result + enabledControls;
      result = 31 * result + changeControls;
      result = 31 * result + repeatDelay;
      result = 31 * result + repeatInterval;
      result = 31 * result + slowKeysDelay;
      result = 31 * result + debounceDelay;
      result = 31 * result + mkDelay;
      result = 31 * result + mkInterval;
      result = 31 * result + mkTimeToMax;
      result = 31 * result + mkMaxSpeed;
      result = 31 * result + mkCurve;
      result = 31 * result + axTimeout;
      result = 31 * result + axtControlsMask;
      result = 31 * result + axtControlsValues;
      result = 31 * result + axtOptsMask;
      result = 31 * result + axtOptsValues;
      // Arrays.hashCode works from contents, matching the content comparison in equals.
      result = 31 * result + Arrays.hashCode(perKeyRepeat);
      return result;
   }

   /**
    * Every value is written with decimal, including the mask and flag fields, so bit patterns
    * appear as base-ten numbers in the trace.
    */
   @Override protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
   {
      protocolDebugBuilder.decimal("device-spec", deviceSpec);
      protocolDebugBuilder.decimal("groups-wrap", groupsWrap);

      protocolDebugBuilder.decimal("affect-internal-mods", affectInternalMods);
      protocolDebugBuilder.decimal("internal-mods", internalMods);
      protocolDebugBuilder.decimal("affect-ignore-lock-mods", affectIgnoreLockMods);
      protocolDebugBuilder.decimal("ignore-lock-mods", ignoreLockMods);
      protocolDebugBuilder.decimal("affect-internal-v-mods", affectInternalVMods);

      protocolDebugBuilder.decimal("internal-v-mods", internalVMods);
      protocolDebugBuilder.decimal("affect-ignore-lock-v-mods", affectIgnoreLockVMods);
      protocolDebugBuilder.decimal("ignore-lock-v-mods", ignoreLockVMods);

      protocolDebugBuilder.decimal("mk-default-button", mkDefaultButton);
      protocolDebugBuilder.decimal("groups-wrap", groupsWrap);
      protocolDebugBuilder.decimal("ax-options", axOptions);
      protocolDebugBuilder.decimal("affect-enabled-controls", affectEnabledControls);
      protocolDebugBuilder.decimal("enabled-controls", enabledControls);
      protocolDebugBuilder.decimal("change-controls", changeControls);
      protocolDebugBuilder.decimal("repeat-delay", repeatDelay);
      protocolDebugBuilder.decimal("repeat-interval", repeatInterval);
      protocolDebugBuilder.decimal("slow-keys-delay", slowKeysDelay);
      protocolDebugBuilder.decimal("debounce-delay", debounceDelay);
      protocolDebugBuilder.decimal("mk-delay", mkDelay);
      protocolDebugBuilder.decimal("mk-interval", mkInterval);
      protocolDebugBuilder.decimal("mk-time-to-max", mkTimeToMax);
      protocolDebugBuilder.decimal("mk-max-speed", mkMaxSpeed);
      protocolDebugBuilder.decimal("mk-curve", mkCurve);
      protocolDebugBuilder.decimal("ax-timeout", axTimeout);
      protocolDebugBuilder.decimal("axt-controls-mask", axtControlsMask);
      protocolDebugBuilder.decimal("axt-controls-values", axtControlsValues);
      protocolDebugBuilder.decimal("axt-opts-mask", axtOptsMask);
      protocolDebugBuilder.decimal("axt-opts-values", axtOptsValues);
      // The per-key bytes go out as one array entry after all the scalar fields.
      protocolDebugBuilder.array("per-key-repeat", perKeyRepeat);
   }

   /**
    * The real request receives this whole raw object along with the client instead of separate
    * field values.
    */
   @Override public Request createRealRequest(Client client)
   {
      return new XkbSetControlsRequest(client, this);
   }
}
