package com.meldavex.rx.util.path;

import java.io.File;

/**
 * The path policy for the Unix version of the Service.
 * Data is stored under the install root; configuration files are in its conf sub-directory.
 */
@SuppressWarnings("UnusedDeclaration")
class UnixServicePathPolicy extends ServicePathPolicy
{
	@Override
	protected File getDataRoot()
	{
		// Data shares the install root, so db, cache and identity sit beside the installed files.
		return getProductRoot();
	}

	@Override
	protected File getConfigRoot()
	{
		return new File(getProductRoot(), RX_CONF_SUB_DIR_NAME);
	}
}
