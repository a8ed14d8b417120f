/*
 * Creates Windows shortcut files that launch one of two manager executables from the install
 * directory, with an icon chosen by ordinal. The four public methods differ only in which
 * executable and which icon ordinal they pass to one private helper. On any other platform the
 * helper only logs the arguments and description, and it reports failure.
 */
package com.meldavex.rx.util.shortcut;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.RxWin;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShortcutFactory {


	////////////////////////////////////////////////////////////////////////////////
	// Instance

	private static final Logger logger = LogManager.getLogger();


	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constants

	private static final String LocalXManagerExecutableName = "rxmgr.exe";
	private static final String DomainXManagerExecutableName = "rxmgrdomains.exe";

	/**
	 * Passed through as the iconOrdinal argument. Client shortcuts use this value and session
	 * shortcuts use SESSION_ORDINAL, so the two kinds can differ for the same executable.
	 */
	public static final int CLIENT_ORDINAL = 0;
	public static final int SESSION_ORDINAL = 1;


	////////////////////////////////////////////////////////////////////////////////
	// Instance / Static

	public static boolean isPlatformSupported() {
		return Platform.isWindows();
	}


	/**
	 * On Windows, returns whatever RxWin.createShortcut returns, and on other platforms returns
	 * false. Both name and safeName get a .lnk suffix here, so callers pass them without an
	 * extension. The install directory is used both as the executable's parent and as the
	 * directory argument of the shortcut call.
	 */
	private static boolean createShortcut( String name, String safeName, final String description, String exeName, final String arguments, final int iconOrdinal ) {
		PathPolicy paths = PathPolicy.getInstance();
		if ( Platform.isWindows() ) {
			File installDir = paths.getInstallDirectory();
			File appFile = new File( installDir, exeName );

			return RxWin.createShortcut( name + ".lnk", safeName + ".lnk", description, appFile, arguments, installDir, iconOrdinal, false );
		}
		else {
			// This is the non-Windows path: no file is created, the call is only logged, and false
			// is returned below.
			logger.info( "ShortcutFactory.createShortcut() called with arguments: " + arguments );
			logger.info( "                                       and description: " + description );
		}

		return false;
	}

	public static boolean createLocalXManagerClientShortcut( String name, String safeName, final String description, final String arguments ) {
		return createShortcut( name, safeName, description, LocalXManagerExecutableName, arguments, CLIENT_ORDINAL );
	}

	public static boolean createDomainXManagerClientShortcut( String name, String safeName, final String description, final String arguments ) {
		return createShortcut( name, safeName, description, DomainXManagerExecutableName, arguments, CLIENT_ORDINAL );
	}

	public static boolean createLocalXManagerSessionShortcut( String name, String safeName, final String description, final String arguments ) {
		return createShortcut( name, safeName, description, LocalXManagerExecutableName, arguments, SESSION_ORDINAL );
	}

	public static boolean createDomainXManagerSessionShortcut( String name, String safeName, final String description, final String arguments ) {
		return createShortcut( name, safeName, description, DomainXManagerExecutableName, arguments, SESSION_ORDINAL );
	}


	private ShortcutFactory() {
	}

}
