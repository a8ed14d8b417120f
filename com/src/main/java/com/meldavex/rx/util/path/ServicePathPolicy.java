/*
 * Shared base for Service policies: installed files resolve under the platform install root.
 */
package com.meldavex.rx.util.path;

import com.meldavex.rx.util.Platform;

import java.io.File;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
abstract class ServicePathPolicy extends PathPolicy
{
	@Override
	protected File getProductRoot()
	{
		return Platform.getInstallRoot();
	}
}
