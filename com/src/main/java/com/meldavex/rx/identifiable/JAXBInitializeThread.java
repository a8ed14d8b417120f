/*
 * Warms up the JAXB context and a SAX parser factory on a separate minimum-priority thread, so
 * fireAndForget returns at once. Both steps share one TimingLogger, which logs elapsed time after
 * each step and at completion.
 */
package com.meldavex.rx.identifiable;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.util.TimingLogger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Performs initialization of JAXB on a separate thread.
 */
public class JAXBInitializeThread {

  /**
   * Starts a low-priority background thread of initialization.
   */
  public static void fireAndForget() {

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        TimingLogger timing = new TimingLogger("Init JAXB");
        initJAXB(timing);
        initSAXParser(timing);
        timing.log("completion");
      }
    }, "Init JAXB");
    // Minimum priority keeps the warm-up from competing with foreground work.
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }

  private static void initJAXB(@NotNull TimingLogger timing) {
    try {
      // Only the side effect of building the shared context matters, and any failure, even an
      // Error, is swallowed so the thread still goes on to the parser step.
      Context.get();
    }
    catch (Throwable ignored) {
    }
    timing.log("JAXB initialized");
  }

  private static void initSAXParser(TimingLogger timing) {

    boolean isNamespaceAware = false;

    try {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      SAXParser parser = parserFactory.newSAXParser();
      // The namespace-aware flag only gives the log line something to report, and it stays false
      // if creating the parser fails.
      isNamespaceAware = parser.isNamespaceAware();
    }
    catch (Throwable ignored) {
    }
    timing.log(String.format("SAXParser initialized (%s)", isNamespaceAware));
  }

  private JAXBInitializeThread() {
  }
}
