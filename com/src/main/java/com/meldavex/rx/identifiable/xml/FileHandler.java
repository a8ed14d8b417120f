/*
 * A SAX handler for a whole file. It inspects the root element to choose the RX schema version,
 * then builds an ElementHandler pipeline for that version. Every event inside the root is fed to
 * the pipeline as a document of its own. Prefix mappings seen before the root are stored and
 * replayed into the pipeline. elementDepth decides which events are forwarded. When the root
 * closes, the typed result is taken from the pipeline and stored for getResult.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Namespace;
import com.meldavex.rx.identifiable.schema.RxSchema;
import com.meldavex.rx.identifiable.schema.SchemaVersion;
import com.meldavex.rx.messages.xml.FileNamespaceError;
import com.meldavex.rx.messages.xml.FileVersionError;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract class for parsing a file using a SAX parser.
 *
 * @param <FileType> Type of the root element.
 */
abstract class FileHandler<FileType> extends DefaultHandler
{
	private static final Logger logger = LogManager.getLogger();

	private final JAXBContext context;
	private Locator locator;
	/**
	 * Namespace mappings currently in scope. SAX reports the root's own mappings before its
	 * startElement, so they must be held here and replayed once the pipeline exists.
	 */
	private final Map<String, String> prefixes = new HashMap<>();
	@Nullable
	private String version;
	private RxSchema schema;
	private ElementHandler<FileType> elementHandler;
	private FileType element;
	/**
	 * Number of open elements; zero means outside the root, where content events are dropped.
	 */
	private int elementDepth = 0;

	FileHandler(JAXBContext context)
	{
		this.context = context;
	}

	/**
	 * Null until the root element has closed successfully.
	 */
	public FileType getResult()
	{
		return element;
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	@Override
	public void startDocument() throws SAXException
	{
		logger.debug("startDocument()");
		// Resets the per-document parse state.
		version = null;
		elementHandler = null;
		elementDepth = 0;
	}

	@Override
	public void endDocument() throws SAXException
	{
		logger.debug("endDocument()");
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		logger.debug("startPrefixMapping({}, {})", prefix, uri);
		prefixes.put(prefix, uri);
		// At depth zero the pipeline may not exist yet, so mappings are only recorded; the
		// root-opening branch replays them.
		if (elementDepth > 0)
		{
			elementHandler.startPrefixMapping(prefix, uri);
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException
	{
		logger.debug("endPrefixMapping({})", prefix);
		if (elementDepth > 0)
		{
			elementHandler.endPrefixMapping(prefix);
		}
		// Removed after forwarding so that the replay when the root closes only ends mappings that
		// are still open.
		prefixes.remove(prefix);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException
	{
		logger.debug("startElement({}, {}, {}, {})", uri, localName, qName, attributes);

		if (elementDepth == 0)
		{
			// Only the local name is checked here; the namespace is checked separately below
			// through the URI lookup.
			if (!localName.equals(getRootElementName()))
			{
				throw new SAXParseException("Root element '" + getRootElementName() + "' expected.", locator);
			}

			//
			// The root element determines what version of the RX schema we expect.
			//

			String versionAttributeName = getVersionAttributeName();
			if (versionAttributeName != null)
			{
				version = attributes.getValue(getVersionAttributeName());
				if (version == null)
				{
					throw new SAXParseException("Attribute '" + getVersionAttributeName() + "' expected.", locator);
				}
			}
			else
			{
				// With no version attribute, the namespace URI itself serves as the version text.
				version = uri;
			}

			// Get the RX schema to use for parsing/validation.
			SchemaVersion fileSchemaVersion;
			try
			{
				// The schema is chosen from the namespace URI, not the version attribute; the
				// attribute value is only used in the error message below.
				fileSchemaVersion = Namespace.RX.getVersionFromURI(uri);
			}
			catch (IllegalArgumentException e)
			{
				throw new FileException(new FileNamespaceError(uri), e);
			}
			schema = RxSchema.getRxSchema(fileSchemaVersion);
			if (schema == null)
			{
				throw new FileException(new FileVersionError(version));
			}

			// Opens a fresh pipeline for this root and starts its document before any element
			// event, replaying the stored prefixes so it sees the same namespace scope.
			elementHandler = ElementHandler.newInstance(context, schema, getElementType());
			elementHandler.setDocumentLocator(locator);
			elementHandler.startDocument();

			for (Map.Entry<String, String> prefix : prefixes.entrySet())
			{
				elementHandler.startPrefixMapping(prefix.getKey(), prefix.getValue());
			}
		}
		// Both the root and nested elements are forwarded. For example, the root takes depth from
		// 0 to 1 and a child takes it from 1 to 2.
		elementHandler.startElement(uri, localName, qName, attributes);
		elementDepth++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		logger.debug("endElement({}, {}, {})", uri, localName, qName);
		// Decrementing before forwarding lets depth zero mark the close of the root itself. For
		// example, a child's end takes depth from 2 to 1, and the root's end takes it from 1 to 0.
		elementDepth--;
		elementHandler.endElement(uri, localName, qName);
		if (elementDepth == 0)
		{
			// Ends the mappings that are still open, which are the ones replayed at the root; the
			// pipeline needs these before its endDocument.
			for (Map.Entry<String, String> prefix : prefixes.entrySet())
			{
				elementHandler.endPrefixMapping(prefix.getKey());
			}
			elementHandler.endDocument();
			try
			{
				element = elementHandler.getResult();
				logger.debug("Parsed: {}", element);
			}
			catch (JAXBException e)
			{
				// Wrapped as a plain SAXException, so FileReader reports a wrong result type as an
				// internal error.
				throw new SAXException(e);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (elementDepth > 0)
		{
			elementHandler.characters(ch, start, length);
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		if (elementDepth > 0)
		{
			elementHandler.ignorableWhitespace(ch, start, length);
		}
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		if (elementDepth > 0)
		{
			elementHandler.processingInstruction(target, data);
		}
	}

	@Override
	public void skippedEntity(String name) throws SAXException
	{
		if (elementDepth > 0)
		{
			elementHandler.skippedEntity(name);
		}
	}

	protected abstract String getRootElementName();

	/**
	 * Returning null makes the root's namespace URI serve as the version text.
	 */
	@Nullable
	protected abstract String getVersionAttributeName();

	protected abstract Class<FileType> getElementType();
}
