/*
 * Maps Desktop paths to the LogConfig user data root and the platform install root; configuration
 * lookups are refused.
 */
package com.meldavex.rx.util.path;

import com.meldavex.rx.launcher.LogConfig;
import com.meldavex.rx.util.Platform;

import java.io.File;

/**
 * Path policy for the Desktop
 */
@SuppressWarnings("UnusedDeclaration")
class DesktopPathPolicy extends PathPolicy
{
	@Override
	protected File getDataRoot()
	{
		return LogConfig.getUserDataRoot();
	}

	@Override
	protected File getProductRoot()
	{
		return Platform.getInstallRoot();
	}

	@Override
	protected File getConfigRoot()
	{
		// getDefaultConfDirectory reaches here, so it throws as well.
		throw new IllegalStateException(CONF_DESKTOP_ERROR);
	}
}
