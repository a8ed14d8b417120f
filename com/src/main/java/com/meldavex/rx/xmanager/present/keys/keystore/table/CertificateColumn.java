package com.meldavex.rx.xmanager.present.keys.keystore.table;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;

import java.security.Principal;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Base for certificate table columns. Each subclass maps one CertificateKeyPair to one cell value
 * of Type.
 */
public abstract class CertificateColumn<Type> extends Column
{
	CertificateColumn(Class<Type> type)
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


	public TableCellComponent<Type> createComponent(CertificateKeyPair certificateKeyPair)
	{
		Type value = getValue(certificateKeyPair);
		return TableCellComponent.create(value);
	}


	/**
	 * Returns the actual value to represent.
	 * @param certificateKeyPair Certificate for cell.
	 * @return Value to represent in table.
	 */
	protected abstract Type getValue(CertificateKeyPair certificateKeyPair);


	/**
	 * Shows only the first CN, e.g. "CN=Test CA, O=Example" gives "Test CA". When there is no CN,
	 * the full name is returned.
	 */
	protected String getCN(Principal principal)
	{
		X500Name x500name = new X500Name(principal.getName());
		RDN[] rdns = x500name.getRDNs(BCStyle.CN);
		if (rdns.length > 0)
		{
			return rdns[0].getFirst().getValue().toString();
		}
		else
		{
			return principal.getName();
		}
	}
}
