package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.table.CertificateColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.CertificateRowFactory;
import com.meldavex.rx.xmanager.present.keys.keystore.table.ExpirationColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.IssuerColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.SubjectColumn;

/**
 * Presentation for a Windows key store.
  *
 */
public class WindowsKeyStorePresentation extends KeyStorePresentation
{
	/**
	 * Create a new Presentation for the Windows key store.
	 * @param certificateList Observable list containing the certificates for the key pairs in the
	 * key store.
	 * @param preferences Contains the user preferences for the application and for the current
	 * intent.
	 * @param editsAllowed Value which indicates whether edit actions on the key store are allowed.
	 */
	public WindowsKeyStorePresentation(
		ObservableList<CertificateKeyPair> certificateList,
		Bean<UserKeyPreferences> preferences,
		Value<Boolean> editsAllowed)
	{
		this.preferences = preferences;

		// The selection wraps the same list the table shows, so the table and getSelection() share
		// one selection.
		this.selection = BasicListSelection.create(certificateList);

		// Three columns only, with no alias column as in the PKCS#11 presentation. The same array
		// feeds the row factory and the table, so cells line up with headers.
		CertificateColumn[] columns = new CertificateColumn[] { new SubjectColumn(), new IssuerColumn(), new ExpirationColumn() };

		CertificateRowFactory rowFactory = new CertificateRowFactory(columns);
		// editsAllowed is passed to the table unchanged.
		keyPairsTable = TableComponent.create(columns, rowFactory, selection, editsAllowed);
	}


	/**
	 * The user preferences for the application and for the current intent.
	 * @return Bean with the user preferences.
	 */
	public Bean<UserKeyPreferences> getPreferences()
	{
		return preferences;
	}

	private final Bean<UserKeyPreferences> preferences;


	/**
	 * The selection and edit handler associated with the table component.
	 * @return Selection for the list of key pairs in the store.
	 */
	public ListSelection<CertificateKeyPair> getSelection()
	{
		return selection;
	}

	private final ListSelection<CertificateKeyPair> selection;


	/**
	 * The table component with the key pairs in the store.
	 * @return Table component with the key pairs found in the key store.
	 */
	public TableComponent<CertificateKeyPair> getKeyPairsTable()
	{
		return keyPairsTable;
	}

	private final TableComponent<CertificateKeyPair> keyPairsTable;
}
