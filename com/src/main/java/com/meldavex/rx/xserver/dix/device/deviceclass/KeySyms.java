package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.awt.event.InputEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records the mapping between key symbols and key codes.
 *
 * All key event interaction with the server is done via the XKeyCodes. This
 * class allows us to map keysyms onto XKeyCodes and back again.
 */
public class KeySyms implements Serializable {

    //curKeySyms
    // The map of key values of keyCodes. (i.e. "keyCode[ix] = keySym".)
    @NotNull private KeySym[]               map;
    // A quick map between keysyms and keycodes (zero based and offset by minKeyCode)
    @NotNull private final Map<Integer,List<Integer>>  keySymToKeyCodeMap;
    // The number of keysyms per keyCode.
    // (i.e. "ix = keyCode*mapWidth+getModifierIndex")
    protected int mapWidth;
    // The range for keyCodes assigned by the server to keys on the keyboard.
    @NotNull protected final KeyCode minKeyCode, maxKeyCode;
    /**
     * Row count of map; e.g. keycodes 8 to 255 give 248 rows.
     */
    protected final int nKeycodes; // = maxKeyCode() - minKeyCode() + 1

    

    public KeySyms(@NotNull KeyCode minKeyCode, KeyCode maxKeyCode, int width) {
        // One row of width entries per keycode, all starting null; e.g. 248 rows of width 4 give
        // 992 entries.
        this(minKeyCode, maxKeyCode, width, new KeySym[(maxKeyCode.getValue() - minKeyCode.getValue() + 1) * width]);
    }

    public KeySyms(@NotNull KeyCode minKeyCode, @NotNull KeyCode maxKeyCode, int width, @NotNull KeySym[] pMap) {
        // The array is kept as given, not copied, so later writes show through any other reference
        // to it.
        map = pMap;
        mapWidth = width;
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        nKeycodes = maxKeyCode.getValue() - minKeyCode.getValue() + 1;
        keySymToKeyCodeMap = new HashMap<>();
    }

    public int getKeysymsPerKeycode() {
        return mapWidth;
    }

    @NotNull
    public KeyCode getMaxKeyCode() {
        return maxKeyCode;
    }

    @NotNull
    public KeyCode getMinKeyCode() {
        return minKeyCode;
    }

    public int getNKeycodes() {
        return nKeycodes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        KeySyms that = (KeySyms) obj;

        if (mapWidth != that.mapWidth)
            return false;
        if (nKeycodes != that.nKeycodes)
            return false;
        if (!maxKeyCode.equals(that.maxKeyCode))
            return false;
        if (!minKeyCode.equals(that.minKeyCode))
            return false;
        // The reverse lists compare in order, so the same symbols set in a different order can
        // make two maps unequal.
        if (!keySymToKeyCodeMap.equals(that.keySymToKeyCodeMap))
            return false;
        if (!Arrays.equals(map, that.map))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(map);
        result = 31 * result + mapWidth;
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + nKeycodes;
        result = 31 * result + keySymToKeyCodeMap.hashCode();
        return result;
    }

    public KeySym getMapEntry(int keycode, int column) {
        return map[index(keycode, column)];
    }

    /**
     * @param keysym The keysym that is to be mapped to a keycode.
     * @return The keycode mapped to the given keysym; null if the mapping fails
     */
    @Nullable
    public Integer getKeyCodeForKeySym(KeySym keysym) {
        Integer mapKey = keysym.getValue().value;

        List<Integer> keycodes = keySymToKeyCodeMap.get(mapKey);

        // Stored entries are row offsets, so minKeyCode is added back; e.g. offset 30 with
        // minKeyCode 8 gives keycode 38. Only the first recorded keycode is returned. Null comes
        // back when no keycode is left, since emptied lists stay in the map.
        return (keycodes != null) ? !keycodes.isEmpty() ? keycodes.get(0) + minKeyCode.getValue() : null : null;
    }


    public void setKeysym(int keycode, int column, @Nullable KeySym symbol) {
        // Zero-based row offset; this is the value the reverse map records.
        int pos = keycode - minKeyCode.getValue();

        int mapIndex = index(keycode, column);

        setKeysym(mapIndex, symbol, pos);
    }

