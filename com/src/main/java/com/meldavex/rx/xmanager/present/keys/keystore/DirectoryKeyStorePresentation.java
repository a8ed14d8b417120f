/*
 * Builds the table model for a directory key store. A selection is created over the supplied key
 * pair list, and four columns (name, type, length, fingerprint) are shared by the row factory and
 * the table. The enabled flag is passed through to the table. The preferences bean is only stored
 * and handed back to callers.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairFingerprintColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairLengthColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairNameColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairRowFactory;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairTypeColumn;

public class DirectoryKeyStorePresentation extends KeyStorePresentation {
	private final Bean<UserKeyPreferences> preferences;
	private final ListSelection<KeyPair> selection;
	private final TableComponent<KeyPair> keyPairsTable;

	public DirectoryKeyStorePresentation( ObservableList<KeyPair> keyPairList, Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
		this.preferences = preferences;
		// The table receives this selection, so the list shown and the list selected from are the
		// same instance.
		selection = BasicListSelection.create(keyPairList);
		// One array instance feeds both the row factory and the table, so their column order
		// matches; reordering or adding a column here changes both.
		KeyPairColumn[] columns = { new KeyPairNameColumn(), new KeyPairTypeColumn(),
				new KeyPairLengthColumn(), new KeyPairFingerprintColumn()};
		KeyPairRowFactory rowFactory = new KeyPairRowFactory(columns);
		keyPairsTable = TableComponent.create(columns, rowFactory, selection, enabled);
	}

	public Bean<UserKeyPreferences> getPreferences() {
		return preferences;
	}

	public ListSelection<KeyPair> getSelection() {
		return selection;
	}

	public TableComponent<KeyPair> getKeyPairsTable() {
		return keyPairsTable;
	}
}
