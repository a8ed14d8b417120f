/*
 * Turns a font directory's parsed fonts.dir and alias entries into the font tables of
 * AbstractFontCollection. Building is deferred to createFontTables, which consumes each parsed
 * input once and then hands off to the superclass. Closing the collection also closes the
 * underlying directory.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class DirectoryFontCollection extends AbstractFontCollection {

	private static final Logger logger = LogManager.getLogger();

	private final FontDirectory directory;
	@Nullable
	private FontsDir fontsDir;
	@Nullable
	private FontsAli fontsAli;

	public DirectoryFontCollection(FontDirectory directory, FontsDir fontsDir, FontsAli fontsAli, FontResolution defaultResolution, boolean unscaled) {
		super(defaultResolution, unscaled);

		this.directory = directory;
		this.fontsDir = fontsDir;
		this.fontsAli = fontsAli;
	}

	public File getLocation() {
		return directory.getLocation();
	}

	/**
	 * Synchronized, and each parsed input is nulled after use, so repeated or concurrent calls add
	 * fonts and aliases only once.
	 */
	@Override
	public synchronized void createFontTables() {
		if (fontsDir != null) {
			for (FontsDir.Entry entry : fontsDir.getEntries()) {
				try {
					// One stream is opened per file and shared by all XLFD names listed for it.
					IFontStream fontStream = directory.getFontStream(entry.getFileName());
					for (String xlfd : entry.getXlfds()) {
						this.addFont(xlfd, fontStream);
					}
				}
				catch (FileNotFoundException ignore) { //Font stream didn't exist.
					logger.warn("Font file " + entry.getFileName() + " not found in " + this.getLocation());
				}
			}
			fontsDir = null;
		}

		// Aliases are added after all fonts, so they can resolve against names already in the
		// tables.
		if (fontsAli != null) {
			for (FontsAli.Entry entry : fontsAli.getEntries()) {
				this.addAlias(entry.getAlias(), entry.getFontName());
			}
			assert fontsAli != null;
			if (fontsAli.isFileNameAliases()) {
				this.addFileNameAliases();
			}
			fontsAli = null;
		}

		super.createFontTables();
	}

	@Override
	public void closed() {
		super.closed();
		directory.close();
	}
}
