/*
 * Supplies a PIN to JCA password callbacks by showing a PinPrompt through a UserPrompter. For each
 * PasswordCallback it prompts the user and turns any result other than OK into an exception. On OK
 * it copies the PIN into the callback and then wipes its own copy and the prompt. Any other
 * callback type is rejected with UnsupportedCallbackException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.command.PromptCanceledException;
import com.meldavex.rx.service.command.PromptInterruptedException;
import com.meldavex.rx.xmanager.model.client.PinPrompt;
import com.meldavex.security.SecurityCleaner;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

public class PinCallbackHandler implements CallbackHandler
{
	private final UserPrompter prompter;
	
	public PinCallbackHandler(final UserPrompter prompter)
	{
		this.prompter = prompter;
	}
	
	@Override
	public void handle(final @NotNull Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		// prompt for the PIN
		// set the callback
		
		for (final Callback callback : callbacks)
		{
			if (callback instanceof PasswordCallback)
			{
				final PasswordCallback pcb = (PasswordCallback) callback;
			
				final PinPrompt prompt = new PinPrompt();
				
				try
				{
					final PromptResult result = prompter.prompt(prompt);
					
					// INTERRUPTED becomes PromptInterruptedException, CANCEL and CLOSED become
					// PromptCanceledException, and any other value other than OK becomes an
					// IOException that names it.
					if (result != PromptResult.OK)
					{
						if (result == PromptResult.INTERRUPTED)
						{
							throw new PromptInterruptedException("PIN prompt interrupted");
						}
						else if (result == PromptResult.CANCEL || result == PromptResult.CLOSED)
						{
							throw new PromptCanceledException("PIN prompt canceled");
						}
						else
						{
							throw new IOException("Unexpected prompt result: " + result);
						}
					}
					else
					{
						// The local array is wiped right after setPassword;
						// PasswordCallback.setPassword keeps its own copy, so the callback still
						// holds the PIN.
						final char[] pin = SensitiveCharSequence.getChars(prompt.getPin());
						
						pcb.setPassword(pin);
						
						SecurityCleaner.getInstance().clear(pin);
					}
				}
				finally
				{
					// Runs on every exit path, including the exceptions thrown above, so the
					// prompt is cleared even after a cancel.
					prompt.clear();
				}
			}
			else
			{
				throw new UnsupportedCallbackException(callback);
			}
		}
		
		// An array with more than one element is rejected here, after the loop has run, so two
		// PasswordCallbacks produce two prompts before this rejection.
		if (callbacks.length != 1 || !(callbacks[0] instanceof PasswordCallback))
		{
			throw new UnsupportedCallbackException(callbacks[0]);
		}
	}
}
