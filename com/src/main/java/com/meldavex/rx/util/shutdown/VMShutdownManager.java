/*
 * Provides one shared shutdown manager that uses the base class behaviour unchanged. The private
 * constructor leaves INSTANCE as the only instance.
 */
package com.meldavex.rx.util.shutdown;

public class VMShutdownManager extends BaseShutdownManager {

	////////////////////////////////////////////////////////////////////////////////
	// Instances

	public static final IShutdownManager INSTANCE = new VMShutdownManager();


	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constructors & Destructors

	private VMShutdownManager() {
	}

}
