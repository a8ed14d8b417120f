/*
 * Presents an ObjectTransferState value as a three-state Boolean: INCLUDED becomes true, null
 * stays null and any other state becomes false. Writes go straight to the state, and the Boolean
 * is refreshed only by the listener reacting to the state change. A write therefore reaches
 * getValue() only once the state has fired its event.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

class IncludeDefinitionTransferEntry extends AbstractValue<Boolean> implements MutableValue<Boolean>
{
	private final MutableValue<ObjectTransferState> state;
	/**
	 * Kept in a field so the listener lives as long as this entry; it is registered through
	 * WeakPropertyChangeListener.
	 */
	private final PropertyChangeListener stateListener = new StateListener();
	private Boolean included;

	IncludeDefinitionTransferEntry( MutableValue<ObjectTransferState> state )
	{
		// Starting from false means the first update fires a change whenever the initial state is
		// INCLUDED or null.
		included = false;
		this.state = state;
		updateIncluded();
		WeakPropertyChangeListener.add(state, stateListener);
	}

	@Override
	public Boolean getValue()
	{
		return included;
	}

	@Override
	public void setValue( @Nullable Boolean value )
	{
		if( value == null )
		{
			state.setValue(null);
		}
		else if( value )
		{
			state.setValue(ObjectTransferState.INCLUDED);
		}
		else
		{
			state.setValue(ObjectTransferState.EXCLUDED);
		}
	}

	private void setIncluded( @Nullable Boolean included )
	{
		// Equal values are skipped, so repeated state events with the same outcome fire no change.
		if( !AbstractBean.equals(this.included, included) )
		{
			Boolean temp = this.included;
			this.included = included;
			fireValueChange(temp, this.included);
		}
	}

	private void updateIncluded()
	{
		ObjectTransferState value = state.getValue();
		if( value == null )
		{
			setIncluded(null);
		}
		else if(value == ObjectTransferState.INCLUDED)
		{
			setIncluded(true);
		}
		else
		{
			setIncluded(false);
		}
	}

	private class StateListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			updateIncluded();
		}
	}

}
