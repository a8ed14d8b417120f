package com.meldavex.rx.xmanager.present.keys.keystore;

/**
 * Current state of UI for a key store
 */
public enum KeyStoreState {
	/**
	 * Obtaining the list of keys not yet begun
	 */
	NOT_LOADED,
	/**
	 * Obtaining the list of keys is in progress
	 */
	LOADING,
	/**
	 * The user has been prompted for something, like a pin code
	 */
	PROMPTING,
	/**
	 * An error occurred obtaining the list of keys
	 */
	LOAD_ERROR,
	/**
	 * The list of keys has been loaded successfully
	 */
	LOAD_SUCCESS
}
