package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**Font property scaler for Bitmap font engine
 *
 */
public class BitmapPropertyScaler implements IPropertyScaler
{
	private static final Logger logger = LogManager.getLogger();

	// One entry for each type of scaling to be applied to a font property
	private enum ScaleType
	{
		ATOM,                   // Use string as-is
		TRUNCATE_ATOM,          // Use string up to first '['
		PIXEL_SIZE,             // Use resample.pixel_matrix[3]
		POINT_SIZE,             // Use resample.point_matrix[3]
		RESOLUTION_X,           // Use resample.x
		RESOLUTION_Y,           // Use resample.y
		AVERAGE_WIDTH,          // Use resample.width
		SCALED_X,               // Multiply value by rescale_x
		SCALED_Y,               // Multiply value by rescale_y
		UNSCALED,               // Don't scale
		FONT_NAME,              // Use new font name being constructed
		RAW_ASCENT,             // Multiply value by the Y scale direction
		RAW_DESCENT,            // Multiply value by the Y scale direction
		RAW_PIXEL_SIZE,         // Fixed raw pixel size
		RAW_POINT_SIZE,         // Raw point size computed from the Y resolution
		RAW_AVERAGE_WIDTH,      // Backwards scaled M average width
		UN_COMPUTED
	}

	/**
	 * Pairs a property name with the rule that derives its value in the scaled font.
	 */
	private static class ScaledFontProp
	{
		private final String name;                  // Name of property
		private final ScaleType type;               // Type of scaling to be used for property

		ScaledFontProp(String name, ScaleType type)
		{
			this.name = name;
			this.type = type;
		}
	}

	// Table of font name properties that need scaling
	private static final ScaledFontProp fontNamePropTable[] =
			{
					new ScaledFontProp("FOUNDRY", ScaleType.ATOM),
					new ScaledFontProp("FAMILY_NAME", ScaleType.ATOM),
					new ScaledFontProp("WEIGHT_NAME", ScaleType.ATOM),
					new ScaledFontProp("SLANT", ScaleType.ATOM),
					new ScaledFontProp("SETWIDTH_NAME", ScaleType.ATOM),
					new ScaledFontProp("ADD_STYLE_NAME", ScaleType.ATOM),
					new ScaledFontProp("PIXEL_SIZE", ScaleType.PIXEL_SIZE),
					new ScaledFontProp("POINT_SIZE", ScaleType.POINT_SIZE),
					new ScaledFontProp("RESOLUTION_X", ScaleType.RESOLUTION_X),
					new ScaledFontProp("RESOLUTION_Y", ScaleType.RESOLUTION_Y),
					new ScaledFontProp("SPACING", ScaleType.ATOM),
					new ScaledFontProp("AVERAGE_WIDTH", ScaleType.AVERAGE_WIDTH),
					new ScaledFontProp("CHARSET_REGISTRY", ScaleType.ATOM),
					new ScaledFontProp("CHARSET_ENCODING", ScaleType.TRUNCATE_ATOM),
					new ScaledFontProp("FONT", ScaleType.FONT_NAME),
					new ScaledFontProp("RAW_ASCENT", ScaleType.RAW_ASCENT),
					new ScaledFontProp("RAW_DESCENT", ScaleType.RAW_DESCENT),
					new ScaledFontProp("RAW_PIXEL_SIZE", ScaleType.RAW_PIXEL_SIZE),
					new ScaledFontProp("RAW_POINT_SIZE", ScaleType.RAW_POINT_SIZE),
					new ScaledFontProp("RAW_AVERAGE_WIDTH", ScaleType.RAW_AVERAGE_WIDTH)
			};

