/*
 * Wraps a font name, lowercased, together with the count of dashes that separate its fields, and
 * offers three services over it. It matches names against wildcard patterns, using dash counts to
 * cut the search short. It orders names with a comparator that treats embedded digit runs
 * specially. It parses a fifteen-field XLFD name into a FontScalable, optionally rewriting the
 * stored name. A substitution mode other than NONE may replace the stored name. On first use, such
 * a mode may also set the range list from a bracketed charset encoding suffix.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import com.meldavex.rx.xserver.dix.font.fpe.IHasFontName;
import com.meldavex.rx.xserver.dix.font.fs.FSRangeList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontName implements IHasFontName, Serializable {

	// Constants
	public static final double XLFD_N_DIGITS = 3; // encode matrix to 3 digits after the point
	/**
	 * Used in place of '-' in formatted negative numbers, since a plain '-' inside the name would
	 * be read as a field separator.
	 */
	@NotNull  public static final String XLFD_MINUS = "~";

	// Members
	@NotNull private String name;
	@Nullable private String resolvedName;
	/**
	 * Counted once in the constructor from the name given there; it is final and is not recounted
	 * when the name is rewritten.
	 */
	private final int nDashes;
	/**
	 * Stays null until isParsedXLFDNameValid finds a bracketed subset in the charset encoding
	 * field.
	 */
	@Nullable private FSRangeList rangeList;

	/**
	 * Lowercases with the default locale; dashes are counted on the argument, so
	 * "-misc-fixed-medium-r-normal--13-120-75-75-c-70-iso8859-1" gives 14.
	 */
	public FontName(String name) {
		this.name = name.toLowerCase(Locale.getDefault());
		int n = 0;
		for (int i=0; i<name.length(); i++) {           // count attributes
			if (name.charAt (i) == '-') n++;
		}
		nDashes = n;
		rangeList = null;
		resolvedName = null;
	}

	/**
	 * Shares the same FSRangeList instance as the source rather than duplicating it.
	 */
	public FontName(FontName aFontName) {
		this.name = aFontName.name;
		this.nDashes = aFontName.nDashes;
		this.rangeList = aFontName.rangeList;
		this.resolvedName = aFontName.resolvedName;
	}

	@Override
	public FontName getFontName() {return this; }

	@NotNull
	public String getName() {
		return name;
	}

	public int getNDashes() { return nDashes; }

	@Nullable public FSRangeList getRangeList() { return rangeList; }

	@Override public String toString() {return name; }

	@Nullable
	public String getResolvedName() { return resolvedName; }

	public void setResolvedName(@Nullable String aResolvedName) { this.resolvedName = aResolvedName; }

	/*
	 * This comparison does strcmp type comparison except that embedded
	 * digit strings are sorted numerically.
	 */
	public static Comparator<String> getComparator () {
		return new Comparator<String>()
		{
			@Override
			public int compare(String us1, String us2)
			{
				// is_num remembers whether the previous position was inside a common digit run, so
				// the run-length check is made only once, at the start of each run.
				boolean is_num = false, was_num;
				int i1 = 0, i2 = 0;
				// The wrappers return 0 past the end, so a string that runs out compares below any
				// nonzero char, and digit scans stop at the end.
				NullTerminatedString s1=new NullTerminatedString(us1);
				NullTerminatedString s2=new NullTerminatedString(us2);

				while (!(i1 == s1.length() && i2 == s2.length())) {

					/* check for embedded number sequences */
					was_num = is_num;
					is_num = Character.isDigit(s1.charAt(i1)) && Character.isDigit(s2.charAt(i2));

					// For "a10" vs "a9", both have digits at index 1; the scan reaches t=2, where
					// s1 has '0' and s2 has ended, so s1's run is longer and 1 is returned,
					// placing "a10" after "a9". Runs of equal length fall through to the character
					// comparison.
					if (is_num && !was_num) {
						int t1 = i1;
						int t2 = i2;
						while (Character.isDigit(s1.charAt(t1)) && Character.isDigit(s2.charAt(t2))) {
							t1++;
							t2++;
						}

						if (!Character.isDigit(s1.charAt(t1)) && Character.isDigit(s2.charAt(t2))) {
							return -1;
						} else if (Character.isDigit(s1.charAt(t1)) && !Character.isDigit((s2.charAt(t2)))) {
							return 1;
						}
					}
					// Only the low eight bits of each char are compared.
					if (((short) s1.charAt(i1) & 0xff) < ((short) s2.charAt(i2) & 0xff)) {
						return -1;
					} else if (((short) s1.charAt(i1) & 0xff) > ((short) s2.charAt(i2) & 0xff)) {
						return 1;
					}
					i1++;
					i2++;
				}

				// Reached only when both strings end together with every compared char equal.
				return 0;
			}

			/**
			 * This is a convenience class so all strings are treated as if they are null terminated
			 */
			private class NullTerminatedString {
				private final String str;

				private NullTerminatedString(String s) {str=s;}
				public char charAt(int index) {
					if (index >= str.length()) return 0;
					return str.charAt(index);
				}
				public int length() {return str.length();}
			}
		};

	}

	public int nameCompare (FontName fontName)	{ return getComparator().compare(name, fontName.getName()); }

	/**
	 * The pattern's dash count comes from the caller rather than from the pattern object.
	 */
	public boolean isPatternMatch (FontName pattern, int patDashes) {
		final String pat = pattern.getName();

		return isPatternMatch (pat, patDashes, this.name, this.nDashes);
	}

	/**
	 * Recursive matcher in which '-' must meet a literal dash, '?' takes any one char and '*'
	 * takes a run. The remaining dash counts let it fail early, since a string with fewer dashes
	 * left than the pattern cannot match.
	 */
	static boolean isPatternMatch (String pat, int patDashes, String str, int stringDashes) {
		int patIndex = 0;
		int stringIndex = 0;

		if (stringDashes < patDashes)
			return false;

		while(true) {

			// 0 stands for the end of the pattern, as it does for the end of the string below.
			char c = patIndex >= pat.length() ? 0 : pat.charAt(patIndex++);

			char t;
			switch (c) {
			case 0:
				// The pattern is exhausted, so the match holds only if the string is consumed too.
				return stringIndex == str.length();

			case '-':
				t = stringIndex >= str.length() ? 0 : str.charAt(stringIndex++);
				if (t != '-')
					return false;
				patDashes--;
				stringDashes--;
				continue;

			case '?':
				t = stringIndex >= str.length() ? 0 : str.charAt(stringIndex++);
				if (t == '-') {
					stringDashes--;
				}
				continue;

			case '*':
				c = patIndex >= pat.length() ? 0 : pat.charAt(patIndex++);
				// A trailing '*' matches whatever remains.
				if (c == 0) {
					return true;
				}

				// Each later dash in the string is tried as the partner of the pattern dash,
				// recursing on both remainders. For pattern "-*-b" on "-a-x-b", the first try
				// leaves "b" vs "x-b" and fails; the next leaves "b" vs "b" and succeeds. Once the
				// dash counts are equal, no later dash can leave enough.
				if (c == '-') {
					patDashes--;
					while (true) {
						t = stringIndex >= str.length() ? 0 : str.charAt(stringIndex++);
						if (t == '-') {
							stringDashes--;

							if (isPatternMatch (pat.substring (patIndex),
									patDashes, str.substring (stringIndex), stringDashes))
								return true;

							if (stringDashes == patDashes)
								return false;
						} else if (t == 0) return false;
					}

				} else {
					// Each occurrence of c is tried as an anchor. Passing a dash uses one up, and
					// the search fails once fewer dashes remain than the pattern needs.
					while (true) {
						t = stringIndex >= str.length() ? 0 : str.charAt(stringIndex++);
						if (t == c) {
							if (isPatternMatch (pat.substring (patIndex), patDashes,
									str.substring (stringIndex), stringDashes)) {
								return true;
							}
						} else if (t == 0) {
							return false;
						} else if (t == '-') {
							if (stringDashes-- < patDashes)
								return false;
						}
					}
				}

			// An ordinary char must match exactly; the end of the string (0) never does.
			default:
				t = stringIndex >= str.length() ? 0 : str.charAt(stringIndex++);
				if (c != t) {
					return false;
				}
				continue;
			}
		}
	}

	/**
	 * The argument is the candidate and this name is the pattern, using this name's dash count.
	 */
	public boolean isMatchName(String fontName) {
		final FontName fn = new FontName(fontName);
		return fn.isPatternMatch(this, nDashes);
	}

	/**
	 * Splits the name and parses sizes, resolutions and width into a fresh FontScalable. Depending
	 * on subst, it then calls vals.copy(tmpVals), rewrites this.name, or both. Returns false on a
	 * wrong field count or an unparsable size, resolution or width field.
	 */
	public boolean isParsedXLFDNameValid(FontScalable vals, FontXlfdReplace subst) {

		final FontScalable tmpVals = new FontScalable();

		if (subst != FontXlfdReplace.VALUE)
			vals.copy(tmpVals);

		// String.split drops trailing empty strings, so a name ending in '-' yields fewer than 15
		// parts and is rejected.
		final String parts[] = name.split("-");

		// The XLFD name should consist of 15 dash delimited fields, preceded
		// by an empty field (because the name should start with a '-')
		if ((parts.length != 15) || (parts[0].length() != 0)) {
			return false;
		}

		String optionalLeadingAsterisk=parts[0];
		String foundry              =parts[1];
		String familyName           =parts[2];
		String weightName           =parts[3];
		String slant                =parts[4];
		String setWidthName         =parts[5];
		String addStyleName         =parts[6];
		String pixelSize            =parts[7];
		String pointSize            =parts[8];
		String resolutionX          =parts[9];
		String resolutionY          =parts[10];
		String spacing              =parts[11];
		String averageWidth         =parts[12];
		String charsetRegistry      =parts[13];
		String charsetEncoding      =parts[14];


		// Save the XLFD name.
		tmpVals.xlfdName = name;

		//Parse the size fields (and potentially some others) into values.

		if (optionalLeadingAsterisk.length() != 0 && !optionalLeadingAsterisk.equals("*"))
			return false;

		// getMatrix accepts '*', a plain integer, or a bracketed four-number array.
		if (!tmpVals.pixelMatrix.getMatrix(pixelSize)) {
			return(false);
		}

		if (!tmpVals.pointMatrix.getMatrix(pointSize)) {
			return (false);
		}

		try {
			// '*' is stored as -1.
			tmpVals.x     = resolutionX.equals("*") ? -1 : Integer.parseInt(resolutionX);
			tmpVals.y     = resolutionY.equals("*") ? -1 : Integer.parseInt(resolutionY);
			tmpVals.width = averageWidth.equals("*") ? -1 : Integer.parseInt(averageWidth);
		} catch (NumberFormatException nfe) {
			return false;
		}

		// Only a call with subst not NONE, made while rangeList is still null, sets the range
		// list; later calls keep it. The suffix from '[' onward goes to parseRanges, and the
		// encoding keeps only the part before it.
		if ((subst != FontXlfdReplace.NONE) && (rangeList == null)) {
			final int bracket = charsetEncoding.indexOf('[');
			if (bracket >= 0)	{
				tmpVals.valuesSupplied.charSubsetSpecified = true;
				charsetEncoding = charsetEncoding.substring(0, bracket);
				rangeList = FSRangeList.parseRanges(parts[14].substring(bracket));
			}
		}

		// Compute decipoints and pixel
		tmpVals.pixel = (tmpVals.pixelMatrix.vals[3] >= 0) ? (int) (tmpVals.pixelMatrix.vals[3] + 0.5) : (int) (tmpVals.pixelMatrix.vals[3] - 0.5);
		// Both sizes round half away from zero, the point value after multiplying by ten: pixel
		// 12.5 gives 13 and -12.5 gives -13, point 12.04 gives 120 and -12.06 gives -121.
		tmpVals.point = (tmpVals.pointMatrix.vals[3] >= 0) ? (int) (tmpVals.pointMatrix.vals[3] * 10 + 0.5) : (int) (tmpVals.pointMatrix.vals[3] * 10 - 0.5);

		switch (subst) {
		case NONE:
			vals.copy(tmpVals);

			break;

		case STAR:
		case ZERO:
			// The example name with STAR becomes
			// "-misc-fixed-medium-r-normal--*-*-*-*-c-*-iso8859-1". Pixel, point and width take
			// replaceChar, both resolutions are always '*', and an empty spacing becomes '*'.
			char replaceChar= subst == FontXlfdReplace.STAR ? '*' : '0';
			StringBuilder fontName = new StringBuilder(1024);
			fontName.append(optionalLeadingAsterisk).append('-');
			fontName.append(foundry).append('-');
			fontName.append(familyName).append('-');
			fontName.append(weightName).append('-');
			fontName.append(slant).append('-');
			fontName.append(setWidthName).append('-');
			fontName.append(addStyleName).append('-');
			fontName.append(replaceChar).append('-');
			fontName.append(replaceChar).append("-*-*-");
			fontName.append(spacing.length()>0 ? spacing : "*").append('-');
			fontName.append(replaceChar).append('-');
			fontName.append(charsetRegistry).append('-');
			fontName.append(charsetEncoding);

			tmpVals.xlfdName = fontName.toString();

			// !FIXME! How do we replace entries in the FontScalable
			// name parts?

			this.name            = tmpVals.getXlfdName();
			vals.copy(tmpVals);

			break;

		case VALUE:
			/*
			 * Only here is possibly replacing the pixel/point values.
			 ***/

			// Pixel size rules - We only replace if we're talking about a valid
			//                    pixel size.
			if (vals.pixelMatrix.getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED) {
				// A defined pixel setting in vals replaces both the attribute and all four matrix
				// values parsed from the name.
				tmpVals.pixelMatrix.setPixelSizeAttribute(vals.pixelMatrix.getPixelSizeAttribute());
				tmpVals.pixelMatrix.copy(vals.pixelMatrix);
			}

			// Point size rules - We only replace if we're talking about a valid
			//                    point size.
			if (vals.pointMatrix.getPointSizeAttribute() != PointSizeAttribute.UNDEFINED) {
				tmpVals.pointMatrix.setPointSizeAttribute(vals.pointMatrix.getPointSizeAttribute());
				tmpVals.pointMatrix.copy(vals.pointMatrix);
			}

			// X, Y, and Width rules - We only replace if the other is
			//                         supplying a valid (not minus one) value.
			//
			//                         Since the semantics are specific, there
			//                         isn't much value in having this inside
			//                         the FontScalable class.
			if (vals.getX() >= 0) {
				// Resolutions parsed from the name are kept wherever vals holds -1 or another
				// negative value.
				tmpVals.x = vals.getX();
			}
			if (vals.getY() >= 0) {
				tmpVals.y = vals.getY();
			}
			// A width below -1 is taken by magnitude, so -70 becomes 70, while -1 leaves the
			// parsed width.
			if (vals.getWidth() >= 0) {
				tmpVals.width = vals.getWidth();
			} else if (vals.getWidth() < -1) {
				tmpVals.width = -vals.getWidth();
			}

			StringBuilder sb = new StringBuilder(1024);
			sb.append(optionalLeadingAsterisk).append('-');
			sb.append(foundry).append('-');
			sb.append(familyName).append('-');
			sb.append(weightName).append('-');
			sb.append(slant).append('-');
			sb.append(setWidthName).append('-');
			sb.append(addStyleName).append('-');
			// ARRAY matrices are written as four bracketed numbers via xlfdDoubleToText; otherwise
			// vals[3] plus 0.5 is truncated, so 12.6 is written as 13.
			if (tmpVals.pixelMatrix.getPixelSizeAttribute() == PixelSizeAttribute.ARRAY) {
				sb.append('[');
				sb.append(xlfdDoubleToText(tmpVals.pixelMatrix.vals[0])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pixelMatrix.vals[1])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pixelMatrix.vals[2])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pixelMatrix.vals[3])).append(']');
			} else {
				sb.append( (int) (tmpVals.pixelMatrix.vals[3] + 0.5));
			}

			sb.append('-');

			if (tmpVals.pointMatrix.getPointSizeAttribute() == PointSizeAttribute.ARRAY) {
				sb.append('[');
				sb.append(xlfdDoubleToText(tmpVals.pointMatrix.vals[0])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pointMatrix.vals[1])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pointMatrix.vals[2])).append(' ');
				sb.append(xlfdDoubleToText(tmpVals.pointMatrix.vals[3])).append(']');
			} else {
				// The non-array point size is written as vals[3] times ten, rounded.
				sb.append((int) (tmpVals.pointMatrix.vals[3] * 10 + 0.5));
			}

			sb.append('-');

			sb.append(tmpVals.getX()).append('-');
			sb.append(tmpVals.getY()).append('-');
			sb.append(spacing).append('-');
			sb.append(tmpVals.getWidth()).append('-');
			sb.append(charsetRegistry).append('-');
			sb.append(charsetEncoding);

			tmpVals.xlfdName = sb.toString();

			// !FIXME! How do we replace entries in the FontScalable
			// name parts?

			this.name = tmpVals.getXlfdName();
			break;
		}

		return (true);
	}

	/***
	 * Format a double for use in an XLFD name, writing the minus sign
	 * as the XLFD minus.
	 ***/
	static String xlfdDoubleToText(double value) {
		// Builds the pattern "0.0##", which gives at least one and at most three fraction digits,
		// so 2 gives "2.0" and -1.25 gives "~1.25".
		final StringBuilder pattern = new StringBuilder("0.0");
		for (int i = 0; i < XLFD_N_DIGITS - 1; i++) {
			pattern.append('#');
		}
		DecimalFormat df = FontScalable.getUSDecimalFormatter(pattern.toString());

		String txtDouble = df.format(value);

		if (value < 0) {
			txtDouble = txtDouble.replace("-", XLFD_MINUS);
		}

		return (txtDouble);
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// Only default serialization of the fields is performed, in both directions.
		out.defaultWriteObject();

	}
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FontName fontName = (FontName) o;

		// Every field takes part; the range lists are compared with FSRangeList.equals, and nulls
		// are allowed.
		return nDashes == fontName.nDashes && name.equals(fontName.name)
				&&  (rangeList != null ? rangeList.equals(fontName.rangeList) : fontName.rangeList == null)
				&&  (resolvedName != null ? resolvedName.equals(fontName.resolvedName) : fontName.resolvedName == null);
	}

	@Override
	public int hashCode() {
		// Combines the same fields that equals compares, keeping the two consistent.
		int result = name.hashCode();
		result = 31 * result + (resolvedName != null ? resolvedName.hashCode() : 0);
		result = 31 * result + nDashes;
		result = 31 * result + (rangeList != null ? rangeList.hashCode() : 0);
		return result;
	}
}
