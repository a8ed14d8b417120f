/*
 * Base class for commands that report messages and ask yes/no questions through a JAAS
 * CallbackHandler. The info, warn and error methods wrap text in a TextOutputCallback of matching
 * severity. The confirm methods wrap a prompt in a ConfirmationCallback and read the selection
 * back after handling. Every callback passes alone through handle, which uses the handler given at
 * construction and turns its checked exceptions into RuntimeException, so commands need not
 * declare them.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.RXMsg;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCommand implements Command {
	protected final CallbackHandler callbackHandler;

	protected AbstractCommand(CallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	protected void info(RXMsg message) {
		message(TextOutputCallback.INFORMATION, message);
	}

	protected void info(String message) {
		message(TextOutputCallback.INFORMATION, message);
	}

	protected void warn(RXMsg message) {
		message(TextOutputCallback.WARNING, message);
	}

	protected void error(RXMsg message) {
		message(TextOutputCallback.ERROR, message);
	}

	/**
	 * The default option is YES, so a handler that takes the default, such as
	 * ConfirmationCallbackHandler with auto-confirm, makes this return true. The result is true
	 * only when the selected index equals YES.
	 */
	protected boolean confirm(@NotNull RXMsg message) {
		ConfirmationCallback callback = new ConfirmationCallback(
				message.getMessage(),
				ConfirmationCallback.INFORMATION,
				ConfirmationCallback.YES_NO_OPTION,
				ConfirmationCallback.YES);
		handle(callback);
		return callback.getSelectedIndex() == ConfirmationCallback.YES;
	}

	/**
	 * With defaultValue false the default is NO, so the same auto-confirming handler yields false.
	 */
	protected boolean confirm(RXMsg message, boolean defaultValue) {
		ConfirmationCallback callback = new ConfirmationCallback(
				message.getMessage(),
				ConfirmationCallback.INFORMATION,
				ConfirmationCallback.YES_NO_OPTION,
				defaultValue ? ConfirmationCallback.YES : ConfirmationCallback.NO);
		handle(callback);
		return callback.getSelectedIndex() == ConfirmationCallback.YES;
	}

	private void message(int type, RXMsg message) {
		message(type, message.getMessage());
	}

	private void message(int type, String message) {
		TextOutputCallback callback = new TextOutputCallback(type, message);
		handle(callback);
	}

	/**
	 * CallbackHandler.handle takes an array, so the single callback goes in a one-element array.
	 */
	private void handle(Callback callback) {
		Callback[] callbacks = new Callback[]{callback};
		try {
			callbackHandler.handle(callbacks);
		} catch (IOException | UnsupportedCallbackException e) {
			throw new RuntimeException(e);
		}
	}
}
