package com.meldavex.rx.util.path;

import java.io.File;

/**
 * Path policy for the Service in development.
 * Note: The Filesystem layout for the development environment may not be similar
 * to the layout used for a typical customer.
 */
@SuppressWarnings("UnusedDeclaration")
class DevServicePathPolicy extends DevPathPolicy
{
	protected File getDataRoot()
	{
		return new File(getRuntimeRoot(), "service");
	}

	@Override
	protected File getConfigRoot()
	{
		// Service configuration sits in the conf folder of the development service data root.
		return new File(getDataRoot(), RX_CONF_SUB_DIR_NAME);
	}
}
