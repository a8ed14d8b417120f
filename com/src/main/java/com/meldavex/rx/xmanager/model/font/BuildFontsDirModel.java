/*
 * Holds a single observable property, the directory name, which starts as an empty string.
 * setDirectoryName fires a DIRECTORY_NAME change with the old and new values only when the
 * inherited equals helper sees a difference.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

public class BuildFontsDirModel extends AbstractBean {

    public final static Property<BuildFontsDirModel, String> DIRECTORY_NAME = Property.get(BuildFontsDirModel.class, String.class, "directoryName");

    private String directoryName = "";

    public final String getDirectoryName() {
        return directoryName;
    }

    public final void setDirectoryName(String directoryName) {
        if (!equals(this.directoryName, directoryName)) {
            String temp = this.directoryName;
            this.directoryName = directoryName;
            firePropertyChange(DIRECTORY_NAME, temp, this.directoryName);
        }
    }
}
