/*
 * Reads node-list files using the shared JAXB context. Each parse gets a new handler from
 * createFileHandler, so no handler state carries over between reads.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;

import org.jetbrains.annotations.NotNull;

/**
 * Read domain nodes files.
 */
public class DomainNodesFileReader extends FileReader<DomainNodesFile>
{
	public DomainNodesFileReader()
	{
		super(Context.get());
	}

	@NotNull
	@Override
	protected DomainNodesFileHandler createFileHandler()
	{
		return new DomainNodesFileHandler(context);
	}
}
