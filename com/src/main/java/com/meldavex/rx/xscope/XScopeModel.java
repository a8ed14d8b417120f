/*
 * Holds the five proxy and conversion settings as a bean that reports changes through
 * property-change events. The Property constants supply the names the presentation uses to bind
 * its fields to these values and to find the matching preference properties. Each setter stores
 * the new value and fires a change carrying the old and new values only when they differ.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

public class XScopeModel extends AbstractBean {
    public static final Property<XScopeModel, String> RAW_FILE = Property.get(XScopeModel.class, String.class, "rawFile");
    public static final Property<XScopeModel, Integer> INPUT_PORT = Property.get(XScopeModel.class, Integer.class, "inputPort");
    public static final Property<XScopeModel, String> HOST_NAME = Property.get(XScopeModel.class, String.class, "hostName");
    public static final Property<XScopeModel, Integer> OUTPUT_PORT = Property.get(XScopeModel.class, Integer.class, "outputPort");
    public static final Property<XScopeModel, String> TRACE_FILE = Property.get(XScopeModel.class, String.class, "traceFile");

    /**
     * These are the defaults before any binding or preference overwrites them: the input port is
     * 6001 and the output port is 6000.
     */
    private String rawFile = "XScope.raw";
    private int inputPort = 6001;
    private String hostName = "localhost";
    private int outputPort = 6000;
    private String traceFile = "trace.trc";

    public final String getRawFile() {
        return rawFile;
    }

    public final void setRawFile(String rawFile) {
        // The event is fired after the assignment, so a listener that reads the bean sees the new
        // value.
        if (!equals(this.rawFile, rawFile)) {
            String temp = this.rawFile;
            this.rawFile = rawFile;
            firePropertyChange(RAW_FILE, temp, this.rawFile);
        }
    }

    public final int getInputPort() {
        return inputPort;
    }

    public final void setInputPort(int inputPort) {
        // Ints are compared directly. For example, setInputPort(6001) on the default fires
        // nothing, while setInputPort(7000) fires with old value 6001 and new value 7000.
        if (this.inputPort != inputPort) {
            int temp = this.inputPort;
            this.inputPort = inputPort;
            firePropertyChange(INPUT_PORT, temp, this.inputPort);
        }
    }

    public final String getHostName() {
        return hostName;
    }

    public final void setHostName(String hostName) {
        if (!equals(this.hostName, hostName)) {
            String temp = this.hostName;
            this.hostName = hostName;
            firePropertyChange(HOST_NAME, temp, this.hostName);
        }
    }

    public final int getOutputPort() {
        return outputPort;
    }

    public final void setOutputPort(int outputPort) {
        // The same rule applies here: setOutputPort(6000) on the default fires nothing.
        if (this.outputPort != outputPort) {
            int temp = this.outputPort;
            this.outputPort = outputPort;
            firePropertyChange(OUTPUT_PORT, temp, this.outputPort);
        }
    }

    public final String getTraceFile() {
        return traceFile;
    }

    public final void setTraceFile(String traceFile) {
        // The trace file name is compared the same way as the other strings, so writing back an
        // equal name fires no event.
        if (!equals(this.traceFile, traceFile)) {
            String temp = this.traceFile;
            this.traceFile = traceFile;
            firePropertyChange(TRACE_FILE, temp, this.traceFile);
        }
    }
}
