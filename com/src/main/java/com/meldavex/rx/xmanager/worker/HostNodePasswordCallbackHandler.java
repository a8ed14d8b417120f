/*
 * Supplies the password that a javax.security.auth callback consumer asks for, for one host and
 * user. The password comes either from a copy made at construction or from a UserPrompter, which
 * is asked on the first handle call that finds no password. The password is then held in the
 * instance and reused by later handle calls. clear wipes the held array, so callers should call it
 * once authentication is done.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.command.PromptInterruptedException;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.security.SecurityCleaner;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.Nullable;

/** javax.security.auth.callback.CallbackHandler for communicating host node password information. */
public class HostNodePasswordCallbackHandler implements CallbackHandler
{
  private final String host;
  private final String user;
  private final @Nullable UserPrompter prompter;
  /**
   * Not final because handle fills it from the prompt result; null means no password has been
   * obtained yet.
   */
  private @Nullable char[] password;
  private final String clientName;

  public HostNodePasswordCallbackHandler(final String host, final String user, final char[] password,
                                         final UserPrompter prompter, final String clientName)
  {
    // At least one source must be supplied; the assert before the prompt call relies on this,
    // since a null password implies a non-null prompter.
    if (password == null && prompter == null)
      throw new IllegalArgumentException("Either password or prompter must be specified");
    this.host = host;
    this.user = user;
    // The array is cloned so the handler owns its copy and clear wipes that copy, not the caller's
    // array.
    this.password = password != null ? password.clone() : null;
    this.prompter = prompter;
    this.clientName = clientName;
  }

  @Override
  public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException
  {
    // Exactly one callback is accepted; when more are passed, the second element is the one
    // reported as unsupported.
    if (callbacks.length > 1)
      throw new UnsupportedCallbackException(callbacks[1]);
    if (!(callbacks[0] instanceof PasswordCallback))
      throw new UnsupportedCallbackException(callbacks[0]);
    final PasswordCallback callback = (PasswordCallback)callbacks[0];
    if (password == null)
    {
      // The prompt starts with an empty password and is built fresh on each call that needs it.
      final PasswordPrompt prompt = new PasswordPrompt(host, user, "",
                                                       false,
                                                       false,
                                                       clientName);
      try {
        assert prompter != null;
        final PromptResult result = prompter.prompt(prompt);
        // The entered password is copied into the field before the finally block clears the
        // prompt; INTERRUPTED, CANCEL and CLOSED all end the handling with
        // PromptInterruptedException.
        if (result == PromptResult.OK)
          password = SensitiveCharSequence.getChars(prompt.getPassword());
        else if (result == PromptResult.INTERRUPTED)
          throw new PromptInterruptedException("Host node login prompt interrupted");
        else if (result == PromptResult.CANCEL || result == PromptResult.CLOSED)
          throw new PromptInterruptedException("Host node login prompt canceled");
      }
      finally {
        // Runs on success and on every exception, so the prompt's copy of the typed password is
        // always cleared.
        prompt.clear();
      }
    }
    callback.setPassword(password);
  }

  public void clear()
  {
    // Wipes whichever array is held, whether it came from the constructor or from the prompt.
    SecurityCleaner.getInstance().clear(password);
  }
}
