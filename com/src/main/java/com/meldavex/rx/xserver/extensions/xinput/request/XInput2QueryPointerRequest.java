/*
 * Answers an XInput 2 pointer query. It validates the target window and device, collects the
 * pointer position relative to that window, and sends one reply holding positions, the button
 * mask, modifier state and keyboard group state. The static helpers read XKB state when that
 * extension is present and otherwise fall back to the core device button and modifier state. They
 * are public and static, so they depend only on their arguments.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xclients.protocol.request.xinput.NumberMaskBuilder;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PointerLocationData;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardState;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XInput2QueryPointerRequest extends Request<RawXInput2QueryPointerRequest>
{
    /**
     * Window id from the request. It is bound to this request so that `validate` can resolve it
     * when the request runs.
     */
    @NotNull private final WINDOW  wid;

    public XInput2QueryPointerRequest(Client client, RawXInput2QueryPointerRequest r)
    {
        super(client, r);
        this.wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The window is resolved before the device checks, so a bad window is found before any
        // device error.
        final Window win = wid.validate();
        // The device must be an XI2 pointer and a master. Slave pointers and keyboards fail here
        // with XI_BadDevice, carrying the raw device id.
        final DeviceInt deviceInt = InputInfo.verifyXIv2Device(client, raw.deviceId);
        if (!deviceInt.getUse().isPointer())
        {
            throw new ErrorException("Device is not a pointer device", ErrorCode.XI_BadDevice, raw.deviceId);
        }
        if (!deviceInt.isXI2Master())
        {
            throw new ErrorException("Device is not a Master device", ErrorCode.XI_BadDevice, raw.deviceId);
        }
        // The code expects the master pointer to be the one that InputInfo records as the core
        // pointer. Its paired keyboard supplies the modifier state.
        assert deviceInt == deviceInt.getInputInfo().getPointer();
        final DeviceInt          pairedKbd = deviceInt.getInputInfo().getKeyboard();
        // This may be null when XKB is not loaded. Each helper below accepts null and falls back
        // to core state.
        final XKeyboardExtension xkbExtension = client.getXserver().getExtensionManager().getXKeyboardExtension();
        PointerLocationData             data = PointerWindowInteraction.getPointerLocationData(client, win);
        RawSETofNUMBER_MASK    rawButtonMask = getButtonMask(deviceInt.getButton(), xkbExtension);
        // With no child under the pointer, the reply carries window id 0, which stands for None.
        int                          childID = data.getChildID() ==  null ? 0 :  data.getChildID().value();
        RawMODIFIER_INFO       modifierInfo = getModifierInfo(pairedKbd.getKey().getState(), xkbExtension);
        RawGROUP_INFO              groupInfo = getGroupInfo(xkbExtension);
        // The mask length sent in the reply comes from the built button mask, so the two always
        // agree.
        RawXInput2QueryPointerReply reply = new RawXInput2QueryPointerReply(client.getClientIndex(),
                sequenceNumber,
                new RawWINDOW(data.getRootID().value()),
                new RawWINDOW(childID),
                RawFIXED.build(data.getRootX()),
                RawFIXED.build(data.getRootY()),
                RawFIXED.build(data.getEventX()),
                RawFIXED.build(data.getEventY()), data.isSameScreen() ? 1 : 0, rawButtonMask.pMaskLen,
                                                                modifierInfo, groupInfo, rawButtonMask);
        sendReply(reply);
    }

    /**
     * Build the button mask from the XKB pointer button state, or from the device button class when XKB is absent
     * @param button button class containing button states
     * @param xkbExtension XKB extension, or null if not present
     * @return mask of the buttons currently down
     */
    public static RawSETofNUMBER_MASK getButtonMask(ButtonClass button, @Nullable XKeyboardExtension xkbExtension)
    {
        // Collects the set bits of one int into a number mask for the reply.
        final NumberMaskBuilder<ModifierKeyOrButton> builder = new NumberMaskBuilder<>();
        if (xkbExtension != null)
        {
            // XKB pointer button state is preferred because it tracks buttons through XKB's own
            // state.
            builder.add(applyXI2ButtonMaskToState(xkbExtension.getXkbState().getPointerButtonState()));
        }
        else
        {
            // An empty modifier set is passed in, so only the device's button bits go into the
            // composite state.
            builder.add(button.getCompositeState(EnumSet.noneOf(ModifierKeyOrButton.class)));
        }
        return builder.build();
    }

    /**
     * Compute the buttons bitmask from the XKB pointer buttons state
     * @param pointerButtonState XKB pointer buttons state
     * @return mask with bit n set when button n is down
     */
    public static int applyXI2ButtonMaskToState(int pointerButtonState)
    {
        // Keeps bits 8 to 12, which hold buttons 1 to 5 in a core state word. Shifting right by 7
        // moves button n to bit n, so bit 0 stays clear. For example, button 1 down gives 0x0100,
        // and 0x0100 >> 7 = 0x02, which is bit 1. Button 5 gives 0x1000 >> 7 = 0x20, which is bit
        // 5.
        final int flags = pointerButtonState & 0x1f00;
        return flags >> 7;
    }

    /**
     * Build the modifier info block
     * @param modsInEffect set of modifiers in effect
     * @param xkbExtension XKB extension, or null if not present
     * @return modifier info block
     */
    public static RawMODIFIER_INFO getModifierInfo(@NotNull EnumSet<ModifierKeyOrButton> modsInEffect, @Nullable XKeyboardExtension xkbExtension)
    {
        if (xkbExtension != null)
        {
            final XKeyboardState xkbState = xkbExtension.getXkbState();
            // Each XKB modifier value is masked to its low byte before being placed in the block.
            return new RawMODIFIER_INFO(
                    Mask.BYTE_MASK & xkbState.getBaseMods(),
                    Mask.BYTE_MASK & xkbState.getLatchedMods(),
                    Mask.BYTE_MASK & xkbState.getLockedMods(),
                    Mask.BYTE_MASK & xkbState.getEffectiveMods());
        }
        else
        {
            // Without XKB there are no latched or locked modifiers. The core modifier mask is
            // reported as both base and effective.
            final int mask = Enumerations.mask(modsInEffect);
            return new RawMODIFIER_INFO(mask, 0, 0, mask);
        }
    }

    /**
     * Builds the group info block from XKB base, latched, locked and effective groups. The locked
     * and effective groups go through toCARD16, while base and latched are passed as they are.
     * Without XKB, every group field is 0.
     */
    public static RawGROUP_INFO getGroupInfo(@Nullable XKeyboardExtension xkbExtension)
    {
        if (xkbExtension != null)
        {
            final XKeyboardState xkbState = xkbExtension.getXkbState();
            return new RawGROUP_INFO(

                    xkbState.getBaseGroup()
                    , xkbState.getLatchedGroup()
                    , RawUtil.toCARD16(xkbState.getLockedGroup())
                    , RawUtil.toCARD16(xkbState.getEffectiveGroup())
            );
        }
        return new RawGROUP_INFO((short) 0, (short) 0, (short) 0, (short) 0);
    }
}
