/*
 * Byte and char buffer helpers. They copy arrays, overwrite buffer contents with zeros, and drain
 * an InputStream into a byte array.
 */
package com.meldavex.ssh.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BufferUtils
{
	public static byte[] copy(byte[] src)
	{
		// A null source yields null rather than an empty array.
		byte[] dest = null;
		if (src != null)
		{
			dest = new byte[src.length];
			System.arraycopy(src, 0, dest, 0, src.length);
		}
		return dest;
	}


	public static void zeroize(byte[] buffer)
	{
		if (buffer != null)
		{
			for (int i = 0; i < buffer.length; i++)
				buffer[i] = 0;
		}
	}

	public static void zeroize(char[] buffer)
	{
		if (buffer != null)
		{
			for (int i = 0; i < buffer.length; i++)
				buffer[i] = '\0';
		}
	}
	
	public static void zeroize(ByteBuffer buffer)
	{
	    if (buffer != null)
        {
            // Position and limit are reset so that the whole capacity is overwritten whatever the
            // current window; afterwards position equals capacity.
            buffer.position(0);
            buffer.limit(buffer.capacity());
            
            while (buffer.hasRemaining())
                buffer.put((byte)0);
        }   	    
	}

	public static byte[] bufferAllBytes(InputStream inStream)
	{
		// A null stream yields an empty array.
		if (inStream == null)
			return new byte[0];

		// Optimization for byte array input stream.
		if (inStream instanceof ByteArrayInputStream)
		{
			ByteArrayInputStream bais = (ByteArrayInputStream) inStream;
			// For this stream type, available() equals the unread remainder, so one read fills the
			// array without the copy loop.
			int size = bais.available();
			byte[] theBytes = new byte[size];
			try
			{
				if (bais.read(theBytes) != size)
					Dump.debug("Unexpected ByteArrayInputStream size.");
			}
			catch (IOException e)
			{
				Dump.printStackTrace(e);
			}
			return theBytes;
		}


		ByteArrayOutputStream byteOut = null;
		try
		{
			// available() only sizes the initial buffer; the loop reads until end of stream
			// regardless.
			byteOut = new ByteArrayOutputStream(inStream.available());
			byte[] buffer = new byte[1024];
			int numread;
			while ((numread = inStream.read(buffer, 0, buffer.length)) != -1)
				byteOut.write(buffer, 0, numread);
		}
		catch (Exception e)
		{
			Dump.printStackTrace(e);
			// Any read failure discards the partial data, so callers get an empty array instead.
			byteOut = null;
		}
		finally
		{
			try
			{
				// The stream is closed even on failure; the array-stream fast path above leaves
				// its stream open.
				inStream.close();
				if (byteOut != null)
					byteOut.close();
			}
			catch (Exception e)
			{
				Dump.printStackTrace(e);
			}
		}
		if (byteOut == null)
			return new byte[0];
		return byteOut.toByteArray();
	}

}
