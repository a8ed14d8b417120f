/*
 * Builds the debug entry for an event, from either a generic raw event or a keymap-notify event;
 * both constructors pass the same four values to one shared formatter. The label names the client.
 * The text gives the event name, or Extension Event when the code is not a known EventCode,
 * followed by the number in parentheses.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawKeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.NotNull;

public class EventProtocolDebugBuilder extends ProtocolDebugBuilder
{
    @NotNull public static final String EVENT_HEADER = "....EVENT ";

    /**
     * Each constructor passes getEventCodeNum as rawCode and getRawEventCode as code. A sent event
     * reads SEND_EVENT (hexPrefixedValue of code) = NAME (hexPrefixedValue of rawCode, rawCode).
     * An ordinary event with raw code 12 reads NAME (12).
     */
    private static void debugEventCode(
        @NotNull final ProtocolDebugBuilder builder,
        final boolean isSendEvent,
        final int rawCode,
        final int clientIndex,
        final int code)
    {
        final StringBuilder description = new StringBuilder();

        if (isSendEvent)
        {
            description.append("SEND_EVENT");
            description.append(" (");
            description.append(ProtocolDebugBuilder.hexPrefixedValue(code, 4));
            description.append(") = ");
        }

        final EventCode eCode = Enumerations.verifyEnum(EventCode.class, rawCode);

        description.append(eCode != null ? eCode.toString() : "Extension Event");
        description.append(" (");

        if (isSendEvent)
        {
            description.append(ProtocolDebugBuilder.hexPrefixedValue(rawCode, 4));
            description.append(", ");
        }

        description.append(rawCode);

        description.append(')');

        builder.description(
            "client " + clientIndex +
            EVENT_HEADER,
            description);
    }


    public EventProtocolDebugBuilder(final ProtocolDebugContext context, @NotNull IRawEvent rawEvent)
    {
        super(context);
        debugEventCode(this, rawEvent.isSendEvent(), rawEvent.getEventCodeNum(), rawEvent.getClientIndex(), rawEvent.getRawEventCode());
    }


    public EventProtocolDebugBuilder(final ProtocolDebugContext context, @NotNull RawKeymapNotifyEvent event)
    {
        super(context);
        debugEventCode(this, event.isSendEvent(), event.getEventCodeNum(), event.getClientIndex(), event.getRawEventCode());
    }
}
