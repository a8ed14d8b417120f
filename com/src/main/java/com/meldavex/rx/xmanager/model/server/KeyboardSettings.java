/*
 * Collects keyboard options as an observable bean: whether remapping is allowed, what the
 * Backspace key sends, and an optional reference to a keyboard map. Every setter changes its field
 * and fires the matching property only when the value differs. equals and hashCode cover all three
 * fields.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

public class KeyboardSettings extends AbstractBean {
    public static final Property<KeyboardSettings, Boolean> ALLOW_REMAPPING = Property.get(KeyboardSettings.class, Boolean.class, "allowRemapping");
    public static final Property<KeyboardSettings, BackspaceSendsType> BACKSPACE_KEY_MAPPING = Property.get(KeyboardSettings.class, BackspaceSendsType.class, "backspaceKeyMapping");
    /**
     * Raw ModelReference.class is passed because a generic class literal cannot be written.
     */
    public static final Property<KeyboardSettings, ModelReference<KeyboardMap>> KEYBOARD_MAP = Property.get(KeyboardSettings.class, ModelReference.class, "keyboardMap");

    private boolean allowRemapping = false;
    private BackspaceSendsType backspaceKeyMapping = BackspaceSendsType.Backspace;
    /**
     * No default is assigned, so a new instance has a null keyboard map until setKeyboardMap is
     * called; equals and hashCode below handle null explicitly.
     */
    private ModelReference<KeyboardMap> keyboardMap;

    public final boolean isAllowRemapping() {
        return allowRemapping;
    }

    public final void setAllowRemapping(boolean allowRemapping) {
        if (this.allowRemapping != allowRemapping) {
            boolean temp = this.allowRemapping;
            this.allowRemapping = allowRemapping;
            firePropertyChange(ALLOW_REMAPPING, temp, this.allowRemapping);
        }
    }

    public final BackspaceSendsType getBackspaceKeyMapping() {
        return backspaceKeyMapping;
    }

    public final void setBackspaceKeyMapping(BackspaceSendsType backspaceKeyMapping) {
        // Enum constants are singletons, so != is enough to detect a change.
        if (this.backspaceKeyMapping != backspaceKeyMapping) {
            BackspaceSendsType temp = this.backspaceKeyMapping;
            this.backspaceKeyMapping = backspaceKeyMapping;
            firePropertyChange(BACKSPACE_KEY_MAPPING, temp, this.backspaceKeyMapping);
        }
    }

    public final ModelReference<KeyboardMap> getKeyboardMap() {
        return keyboardMap;
    }

    public final void setKeyboardMap(ModelReference<KeyboardMap> keyboardMap) {
        // References are objects rather than constants, so this compares through AbstractBean's
        // two-argument equals helper instead of by identity.
        if (!AbstractBean.equals(this.keyboardMap, keyboardMap)) {
            ModelReference<KeyboardMap> temp = this.keyboardMap;
            this.keyboardMap = keyboardMap;
            firePropertyChange(KEYBOARD_MAP, temp, this.keyboardMap);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        KeyboardSettings that = (KeyboardSettings) obj;

        if (allowRemapping != that.allowRemapping) return false;
        if (backspaceKeyMapping != that.backspaceKeyMapping) return false;
        if (keyboardMap != null ? !keyboardMap.equals(that.keyboardMap) : that.keyboardMap != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, remapping allowed, a Backspace mapping that hashes to b and no keyboard map
        // give (31 × 1 + b) × 31 + 0 = 961 + 31b.
        int result = (allowRemapping ? 1 : 0);
        result = 31 * result + (backspaceKeyMapping != null ? backspaceKeyMapping.hashCode() : 0);
        result = 31 * result + (keyboardMap != null ? keyboardMap.hashCode() : 0);
        return result;
    }
}
