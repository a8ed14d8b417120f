package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Row factory for the list of key pairs in the store.
 *
 */
public class KeyPairRowFactory implements RowFactory<KeyPair>
{
	/**
	 * Create a new row factory.
	 * @param columns Columns defined for this row factory.
	 */
	public KeyPairRowFactory(KeyPairColumn[] columns)
	{
		// The array is kept, not copied, so later changes to it affect rows created afterwards.
		this.columns = columns;
	}


	private final KeyPairColumn[] columns;


	@Override
	public Row<KeyPair> create(KeyPair element)
	{
		// One cell per column, in array order, so cells line up with the headers built from the
		// same array.
		List<TableCellComponent<?>> components = new ArrayList<TableCellComponent<?>>(columns.length);

		for (KeyPairColumn column : columns)
		{
			TableCellComponent<?> component = column.createComponent(element);
			components.add(component);
		}

		return new BeanRow<KeyPair>(element, components);
	}
}
