/*
 * Turns bytes written through write(int) into log lines. Each byte goes to a StringOutputStream,
 * whose handleLine hook logs the finished line at error level for an error stream and at info
 * level otherwise, after removing its line ending.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.util.Platform;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Print stream that collects single bytes written to it into lines and passes them to
 * the logger
 */
public class LoggingPrintStream extends PrintStream {

    private static final Logger logger = LogManager.getLogger();

    private boolean trouble = false;
    private final StringOutputStream sos;

    public LoggingPrintStream(OutputStream out, boolean errorStream) {
        super(out);
        if (errorStream) {
            sos = new StringOutputStream() {
                @Override
                protected void handleLine(String line) {
                    logger.error(strippedEndOfLine(line));
                }
            };
        } else {
            sos = new StringOutputStream() {
                @Override
                protected void handleLine(String line) {
                    logger.info(strippedEndOfLine(line));
                }
            };
        }
    }

    /**
     * Removes the platform line separator if present, else a lone trailing '\n'; on a system whose
     * separator is "\r\n", "abc\n" still becomes "abc".
     */
    private String strippedEndOfLine(String line) {
        String result;
        if (line.endsWith(Platform.LINE_SEPARATOR)) {
            result = line.substring(0, line.length() - Platform.LINE_SEPARATOR.length());
        } else if (line.length() > 0 && line.charAt(line.length() - 1) == '\n') {
            result = line.substring(0, line.length() - 1);
        } else {
            result = line;
        }
        return result;
    }

    @Override
    public void write(int b) {
        try {
            sos.write(b);
        } catch (IOException e) {
            // Remember the failure for checkError
            trouble = true;
        }
    }

    @Override
    public boolean checkError() {
        return super.checkError() || trouble;
    }
}
