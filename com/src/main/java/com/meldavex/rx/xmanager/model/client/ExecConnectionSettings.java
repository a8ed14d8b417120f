/*
 * Abstract layer for exec-style connection settings that only passes the definition up to
 * ConnectionSettings.
 */
package com.meldavex.rx.xmanager.model.client;

public abstract class ExecConnectionSettings extends ConnectionSettings {

	protected ExecConnectionSettings(ClientDefinition definition) {
		super(definition);
	}
}
