/*
 * Supplies the manager's delayed executor, a thread check and a millisecond clock.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import java.util.concurrent.TimeUnit;

public interface SharedPixmapManagerAccessor {
	void execute(Runnable command, long delay, TimeUnit units);

	void assertExecutorThread();

	long getMilliTime();
}