	// Table of font properties that need scaling (other than the ones in the above font name table)
	private static final ScaledFontProp fontPropTable[] =
			{
					new ScaledFontProp("MIN_SPACE", ScaleType.SCALED_X),
					new ScaledFontProp("NORM_SPACE", ScaleType.SCALED_X),
					new ScaledFontProp("MAX_SPACE", ScaleType.SCALED_X),
					new ScaledFontProp("END_SPACE", ScaleType.SCALED_X),
					new ScaledFontProp("AVG_CAPITAL_WIDTH", ScaleType.SCALED_X),
					new ScaledFontProp("AVG_LOWERCASE_WIDTH", ScaleType.SCALED_X),
					new ScaledFontProp("QUAD_WIDTH", ScaleType.SCALED_X),
					new ScaledFontProp("FIGURE_WIDTH", ScaleType.SCALED_X),
					new ScaledFontProp("SUPERSCRIPT_X", ScaleType.SCALED_X),
					new ScaledFontProp("SUPERSCRIPT_Y", ScaleType.SCALED_Y),
					new ScaledFontProp("SUBSCRIPT_X", ScaleType.SCALED_X),
					new ScaledFontProp("SUBSCRIPT_Y", ScaleType.SCALED_Y),
					new ScaledFontProp("SUPERSCRIPT_SIZE", ScaleType.SCALED_Y),
					new ScaledFontProp("SUBSCRIPT_SIZE", ScaleType.SCALED_Y),
					new ScaledFontProp("SMALL_CAP_SIZE", ScaleType.SCALED_Y),
					new ScaledFontProp("UNDERLINE_POSITION", ScaleType.SCALED_Y),
					new ScaledFontProp("UNDERLINE_THICKNESS", ScaleType.SCALED_Y),
					new ScaledFontProp("STRIKEOUT_ASCENT", ScaleType.SCALED_Y),
					new ScaledFontProp("STRIKEOUT_DESCENT", ScaleType.SCALED_Y),
					new ScaledFontProp("CAP_HEIGHT", ScaleType.SCALED_Y),
					new ScaledFontProp("X_HEIGHT", ScaleType.SCALED_Y),

					// The following do not need to be scaled
					new ScaledFontProp("ITALIC_ANGLE", ScaleType.UNSCALED),
					new ScaledFontProp("RELATIVE_SETWIDTH", ScaleType.UNSCALED),
					new ScaledFontProp("RELATIVE_WEIGHT", ScaleType.UNSCALED),
					new ScaledFontProp("WEIGHT", ScaleType.UNSCALED),
					new ScaledFontProp("DESTINATION", ScaleType.UNSCALED),
					new ScaledFontProp("PCL_FONT_NAME", ScaleType.UNSCALED),
					new ScaledFontProp("_ADOBE_POSTSCRIPT_FONTNAME", ScaleType.UNSCALED)
			};

