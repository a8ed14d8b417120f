/*
 * Writes a root object as indented XML through JAXB. When a schema is supplied, the marshaller
 * validates the output against it. The file variants open the output stream, delegate to
 * writeToStream, and turn open and write failures into RX errors.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.schema.RxSchema;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.messages.general.RXInternalError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Writes a file.
 *
 * @param <FileType> Type of the root element to be written.
 */
public class FileWriter<FileType>
{
	private final JAXBContext context;
	private final RxSchema schema;

	public FileWriter(JAXBContext context, RxSchema schema)
	{
		this.context = context;
		this.schema = schema;
	}

	public void writeToStream(FileType file, OutputStream out) throws RXException
	{
		try
		{
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// With a null schema the marshaller performs no validation.
			if (schema != null)
			{
				marshaller.setSchema(schema.getSchema());
			}
			marshaller.marshal(file, out);
		}
		catch (JAXBException | SAXException e)
		{
			throw new RXException(new RXInternalError(), e);
		}
	}

	public void writeToFile(FileType file, @NotNull File path) throws RXException
	{
		// Try-with-resources closes the stream even when marshalling throws. The explicit flush
		// pushes out buffered bytes before the close.
		try (FileOutputStream output = new FileOutputStream(path))
		{
			writeToStream(file, output);
			output.flush();
		}
		catch (FileNotFoundException e)
		{
			// Raised when the path cannot be created or opened for writing. Other I/O errors, such
			// as a failed flush or close, become write errors below.
			throw new RXException(new FileOpenError(path.getAbsolutePath(), e.getMessage()), e);
		}
		catch (IOException e)
		{
			throw new RXException(new FileWriteError(path.getAbsolutePath(), e.getMessage()), e);
		}
	}

	public void writeToFile(FileType file, String path) throws RXException
	{
		writeToFile(file, new File(path));
	}
}
