/*
 * Holds font names in insertion order and drops duplicate names, checking each new name against a
 * set of name strings.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontNameCollection<Type extends IHasFontName & Serializable> implements Serializable {

	@NotNull
	protected final List<Type> names;
	/**
	 * Only speeds up duplicate checks and is left out of equality, which depends on the list
	 * alone.
	 */
	@OmitFromEqualsAndHashCode
	@NotNull
	private final Set<String> set;

	public FontNameCollection() {
		names = new ArrayList<>();
		set = new HashSet<>();
	}

	@NotNull
	public List<Type> getNames() {
		return names;
	}

	/**
	 * Returns 1 when added and 0 for a duplicate name, so callers can add up how many names were
	 * new.
	 */
	public int addName(@NotNull Type name) {
		String fontName = name.getFontName().getName();
		if (!set.contains(fontName)) {
			names.add(name);
			set.add(fontName);
			return 1;
		}
		return 0;
	}

	/**
	 * Collections.sort is stable, so each group keeps its order: [scalable A, bitmap B, scalable
	 * C, bitmap D] becomes [B, D, A, C].
	 */
	public void placeScalableFontsAtEndOfList() {
		Comparator<Type> scalableFontSortComparator = new Comparator<Type>() {
			@Override
			public int compare(Type o1, Type o2) {
				boolean isFont1Scalable = isScalableFont(o1.getFontName());
				boolean isFont2Scalable = isScalableFont(o2.getFontName());

				if (isFont1Scalable == isFont2Scalable) {
					return 0;
				}

				return isFont1Scalable ? 1 : -1;
			}
		};

		Collections.sort(names, scalableFontSortComparator);
	}

	private boolean isScalableFont(FontName fontName) {
		FontScalable fontScalable = new FontScalable();
		// Scalable here means the name parses as a valid XLFD with pixel size, point size or width
		// equal to zero.
		if (fontName.getFontName().isParsedXLFDNameValid(fontScalable, FontXlfdReplace.NONE) && (fontScalable.getPixel() == 0 || fontScalable.getPoint() == 0 || fontScalable.getWidth() == 0)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		FontNameCollection fontNames = (FontNameCollection) obj;

		// Compares the lists in order, so the same names in a different order are not equal.
		return names.equals(fontNames.names);

	}

	@Override
	public int hashCode() {
		return names.hashCode();
	}
}
