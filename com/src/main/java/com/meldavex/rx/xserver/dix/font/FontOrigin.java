/*
 * Records where a font comes from so it can be opened again later: a font collection ID that maps
 * to an archive, the entry name inside that archive, its XLFD name, its font ID, and optional
 * scaling values with x/y factors and directions. openFont resolves the archive under the
 * configured font directory and picks a renderer for the entry. It then either opens the font as a
 * plain bitmap or, when scaling values are set, hands it to openScalable. Equality and hashing
 * cover every field, including those changed through setters.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.path.PathResolver;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.renderer.FontRendererFactory;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.TrueTypeRenderer;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BitmapRenderer;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.font.stream.JarFontStream;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontOrigin implements Serializable {

   /**
    * Static, so the logger is not part of the serialized form.
    */
   private static final Logger logger = LogManager.getLogger();

   /**
    * Null is a valid value and is compared null-safely in equals and hashCode.
    */
   @Nullable private final UUID domainFontCollectionID;

   @NotNull private final String xlfdName;
   @NotNull private final String fileName;
   @Nullable private final String scaledXlfdName;
   @NotNull private final FontID id;
   /**
    * Its presence decides whether openFont takes the scalable path or the plain bitmap path.
    */
   @Nullable private FontScalable scalableVals;

   /**
    * The factors and directions are used only when a bitmap font is scaled in openScalable, but
    * they still take part in equals and hashCode.
    */
   private double xFactor;
   private double yFactor;
   private double xDirection;
   private double yDirection;

   public FontOrigin( @Nullable  UUID         domainFontCollectionID,
                      @NotNull   String       xlfdName,
                      @NotNull   String       fileName,
                      @Nullable  String       scaledXlfdName,
                      @NotNull   FontID       id ) {
      this.domainFontCollectionID = domainFontCollectionID;
      this.xlfdName               = xlfdName;
      this.fileName               = fileName;
      this.scaledXlfdName         = scaledXlfdName;
      this.id                     = id;
   }

   @Nullable
   public UUID getDomainFontCollectionID() {
      return domainFontCollectionID;
   }

   @NotNull
   public String getFileName() {
      return fileName;
   }

   @Nullable
   public String getScaledXlfdName() {
      return scaledXlfdName;
   }

   @Nullable
   public FontScalable getScalableVals() {
      return scalableVals;
   }

   public void setScalableVals( @Nullable FontScalable scalableVals ) {
      this.scalableVals = scalableVals;
   }

   public double getXDirection() {
      return xDirection;
   }

   public void setXDirection( double xDirection ) {
      this.xDirection = xDirection;
   }

   public double getXFactor() {
      return xFactor;
   }

   public void setXFactor( double xFactor ) {
      this.xFactor = xFactor;
   }

   @NotNull
   public String getXlfdName() {
      return xlfdName;
   }

   public double getYDirection() {
      return yDirection;
   }

   public void setYDirection( double yDirection ) {
      this.yDirection = yDirection;
   }

   public double getYFactor() {
      return yFactor;
   }

   public void setYFactor( double yFactor ) {
      this.yFactor = yFactor;
   }

   @Override
   public boolean equals( Object o ) {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;
      FontOrigin that = (FontOrigin) o;
      // Changing the scaling values or factors after an origin is stored in a hash-based
      // collection changes its equality and hash, so they should be set before it is used as a
      // key.
      return fileName.equals( that.fileName ) &&
            id.equals( that.id ) &&
            xlfdName.equals( that.xlfdName ) &&
            Double.compare( xDirection, that.xDirection ) == 0 &&
            Double.compare( xFactor, that.xFactor ) == 0 &&
            Double.compare( yDirection, that.yDirection ) == 0 &&
            Double.compare( yFactor, that.yFactor ) == 0 &&
            (domainFontCollectionID != null ? domainFontCollectionID.equals( that.domainFontCollectionID ) : that.domainFontCollectionID == null) &&
            (scalableVals != null ? scalableVals.equals( that.scalableVals ) : that.scalableVals == null) &&
            (scaledXlfdName != null ? scaledXlfdName.equals( that.scaledXlfdName ) : that.scaledXlfdName == null );
   }

   @Override
   public int hashCode() {
      @SuppressWarnings( "Duplicates" )
      int result;
      long temp;
      result = (domainFontCollectionID != null ? domainFontCollectionID.hashCode() : 0);
      result = 31 * result + xlfdName.hashCode();
      result = 31 * result + fileName.hashCode();
      result = 31 * result + (scaledXlfdName != null ? scaledXlfdName.hashCode() : 0);
      result = 31 * result + id.hashCode();
      result = 31 * result + (scalableVals != null ? scalableVals.hashCode() : 0);
      // Each double is folded to an int by XORing the high and low 32 bits of its bit pattern.
      temp = Double.doubleToLongBits( xFactor );
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits( yFactor );
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits( xDirection );
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits( yDirection );
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      return result;
   }

   @Nullable
   public Font openFont() {
      Font font = null;
      // When the collection ID maps to no directory, nothing is opened and the method returns null
      // without logging an error.
      String directoryName = BuiltInFontFactory.getDirectoryNameFromCollectionID( domainFontCollectionID );
      try {
         if( directoryName != null ) {
            logger.debug( "FontOrigin:  Creating font stream for {}", fileName );
            PathResolver pathResolver = new PathResolver( PathPolicy.getInstance().getFontDirectory() );
            // The directory name is resolved against the configured font directory to find the
            // archive that holds the font file.
            File archiveFile = pathResolver.getAbsolutePath(new File( directoryName ) );
            // The font file name is treated as an entry name inside that archive.
            IFontStream fontStream = new JarFontStream( new ZipFile( archiveFile ), new ZipEntry( fileName ) );

            IRenderer renderer = FontRendererFactory.createRenderer( fontStream );

            // A null renderer means no renderer matched the stream, and the result stays null.
            if( renderer != null ) {
               if( scalableVals != null ) {
                  font = openScalable( renderer );
               } else {
                  logger.debug( "FontOrigin:  Creating BitmapEntry for {}, {}", xlfdName, fileName );
                  FontEntry fontEntry = new BitmapEntry( new FontName( xlfdName ), fileName, renderer );
                  // Unscaled fonts are opened as bitmaps in the default bitmap format under this
                  // origin's font ID.
                  font = renderer.openBitmap( fontEntry, BitmapFormat.fontDefaultFormat(), id );
               }
               logger.debug( "Opened font from origin: {}", fileName );
            }
         }
      } catch( IOException e ) {
         // Any I/O failure is logged and swallowed, so callers see only a null result; the stack
         // trace is logged only at debug level.
         logger.error( "Failed to open font " + xlfdName + " from origin " + directoryName + '!' + fileName + ": " + e.getMessage() );
         if( logger.isDebugEnabled() ) {
            logger.debug( e );
         }
      }

      return font;
   }

   @Nullable
   private Font openScalable( @NotNull IRenderer renderer ) {
      FontEntry entry;
      Font font = null;

      entry = new ScalableEntry( new FontName( xlfdName ), fileName, renderer );

      // The renderer type decides how scaling happens; a renderer that is neither TrueType nor
      // bitmap leaves the result null.
      if( renderer instanceof TrueTypeRenderer ) {
         // This would be a truetype font.  Just open it.
         logger.debug( "FontOrigin: Opening TrueType font: {}", fileName );
         // The scaling values go straight to the renderer, which produces the font at the
         // requested size in one step.
         font = renderer.openScalable( entry, scalableVals, BitmapFormat.fontDefaultFormat(), null, null, id );
      } else if( renderer instanceof BitmapRenderer ) {
         // This would be a bitmap font.  Open it, then scale it.
         entry = new BitmapEntry( new FontName( xlfdName ), fileName, renderer );

         logger.debug( "FontOrigin: Opening font to scale: {}, {}", xlfdName, fileName );
         Font fontToScale = renderer.openBitmap( entry, BitmapFormat.fontDefaultFormat(), id );
         if( fontToScale != null ) {
            // The unscaled bitmap font is scaled using the stored factors and directions; if
            // opening it returned null, no scaling is tried and null is returned.
            font = ((BitmapRenderer) renderer).scaleThisFont( fontToScale,
                                                              new FontName( xlfdName ),
                                                              id,
                                                              scalableVals,
                                                              xFactor, yFactor,
                                                              xDirection, yDirection );
         }
      }

      return font;
   }
}
