package com.meldavex.rx.launcher;

import org.jetbrains.annotations.Nullable;

/**
 * A listener that ignores version matches and answers false on a version mismatch.
 */
public class NullDomainVersionListener implements DomainVersionListener {

	@Override
	public void notifyVersionMatch() {
	}

	@Override
	public boolean notifyVersionMismatch(DomainCredentials domainCredentials, @Nullable String domainVersion) {
		return false;
	}
}
