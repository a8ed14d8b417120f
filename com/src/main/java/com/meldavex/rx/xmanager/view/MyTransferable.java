/*
 * Wraps one object for a drag or clipboard transfer inside the same JVM, offering only the
 * local-object flavor and handing back the wrapped object itself.
 */
package com.meldavex.rx.xmanager.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class MyTransferable implements Transferable {
    private final Object object;

    public MyTransferable(Object object) {
        this.object = object;
    }

    public DataFlavor[] getTransferDataFlavors() {
        try {
            return new DataFlavor[] {new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType)};
        } catch (ClassNotFoundException e) {
            // The interface method declares no checked exceptions, so the ClassNotFoundException
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        try {
            return flavor.equals(new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The flavor argument is not consulted here; the wrapped reference is returned for any flavor.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return object;
    }
}
