/*
 * Base for connection settings whose user value lives in the wrapped ClientDefinition. Reads and
 * writes go straight to the definition, and its change events are relayed under this bean's
 * property names.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class ConnectionSettings extends AbstractBean {

	@SkipPropertyCheck
	public static final Property<ConnectionSettings, String> USER = Property.get(ConnectionSettings.class, String.class, "user");

	protected final ClientDefinition definition;

	protected ConnectionSettings(ClientDefinition definition) {
		this.definition = definition;
		// Relays the definition's user change events as this bean's user property, so listeners
		// see edits made on either object.
		forwardClientDefinitionPropertyChange(ClientDefinition.USER.getName(), USER.getName());
	}

	public String getUser() {
		return definition.getUser();
	}

	public void setUser(String user) {
		definition.setUser(user);
	}

	/**
	 * Subclasses call this to relay another definition property under their own name; the listener
	 * is never removed from the definition.
	 */
	protected void forwardClientDefinitionPropertyChange(String definitionProperty, final String connectionProperty) {
		definition.addPropertyChangeListener(definitionProperty, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange(connectionProperty, evt.getOldValue(), evt.getNewValue());
			}
		});
	}

}
