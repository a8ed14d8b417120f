/*
 * An immutable value that pairs a font-open status with an optional opened font and an optional
 * alias name. The no-argument form stands for a BadFontName failure with neither.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result + maybe a font
 */
public class OpenFontResult implements Serializable {
	
	public final @NotNull FontResult result;
	public final @Nullable Font font;
	public final @Nullable FontName aliasName;
	
	public OpenFontResult() {
		this.result = FontResult.BadFontName;
		this.font = null;
		this.aliasName = null;
	}
	
	public OpenFontResult( @NotNull FontResult result, @Nullable Font font, @Nullable FontName aliasName ) {
		this.result = result;
		this.font = font;
		this.aliasName = aliasName;
	}
	
	/**
	 * Only the status is printed; the font and the alias name are left out.
	 */
	@Override public String toString() {
		return result.toString();
	}

	/**
	 * Equality covers all three fields. hashCode mixes the same three fields with multiplier 31,
	 * so equal results have equal hashes.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OpenFontResult that = (OpenFontResult) o;

		if (result != that.result) return false;
		if (aliasName != null ? !aliasName.equals(that.aliasName) : that.aliasName != null) return false;
		if (font != null ? !font.equals(that.font) : that.font != null) return false;

		return true;
	}

	@Override public int hashCode() {
		int hash = result.hashCode();
		hash = 31 * hash + (font != null ? font.hashCode() : 0);
		hash = 31 * hash + (aliasName != null ? aliasName.hashCode() : 0);
		return hash;
	}
}
