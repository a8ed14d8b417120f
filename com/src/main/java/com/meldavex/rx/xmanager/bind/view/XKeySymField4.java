/*
 * A Swing component that holds one XKeySym value and shows that value's localized name in a label
 * supplied by the caller. It fires a "value" property change whenever the stored value changes.
 */
package com.meldavex.rx.xmanager.bind.view;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class XKeySymField4 extends JComponent {

    private final JLabel keysymName;
    private XKeySym value;

    public XKeySymField4(JLabel keysymName) {
        this.keysymName = keysymName;
    }

    public XKeySym getValue() {
        return value;
    }

    public void setValue(XKeySym value) {
        // Values that AbstractBean.equals counts as equal return early, so the label text and
        // listeners are left untouched.
        if (!AbstractBean.equals(this.value, value)) {
            XKeySym temp = this.value;
            this.value = value;
            // A null value passes null to the label's setText.
            keysymName.setText(value != null ? value.localizedName : null);
            firePropertyChange("value", temp, value);
        }
    }
}
