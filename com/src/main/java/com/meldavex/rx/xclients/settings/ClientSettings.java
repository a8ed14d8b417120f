package com.meldavex.rx.xclients.settings;

import com.meldavex.rx.util.SystemProperties;

import java.nio.ByteOrder;

/**
 * General configuration for a given client.
 **/
public class ClientSettings {

	/** The default reset delay time */
	public static final int DEFAULT_RESET_DELAY = SystemProperties.ResetDelay.getIntegerDefault();

	/** The endianness of client */
	public final ByteOrder byteOrder;

	/** The X11 authorization name for the client */
	public final String authorizationName;

	/** The X11 authorization data for the client */
	public final String authorizationData;

	/** The X11 display machine name */
	public String displayMachine = "localhost";

	/** The X11 display session */
	public int displaySession = 0;

	/** The X11 display screen */
	public int displayScreen = 0;

	/** The combined X display name */
	private final String displayName;

	/** The reset delay time */
	public int resetDelay;

	/** The visible step delay */
	public int visibleStepDelay;

	/**
	 * Constructor.
	 * Initialize the defaults for this client.
	 */
	public ClientSettings() {
		// The display property must be parsed before displayName is built. displayName is fixed
		// here, so later parseDisplay calls do not change getDisplayName.
		if (SystemProperties.Display.isDefined()) {
			parseDisplay(SystemProperties.Display.get());
		}

		byteOrder = ByteOrder.nativeOrder();
		authorizationName = "";
		authorizationData = "";

		resetDelay = SystemProperties.ResetDelay.getInteger();
		visibleStepDelay = SystemProperties.VisibleStepDelay.getInteger();

		// Defaults give "localhost:0.0"; a display of "host:1" gives "host:1.0".
		displayName = displayMachine + ':' + displaySession + '.' + displayScreen;
	}

	/**
	 * @return The X11 display name {host}:{display}.{screen}
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Set the display information from a X11 display string.
	 *
	 * @param display
	 * 	The display string in the format "hostname:displaySession.screen"
	 */
	public void parseDisplay(String display) {
		// A limit of 2 leaves any further colons in the second token. "host:1.2" gives machine
		// "host", session 1 and screen 2. ":1" gives an empty machine name.
		final String[] tokens = display.split(":", 2);
		displayMachine = tokens[0];

		if (tokens.length > 1) { // There was more than just a host name
			final String[] tokens2 = tokens[1].split("\\.", 2);
			// An empty part keeps the previous value. Non-numeric text throws
			// NumberFormatException.
			if (!tokens2[0].isEmpty()) {
				// There was a session number
				displaySession = Integer.parseInt(tokens2[0]);
			}

			if (tokens2.length > 1 && !tokens2[1].isEmpty()) {
				// There was a screen number
				displayScreen = Integer.parseInt(tokens2[1]);
			}
		}
	}
}
