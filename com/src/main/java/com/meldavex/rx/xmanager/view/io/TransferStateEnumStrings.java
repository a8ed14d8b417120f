/*
 * Supplies the display strings for the three ObjectTransferState values by mapping each one to a
 * resource key in the XManager bundle; the shared instance is passed to EnumTableCellRenderer for
 * the reason column.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class TransferStateEnumStrings extends EnumStrings<ObjectTransferState> {
    /**
     * The constructor is private, so this field is the only instance.
     */
    public static final TransferStateEnumStrings strings = new TransferStateEnumStrings();

    /**
     * Builds a new map on each call; the keys say Export, yet the same labels are used for the
     * import dialog's reason column.
     */
    private static synchronized Map<ObjectTransferState, String> createKeys() {
        HashMap<ObjectTransferState, String> enumToResourceMap =
            new HashMap<ObjectTransferState, String>();
        enumToResourceMap.put(ObjectTransferState.EXCLUDED, "LABEL_TransferStateNothing");
        enumToResourceMap.put(ObjectTransferState.INCLUDED, "LABEL_TransferStateExport");
        enumToResourceMap.put(ObjectTransferState.INCLUDED_BY_REFERENCE,
                              "LABEL_TransferStateExportByReference");
        return enumToResourceMap;
    }

    private TransferStateEnumStrings() {
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
              createKeys());
    }
}
