/*
 * Turns a raw byte stream from a terminal session into plain text, leaving out escape and control
 * sequences. Each finished sequence goes to a handler registered for its first byte. append runs a
 * four-state parser that keeps its state between calls, so a sequence split across buffers is
 * still recognised. Printable text is counted into lines of at most 80 characters. When a positive
 * line limit is set, the oldest line is cut from the front once the count passes that limit.
 */
package com.meldavex.rx.service.node.xconnector.client.shell.telnet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class VTStringBuilder {

    /**
     * A line ends at a newline or after this many counted characters, whichever comes first.
     */
    private static final int MAX_LINE_LENGTH = 80;

    /**
     * Zero, the default, means no limit and nothing is ever trimmed.
     */
    private final int maxLines;

    private enum State { Normal, EscapeCharacter, EscapeSequence, CommandSequence };
    private State state = State.Normal;
    private int lineCount = 0;
    private int charactersOnLine = 0;
    private final StringBuilder sb = new StringBuilder();
    /**
     * Non-null only while in the EscapeSequence state; setState creates it on entry and drops it
     * once the handler has run.
     */
    private ByteArrayOutputStream escapeBuffer;
    /**
     * Keyed by the first byte after ESC; adding the same key twice replaces the earlier handler.
     */
    private final Map<Byte,VTHandler> escapeHandlers = new HashMap<Byte, VTHandler>();
    /**
     * Non-null only while in the CommandSequence state, managed by setState like the escape
     * buffer.
     */
    private @Nullable ByteArrayOutputStream commandBuffer;
    /**
     * Keyed by the first byte after the CSI introducer, which is the first parameter character
     * when there are parameters.
     */
    private final Map<Byte,VTHandler> commandHandlers = new HashMap<Byte, VTHandler>();


    public VTStringBuilder() {
        this(0);
    }

    public VTStringBuilder(final int maxLines) {
        this.maxLines = maxLines;
    }

    public void addEscapeHandler(final byte key, final VTHandler handler) {
        escapeHandlers.put(key, handler);
    }

    public void addCommandHandler(final byte key, final VTHandler handler) {
        commandHandlers.put(key, handler);
    }

    public void append(final byte []buffer) {
        append(buffer, 0, buffer.length);
    }

    public void append(final byte []buffer, final int start, final int len) {

        final int len1 = start + len;
        for (int i = start; i < len1; ++i) {
            final byte b = buffer[i];
            switch (state) {
                case Normal:
                    switch (b) {
                        case VTHandler.ESC:
                            setState(State.EscapeCharacter);
                            break;
                        // The single 8-bit CSI byte goes straight to a command sequence and is not
                        // stored anywhere.
                        case VTHandler.CSI_8_BIT:
                            setState(State.CommandSequence);
                            break;
                        default:

                            // Masking maps bytes 128 to 255 onto chars 128 to 255 instead of
                            // negative values. Control characters stay in the text, but only the
                            // newline counts toward the line length.
                            final char c = (char) (b & 0xff);
                            sb.append(c);
                            if (!Character.isISOControl(c) || c == '\n') {
                                ++charactersOnLine;
                                // With no limit, 80 printable bytes in a row end a line and reset
                                // the count, so the 81st byte starts a new line.
                                if (c == '\n' || charactersOnLine == MAX_LINE_LENGTH) {
                                    ++lineCount;
                                    charactersOnLine = 0;
                                    // Once lineCount is above the limit, every further line end
                                    // trims one line; the trim does not lower lineCount.
                                    if (this.maxLines > 0 && lineCount > maxLines) {
                                        int cc = 0;
                                        // Finds the end of the oldest line the same way lines are
                                        // counted, at a newline or at the 80th non-control
                                        // character, and deletes up to and including it. With
                                        // maxLines 2, after a, b and c are each followed by a
                                        // newline, the third newline makes lineCount 3 and a plus
                                        // its newline is removed.
                                        for (int ii = 0; ii < sb.length(); ++ii) {
                                            final char x = sb.charAt(ii);
                                            if (!Character.isISOControl(x)) {
                                                ++cc;
                                                if (cc == MAX_LINE_LENGTH) {
                                                    sb.delete(0, ii+1);
                                                    break;
                                                }
                                            }
                                            else if (x == '\n') {
                                                    sb.delete(0, ii+1);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    break;
                case EscapeCharacter:
                    // ESC followed by '[' is the 7-bit form of CSI and is treated like the 8-bit
                    // byte; the '[' itself is not stored.
                    if (b == VTHandler.CSI_7_BIT) {
                        setState(State.CommandSequence);
                    }
                    else {
                        // Any other byte starts an escape sequence and becomes its first byte,
                        // which selects the handler. A byte from '0' to '~' ends the sequence at
                        // once: ESC Z calls the DEC_ID handler with the single byte Z.
                        setState(State.EscapeSequence);
                        escapeBuffer.write(b);
                        if (isEscapeTerminator(b))
                            setState(State.Normal);
                    }
                    break;
                case EscapeSequence:
                    escapeBuffer.write(b);
                    if (isEscapeTerminator(b))
                        setState(State.Normal);
                    break;
                case CommandSequence:
                    // Bytes are collected until one from '@' to '~' arrives. For ESC [ 1 ; 2 H the
                    // buffer holds 1;2H, and the handler is looked up by '1'.
                    commandBuffer.write(b);
                    if (isCommandTerminator(b))
                        setState(State.Normal);
                    break;
            }
        }
    }

    /**
     * The text and line counting are reset; parser state and any partial sequence carry over.
     */
    public void clear() {
        sb.delete(0,sb.length());
        lineCount = 0;
        charactersOnLine = 0;
    }

    public String toString() {
        return sb.toString();
    }

    /**
     * Leaving a sequence state hands the collected bytes to their handler before the new state
     * begins, which is the only place handlers run; setting the current state again does nothing.
     */
    private void setState(final State newState) {
        if (this.state != newState) {
            if (this.state == State.EscapeSequence) {
                handleEscSequence(escapeBuffer.toByteArray());
                escapeBuffer = null;
            } else if (this.state == State.CommandSequence) {
                handleCommandSequence(commandBuffer.toByteArray());
                commandBuffer = null;
            }
            this.state = newState;
            if (this.state == State.EscapeSequence)
                escapeBuffer = new ByteArrayOutputStream();
            else if (this.state == State.CommandSequence)
                commandBuffer = new ByteArrayOutputStream();
        }
    }

    private void handleEscSequence(final byte []bytes) {
        // A sequence with no bytes, or one whose first byte has no handler, is dropped without
        // notice.
        if (bytes.length > 0) {
            final VTHandler handler = escapeHandlers.get(bytes[0]);
            if (handler != null)
                handler.handle(bytes);
        }
    }

    private void handleCommandSequence(final byte []bytes) {
        if (bytes.length > 0) {
            final VTHandler handler = commandHandlers.get(bytes[0]);
            if (handler != null)
                handler.handle(bytes);
        }
    }

    private static boolean isEscapeTerminator(final byte b) {
        return (b >= '0') && (b <= '~');
    }

    /**
     * Command sequences end only on '@' to '~', so digits and ';' stay parameters, whereas an
     * escape sequence already ends on a digit.
     */
    private static boolean isCommandTerminator(final byte b) {
        return (b >= '@') && (b <= '~');
    }
}
