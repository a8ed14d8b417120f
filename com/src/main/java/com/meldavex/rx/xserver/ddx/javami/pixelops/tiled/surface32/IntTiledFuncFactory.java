/*
 * Builds the tiled pixel function for 32-bit surfaces from a GC: only a default mask combined with
 * the GXcopy ALU gets IntCopyFuncNoPM, and every other case goes to BaseTiledFuncFactory.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.BaseTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntTiledFuncFactory {
  private IntTiledFuncFactory() {
  }

  public static @Nullable TiledFunc factory(@NotNull GC gc) {
    TiledFunc result = null;
    if (gc.isDefaultMask()) {
      switch (gc.getAlu()) {
        case GXcopy:
          result = new IntCopyFuncNoPM();
          break;
      }
    }
    // Other ALU values leave result null here, and the base factory's answer, which may itself be
    // null, is returned as is.
    if (result == null) {
      result = BaseTiledFuncFactory.factory(gc);
    }
    return result;
  }

}
