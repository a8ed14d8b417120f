package com.meldavex.rx.util.path;

import com.meldavex.rx.launcher.Platform;
import com.meldavex.rx.util.SystemProperties;

import java.io.File;
import java.io.IOException;

/**
 * Common Path policy for the Desktop and the Service for the development environment.
 * Note: The Filesystem layout for the development environment may not be similar
 * to the layout used for a typical customer.
 */
abstract class DevPathPolicy extends PathPolicy
{
	@Override
	protected File getProductRoot()
	{
		return Platform.getProjectRoot();
	}

	public File getRuntimeRoot()
	{
		// The property overrides the default runtime folder; canonical form is preferred, with the
		// absolute path used when canonicalization fails.
		if (SystemProperties.DevelopmentRuntimeDir.isDefined())
		{
			final File file = new File(SystemProperties.DevelopmentRuntimeDir.get());
			try
			{
				return file.getCanonicalFile();
			}
			catch (IOException e)
			{
				return file.getAbsoluteFile();
			}
		}

		return new File(getProductRoot(), "runtime");
	}

	@Override
	public File getFontDirectory()
	{
		if (SystemProperties.DevelopmentFontDirectory.isDefined())
		{
			final File file = new File(SystemProperties.DevelopmentFontDirectory.get());

			try
			{
				return file.getCanonicalFile();
			}
			catch (IOException e)
			{
				return file.getAbsoluteFile();
			}
		}

		return new File(getProductRoot(), "dist");
	}

	@Override
	public File getInstalledConfDirectory()
	{
		// In development the installed configuration directory is the working one, not the bin
		// folder.
		return getDefaultConfDirectory();
	}
}
