package com.meldavex.rx.util.path;

import java.io.File;
import java.io.IOException;

/**
 * Provides a system wherein relative paths will always be considered relative from the given location,
 * instead of a default relative location, such as the current working directory.
 */
public class PathResolver
{
	/**
	 * Creates an instance relative to the given absolute path.
	 *
	 * @param absoluteFile The file to use for relative paths.
	 *                     Should be an absolute path.
	 */
	public PathResolver(final File absoluteFile)
	{
		if (!absoluteFile.isAbsolute())
		{
			throw new IllegalArgumentException("Directory must be absolute: " + String.valueOf(absoluteFile));
		}
		this.directory = absoluteFile;
	}

	/**
	 * Returns the given file or path as an absolute path.
	 * @param path A file or path, possibly relative, that should be used
	 *             to pass to File constructors so that they'll be absolute
	 *             for the application.
	 * @return An absolute file or path that can be used by the application.
	 * It may not start with the current working directory, though.
	 */
	public File getAbsolutePath(File path)
	{
		// Absolute paths come back unchanged; relative ones resolve against directory, e.g.
		// "logs/a.txt" under /opt/app becomes /opt/app/logs/a.txt.
		if (!path.isAbsolute())
		{
			path = new File(directory, path.toString());
			try
			{
				// Canonical form resolves "." and ".."; the absolute form is the fallback when
				// that lookup fails.
				path = path.getCanonicalFile();
			}
			catch (IOException ignore)
			{
				path = path.getAbsoluteFile();
			}
		}

		return path;
	}

	private final File directory;
}
