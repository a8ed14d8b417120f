/*
 * Collects shutdown callbacks and runs them in registration order when exit() is called.
 * Registration and exit share the instance lock, so another thread cannot add a listener while
 * exit() is running. Status is not stored here: getStatus always returns 0 and setStatus discards
 * its value.
 */
package com.meldavex.rx.util.shutdown;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseShutdownManager implements IShutdownManager {


	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constants

	protected static final Logger logger = LogManager.getLogger();

	////////////////////////////////////////////////////////////////////////////////
	// Instance

	private final List<Runnable> listeners = new LinkedList<Runnable>();


	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constructors & Destructors

	protected BaseShutdownManager() {
	}

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Methods

	@Override
	public final synchronized void addShutdownListener( Runnable runnable ) {
		listeners.add( runnable );
	}

	@Override
	synchronized public void exit() {
		for ( final Runnable runnable : listeners ) {
			// A listener that throws is logged and skipped, so the remaining listeners still run.
			try {
				runnable.run();
			}
			catch ( Throwable e ) {
				logger.warn( "Exception thrown from shutdown listener", e );
			}
		}

		// Clearing the list makes a second exit() do nothing unless new listeners were added in
		// between.
		listeners.clear();
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public void setStatus( int status ) {
	}


}
