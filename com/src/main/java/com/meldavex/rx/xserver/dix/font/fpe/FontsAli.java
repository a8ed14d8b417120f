package com.meldavex.rx.xserver.dix.font.fpe;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * This class represents a collection of font aliases from the fonts.ali file.
 * 
 * This maintains them in the order they were read in.
 * 
 * A line holding only "FILE_NAMES_ALIASES" sets a flag instead of adding an alias.
 */
public class FontsAli {

	/**
	 * Starts with an empty mutable list, so the reader can append entries through getEntries().
	 */
	public FontsAli() {
		this( new ArrayList<Entry>() );
	}
	
	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show up here. The
	 * file-name flag starts false.
	 */
	public FontsAli( List<Entry> entries ) {
		this.entries = entries;
		this.fileNameAliases = false;
	}
	
	/**
	 * Returns the live list in file order; nothing removes duplicates, so an alias can appear more
	 * than once.
	 */
	public List<Entry> getEntries() {
		return entries;
	}
	
	public boolean isFileNameAliases() {
		return fileNameAliases;
	}
	
	/**
	 * One-way switch; nothing in this class sets the flag back to false.
	 */
	public void setFileNameAliases() {
		this.fileNameAliases = true;
	}
	
	private final List<Entry> entries;
	private boolean fileNameAliases;
	
	public static class Entry {
		public Entry(String alias, String fontName) {
			this.alias = alias;
			this.fontName = fontName;
		}
		
		public String getAlias() {
			return alias;
		}
		
		public String getFontName() {
			return fontName;
		}
		
		/**
		 * Both fields are compared null-safely, and hashCode uses the same two fields.
		 */
		@Override public boolean equals(@Nullable Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
	
			Entry entry = (Entry) o;
	
			if (alias != null ? !alias.equals(entry.alias) : entry.alias != null) return false;
			if (fontName != null ? !fontName.equals(entry.fontName) : entry.fontName != null) return false;
	
			return true;
		}
	
		@Override public int hashCode() {
			int result = alias != null ? alias.hashCode() : 0;
			result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
			return result;
		}
		
		private final String alias;
		private final String fontName;
	}
	
}
