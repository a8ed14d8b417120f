/*
 * Backs a dialog that configures and runs an XScope proxy and converts a raw capture file into a
 * trace file. The constructor wraps five XScopeModel properties in editable fields, seeds each
 * field from the matching preference property, and builds read-only status fields plus three
 * commands. Launching builds an XScope from the current field values, stores it in xScopeHolder,
 * starts it on a new thread and then polls its counters once a second; stopping tears all of that
 * down through shutdownXScope. xScopeHolder, scheduler and the polling future are shared between
 * the Swing thread and the launch thread, and changes to them are guarded by this object's
 * monitor.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xmanager.model.prefs.XScopeAppPreferences;
import com.jgoodies.binding.beans.PropertyConnector;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XScopeAppDialogPresentation extends AbstractDialogPresentation {
    private static final Logger logger = LogManager.getLogger();

    private final Bean<XScopeAppPreferences> preferences;
    private final TextField rawFile;
    private final NumericField inputPort;
    private final TextField hostName;
    private final NumericField outputPort;
    private final TextField traceFile;

    private final TextField bytesProcessed;
    private final TextField totalClients;
    private final TextField connectedClients;

    private final TextField proxyServerStatus;
    private final TextField conversionStatus;

    private final Command<Void> launchProxyServerCommand;
    private final Command<Void> stopProxyServerCommand;
    private final Command<Void> convertXScopeToTraceCommand;

    private final Command<Void> closeCommand;

    /**
     * Holds the running XScope, or null when none. The launch and stop commands are built with
     * conditions on whether it is null, and the launch thread compares against it to detect a stop
     * that happened during startup.
     */
    private final MutableValue<XScope> xScopeHolder;
    /**
     * Set only by the launch thread and cleared only by shutdownXScope, both while holding this
     * object's lock.
     */
    private ScheduledFuture xScopeStatisticsUpdaterFuture;
    private ScheduledExecutorService scheduler;

    public XScopeAppDialogPresentation(
        Bean<XScopeModel> xScope,
        Bean<XScopeAppPreferences> preferences,
        Command<Void> closeCommand
    ) {
        super(new NullUserPromptManager());

        this.preferences = preferences;
        this.closeCommand = closeCommand;

        rawFile = TextField.create(xScope.getMutableProperty(XScopeModel.RAW_FILE));
        inputPort = NumericField.create(xScope.getMutableProperty(XScopeModel.INPUT_PORT));
        hostName = TextField.create(xScope.getMutableProperty(XScopeModel.HOST_NAME));
        outputPort = NumericField.create(xScope.getMutableProperty(XScopeModel.OUTPUT_PORT));
        traceFile = TextField.create(xScope.getMutableProperty(XScopeModel.TRACE_FILE));

        // These status fields are backed by standalone String holders rather than the model, so
        // they are not connected to the preferences.
        bytesProcessed = TextField.create(ValueHolder.create(String.class));
        totalClients = TextField.create(ValueHolder.create(String.class));
        connectedClients = TextField.create(ValueHolder.create(String.class));

        proxyServerStatus = TextField.create(ValueHolder.create(String.class));
        conversionStatus = TextField.create(ValueHolder.create(String.class));

        xScopeHolder = ValueHolder.create(null);

        launchProxyServerCommand = new LaunchProxyServerCommand();
        stopProxyServerCommand = new StopProxyServerCommand();
        convertXScopeToTraceCommand = new ConvertXScopeToTraceCommand();

        // Each connector links a preference property, looked up by the XScopeModel property name,
        // to the field's "value" property. updateProperty2 copies the stored preference into the
        // field once here, so the dialog opens with the saved values instead of the model
        // defaults.
        PropertyConnector.connect(preferences.getValue(), XScopeModel.RAW_FILE.getName(), rawFile, "value").updateProperty2();
        PropertyConnector.connect(preferences.getValue(), XScopeModel.INPUT_PORT.getName(), inputPort, "value").updateProperty2();
        PropertyConnector.connect(preferences.getValue(), XScopeModel.HOST_NAME.getName(), hostName, "value").updateProperty2();
        PropertyConnector.connect(preferences.getValue(), XScopeModel.OUTPUT_PORT.getName(), outputPort, "value").updateProperty2();
        PropertyConnector.connect(preferences.getValue(), XScopeModel.TRACE_FILE.getName(), traceFile, "value").updateProperty2();
    }

    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Bean<XScopeAppPreferences> getPreferences() {
        return preferences;
    }

    public TextField getRawFile() {
        return rawFile;
    }

    public NumericField getInputPort() {
        return inputPort;
    }

    public TextField getHostName() {
        return hostName;
    }

    public NumericField getOutputPort() {
        return outputPort;
    }

    public TextField getTraceFile() {
        return traceFile;
    }

    public TextField getBytesProcessed() {
        return bytesProcessed;
    }

    public TextField getTotalClients() {
        return totalClients;
    }

    public TextField getConnectedClients() {
        return connectedClients;
    }

    public TextField getProxyServerStatus() {
        return proxyServerStatus;
    }

    public TextField getConversionStatus() {
        return conversionStatus;
    }

    public Command<Void> getLaunchProxyServerCommand() {
        return launchProxyServerCommand;
    }

    public Command<Void> getStopProxyServerCommand() {
        return stopProxyServerCommand;
    }

    public Command<Void> getConvertXScopeToTraceCommand() {
        return convertXScopeToTraceCommand;
    }

    /**
     * Called at the start of each launch so counters and messages from an earlier run do not
     * linger.
     */
    public void initializeStatistics() {
        bytesProcessed.setValue("");
        totalClients.setValue("");
        connectedClients.setValue("");
        conversionStatus.setValue("");
        proxyServerStatus.setValue(" ");
    }

    private class LaunchProxyServerCommand extends AbstractVoidCommand {
        private LaunchProxyServerCommand() {
            // The launch command is built with the condition that no XScope is held.
            super(Expression.isNull(xScopeHolder));
        }

        @Override
        protected void executeImpl() {
            initializeStatistics();
            // Values are read on the calling thread before the worker starts; a port field holding
            // null makes intValue throw here, before anything is stored.
            final XScope xScope = new XScope(
                inputPort.getValue().intValue(),
                outputPort.getValue().intValue(),
                hostName.getValue(),
                new File(rawFile.getValue())
            );
            // Storing the instance before the thread starts means the stop condition holds at
            // once, even while start() is still blocking.
            xScopeHolder.setValue(xScope);
            proxyServerStatus.setValue("obtaining atoms from " + XScopeAppDialogPresentation.this.hostName.getValue() + ":" + XScopeAppDialogPresentation.this.outputPort.getValue());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // start() runs off the Swing thread. On a RuntimeException its message
                        // becomes the status and shutdownXScope clears the holder, so launching is
                        // possible again.
                        xScope.start();
                    } catch (RuntimeException e) {
                        proxyServerStatus.setValue(e.getMessage());
                        shutdownXScope();
                        return;
                    }
                    // The status update is queued onto the Swing event thread because this code
                    // runs on the worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            proxyServerStatus.setValue("connected to " + hostName.getValue() + ":" + outputPort.getValue() + " (vendor \"" + xScope.getVendor() + "\", release " + xScope.getRelease() + ")");
                        }
                    });

                    // This uses the same lock as shutdownXScope. If a stop, or a stop followed by
                    // a new launch, happened while start() was running, the holder no longer
                    // refers to this xScope, so no poller is created for a proxy that was already
                    // stopped.
                    synchronized (XScopeAppDialogPresentation.this) {
                        if (xScopeHolder.getValue() != xScope) {
                            return;
                        }
                        scheduler = Executors.newScheduledThreadPool(1);
                        // The first run happens immediately, and each later run starts 1 second
                        // after the previous one finishes. Each run only queues a Swing task that
                        // reads the three counters.
                        xScopeStatisticsUpdaterFuture = scheduler.scheduleWithFixedDelay(
                            new Runnable() {
                                @Override
                                public void run() {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            bytesProcessed.setValue("" + xScope.getBytesProcessed());
                                            totalClients.setValue("" + xScope.getTotalClientsConnected());
                                            connectedClients.setValue("" + xScope.getNClientsConnected());
                                        }
                                    });
                                }
                            },
                            0,
                            1,
                            TimeUnit.SECONDS
                        );
                    }
                }
            }).start();
        }
    }

    /**
     * cancel(false) lets a tick that is already running complete, and shutdown prevents any
     * further ticks. A second call finds nothing to stop and only sets the holder and fields to
     * null again.
     */
    private synchronized void shutdownXScope() {
        if (xScopeStatisticsUpdaterFuture != null) {
            xScopeStatisticsUpdaterFuture.cancel(false);
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        XScope xScope = xScopeHolder.getValue();
        if (xScope != null) {
            xScope.shutdown();
        }
        xScopeHolder.setValue(null);
        xScopeStatisticsUpdaterFuture = null;
        scheduler = null;
    }

    private class StopProxyServerCommand extends AbstractVoidCommand {
        private StopProxyServerCommand() {
            // The stop command is built with the condition that an XScope is held.
            super(Expression.isNotNull(xScopeHolder));
        }

        @Override
        protected void executeImpl() {
            shutdownXScope();
            proxyServerStatus.setValue("XScope proxy server stopped");
        }
    }

    private class ConvertXScopeToTraceCommand extends AbstractVoidCommand {
        private ConvertXScopeToTraceCommand() {
            // Conversion is always enabled, independent of whether the proxy is running.
            super(Expression.TRUE);
        }

        @Override
        protected void executeImpl() {
            // The status is cleared first so it reflects only this attempt; the conversion then
            // runs synchronously on the calling thread.
            conversionStatus.setValue("");
            RawFileReader xScopeReader = new RawFileReader(new File(rawFile.getValue()), new File(traceFile.getValue()));
            try {
                xScopeReader.process();
                conversionStatus.setValue("Conversion successful.");
            } catch (RuntimeException e) {
                // toString shows the exception class along with its message, and the full stack
                // trace goes to the log.
                conversionStatus.setValue(e.toString());
                logger.error("Conversion failed", e);
            }
        }
    }
}
