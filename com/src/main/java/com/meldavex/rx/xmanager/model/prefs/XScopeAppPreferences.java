/*
 * Holds XScope settings as an observable bean: a raw file name and folder with an input port, a
 * host name with an output port, and a trace file name and folder. Every setter compares the new
 * value with the current one and fires a property-change event, keyed by the matching static
 * Property, only when they differ, passing both the old and new values. The constructor supplies
 * defaults, so an instance is usable before load replaces them from a Preferences node. save
 * writes them back through the same PreferencesSupport helper.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.util.prefs.Preferences;

/**
 * XScope related application preferences.
 */
public class XScopeAppPreferences extends AbstractBean implements Persistable {

    /**
     * Property keys that identify each setting in change events. The name strings follow the
     * accessor names, for example "rawFile" for getRawFile and setRawFile.
     */
    public final static Property<XScopeAppPreferences, String> RAW_FILE = Property.get(XScopeAppPreferences.class, String.class, "rawFile");
    public final static Property<XScopeAppPreferences, String> RAW_FILE_DIR = Property.get(XScopeAppPreferences.class, String.class, "rawFileDir");
    public final static Property<XScopeAppPreferences, Integer> INPUT_PORT = Property.get(XScopeAppPreferences.class, Integer.class, "inputPort");

    public final static Property<XScopeAppPreferences, String> HOST_NAME = Property.get(XScopeAppPreferences.class, String.class, "hostName");
    public final static Property<XScopeAppPreferences, Integer> OUTPUT_PORT = Property.get(XScopeAppPreferences.class, Integer.class, "outputPort");

    public final static Property<XScopeAppPreferences, String> TRACE_FILE = Property.get(XScopeAppPreferences.class, String.class, "traceFile");
    public final static Property<XScopeAppPreferences, String> TRACE_FILE_DIR = Property.get(XScopeAppPreferences.class, String.class, "traceFileDir");


    /**
     * Each file setting is split into a bare file name and its folder, so either part can change
     * without touching the other.
     */
    private String rawFile;
    private String rawFileDir;
    private int inputPort;

    private String hostName;
    private int outputPort;

    private String traceFile;
    private String traceFileDir;


    public XScopeAppPreferences() {

        // Both folder defaults come from one lookup of the default save folder, so raw and trace
        // files start out in the same folder.
        final String directory = FileChooserUtil.getDefaultSaveFolder();

        rawFileDir = directory;
        rawFile = "XScope.raw";
        inputPort = 6001;
        hostName = "localhost";
        outputPort = 6000;

        traceFileDir = directory;
        traceFile = "trace.trc";
    }

    /**
     * @return the rawFile
     */
    public final String getRawFile() {
        return rawFile;
    }

    /**
     * @param rawFile the rawFile to set
     */
    public final void setRawFile(String rawFile) {
        // The old value is kept in temp before the field is overwritten, since the event carries
        // both old and new. When the values are equal no event fires, so setting the same file
        // name twice notifies no one.
        if (!AbstractBean.equals(this.rawFile, rawFile)) {
            final String temp = this.rawFile;
            this.rawFile = rawFile;
            this.firePropertyChange(RAW_FILE, temp, this.rawFile);
        }
    }

    /**
     * @return the rawFileDir
     */
    public final String getRawFileDir() {
        return rawFileDir;
    }

    /**
     * @param rawFileDir the rawFileDir to set
     */
    public final void setRawFileDir(String rawFileDir) {
        if (!AbstractBean.equals(this.rawFileDir, rawFileDir)) {
            final String temp = this.rawFileDir;
            this.rawFileDir = rawFileDir;
            this.firePropertyChange(RAW_FILE_DIR, temp, this.rawFileDir);
        }
    }

    /**
     * @return the inputPort
     */
    public final int getInputPort() {
        return inputPort;
    }

    /**
     * @param inputPort the inputPort to set
     */
    public final void setInputPort(int inputPort) {
        // Ports are primitive ints, so a plain != comparison is enough and null cannot occur. A
        // new instance starts at 6001 here and at 6000 for outputPort.
        if (this.inputPort != inputPort) {
            final int temp = this.inputPort;
            this.inputPort = inputPort;
            this.firePropertyChange(INPUT_PORT, temp, this.inputPort);
        }
    }

    /**
     * @return the hostName
     */
    public final String getHostName() {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public final void setHostName(String hostName) {
        if (!AbstractBean.equals(this.hostName, hostName)) {
            final String temp = this.hostName;
            this.hostName = hostName;
            this.firePropertyChange(HOST_NAME, temp, this.hostName);
        }
    }

    /**
     * @return the outputPort
     */
    public final int getOutputPort() {
        return outputPort;
    }

    /**
     * @param outputPort the outputPort to set
     */
    public final void setOutputPort(int outputPort) {
        if (this.outputPort != outputPort) {
            final int temp = this.outputPort;
            this.outputPort = outputPort;
            this.firePropertyChange(OUTPUT_PORT, temp, this.outputPort);
        }
    }

    /**
     * @return the traceFile
     */
    public final String getTraceFile() {
        return traceFile;
    }

    /**
     * @param traceFile the traceFile to set
     */
    public final void setTraceFile(String traceFile) {
        if (!AbstractBean.equals(this.traceFile, traceFile)) {
            final String temp = this.traceFile;
            this.traceFile = traceFile;
            this.firePropertyChange(TRACE_FILE, temp, this.traceFile);
        }
    }

    /**
     * @return the traceFileDir
     */
    public final String getTraceFileDir() {
        return traceFileDir;
    }

    /**
     * @param traceFileDir the traceFileDir to set
     */
    public final void setTraceFileDir(String traceFileDir) {
        if (!AbstractBean.equals(this.traceFileDir, traceFileDir)) {
            final String temp = this.traceFileDir;
            this.traceFileDir = traceFileDir;
            this.firePropertyChange(TRACE_FILE_DIR, temp, this.traceFileDir);
        }
    }

    @Override
    public void load(final Preferences node) {
        // A new PreferencesSupport is built around the given node on every call, so no helper
        // state carries over between load and save.
        final PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    @Override
    public void save(final Preferences node) {
        // save wraps the node the same way load does, but writes this bean's properties into the
        // node instead of reading them.
        final PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }

}
