package com.meldavex.rx.util.path;

import java.io.File;

/**
 * The path policy for the Windows version of the Service.
 * Data is stored in the rx directory under ALLUSERSPROFILE, in either the
 * .meldavex or the .norberen sub-directory.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
class WindowsServicePathPolicy extends ServicePathPolicy
{
	@Override
	protected File getDataRoot()
	{
		// Uses the first sub-directory's rx folder if it exists, otherwise the second; the check
		// runs on every call.
		final String userDirPath = System.getenv("ALLUSERSPROFILE");
		// Use the .meldavex directory if it already exists, otherwise .norberen
		if (new File(new File(userDirPath,".meldavex"),"rx").exists())
			return new File(new File(userDirPath,".meldavex"),"rx");
		else
			return new File(new File(userDirPath,".norberen"),"rx");
	}

	@Override
	protected File getConfigRoot()
	{
		return new File(getDataRoot(), RX_CONF_SUB_DIR_NAME);
	}
}