    /**
     * The old symbol's reverse entry must go before the slot is overwritten, or lookups could
     * still find this row for a symbol it no longer holds. keycodeCount is the value recorded in
     * the reverse map, not an array index.
     */
    protected void setKeysym(int mapIndex, KeySym symbol, int keycodeCount) {
        KeySym previous = map[mapIndex];

        removeSymbolToKeycodeMapping(previous, keycodeCount);

        map[mapIndex] = symbol;

        addSymbolToKeycodeMapping(symbol, keycodeCount);
    }

    public KeySym determineKeySym(@NotNull KeyCode xKeyCode, int modifiersEx) {
        int keysymsPerKeycode = getKeysymsPerKeycode();
        int mapColumn = 0;

        // Shift adds 1 and Alt adds 2 to the column, so Shift+Alt on a width-4 map reads column 3.
        if (((modifiersEx & InputEvent.SHIFT_DOWN_MASK)) != 0 && keysymsPerKeycode > (mapColumn + 1))
            mapColumn += 1;

        if (((modifiersEx & InputEvent.ALT_DOWN_MASK)) != 0 && keysymsPerKeycode > (mapColumn + 2))
            mapColumn += 2;

        return getMapEntry(xKeyCode.getValue(), mapColumn);
    }

    /**
     * Rebuilds map at a larger width. Each row's explicit symbols keep their columns, and implied
     * ones are regenerated for the new width.
     */
    public void widenMap(int widerMapWidth) {
        if (widerMapWidth <= mapWidth) {
            throw new IllegalArgumentException("A Keysym map cannot be narrowed, only widened; "
                + "current width=" + mapWidth + ", requested width=" + widerMapWidth);
        }

        int rows = this.getNKeycodes(); // determines how many Keycodes the Keysyms are mapped onto

        KeySym[] widerMap = new KeySym[widerMapWidth * rows];

        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < mapWidth; ++j) {
                KeySym previous = map[i * mapWidth + j];  // call .getValue() if need an int

                if (previous == null) {
                    // The first empty column ends the copy for this row; later columns of that row
                    // are not carried over.
                    break;
                }

                if (previous.isImplied()) {
                    // Implied symbols are recorded under the row index, as setImpliedSymbols
                    // adds them.
                    removeSymbolToKeycodeMapping(previous, i);
                    continue; // implied ones are regenerated below
                }

                // The reverse map holds rows, not array indexes, so copied symbols need no update
                // there.
                widerMap[i * widerMapWidth + j] = previous;
            }
        }

        map = widerMap;
        mapWidth = widerMapWidth;

        // Must follow the swap of map and mapWidth, since it indexes rows with the new width.
        setImpliedSymbols();
    }

    public int index(int keycode, int column) {
        if (column >= this.mapWidth) {
            throw new IllegalStateException("KeySyms.index(row,col): column is greater than mapWidth value");
        }

        if (keycode < this.minKeyCode.getValue()) {
            throw new RuntimeException("invalid keycode:" + keycode + ", minKeyCode=" + this.minKeyCode.getValue());
        }

        // Row-major layout; e.g. minKeyCode 8, width 4, keycode 10, column 1 gives 2*4+1 = 9.
        return ((keycode - this.minKeyCode.getValue()) * this.mapWidth) + column;
    }

    private void removeSymbolToKeycodeMapping(KeySym symbol, int keycodeCount) {
        if (!KeySym.isNoSymbol(symbol)) {
            Integer mapKey = symbol.getValue().value;

            List<Integer> keycodes = keySymToKeyCodeMap.get(mapKey);

            if (keycodes != null) {
                // The cast selects List.remove(Object), removing one occurrence of the value
                // rather than the element at that position.
                keycodes.remove((Integer)keycodeCount);
            }
        }
    }

    private void addSymbolToKeycodeMapping(KeySym symbol, int keycodeCount) {
        if (!KeySym.isNoSymbol(symbol)) {
            Integer mapKey = symbol.getValue().value;
            List<Integer>  keycodes = keySymToKeyCodeMap.get(mapKey);

            // Lists are created on first use. The same value may be added more than once, once per
            // column holding the symbol.
            if (keycodes == null) {
                keycodes = new ArrayList<>();

                keySymToKeyCodeMap.put(mapKey, keycodes);
            }

            keycodes.add(keycodeCount);
        }
    }

    public void setImpliedSymbols() {
        // make sure any keys requiring alias relationship work correctly
        for (int keycodeIndex = 0; keycodeIndex < nKeycodes; keycodeIndex++) {
            setImpliedSymbols(keycodeIndex);
        }
    }

    // Fills empty trailing columns of a keycode with implied (replicated) symbols
    public void setImpliedSymbols(int keycodeIndex) {
        if (mapWidth == 0)
            return;

        // Not a column: this is passed as the reverse-map value, so implied symbols are recorded
        // under the row index.
        int mapColumn = keycodeIndex;
        int index = keycodeIndex * mapWidth;        // base index

        KeySym keySym = map[index];                 // 'keysym' === 'symbol'  (same thing)
        if (keySym == null)                         // If no first symbol then no other symbols
            return;

        KeySym replicatedK = new KeySym(keySym.getValue(), true);   // an 'SK'

        // E.g. at width 4, row [a, -, -, -] becomes [a, NoSymbol, a', -] and [a, A, -, -] becomes
        // [a, A, a', A'], where primes mark implied copies. Narrower maps stop at their last
        // column.
        if (mapWidth > 1 && map[index + 1] == null) {
            for (int columnCount = 2; columnCount <= Math.min(3,mapWidth); columnCount++) {   // iterate from 2 to minimum of 3 or mapwidth
                switch (columnCount) {
                    case 2:
                        setKeysym(index + 1, KeySym.REPLICATED_NOSYMBOL, mapColumn); // the '<None>' in col2
                        break;
                    case 3:
                        setKeysym(index + 2, replicatedK, mapColumn);
                        break;
                }
            }
        }
        else if (mapWidth > 2 && map[index + 1] != null && map[index + 2] == null) {
            for (int columnCount = 3; columnCount <= Math.min(4,mapWidth); columnCount++) {   // iterate from 3 to minimum of 4 or mapwidth
                switch (columnCount) {
                    case 3:
                        setKeysym(index + 2, replicatedK, mapColumn);
                        break;
                    case 4:
                        setKeysym(index + 3, new KeySym(map[index + 1].getValue(), true), mapColumn);
                        break;
                }
            }
        }
    }

    /**
     * For Backspace and ControlH, rows holding Delete then BackSpace in columns 0 and 1 become
     * BackSpace, Delete, BackSpace, Delete. Delete does the reverse, and other settings change
     * nothing.
     */
    public void setBackspaceSends(BackspaceSendsType backspaceSends) {
        KeySym backspace = new KeySym(XKeySym.XK_BackSpace);
        KeySym delete    = new KeySym(XKeySym.XK_Delete);

        switch (backspaceSends) {
            case Backspace:
            case ControlH:
                for (int index=0; index < map.length; index+=mapWidth) {
                    if (KeySym.isSame(backspace, map[index+1]) &&
                        KeySym.isSame(delete, map[index])) {
                        // Written straight into map without setKeysym; both symbols stay in this
                        // row, so the reverse map still finds the row for them.
                        map[index]   = backspace;
                        map[index+1] = delete;
                        if (mapWidth > 2) map[index+2] =  backspace;
                        if (mapWidth > 3) map[index+3] =  delete;
                    }
                }
                break;
            case Delete:
                for (int index=0; index < map.length; index+=mapWidth) {
                    if (KeySym.isSame(backspace, map[index]) &&
                            KeySym.isSame(delete, map[index+1])) {
                        map[index]   = delete;
                        map[index+1] = backspace;
                        if (mapWidth > 2) map[index+2] = delete;
                        if (mapWidth > 3) map[index+3] = backspace;
                    }
                }
                break;
            default:
                break;
        }

    }
}
