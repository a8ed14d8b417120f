/*
 * Applies keyboard control settings chosen by a value mask to the server's keyboard device, in two
 * passes over the validated attribute set. validateValues checks every selected value and stores
 * the decoded LED mode, keycode and auto-repeat mode in fields. It throws on the first bad value,
 * before any device setting is changed. setValues then walks the same set and calls the device. It
 * pairs Led with LedMode and Key with AutoRepeatMode by carrying a local value from one case to
 * the next.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeyboardAttribute;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.LedMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeKeyboardControlRequest extends Request<RawChangeKeyboardControlRequest> {
    /**
     * This is the upper bound for both percentage fields; the lower bound -1 means the default.
     */
    private final static int ONEHUNDRED = 100;
    private final BITMASK<KeyboardAttribute> valueMask;
    /**
     * Set only by validateValues, and only when the matching attribute is in the mask; otherwise
     * it stays null.
     */
    private KeyCode keycode;
    private LedMode ledMode;
    private AutoRepeatMode autoRepeatMode;

    public ChangeKeyboardControlRequest(Client client, RawChangeKeyboardControlRequest r) {
        super(client, r);
        valueMask = new BITMASK<>(this, r.valueMask, KeyboardAttribute.class);
    }

    @Override
    public void runRequest() throws ErrorException {
        Set<KeyboardAttribute> enumset = valueMask.validate();
        // Every selected attribute is validated before setValues runs, so a failing value leaves
        // the device unchanged.
        validateValues(enumset);
        setValues(enumset);
    }

    private void validateValues(Set<KeyboardAttribute> enumset) throws ErrorException {
        for (KeyboardAttribute attribute : enumset) {
            switch (attribute) {
                case KeyClickPercent:
                    validatePercentage(raw.keyClickPercent, "Key click percent");

                    break;
                case BellPercent:
                    validatePercentage(raw.bellPercent, "Bell percent");

                    break;
                case BellPitch:
                    validateINT16GreaterMinusOne(raw.bellPitch, "Bell pitch");
                    break;
                case BellDuration:
                    validateINT16GreaterMinusOne(raw.bellDuration, "Bell duration");

                    break;
                case Led:
                    validateLED(raw.led, enumset);

                    break;
                case LedMode:
                    ledMode = verifyEnum(LedMode.class, raw.ledMode, "Invalid led-mode");


                    break;
                case Key:
                    keycode = validateKeycode(raw.key, enumset);
                    break;
                case AutoRepeatMode:
                    autoRepeatMode = verifyEnum(AutoRepeatMode.class, raw.autoRepeatMode, "Invalid auto-repeat-mode");
                    break;
                default:

                    break;

            }
        }
    }


    /**
     * The accepted range is -1 to 100 inclusive. For example, 100 passes, -1 passes as the
     * default, and 101 or -2 throws BadValue carrying the value.
     */
    public static void validatePercentage(int value, String which) throws ErrorException {
        if (value < -1 || ONEHUNDRED < value) //special value with -1 (default)
            throw new ErrorException(which + " is not a valid percentage (0-" + ONEHUNDRED + ")" + " or the default value (-1)", ErrorCode.BadValue, value);
    }

    /**
     * No upper bound is enforced; any value of -1 or more passes.
     */
    public static void validateINT16GreaterMinusOne(int value, String which) throws ErrorException {   // INT16 special type in range -32768 up to 32767
        if (value < -1)
            throw new ErrorException(which + " is negative and not the default value (-1)", ErrorCode.BadValue, value);
    }


    /**
     * The range is checked before the pairing, so an LED of 40 gives BadValue even without
     * led-mode. An LED of 5 without LedMode in the mask gives BadMatch.
     */
    public static void validateLED(int value, Set<KeyboardAttribute> attributes) throws ErrorException {   //for led-mode with value in range 1 up to 32
        if (value < 1 || value > 32) {
            throw new ErrorException("Bad LED", ErrorCode.BadValue, value);
        } else if (!attributes.contains(KeyboardAttribute.LedMode)) {
            throw new ErrorException("LED specified without led-mode", ErrorCode.BadMatch);
        }
    }

    @Nullable
    private KeyCode validateKeycode(int value, Set<KeyboardAttribute> attributes) throws ErrorException {
        // The int is narrowed to a byte before it is wrapped as a raw KEYCODE, and validate may
        // reject it.
        KEYCODE protocolObject = new KEYCODE(this, new RawKEYCODE((byte) value), Optional.NOTOPTIONAL);
        KeyCode result = protocolObject.validate();
        // The keycode is validated before the pairing check, so an invalid key reports its own
        // error ahead of BadMatch.
        if (!attributes.contains(KeyboardAttribute.AutoRepeatMode)) {
            throw new ErrorException("Key specified without auto-repeat-mode", ErrorCode.BadMatch);
        }
        return result;
    }

    private void setValues(@NotNull Set<KeyboardAttribute> enumset) {
        KeyboardDevice device = client.getXserver().getGlobals().getInputInfo().getKeyboard();
        // These -1 values are passed on when the Led or Key case has not been visited before its
        // paired mode case.
        int led = -1;
        int tempkeycode = -1;
        for (KeyboardAttribute attribute : enumset) {
            switch (attribute) {
                case KeyClickPercent:
                    device.changeKeyClickPercent(raw.keyClickPercent);
                    break;
                case BellPercent:
                    device.changeBellPercent(raw.bellPercent);
                    break;
                case BellPitch:
                    device.changeBellPitch(raw.bellPitch);
                    break;
                case BellDuration:
                    device.changeBellDuration(raw.bellDuration);
                    break;
                case Led:
                    led = raw.led; //led before value backup for mode
                    break;
                case LedMode:
                    // The LED number is set only if the Led case came earlier in the set's
                    // iteration; otherwise -1 is passed.
                    device.setLed(led, ledMode);
                    break;
                case Key:
                    tempkeycode = keycode.getValue(); //keycode before value backup for auto-repeat-mode
                    break;
                case AutoRepeatMode:
                    // tempkeycode holds the Key value only if Key was visited before
                    // AutoRepeatMode; otherwise -1 is passed.
                    device.setAutoRepeatMode(tempkeycode, autoRepeatMode);
                    break;
                default:
                    break;
            }
        }
    }
}
