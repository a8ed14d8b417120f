/*
 * Checked exception with no fields or message of its own, carrying only its type.
 */
package com.meldavex.rx.session;

public class SessionResetException extends Exception {
}
