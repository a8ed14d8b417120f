package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawMOD_DEF;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBSymInterpret;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetCompatMapReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetCompatMapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Answers an XKB GetCompatMap request. No symbol interpretations are defined, and each requested
 * group maps to no modifiers.
 */
public class XkbGetCompatMapRequest extends XkbExtensionRequest<RawXkbGetCompatMapRequest>
{
    public XkbGetCompatMapRequest(final Client client, @NotNull final RawXkbGetCompatMapRequest rawRequest)
    {
        super(client, rawRequest);
    }

    /**
     * One modifier definition for each group bit set in groupMask, in bit order. No group is bound
     * to a modifier, so every definition is empty.
     */
    @NotNull
    public static RawMOD_DEF[] getRawMOD_defs(final int groupMask)
    {
        final RawMOD_DEF[] result = new RawMOD_DEF[Integer.bitCount(groupMask)];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new RawMOD_DEF(new RawKEY_MASK((byte) 0), new RawKEY_MASK((byte) 0), new RawV_MOD_MASK(0));
        }
        return result;
    }

    @Override
    public void runRequest()
            throws ErrorException
    {
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);

        final XKBCompatMap compatMap = new XKBCompatMap(raw.groups, raw.firstSI, 0, 0, new RawXKBSymInterpret[0],
                                                        getRawMOD_defs(raw.groups.getValue()));
        sendReply(new RawXkbGetCompatMapReply(getClientIndex(), getSequenceNumber(), deviceID, compatMap));
    }
}
