package com.meldavex.rx.service.domain.authentication;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * The implementation used to set up our login module stack for authenticating a user.
 */
public class RXConfiguration extends Configuration {
	private final AppConfigurationEntry[] entries;

	public RXConfiguration(AppConfigurationEntry[] entries) {
		this.entries = entries;
	}

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		// Every application name gets the same entries; a shallow copy is returned so callers
		// cannot alter the stored array.
		return entries.clone();
	}
}
