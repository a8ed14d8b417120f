/*
 * Builds a fixed, in-memory XKB keyboard geometry for a 105-key PC layout, ready to send to a
 * client. Static arrays hold the keyboard data: shapes are built from outlines and points, and
 * sections are built from rows of keys. Keys refer to shapes and colors by array position. The
 * constructor resolves the atom names of the shapes and sections through the client's atom table,
 * so those names must already be interned before an instance is made. getGeometry then wraps the
 * shared arrays, with counts taken from their lengths, in a new XKBGeometryMap.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBColor;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryProperty;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOutline;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlay;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBPoint;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBSection;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShape;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomTable;

/**
 * Only shapes and sections are per-instance, because they need atoms from a Client. All other
 * tables are static and are shared by every instance and by every map returned from getGeometry.
 */
public class XkbPc105Geometry
{
  //------------------------------------------------------
  // Geometry table
  private static final int      width        = 4700;
  /**
   * The sections fit inside this extent: the keypad's right edge is 3760 + 770 = 4530 and the
   * lowest section bottom is 610 + 950 = 1560.
   */
  private static final int      height       = 1800;
  /**
   * The font name is passed to the map together with its character count.
   */
  private static final String   labelFont    = "-*-helvetica-medium-r-normal--*-120-*-*-*-*-iso8859-1";
  
  // Properties
  private static final String DESCRIPTION_PROP  = "description";
  private static final String DESCRIPTION_VALUE = "Generic 105";
  /**
   * Each property is sent as a length/string pair; the lengths are Java character counts.
   */
  private static final XKBGeometryProperty[]   properties = new XKBGeometryProperty[]{
    new XKBGeometryProperty(DESCRIPTION_PROP.length(), DESCRIPTION_PROP, DESCRIPTION_VALUE.length(), DESCRIPTION_VALUE)};
  
  // Colors
  private static final String BLACK_STRING   = "black";
  private static final String WHITE_STRING   = "white";
  private static final String GREY20_STRING  = "grey20";
  /**
   * As with the properties, each color name is paired with its own character count.
   */
  private static final XKBColor BLACK_COLOR  = new XKBColor(BLACK_STRING.length(), BLACK_STRING);
  private static final XKBColor WHITE_COLOR  = new XKBColor(WHITE_STRING.length(), WHITE_STRING);
  private static final XKBColor GREY20_COLOR = new XKBColor(GREY20_STRING.length(), GREY20_STRING);
  /**
   * These indices are positions in the colors array below, so they must change if that order
   * changes. getGeometry uses 1 (white) as the base color and 0 (black) for labels. The last
   * XKBKey argument is 1 or 2, which lines up with WHITE_INDEX and GREY20_INDEX.
   */
  private static final int      BLACK_INDEX  = 0;
  private static final int      WHITE_INDEX  = 1;
  private static final int      GREY20_INDEX = 2;
  private static final XKBColor[] colors = new XKBColor[]{
    BLACK_COLOR, WHITE_COLOR, GREY20_COLOR};
  
  // There are no key aliases.
  private static final XKBKeyAlias[] aliases = new XKBKeyAlias[0];
  
  // There are no doodads.
  private static final XKBDoodad[] doodads = new XKBDoodad[0];
  
  // There are no overlays.
  private static final XKBOverlay[] overlays = new XKBOverlay[0];
  
  /**
   * Delegates to XKBKeyName.encodeName. Every key table below calls it during class
   * initialization.
   */
  private static XKBKeyName toKeyName(final String keyName)
  {
    return XKBKeyName.encodeName(keyName);
  }
  
  //------------------------------------------------------
  // Shapes table
  
