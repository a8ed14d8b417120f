/*
 * Chooses event factories: extension events get an AgnosticEventFactory, and every other event
 * goes to the standard lookup built from the shared extension map and event vector.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xprotocol.factory.event.EventVector;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AgnosticEventVector extends XEventVector
{
    public AgnosticEventVector()
    {
        super(ServerExtensionMap.instance, EventVector.instance);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public IEventFactory getFactory(@NotNull EventCode eventCode, @Nullable OpCode extension, @Nullable Enum eventType)
    {
        // A new factory is built on each call for real extension events, while pseudo events and
        // non-extension events fall through to the superclass.
        if(eventCode.isExtensionEvent() && !EventCode.isPseudoEvent(eventCode.ordinal()))
            return new AgnosticEventFactory(eventCode);

        return super.getFactory(eventCode, extension, eventType);
    }
}
