/*
 * Supplies the node-list details for the generic SAX file handler: the root element name, the
 * attribute holding the file version, and the JAXB type the parse must produce.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class DomainNodesFileHandler extends FileHandler<DomainNodesFile>
{
	DomainNodesFileHandler(JAXBContext context)
	{
		super(context);
	}

	@Override
	public String getRootElementName()
	{
		return "domain-nodes-file";
	}

	@Override
	public String getVersionAttributeName()
	{
		return "version";
	}

	@NotNull
	@Override
	public Class<DomainNodesFile> getElementType()
	{
		return DomainNodesFile.class;
	}

	/**
	 * Builds an object for writing by creating an empty file for the given version, then appending
	 * every node in list order.
	 */
	public DomainNodesFile createFile(String version, List<DomainNodeElement> nodes)
	{
		DomainNodesFile result = DomainNodesFile.create(version);
		result.getNodes().addAll(nodes);
		return result;
	}
}
