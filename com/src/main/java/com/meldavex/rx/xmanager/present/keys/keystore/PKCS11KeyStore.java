package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.xmanager.model.keys.PKCS11UserKeySource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Implementation of a key store for PKCS#11 providers.
 *
 */
public class PKCS11KeyStore extends KeyStore<CertificateKeyPair>
{
	/**
	 * Create a new key store for PKCS#11 providers.
	 * @param userKeySource User key source holding the relevant fields.
	 * @param executors Interface to execute background tasks.
	 */
	public PKCS11KeyStore(Bean<PKCS11UserKeySource> userKeySource, TaskExecutors executors)
	{
		super(CertificateKeyPair.class, userKeySource, executors);

		// Registered before the fields are read, so that when the whole source value is replaced
		// the library and slot listeners move to the new value.
		userKeySource.addPropertyChangeListener("value", sourceValueListener);
		library = userKeySource.getProperty(PKCS11UserKeySource.LIBRARY);
		// Field listeners are attached only when a source value exists; otherwise
		// sourceValueListener attaches them once a non-null value arrives.
		if (userKeySource.getValue() != null)
		{
			library.addValueChangeListener(libraryListener);
		}

		slot = userKeySource.getProperty(PKCS11UserKeySource.SLOTID);
		if (userKeySource.getValue() != null)
		{
			slot.addValueChangeListener(slotListener);
		}

		load();
	}


	private final Value<String> library;

	/**
	 * Listener monitoring changes to the User Source value which may mean the listening is going to
	 * need to change.
	 */
	private final PropertyChangeListener sourceValueListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Detach from the outgoing value first, so that replacing one non-null value with
			// another never leaves the listeners attached twice.
			if (evt.getOldValue() != null)
			{
				library.removeValueChangeListener(libraryListener);
				slot.removeValueChangeListener(slotListener);
			}

			if (evt.getNewValue() != null)
			{
				library.addValueChangeListener(libraryListener);
				slot.addValueChangeListener(slotListener);
			}
		}
	};

	/**
	 * Listener to detect changes in the PKCS#11 library being used. If the information changes the
	 * key pair store needs to be reloaded.
	 */
	private final PropertyChangeListener libraryListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String oldValue = (String)evt.getOldValue();
			int oldLength = (oldValue != null) ? oldValue.length() : 0;
			String newValue = (String)evt.getNewValue();
			int newLength = (newValue != null) ? newValue.length() : 0;

			// A length change of more than one character reloads at once, e.g. "" to "lib.so" (6)
			// or clearing the field. A one-character edit or a same-length replacement, as when
			// typing, goes through scheduleReload instead.
			if (Math.abs(oldLength - newLength) > 1)
			{
				reload();
			}
			else
			{
				scheduleReload();
			}
		}
	};

	private final Value<String> slot;


	/**
	 * Listener to detect changes in the PKCS#11 slot to use. If the information changes the key
	 * pair store needs to be reloaded.
	 */
	private final PropertyChangeListener slotListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String oldValue = (String)evt.getOldValue();
			int oldLength = (oldValue != null) ? oldValue.length() : 0;
			String newValue = (String)evt.getNewValue();
			int newLength = (newValue != null) ? newValue.length() : 0;

			// Same rule as for the library: "1" to "12" differs by 1 and is scheduled, while
			// clearing "123" differs by 3 and reloads now.
			if (Math.abs(oldLength - newLength) > 1)
			{
				reload();
			}
			else
			{
				scheduleReload();
			}
		}
	};
}
