/*
 * Holds one keyboard mapping entry as an observable bean: a virtual key with its location, up to
 * four X keysyms for the plain, Shift, AltGr and Shift+AltGr levels, an X keycode and a
 * fixed-keycode flag. Each setter fires a property change only when the value really changes. Each
 * keysym setter also fires a second change for the derived xKeySyms text, which getxKeySyms builds
 * from the four keysyms on every call. The Property constants name these properties for listeners
 * and binding code, and equals and hashCode both cover all seven fields.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import org.jetbrains.annotations.NotNull;

public class MappedKeyEntry extends AbstractBean {
    public static final Property<MappedKeyEntry, VirtualKeyAndLocation> KEY = Property.get(MappedKeyEntry.class, VirtualKeyAndLocation.class, "key");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<MappedKeyEntry, XKeySym> UNSHIFTED_X_KEY_SYM = Property.get(MappedKeyEntry.class, XKeySym.class, "unshiftedXKeySym");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<MappedKeyEntry, XKeySym> SHIFTED_X_KEY_SYM = Property.get(MappedKeyEntry.class, XKeySym.class, "shiftedXKeySym");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<MappedKeyEntry, XKeySym> UNSHIFTED_ALT_GR_X_KEY_SYM = Property.get(MappedKeyEntry.class, XKeySym.class, "unshiftedAltGrXKeySym");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<MappedKeyEntry, XKeySym> SHIFTED_ALT_GR_X_KEY_SYM = Property.get(MappedKeyEntry.class, XKeySym.class, "shiftedAltGrXKeySym");

    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = false)
    //Note: we perform the validity check on getter instead of verifying the field as the xks is calculated
    public static final Property<MappedKeyEntry, String> X_KEY_SYMS = Property.get(MappedKeyEntry.class, String.class, "xKeySyms");
    public static final Property<MappedKeyEntry, Integer> KEYCODE = Property.get(MappedKeyEntry.class, Integer.class, "keycode");
    public static final Property<MappedKeyEntry, Boolean> FIXED_KEYCODE_ENABLED = Property.get(MappedKeyEntry.class, Boolean.class, "fixedKeycodeEnabled");

    /**
     * Fields start at non-null defaults, so getters never return null on a fresh entry; the
     * keysyms start as NoSymbol rather than null so that getxKeySyms, equals and hashCode can
     * dereference them directly.
     */
    @NotNull private VirtualKeyAndLocation key = new VirtualKeyAndLocation(VirtualKey.VK_UNDEFINED, KeyLocation.KEY_LOCATION_STANDARD);
    @NotNull private XKeySym unshiftedXKeySym = XKeySym.XK_NoSymbol;
    @NotNull private XKeySym shiftedXKeySym = XKeySym.XK_NoSymbol;
    @NotNull private XKeySym unshiftedAltGrXKeySym = XKeySym.XK_NoSymbol;
    @NotNull private XKeySym shiftedAltGrXKeySym = XKeySym.XK_NoSymbol;
    private int keycode = 0;
    private boolean fixedKeycodeEnabled = false;

    @NotNull
    public final VirtualKeyAndLocation getKey() {
        return key;
    }

    public final void setKey(@NotNull final VirtualKeyAndLocation newKey) {
        // The setter returns early on an equal value, so listeners see no event for a no-op set;
        // temp keeps the old value so the event carries both old and new.
        if (!equals(this.key, newKey)) {
            VirtualKeyAndLocation temp = this.key;
            this.key = newKey;
            firePropertyChange(KEY, temp, this.key);
        }
    }

    @NotNull
    public final XKeySym getUnshiftedXKeySym() {
        return unshiftedXKeySym;
    }

    public final void setUnshiftedXKeySym(@NotNull final XKeySym newKeySym) {
        if (!equals(this.unshiftedXKeySym, newKeySym)) {
            // The old derived text must be read before the field is overwritten, or the X_KEY_SYMS
            // event would report the new text as both old and new. For example, changing this
            // keysym fires UNSHIFTED_X_KEY_SYM first, then X_KEY_SYMS with the list text from
            // before and after the change.
            String oldName = getxKeySyms();
            XKeySym temp = this.unshiftedXKeySym;
            this.unshiftedXKeySym = newKeySym;
            firePropertyChange(UNSHIFTED_X_KEY_SYM, temp, this.unshiftedXKeySym);
            firePropertyChange(X_KEY_SYMS, oldName, this.getxKeySyms());
        }
    }

    @NotNull
    public final XKeySym getShiftedXKeySym() {
        return shiftedXKeySym;
    }

    public final void setShiftedXKeySym(@NotNull final XKeySym newKeySym) {
        if (!equals(this.shiftedXKeySym, newKeySym)) {
            // Same order as the unshifted setter: capture the old list text, assign, then fire the
            // keysym event followed by the derived-text event.
            String oldName = getxKeySyms();
            XKeySym temp = this.shiftedXKeySym;
            this.shiftedXKeySym = newKeySym;
            firePropertyChange(SHIFTED_X_KEY_SYM, temp, this.shiftedXKeySym);
            firePropertyChange(X_KEY_SYMS, oldName, this.getxKeySyms());
        }
    }

    @NotNull
    public final XKeySym getUnshiftedAltGrXKeySym() {
        return unshiftedAltGrXKeySym;
    }

    public final void setUnshiftedAltGrXKeySym(@NotNull final XKeySym newKeySym) {
        if (!equals(this.unshiftedAltGrXKeySym, newKeySym)) {
            // Same capture-assign-fire order as the other keysym setters, so the X_KEY_SYMS event
            // holds the real before and after text.
            String oldName = getxKeySyms();
            XKeySym temp = this.unshiftedAltGrXKeySym;
            this.unshiftedAltGrXKeySym = newKeySym;
            firePropertyChange(UNSHIFTED_ALT_GR_X_KEY_SYM, temp, this.unshiftedAltGrXKeySym);
            firePropertyChange(X_KEY_SYMS, oldName, this.getxKeySyms());
        }
    }

    @NotNull
    public final XKeySym getShiftedAltGrXKeySym() {
        return shiftedAltGrXKeySym;
    }

    public final void setShiftedAltGrXKeySym(@NotNull final XKeySym newKeySym) {
        if (!equals(this.shiftedAltGrXKeySym, newKeySym)) {
            // Same capture-assign-fire order as the other keysym setters; skipping the early read
            // of getxKeySyms would make the derived event's old value wrong.
            String oldName = getxKeySyms();
            XKeySym temp = this.shiftedAltGrXKeySym;
            this.shiftedAltGrXKeySym = newKeySym;
            firePropertyChange(SHIFTED_ALT_GR_X_KEY_SYM, temp, this.shiftedAltGrXKeySym);
            firePropertyChange(X_KEY_SYMS, oldName, this.getxKeySyms());
        }
    }

    public final int getKeycode() {
        return keycode;
    }

    public final void setKeycode(final int keycode) {
        // No event fires when the keycode is unchanged; equals and hashCode both include this
        // value.
        if (this.keycode != keycode) {
            int temp = this.keycode;
            this.keycode = keycode;
            firePropertyChange(KEYCODE, temp, this.keycode);
        }
    }
    public final boolean isFixedKeycodeEnabled() {
        return fixedKeycodeEnabled;
    }

    public final void setFixedKeycodeEnabled(final boolean fixedKeycodeEnabled) {
        if (this.fixedKeycodeEnabled != fixedKeycodeEnabled) {
            boolean temp = this.fixedKeycodeEnabled;
            this.fixedKeycodeEnabled = fixedKeycodeEnabled;
            firePropertyChange(FIXED_KEYCODE_ENABLED, temp, this.fixedKeycodeEnabled);
        }
        
    }

    // Comma-separated names of the four keysyms, with trailing NoSymbol entries dropped
    public final String getxKeySyms() {
        // All four names are always appended, in unshifted, shifted, unshifted AltGr and shifted
        // AltGr order, before any trimming.
        StringBuilder xksb = new StringBuilder();
        xksb.append(unshiftedXKeySym.localizedName).append(", ").append(shiftedXKeySym.localizedName).append(", ").append(unshiftedAltGrXKeySym.localizedName).append(", ").append(shiftedAltGrXKeySym.localizedName);
        // The suffix is the separator plus the string form of the NoSymbol constant. The first
        // name has no separator before it, so it can never be stripped, and the result always
        // keeps at least one name.
        String noSymbolString = ", " + XKeySym.XK_NoSymbol;
        String result = xksb.toString();
        // This is a loop rather than a single check so that several trailing matches go. Names "a,
        // A, N, N", where N matches the suffix, become "a, A", while an N followed by a real name
        // stays.
        while (result.endsWith(noSymbolString)) {
            result = result.substring(0, result.length() - noSymbolString.length());
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        // Renders as the key's own text, then " -> ", then the trimmed keysym list.
        sb.append(key.toString()).append(" -> ").append(getxKeySyms());
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final MappedKeyEntry that = (MappedKeyEntry) obj;

        // Compares the same seven fields that hashCode mixes, so equal entries always share a
        // hash.
        return key.equals(that.key) && shiftedAltGrXKeySym.equals(that.shiftedAltGrXKeySym) && shiftedXKeySym.equals(that.shiftedXKeySym) && unshiftedAltGrXKeySym.equals(that.unshiftedAltGrXKeySym) &&
                unshiftedXKeySym.equals(that.unshiftedXKeySym) && keycode == that.keycode && fixedKeycodeEnabled == that.fixedKeycodeEnabled;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier combination over the equals fields. Every field has a setter, so
        // an entry's hash changes whenever it is edited.
        int result = key.hashCode();
        result = 31 * result + unshiftedXKeySym.hashCode();
        result = 31 * result + shiftedXKeySym.hashCode();
        result = 31 * result + unshiftedAltGrXKeySym.hashCode();
        result = 31 * result + shiftedAltGrXKeySym.hashCode();
        result = 31 * result + keycode;
        result = 31 * result + (fixedKeycodeEnabled ? 1 : 0);
        return result;
    }
}
