/*
 * Collects the font-wide metrics, character range and properties that a FontInfo is built from,
 * and computes derived values from them. A builder can start empty, from a wire-format font info
 * record, or from an existing FontInfo, and can then be adjusted through setters.
 * computeFontBounds sets the plain bounds and draw direction from glyph metrics.
 * computeFontInkBounds then sets the ink bounds, either copied from the plain bounds or gathered
 * from the list that addInkMetrics returns. build() passes the current state to a new FontInfo.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawPROP_OFFSET;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_FONT_INFO;
import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FontInfoBuilder {
   private short firstCol;
   private short lastCol;
   private short firstRow;
   private short lastRow;
   private XChar defaultChar;
   private boolean allExist;
   @NotNull private DrawDirection drawDirection;
   private boolean cachable;
   private XCharInfo maxBounds;
   private XCharInfo minBounds;
   private XCharInfo inkMaxBounds;
   private XCharInfo inkMinBounds;
   private short fontAscent;
   private short fontDescent;
   /**
    * Property count is kept apart from the array; replaceProperty scans only the first nprops
    * entries, so it must not exceed props.length.
    */
   private int nprops;
   private IFontProperty[] props;


   public FontInfoBuilder() {
      // Only the draw direction gets a value here, because it is marked not-null; bounds, default
      // character and properties stay null until set.
      this.drawDirection = DrawDirection.LeftToRight;
   }

   public FontInfoBuilder( @NotNull RawX_FONT_INFO info ) {
      // Bit 0 of the flags word carries the all-characters-exist flag; other bits are ignored.
      allExist = (info.flags & 0x01) != 0;
      firstRow = info.firstRow;
      firstCol = info.firstCol;
      lastRow = info.lastRow;
      lastCol = info.lastCol;
      drawDirection = Enumerations.verifyEnum( DrawDirection.class, info.drawDirection );
      cachable = true;
      defaultChar = new XChar( info.defaultCharRow, info.defaultCharCol );
      minBounds = XCharInfo.factory( info.minBounds.leftBearing, info.minBounds.rightBearing, info.minBounds.width, info.minBounds.ascent, info.minBounds.descent, info.minBounds.attributes );
      // The record carries no separate ink metrics, so the ink bounds share the same objects as
      // the plain bounds.
      inkMinBounds = minBounds;
      maxBounds = XCharInfo.factory( info.maxBounds.leftBearing, info.maxBounds.rightBearing, info.maxBounds.width, info.maxBounds.ascent, info.maxBounds.descent, info.maxBounds.attributes );
      inkMaxBounds = maxBounds;
      fontAscent = info.fontAscent;
      fontDescent = info.fontDescent;

      // One property slot is made for each offset record, so nprops always equals props.length for
      // this constructor.
      nprops = info.propertyData.offsets.length;
      props = new IFontProperty[nprops];
      // Property names and string values are decoded byte for byte as ISO-8859-1, so each byte
      // becomes one character.
      Charset charset = CharsetFactory.getCharset( "ISO-8859-1" );
      for( int i = 0; i < info.propertyData.offsets.length; i++ ) {
         RawPROP_OFFSET offset = info.propertyData.offsets[i];
         String name = new String( info.propertyData.bytes, offset.name.position, offset.name.length, charset );
         switch( offset.type ) {
            case 0: {
               // string value stored in the property data bytes
               String value = new String( info.propertyData.bytes, offset.value.position, offset.value.length, charset);
               props[i] = new FontProp( name, value );
            }
            break;
            case 1:
            case 2:
               // numeric value stored directly in the value position
               props[i] = new FontProp( name, offset.value.position );
               break;
            default:
               // Any type other than 0, 1 or 2 still yields a property with the decoded name, so
               // the array never holds a null slot.
               props[i] = new FontProp( name, "<invalid property type>" );
         }
      }
   }

   public FontInfoBuilder( FontInfo fontInfo ) {
      firstCol = fontInfo.getFirstCol();
      lastCol = fontInfo.getLastCol();
      firstRow = fontInfo.getFirstRow();
      lastRow = fontInfo.getLastRow();
      defaultChar = fontInfo.getDefaultCh();
      allExist = fontInfo.isAllExist();
      drawDirection = fontInfo.getDrawDirection();
      cachable = fontInfo.isCachable();
      maxBounds = fontInfo.getMaxBounds();
      minBounds = fontInfo.getMinBounds();
      inkMaxBounds = fontInfo.getInkMaxBounds();
      inkMinBounds = fontInfo.getInkMinBounds();
      fontAscent = fontInfo.getFontAscent();
      fontDescent = fontInfo.getFontDescent();
      nprops = fontInfo.getnProps();
      // Arrays.copyOf truncates the copy or pads it with nulls when nprops differs from the source
      // length; the property objects themselves are shared, not cloned.
      props = fontInfo.getProps() == null ? null : Arrays.copyOf(fontInfo.getProps(), nprops );
   }

   @NotNull
   public FontInfo build() {
      // A missing default character becomes row 0, column 0; every other field is passed through
      // unchecked.
      return new FontInfo( firstCol, lastCol, firstRow, lastRow, defaultChar == null ? new XChar((short) 0,(short)0 ) : defaultChar, allExist, drawDirection, cachable,
                           maxBounds, minBounds, inkMaxBounds, inkMinBounds, fontAscent, fontDescent, nprops, props);
   }

   public short getFirstCol() {
      return firstCol;
   }

   public void setFirstCol( short firstCol ) {
      this.firstCol = firstCol;
   }

   public short getLastCol() {
      return lastCol;
   }

   public void setLastCol( short lastCol ) {
      this.lastCol = lastCol;
   }

   public short getFirstRow() {
      return firstRow;
   }

   public void setFirstRow( short firstRow ) {
      this.firstRow = firstRow;
   }

   public short getLastRow() {
      return lastRow;
   }

   public void setLastRow( short lastRow ) {
      this.lastRow = lastRow;
   }

   public XChar getDefaultChar() {
      return defaultChar;
   }

   public void setDefaultChar( XChar defaultChar ) {
      this.defaultChar = defaultChar;
   }

   public boolean isAllExist() {
      return allExist;
   }

   public void setAllExist( boolean allExist ) {
      this.allExist = allExist;
   }

   @NotNull
   public DrawDirection getDrawDirection() {
      return drawDirection;
   }

   public void setDrawDirection( @NotNull DrawDirection drawDirection ) {
      this.drawDirection = drawDirection;
   }

   public boolean isCachable() {
      return cachable;
   }

   public void setCachable( boolean cachable ) {
      this.cachable = cachable;
   }

   public XCharInfo getMaxBounds() {
      return maxBounds;
   }

   public void setMaxBounds( XCharInfo maxBounds ) {
      this.maxBounds = maxBounds;
   }

   public XCharInfo getMinBounds() {
      return minBounds;
   }

   public void setMinBounds( XCharInfo minBounds ) {
      this.minBounds = minBounds;
   }

   public XCharInfo getInkMaxBounds() {
      return inkMaxBounds;
   }

   public void setInkMaxBounds( XCharInfo inkMaxBounds ) {
      this.inkMaxBounds = inkMaxBounds;
   }

   public XCharInfo getInkMinBounds() {
      return inkMinBounds;
   }

   public void setInkMinBounds( XCharInfo inkMinBounds ) {
      this.inkMinBounds = inkMinBounds;
   }

   public short getFontAscent() {
      return fontAscent;
   }

   public void setFontAscent( short fontAscent ) {
      this.fontAscent = fontAscent;
   }

   public short getFontDescent() {
      return fontDescent;
   }

   public void setFontDescent( short fontDescent ) {
      this.fontDescent = fontDescent;
   }

   public int getNprops() {
      return nprops;
   }

   public void setNprops( int nprops ) {
      this.nprops = nprops;
   }

   public IFontProperty[] getProps() {
      return props;
   }

   public void setProps( IFontProperty[] props ) {
      this.props = props;
   }

   public int nRows() {
      // Row count includes both ends, computed in int so short values cannot wrap; for example
      // firstRow 0 and lastRow 0 give 1.
      return lastRow - firstRow + 1;
   }

   public int nColumns() {
      return lastCol - firstCol + 1;
   }

   private int fontMaxAscent() {
      // Takes the larger of the declared ascent and the ink ascent, so glyphs that reach above the
      // font ascent still fit; this needs inkMaxBounds to be set.
      return (fontAscent > inkMaxBounds.getAscent()) ? fontAscent : inkMaxBounds.getAscent();
   }

   private int fontMaxDescent() {
      return (fontDescent > inkMaxBounds.getDescent()) ? fontDescent : inkMaxBounds.getDescent();
   }

   public int fontMaxHeight() {
      // For example fontAscent 12 with ink ascent 14 and fontDescent 3 with ink descent 2 gives 14
      // + 3 = 17.
      return fontMaxAscent() + fontMaxDescent();
   }

   private int fontMinLeft() {
      // A positive left bearing is clamped to 0 so the width always starts at the origin or
      // further left.
      return (inkMinBounds.getLeftSideBearing() < 0) ? inkMinBounds.getLeftSideBearing() : 0;
   }

   private int fontMaxRight() {
      return (inkMaxBounds.getRightSideBearing() > inkMaxBounds.getCharacterWidth()) ? inkMaxBounds.getRightSideBearing() : inkMaxBounds.getCharacterWidth();
   }

   public int fontMaxWidth() {
      // For example an ink left bearing of -2, right bearing 10 and width 8 give 10 - (-2) = 12; a
      // left bearing of 3 would give 10 - 0 = 10.
      return fontMaxRight() - fontMinLeft();
   }

   public void fontComputeInfoAccelerators() {
   }

   public boolean couldBeTerminal() {
      // True only for fixed-width fonts whose glyphs all stay inside the cell (no negative left
      // bearing, no ink past the width, no ink above fontAscent or below fontDescent). It is false
      // when every glyph fills the whole cell exactly, and false when the maximum ascent and
      // descent are both 0.
      return ((minBounds.getLeftSideBearing() >= 0) &&
            (maxBounds.getRightSideBearing() <= maxBounds.getCharacterWidth()) &&
            (minBounds.getCharacterWidth() == maxBounds.getCharacterWidth()) &&
            (maxBounds.getAscent() <= fontAscent) &&
            (maxBounds.getDescent() <= fontDescent) &&
            !((maxBounds.getLeftSideBearing() == 0) &&
                  (minBounds.getRightSideBearing() == minBounds.getCharacterWidth()) &&
                  (minBounds.getAscent() == fontAscent) &&
                  (minBounds.getDescent() == fontDescent)) &&
            !((maxBounds.getAscent() == 0) && (maxBounds.getDescent() == 0))
      );
   }


   // Computes the min and max bounds over all glyphs; the draw direction follows
   // the sign of the majority of the character widths.
   public void computeFontBounds( List<CharInfo> glyphs ) {
      // The builders start from the initial min and max metrics and are narrowed or widened by
      // each glyph; an empty list leaves them at those initial values.
      XCharInfoBuilder minBoundsBuilder = XCharInfoBuilder.initMinMetrics();
      XCharInfoBuilder maxBoundsBuilder = XCharInfoBuilder.initMaxMetrics();

      int nNegative = 0;
      int nPositive = 0;

      for( CharInfo glyph : glyphs ) {
         XCharInfo metrics = glyph.getBitmapMetrics();
         metrics.computeMinMax( minBoundsBuilder, maxBoundsBuilder );

         // A zero width counts as positive, and a tie also yields LeftToRight; for example 3
         // negative and 2 positive widths give RightToLeft.
         if( metrics.getCharacterWidth() < 0 ) {
            nNegative++;
         } else {
            nPositive++;
         }
      }

      minBounds = minBoundsBuilder.build();
      maxBounds = maxBoundsBuilder.build();
      drawDirection = (nNegative > nPositive) ? DrawDirection.RightToLeft : DrawDirection.LeftToRight;
   }

   // Without ink metrics the ink bounds are the plain bounds.
   public void computeFontInkBounds( List<XCharInfo> inkMetricInfo ) {
      // Passing null copies the plain bounds, so computeFontBounds must run first or the ink
      // bounds get stale or null values.
      if( inkMetricInfo == null ) {
         inkMinBounds = minBounds;
         inkMaxBounds = maxBounds;
      } else {
         XCharInfoBuilder inkMinBoundsBuilder = XCharInfoBuilder.initMinMetrics();
         XCharInfoBuilder inkMaxBoundsBuilder = XCharInfoBuilder.initMaxMetrics();
         for( XCharInfo metrics : inkMetricInfo ) {
            metrics.computeMinMax( inkMinBoundsBuilder, inkMaxBoundsBuilder );
         }

         inkMinBounds = inkMinBoundsBuilder.build();
         inkMaxBounds = inkMaxBoundsBuilder.build();
      }
   }

   // Collects the ink metrics of each glyph for the given bitmap format.
   public List<XCharInfo> addInkMetrics( BitmapFormat bitmapFormat, List<CharInfo> glyphs ) {
      // Returns one ink metric per glyph, in glyph order, ready to pass to computeFontInkBounds.
      List<XCharInfo> inkMetrics = new ArrayList<>( glyphs.size() );

      for( CharInfo glyph : glyphs ) {
         inkMetrics.add( glyph.getInkMetrics( bitmapFormat ) );
      }

      return inkMetrics;
   }

   public void replaceProperty( IFontProperty newProperty ) {
      for( int i = 0; i < nprops; i++ ) {
         // Only the first property with a matching name is replaced; later duplicates keep their
         // old values.
         IFontProperty old = props[i];
         if( old.isSameName( newProperty ) ) {
            props[i] = newProperty;
            return;
         }
      }

      // A name with no existing match is an error rather than an append, because the array and
      // nprops have a fixed size.
      throw new IllegalStateException( "FontInfo.replaceProperty: no existing property named '" + newProperty.getName() + "' to replace" );
   }
}
