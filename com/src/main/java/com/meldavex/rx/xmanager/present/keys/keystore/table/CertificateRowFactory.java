package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Row factory for the list of certificates in the store.
 *
 */
public class CertificateRowFactory implements RowFactory<CertificateKeyPair>
{
	/**
	 * Create a new row factory.
	 * @param columns Columns defined for this row factory.
	 */
	public CertificateRowFactory(CertificateColumn[] columns)
	{
		// The array is kept, not copied, so later changes to it affect rows created afterwards.
		this.columns = columns;
	}


	private final CertificateColumn[] columns;


	@Override
	public Row<CertificateKeyPair> create(CertificateKeyPair element)
	{
		// One cell per column, in array order, so cells line up with the headers built from the
		// same array.
		List<TableCellComponent<?>> components = new ArrayList<TableCellComponent<?>>(columns.length);

		for (CertificateColumn column : columns)
		{
			TableCellComponent<?> component = column.createComponent(element);
			components.add(component);
		}

		return new BeanRow<CertificateKeyPair>(element, components);
	}
}