	// Table of "rawfont" properties to add for the raw (unscaled) version of each scaled property
	private static final ScaledFontProp rawFontPropTable[] =
			{
					new ScaledFontProp("RAW_MIN_SPACE", ScaleType.ATOM),
					new ScaledFontProp("RAW_NORM_SPACE", ScaleType.ATOM),
					new ScaledFontProp("RAW_MAX_SPACE", ScaleType.ATOM),
					new ScaledFontProp("RAW_END_SPACE", ScaleType.ATOM),
					new ScaledFontProp("RAW_AVG_CAPITAL_WIDTH", ScaleType.ATOM),
					new ScaledFontProp("RAW_AVG_LOWERCASE_WIDTH", ScaleType.ATOM),
					new ScaledFontProp("RAW_QUAD_WIDTH", ScaleType.ATOM),
					new ScaledFontProp("RAW_FIGURE_WIDTH", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUPERSCRIPT_X", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUPERSCRIPT_Y", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUBSCRIPT_X", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUBSCRIPT_Y", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUPERSCRIPT_SIZE", ScaleType.ATOM),
					new ScaledFontProp("RAW_SUBSCRIPT_SIZE", ScaleType.ATOM),
					new ScaledFontProp("RAW_SMALL_CAP_SIZE", ScaleType.ATOM),
					new ScaledFontProp("RAW_UNDERLINE_POSITION", ScaleType.ATOM),
					new ScaledFontProp("RAW_UNDERLINE_THICKNESS", ScaleType.ATOM),
					new ScaledFontProp("RAW_STRIKEOUT_ASCENT", ScaleType.ATOM),
					new ScaledFontProp("RAW_STRIKEOUT_DESCENT", ScaleType.ATOM),
					new ScaledFontProp("RAW_CAP_HEIGHT", ScaleType.ATOM),
					new ScaledFontProp("RAW_X_HEIGHT", ScaleType.ATOM)
			};

	@Nullable
	private List<FontProp> fontProps = null;
	@Nullable
	private FontInfo fontInfo = null;
	private String fontName = "";
	private FontScalable vals = null;
	private double xScaleFactor = 0;
	private double yScaleFactor = 0;
	private double xScaleDirection = 0;
	private double yScaleDirection = 0;
	private long sWidth = 0;

	/**Returns a set of properties for a scaled font instance based on the properties for scaling from the source font.
	 * This method should be called AFTER the actual scaling of the glyphs has been successfully completed.
	 * @param aSourceFont	Source font to be scaled
	 * @param aFontName New XLFD font name
	 * @param aScalableVals Computed scaling values
	 * @param aScaleFactorX Per-X axis scaling factor
	 * @param aScaleFactorY Per-Y axis scaling factor
	 * @param aScaleDirectionX	Per-X axis scaling direction
	 * @param aScaleDirectionY	Per-Y axis scaling direction
	 * @param aMPixelAverageWidth	Backwards scaled M pixel average width
	 * @return Array of font property objects, or null if failed to compute the properties.
	 */
	@Override
	@Nullable
	public FontProp[] computeScaledProperties(Font aSourceFont, String aFontName,
	                                          FontScalable aScalableVals,
	                                          double aScaleFactorX, double aScaleFactorY,
	                                          double aScaleDirectionX, double aScaleDirectionY,
	                                          long aMPixelAverageWidth)
	{
		// Every field is overwritten on each call and read by the helpers below, so one instance
		// must not compute two fonts at the same time.
		fontInfo = aSourceFont.getFontInfo();
		// The size is only an initial capacity; the list grows as name, scaled and raw properties
		// are added.
		fontProps = new ArrayList<>(fontPropTable.length);
		fontName = aFontName;
		vals = aScalableVals;
		xScaleFactor = aScaleFactorX;
		yScaleFactor = aScaleFactorY;
		xScaleDirection = aScaleDirectionX;
		yScaleDirection = aScaleDirectionY;
		sWidth = aMPixelAverageWidth;
		FontProp[] scaledProps = null;

		try
		{
			makeScaledProperties();
			makeRawProperties();
			scaledProps = fontProps.toArray(new FontProp[fontProps.size()]);
		}
		catch (Exception e)
		{
			 // Any failure, such as a name that is not XLFD or a table index out of range, returns
			 // null and discards the partly built list.
			 logger.error("Failed to compute scaled properties!", e);
		}
		return scaledProps;
	}

	/**Creates a set of font name properties.
	 * Based on bdfComputeFontNameFromInstance() in bdfscale.c in the Xserver code
	 * @throws Exception	If xlfd name for source font is invalid
	 */
	private void makeScaledProperties() throws Exception
	{
		// Parse the source font name
		// Use Java split() method instead of the "xx, tmp, xxx" token style used in the C code
		String[] xlfdParts = fontName.split("-");
		// A valid name starts with '-' and has 14 fields, so split gives 15 parts with an empty
		// first part, e.g. "-misc-fixed-medium-r-normal--13-120-75-75-c-70-iso8859-1". Empty inner
		// fields such as ADD_STYLE_NAME are kept, but split drops trailing empty strings, so a
		// name whose last field is empty is rejected.
		if (xlfdParts.length != 15 || xlfdParts[0].length() != 0)
			throw new Exception("Font name \"" + fontName + "\" is not a valid XLFD name!");

		// Go through the table and set each property appropriately
		for (int propIndex = 0; propIndex < fontNamePropTable.length; propIndex++)
		{
			// Entry propIndex reads XLFD field propIndex + 1, skipping the empty part before the
			// leading '-'. Every ATOM and TRUNCATE_ATOM entry must therefore sit among the first
			// 14 table entries in XLFD field order; later entries never index xlfdParts, which has
			// only 15 parts.
			String nameAtom = fontNamePropTable[propIndex].name;
			assert fontProps != null;  // It won't be null here - initialized before this method is called
			assert fontInfo != null;   // It won't be null here - initialized before this method is called
			switch (fontNamePropTable[propIndex].type)
			{
				case ATOM:              // use string as-is
					fontProps.add(new FontProp(nameAtom, xlfdParts[propIndex + 1]));
					break;

				// Use string up to (but not including) '['
				case TRUNCATE_ATOM:     // use string up a '['
					String valueAtom = xlfdParts[propIndex + 1];
					// For example "1[65 70]" becomes "1"; a value without '[' is kept whole.
					int bracket = valueAtom.indexOf('[');
					if (bracket >= 0)
						valueAtom = valueAtom.substring(0, bracket);
					fontProps.add(new FontProp(nameAtom, valueAtom));
					break;

				case PIXEL_SIZE:		// use scaled pixel size
				{
					FontProp e = new FontProp(nameAtom, ScalingUtil.roundValue(vals.getPixelMatrix().getVals()[3]));
					assert fontProps != null;  // Already checked - guarantees fontProps is not null
					fontProps.add(e);
					break;
				}

				case POINT_SIZE:		// use scaled point size
				{
					// The point matrix holds points and the property holds tenths of a point: 12.0
					// becomes 120.
					FontProp e = new FontProp(nameAtom, ScalingUtil.roundValue(vals.getPointMatrix().getVals()[3] * 10f));
					assert fontProps != null;  // Already checked - guarantees fontProps is not null
					fontProps.add(e);
					break;
				}

				case RESOLUTION_X:		// use scaled X resolution
					fontProps.add(new FontProp(nameAtom, vals.getX()));
					break;

				case RESOLUTION_Y:		// use scaled Y resolution
					fontProps.add(new FontProp(nameAtom, vals.getY()));
					break;

				case AVERAGE_WIDTH:		// use scaled average width
					fontProps.add(new FontProp(nameAtom, vals.getWidth()));
					break;

				case FONT_NAME:     // use long name format
					fontProps.add(new FontProp(nameAtom, fontName));
					break;

				case RAW_ASCENT:
					// The cast truncates toward zero rather than rounding: 12.9 becomes 12.
					fontProps.add(new FontProp(nameAtom, (int) (fontInfo.getFontAscent() * yScaleDirection)));
					break;
				case RAW_DESCENT:
					fontProps.add(new FontProp(nameAtom, (int) (fontInfo.getFontDescent() * yScaleDirection)));
					break;

				// The raw point size, pixel size and average width are computed directly here rather than
				// by backwards scaling a default scaled instance.
				case RAW_POINT_SIZE:
				{
					// A Y resolution of 75 gives 963.6 + 0.5, truncated to 964. Only the Y
					// resolution is read. A Y resolution of 0 gives Integer.MAX_VALUE, since the
					// double division yields infinity.
					double val = 72270.0 / vals.getY() + 0.5;         // x_resolution must be same
					fontProps.add(new FontProp(nameAtom, (int) val));
					break;
				}

			case RAW_PIXEL_SIZE:
				fontProps.add(new FontProp(nameAtom, 1000));
				break;

			case RAW_AVERAGE_WIDTH:
				// The long is narrowed to int without a range check.
				fontProps.add(new FontProp(nameAtom, (int) sWidth));
				break;

			// No name table entry uses these types, so they add nothing here.
			case UN_COMPUTED:       // No special computation needed
			case SCALED_X:          // These cases will be determined by the properties in the raw font
			case SCALED_Y:
			case UNSCALED:
				break;
			}
		}
	}

	/**Computes and adds scaled and raw font property values based on values from the source font's corresponding properties.
	 * Based on bdfComputeRawProperties() in bdfscale.c in the Xserver code
	 */
	private void makeRawProperties()
	{
		assert fontInfo != null;
		// Source properties with no entry in fontPropTable are dropped. Each match adds its own
		// entries, so a property repeated in the source is repeated in the result.
		for (IFontProperty fontInfoProp : fontInfo.getProps())
		{
			// See if source font property is one that needs scaling
			for (int i=0; i<fontPropTable.length; i++)
			{
				// Names are compared exactly, including case.
				if (fontPropTable[i].name.equals(fontInfoProp.getName()))
				{
					// Compute scaled and raw values based on scale factors and type
					int value = 0;
					double rawFactor = 0;
					switch (fontPropTable[i].type)
					{
						case SCALED_X:
							// A factor of 1.5 and a source value of 7 give 10.5, rounded to 11.
							value = ScalingUtil.roundValue(xScaleFactor * fontInfoProp.getIntValue());
							rawFactor = xScaleDirection;
							break;

						case SCALED_Y:
							value = ScalingUtil.roundValue(yScaleFactor * fontInfoProp.getIntValue());
							rawFactor = yScaleDirection;
							break;

						case UNSCALED:
						{
							// Just add the property, as is
							assert fontProps != null;  // It is initialized before this method is called
							fontProps.add(new FontProp(fontInfoProp));
							break;
						}

						// The table holds only SCALED_X, SCALED_Y and UNSCALED. Any other type
						// added to it would reach the block below with value 0 and rawFactor 0.
						default:
							break;
					}

					// Add scaled and raw versions of the font property
					if (fontPropTable[i].type != ScaleType.UNSCALED)
					{
						assert fontProps != null;   // It is initialized before this method is called
						fontProps.add(new FontProp(fontInfoProp.getName(), value));
						// The raw name comes from rawFontPropTable at the same index, so its 21
						// entries must match fontPropTable's scaled entries one for one. A scaled
						// entry placed after the UNSCALED ones would index past its end and make
						// the whole call return null. Example: rawFactor 76.92 and a source value
						// of 2 give 153.8, rounded to 154.
						fontProps.add(new FontProp(rawFontPropTable[i].name, ScalingUtil.roundValue(rawFactor * fontInfoProp.getIntValue())));
					}
				}
			}
		}
	}



}
