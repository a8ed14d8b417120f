/*
 * Builds a SAX pipeline that turns the events of one root element into a typed JAXB object. Events
 * enter a schema validator for the file's own version, then pass through any version transforms,
 * and end in a JAXB unmarshaller handler. The instance is itself a ContentHandler that forwards
 * every callback to the head of that pipeline. After endDocument has been delivered, getResult
 * reads the object from the unmarshaller at the tail.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Namespace;
import com.meldavex.rx.identifiable.schema.RxSchema;
import com.meldavex.rx.identifiable.transform.RxTransform;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.validation.ValidatorHandler;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ElementHandler<Type> implements ContentHandler
{
	@NotNull
	public static <Type> ElementHandler<Type> newInstance(JAXBContext context, RxSchema rxSchema, Class<Type> resultType)
	throws FileException
	{
		ContentHandler inputHandler;
		UnmarshallerHandler unmarshallerHandler;

		try
		{
			Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setEventHandler(new StrictValidationEventHandler());
			// The unmarshaller handler is the tail of the pipeline, and also the starting point
			// that the transforms and the validator are wrapped around.
			inputHandler = unmarshallerHandler = unmarshaller.getUnmarshallerHandler();
		}
		catch (JAXBException e)
		{
			throw new FileException(new RXInternalError(), e);
		}

		// Transforms are only inserted when the file's schema version differs from the current
		// one; a current-version file goes straight from validator to unmarshaller.
		if (!rxSchema.getVersion().equals(Namespace.RX.getCurrentVersion()))
		{
			List<RxTransform> transformPath =
			RxTransform.getTransformPath(rxSchema.getVersion(), Namespace.RX.getCurrentVersion());
			if (transformPath == null)
			{
				// A null path means the file's version cannot be converted to the current one,
				// which is reported as an internal error.
				throw new FileException(new RXInternalError());
			}
			// Each new transform handler is built around the chain so far, so the last one wrapped
			// becomes the outermost. Reversing the list first makes the path's first transform the
			// outermost handler, so it sees the events first.
			Collections.reverse(transformPath);
			TransformerHandlerFactory factory = TransformerHandlerFactory.getInstance();
			for (RxTransform transform : transformPath)
			{
				try
				{
					inputHandler = factory.create(transform, inputHandler);
				}
				catch (TransformerConfigurationException e)
				{
					throw new FileException(new RXInternalError(), e);
				}
			}
		}

		ValidatorHandler validatorHandler;
		try
		{
			// The validator uses the schema for the file's version, and it sits in front of the
			// transforms. Input is therefore checked against its own version before it is
			// converted.
			validatorHandler = rxSchema.getSchema().newValidatorHandler();
		}
		catch (SAXException e)
		{
			throw new FileException(new RXInternalError(), e);
		}
		validatorHandler.setContentHandler(inputHandler);
		inputHandler = validatorHandler;

		return new ElementHandler<Type>(inputHandler, unmarshallerHandler, resultType);
	}

	/**
	 * Head of the pipeline; every SAX callback is delivered here.
	 */
	private final ContentHandler inputHandler;
	/**
	 * Kept separately because the head is a validator, and only the tail unmarshaller can yield
	 * the parsed object.
	 */
	private final UnmarshallerHandler unmarshallerHandler;
	private final Class<Type> resultType;

	private ElementHandler(ContentHandler inputHandler, UnmarshallerHandler unmarshallerHandler, Class<Type> resultType)
	{
		this.inputHandler = inputHandler;
		this.unmarshallerHandler = unmarshallerHandler;
		this.resultType = resultType;
	}

	/**
	 * Only valid after endDocument has reached the pipeline. An object of another type than
	 * resultType is rejected with a JAXBException rather than causing a cast failure later.
	 */
	public Type getResult() throws JAXBException
	{
		Object result = unmarshallerHandler.getResult();
		if (resultType.isAssignableFrom(result.getClass()))
		{
			//noinspection unchecked
			return (Type) result;
		}

		throw new JAXBException("Unexpected result: " + result);
	}

	/**
	 * This and every callback below pass the event unchanged to the head of the pipeline.
	 */
	@Override
	public void setDocumentLocator(Locator locator)
	{
		inputHandler.setDocumentLocator(locator);
	}

	@Override
	public void startDocument() throws SAXException
	{
		inputHandler.startDocument();
	}

	@Override
	public void endDocument() throws SAXException
	{
		inputHandler.endDocument();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		inputHandler.startPrefixMapping(prefix, uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException
	{
		inputHandler.endPrefixMapping(prefix);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		inputHandler.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		inputHandler.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		inputHandler.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		inputHandler.ignorableWhitespace(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		inputHandler.processingInstruction(target, data);
	}

	@Override
	public void skippedEntity(String name) throws SAXException
	{
		inputHandler.skippedEntity(name);
	}
}
