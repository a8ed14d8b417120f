/*
 * Holds one modifier's keysym slots, up to four, as an observable bean whose setters fire a change
 * event only when a slot really changes. Slots may be null or NoSymbol, and both iteration and
 * size skip either, so a row reports only its real keysyms. ModifierMapModel listens to these
 * events and uses size to keep its per-modifier count current.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ModifierMapRow extends AbstractBean implements Iterable<XKeySym> {
    public static final Property<ModifierMapRow, ModifierType> MODIFIER_TYPE = Property.get(ModifierMapRow.class, ModifierType.class, "modifierType");
    public static final Property<ModifierMapRow, XKeySym> KEY_SYM_1 = Property.get(ModifierMapRow.class, XKeySym.class, "keySym1");
    public static final Property<ModifierMapRow, XKeySym> KEY_SYM_2 = Property.get(ModifierMapRow.class, XKeySym.class, "keySym2");
    public static final Property<ModifierMapRow, XKeySym> KEY_SYM_3 = Property.get(ModifierMapRow.class, XKeySym.class, "keySym3");
    public static final Property<ModifierMapRow, XKeySym> KEY_SYM_4 = Property.get(ModifierMapRow.class, XKeySym.class, "keySym4");

    /**
     * Fixed at construction with no setter, so MODIFIER_TYPE never fires from this class.
     */
    private final ModifierType modifierType;
    /**
     * Slots start as null with no NoSymbol default; null and NoSymbol both count as an empty slot.
     */
    private XKeySym keySym1;
    private XKeySym keySym2;
    private XKeySym keySym3;
    private XKeySym keySym4;

    public ModifierMapRow(final ModifierType modifierType) {
        this.modifierType = modifierType;
    }

    public final ModifierType getModifierType() {
        return modifierType;
    }

    public final XKeySym getKeySym1() {
        return keySym1;
    }

    public final void setKeySym1(final XKeySym keySym1) {
        // No event fires when the slot is unchanged, so ModifierMapModel does not recompute on a
        // no-op set.
        if (!AbstractBean.equals(this.keySym1, keySym1)) {
            XKeySym temp = this.keySym1;
            this.keySym1 = keySym1;
            firePropertyChange(KEY_SYM_1, temp, this.keySym1);
        }
    }

    public final XKeySym getKeySym2() {
        return keySym2;
    }

    public final void setKeySym2(final XKeySym keySym2) {
        if (!AbstractBean.equals(this.keySym2, keySym2)) {
            XKeySym temp = this.keySym2;
            this.keySym2 = keySym2;
            firePropertyChange(KEY_SYM_2, temp, this.keySym2);
        }
    }

    public final XKeySym getKeySym3() {
        return keySym3;
    }

    public final void setKeySym3(final XKeySym keySym3) {
        if (!AbstractBean.equals(this.keySym3, keySym3)) {
            XKeySym temp = this.keySym3;
            this.keySym3 = keySym3;
            firePropertyChange(KEY_SYM_3, temp, this.keySym3);
        }
    }

    public final XKeySym getKeySym4() {
        return keySym4;
    }

    public final void setKeySym4(final XKeySym keySym4) {
        if (!AbstractBean.equals(this.keySym4, keySym4)) {
            XKeySym temp = this.keySym4;
            this.keySym4 = keySym4;
            firePropertyChange(KEY_SYM_4, temp, this.keySym4);
        }
    }

    public Iterator<XKeySym> iterator() {
        return new MapRowIterator();
    }

    /**
     * Counts by walking the iterator, so gaps do not matter: slots set to A, null, B and NoSymbol
     * give 2, not 4 or 3.
     */
    public final int size() {
        int result = 0;
        Iterator<XKeySym> iterator = new MapRowIterator();
        while (iterator.hasNext()) {
            result++;
            iterator.next();
        }
        return result;
    }

    /**
     * The index walks slots 0 to 3 in order. hasNext moves it past empty slots, and next consumes
     * the slot it rests on.
     */
    private class MapRowIterator implements Iterator<XKeySym> {
        private int index = 0;

        // Skips unset and NoSymbol slots, leaving index on the next real keysym
        public boolean hasNext() {
            while (true) {
                XKeySym keysym;
                switch (index) {
                    case 0:
                        keysym = keySym1;
                        break;
                    case 1:
                        keysym = keySym2;
                        break;
                    case 2:
                        keysym = keySym3;
                        break;
                    case 3:
                        keysym = keySym4;
                        break;
                    default:
                        return false;
                }

                // An empty slot means step on and look at the next one; once past slot 3, the
                // switch returns false.
                if (keysym == null || keysym.equals(XKeySym.XK_NoSymbol)) {
                    index++;
                } else {
                    // The index is left on this slot so that the following next call returns it.
                    return  keysym != null && !keysym.equals(XKeySym.XK_NoSymbol);
                }
            }
        }

        /**
         * Reads the slot at index without skipping, so each call must follow hasNext; otherwise it
         * can return an empty slot or throw past slot 3.
         */
        public XKeySym next() {
            XKeySym result;
            switch (index) {
                case 0:
                    result = keySym1;
                    break;
                case 1:
                    result = keySym2;
                    break;
                case 2:
                    result = keySym3;
                    break;
                case 3:
                    result = keySym4;
                    break;
                default:
                    throw new NoSuchElementException();
            }
            index++;
            return result;
        }

        /**
         * Slots cannot be removed through iteration; setting a slot to null or NoSymbol through
         * its setter empties it instead.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
