/*
 * Reads controller-list files using the shared JAXB context. Each parse gets a new handler from
 * createFileHandler, so no handler state carries over between reads.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;

import org.jetbrains.annotations.NotNull;

/**
 * Read domain controller files.
 */
public class DomainsFileReader extends FileReader<DomainControllersFile>
{
	public DomainsFileReader()
	{
		super(Context.get());
	}

	@NotNull
	@Override
	protected DomainsFileHandler createFileHandler()
	{
		return new DomainsFileHandler(context);
	}
}
