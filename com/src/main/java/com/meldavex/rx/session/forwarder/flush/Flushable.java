/*
 * Output the flush manager drains; its byte estimate drives threshold flushes.
 */
package com.meldavex.rx.session.forwarder.flush;

public interface Flushable
{
	int getEstimatedBytesToFlush();
	void flush();
}
