/*
 * Keeps a recovery-mode flag backed by the presence of a file and tells listeners when the flag
 * changes. The flag is read from the file at construction and cached. setEnabled creates or
 * deletes the file under the object's lock and updates the flag only when that succeeds. It then
 * notifies listeners outside the lock from a copied array.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.messages.general.FileDeleteError;
import com.meldavex.rx.messages.general.FilePathError;
import com.meldavex.rx.messages.general.FileWriteError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * A file-backed implementation of RecoveryModeManager.
 * This keeps the recovery mode state in a specific file: recovery mode is enabled while the file exists.
 */
public class RecoveryModeFile implements RecoveryModeManager {
	private final File recoveryFile;
	/**
	 * Cached copy of whether the file exists. It is set at construction and changed only by
	 * setEnabled, so a file created or removed elsewhere later is not seen.
	 */
	private boolean enabled;

	@NotNull
	private final ArrayList<RecoveryModeListener> listeners = new ArrayList<RecoveryModeListener>();
	
	public RecoveryModeFile(File recoveryFile) {
		this.recoveryFile = recoveryFile;
		this.enabled = recoveryFile.exists();
	}

	@Override
	public synchronized boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enable) throws RXException {
		boolean changed = false;

		// Only real transitions act: setEnabled(true) while already enabled, or false while
		// disabled, touches no file and fires nothing. A failing create or delete throws before
		// the flag and changed are set, so state and listeners stay as they were.
		synchronized (this) {
			if (enable && !enabled) {
				createFile();
				enabled = true;
				changed = true;
			} else if (!enable && enabled) {
				deleteFile();
				enabled = false;
				changed = true;
			}
		}

		if (changed) {
			// Listeners are called after the lock is released, so a listener may call back into
			// isEnabled or setEnabled.
			fireChanged();
		}
	}

	@Override
	public synchronized void addListener(RecoveryModeListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(RecoveryModeListener listener) {
		listeners.remove(listener);
	}
	
	private void fireChanged() {
		for (RecoveryModeListener listener : getListeners()) {
			listener.changed();
		}
	}

	private @NotNull synchronized RecoveryModeListener[] getListeners() {
		// Returns a copy, so fireChanged can iterate without the lock while listeners are added or
		// removed.
		return listeners.toArray(new RecoveryModeListener[listeners.size()]);
	}

	private void createFile() throws RXException {
		if (!recoveryFile.exists()) {
			File directory = recoveryFile.getParentFile();
			
			try {
				DefaultDirectoryFactory.getInstance().ensureDirectoryExists(directory);
			} catch (IOException e) {
				throw new RXException(new FilePathError(directory.getAbsolutePath()), e);
			}

			try {
				// Opening and closing a FileOutputStream leaves an empty file; only its existence
				// matters.
				final FileOutputStream fos = new FileOutputStream(recoveryFile);
				fos.close();
			} catch (FileNotFoundException e) {
				throw new RXException(new FileCreateError(recoveryFile.getAbsolutePath()), e);
			} catch (IOException e) {
				throw new RXException(new FileWriteError(recoveryFile.getAbsolutePath(), e.getMessage()), e);
			}
		}
	}

	private void deleteFile() throws RXException {
		if (recoveryFile.exists()) {
			// An absent file counts as already deleted; only a delete that returns false raises
			// FileDeleteError.
			if (!recoveryFile.delete()) {
				throw new RXException(new FileDeleteError(recoveryFile.getAbsolutePath()));
			}
		}
	}
}