  // SHAPE_NORM
  private final static XKBPoint[] pts_sh00o00 = new XKBPoint[]{
    new XKBPoint(180, 180)};
  /**
   * The second outline is inset inside the first single point: 20 from the left and right (20..160
   * of 180) and 10 from the top and 20 from the bottom (10..160 of 180). The wider shapes below
   * follow the same pattern.
   */
  private final static XKBPoint[] pts_sh00o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(160, 160)};
  /**
   * Each outline gets its point count from the array length, so adding a point cannot leave the
   * count stale. Key shapes pass 10 as the middle argument; the LEDS and LED shapes pass 0.
   */
  private final static XKBOutline[] ol_sh00 = new XKBOutline[]{
    new XKBOutline(pts_sh00o00.length, 10, pts_sh00o00),
    new XKBOutline(pts_sh00o01.length, 10, pts_sh00o01)};
  
  private final static XKBPoint[] pts_sh01o00 = new XKBPoint[]{
    new XKBPoint(380, 180)};
  private final static XKBPoint[] pts_sh01o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(360, 160)};
  private final static XKBOutline[] ol_sh01 = new XKBOutline[]{
    new XKBOutline(pts_sh01o00.length, 10, pts_sh01o00),
    new XKBOutline(pts_sh01o01.length, 10, pts_sh01o01)};
  
  private final static XKBPoint[] pts_sh02o00 = new XKBPoint[]{
    new XKBPoint(280, 180)};
  /**
   * This inner outline starts at y = 20, not the usual 10, so its top inset differs from the other
   * key shapes.
   */
  private final static XKBPoint[] pts_sh02o01 = new XKBPoint[]{
    new XKBPoint(20, 20), new XKBPoint(260, 160)};
  private final static XKBOutline[] ol_sh02 = new XKBOutline[]{
    new XKBOutline(pts_sh02o00.length, 10, pts_sh02o00),
    new XKBOutline(pts_sh02o01.length, 10, pts_sh02o01)};
  
  private final static XKBPoint[] pts_sh03o00 = new XKBPoint[]{
    new XKBPoint(280, 180)};
  private final static XKBPoint[] pts_sh03o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(260, 160)};
  private final static XKBOutline[] ol_sh03 = new XKBOutline[]{
    new XKBOutline(pts_sh03o00.length, 10, pts_sh03o00),
    new XKBOutline(pts_sh03o01.length, 10, pts_sh03o01)};
  
  /**
   * An L-shaped outline, 280 wide and 370 tall, for a key that spans two Alpha rows. The lower
   * part starts at x = 50 below y = 180.
   */
  private final static XKBPoint[] pts_sh04o00 = new XKBPoint[]{
    new XKBPoint(0, 0), new XKBPoint(280, 0), new XKBPoint(280, 370),
    new XKBPoint(50, 370), new XKBPoint(50, 180), new XKBPoint(0, 180)};
  /**
   * The inner L follows the outer one, inset by 20 horizontally and by 10 or 20 vertically, for
   * example (70,350) inside (50,370).
   */
  private final static XKBPoint[] pts_sh04o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(260, 10), new XKBPoint(260, 350),
    new XKBPoint(70, 350), new XKBPoint(70, 160), new XKBPoint(20, 160)};
  /**
   * This third outline is two points spanning the lower, full-height part, from (50,0) to
   * (280,370).
   */
  private final static XKBPoint[] pts_sh04o02 = new XKBPoint[]{
    new XKBPoint(50, 0), new XKBPoint(280, 370)};
  private final static XKBOutline[] ol_sh04 = new XKBOutline[]{
    new XKBOutline(pts_sh04o00.length, 10, pts_sh04o00),
    new XKBOutline(pts_sh04o01.length, 10, pts_sh04o01),
    new XKBOutline(pts_sh04o02.length, 10, pts_sh04o02)};
  
  private final static XKBPoint[] pts_sh05o00 = new XKBPoint[]{
    new XKBPoint(330, 180)};
  private final static XKBPoint[] pts_sh05o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(310, 160)};
  private final static XKBOutline[] ol_sh05 = new XKBOutline[]{
    new XKBOutline(pts_sh05o00.length, 10, pts_sh05o00),
    new XKBOutline(pts_sh05o01.length, 10, pts_sh05o01)};
  
  private final static XKBPoint[] pts_sh06o00 = new XKBPoint[]{
    new XKBPoint(250, 180)};
  private final static XKBPoint[] pts_sh06o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(230, 160)};
  private final static XKBOutline[] ol_sh06 = new XKBOutline[]{
    new XKBOutline(pts_sh06o00.length, 10, pts_sh06o00),
    new XKBOutline(pts_sh06o01.length, 10, pts_sh06o01)};
  
  private final static XKBPoint[] pts_sh07o00 = new XKBPoint[]{
    new XKBPoint(500, 180)};
  private final static XKBPoint[] pts_sh07o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(480, 160)};
  private final static XKBOutline[] ol_sh07 = new XKBOutline[]{
    new XKBOutline(pts_sh07o00.length, 10, pts_sh07o00),
    new XKBOutline(pts_sh07o01.length, 10, pts_sh07o01)};
  
  private final static XKBPoint[] pts_sh08o00 = new XKBPoint[]{
    new XKBPoint(270, 180)};
  private final static XKBPoint[] pts_sh08o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(250, 160)};
  private final static XKBOutline[] ol_sh08 = new XKBOutline[]{
    new XKBOutline(pts_sh08o00.length, 10, pts_sh08o00),
    new XKBOutline(pts_sh08o01.length, 10, pts_sh08o01)};
  
  private final static XKBPoint[] pts_sh09o00 = new XKBPoint[]{
    new XKBPoint(230, 180)};
  private final static XKBPoint[] pts_sh09o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(210, 160)};
  private final static XKBOutline[] ol_sh09 = new XKBOutline[]{
    new XKBOutline(pts_sh09o00.length, 10, pts_sh09o00),
    new XKBOutline(pts_sh09o01.length, 10, pts_sh09o01)};
  
  /**
   * 1130 wide, which is what lets the bottom Alpha row reach the section width of 2870 (see the
   * row comment below).
   */
  private final static XKBPoint[] pts_sh10o00 = new XKBPoint[]{
    new XKBPoint(1130, 180)};
  private final static XKBPoint[] pts_sh10o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(1110, 160)};
  private final static XKBOutline[] ol_sh10 = new XKBOutline[]{
    new XKBOutline(pts_sh10o00.length, 10, pts_sh10o00),
    new XKBOutline(pts_sh10o01.length, 10, pts_sh10o01)};
  
  /**
   * 370 wide equals two normal keys plus one gap: 180 + 10 + 180.
   */
  private final static XKBPoint[] pts_sh11o00 = new XKBPoint[]{
    new XKBPoint(370, 180)};
  private final static XKBPoint[] pts_sh11o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(350, 160)};
  private final static XKBOutline[] ol_sh11 = new XKBOutline[]{
    new XKBOutline(pts_sh11o00.length, 10, pts_sh11o00),
    new XKBOutline(pts_sh11o01.length, 10, pts_sh11o01)};
  
  /**
   * 370 tall equals two rows of 180 plus the 10 gap between them, so the key covers two keypad
   * rows.
   */
  private final static XKBPoint[] pts_sh12o00 = new XKBPoint[]{
    new XKBPoint(180, 370)};
  private final static XKBPoint[] pts_sh12o01 = new XKBPoint[]{
    new XKBPoint(20, 10), new XKBPoint(160, 350)};
  private final static XKBOutline[] ol_sh12 = new XKBOutline[]{
    new XKBOutline(pts_sh12o00.length, 10, pts_sh12o00),
    new XKBOutline(pts_sh12o01.length, 10, pts_sh12o01)};
  
  /**
   * The LEDS and LED shapes have a single outline each and no inset second outline.
   */
  private final static XKBPoint[] pts_sh13o00 = new XKBPoint[]{
    new XKBPoint(750, 200)};
  private final static XKBOutline[] ol_sh13 = new XKBOutline[]{
    new XKBOutline(pts_sh13o00.length, 0, pts_sh13o00)};
  
  private final static XKBPoint[] pts_sh14o00 = new XKBPoint[]{
    new XKBPoint(50, 10)};
  private final static XKBOutline[] ol_sh14 = new XKBOutline[]{
    new XKBOutline(pts_sh14o00.length, 0, pts_sh14o00)};
  
  /**
   * Each value must equal the position of the matching shape in the constructor's shapes array,
   * for example RTRN at 4 and KPAD at 12. Reordering that array without updating these constants
   * would give keys the wrong outline.
   */
  private final static int  SHAPE_NORM_INDEX   =  0;
  private final static int  SHAPE_BKSP_INDEX   =  1;
  private final static int  SHAPE_TABK_INDEX   =  2;
  private final static int  SHAPE_RTRN_INDEX   =  4;
  private final static int  SHAPE_CAPS_INDEX   =  5;
  private final static int  SHAPE_LFSH_INDEX   =  6;
  private final static int  SHAPE_RTSH_INDEX   =  7;
  private final static int  SHAPE_MODK_INDEX   =  8;
  private final static int  SHAPE_SMOD_INDEX   =  9;
  private final static int  SHAPE_SPCE_INDEX   = 10;
  private final static int  SHAPE_KP0_INDEX    = 11;
  private final static int  SHAPE_KPAD_INDEX   = 12;

  /**
   * Built in the constructor because every shape name is an atom looked up through the client.
   */
  private final XKBShape[] shapes;
  
  //------------------------------------------------------
  // Sections table
  
  // Section Function
  private final static XKBKey keys_s00r00[] = new XKBKey[]{
    new XKBKey(toKeyName("ESC" ),   10, 0, 2), new XKBKey(toKeyName("FK01"),  200, 0, 1), new XKBKey(toKeyName("FK02"),   10, 0, 1),
    new XKBKey(toKeyName("FK03"),   10, 0, 1), new XKBKey(toKeyName("FK04"),   10, 0, 1), new XKBKey(toKeyName("FK05"),  110, 0, 1),
    new XKBKey(toKeyName("FK06"),   10, 0, 1), new XKBKey(toKeyName("FK07"),   10, 0, 1), new XKBKey(toKeyName("FK08"),   10, 0, 1),
    new XKBKey(toKeyName("FK09"),  110, 0, 1), new XKBKey(toKeyName("FK10"),   10, 0, 1), new XKBKey(toKeyName("FK11"),   10, 0, 1),
    new XKBKey(toKeyName("FK12"),   10, 0, 1), new XKBKey(toKeyName("PRSC"),   80, 0, 1), new XKBKey(toKeyName("SCLK"),   10, 0, 1),
    new XKBKey(toKeyName("PAUS"),   10, 0, 1)};
  /**
   * The Function section width of 3510 comes from this row. Start at offset 10, then add each
   * key's second argument plus 180: ESC 190, FK01 380, three keys of 190, FK05 290, three of 190,
   * FK09 290, three of 190, PRSC 260, and two of 190.
   */
  private final static XKBRow rows_s00[] = new XKBRow[]{
    new XKBRow(10, 10, keys_s00r00.length, 0, keys_s00r00)};
  
  // Section Alpha
  private final static XKBKey keys_s01r00[] = new XKBKey[]{
    new XKBKey(toKeyName("TLDE"),   10, 0, 1), new XKBKey(toKeyName("AE01"),   10, 0, 1), new XKBKey(toKeyName("AE02"),   10, 0, 1),
    new XKBKey(toKeyName("AE03"),   10, 0, 1), new XKBKey(toKeyName("AE04"),   10, 0, 1), new XKBKey(toKeyName("AE05"),   10, 0, 1),
    new XKBKey(toKeyName("AE06"),   10, 0, 1), new XKBKey(toKeyName("AE07"),   10, 0, 1), new XKBKey(toKeyName("AE08"),   10, 0, 1),
    new XKBKey(toKeyName("AE09"),   10, 0, 1), new XKBKey(toKeyName("AE10"),   10, 0, 1), new XKBKey(toKeyName("AE11"),   10, 0, 1),
    new XKBKey(toKeyName("AE12"),   10, 0, 1), new XKBKey(toKeyName("BKSP"),   10, SHAPE_BKSP_INDEX, 2)};
  /**
   * With offset 10, TAB adds 10 + 280, twelve normal keys add 12 × 190 and RTRN adds 10 + 280, for
   * a total of 2870, the Alpha section width.
   */
  private final static XKBKey keys_s01r01[] = new XKBKey[]{
    new XKBKey(toKeyName("TAB" ),   10, SHAPE_TABK_INDEX, 2), new XKBKey(toKeyName("AD01"),   10, 0, 1), new XKBKey(toKeyName("AD02"),   10, 0, 1),
    new XKBKey(toKeyName("AD03"),   10, 0, 1), new XKBKey(toKeyName("AD04"),   10, 0, 1), new XKBKey(toKeyName("AD05"),   10, 0, 1),
    new XKBKey(toKeyName("AD06"),   10, 0, 1), new XKBKey(toKeyName("AD07"),   10, 0, 1), new XKBKey(toKeyName("AD08"),   10, 0, 1),
    new XKBKey(toKeyName("AD09"),   10, 0, 1), new XKBKey(toKeyName("AD10"),   10, 0, 1), new XKBKey(toKeyName("AD11"),   10, 0, 1),
    new XKBKey(toKeyName("AD12"),   10, 0, 1), new XKBKey(toKeyName("RTRN"),   10, SHAPE_RTRN_INDEX, 2)};
  /**
   * This row reaches 10 + 340 + 11 × 190 + 190 = 2630. It is shorter than 2870 because the lower
   * part of the two-row RTRN shape fills the rest.
   */
  private final static XKBKey keys_s01r02[] = new XKBKey[]{
    new XKBKey(toKeyName("CAPS"),   10, SHAPE_CAPS_INDEX, 2), new XKBKey(toKeyName("AC01"),   10, 0, 1), new XKBKey(toKeyName("AC02"),   10, 0, 1),
    new XKBKey(toKeyName("AC03"),   10, 0, 1), new XKBKey(toKeyName("AC04"),   10, 0, 1), new XKBKey(toKeyName("AC05"),   10, 0, 1),
    new XKBKey(toKeyName("AC06"),   10, 0, 1), new XKBKey(toKeyName("AC07"),   10, 0, 1), new XKBKey(toKeyName("AC08"),   10, 0, 1),
    new XKBKey(toKeyName("AC09"),   10, 0, 1), new XKBKey(toKeyName("AC10"),   10, 0, 1), new XKBKey(toKeyName("AC11"),   10, 0, 1),
    new XKBKey(toKeyName("BKSL"),   10, 0, 1)};
  /**
   * 10 + (10 + 250) + 11 × 190 + (10 + 500) = 2870, the same width as the rows above.
   */
  private final static XKBKey keys_s01r03[] = new XKBKey[]{
    new XKBKey(toKeyName("LFSH"),   10, SHAPE_LFSH_INDEX, 2), new XKBKey(toKeyName("LSGT"),   10, 0, 1), new XKBKey(toKeyName("AB01"),   10, 0, 1), new XKBKey(toKeyName("AB02"),   10, 0, 1),
    new XKBKey(toKeyName("AB03"),   10, 0, 1), new XKBKey(toKeyName("AB04"),   10, 0, 1), new XKBKey(toKeyName("AB05"),   10, 0, 1),
    new XKBKey(toKeyName("AB06"),   10, 0, 1), new XKBKey(toKeyName("AB07"),   10, 0, 1), new XKBKey(toKeyName("AB08"),   10, 0, 1),
    new XKBKey(toKeyName("AB09"),   10, 0, 1), new XKBKey(toKeyName("AB10"),   10, 0, 1), new XKBKey(toKeyName("RTSH"),   10, SHAPE_RTSH_INDEX, 2)};
  /**
   * 10 + (10 + 270) + 2 × 240 + (10 + 1130) + 4 × 240 = 2870. SPCE uses shape 10, whose width
   * makes up the difference.
   */
  private final static XKBKey keys_s01r04[] = new XKBKey[]{
    new XKBKey(toKeyName("LCTL"),   10, SHAPE_MODK_INDEX, 2), new XKBKey(toKeyName("LWIN"),   10, SHAPE_SMOD_INDEX, 2), new XKBKey(toKeyName("LALT"),   10, SHAPE_SMOD_INDEX, 2),
    new XKBKey(toKeyName("SPCE"),   10, SHAPE_SPCE_INDEX, 1), new XKBKey(toKeyName("RALT"),   10, SHAPE_SMOD_INDEX, 2), new XKBKey(toKeyName("RWIN"),   10, SHAPE_SMOD_INDEX, 2),
    new XKBKey(toKeyName("MENU"),   10, SHAPE_SMOD_INDEX, 2), new XKBKey(toKeyName("RCTL"),   10, SHAPE_SMOD_INDEX, 2)};
  /**
   * Rows begin 190 apart (10, 200, 390, 580, 770): one key height of 180 plus a 10 gap. The last
   * row ends at 770 + 180 = 950, the Alpha section height.
   */
  private final static XKBRow rows_s01[] = new XKBRow[]{
    new XKBRow(10 , 10, keys_s01r00.length, 0, keys_s01r00),   new XKBRow(200, 10, keys_s01r01.length, 0, keys_s01r01),
    new XKBRow(390, 10, keys_s01r02.length, 0, keys_s01r02),   new XKBRow(580, 10, keys_s01r03.length, 0, keys_s01r03),
    new XKBRow(770, 10, keys_s01r04.length, 0, keys_s01r04)};
  
  // Section Editing
  private final static XKBKey keys_s02r00[] = new XKBKey[]{
    new XKBKey(toKeyName("INS" ),   10, 0, 2), new XKBKey(toKeyName("HOME"),   10, 0, 2), new XKBKey(toKeyName("PGUP"),   10, 0, 2)};
  private final static XKBKey keys_s02r01[] = new XKBKey[]{
    new XKBKey(toKeyName("DELE"),   10, 0, 2), new XKBKey(toKeyName("END"),    10, 0, 2), new XKBKey(toKeyName("PGDN"),   10, 0, 2)};
  /**
   * The row's left offset is 200, so UP starts at 200 + 10 = 210. That is the left edge of the
   * middle column in the three-key rows (10 + 190 + 10).
   */
  private final static XKBKey keys_s02r02[] = new XKBKey[]{
                                                                                            new XKBKey(toKeyName("UP"  ),   10, 0, 2)};
  private final static XKBKey keys_s02r03[] = new XKBKey[]{
    new XKBKey(toKeyName("LEFT"),   10, 0, 2), new XKBKey(toKeyName("DOWN"),   10, 0, 2), new XKBKey(toKeyName("RGHT"),   10, 0, 2)};
  /**
   * The third row is at 580, skipping the 390 slot, so rows start at 10, 200, 580 and 770. The
   * three-key rows give the section width 10 + 3 × 190 = 580.
   */
  private final static XKBRow rows_s02[] = new XKBRow[]{
    new XKBRow(10 ,  10, keys_s02r00.length, 0, keys_s02r00),   new XKBRow(200, 10, keys_s02r01.length, 0, keys_s02r01),
    new XKBRow(580, 200, keys_s02r02.length, 0, keys_s02r02),   new XKBRow(770, 10, keys_s02r03.length, 0, keys_s02r03)};
  
  // Section Keypad
  private final static XKBKey keys_s03r00[] = new XKBKey[]{
    new XKBKey(toKeyName("NMLK"),   10, 0, 2), new XKBKey(toKeyName("KPDV"),   10, 0, 2), new XKBKey(toKeyName("KPMU"),   10, 0, 2),
    new XKBKey(toKeyName("KPSU"),   10, 0, 2)};
  /**
   * KPAD uses the two-row shape, so it also covers the slot to its right in the next row, which
   * has only three keys.
   */
  private final static XKBKey keys_s03r01[] = new XKBKey[]{
    new XKBKey(toKeyName("KP7" ),   10, 0, 1), new XKBKey(toKeyName("KP8" ),   10, 0, 1), new XKBKey(toKeyName("KP9" ),   10, 0, 1),
    new XKBKey(toKeyName("KPAD"),   10, SHAPE_KPAD_INDEX, 2)};
  private final static XKBKey keys_s03r02[] = new XKBKey[]{
    new XKBKey(toKeyName("KP4" ),   10, 0, 1), new XKBKey(toKeyName("KP5" ),   10, 0, 1), new XKBKey(toKeyName("KP6" ),   10, 0, 1)};
  private final static XKBKey keys_s03r03[] = new XKBKey[]{
    new XKBKey(toKeyName("KP1" ),   10, 0, 1), new XKBKey(toKeyName("KP2" ),   10, 0, 1), new XKBKey(toKeyName("KP3" ),   10, 0, 1),
    new XKBKey(toKeyName("KPEN"),   10, SHAPE_KPAD_INDEX, 2)};
  /**
   * KP0 uses the two-column shape: 10 + (10 + 370) + (10 + 180) = 580, within the 770 keypad
   * width.
   */
  private final static XKBKey keys_s03r04[] = new XKBKey[]{
    new XKBKey(toKeyName("KP0" ),   10, SHAPE_KP0_INDEX, 1), new XKBKey(toKeyName("KPDL"),   10, 0, 1)};
  /**
   * Four keys of 190 plus offset 10 give the section width 770. The last row ends at 770 + 180 =
   * 950, the section height.
   */
  private final static XKBRow rows_s03[] = new XKBRow[]{
    new XKBRow(10,  10, keys_s03r00.length, 0, keys_s03r00),   new XKBRow(200, 10, keys_s03r01.length, 0, keys_s03r01),
    new XKBRow(390, 10, keys_s03r02.length, 0, keys_s03r02),   new XKBRow(580, 10, keys_s03r03.length, 0, keys_s03r03),
    new XKBRow(770, 10, keys_s03r04.length, 0, keys_s03r04)};
  
  // Sections
  private final XKBSection[] sections;
  
  //------------------------------------------------------
  // Looks up an already interned atom by its name.
  private static RawATOM getAtom(Client client, String value)
  {
    // The atom table comes from the server globals that the client belongs to. No atom is created
    // here, only looked up.
    IAtomTable atomTable = client.getXserver().getGlobals().getAtomFactory();
    Atom result = atomTable.getAtomByValue(value);
    // With assertions disabled, a name that is not interned gets past this line, and
    // result.getKey() then throws a NullPointerException.
    assert result != null;
    // Only the atom's key is carried into the wire type.
    return new RawATOM(result.getKey());
  }
  
  /**
   * The client is used only to resolve atom names. Each call makes new shape and section arrays,
   * but they refer to the same static outline, row and key arrays.
   */
  public XkbPc105Geometry(Client client)
  {
    // The order here defines the shape indices used by the keys, and it must match the
    // SHAPE_*_INDEX constants. Each shape's outline count comes from its outline array.
    shapes = new XKBShape[]{
      new XKBShape(getAtom(client, "NORM"), ol_sh00.length, 255, 255, ol_sh00),
      new XKBShape(getAtom(client, "BKSP"), ol_sh01.length, 255, 255, ol_sh01),
      new XKBShape(getAtom(client, "TABK"), ol_sh02.length, 255, 255, ol_sh02),
      new XKBShape(getAtom(client, "BKSL"), ol_sh03.length, 255, 255, ol_sh03),
      new XKBShape(getAtom(client, "RTRN"), ol_sh04.length, 255, 255, ol_sh04),
      new XKBShape(getAtom(client, "CAPS"), ol_sh05.length, 255, 255, ol_sh05),
      new XKBShape(getAtom(client, "LFSH"), ol_sh06.length, 255, 255, ol_sh06),
      new XKBShape(getAtom(client, "RTSH"), ol_sh07.length, 255, 255, ol_sh07),
      new XKBShape(getAtom(client, "MODK"), ol_sh08.length, 255, 255, ol_sh08),
      new XKBShape(getAtom(client, "SMOD"), ol_sh09.length, 255, 255, ol_sh09),
      new XKBShape(getAtom(client, "SPCE"), ol_sh10.length, 255, 255, ol_sh10),
      new XKBShape(getAtom(client, "KP0"),  ol_sh11.length, 255, 255, ol_sh11),
      new XKBShape(getAtom(client, "KPAD"), ol_sh12.length, 255, 255, ol_sh12),
      new XKBShape(getAtom(client, "LEDS"), ol_sh13.length, 255, 255, ol_sh13),
      new XKBShape(getAtom(client, "LED"),  ol_sh14.length, 255, 255, ol_sh14)};

    // The second and first numbers place each section: left at 190, 3120 and 3760; top at 220 for
    // Function and 610 for the others. The widths and heights are the row sums traced above. The
    // row counts 1, 5, 4 and 5 are written by hand and must match each rows array, and the two
    // zeros match the empty doodad and overlay arrays.
    sections = new XKBSection[]{
      new XKBSection(getAtom(client, "Function"),  220, 190, 3510, 190, 0, 7, 1,  0, 0, rows_s00, doodads, overlays),
      new XKBSection(getAtom(client, "Alpha"),     610, 190, 2870, 950, 0, 8, 5,  0, 0, rows_s01, doodads, overlays),
      new XKBSection(getAtom(client, "Editing"),   610,3120,  580, 950, 0, 9, 4,  0, 0, rows_s02, doodads, overlays),
      new XKBSection(getAtom(client, "Keypad"),    610,3760,  770, 950, 0,10, 5,  0, 0, rows_s03, doodads, overlays)};
  }
  
  /**
   * Returns a new map on every call, built around the shared arrays. The caller supplies the
   * geometry name.
   */
  public XKBGeometryMap getGeometry(final RawATOM name)
  {
    // The counts come from array lengths, so they stay in step with the arrays passed below. The
    // font length and font string are passed as a matching pair.
    return new XKBGeometryMap(
      /*geomName*/    name,
      /*geomFlags*/   1,
      /*widthMM*/     width,
      /*heightMM*/    height,
      /*nProperties*/ properties.length,
      /*nColors*/     colors.length,
      /*nShapes*/     shapes.length,
      /*nSections*/   sections.length,
      /*nDoodads*/    doodads.length,
      /*nKeyAliases*/ aliases.length,
      /*baseColorNdx*/1,
      /*labelColorNdx*/0,
      labelFont.length(),
      labelFont,
      properties,
      colors,
      shapes,
      sections,
      doodads,
      aliases);
  }
}
