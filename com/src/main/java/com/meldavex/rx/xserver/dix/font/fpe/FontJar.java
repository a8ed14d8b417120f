/*
 * Serves a font directory packed in a jar, reading fonts.dir, the alias file and the font files as
 * jar entries rather than files. getLocation returns the jar's own path. The open JarFile is held
 * for the object's life and closed through the closed hook.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.font.stream.JarFontStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontJar extends FontDirectory {

	private final JarFile jar;

	@NotNull
	public static FontJar openJar(@NotNull File jar) throws IOException {
		if (jar.exists() && jar.isFile()) {
			JarFile jarFile = new JarFile(jar);

			if (jarFile.getEntry(FontDirectory.FONTS_DIR) != null) {
				return new FontJar(jar, jarFile);
			}
			try {
				jarFile.close();
			}
			catch (IOException ignore) {
			}
			throw new FileNotFoundException("Font jar does not contain a fonts.dir file: " + jar.getAbsolutePath());
		}

		throw new FileNotFoundException("Font jar does not exist: " + jar.getAbsolutePath());
	}

	protected FontJar(File location, JarFile jar) {
		super(location);
		this.jar = jar;
	}

	@Override
	public void closed() {
		super.closed();
		try {
			// Close errors are ignored so that closing always completes.
			jar.close();
		}
		catch (IOException ignore) {
		}
	}

	@Override
	@NotNull
	public IFontStream getFontStream(String fontFileName) throws FileNotFoundException {
		// The name from fonts.dir is used directly as the entry path inside the jar.
		ZipEntry fontEntry = jar.getEntry(fontFileName);
		if (fontEntry == null) {
			throw new FileNotFoundException("Font entry does not exist: " + jar.getName() + "!" + fontFileName);
		}
		return new JarFontStream(jar, fontEntry);
	}

	@Override
	protected InputStream openFontsDir() throws IOException {
		// Unlike the file-based version, this performs no readability check: the entry exists or
		// the method throws.
		ZipEntry fontsDirEntry = jar.getEntry(FONTS_DIR);
		if (fontsDirEntry != null) {
			return jar.getInputStream(fontsDirEntry);
		}
		throw new FileNotFoundException(FONTS_DIR + " does not exist: " + jar.getName());
	}

	@Override
	@Nullable
	protected InputStream openFontsAli() throws IOException { /*
		  Check for the fonts.ali file.
		*/

		ZipEntry fontsAliEntry = jar.getEntry(FONTS_ALI);
		if (fontsAliEntry != null) {
			// As in FontDirectory, fonts.ali is tried first, then fonts.alias, and null means
			// neither exists.
			return jar.getInputStream(fontsAliEntry);
		}

		/*
		  Check for the fonts.alias file.
		*/
		ZipEntry fontsAliasEntry = jar.getEntry(FONTS_ALIAS);
		if (fontsAliasEntry != null) {
			return jar.getInputStream(fontsAliasEntry);
		}

		/*
		  Did not find either fonts.ali or fonts.alias
		*/
		return null;
	}
}
