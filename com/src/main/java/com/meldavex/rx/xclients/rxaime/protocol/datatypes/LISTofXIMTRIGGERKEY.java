/*
 * Holds an ordered list of trigger keys decoded from a field that starts with its byte length, and
 * prints them through the protocol debug builder. read takes a CARD16 byte count, then decodes
 * entries until that count is used up, charging a fixed 12 bytes per entry.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.List;

public class LISTofXIMTRIGGERKEY
{
    private final List<XimTriggerKey> triggerKeyList = new LinkedList<XimTriggerKey>();

    public List<XimTriggerKey> getTriggerKeyList()
    {
        return triggerKeyList;
    }

    public void add(XimTriggerKey key)
    {
        triggerKeyList.add(key);
    }

    public static LISTofXIMTRIGGERKEY read(XByteBuffer buf)
    {
        int byteLength = buf.getCARD16();
        final LISTofXIMTRIGGERKEY result = new LISTofXIMTRIGGERKEY();
        // A count of 0 gives an empty list; a count of 20 reads two entries, because 20 - 12 = 8
        // is still positive.
        while (byteLength > 0)
        {
            final XimTriggerKey key = XimTriggerKey.read(buf);
            // length of an XimTriggerKey
            final int length = 12;
            byteLength = byteLength - length;
            result.add(key);
        }
        return result;
    }

    public void debug(ProtocolDebugBuilder builder, String listName)
    {
        builder.decimal(listName + " list size:", triggerKeyList.size());
        for (XimTriggerKey key : triggerKeyList)
            key.debug(builder);
    }
}
