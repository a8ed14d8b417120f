/*
 * Reads and parses an XML file into its typed root object. Paths, File objects and URLs all end in
 * readFromStream. That method creates a namespace-aware SAX parser with external entities and
 * external DTD loading disabled, gives it a new FileHandler from the subclass, and returns the
 * handler's result. Failures from opening, parsing, validation or version handling are converted
 * into an RXException carrying a specific RX error.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileDoesNotExistError;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.messages.general.MalformedURLError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.messages.xml.FileContentByteSequenceError;
import com.meldavex.rx.messages.xml.FileContentError;
import com.meldavex.rx.util.Closer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handles validation, version transforms, and parsing of data from an XML input stream.
 */
public abstract class FileReader<FileType>
{
	protected final JAXBContext context;

	protected FileReader(JAXBContext context)
	{
		this.context = context;
	}

	/**
	 * Read the specified file and return a representation of that file.
	 *
	 * @param file File to read.
	 * @return File representation.
	 */
	public FileType readFromFile(@NotNull File file) throws RXException
	{
		// Delegates to the string variant using the file's path.
		return readFromFile(file.getPath());
	}

	public FileType readFromFile(String file) throws RXException
	{
		InputStream in = null;

		try
		{
			in = new FileInputStream(file);
			return readFromStream(new BufferedInputStream(in));
		}
		catch (FileNotFoundException e)
		{
			// FileInputStream raises this when the path is missing, is a directory or cannot be
			// opened, and all of these are reported as a missing file. I/O failures during the
			// parse are mapped inside readFromStream instead.
			throw new RXException(new FileDoesNotExistError(file), e);
		}
		finally
		{
			Closer.close(in);
		}
	}

	public FileType readFromFileOrURL(String fileOrURL) throws RXException
	{
		if (fileOrURL.contains("://"))
		{
			// This is an URL
			InputStream in = null;
			try
			{
				URL url = new URL(fileOrURL);
				in = url.openStream();
				return readFromStream(in);
			}
			catch (MalformedURLException e)
			{
				throw new RXException(new MalformedURLError(fileOrURL), e);
			}
			catch (FileNotFoundException e)
			{
				throw new RXException(new FileDoesNotExistError(fileOrURL), e);
			}
			catch (UnknownHostException e)
			{
				// FileNotFoundException, UnknownHostException and MalformedURLException are all
				// IOException subclasses. They must be caught before the general IOException
				// below, or they would be reported as plain open errors.
				throw new RXException(new UnknownHostError(fileOrURL), e);
			}
			catch (IOException e)
			{
				throw new RXException(new FileOpenError(fileOrURL, e.toString()), e);
			}
			finally
			{
				Closer.close(in);
			}
		}
		else
		{
			// Assume it is just a simple file
			return readFromFile(fileOrURL);
		}
	}

	/**
	 * Read data from the passed {@code InputStream}, return a representation of the file defined in the data.
	 *
	 * @param in Input stream to read.
	 * @return File representation.
	 */
	public FileType readFromStream(InputStream in) throws RXException
	{
		// The context class loader is switched to this class's loader for the parse, so JAXP
		// factory lookups find implementations visible to this class. The caller's loader is
		// restored in the finally block.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is required because FileHandler uses the namespace URI and local
			// name to pick the schema.
			parserFactory.setNamespaceAware(true);
			// Do not resolve external entities or load external DTDs.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			SAXParser parser = parserFactory.newSAXParser();
			// A new handler for each call, because FileHandler keeps per-document state.
			FileHandler<FileType> parserHandler = createFileHandler();
			parser.parse(in, parserHandler);
			return parserHandler.getResult();
		}
		catch (ParserConfigurationException e)
		{
			throw new RXException(new RXInternalError(), e);
		}
		catch (FileException e)
		{
			// FileException is a SAXException subclass, so it has to be caught before the general
			// SAXException to keep its specific RX error.
			throw new RXException(e.getError(), e);
		}
		catch (SAXParseException e)
		{
			// Line and column come from the parser's locator, pointing the user at the bad spot in
			// the file.
			throw new RXException(new FileContentError(e.getMessage(), e.getLineNumber(), e.getColumnNumber()), e);
		}
		catch (SAXException e)
		{
			throw new RXException(new RXInternalError(), e);
		}
		catch (IOException e)
		{
			// Matching on the simple class name recognises the parser's encoding failure without a
			// compile-time dependency on that parser's exception class.
			if (e.getClass().getSimpleName().equals("MalformedByteSequenceException"))
			{
				throw new RXException(new FileContentByteSequenceError(e.getMessage()), e);
			}
			else
			{
				throw new RXException(new RXInternalError(), e);
			}
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	/**
	 * @return File handler for this file type.
	 */
	protected abstract FileHandler<FileType> createFileHandler();
}
