/*
 * Builds a font collection's two lookup tables from font files and alias names. Subclasses call
 * addFont for each file and XLFD name; it picks a renderer, puts bitmap instances in the
 * non-scalable table and scalable families in the scalable table. addAlias and addFileNameAliases
 * add alias entries to the non-scalable table. The first getScalable or getNonScalable call links
 * scaled instances to their bitmap entries and sorts both tables, once only, so every addition
 * must come before that call. close runs the closed hook at most once.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.entry.AliasEntry;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.renderer.FontRendererFactory;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScaled;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelSizeAttribute;
import com.meldavex.rx.xserver.dix.font.xlfd.PointFontMatrix;
import com.meldavex.rx.xserver.dix.font.xlfd.PointSizeAttribute;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Base font collection that sorts its fonts into scalable and non-scalable tables.
 */
public abstract class AbstractFontCollection implements FontCollection
{
  private static final Logger logger = LogManager.getLogger();
  /**
   * 120 decipoints is 12 points. A scalable font whose point size times ten truncates to this
   * (12.0 gives 120) serves as its own defaults; any other font gets synthesized 12-point
   * defaults.
   */
  private static final int DEFAULT_POINT_SIZE = 120; // Decipoints

  @NotNull
  private final FontTable scalable = new FontTable(),
    nonScalable = new FontTable();
  @NotNull
  private final AtomicBoolean closed = new AtomicBoolean(false);
  private final FontResolution defaultResolution;
  /**
   * When true, no font counts as scalable, so each font goes only to the non-scalable table. It is
   * dropped if its renderer lacks bitmap support.
   */
  private final boolean unscaled;
  /**
   * Set under the instance lock and never cleared, so linking and sorting run only on the first
   * table request.
   */
  private boolean fontTablesCreated = false;
  private final DestructVerifier destructVerifier;

  protected AbstractFontCollection(FontResolution defaultResolution, boolean unscaled)
  {
    this.defaultResolution = defaultResolution;
    this.unscaled = unscaled;

    destructVerifier = DebugFactory.buildDestructVerifier(this);
  }

  @Override
  public FontResolution getDefaultResolution()
  {
    return defaultResolution;
  }

  protected synchronized void createFontTables()
  {
    if (!fontTablesCreated)
    {
      for (FontEntry fe: scalable.values())
      {
        ScalableEntry scalableEntry = (ScalableEntry) fe;
        for (FontScaled scaled: scalableEntry.getScaled())
        {
          if (scaled.getBitmap() == null)
          {
            continue;
          }
          for (FontEntry se: nonScalable.values())
          {
            // Swaps the bitmap placeholder for the non-scalable entry with an equal font name. The
            // loop does not break, so among duplicate names the last one iterated wins.
            if (se.getFontName().equals(scaled.getBitmap().getFontName()))
            {
              scaled.setBitmap(se);
            }
          }
        }
      }

      fontTablesCreated = true;

      scalable.sort();
      nonScalable.sort();
    }
  }

  @Override
  public final void close()
  {
    // getAndSet lets exactly one caller, even when close is called concurrently, run the closed
    // hook and report destruction.
    if (!closed.getAndSet(true))
    {
      closed();

      destructVerifier.destructed();
    }
  }

  protected void closed()
  {
  }

  @NotNull
  @Override
  public FontTable getScalable()
  {
    createFontTables();
    return scalable;
  }

  @NotNull
  @Override
  public FontTable getNonScalable()
  {
    createFontTables();
    return nonScalable;
  }

