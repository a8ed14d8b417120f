/*
 * Base class that every XKEYBOARD request extends. It fixes the extension name and the error for a
 * request that is not allowed. It also fetches the registered XKeyboardExtension from the server
 * and turns a device specifier into a device id, failing with BadKeyboard.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Base for XKEYBOARD requests. Supplies the extension name, the unsupported-request error, access
 * to the extension and the resolution of XKB device specifiers.
 */
public abstract class XkbExtensionRequest<E extends RawExtensionRequest<XKeyboardOpCode>>
    extends ExtensionRequest<XKeyboardOpCode, E>
{
    /** Device specifier naming the core keyboard. */
    public static final int USE_CORE_KBD = 0x100;
    /** Device specifier naming the core pointer. */
    public static final int USE_CORE_PTR = 0x200;

    public XkbExtensionRequest(final Client client, @NotNull final E rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public String getExtensionName()
    {
        return ExtensionDefinition.XKeyboard.name;
    }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError()
    {
        // A client that has not yet sent UseExtension gets BadAccess.
        return ErrorCode.BadAccess;
    }

    @NotNull
    protected XKeyboardExtension getExtension()
    {
        XKeyboardExtension ext = client.getXserver().getExtensionManager().getXKeyboardExtension();
        // Every XKB request relies on XKEYBOARD being registered with the extension manager.
        assert ext != null;
        return ext;
    }

    /**
     * Resolves a device specifier to the id of the device it names: UseCoreKbd and UseCorePtr name
     * the core devices, any other value must be the id of an existing device, else BadKeyboard.
     */
    protected byte getDeviceID(@NotNull final RawDEVICE_SPEC deviceSpec) throws ErrorException
    {
        final InputInfo info = client.getXserver().getGlobals().getInputInfo();
        // The two core specifiers, 0x100 and 0x200, lie beyond any byte value, so they cannot be
        // mistaken for a device id and are tested first.
        switch (deviceSpec.value)
        {
            case USE_CORE_KBD:
                return info.getKeyboard().getId();
            case USE_CORE_PTR:
                return info.getPointer().getId();
            default:
                // Values above InputInfo.MAX_DEVICES are rejected without a lookup. For the rest,
                // the byte cast keeps only the low 8 bits (0x105 would become 5), so this range
                // check decides which values reach findDevice.
                final DeviceInt device = deviceSpec.value <= InputInfo.MAX_DEVICES ? info.findDevice((byte) deviceSpec.value) : null;
                if (device == null)
                {
                    // The error carries the specifier as given, not the truncated byte.
                    throw new ErrorException("Unknown XKB device", ErrorCode.BadKeyboard, deviceSpec.value);
                }
                // Returns the id of the device that was found rather than the specifier.
                return device.getId();
        }
    }
}
