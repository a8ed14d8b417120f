/*
 * Lists the applications; each constant's resource key is resolved through JavaTunerResources into
 * display text by getDescription.
 */
package com.meldavex.rx.javatuner.environment;

import com.meldavex.rx.javatuner.view.JavaTunerResources;

public enum InstalledApplication {
	// Each constant carries the resource key of its description
	XManager("MainP_LIST_XManager"),
	XManagerForDomains("MainP_LIST_XManagerDomains"),
	XAdministrativeConsole("MainP_LIST_XAdmin"),
	RXSConfig("MainP_LIST_RXSConfig"),
    RXMigrate("MainP_LIST_RXMigrate"),
    JavaTuner("MainP_LIST_JavaTuner");

	private final String resourceKey;
	InstalledApplication(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	/**
	 * Looked up on every call; the enum caches nothing.
	 */
	public String getDescription() {
		return JavaTunerResources.resources.getString(getResourceKey());
	}
}
