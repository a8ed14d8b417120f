/*
 * Declares a compression engine that is initialized for one direction and level, then fed streams
 * and cleared.
 */
package com.meldavex.ssh.compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface defining compression operations.
 * @internal
 */
public interface Compression
{
	int INFLATER = 0;
    int DEFLATER = 1;
    
	void init(int type, int level);

	void update(InputStream in, OutputStream out) throws IOException;
	
	void clear();
}
