/*
 * Builds the reply to an XKB GetCompatMap request from a fixed table of symbol interpretations and
 * one empty modifier definition per requested group. runRequest checks the negotiated extension
 * version and resolves the device first, so either can end the request with an error before any
 * reply is built. It then cuts the requested range out of the table and sends that slice, with the
 * modifier definitions, in one reply.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSYM_INTERPRET_MATCH;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBAction;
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
 * Answers an XKB GetCompatMap request with the symbol interpretations GetKbdByName reports; each
 * requested group maps to no modifiers.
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
        // Integer.bitCount gives the number of groups asked for: a mask of 0b0101 yields two
        // definitions, and a mask of 0 yields an empty array.
        final RawMOD_DEF[] result = new RawMOD_DEF[Integer.bitCount(groupMask)];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new RawMOD_DEF(new RawKEY_MASK((byte) 0), new RawKEY_MASK((byte) 0), new RawV_MOD_MASK(0));
        }
        return result;
    }

    /**
     * The symbol interpretations of the keyboard: a single one, matching any symbol with no action.
     */
    @NotNull
    public static RawXKBSymInterpret[] getRawSymInterprets()
    {
        // A new array is built on every call, so a caller may keep or change the result. Its
        // length is what the reply reports as the total number of interpretations.
        return new RawXKBSymInterpret[] {
                new RawXKBSymInterpret(new RawKEY_SYM(0), new RawKEY_MASK((byte) 0), new RawSYM_INTERPRET_MATCH(0),
                                       0, 0, new XKBAction(0, 0, 0, 0, 0, 0, 0, 0))};
    }

    @Override
    public void runRequest()
            throws ErrorException
    {
        // The version check and the device lookup come first, so an unsupported client or an
        // unknown device gets an error rather than a partial reply.
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);

        final RawXKBSymInterpret[] all = getRawSymInterprets();
        // getAllSI asks for every interpretation, otherwise nSI of them from firstSI on.
        final int first = raw.getAllSI != 0 ? 0 : Math.min(raw.firstSI, all.length);
        // The count never exceeds the entries left after first: with one entry, firstSI 0 and nSI
        // 3 give count 1, which keeps arraycopy in bounds.
        final int count = raw.getAllSI != 0 ? all.length : Math.min(raw.nSI, all.length - first);
        final RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[count];
        System.arraycopy(all, first, symInterprets, 0, count);
        // The map carries the requested groups, the first index and count actually returned, and
        // the table's full length.
        final XKBCompatMap compatMap = new XKBCompatMap(raw.groups, first, count, all.length, symInterprets,
                                                        getRawMOD_defs(raw.groups.getValue()));
        sendReply(new RawXkbGetCompatMapReply(getClientIndex(), getSequenceNumber(), deviceID, compatMap));
    }
}
