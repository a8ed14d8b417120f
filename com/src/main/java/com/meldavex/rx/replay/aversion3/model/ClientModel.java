/*
 * A bindable bean for one client instance in a trace. It holds fixed identity numbers and range
 * data given at construction, plus a single mutable shown flag. The name and index getters
 * delegate to the range data on every call. Only a real change to the shown flag fires a
 * property-change event through the bean base class.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.util.SkipPropertyCheck;

public class ClientModel
        extends AbstractBean
{
    @SkipPropertyCheck
    public static final Property<ClientModel, String> CLIENT_INSTANCE = //
            Property.get(ClientModel.class, String.class, "instance");
    @SkipPropertyCheck
    public static final Property<ClientModel, String> CLIENT_NAME = //
            Property.get(ClientModel.class, String.class, "name");
    /**
     * Of these properties, this is the only one with a setter here; setShown fires its changes
     * under this key.
     */
    public static final Property<ClientModel, Boolean> CLIENT_SHOWN = //
            Property.get(ClientModel.class, Boolean.class, "shown");
    @SkipPropertyCheck
    public static final Property<ClientModel, Integer> CLIENT_STARTING_INDEX = //
            Property.get(ClientModel.class, Integer.class, "startingIndex");
    @SkipPropertyCheck
    public static final Property<ClientModel, Integer> CLIENT_ENDING_INDEX = //
            Property.get(ClientModel.class, Integer.class, "endingIndex");

    private final boolean isMultipleInstances;
    public final int clientIndex;
    public final int instanceCount;
    public final IClientRange rangeData;
    private boolean shown;

    public ClientModel(boolean multipleInstances, int clientIndex, //
            int instanceCount, IClientRange rangeData)
    {
        isMultipleInstances = multipleInstances;
        this.clientIndex = clientIndex;
        this.instanceCount = instanceCount;
        this.rangeData = rangeData;
        // Every client starts out shown.
        this.shown = true;
    }

    public final String getInstance()
    {
        // Example: clientIndex 3 and instanceCount 2 give "003.02 - Client 3, instance 2" when
        // there are multiple instances, and "003.02 - Client 3" otherwise; the numeric prefix
        // always includes instanceCount.
        return String.format("%03d.%02d - Client %d%s", //
                clientIndex, instanceCount, clientIndex, //
                isMultipleInstances ? ", instance " + instanceCount : "");
    }

    public final String getName()
    {
        return rangeData.getName();
    }

    public final boolean isShown()
    {
        return shown;
    }

    public final void setShown(boolean shown)
    {
        // Setting the same value is a silent no-op; otherwise the old value is captured before
        // assignment so the event carries both old and new.
        if (this.shown != shown)
        {
            boolean temp = this.shown;
            this.shown = shown;
            firePropertyChange(CLIENT_SHOWN, temp, this.shown);
        }
    }

    public final int getStartingIndex()
    {
        return rangeData.getStartingIndex();
    }

    public final int getEndingIndex()
    {
        return rangeData.getEndingIndex();
    }
}
