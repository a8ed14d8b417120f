/*
 * Plain holder for a parsed fonts.dir: a list of entries, each pairing a font file name with its
 * XLFD names. Lists are stored and returned as given, so callers share them and can change them
 * through the getters.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The contents of a fonts.dir file: one entry per font file, with the font names (XLFDs) that
 * the file provides, in file order.
 */
public class FontsDir {

	public FontsDir() {
		// Starts with an empty ArrayList, so entries can be added through getEntries.
		this( new ArrayList<Entry>() );
	}
	
	public FontsDir( List<Entry> entries ) {
		this.entries = entries;
	}
	
	public List<Entry> getEntries() {
		return entries;
	}
	
	private final List<Entry> entries;
	
	public static class Entry {
		public Entry(String fileName, List<String> xlfds) {
			this.fileName = fileName;
			this.xlfds = xlfds;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public List<String> getXlfds() {
			return xlfds;
		}
		
		/**
		 * Value equality on the file name and the name list, either of which may be null; hashCode
		 * uses the same two fields.
		 */
		@Override public boolean equals(@Nullable Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
	
			Entry entry = (Entry) o;
	
			if (fileName != null ? !fileName.equals(entry.fileName) : entry.fileName != null) return false;
			if (xlfds != null ? !xlfds.equals(entry.xlfds) : entry.xlfds != null) return false;
	
			return true;
		}
	
		@Override public int hashCode() {
			int result = fileName != null ? fileName.hashCode() : 0;
			result = 31 * result + (xlfds != null ? xlfds.hashCode() : 0);
			return result;
		}
		
		private final String fileName;
		private final List<String> xlfds;
	}
}
