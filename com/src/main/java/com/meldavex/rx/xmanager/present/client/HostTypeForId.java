package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.host.HostType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Bean instance which will hold an instance of a host type contained in a list of host types based on an id.
 */
class HostTypeForId extends AbstractValue<HostType>
{
    /**
     * Creates a new host type for id and creates a bean to contain the host type.
     *
     * @param hostTypes The list of available host types
     * @param hostTypeId The host type id
     * @return The bean containing the host type
     */
    static Bean<HostType> getInstance(ObservableList<HostType> hostTypes, Value<UUID> hostTypeId)
    {
        // Wrapped in a bean whose value follows both the list contents and the id.
        return BeanHolder.create(HostType.class, new HostTypeForId(hostTypes, hostTypeId));
    }

    private final ObservableList<HostType> hostTypeList;
    private final ListListener<HostType> hostTypeListListener = new HostTypeListListener();
    private final Value<UUID> hostTypeId;
    private final PropertyChangeListener hostTypeIdListener = new HostTypeIdListener();
    private HostType value;

    /**
     * Private constructor.
     *
     * @param hostTypeList The available host types
     * @param hostTypeId The id of the host type we want to contain
     */
    private HostTypeForId(ObservableList<HostType> hostTypeList, Value<UUID> hostTypeId)
    {
        this.hostTypeList = hostTypeList;
        this.hostTypeId = hostTypeId;

        // The listeners live in fields for as long as this object does, while the registrations go
        // through the weak helpers.
        WeakListListener.add(hostTypeList, hostTypeListListener);
        WeakPropertyChangeListener.add(hostTypeId, hostTypeIdListener);
        // Initial value: null when the id is null or no listed host type has it.
        setValue(findHostType(hostTypeId.getValue()));
    }

    public String toString()
    {
        return Expression.toString("hostType", hostTypeId);
    }

    public HostType getValue()
    {
        return value;
    }

    /**
     * Set the new value of the property.
     *
     * @param value The new value of the property
     */
    private void setValue(@Nullable HostType value)
    {
        // Uses an identity check, so a distinct but equal host type that replaces the current one
        // still fires a change.
        if (this.value != value)
        {
            HostType temp = this.value;
            this.value = value;
            fireValueChange(temp, this.value);
        }

        this.value = value;
    }

    /**
     * Find the host type with the given id
     *
     * @param id The id of the host type
     * @return The host type with the given id
     */
    private HostType findHostType(UUID id)
    {
        // A null id matches no host type, so the value becomes null.
        if (id != null)
        {
            for (HostType hostType : hostTypeList)
            {
                // The first host type with a matching id wins if several share it.
                if (hostType.getId().equals(id))
                    return hostType;
            }
        }

        return null;
    }

    /**
     * ListListener that resets the host type. 
     */
    private class HostTypeListListener implements ListListener<HostType>
    {
        public void added(int index, HostType elementAdded)
        {
            UUID id = hostTypeId.getValue();
            // Fills in only an empty value. If a host type already matched, a later element with
            // the same id does not replace it.
            if ((value == null) && (elementAdded.getId().equals(id)))
                setValue(elementAdded);
        }

        /**
         * A move does not change which host type has the id, so nothing is done.
         */
        public void moved(int oldIndex, int newIndex)
        {
        }

        public void replaced(int index, HostType elementAdded, HostType elementRemoved)
        {
            // If the removed element is what had been selected, need to set the new value.
            if (value == elementRemoved)
            {
                UUID id = hostTypeId.getValue();
                // Takes the replacement directly when it carries the wanted id; otherwise the
                // whole list is searched again.
                if (elementAdded.getId().equals(id))
                    setValue(elementAdded);
                else
                    setValue(findHostType(id));
            }
            else if ((value == null) && (elementAdded.getId().equals(hostTypeId.getValue())))
                setValue(elementAdded);
        }

        public void replaced(List<HostType> elementsAdded, List<HostType> elementsRemoved)
        {
            // Need to see if the value is still contained in the set of host types
            UUID id = hostTypeId.getValue();
            // A bulk change may add or drop the current host type, so the whole list is searched
            // again.
            setValue(findHostType(id));
        }

        public void removed(int index, HostType elementRemoved)
        {
            // If the removed element is what had been selected, look the host type up again by id.
            if (value == elementRemoved)
            {
                UUID id = hostTypeId.getValue();
                setValue(findHostType(id));
            }
        }
    }

    /**
     * PropertyChangeListener that grabs the host type based on the id.
     */
    private class HostTypeIdListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Reads the id from the value rather than from the event, so the lookup always uses
            // the current id.
            UUID id = hostTypeId.getValue();
            setValue(findHostType(id));
        }
    }
}
