package com.meldavex.rx.guiutils;

import com.meldavex.rx.bind.presentation.command.Command;
import com.jgoodies.binding.beans.ExtendedPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/**
 * An abstract class to help implement {@link Command}s.  <em>Do not use this class in new code.  Instead, use
 * {@link com.meldavex.rx.bind.presentation.command.AbstractCommand}</em>.
 * @deprecated Use {@link com.meldavex.rx.bind.presentation.command.AbstractCommand}
 */
@Deprecated
public abstract class AbstractCommand
	implements EventListener, Command<Void>
{
	///////////////////////////////
	// Constants
	///////////////////////////////

	/**
	 * The name of the bindable property that represents whether or not this command is enabled
	 */
	@NotNull
	public static final String ENABLED_PROPERTY = "enabled";


	///////////////////////////////
	// Member Variables
	///////////////////////////////

	/**
	 * Whether or not this command is enabled
	 */
	private boolean enabled;
	
	/**
	 * The property change support
	 */
	private final PropertyChangeSupport cs;


	///////////////////////////////
	// Constructors
	///////////////////////////////
	
	/**
	 * Constructs a command that is initially enabled
	 */
	public AbstractCommand()
	{
		// Commands start enabled, so listeners hear of a change only once something disables them.
		enabled = true;
		cs = new ExtendedPropertyChangeSupport(this, true);
	}
	
	///////////////////////////////
	// Event management methods
	///////////////////////////////

	/**
	 * Adds the given listener to be notified of any property changes.
	 * @param listener The listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		cs.addPropertyChangeListener(listener);
	}
	
	/**
	 * Adds the given listener to be notified of changes to the given property.
	 * @param propertyName The name of the property that the listener should be notified about.
	 * @param listener The listener to add.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		cs.addPropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Removes the given listener from receiving property change notifications.
	 * @param listener The listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		cs.removePropertyChangeListener(listener);
	}
	
	/**
	 * Removes the given listener from receiving notifications of changes to the given property.
	 * @param propertyName The name of the property to unregister from
	 * @param listener The listener to remove.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		cs.removePropertyChangeListener(propertyName, listener);
	}
	

	///////////////////////////////
	// Accessor methods
	///////////////////////////////

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets whether this command is enabled, notifying listeners if the value changes.
	 * @param enabled The new enabled state.
	 */
	public void setEnabled(boolean enabled)
	{
		// Equal values are skipped, so listeners are told only of a real transition; setting the
		// same state twice fires nothing.
		if (this.enabled != enabled)
		{
			// The old value is captured before the field is overwritten so the event carries both
			// states, e.g. old true and new false when disabling.
			boolean temp = this.enabled;

			this.enabled = enabled;
			firePropertyChange(ENABLED_PROPERTY, temp, this.enabled);
		}
	}
	
	///////////////////////////////
	// Other methods
	///////////////////////////////
	
	/**
	 * Fires a property change of all the listeners that care about the given property.
	 * @param property The property for which the change occurred.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue)
	{
		// Listeners registered for all properties and those registered for this property name
		// alone are both notified.
		cs.firePropertyChange(property, oldValue, newValue);
	}


	/**
	 * Does the work of actually executing the command.	<em>Do not throw an exception out of this method as doing so will crash the event
	 * dispatch thread</em>.
	 */
	protected abstract void executeImpl();

	///////////////////////////////
	// Command implementation
	///////////////////////////////
	
	public final Void execute()
	{
		// The result type is Void, so null is the only possible return. All work is in
		// executeImpl, which must not throw because nothing here catches it.
		executeImpl();
		return null;
	}

}
