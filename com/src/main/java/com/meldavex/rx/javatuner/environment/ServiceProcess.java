/*
 * Lists the service process types; each has a display resource key and a key that selects its
 * service-specific arguments in rxs.conf.
 */
package com.meldavex.rx.javatuner.environment;

import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.launcher.ResourceUtils;

import java.text.MessageFormat;

public enum ServiceProcess {
	// Resource key of the description, and the key used in service-specific rxs.conf arguments
	DomainController("MainP_LIST_DomainController", "DC"),
	DomainNode("MainP_LIST_DomainNode", "NODE"),
	RSSHostNode("MainP_LIST_RSS", "HOST");

	private final String resourceKey;
	private final String rxsConfKey;

	ServiceProcess(String resourceKey, String rxsConfKey) {
		this.resourceKey = resourceKey;
		this.rxsConfKey = rxsConfKey;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	/**
	 * The resource text is a pattern; ResourceUtils.forMessageFormat adapts it before
	 * MessageFormat inserts the port.
	 */
	public String getDescription(int port) {
		String resourceString = JavaTunerResources.resources.getString(getResourceKey());
		return MessageFormat.format(
				ResourceUtils.forMessageFormat(resourceString),
				port);
	}

	/**
	 * RxsConfPropertiesFile builds its "-Drx.svc<key>." prefix from this, so DC gives
	 * "-Drx.svcDC.".
	 */
	public String getRxsConfKey() {
		return rxsConfKey;
	}
}
