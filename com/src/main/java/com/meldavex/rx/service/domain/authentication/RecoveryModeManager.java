package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;

/**
 * Handles querying, as well as toggling, whether or not we're in recovery mode, plus notifying changes.
 */
public interface RecoveryModeManager {
	boolean isEnabled();
	/**
	 * In RecoveryModeFile, setting the current value again changes nothing and notifies no
	 * listener.
	 */
	void setEnabled(boolean enable) throws RXException;

	public void addListener(RecoveryModeListener listener);
	public void removeListener(RecoveryModeListener listener);

}
