/*
 * Supplies name lookup, a defined-check and key iteration over whatever name map a subclass
 * returns from getNameMap, calling it afresh on every operation.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class BaseExtensionMapUtil implements Serializable {

    protected abstract Map<String, ExtensionData> getNameMap();
        
    public boolean isExtensionDefined(String name) {
        // A name stored with a null value also reads as undefined.
        return getData(name)!=null;
    }

    @Nullable
    public ExtensionData getData(String name) {
        return getNameMap().get(name);
    }

    public Iterator<String> iterator() {
        return getNameMap().keySet().iterator();
    }

}
