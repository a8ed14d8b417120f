package com.meldavex.rx.util.path;

import java.io.File;

/**
 * Path policy for the Desktop in development.
 * Note: The Filesystem layout for the development environment may not be similar
 * to the layout used for a typical customer.
 */
@SuppressWarnings("UnusedDeclaration")
class DevDesktopPathPolicy extends DevPathPolicy
{
	@Override
	protected File getDataRoot()
	{
		// Desktop data lives in the desktop folder under the development runtime root.
		return new File(getRuntimeRoot(), "desktop");
	}

	@Override
	protected File getConfigRoot()
	{
		throw new IllegalStateException(CONF_DESKTOP_ERROR);
	}
}
