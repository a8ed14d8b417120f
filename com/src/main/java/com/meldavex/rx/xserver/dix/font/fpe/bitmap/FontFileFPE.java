/*
 * Answers font open, list and info requests for one font directory or one .jar/.zip archive, held
 * as a FontCollection with a non-scalable table and a scalable table. A request first looks for an
 * exact name in the non-scalable table and, for a full XLFD name, retries with its size fields
 * zeroed. An alias hit returns the alias target with the requested sizes carried over by
 * transferValuesToAlias. On a miss, and only while scaling is enabled, the scalable table is
 * searched: cached scaled instances come first, then bitmap sources, then the entry's renderer.
 * listFontsWithInfo lists names through listFontsImpl and resolves each one, following alias
 * chains.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

import com.meldavex.rx.identifiable.definition.IHasFontScalingEnabled;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.entry.AliasEntry;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.fpe.AliasBehavior;
import com.meldavex.rx.xserver.dix.font.fpe.DirectoryFontCollection;
import com.meldavex.rx.xserver.dix.font.fpe.FontCollection;
import com.meldavex.rx.xserver.dix.font.fpe.FontDirectory;
import com.meldavex.rx.xserver.dix.font.fpe.FontJar;
import com.meldavex.rx.xserver.dix.font.fpe.FontNameWithInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontNames;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;
import com.meldavex.rx.xserver.dix.font.fpe.OpenFontResult;
import com.meldavex.rx.xserver.dix.font.fs.FSRangeList;
import com.meldavex.rx.xserver.dix.font.xlfd.FontMatrix;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScaled;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelSizeAttribute;
import com.meldavex.rx.xserver.dix.font.xlfd.PointSizeAttribute;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("DuplicatedCode")
public class FontFileFPE
    extends FontPathElement {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Supplies both name tables and the default resolution used to complete XLFD values; closed()
   * closes it.
   */
  private final FontCollection collection;

  /**
   * Read on every open and list request, so a change takes effect on the next call; create() also
   * passes its negation to the collection once.
   */
  @NotNull
  public IHasFontScalingEnabled hasFontScalingEnabled;

  /**
   * Relative paths are resolved against the font directory from PathPolicy.
   */
  @Nullable
  public static FontFileFPE create(String path, FontResolution defaultFontResolution, IHasFontScalingEnabled hasFontScalingEnabled) {
    return create(PathPolicy.getInstance().getFontDirectory(), path, defaultFontResolution, hasFontScalingEnabled);
  }

  @Nullable
  public static FontFileFPE create(File parent, @NotNull String path, FontResolution defaultResolution, IHasFontScalingEnabled hasFontScalingEnabled) {
    // An absolute path is used as given; a relative one is joined to parent.
    File file = new File(path);
    if (!file.isAbsolute()) {
      file = new File(parent, path);
    }

    FontFileFPE fpe = null;
    // A path that does not exist yields null and logs nothing.
    if (file.exists()) {
      FontDirectory fontDirectory = null;
      try {
        // The extension test uses the path string as passed, not the resolved file, and ignores
        // case, so "Fonts.ZIP" opens as an archive.
        String lowercasePath = path.toLowerCase(Locale.getDefault());
        if (lowercasePath.endsWith(".jar") || lowercasePath.endsWith(".zip")) {
          fontDirectory = FontJar.openJar(file);
        } else {
          fontDirectory = FontDirectory.openDirectory(file);
        }

        FontsDir fontsDir = fontDirectory.getFontsDir();
        FontsAli fontsAli = fontDirectory.getFontsAli();

        // The collection takes a "scaling disabled" flag, so the current setting is inverted here.
        FontCollection collection = new DirectoryFontCollection(fontDirectory, fontsDir, fontsAli, defaultResolution, !hasFontScalingEnabled.isFontScalingEnabled());
        // fpe is assigned before the return so the finally block can tell success from failure and
        // leave the open directory alone.
        return fpe = new FontFileFPE(path, collection, null, hasFontScalingEnabled);

      } catch (IOException e) {
        logger.error("Failed to open font directory: " + file, e);
      } finally {
        // After an IOException, or any exception thrown once the directory is open, the directory
        // is closed; an IOException then leads to a null return.
        if (fpe == null && fontDirectory != null) {
          fontDirectory.close();
        }

      }
    }

    return fpe;
  }

  /**
   * Wraps an existing collection with no existence check; the id is handed to the superclass.
   */
  public static FontFileFPE create(String path, FontCollection collection, UUID fontCollectionId, IHasFontScalingEnabled hasFontScalingEnabled) {
    return new FontFileFPE(path, collection, fontCollectionId, hasFontScalingEnabled);
  }

  protected FontFileFPE(String path, FontCollection collection, @Nullable UUID fontCollectionId, IHasFontScalingEnabled hasFontScalingEnabled) {
    super(path, fontCollectionId);
    this.collection = collection;
    this.hasFontScalingEnabled = hasFontScalingEnabled;
  }

  /**
   * Returns the alias target name, rewritten to carry the requested sizes when the target is a
   * full XLFD name. Non-XLFD targets come back parsed but unchanged. Returns null only when the
   * requested values cannot be completed.
   */
  @Nullable
  private FontName transferValuesToAlias(String entryName, String resolvedName, FontScalable vals) {
    FontName lowerName = new FontName(entryName);
    FontName aliasName = new FontName(resolvedName);

    if (aliasName.getNDashes() == 14) {
      FontScalable tmpVals = new FontScalable();
      FontScalable tmpVals2 = new FontScalable();
      // The working copy keeps the caller's vals unchanged, because the matrix products below
      // write into the pixel and point matrices.
      tmpVals2.copy(vals);

      // The alias name is parsed into tmpVals first and the target name after it, into the same
      // tmpVals; the target is rewritten only if both parses succeed and values were supplied.
      if (lowerName.isParsedXLFDNameValid(tmpVals, FontXlfdReplace.NONE) &&
          tmpVals.valuesSupplied != null &&
          aliasName.isParsedXLFDNameValid(tmpVals, FontXlfdReplace.NONE)) {
        FontMatrix matrix = null;
        double[] tempMatrix = new double[4];

        // Only a target that gives a matrix in exactly one form (pixel array with point undefined,
        // or the reverse) is transformed; any other target is returned as parsed.
        if (tmpVals.getPixelMatrix().getPixelSizeAttribute() == PixelSizeAttribute.ARRAY &&
            tmpVals.getPointMatrix().getPointSizeAttribute() == PointSizeAttribute.UNDEFINED) {
          matrix = tmpVals.getPixelMatrix();
        } else if (tmpVals.getPointMatrix().getPointSizeAttribute() == PointSizeAttribute.ARRAY &&
            tmpVals.getPixelMatrix().getPixelSizeAttribute() == PixelSizeAttribute.UNDEFINED) {
          matrix = tmpVals.getPointMatrix();
        }

        if (matrix != null) {
          // The requested values are completed with the default resolution so that both the point
          // and pixel matrices are filled before they are multiplied.
          if (tmpVals2.completeXLFD(tmpVals2, this.collection.getDefaultResolution())) {
            // Computes target matrix times requested matrix, both stored row-major as [a b c d];
            // e.g. target [2,0,0,1] and point matrix [12,0,0,12] give [24,0,0,12].
            tempMatrix[0] = matrix.getVals()[0] * tmpVals2.getPointMatrix().getVals()[0] + matrix.getVals()[1] * tmpVals2.getPointMatrix().getVals()[2];
            tempMatrix[1] = matrix.getVals()[0] * tmpVals2.getPointMatrix().getVals()[1] + matrix.getVals()[1] * tmpVals2.getPointMatrix().getVals()[3];
            tempMatrix[2] = matrix.getVals()[2] * tmpVals2.getPointMatrix().getVals()[0] + matrix.getVals()[3] * tmpVals2.getPointMatrix().getVals()[2];
            tempMatrix[3] = matrix.getVals()[2] * tmpVals2.getPointMatrix().getVals()[1] + matrix.getVals()[3] * tmpVals2.getPointMatrix().getVals()[3];

            // The products go into tempMatrix first because every term reads all four old values;
            // writing in place would corrupt the later terms.
            tmpVals2.getPointMatrix().getVals()[0] = tempMatrix[0];
            tmpVals2.getPointMatrix().getVals()[1] = tempMatrix[1];
            tmpVals2.getPointMatrix().getVals()[2] = tempMatrix[2];
            tmpVals2.getPointMatrix().getVals()[3] = tempMatrix[3];

            tempMatrix[0] = matrix.getVals()[0] * tmpVals2.getPixelMatrix().getVals()[0] + matrix.getVals()[1] * tmpVals2.getPixelMatrix().getVals()[2];
            tempMatrix[1] = matrix.getVals()[0] * tmpVals2.getPixelMatrix().getVals()[1] + matrix.getVals()[1] * tmpVals2.getPixelMatrix().getVals()[3];
            tempMatrix[2] = matrix.getVals()[2] * tmpVals2.getPixelMatrix().getVals()[0] + matrix.getVals()[3] * tmpVals2.getPixelMatrix().getVals()[2];
            tempMatrix[3] = matrix.getVals()[2] * tmpVals2.getPixelMatrix().getVals()[1] + matrix.getVals()[3] * tmpVals2.getPixelMatrix().getVals()[3];

            tmpVals2.getPixelMatrix().getVals()[0] = tempMatrix[0];
            tmpVals2.getPixelMatrix().getVals()[1] = tempMatrix[1];
            tmpVals2.getPixelMatrix().getVals()[2] = tempMatrix[2];
            tmpVals2.getPixelMatrix().getVals()[3] = tempMatrix[3];

            // Both matrices are marked ARRAY so the VALUE parse writes them into aliasName as
            // matrices.
            tmpVals2.getPixelMatrix().setPixelSizeAttribute(PixelSizeAttribute.ARRAY);
            tmpVals2.getPointMatrix().setPointSizeAttribute(PointSizeAttribute.ARRAY);
            aliasName.isParsedXLFDNameValid(tmpVals2, FontXlfdReplace.VALUE);
          } else {
            // A null name tells callers the alias could not be sized; openFont returns it as is
            // and fontFileAddScalableNames skips the entry.
            aliasName = null;
          }
        }
      }
    }
    return aliasName;
  }

  /**
   * Tries the non-scalable table first, then the scalable path when scaling is enabled. Any result
   * other than BadFontName from the first stage is returned without trying scaling.
   */
  @Override
  public OpenFontResult openFont(String fontName, BitmapFormat format, BitmapSources bitmapSources, FontID id) {
    FontName tmpName;
    FontScalable vals;
    boolean zeroXLFD;
    OpenFontResult result = new OpenFontResult();
    FontEntry entry;

    tmpName = new FontName(fontName);
    vals = new FontScalable();
    // The return value is ignored; this parse only fills vals with whatever fields the name
    // supplies.
    tmpName.isParsedXLFDNameValid(vals, FontXlfdReplace.NONE);
    // Ranges are taken before the ZERO parse below, which rewrites tmpName in place so that the
    // second lookup uses the zeroed form.
    FSRangeList ranges = tmpName.getRangeList();

    entry = this.findNonScalableFontInDirectory(tmpName);
    // Only a full 14-dash XLFD name that parses with zeroed sizes gets the second lookup, so that
    // a sized request can hit a zero-size entry.
    if (entry == null && tmpName.getNDashes() == 14 && tmpName.isParsedXLFDNameValid(vals, FontXlfdReplace.ZERO)) {
      entry = this.findNonScalableFontInDirectory(tmpName);
    }

    if (entry != null) {
      if (entry instanceof BitmapEntry) {
        BitmapEntry bitmap = (BitmapEntry) entry;
        Font font = bitmap.getFont(id);
        result = makeResultAndSetOrigin(font, entry.getFontName().getName(), entry.getFileName(), null);
        if (result.font != null && logger.isDebugEnabled()) {
          assert font != null;
          logger.debug("Found bitmap entry: " + font.getFontName() + " (" + entry.getFileName() + ')');
        }
      } else if (entry instanceof AliasEntry) {
        AliasEntry alias = (AliasEntry) entry;
        // The ranges are put back on vals so that the alias name built below keeps the requested
        // character ranges.
        vals.setRanges(ranges);
        // The alias is not opened here; the caller receives FontNameAlias and the target name,
        // which is null if sizing failed.
        result = new OpenFontResult(FontResult.FontNameAlias, null, transferValuesToAlias(alias.getFontName().getName(), alias.getResolved(), vals));
      }
    }

    if (result.result != FontResult.BadFontName) {
      return result;
    }

    // if it's not in the font dir
    if (this.hasFontScalingEnabled.isFontScalingEnabled()) {
      List<FontEntry> entries = null;
      // if it's a explicit scalable name complete the xlfd info
      // so that the pattern match knows as much as possible
      // if not a scalable name, parse what we can.
      tmpName = new FontName(fontName);
      zeroXLFD = tmpName.isParsedXLFDNameValid(vals, FontXlfdReplace.ZERO);

      // A name that parses with zeroed sizes is searched in zeroed form; otherwise the raw name is
      // searched and the first match's name becomes the name used for bitmap-source matching.
      if (zeroXLFD) {
        entries = this.collection.getScalable().findNameInScalableDir(tmpName, vals);
      } else {
        tmpName = new FontName(fontName);
        entries = this.collection.getScalable().findNameInScalableDir(tmpName, vals);
        if (entries.size() > 0) {
          tmpName = entries.get(0).getFontName();
        }
      }

      if (entries.size() > 0) {
        // Only the first matching scalable entry is tried.
        result = obtainScaledResult(fontName, format, bitmapSources, id, result, tmpName, vals, ranges, entries.get(0));
      }
    }

    return result;
  }

  /**
   * Produces a font from a scalable entry in three stages: cached instance, bitmap sources,
   * renderer. The entry must be a ScalableEntry whose defaults complete vals; otherwise the
   * incoming result is returned unchanged.
   */
  private OpenFontResult obtainScaledResult(String fontName, BitmapFormat format, @Nullable BitmapSources bitmapSources, @NotNull FontID id, OpenFontResult result,
      FontName tmpName, FontScalable vals,
      FSRangeList ranges, FontEntry entry) {
    boolean noSpecificSize = false;
    if (entry instanceof ScalableEntry && vals.completeXLFD(((ScalableEntry) entry).getDefaults(), this.collection.getDefaultResolution())) {
      ScalableEntry scalable = (ScalableEntry) entry;
      FontScaled scaled = null;

      // The cache is consulted only for plain sizes; matrix or wildcard requests always go to
      // bitmap sources and the renderer.
      if (vals.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.ARRAY &&
          vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.ARRAY && !vals.getPixelMatrix().getWildcard() && !vals.getPointMatrix().getWildcard()) {
        scaled = scalable.findScaledInstance(vals, noSpecificSize);
      }

      if (scaled != null) {
        if (scaled.getFont() != null) {
          if (logger.isDebugEnabled()) {
            logger.debug("Retrieved already-scaled instance: " + vals.getXlfdName() + ", " + scaled.getFont().getFontName() + " (" + scalable.getFileName() + ')');
          }
          result = makeResultAndSetOrigin(scaled.getFont(), scalable.getFontName().getName(), scalable.getFileName(), null);
        } else if (scaled.getBitmap() != null) {
          entry = scaled.getBitmap();
          BitmapEntry bitmap = (BitmapEntry) entry;
          Font font = bitmap.getFont(id);
          if (logger.isDebugEnabled()) {
            assert font != null;
            logger.debug("Retrieved scaled bitmap instance: " + vals.getXlfdName() + ", " + font.getFontName() + " (" + entry.getFileName() + ')');
          }
          result = makeResultAndSetOrigin(font, entry.getFontName().getName(), entry.getFileName(), null);
        } else {
          result = new OpenFontResult(FontResult.BadFontName, null, null);
        }
      } else {
        if (bitmapSources != null) {
          // Bitmap sources are given this collection's resolution before matching, so their
          // scaling agrees with the values completed here.
          bitmapSources.setDefaultResolution(this.collection.getDefaultResolution());
          Font font = bitmapSources.matchBitmapSource(this, tmpName, vals, noSpecificSize, id);
          result = makeResultAndSetOrigin(font, entry.getFontName().getName(), entry.getFileName(), null);
          if (result.result == FontResult.Successful && logger.isDebugEnabled()) {
            logger.debug("Searched for " + tmpName.getName() + ", matched bitmap source: " + result.font.getFontName() + " (" + entry.getFileName() + ')');
          }
        }
        // The renderer is used when there are no bitmap sources or they did not succeed.
        if (result.result != FontResult.Successful) {
          // The requested name is lower-cased with a fixed locale so the rendered instance's name
          // does not depend on the default locale.
          vals.setXlfdName(fontName.toLowerCase(Locale.ENGLISH));
          vals.setRanges(ranges);
          Font font = scalable.getRenderer().openScalable(entry, vals, format, bitmapSources, this, id);

          // A font whose first column is past its last column, or whose first row is past its last
          // row, is rejected and the earlier result is kept.
          if (font != null && font.getFirstCol() <= font.getLastCol() && font.getFirstRow() <= font.getLastRow()) {
            result = makeResultAndSetOrigin(font, entry.getFontName().getName(), entry.getFileName(), null);
            // The new font is cached under vals, so a later request with the same plain sizes
            // finds it at the cache check above.
            scalable.addScaledInstance(vals, result.font, null);

            if (logger.isDebugEnabled()) {
              logger.debug("Scaled font: " + vals.getXlfdName() + ", " + font.getFontName() + " (" + entry.getFileName() + ')');
            }
          }
        }
      }
    }
    return result;
  }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void closeFont(FontID aFontID) {
  }

  @Override
  public void closed() {
    // Closes the underlying directory or archive; no lookup should follow.
    this.collection.close();
  }

  @Nullable
  public FontEntry findNonScalableFontInDirectory(FontName fontName) {
    return this.collection.getNonScalable().findNameInDir(fontName);
  }

  @Nullable
  public FontEntry findScalableFontInDirectory(FontName fontName) {
    return this.collection.getScalable().findNameInDir(fontName);
  }

  public Font openBitmap(BitmapEntry entry, FontID fontID) {
    return entry.getFont(fontID);
  }

  /**
   * Adds one concrete name per scalable or alias entry, filling the requested values into the
   * entry's name, and returns the remaining budget. addName's return is subtracted from the
   * budget, so the budget can reach zero or go below it.
   */
  private int fontFileAddScalableNames(FontNames names, List<FontEntry> scaleNames, FontName namePtr, String zeroChars, FontScalable vals, FSRangeList ranges, int maxNames) {
    FontScalable zeroVals = new FontScalable();
    FontScalable tmpVals = new FontScalable();

    for (FontEntry entry : scaleNames) {
      FontName fontName = entry.getFontName();
      // The budget is checked before each entry, so the loop stops at the first entry after it
      // runs out.
      if (maxNames <= 0) {
        return maxNames;
      }
      fontName.isParsedXLFDNameValid(zeroVals, FontXlfdReplace.NONE);
      tmpVals.copy(vals);

      // Entries whose own values cannot complete the request are skipped.
      if (tmpVals.completeXLFD(zeroVals, this.collection.getDefaultResolution())) {
        FontName nameChars = new FontName(fontName.getName());

        // The requested pixel matrix replaces the completed one, except when the request left it
        // undefined as a wildcard while giving a Y resolution; then the completed matrix stays.
        if (!(vals.getPixelMatrix().getPixelSizeAttribute() == PixelSizeAttribute.UNDEFINED && vals.getPixelMatrix().getWildcard() && vals.getY() != 0)) {
          tmpVals.getPixelMatrix().setPixelSizeAttribute(vals.getPixelMatrix().getPixelSizeAttribute());
          tmpVals.getPixelMatrix().getVals()[0] = vals.getPixelMatrix().getVals()[0];
          tmpVals.getPixelMatrix().getVals()[1] = vals.getPixelMatrix().getVals()[1];
          tmpVals.getPixelMatrix().getVals()[2] = vals.getPixelMatrix().getVals()[2];
          tmpVals.getPixelMatrix().getVals()[3] = vals.getPixelMatrix().getVals()[3];
        }
        if (!(vals.getPointMatrix().getPointSizeAttribute() == PointSizeAttribute.UNDEFINED && vals.getPointMatrix().getWildcard() && vals.getY() != 0)) {
          tmpVals.getPointMatrix().setPointSizeAttribute(vals.getPointMatrix().getPointSizeAttribute());
          tmpVals.getPointMatrix().getVals()[0] = vals.getPointMatrix().getVals()[0];
          tmpVals.getPointMatrix().getVals()[1] = vals.getPointMatrix().getVals()[1];
          tmpVals.getPointMatrix().getVals()[2] = vals.getPointMatrix().getVals()[2];
          tmpVals.getPointMatrix().getVals()[3] = vals.getPointMatrix().getVals()[3];
        }

        // Fields the request left open keep zero in the listed name instead of the completed
        // defaults: a width of zero or less, and a zero X or Y resolution.
        if (vals.getWidth() <= 0) {
          tmpVals.setWidth(0);
        }
        if (vals.getX() == 0) {
          tmpVals.setX(0);
        }
        if (vals.getY() == 0) {
          tmpVals.setY(0);
        }
        tmpVals.setRanges(ranges);
        nameChars.isParsedXLFDNameValid(tmpVals, FontXlfdReplace.VALUE);

        if (!(entry instanceof AliasEntry)) {
          maxNames -= names.addName(nameChars);
          // The entry's own name is also listed when it differs from the filled-in form, matches
          // the pattern and budget remains.
          if (!nameChars.getName().equals(fontName.getName()) && namePtr.isMatchName(fontName.getName()) && maxNames > 0) {
            maxNames -= names.addName(fontName);
          }
        } else {
          // This sets ranges on the caller's vals, which later iterations and the caller share.
          vals.setRanges(ranges);
          // The zeroed pattern serves as the alias-side name, so the target is sized from the
          // request.
          FontName aliasName = transferValuesToAlias(zeroChars, fontName.getName(), vals);

          if (aliasName != null) {
            maxNames -= names.addName(aliasName);

            if (!nameChars.getName().equals(fontName.getName()) && namePtr.isMatchName(fontName.getName()) && maxNames > 0) {
              maxNames -= names.addName(fontName);
            }
          }
        }
      }
    }
    return maxNames;
  }

  @Override
  public FontNames listFonts(String pattern, int maxNames) {
    return listFontsImpl(pattern, maxNames, true);
  }

  /**
   * Lists names matching pattern, up to maxNames. A full XLFD pattern that parses with zeroed
   * sizes gets exact non-scalable names plus filled-in scalable names. Any other pattern gets
   * literal matches from the non-scalable table, then from the scalable table. markAliases selects
   * ListAliasesAndTargetNames rather than NormalAliasBehavior.
   */
  private FontNames listFontsImpl(String pattern, int maxNames, boolean markAliases) {
    int i;
    FontNames names;
    List<FontEntry> namesInScalableDir;
    int directoryMaxCount;
    FontScalable vals;
    FontName zeroName;
    FontName lowerName;
    FSRangeList ranges;
    List<FontEntry> entries;

    names = new FontNames();
    vals = new FontScalable();

    lowerName = new FontName(pattern);
    zeroName = new FontName(pattern);
    if (lowerName.getNDashes() == 14 && zeroName.isParsedXLFDNameValid(vals, FontXlfdReplace.ZERO)) {
      ranges = lowerName.getRangeList();
      // Scalable aliases are ignored in this first pass; the scaling pass below handles them.
      Set<AliasBehavior> set = EnumSet.of(markAliases ? AliasBehavior.ListAliasesAndTargetNames : AliasBehavior.NormalAliasBehavior, AliasBehavior.IgnoreScalableAliases);
      namesInScalableDir = this.collection.getNonScalable().findNamesInScalableDir(lowerName, maxNames, null, set);
      maxNames -= names.addFontEntries(namesInScalableDir);

      if (this.hasFontScalingEnabled.isFontScalingEnabled()) {
        set = EnumSet.of(markAliases ? AliasBehavior.ListAliasesAndTargetNames : AliasBehavior.NormalAliasBehavior);

        entries = this.collection.getScalable().findNamesInScalableDir(zeroName, maxNames, vals, set);
        // Scalable entries are matched against the zeroed pattern, then non-scalable entries are
        // matched again with vals; the second call's remaining budget is discarded.
        maxNames = fontFileAddScalableNames(names, entries, lowerName, zeroName.getName(), vals, ranges, maxNames);
        entries = this.collection.getNonScalable().findNamesInScalableDir(lowerName, maxNames, vals, set);
        fontFileAddScalableNames(names, entries, lowerName, zeroName.getName(), vals, ranges, maxNames);
      }
    } else {
      Set<AliasBehavior> set = EnumSet.of(markAliases ? AliasBehavior.ListAliasesAndTargetNames : AliasBehavior.NormalAliasBehavior);
      namesInScalableDir = this.collection.getNonScalable().findNamesInScalableDir(lowerName, maxNames, null, set);
      directoryMaxCount = names.addFontEntries(namesInScalableDir);
      // The scalable search gets only what the non-scalable matches left of the budget.
      i = maxNames - directoryMaxCount;
      namesInScalableDir = this.collection.getScalable().findNamesInScalableDir(lowerName, i, null, set);
      names.addFontEntries(namesInScalableDir);
    }
    return names;
  }

  @Override
  public List<FontNameWithInfo> listFontsWithInfo(BitmapSources bitmapSources, String pattern, int maxNames) {
    FontNames names;
    Set<String> fontNameAliases;
    FontName localPattern;
    FontName fontName;
    ListFontsWithInfoResult result;
    ListFontsWithInfoResult aliasResult;

    names = listFontsImpl(pattern, maxNames, false);
    List<FontName> names1 = names.getNames();

    List<FontNameWithInfo> fontNamesWithInfo = new ArrayList<>();
    for (FontName fontName1 : names1) {
      localPattern = fontName1;
      result = null;
      fontNameAliases = new TreeSet<>();

      do {
        if (result != null) {
          // Continues from the previous alias target, which that pass found to be another alias.
          localPattern = new FontName(result.resolved);
        }

        result = fontFileListOneFontWithInfo(localPattern, bitmapSources);
        if (result.result == FontResult.Successful) {
          assert result.fontInfo != null;
          FontNameWithInfo fontNameWithInfo = new FontNameWithInfo(localPattern, result.fontInfo);

          fontNamesWithInfo.add(fontNameWithInfo);
          break;
        }

        if (result.result == FontResult.FontNameAlias) {
          if (!localPattern.getName().equals(result.resolved) && !fontNameAliases.contains(result.resolved)) {
            fontNameAliases.add(result.resolved);
            fontName = new FontName(result.resolved);
            aliasResult = fontFileListOneFontWithInfo(fontName, bitmapSources);
            // A target that cannot be found is still reported, with the target's name and no font
            // info.
            if (aliasResult.result == FontResult.BadFontName) {
              // Alias targets which can't be found locally are reported
              // under the alias name as external aliases.
              FontNameWithInfo externalAlias = new FontNameWithInfo(fontName, null);
              externalAlias.setExternalAlias();
              fontNamesWithInfo.add(externalAlias);
              break;
            }
            // Any other result (typically another alias) loops again, starting from this target.
            if (aliasResult.result == FontResult.Successful) {
              fontNamesWithInfo.add(new FontNameWithInfo(fontName, aliasResult.fontInfo));
              break;
            }

          } else {
            // Reached when an alias points to itself or to a target already visited in this chain.
            logger.warn("Circular font path: " + localPattern);
            break;
          }
        } else {
          logger.warn("No info found for font: " + localPattern);
          break;
        }
      } while (true);
    }

    return fontNamesWithInfo;
  }

  /**
   * Looks up a scalable entry by the zeroed pattern and returns only a cached instance, either a
   * font or a bitmap entry's font. Nothing is rendered; a miss returns a freshly constructed
   * OpenFontResult.
   */
  public OpenFontResult matchBitmapSource(FontName zeroPat, FontScalable vals, boolean noSpecificSize, FontID fontID) {
    OpenFontResult result = new OpenFontResult();
    ScalableEntry zero;
    BitmapEntry bitmapEntry;
    FontScaled scaled;

    zero = (ScalableEntry) this.collection.getScalable().findNameInDir(zeroPat);
    if (zero != null) {
      scaled = zero.findScaledInstance(vals, noSpecificSize);
      if (scaled != null) {
        if (scaled.getFont() != null) {
          result = makeResultAndSetOrigin(scaled.getFont(), zero.getFontName().getName(), zero.getFileName(), null);
        } else if (scaled.getBitmap() != null) {
          if (scaled.getBitmap() instanceof BitmapEntry) {
            bitmapEntry = (BitmapEntry) scaled.getBitmap();
            result = makeResultAndSetOrigin(bitmapEntry.getFont(fontID), bitmapEntry.getFontName().getName(), bitmapEntry.getFileName(), null);
          }
        }
      }
    }

    return result;
  }

  /**
   * Same search order as openFont, but it yields font info instead of an open font. Non-scalable
   * names come first, with a zeroed retry for full XLFD names; then the scalable table is tried.
   * Finally the non-scalable table is tried again with the original name.
   */
  private ListFontsWithInfoResult fontFileListOneFontWithInfo(FontName fontname, BitmapSources aBitmapSources) {
    String fnName;
    FontName tmpName;
    FontEntry entry;
    FontScalable vals;
    FontScaled scaled;
    ScalableEntry scalable;
    boolean noSpecificSize;
    FSRangeList ranges;

    ListFontsWithInfoResult result;

    vals = new FontScalable();
    fnName = fontname.getName();

    result = new ListFontsWithInfoResult();
    result.result = FontResult.BadFontName;

    FontName lowerName = new FontName(fontname);
    // Ranges come from the whole name string here; the renderer path below parses them again from
    // the bracketed suffix only.
    ranges = FSRangeList.parseRanges(lowerName.getName());

    tmpName = lowerName;
    // If parsing fails, vals is replaced so that partially parsed fields do not leak into later
    // lookups.
    if (!lowerName.isParsedXLFDNameValid(vals, FontXlfdReplace.NONE)) {
      vals = new FontScalable();
    }
    entry = this.collection.getNonScalable().findNameInDir(tmpName);
    if (entry == null && tmpName.getNDashes() == 14 && lowerName.isParsedXLFDNameValid(vals, FontXlfdReplace.ZERO)) {
      entry = this.collection.getNonScalable().findNameInDir(tmpName);
    }

    if (entry != null) {
      if (entry instanceof BitmapEntry) {
        BitmapEntry bitmap = (BitmapEntry) entry;
        result = bitmap.getFontInfo();
      } else if (entry instanceof AliasEntry) {
        AliasEntry alias = (AliasEntry) entry;
        vals.setRanges(ranges);

        result.name = transferValuesToAlias(alias.getFontName().getName(), alias.getResolved(), vals);
        result.resolved = alias.getResolved();
        result.result = FontResult.FontNameAlias;
      } else {
        result.result = FontResult.BadFontName;
      }
    }

    // Bitmap and alias hits return here; an alias result carries the resolved name for the caller
    // to follow.
    if (result.result != FontResult.BadFontName) {
      return result;
    }

    entry = null;
    lowerName = new FontName(fnName);
    tmpName = lowerName;
    List<FontEntry> entries1 = null;
    // The scalable table is searched only for names that parse with zeroed sizes.
    if (lowerName.isParsedXLFDNameValid(vals, FontXlfdReplace.ZERO)) {
      entries1 = this.collection.getScalable().findNameInScalableDir(tmpName, vals);
      if (entries1.size() > 0) {
        entry = entries1.get(0);
      } else {
        // A copy of the zeroed name is searched again; on a hit, the entry's own name becomes the
        // name passed to the renderer.
        tmpName = new FontName(lowerName);
        entries1 = this.collection.getScalable().findNameInScalableDir(tmpName, vals);
        if (entries1.size() > 0) {
          entry = entries1.get(0);
          lowerName = new FontName(entry.getFontName());
          tmpName = lowerName;
        }
      }
    }

    if (entry != null) {
      noSpecificSize = false;
      // The same completion rule as openFont: only a ScalableEntry whose defaults complete vals is
      // used.
      if (entry instanceof ScalableEntry && vals.completeXLFD(((ScalableEntry) entry).getDefaults(), this.collection.getDefaultResolution())) {
        scalable = (ScalableEntry) entry;
        scaled = scalable.findScaledInstance(vals, noSpecificSize);

        if (scaled != null) {
          if (scaled.getFont() != null) {
            // Info from a cached font is reported under the requested name.
            result.fontInfo = scaled.getFont().getFontInfo();
            result.name = fontname;
            result.result = FontResult.Successful;
          } else if (scaled.getBitmap() != null) {
            BitmapEntry bitmap = (BitmapEntry) scaled.getBitmap();
            result = bitmap.getFontInfo();
          } else {
            result.result = FontResult.BadFontName;

          }
        } else {
          // With no cached instance, info comes from the renderer using the full name and the
          // ranges in a trailing bracket, e.g. "...-iso10646-1[65 70]" yields the range string
          // "[65 70]".
          vals.setXlfdName(fnName);
          vals.setRanges(null);
          if (fnName.endsWith("]")) {
            int i1 = fnName.lastIndexOf('[');
            if (i1 >= 0) {
              String rangeString = fnName.substring(i1);
              FSRangeList lst = FSRangeList.parseRanges(rangeString);
              vals.setRanges(lst);
            }
          }
          result = scalable.getRenderer().getInfoScalable(entry, tmpName, vals, BitmapFormat.fontDefaultFormat(), aBitmapSources, this);

        }
        if (result.result == FontResult.Successful) {
          return result;
        }
      }
      // If scaling did not succeed, the final non-scalable lookup uses the original name rather
      // than the zeroed one.
      tmpName = fontname;
    }

    // When no scalable entry was found, this lookup uses the zeroed or copied name from the
    // scalable search.
    entry = this.findNonScalableFontInDirectory(tmpName);
    if (entry != null) {
      result = entry.getFontInfo();
    } else {
      result.result = FontResult.BadFontName;
    }
    return result;
  }
}
