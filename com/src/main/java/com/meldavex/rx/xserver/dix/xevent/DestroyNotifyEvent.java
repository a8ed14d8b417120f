/*
 * Window-destruction notification: the constructor fixes the DestroyNotify code and hands the
 * window to the notify base class. getRawEvent encodes it for one client with the caller's client
 * index and sequence, taking both window values from base-class accessors.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawDestroyNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/** Event received when a window is destroyed */
public class DestroyNotifyEvent extends NotifyEvent
{
    public DestroyNotifyEvent(XID window)
    {
        super(EventCode.DestroyNotify, window);
    }
    
    
    @Override
    @NotNull public IRawEvent getRawEvent(int clientIndex, long sequence)
    {
        return new RawDestroyNotifyEvent(clientIndex, isSendEvent(), sequence, getRawEventWindow(), getRawWindow());
    }

}
