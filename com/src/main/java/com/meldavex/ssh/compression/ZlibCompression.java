/*
 * Wraps a JZlib stream that either compresses or decompresses with partial flushing, through two
 * fixed 1024-byte buffers. init picks the direction once and must be called before update. update
 * reads its input stream to the end and writes output as it is produced, and clear zeroes both
 * buffers.
 */
package com.meldavex.ssh.compression;

import com.meldavex.ssh.util.BufferUtils;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;
import com.jcraft.jzlib.ZStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Zlib compression support.
 * @internal
 */
public class ZlibCompression implements Compression
{
    /**
     * The stream keeps its state across update calls, so later data is compressed or inflated as a
     * continuation of earlier data.
     */
    private final ZStream z = new ZStream();
    private final byte[] in_buffer = new byte[1024];
    private final byte[] out_buffer = new byte[1024];
    private int type;
    
    public void init(int type, int level)
    {
    	this.type = type;
    	
        if (type == DEFLATER) {
            z.deflateInit(level);
        }
        else {
        	z.inflateInit();
        }
        
        z.next_in = in_buffer;
        z.next_out = out_buffer;
    }
    
    public void update(InputStream in, OutputStream out) throws IOException
    {
		do {
		    z.next_in_index = 0;
		    
		    // A read may fill less than the buffer. A result of -1 marks the end of input and
		    // leaves update.
		    z.avail_in = in.read(in_buffer, 0, in_buffer.length);
		    
		    if (z.avail_in == -1) {
		        break;
		    }
		    
		    // The inner loop repeats while input remains or the output buffer came back full,
		    // since a full buffer may mean more output is pending.
		    do {
		        z.next_out_index = 0;
		        z.avail_out = out_buffer.length;
		        
		        int err;
		        
		        if (type == DEFLATER) {
		        	err = z.deflate(JZlib.Z_PARTIAL_FLUSH);
		        }
		        else {
		        	err = z.inflate(JZlib.Z_PARTIAL_FLUSH);
		        }
		        
		        // Z_BUF_ERROR only means no progress was possible on this call, so it is not
		        // treated as fatal.
		        if (err != JZlib.Z_OK && err != JZlib.Z_BUF_ERROR) {
		            throw new ZStreamException(z.msg);
		        }
		        
		        // The bytes written are the buffer length minus the unused space. For example, 300
		        // bytes left free means 724 bytes are written.
		        out.write(out_buffer, 0, out_buffer.length - z.avail_out);
		    }
		    while (z.avail_in > 0 || z.avail_out == 0);
		}
		while (true);
    }
    
    public void clear()
    {
        BufferUtils.zeroize(in_buffer);
        BufferUtils.zeroize(out_buffer);
    }
}
