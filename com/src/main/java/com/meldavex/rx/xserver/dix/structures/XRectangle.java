/*
 * A rectangle with a signed 16-bit origin and a width and height clamped to the unsigned 16-bit
 * range. It can be built from a Box, a wire RawRECTANGLE, a copy, plain ints, or a string read by
 * parse. The Box and int constructors go through the setters and their clamps, while the copy and
 * RawRECTANGLE constructors take fields as they are. Beyond value equality, it offers the area and
 * a closed corner outline for polygon filling.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XRectangle implements Serializable {

  //-------------------------------------------------------------------
  // Necessities having to do with rectangles having 16 bit width/height
  //-------------------------------------------------------------------
  public static int asCARD16( int pValue ) {
    // Clamps into 0..Mask.SHORT_MASK: negative values become 0 and larger values become the mask
    // itself.
    if(pValue >= 0 ) {
      if(pValue <= Mask.SHORT_MASK) {
        return pValue;
      }
      return Mask.SHORT_MASK;
    }
    return 0;
  }

  // Format: "(" x "," y ")-[" width "," height "]"
  public static XRectangle parse(String s) throws IllegalArgumentException {
    // The '(' must sit at index 0, so leading whitespace is rejected. For example, "(10,
    // -5)-[20,30]" yields x 10, y -5, width 20, height 30. A missing delimiter or a non-integer
    // field throws IllegalArgumentException quoting the whole input, and text after ']' is
    // ignored.
    int start = s.indexOf('(');
    guarantee(start == 0, s);

    int comma = s.indexOf(',', start+1);
    guarantee(comma > start, s);

    String ss = s.substring(start+1,comma);
    // Fields are trimmed, so spaces around the numbers are allowed.
    final int x = guaranteeInt(ss.trim(), s);
    start = comma+1;

    int rparen = s.indexOf(')', start);
    guarantee(rparen > start, s);

    ss = s.substring(start, rparen);
    final int y = guaranteeInt(ss.trim(), s);

    // The search for '-' starts after ')', so the minus sign of a negative y, which lies inside
    // the parentheses, is not mistaken for the separator.
    start = s.indexOf('-', rparen+1);
    guarantee(start > rparen, s);
    // comma now holds the separator's position, so the next check requires '[' to come after it.
    comma = start;

    start = s.indexOf('[', comma+1);
    guarantee(start > comma, s);
    comma = s.indexOf(',', start+1);
    guarantee(comma > start, s);
    ss = s.substring(start+1,comma);
    final int width = guaranteeInt(ss.trim(), s);
    start = comma+1;

    int rsq = s.indexOf(']', start);
    guarantee(rsq > start, s);

    ss = s.substring(start, rsq);
    final int height = guaranteeInt(ss.trim(), s);

    // The values go through the setters, so the parsed width and height are clamped like any other
    // input.
    return new XRectangle(x, y, width, height);
  }

  private static void guarantee(boolean condition, String data) {
    if(!condition) {
      throw new IllegalArgumentException("Invalid rectangle specification: " + data);
    }
  }

  private static int guaranteeInt(String s, String data) {
    try {
      return Integer.parseInt(s);
    }
    catch(NumberFormatException nfe) {
      // The NumberFormatException is kept as the cause.
      throw new IllegalArgumentException("Invalid rectangle specification: " + data, nfe);
    }
  }

  /**
   * The origin is stored as short; width and height are held as int so they can span the unsigned
   * range that asCARD16 allows.
   */
  protected short x;
  protected short y;
  protected int width;
  protected int height;

  public XRectangle() {
    x = 0;
    y = 0;
    width = 0;
    height = 0;
  }

  public XRectangle(Box box) {
    // Starts from the zeroed rectangle, then sends the Box's values through the setters so the
    // same narrowing and clamping apply.
    this();
    setX(box.left());
    setY(box.top());

    setWidth(box.getWidth());
    setHeight(box.getHeight());
  }

  public XRectangle(XRectangle copy) {
    x = copy.x;
    y = copy.y;
    width = copy.width;
    height = copy.height;
  }

  public XRectangle( RawRECTANGLE rawRect ) {
    // The fields are assigned directly, without the setters' clamps.
    x = rawRect.x;
    y = rawRect.y;
    width = rawRect.width;
    height = rawRect.height;
  }

  public XRectangle(int x, int y, int width, int height) {
    this();
    setX(x);
    setY(y);
    setWidth(width);
    setHeight(height);
  }

  public int getHeight() {
    return height;
  }
  public void setHeight( int pHeight ) {
    height = asCARD16(pHeight);
  }

  public int getWidth() {
    return width;
  }
  public void setWidth( int pWidth ) {
    width = asCARD16( pWidth );
  }

  public short getX() {
    return x;
  }
  public void setX( int pX ) {
    x = RawRECTANGLE.asShort( pX );
  }

  public short getY() {
    return y;
  }
  public void setY( int pY ) {
    y = RawRECTANGLE.asShort( pY );
  }



  public String toString() {
    final StringBuilder builder = new StringBuilder( );
    builder.append("XRect (");
    builder.append( x );
    builder.append( ',' );
    builder.append( y );
    builder.append( ")-[" );
    builder.append( width );
    builder.append( ',' );
    builder.append( height );
    builder.append( ']' );
    return builder.toString();
  }

  private void writeObject( ObjectOutputStream out ) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    XRectangle that = (XRectangle) o;

    if (height != that.height)
      return false;
    if (width != that.width)
      return false;
    if (x != that.x)
      return false;
    if (y != that.y)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares.
    int result = (int) x;
    result = 31 * result + (int) y;
    result = 31 * result + width;
    result = 31 * result + height;
    return result;
  }

  public int area() {
    // Zero whenever either side is zero.
    return width * height;
  }


  /**
   * Convert this rectangle into a POINTS list suitable for filling as a polygon (a degenerate two-point list if the rect is _strictly_ empty)
   *
   * @return a contours-list containing right angled segments specifying the rect
   */
  @NotNull public LISTofPOINT asPoints() {
    short[] ptsData;

    // Only a rectangle with both sides zero counts as strictly empty. For example, x 2, y 3, width
    // 4, height 0 still yields five points: (2,3),(6,3),(6,3),(2,3),(2,3).
    if (width == 0 && height == 0) {
      ptsData = new short[] {x,y, x,y };
    } else {
      // The far edges are x+width and y+height narrowed by asShort. For example, x 1, y 2, width
      // 3, height 4 gives (1,2),(4,2),(4,6),(1,6), then back to (1,2) to close the outline.
      final short rightX = RawRECTANGLE.asShort( x + width );
      final short bottomY = RawRECTANGLE.asShort( y + height );
      ptsData = new short[] {x,y, rightX,y, rightX,bottomY, x,bottomY, x,y};
    }
    return new LISTofPOINT( ptsData );
  }
}
