/*
 * Concrete exec connection settings that take all behavior, including the relayed user property,
 * from the superclasses.
 */
package com.meldavex.rx.xmanager.model.client;

public class LocalExecConnectionSettings extends ExecConnectionSettings {

	public LocalExecConnectionSettings(ClientDefinition definition) {
		super(definition);
	}
}