  /**
   * Logs and skips the stream when createRenderer returns null. Otherwise the parsed XLFD decides
   * whether the font yields a bitmap entry, a scalable entry, or both. A scalable name that
   * carries a size also becomes a scaled instance.
   */
  protected final void addFont(String xlfd, @NotNull IFontStream fontStream)
  {
    IRenderer renderer = FontRendererFactory.createRenderer(fontStream);

    if (renderer == null)
    {
      logger.warn("No renderer found for font: " + fontStream.getFontFileName());
      return;
    }

    FontName fontName = new FontName(xlfd);
    FontScalable vals = new FontScalable();

    int nDashes = fontName.getNDashes();
    FontEntry bitmap = null;
    // The font is scalable only if it is a valid 14-dash XLFD, neither size is of kind ARRAY, and
    // no enhancement fields are set.
    boolean isScaled =
        !unscaled &&
        (nDashes == 14) &&
        fontName.isParsedXLFDNameValid(vals, FontXlfdReplace.NONE) &&
        (vals.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.ARRAY) &&
        (vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.ARRAY) &&
        !vals.valuesSupplied.enhancementSpecifyMask;

    // A bitmap entry is made for any non-scalable name. It is also made for a scalable name that
    // already carries a pixel or point size.
    if (!isScaled ||
        ((vals.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED) ||
        (vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.UNDEFINED)))
    {
      if (renderer.supportsBitmapFonts())
      {
        bitmap = new BitmapEntry(fontName, fontStream.getFontFileName(), renderer);
        nonScalable.addEntry(bitmap);

        fontName = new FontName(xlfd); /* Fresh name for the scalable entry */
      }
    }

    if (isScaled)
    {
      if (renderer.supportsScalableFonts())
      {
        if ((vals.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED) ||
            (vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.UNDEFINED))
        {
          FontScalable zeroVals = new FontScalable();
          zeroVals.setX(vals.getX());
          zeroVals.setY(vals.getY());
          zeroVals.getPixelMatrix().setScalar();
          zeroVals.getPointMatrix().setScalar();
          /* check for scalar instance already in list */
          fontName.isParsedXLFDNameValid(zeroVals, FontXlfdReplace.VALUE);

          // If an entry is found, this font only adds a scaled instance to it and returns; no new
          // ScalableEntry is created.
          ScalableEntry existing = (ScalableEntry) scalable.findNameInDir(fontName);
          if (existing != null)
          {
            if (zeroVals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.SCALAR)
            {
              /* not a point scalable font, doesn't have a scalable default */
            }
            else if ((int) (vals.getPointMatrix().getVals()[3] * 10) != (double)(DEFAULT_POINT_SIZE))
            {
              /* we already have a scalar instance, no defaults */
            }
            else
            {
              // Reached only for a scalar-point 12-point instance; its values and file become the
              // family defaults.
              existing.setDefaults(vals);
              existing.setFileName(fontStream.getFontFileName());
            }
            // The instance is stored together with its bitmap entry. That entry is null when the
            // renderer has no bitmap support.
            vals.completeXLFD(vals, defaultResolution);
            existing.addScaledInstance(vals, null, bitmap);
            return;
          }
        }
        else
        {
          /* no scalar specified */
        }
        ScalableEntry entry = new ScalableEntry(fontName, fontStream.getFontFileName(), renderer);
        // Unless the font is a 12-point scalar-point instance, defaults are synthesized: a
        // diagonal 12-point matrix, undefined pixel size, width -1, and a resolution chosen below.
        if ((vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.SCALAR) ||
            (((int) (vals.getPointMatrix().getVals()[3] * 10)) != ((double) DEFAULT_POINT_SIZE)))
        {
          /* not a point scalable font, doesn't have a scalable default */
          FontScalable defaults = new FontScalable();
          entry.setDefaults(defaults);
          PointFontMatrix pm = defaults.getPointMatrix();
            pm.getVals()[0] = 12.0;
            pm.getVals()[1] = 0.0;
            pm.getVals()[2] = 0.0;
            pm.getVals()[3] = 12.0;
            pm.setPointSizeAttribute(PointSizeAttribute.SCALAR);
          defaults.getPixelMatrix().setPixelSizeAttribute(PixelSizeAttribute.UNDEFINED);
          defaults.setWidth(-1);
          // Both values must be positive to be used. A font with x 100 and y 0 falls back to
          // defaultResolution, or to 75 by 75 when that is null.
          if ((vals.getX() > 0) &&
              (vals.getY() > 0))
          {
            defaults.setX(vals.getX());
            defaults.setY(vals.getY());
          }
          else if (defaultResolution != null)
          {
            defaults.setX(defaultResolution.getxResolution());
            defaults.setY(defaultResolution.getyResolution());
          }
          else
          {
            defaults.setX(75);
            defaults.setY(75);
          }
          defaults.completeXLFD(defaults, defaultResolution);
        }
        else
        {
          entry.setDefaults(vals);
        }

        scalable.addEntry(entry);

        if ((vals.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.UNDEFINED) ||
            (vals.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.UNDEFINED))
        {
          vals.completeXLFD(vals, defaultResolution);
          entry.addScaledInstance(vals, null, bitmap);
        }
      }
    }
  }

  protected final void addAlias(String aliasName, String fontName)
  {
    FontEntry entry = new AliasEntry(new FontName(aliasName), fontName);
    nonScalable.addEntry(entry);
  }

  /**
   * Gives each bitmap font an alias named after its file name without the last extension, unless
   * that name already exists.
   */
  protected final void addFileNameAliases()
  {
    List<FontEntry> aliasEntries = new LinkedList<>();

    for (FontEntry fe: nonScalable.values())
    {
      FontEntry be;

      if (!(fe instanceof BitmapEntry))
      {
        continue;
      }
      be = fe;

      String fileName = ((BitmapEntry) be).getFileName();

      assert fileName != null;

      // Only the last dot counts: "6x13.pcf.gz" gives "6x13.pcf", and "6x13.pcf" gives "6x13".
      int i = fileName.lastIndexOf('.');

      // Index 0 (".pcf") or -1 (no dot) gives no alias, because the prefix would be empty or
      // absent.
      if (i > 0)
      {
        String fileNamePrefix = fileName.substring(0, i);
        FontName fontName = new FontName(fileNamePrefix);

        // The alias points to the bitmap font's full XLFD name string.
        if (nonScalable.findNameInDir(fontName) == null)
        {
          FontEntry entry = new AliasEntry(new FontName(fileNamePrefix), fe.getFontName().getName());
          aliasEntries.add(entry);
        }
      }
    }

    // The aliases are added after the loop because nonScalable is being iterated above.
    for (FontEntry entry: aliasEntries)
    {
      nonScalable.addEntry(entry);
    }
  }
}
