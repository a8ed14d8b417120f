/*
 * Supplies the controller-list details for the generic SAX file handler: the root element name,
 * the attribute holding the file version, and the JAXB type the parse must produce.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.DomainControllerElement;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class DomainsFileHandler extends FileHandler<DomainControllersFile>
{
	DomainsFileHandler(JAXBContext context)
	{
		super(context);
	}

	@Override
	public String getRootElementName()
	{
		return "domain-controllers-file";
	}

	@Override
	public String getVersionAttributeName()
	{
		return "version";
	}

	@NotNull
	@Override
	public Class<DomainControllersFile> getElementType()
	{
		return DomainControllersFile.class;
	}

	/**
	 * Builds an object for writing by creating an empty file for the given version, then appending
	 * every controller element in list order, so the output keeps the caller's ordering.
	 */
	public DomainControllersFile createFile(String version, List<DomainControllerElement> domains)
	{
		DomainControllersFile result = DomainControllersFile.create(version);
		result.getDomains().addAll(domains);
		return result;
	}
}
