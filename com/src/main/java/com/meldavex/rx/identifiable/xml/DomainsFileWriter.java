/*
 * Writes controller-list files with the shared JAXB context and the current RX schema, so output
 * is checked against the current schema while it is marshalled.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

/**
 * Write domain controller definition files.
 */
public class DomainsFileWriter extends FileWriter<DomainControllersFile>
{
	public DomainsFileWriter()
	{
		super(Context.get(), RxSchema.getCurrentRxSchema());
	}
}
