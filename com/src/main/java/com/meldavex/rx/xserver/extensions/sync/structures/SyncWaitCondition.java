/*
 * Ties one client's wait to a SyncTrigger and records the data for the counter-notify event that
 * client should receive. The constructor registers the object as a listener on the trigger. When
 * the trigger fires, onTriggered applies a further threshold check against the counter and, if it
 * passes, saves the counter id, the counter value, the test value and the destroyed flag. hasEvent
 * reports whether that data exists, and sendEvent builds and writes the event from it, so it must
 * only follow a successful save. destroy tears down the trigger together with all its listeners.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.event.sync.RawSyncCounterNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyncWaitCondition implements ISyncTriggerListener
{
    @NotNull
    private final Client client;
    @NotNull
    private final SyncTrigger trigger;
    /**
     * Allowed distance between the counter value and the trigger's test value, checked in
     * onTriggered.
     */
    private final long thresholdValue;
    /**
     * Set by saveEventData and never cleared in this class, so hasEvent stays true once data has
     * been recorded.
     */
    private boolean createEvent;
    private int eventCounterID;
    private long eventWaitValue;
    private long eventCounterValue;
    private boolean eventDestroyed;

    public SyncWaitCondition(@NotNull Client client, @NotNull SyncTrigger trigger, long thresholdValue)
    {
        this.client = client;
        this.trigger = trigger;
        this.thresholdValue = thresholdValue;
        this.createEvent = false;
        trigger.addListener(this);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncWaitCondition that = (SyncWaitCondition)o;

        return createEvent == that.createEvent
                && eventCounterID == that.eventCounterID
                && eventCounterValue == that.eventCounterValue
                && eventDestroyed == that.eventDestroyed
                && eventWaitValue == that.eventWaitValue
                && thresholdValue == that.thresholdValue
                && client.equals(that.client)
                && trigger.equals(that.trigger);

    }

    @NotNull
    public SyncTrigger getTrigger()
    {
        return trigger;
    }

    @Override
    public int hashCode()
    {
        int result = client.hashCode();
        result = 31 * result + trigger.hashCode();
        result = 31 * result + (int)(thresholdValue ^ (thresholdValue >>> 32));
        result = 31 * result + (createEvent ? 1 : 0);
        result = 31 * result + eventCounterID;
        result = 31 * result + (int)(eventWaitValue ^ (eventWaitValue >>> 32));
        result = 31 * result + (int)(eventCounterValue ^ (eventCounterValue >>> 32));
        result = 31 * result + (eventDestroyed ? 1 : 0);
        return result;
    }

    @Override
    public void onTriggered()
    {
        // With no live counter there is nothing to measure, so the event data is recorded without
        // any threshold check.
        if (trigger.isNoCounter())
            saveEventData();
        else
        {
            try
            {
                // Example: counter 18, test value 15 and threshold 2 give a diff of 3, so a
                // positive test records the event because 3 >= 2. If subtractValues throws
                // ErrorException, nothing is recorded.
                long diff = Counter.subtractValues(trigger.getCounter().getValue(), trigger.getTestValue());
                switch (trigger.getTestType())
                {
                    case PositiveTransition:
                    case PositiveComparison:
                        if (diff >= thresholdValue)
                            saveEventData();
                        break;
                    case NegativeTransition:
                    case NegativeComparison:
                        if (diff <= thresholdValue)
                            saveEventData();
                        break;
                }
            } catch (ErrorException ignore)
            { }
        }
    }

    /**
     * Destroying the trigger detaches it from its counter and clears every listener, including
     * this one.
     */
    public void destroy()
    {
        trigger.destroy();
    }

    private void saveEventData()
    {
        createEvent = true;
        Counter counter = trigger.getCounter();
        // Without a counter, the event carries id 0, value 0 and a false destroyed flag.
        if (counter == null)
        {
            eventCounterID = 0;
            eventDestroyed = false;
            eventCounterValue = 0;
        }
        else
        {
            eventCounterID = counter.getXID().value();
            eventDestroyed = counter.isDestroyed();
            eventCounterValue = counter.getValue();
        }
        // Report the test value as the wait value.
        //noinspection SuspiciousNameCombination
        this.eventWaitValue = trigger.getTestValue();
    }

    /**
     * Writes a counter-notify event built from the values saved by saveEventData. count goes into
     * the event unchanged, and the timestamp is read when the event is sent rather than when the
     * trigger fired.
     */
    public void sendEvent(int count)
    {
        // Only checked when assertions are enabled; otherwise the event is built from default
        // field values.
        assert hasEvent();
        RawSyncCounterNotifyEvent event = new RawSyncCounterNotifyEvent(
                client.getClientIndex(),
                false, // Not sent event
                client.getSequence(),
                0,
                new RawCOUNTER(eventCounterID),
                new RawINT64(eventWaitValue),
                new RawINT64(eventCounterValue),
                new RawTIMESTAMP(client.getXserver().getGlobals().getCurrentTime().getTimestamp()),
                count,
                XBoolean.forCondition(eventDestroyed).ordinal()
        );
        client.writeEvent(event);
    }

    public boolean hasEvent()
    {
        return createEvent;
    }
}
