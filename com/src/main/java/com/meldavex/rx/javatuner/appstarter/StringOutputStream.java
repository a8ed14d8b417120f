/*
 * Gathers each written byte into a ProcessStreamBuffer and passes every non-empty string it yields
 * to the subclass's handleLine; TeeOutputStream uses this to scan child-process output for trigger
 * patterns.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.util.ProcessStreamBuffer;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class StringOutputStream extends OutputStream {
	private final static Logger logger = LogManager.getLogger();

	private final ProcessStreamBuffer buffer = new ProcessStreamBuffer();

	@Override
	public void write(int b) throws IOException {
		// Stays null unless the buffer reports a completed string that is non-empty, so empty
		// strings never reach handleLine.
		String line = null;
		synchronized (this) {
			if(buffer.write((byte)b)) {
				String temp = buffer.getString();
				if(temp.length() > 0) {
					line = temp;
					logger.trace("Tee: {}", line);
				}
			}
		}

		if(line != null) {
			handleLine(line);
		}

	}

	protected abstract void handleLine(String line);
}
