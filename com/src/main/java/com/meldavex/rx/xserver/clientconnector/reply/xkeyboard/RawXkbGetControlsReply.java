/*
 * Holds one XKB GetControls reply as immutable values set once by the constructor, which does no
 * range checks. The device ID travels in the reply's detail slot: getDetail returns it and
 * debugReplyDetail prints it. debugReplyData prints every other field in declaration order and
 * ends with the perKeyRepeat bytes. equals and hashCode cover all 26 scalar instance fields plus
 * the array contents, so a new field belongs in both.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "AbstractClassExtendsConcreteClass", "UnusedDeclaration"})
@ReplyProtocol(value = OpCode.X_KEYBOARD,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetControls")
public class RawXkbGetControlsReply extends RawXKeyboardReply {
    private static final int XkbMaxLegalKeyCode = 255;
    // Public so the BYTE_ARRAY annotation on perKeyRepeat can refer to it by the string
    // RawXkbGetControlsReply.XkbPerKeyBitArraySize. 32 bytes hold 256 bits, which covers key codes
    // 0 through XkbMaxLegalKeyCode (255) at one bit each.
    public static final int XkbPerKeyBitArraySize = 32;

    // A Java byte is signed, so IDs 128 to 255 are held as negative values; for example, 200 is
    // stored as -56, and hashCode adds that signed value.
    @DETAIL
    public final byte deviceID;
    // CARD8 and CARD16 values are held in int so their full unsigned ranges (0 to 255, 0 to 65535)
    // fit without sign handling; nothing rejects values outside those ranges.
    @CARD8
    public final int mkDefaultButton;
    @CARD8
    public final int numGroups;
    @CARD8
    public final int groupsWrap;
    @CARD8
    public final int internalMods;
    @CARD8
    public final int ignoreLockMods;
    @CARD8
    public final int internalRealMods;
    @CARD8
    public final int ignoreLockRealMods;

    // Static, like pad2, so it is no part of instance state and is skipped by equals, hashCode and
    // the debug output.
    @PAD8
    public static final int pad1 = 0;

    @CARD16
    public final int internalVMods;
    @CARD16
    public final int ignoreLockVMods;
    @CARD16
    public final int repeatDelay;
    @CARD16
    public final int repeatInterval;
    @CARD16
    public final int slowKeysDelay;
    @CARD16
    public final int debounceDelay;
    @CARD16
    public final int mkDelay;
    @CARD16
    public final int mkInterval;
    @CARD16
    public final int mkTimeToMax;
    @CARD16
    public final int mkMaxSpeed;
    // The only signed 16-bit field, so unlike its CARD16 neighbours it may legitimately be
    // negative.
    @INT16
    public final int mkCurve;
    @CARD16
    public final int axOptions;
    @CARD16
    public final int axTimeout;
    @CARD16
    public final int axtOptsMask;
    @CARD16
    public final int axtOptsValues;
    @PAD16
    public static final int pad2 = 0;
    // A CARD32 with its top bit set, such as 0x80000000, is stored as a negative int; equals and
    // hashCode work on the bit pattern unchanged.
    @CARD32
    public final int axtControlsMask;
    @CARD32
    public final int axtControlsValues;
    @CARD32
    public final int enabledControls;
    // The annotation expects XkbPerKeyBitArraySize bytes, but the length is not checked.
    @NotNull
    @BYTE_ARRAY(value = "RawXkbGetControlsReply.XkbPerKeyBitArraySize")
    public final byte[] perKeyRepeat;

    //CHECKSTYLE:OFF
    public RawXkbGetControlsReply(final int clientIndex, long sequence, byte deviceID, int mkDefaultButton,
                                  int numGroups, int groupsWrap, int internalMods, int ignoreLockMods,
                                  int internalRealMods, int ignoreLockRealMods, int internalVMods,
                                  int ignoreLockVMods, int repeatDelay, int repeatInterval, int slowKeysDelay,
                                  int debounceDelay, int mkDelay, int mkInterval, int mkTimeToMax, int mkMaxSpeed,
                                  int mkCurve, int axOptions, int axTimeout, int axtOptsMask, int axtOptsValues,
                                  int axtControlsMask, int axtControlsValues, int enabledControls,
                                  @NotNull byte[] perKeyRepeat) {
        //CHECKSTYLE:ON
        super(clientIndex, sequence);
        // The parameters are positional and almost all are int, so swapping two of them still
        // compiles and silently stores values in the wrong fields.
        this.deviceID = deviceID;
        this.mkDefaultButton = mkDefaultButton;
        this.numGroups = numGroups;
        this.groupsWrap = groupsWrap;
        this.internalMods = internalMods;
        this.ignoreLockMods = ignoreLockMods;
        this.internalRealMods = internalRealMods;
        this.ignoreLockRealMods = ignoreLockRealMods;
        this.internalVMods = internalVMods;
        this.ignoreLockVMods = ignoreLockVMods;
        this.repeatDelay = repeatDelay;
        this.repeatInterval = repeatInterval;
        this.slowKeysDelay = slowKeysDelay;
        this.debounceDelay = debounceDelay;
        this.mkDelay = mkDelay;
        this.mkInterval = mkInterval;
        this.mkTimeToMax = mkTimeToMax;
        this.mkMaxSpeed = mkMaxSpeed;
        this.mkCurve = mkCurve;
        this.axOptions = axOptions;
        this.axTimeout = axTimeout;
        this.axtOptsMask = axtOptsMask;
        this.axtOptsValues = axtOptsValues;
        this.axtControlsMask = axtControlsMask;
        this.axtControlsValues = axtControlsValues;
        this.enabledControls = enabledControls;
        // The caller's array is stored as given, so later writes to it show through this reply and
        // change its equals and hashCode results.
        this.perKeyRepeat = perKeyRepeat;
    }

    @Nullable
    @Override
    public XKeyboardOpCode getMinorOpCode() {
        // Must name the same constant as the minorOpcode string in the class's ReplyProtocol
        // annotation.
        return XKeyboardOpCode.XkbGetControls;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        // The device ID is printed here, so debugReplyData does not print it again.
        t.decimal("device-id", Mask.BYTE_MASK & deviceID); //decode as unsigned byte
    }

    @Override
    public byte getDetail() {
        // Returns the raw signed byte, so IDs above 127 come back negative.
        return deviceID;
    }

    /**
     * Compare the class type, reply and list properties values.
     *
     * @param obj the <code>Object</code> to compare with
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        // The getClass test means an instance of a subclass never equals an instance of this
        // class, which keeps the comparison symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXkbGetControlsReply that = (RawXkbGetControlsReply) obj;

        // Lists the same 26 scalar fields that hashCode mixes, in a different order, and ends with
        // the content comparison of the arrays.
        return axOptions == that.axOptions && axTimeout == that.axTimeout &&
                axtControlsMask == that.axtControlsMask && axtControlsValues == that.axtControlsValues &&
                axtOptsMask == that.axtOptsMask && axtOptsValues == that.axtOptsValues &&
                debounceDelay == that.debounceDelay && deviceID == that.deviceID &&
                enabledControls == that.enabledControls && groupsWrap == that.groupsWrap &&
                ignoreLockMods == that.ignoreLockMods && ignoreLockRealMods == that.ignoreLockRealMods &&
                ignoreLockVMods == that.ignoreLockVMods && internalMods == that.internalMods &&
                internalRealMods == that.internalRealMods && internalVMods == that.internalVMods &&
                mkCurve == that.mkCurve && mkDefaultButton == that.mkDefaultButton && mkDelay == that.mkDelay &&
                mkInterval == that.mkInterval && mkMaxSpeed == that.mkMaxSpeed && mkTimeToMax == that.mkTimeToMax &&
                numGroups == that.numGroups && repeatDelay == that.repeatDelay &&
                repeatInterval == that.repeatInterval && slowKeysDelay == that.slowKeysDelay &&
                Arrays.equals(perKeyRepeat, that.perKeyRepeat);
    }

    /**
     * Calculate the hashCode from reply, all properties and perKeyRepeat array.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {

        // Starts from RawReply's hash and folds in each field in declaration order. For example, a
        // super hash of 7 with deviceID 3 gives 31*7+3 = 220, and then mkDefaultButton 1 gives
        // 31*220+1 = 6821. Overflow wraps silently, which is harmless for a hash.
        int result = super.hashCode();
        result = 31 * result + deviceID;
        result = 31 * result + mkDefaultButton;
        result = 31 * result + numGroups;
        result = 31 * result + groupsWrap;
        result = 31 * result + internalMods;
        result = 31 * result + ignoreLockMods;
        result = 31 * result + internalRealMods;
        result = 31 * result + ignoreLockRealMods;
        result = 31 * result + internalVMods;
        result = 31 * result + ignoreLockVMods;
        result = 31 * result + repeatDelay;
        result = 31 * result + repeatInterval;
        result = 31 * result + slowKeysDelay;
        result = 31 * result + debounceDelay;
        result = 31 * result + mkDelay;
        result = 31 * result + mkInterval;
        result = 31 * result + mkTimeToMax;
        result = 31 * result + mkMaxSpeed;
        result = 31 * result + mkCurve;
        result = 31 * result + axOptions;
        result = 31 * result + axTimeout;
        result = 31 * result + axtOptsMask;
        result = 31 * result + axtOptsValues;
        result = 31 * result + axtControlsMask;
        result = 31 * result + axtControlsValues;
        result = 31 * result + enabledControls;
        // Arrays.hashCode is based on contents, which keeps this hash consistent with the
        // Arrays.equals test in equals.
        result = 31 * result + Arrays.hashCode(perKeyRepeat);
        return result;
    }

    //CHECKSTYLE:OFF
    @SuppressWarnings({"OverlyLongMethod", "OverlyLongMethod"})
    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        //CHECKSTYLE:ON
        t.decimal("mk-default-button", mkDefaultButton);
        // Each scalar is printed under a hyphenated label in declaration order, with mask fields
        // in decimal too.
        t.decimal("num-groups", numGroups);
        t.decimal("groups-wrap", groupsWrap);
        t.decimal("internal-mods", internalMods);
        t.decimal("ignore-lock-mods", ignoreLockMods);
        t.decimal("internal-real-mods", internalRealMods);
        t.decimal("ignore-lock-real-mods", ignoreLockRealMods);
        t.decimal("internal-v-mods", internalVMods);
        t.decimal("ignore-lock-v-mods", ignoreLockVMods);
        t.decimal("repeat-delay", repeatDelay);
        t.decimal("repeat-interval", repeatInterval);
        t.decimal("slow-keys-delay", slowKeysDelay);
        t.decimal("debounce-delay", debounceDelay);
        t.decimal("mk-delay", mkDelay);
        t.decimal("mk-interval", mkInterval);
        t.decimal("mk-time-to-max", mkTimeToMax);
        t.decimal("mk-max-speed", mkMaxSpeed);
        t.decimal("mk-curve", mkCurve);
        t.decimal("ax-options", axOptions);
        t.decimal("ax-timeout", axTimeout);
        t.decimal("axt-opts-mask", axtOptsMask);
        t.decimal("axt-opts-values", axtOptsValues);
        t.decimal("axt-controls-mask", axtControlsMask);
        t.decimal("axt-controls-values", axtControlsValues);
        t.decimal("enabled-controls", enabledControls);
        // Last in line, matching the array's position as the final field.
        t.array("per-key-repeat", perKeyRepeat);
    }
}
