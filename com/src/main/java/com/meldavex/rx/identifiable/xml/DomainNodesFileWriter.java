/*
 * Writes node-list files with the shared JAXB context and the current RX schema, so output is
 * checked against the current schema while it is marshalled.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

/**
 * Write domain node files.
 */
public class DomainNodesFileWriter extends FileWriter<DomainNodesFile>
{
	public DomainNodesFileWriter()
	{
		super(Context.get(), RxSchema.getCurrentRxSchema());
	}
}
