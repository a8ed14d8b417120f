/*
 * Watches a counter value against a test value and notifies registered listeners once the chosen
 * test passes. The constructor fixes the test value, either absolute or the counter's current
 * value plus an offset, and registers the trigger with the counter, which is expected to call
 * onCounterChanged on changes and onCounterDestroyed when it goes away. The triggered flag
 * latches: once set, further counter changes are ignored until setTestValue clears it and
 * re-evaluates through initializeState. destroy detaches the trigger from the counter and drops
 * all listeners.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SyncTrigger implements Serializable
{
    /**
     * Null means the trigger waits on no counter; isTriggeredForValue then reports true, and a
     * Relative value type is rejected in the constructor.
     */
    @Nullable
    private final Counter counter;
    private final SyncValueType valueType;
    private final long value;
    /**
     * The value every test compares against; for Relative it is computed once at construction, so
     * later counter changes do not move it.
     */
    private long testValue;
    private SyncTestType testType;
    /**
     * Latch flag: while true, onCounterChanged and onCounterDestroyed do nothing, until
     * setTestValue resets it.
     */
    private boolean triggered;

    /**
     * Listeners are left out of equals and hashCode, so two triggers with the same test compare
     * equal whoever listens to them.
     */
    @OmitFromEqualsAndHashCode
    private List<ISyncTriggerListener> listeners;

    public SyncTrigger(@Nullable Counter counter, SyncValueType valueType, long pValue, SyncTestType testType) throws ErrorException
    {
        this.counter = counter;
        this.valueType = valueType;
        this.value = pValue;
        if (valueType == SyncValueType.Absolute)
            testValue = value;
        else
        {
            // handle the case if the thing we're waiting on just disappeared.
            // be sure to note that ValueType of XSyncRelative has no meaning in this case.
            if (counter == null)
                throw new ErrorException("ValueType of Relative can only be used if a Counter is specified", ErrorCode.BadMatch);
            // Relative example: with the counter at 10 and value 5, the test value becomes 15,
            // combined through Counter.addValues.
            testValue = Counter.addValues(counter.getValue(), value);
        }
        this.testType = testType;
        this.listeners = new ArrayList<>();
        this.triggered = false;
        // Registering after the listener list exists means a callback from the counter during or
        // after addTrigger never finds a null list.
        if (counter != null)
            counter.addTrigger(this);
    }

    @Nullable
    public Counter getCounter()
    {
        return counter;
    }

    public SyncTestType getTestType()
    {
        return testType;
    }

    public long getTestValue()
    {
        return testValue;
    }

    public long getValue()
    {
        return value;
    }

    public SyncValueType getValueType()
    {
        return valueType;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncTrigger that = (SyncTrigger)o;

        return testValue == that.testValue
                && triggered == that.triggered
                && value == that.value
                && testType == that.testType
                && valueType == that.valueType
                && (counter != null ? counter.equals(that.counter) : that.counter == null);

    }

    @Override
    public int hashCode()
    {
        int result = counter != null ? counter.hashCode() : 0;
        result = 31 * result + valueType.hashCode();
        result = 31 * result + (int)(value ^ (value >>> 32));
        result = 31 * result + (int)(testValue ^ (testValue >>> 32));
        result = 31 * result + testType.hashCode();
        result = 31 * result + (triggered ? 1 : 0);
        return result;
    }

    public void addListener(ISyncTriggerListener listener)
    {
        this.listeners.add(listener);
    }

    public void destroy()
    {
        if (counter != null)
            counter.removeTrigger(this);
        listeners.clear();
    }

    /**
     * Evaluates the test for a change from oldValue to newValue. Transitions need a crossing: with
     * testValue 15, PositiveTransition fires for 14 to 15 but not for 15 to 16, while
     * PositiveComparison fires for both.
     */
    public void onCounterChanged(long oldValue, long newValue)
    {
        if (!triggered) {
            switch (testType)
            {
                case PositiveTransition:
                    triggered = (oldValue < testValue) && (newValue >= testValue);
                    break;
                case NegativeTransition:
                    triggered = (oldValue > testValue) && (newValue <= testValue);
                    break;
                case PositiveComparison:
                    triggered = newValue >= testValue;
                    break;
                case NegativeComparison:
                    triggered = newValue <= testValue;
                    break;
            }
            notifyListenersIfTriggered();
        }
    }

    /**
     * True when there is no counter or it has been destroyed; SyncWaitCondition uses this to skip
     * its threshold check.
     */
    public boolean isNoCounter()
    {
        return counter == null || counter.isDestroyed();
    }

    private void notifyListenersIfTriggered()
    {
        if (triggered)
        {
            for (ISyncTriggerListener listener : listeners)
                listener.onTriggered();
        }
    }

    public void onCounterDestroyed()
    {
        // If the sync variable has been destroyed and the test type has not been met
        // then pretend it has been met in the case of waits on that variable because there is no more
        // variable to wait on.
        if (!triggered)
        {
            triggered = true;
            notifyListenersIfTriggered();
        }
    }

    public void removeListener(ISyncTriggerListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Replaces the test value, clears the latch and re-checks at once, so a comparison that
     * already holds notifies listeners immediately.
     */
    public void setTestValue(long value)
    {
        this.testValue = value;
        triggered = false;
        initializeState();
    }

    /**
     * The constructor does not evaluate the test, so a condition already true at creation is only
     * reported when this is called, which should happen after listeners are attached.
     */
    public void initializeState()
    {
        // Make the trigger notify its listeners if it's triggered immediately.
        if (!triggered)
        {
            triggered = isTriggeredForValue(testValue);
            notifyListenersIfTriggered();
        }
    }

    /**
     * Checks whether the current counter value alone satisfies the test. Transition types always
     * return false, because a single value cannot show a crossing, and having no counter counts as
     * satisfied. Example: counter 20, PositiveComparison and wait value 15 give true.
     */
    public boolean isTriggeredForValue(long pWaitValue)
    {
        //noinspection SimplifiableIfStatement
        if (counter == null)
            return true;
        else
        {
            switch (testType)
            {
                case PositiveComparison:
                    return counter.getValue() >= pWaitValue;
                case NegativeComparison:
                    return counter.getValue() <= pWaitValue;
                case PositiveTransition:
                case NegativeTransition:
                default:
                    return false;
            }
        }
    }
}
