/*
 * Maps one key, given by virtual key, location and keycode, to a list of X keysyms for XML
 * binding. The varargs constructor wraps each XKeySym value in an XKeySymElement and pads with
 * XK_NoSymbol up to four entries. equals and hashCode cover the three ints and the keysym list, so
 * list order and contents both count.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "mapped-key")
public class MappedKeyElement implements Serializable {
    public MappedKeyElement() {
    }

    /**
     * Two keysyms give [a, b, NoSymbol, NoSymbol]; five give five entries and no padding, since
     * the pad loop starts at the argument count and nothing is truncated.
     */
    public MappedKeyElement(int virtualKey, int location, int keycode, XKeySym ... xKeySyms) {
        this.virtualKey = virtualKey;
        this.location = location;
        this.keycode = keycode;
        for (XKeySym xKeySym : xKeySyms)
            this.xKeysyms.add(new XKeySymElement(xKeySym.value));
        // Pad the list to four keysyms
        for (int i = xKeySyms.length; i < 4; ++i)
            this.xKeysyms.add(new XKeySymElement(XKeySym.XK_NoSymbol.value));
    }

    public int getVirtualKey() {
        return virtualKey;
    }

    public void setVirtualKey(int virtualKey) {
        this.virtualKey = virtualKey;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    /**
     * Returns the live backing list, so changes made by callers alter this element and its hash
     * code.
     */
    public List<XKeySymElement> getXKeySyms() {
        return xKeysyms;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        MappedKeyElement other = (MappedKeyElement) obj;
        return keycode == other.keycode
            && location == other.location
            && virtualKey == other.virtualKey
            && xKeysyms.equals(other.xKeysyms);

    }

    @Override
    public int hashCode() {
        int result = virtualKey;
        result = 31 * result + location;
        result = 31 * result + keycode;
        result = 31 * result + xKeysyms.hashCode();
        return result;
    }

    @XmlAttribute(name = "virtual-key", required = true)
    private int virtualKey;
    @XmlAttribute(name = "location", required = true)
    private int location;
    @XmlAttribute(name = "keycode", required = true)
    private int keycode;
    /**
     * Final and created empty here, so the no-arg constructor leaves zero keysyms, unlike the
     * varargs constructor, which pads to four.
     */
    @XmlElementWrapper(name = "x-keysyms", required = true)
    @XmlElement(name = "x-keysym")
    private final @NotNull List<XKeySymElement> xKeysyms = new ArrayList<>(4);
}
