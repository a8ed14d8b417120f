/*
 * Reports a message either as plain text on standard output and the log, when xcFunctest is true,
 * or as a Swing dialog. reportError and reportMessage both pass a null parent into
 * reportParentedMessage, which does the work. The two static lookups turn a JOptionPane message
 * type into a localized label taken from the shared resource bundle and into a log4j level, and
 * the text path uses both.
 */
package com.meldavex.rx.replay.aversion2.util;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MessageBox
{
    private static final Logger logger = LogManager.getLogger();

    public static void reportParentedMessage(@Nullable final Component parent, final String msg, final String tag, final boolean xcFunctest, final int msgType)
    {
        if (xcFunctest) {
            // For example, tag "Load", msg "bad" and ERROR_MESSAGE give "Load: bad [" + the
            // MSGTYPE_Error text + "]".
            final String fullMsg = tag + ": " + msg + " [" + MessageBox.messageTypeDescription(msgType) + "]";
            System.out.printf("%s%n", fullMsg);

            final Level logLevel = MessageBox.messageTypeLogLevel(msgType);
            // A multi-line message is logged as one entry per line, each at the same level.
            String[] msgLines = fullMsg.split("\n");
            for (final String line : msgLines) {
                MessageBox.logger.log(logLevel, line);
            }
        } else {
            // The dialog is queued on the event dispatch thread, so the caller may be on any
            // thread and returns without waiting for the dialog to close.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(parent, msg, tag, msgType);
                }
            });
        }
    }

    public static void reportMessage(final String text, final String caption, final boolean xcFunctest, final int msgType)
    {
        MessageBox.reportParentedMessage(null, text, caption, xcFunctest, msgType);
    }

    public static void reportError(final String text, final String caption, final boolean xcFunctest)
    {
        MessageBox.reportMessage(text, caption, xcFunctest, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The bundle is loaded once, when the class initializes, and both this class and
     * messageTypeDescription depend on it.
     */
    public static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.replay.aversion2.view.ReplayV2");

    public static String messageTypeDescription(final int type)
    {
        final String key;

        switch (type) {
            // Any code not listed below, PLAIN_MESSAGE among them, falls back to the MSGTYPE_Other
            // label.
            default:
                key = "MSGTYPE_Other";
                break;

            case JOptionPane.ERROR_MESSAGE:
                key = "MSGTYPE_Error";
                break;

            case JOptionPane.INFORMATION_MESSAGE:
                key = "MSGTYPE_Info";
                break;

            case JOptionPane.WARNING_MESSAGE:
                key = "MSGTYPE_Warning";
                break;

            case JOptionPane.QUESTION_MESSAGE:
                key = "MSGTYPE_Question";
                break;
        }

        // getString throws MissingResourceException if the bundle lacks the chosen key.
        return MessageBox.resources.getString(key);
    }

    public static Level messageTypeLogLevel(final int type)
    {
        final Level logLevel;

        switch (type) {
            // Unknown codes log at DEBUG, and questions share INFO with information messages.
            default:
                logLevel = Level.DEBUG;
                break;

            case JOptionPane.ERROR_MESSAGE:
                logLevel = Level.ERROR;
                break;

            case JOptionPane.INFORMATION_MESSAGE:
                logLevel = Level.INFO;
                break;

            case JOptionPane.WARNING_MESSAGE:
                logLevel = Level.WARN;
                break;

            case JOptionPane.QUESTION_MESSAGE:
                logLevel = Level.INFO;
                break;
        }

        return logLevel;
    }

    private MessageBox()
    {}
}
