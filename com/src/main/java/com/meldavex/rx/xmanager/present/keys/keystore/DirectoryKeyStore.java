/*
 * Keeps a key store of key pairs in step with a directory value read from the key source bean. A
 * listener on the bean's "value" property detaches the directory listener when an old source is
 * replaced and attaches it when a new one is set. The directory listener either reloads at once or
 * schedules a delayed reload. Loading is skipped while the directory is null or empty.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.xmanager.model.keys.DirectoryUserKeySource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DirectoryKeyStore extends KeyStore<KeyPair> {
	private final Value<String> directory;
	private final PropertyChangeListener sourceValueListener = new PropertyChangeListener() {
		public void propertyChange( PropertyChangeEvent evt) {
			if (evt.getOldValue() != null) {
				directory.removeValueChangeListener(directoryListener);
			}
			if (evt.getNewValue() != null) {
				directory.addValueChangeListener(directoryListener);
			}
		}
	};

	private final PropertyChangeListener directoryListener = new PropertyChangeListener() {
		public void propertyChange( PropertyChangeEvent evt) {
			String oldDirectory = (String) evt.getOldValue();
			int oldLength = oldDirectory != null ? oldDirectory.length() : 0;
			String newDirectory = (String) evt.getNewValue();
			int newLength = newDirectory != null ? newDirectory.length() : 0;
			// A length jump of more than one, such as null (0) to "/keys" (5), reloads at once;
			// typing or deleting one character, or replacing one with another (difference 0), goes
			// through the delayed reload.
			if (Math.abs(oldLength - newLength) > 1) {
				//Looks like a whole new directory was assigned
				reload();
			} else {
				//Scheduling a reload allows this to not get called excessively while the user is typing text
				scheduleReload();
			}
		}
	};

	public DirectoryKeyStore( Bean<DirectoryUserKeySource> userKeySource, TaskExecutors executors) {
		super(KeyPair.class, userKeySource, executors);
		userKeySource.addPropertyChangeListener("value", sourceValueListener);
		directory = userKeySource.getProperty(DirectoryUserKeySource.DIRECTORY);
		// The source listener only reacts to later changes, so an existing source needs its
		// directory listener attached here.
		if (userKeySource.getValue() != null) {
			directory.addValueChangeListener(directoryListener);
		}
		load();
	}

	@Override
	protected void load() {
		String dir = directory.getValue();
		// An empty or null directory leaves the state at NOT_LOADED, so a later reload can still
		// start a load.
		if (dir != null && !dir.isEmpty()) {
			super.load();
		}
	}
}
