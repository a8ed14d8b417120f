/*
 * Builds indented, line-oriented text in memory and returns it from toString; as an OutputStream
 * it also accepts raw bytes. Print methods go through checkIndent, which writes indentLevel spaces
 * only when the previous write ended a line, so indentation is applied once at the start of each
 * line. Banners and labels raise the indent by four until their matching end call lowers it, so
 * start and end calls must be paired.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.util.Platform;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class SessionPrintStream extends OutputStream {

    @NotNull
    private static final String divider = "--------------------------------------------------------------------------------";

    /**
     * True right after a newline, meaning the next write must first emit the indent; starts false,
     * so the very first line is not indented.
     */
    private boolean indent = false;
    /**
     * Can drop below zero if end calls outnumber start calls, in which case checkIndent writes no
     * spaces.
     */
    private int indentLevel = 0;

    private final StringBuilder buffer = new StringBuilder();

    public void startBanner(final String title) {
        println(divider);
        println(title);
        println(divider);
        incrementIndent();
    }

    public void endBanner() {
        decrementIndent();
    }

    /**
     * The label ends its own line, so whatever follows until endLabel sits on new, deeper-indented
     * lines.
     */
    public void startLabel(final String label) {
        print(label);
        println(": ");
        incrementIndent();
    }

    public void endLabel() {
        decrementIndent();
    }

    public void incrementIndent() {
        changeIndent(4);
    }

    public void decrementIndent() {
        changeIndent(-4);
    }

    public void changeIndent(final int change) {
        indentLevel += change;
    }

    /**
     * Example: indentLevel 4 and title "Log" give start = 4 + 5 + 3 + 1 = 13, so 67 dashes follow
     * "---- Log " and the line is 80 characters; if start reaches 80, no dashes are added.
     */
    public void printDivider(final String title) {
        checkIndent();
        buffer.append("---- ");
        buffer.append(title);
        buffer.append(' ');
        final int start = indentLevel + 5 + title.length() + 1;
        if (start < divider.length()) {
            buffer.append(divider, start, divider.length());
        }
        printNewLine();
    }

    public void print(final boolean b) {
        checkIndent();
        buffer.append(b);
    }

    public void print(final int i) {
        checkIndent();
        buffer.append(i);
    }

    /**
     * Splits on Platform.LINE_SEPARATOR so each embedded line gets its own indent, and leaves a
     * trailing piece open without a newline. Example: "a", separator, "b" writes indented "a", a
     * newline, then indented "b" still open. An empty string writes nothing, not even the indent.
     */
    public void print(final String str) {
        int start = 0;
        while (start < str.length()) {
            final int end = str.indexOf(Platform.LINE_SEPARATOR, start);
            if (end >= 0) {
                checkIndent();
                buffer.append(str, start, end);
                printNewLine();
                start = end + Platform.LINE_SEPARATOR.length();
            } else if (start < str.length()) {
                checkIndent();
                buffer.append(str, start, str.length());
                start = str.length();
            }
        }
    }

    public void printField(final CharSequence label, final CharSequence value) {
        checkIndent();
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        printNewLine();
    }

    public void printField(final CharSequence label, final boolean value) {
        checkIndent();
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        printNewLine();
    }

    public void printField(final CharSequence label, final int value) {
        checkIndent();
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        printNewLine();
    }

    public void printField(final CharSequence label, final long value) {
        checkIndent();
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        printNewLine();
    }

    public void printField(final CharSequence label, final float value) {
        checkIndent();
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        printNewLine();
    }

    public void println() {
        printNewLine();
    }

    public void println(final String str) {
        print(str);
        printNewLine();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Clearing the flag first keeps later writes on the same line from indenting again.
     */
    private void checkIndent() {
        if (indent) {
            indent = false;
            for (int i = indentLevel; i > 0; --i) {
                buffer.append(' ');
            }
        }
    }

    /**
     * Sets the flag so that whatever is written next starts with the indent.
     */
    private void printNewLine() {
        indent = true;
        buffer.append(Platform.LINE_SEPARATOR);
    }

    // OutputStream methods
    @Override
    public void write(final int b) throws IOException {
        // Appends the value cast through byte to char, bypassing indentation and the line flag.
        buffer.append((char)(byte)b);
    }

}
