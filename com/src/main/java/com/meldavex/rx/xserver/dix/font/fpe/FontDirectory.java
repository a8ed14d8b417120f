/*
 * Reads a font directory on disk: its fonts.dir index, an optional alias file, and the font files
 * it names. Subclasses change where these come from by overriding openFontsDir, openFontsAli and
 * getFontStream, and may add cleanup in closed. The parsing methods are final, so every source is
 * read the same way once opened. Closing happens once, however many times close is called.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;
import com.meldavex.rx.xserver.dix.font.stream.FileFontStream;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
  Base class for reading the files from a font directory.
*/
public class FontDirectory {

	@NotNull
	protected static final String FONTS_DIR = "fonts.dir";
	@NotNull
	protected static final String FONTS_ALI = "fonts.ali";
	@NotNull
	protected static final String FONTS_ALIAS = "fonts.alias";

	private static final int BLOCK_SIZE = 4096;

	@NotNull
	private final File location;

	@NotNull
	private final AtomicBoolean closed;
	@NotNull
	private final DestructVerifier destructVerifier;

	@NotNull
	public static FontDirectory openDirectory(@NotNull File directory) throws IOException {
		// Checks both the directory and its fonts.dir up front, so a directory without an index
		// fails here with FileNotFoundException rather than later.
		if (directory.exists() && directory.isDirectory()) {
			File fontsDirFile = new File(directory, FONTS_DIR);
			if (fontsDirFile.exists() && fontsDirFile.isFile()) {
				return new FontDirectory(directory);
			}
			throw new FileNotFoundException("Font directory does not contain a fonts.dir file: " + directory.getAbsolutePath());
		}

		throw new FileNotFoundException("Font directory does not exist: " + directory.getAbsolutePath());
	}

	protected FontDirectory(@NotNull File location) {
		this.closed = new AtomicBoolean(false);

		this.location = location;
		destructVerifier = DebugFactory.buildDestructVerifier(this);
	}

	@NotNull
	public final File getLocation() {
		return location;
	}

	@NotNull
	public final FontsDir getFontsDir() throws IOException {
		FontsDir fontsDir;

		InputStream fontsDirInputStream = openFontsDir();
		try {
			// The stream is closed in the finally block whether parsing succeeds or throws.
			fontsDir = FontsDirReader.read(fontsDirInputStream);
		}
		finally {
			Closer.close(fontsDirInputStream);
		}

		return fontsDir;
	}

	public final FontsAli getFontsAli() throws IOException {
		InputStream fontsAliInputStream = openFontsAli();
		// With neither alias file present, an empty FontsAli is returned instead of null, so
		// callers need no null check.
		if (fontsAliInputStream != null) {
			try { /*
				  Read the fonts.ali file if it exists.
				*/
				FontsAliReader reader = new FontsAliReader();
				return reader.read(fontsAliInputStream);
			}
			finally {
				Closer.close(fontsAliInputStream);
			}
		}
		else {
			return new FontsAli();
		}
	}

	public IFontStream getFontStream(String fontFileName) throws FileNotFoundException {
		File fontFile = new File(location, fontFileName);
		// Each failed check throws FileNotFoundException with its own message, which
		// DirectoryFontCollection catches to skip that entry.
		if (!fontFile.exists()) {
			throw new FileNotFoundException("Font file does not exist: " + fontFile.getAbsolutePath());
		}
		if (!fontFile.isFile()) {
			throw new FileNotFoundException("Font file is not a file: " + fontFile.getAbsolutePath());
		}
		if (!fontFile.canRead()) {
			throw new FileNotFoundException("Font file is not readable: " + fontFile.getAbsolutePath());
		}
		else {
			return new FileFontStream(fontFile);
		}
	}

	public final byte[] getFontBits(String fontFileName) throws IOException {
		byte[] buffer;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The stream is opened before the try, so if opening fails there is nothing for the
		// finally block to close.
		InputStream is = getFontStream(fontFileName).getInputStream();
		try {
			buffer = new byte[FontDirectory.BLOCK_SIZE];
			int bytesRead = is.read(buffer);
			// Copies in 4096-byte blocks until read returns -1. A 10000-byte file takes reads of
			// 4096, 4096 and 1808 bytes.
			while (bytesRead != -1) {
				os.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}
			return os.toByteArray();
		}
		finally {
			Closer.close(is);
		}
	}

	public final void close() {
		// getAndSet lets only the first call run the closed hook and mark destruction; later calls
		// do nothing.
		if (!closed.getAndSet(true)) {
			closed();
			destructVerifier.destructed();
		}
	}

	/**
	 * Hook for subclasses to release their own resources; called at most once.
	 */
	protected void closed() {
	}

	protected InputStream openFontsDir() throws IOException {
		File fontsDirFile = new File(location, FONTS_DIR);
		if (fontsDirFile.exists() && fontsDirFile.isFile()) {
			if (fontsDirFile.canRead()) {
				return new FileInputStream(fontsDirFile);
			}
			throw new FileNotFoundException("fonts.dir is not readable: " + fontsDirFile.getAbsolutePath());
		}
		throw new FileNotFoundException("fonts.dir does not exist: " + fontsDirFile.getAbsolutePath());
	}

	@Nullable
	protected InputStream openFontsAli() throws IOException { /*
		  Check for the fonts.ali file.
		*/
		File fontsAliFile = new File(location, FONTS_ALI);
		// fonts.ali wins over fonts.alias when both exist.
		if (fontsAliFile.exists()) {
			return new FileInputStream(fontsAliFile);
		}

		/*
		  Check for the fonts.alias file.
		*/
		File fontsAliasFile = new File(location, FONTS_ALIAS);
		if (fontsAliasFile.exists()) {
			return new FileInputStream(fontsAliasFile);
		}

		/*
		  Did not find either fonts.ali or fonts.alias
		*/
		return null;
	}
}
