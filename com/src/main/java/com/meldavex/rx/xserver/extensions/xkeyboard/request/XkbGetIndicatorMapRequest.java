/*
 * Answers an XKB GetIndicatorMap request. After the version and device checks, it builds one
 * all-zero indicator entry for each bit of the requested mask and sends them with that mask in a
 * single reply.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetIndicatorMapReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetIndicatorMapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Answers an XKB GetIndicatorMap request. The keyboard has no physical indicators and no
 * indicator maps are defined, so each requested indicator is reported with an empty map.
 */
public class XkbGetIndicatorMapRequest extends XkbExtensionRequest<RawXkbGetIndicatorMapRequest>
{
    public XkbGetIndicatorMapRequest(final Client client, @NotNull final RawXkbGetIndicatorMapRequest rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public void runRequest()
            throws ErrorException
    {
        validateNegotiatedVersion(1, 0);
        final byte deviceID = getDeviceID(raw.deviceSpec);

        // One map per bit set in which, in bit order.
        final XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(raw.which)];
        for (int i = 0; i < indicators.length; i++)
        {
            indicators[i] = new XKBIndicator(0, 0, 0, 0, 0, 0, 0, 0);
        }
        // The entry count passed equals the array length, so the reply's count and its list always
        // agree.
        final XKBIndicatorMap indicatorMap = new XKBIndicatorMap(raw.which, 0, indicators.length, indicators);
        sendReply(new RawXkbGetIndicatorMapReply(getClientIndex(), getSequenceNumber(), deviceID, indicatorMap));
    }
}
