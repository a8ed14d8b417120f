/*
 * Writes an Ssh2File to a stream as text: the begin marker, each header entry as a Key: "Value"
 * line, the Base64 of the file content, then the end marker, each followed by the platform line
 * separator. The raw and Base64 content buffers are cleared once written, even if writing fails.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

final class Ssh2FileWriter
{
	// ================================ STATIC METHODS ================================

    static public void write(Ssh2File file, OutputStream out) throws IOException
    {
    	final byte[] newLine = System.getProperty("line.separator").getBytes("UTF-8");
    	
    	out.write(file.getBeginMarker().getBytes("UTF-8"));
    	out.write(newLine);

        FileHeader header = file.getHeader();
        
        Iterator it = header.getEntryList().iterator();
        while (it.hasNext())
        {
        	FileHeader.Entry entry = (FileHeader.Entry)(it.next());
        	
        	String line = entry.getKey() + ": \"" + entry.getValue() + "\"";
            byte[] lineBytes = line.getBytes("UTF-8");
            
            // Header lines longer than 72 bytes are continued with a trailing backslash
        	for (int i=0; i<lineBytes.length; )
            {
                int remaining = lineBytes.length-i;
                if (remaining > 72)
                {
                    // Writes 71 bytes plus a backslash so each continued line is 72 bytes; a
                    // 100-byte entry becomes 71 bytes and a backslash, then 29 bytes. An entry of
                    // exactly 72 bytes stays on one line.
                    out.write(lineBytes,i,72-1);
                    out.write('\\');
                    i += 72-1;
                }
                else
                {
                    out.write(lineBytes,i,remaining);
                    i += remaining;
                }
                out.write(newLine);
            }
        }
        
        byte[] contentNotBase64 = null;
        byte[] content = null;
        
        try 
        {
            contentNotBase64 = file.getContent();
            content = Base64.toBase64(contentNotBase64);
        
            // Splits the Base64 text into lines of at most 72 bytes; 200 bytes give lines of 72,
            // 72 and 56. Empty content writes no body lines.
            for (int i=0; i<content.length; i+=72)
        	{
        			int byteCount = Math.min(72,content.length-i);
        			out.write(content,i,byteCount);
                    out.write(newLine);
        	}
        }
        finally
        {
            // Either buffer may still be null here if getContent or the encoding threw.
            SecurityCleaner.getInstance().clear(contentNotBase64);
            SecurityCleaner.getInstance().clear(content);
        }
    	
    	out.write(file.getEndMarker().getBytes("UTF-8"));
    	out.write(newLine);
    }
}
