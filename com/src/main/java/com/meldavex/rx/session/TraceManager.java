/*
 * Controls one trace file that records X request and response envelopes. startTrace validates the
 * target path and creates the writer with the serialized settings, default settings and a monitor
 * description. It then dispatches a tracing-on request to the request sink and notifies listeners;
 * stopTrace reverses these steps. The writer field alone records whether tracing is on, so the
 * trace and reset methods do nothing while it is null. A write or reset failure logs a warning and
 * stops tracing, which turns later calls into no-ops.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.AlreadyTracingError;
import com.meldavex.rx.messages.session.TraceDirectoryNotFoundError;
import com.meldavex.rx.messages.session.TraceFileInvalidError;
import com.meldavex.rx.messages.session.TraceFileNotWritableError;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.TracingRequestEnvelope;
import com.meldavex.rx.xserver.ddx.javami.MonitorTraits;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.trace.TraceClientState;
import com.meldavex.rx.xserver.trace.TraceFileWriter;
import com.meldavex.rx.xserver.trace.TraceWriterSystemTimingSupplier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class TraceManager {
   private static final Logger logger = LogManager.getLogger();

   private final NioExecutor executor;

   /**
    * Non-null exactly while a trace is running.
    */
   @Nullable
   private TraceFileWriter writer;

   private EnvelopeHandler<XRequestEnvelope> requestSink;

   /**
    * Manages the list of {@link TraceManagerListener}s.
    */
   private final TraceManagerListenerList listeners = new TraceManagerListenerList();

   public TraceManager(NioExecutor executor) {
      this.executor = executor;
   }

   public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink) {
      this.requestSink = requestSink;
   }

   /**
    * Checks run in order and throw on the first failure: a trace already running, an existing but
    * unwritable file, a path that names a directory, a path with no parent, and a parent that is
    * not an existing directory. The settings must hold at least one X session, because the first
    * one's last-modified time stamps the default settings.
    */
   public void startTrace(String traceFileName, IAtomFactory atomFactory, List<TraceClientState> clients,
                          SettingsFile settings,
                          List<MonitorTraits> physicalMonitors,
                          MonitorTraits virtualMonitor) throws RXException {
      if (logger.isDebugEnabled()) {
         logger.debug("startTrace: traceFileName=" + traceFileName);
      }

      if( writer != null ) {
         throw new RXException(new AlreadyTracingError());
      }

      File traceFile = new File(traceFileName).getAbsoluteFile();
      if (traceFile.isFile() && !traceFile.canWrite()) {
         throw new RXException(new TraceFileNotWritableError(traceFile.getAbsolutePath()));
      }
      if (traceFile.isDirectory()) {
         throw new RXException(new TraceFileInvalidError(traceFile.getAbsolutePath()));
      }

      File traceDir = traceFile.getParentFile();
      if (traceDir == null) {
         throw new RXException(new TraceFileInvalidError(traceFile.getAbsolutePath()));
      }
      if (!traceDir.isDirectory()) {
         throw new RXException(new TraceDirectoryNotFoundError(traceDir.getAbsolutePath()));
      }
      try {
         // The writer is assigned before the tracing-on request goes out; an IOException while
         // creating it is reported as an invalid trace file, with the cause attached.
         writer = TraceFileWriter.create(traceFile, atomFactory, clients,
                                         convertSettingsToString(settings),
                                         getXMLDefaults(settings.getXSessions().get(0).getLastModified(),
                                                                    !settings.getColorSchemes().isEmpty()),
                                         getMonitorsDescriptionString(physicalMonitors, virtualMonitor),
                                         new TraceWriterSystemTimingSupplier(),
                                         new LinkedList<>(), true);

         executor.dispatchAndRelease(requestSink, TracingRequestEnvelope.create(1));
         listeners.fireStateChanged(true);
      } catch (IOException e) {
         throw new RXException(new TraceFileInvalidError(traceFile.getAbsolutePath()), e);
      }
   }

   /**
    * Builds a fresh settings file holding a default X session entry, plus a default color scheme
    * entry when includeColors is set, each stamped with the given timestamp. It then serializes
    * the file the same way as the user's settings.
    */
   private static String getXMLDefaults(long timestamp, boolean includeColors) throws RXException {
      final XSessionElement sessionDefault = XSessionElement.create();
      final SettingsFile settings = SettingsFile.create();
      sessionDefault.addEntry(settings, timestamp);
      if (includeColors) {
         final ColorSchemeElement colorDefault = ColorSchemeElement.createDefault();
         colorDefault.addEntry(settings, timestamp);
      }
      return convertSettingsToString(settings);
   }

   /**
    * Serializes into memory and decodes the bytes as UTF-8; every Java platform must support
    * UTF-8, so the internal-error branch is not expected to run.
    */
   private static String convertSettingsToString(SettingsFile settings) throws RXException {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      SettingsFileWriter xmlWriter = new SettingsFileWriter();
      xmlWriter.writeToStream(settings, os);
      try {
         return os.toString("UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new RXException( new RXInternalError(), e );
      }
   }

   /**
    * The text starts with a newline, then has one line per physical monitor with its device index
    * and metrics, and ends with the virtual monitor's usable bounds without a trailing newline.
    * Two physical monitors give an empty first line, two monitor lines and the virtual line.
    */
   private static String getMonitorsDescriptionString(List<MonitorTraits> monitors,
                                               MonitorTraits virtualMonitor) {
      StringBuilder builder = new StringBuilder("\n");
      for (MonitorTraits monitor : monitors) {
         builder.append("grahics device ");
         builder.append(monitor.getJavaDeviceIndex());
         builder.append(": ");
         builder.append(monitor.getMonitorMetrics().toString());
         builder.append('\n');
      }
      builder.append("virtual graphics device: ");
      builder.append(virtualMonitor.getMonitorMetrics().getUsableBounds().toString());
      return builder.toString();
   }

   /**
    * Does nothing when no trace is running, so repeated calls and calls from the failure paths
    * below have no effect; listeners hear false only after the writer is closed and cleared.
    */
   public void stopTrace() {
      if (writer != null) {
         executor.dispatchAndRelease(requestSink, TracingRequestEnvelope.create(0));
         writer.close();
         writer = null;
         listeners.fireStateChanged(false);
      }
   }

   /**
    * A write failure ends the whole trace rather than skipping the one envelope.
    */
   public void traceRequestEnvelope( XRequestEnvelope envelope ) {
      if (writer != null) {
         try {
            writer.write(envelope);
         } catch (IOException e) {
            logger.warn("Stopping trace due to exception", e);
            stopTrace();
         }
      }
   }

   public void traceResponseEnvelope( XResponseEnvelope envelope ) {
      if (writer != null) {
         try {
            writer.write(envelope);
         } catch (IOException e) {
            logger.warn("Stopping trace due to exception", e);
            stopTrace();
         }
      }
   }

   /**
    * Same failure rule as the trace methods: an IOException while resetting the writer stops the
    * trace.
    */
   public void reset() {
      if( writer != null ) {
         try {
            writer.reset();
         } catch (IOException e) {
            logger.warn("Stopping trace due to exception", e);
            stopTrace();
         }
      }
   }

   public void addListener(TraceManagerListener listener) {
      listeners.add(listener);
   }

   public void removeListener(TraceManagerListener listener) {
      listeners.remove(listener);
   }

}
