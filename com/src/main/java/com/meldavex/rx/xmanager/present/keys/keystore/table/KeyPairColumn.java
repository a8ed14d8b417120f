package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

/**
 * Same pattern as CertificateColumn, but for plain KeyPair rows. Each subclass maps a KeyPair to
 * one cell value of Type.
 */
public abstract class KeyPairColumn<Type> extends Column
{
	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	KeyPairColumn(Class<Type> type)
	{
		super(type);
	}


	@Override
	public Class<Type> getColumnClass()
	{
		// The super class cannot promise that the class has the specific Type, so the cast is
		// forced here.
		return (Class<Type>)super.getColumnClass();
	}


	public TableCellComponent<Type> createComponent(KeyPair keyPair)
	{
		Type value = getValue(keyPair);
		return TableCellComponent.create(value);
	}


	/**
	 * Returns the actual value to represent.
	 * @param keyPair Key pair for cell.
	 * @return Value to represent in table.
	 */
	protected abstract Type getValue(KeyPair keyPair);
}
