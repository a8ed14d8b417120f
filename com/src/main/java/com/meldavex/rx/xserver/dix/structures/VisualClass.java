/*
 * The six X visual classes. Each is tagged as dynamic or static, as indexed (pixels select a
 * colormap entry) or direct, and as colour or gray; the query methods read or negate these flags.
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.Serializable;

public enum VisualClass implements Serializable {
  StaticGray ( false, true, false ),
  GrayScale ( true, true, false ),
  StaticColor ( false, true, true ),
  PseudoColor ( true, true, true ),
  TrueColor ( false, false, true ),
  DirectColor ( true, false, true );

  private final boolean dynamic;
  private final boolean indexed;
  private final boolean color;

  VisualClass( boolean pDynamic, boolean pIndexed, boolean pColor ) {
    dynamic = pDynamic;
    indexed = pIndexed;
    color = pColor;
  }

  public boolean isDynamic() {
    return dynamic;
  }
  public boolean isStatic() {
    return !dynamic;
  }
  public boolean isIndexed() {
    return indexed;
  }
  public boolean isDirect() {
    return !indexed;
  }
  public boolean isGray() {
    return !color;
  }


  /**
   * Gray classes start at 1 and colour classes at 3, plus one for static. That gives StaticGray 2,
   * GrayScale 1, StaticColor 4, PseudoColor 3, TrueColor 4 and DirectColor 3.
   */
  public int getRank() {
    int result = isGray() ? 1 : 3;
    result += (isStatic() ? 1 : 0);
    return result;
  }
}
