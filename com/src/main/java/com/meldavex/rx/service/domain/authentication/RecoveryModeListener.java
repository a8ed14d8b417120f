package com.meldavex.rx.service.domain.authentication;

/**
 * Listener for events and changes to our state with regard to whether we're in recovery mode.
 */
public interface RecoveryModeListener {
	/**
	 * Called after recovery mode flips; read isEnabled for the new value. RecoveryModeFile calls
	 * this outside its lock.
	 */
	void changed();
}
