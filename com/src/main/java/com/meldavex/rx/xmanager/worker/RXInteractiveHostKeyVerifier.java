package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.xmanager.model.hostkey.VerifyHostKeyPrompt;
import com.meldavex.ssh.client.hostauth.HostKeyRepository;

import java.security.PublicKey;

/**
 * Accepts a key that the repository already holds for the host without asking. Any other key goes
 * to the user.
 */
public class RXInteractiveHostKeyVerifier implements RXHostKeyVerifier
{
    private final HostKeyRepository repository;
    private final UserPrompter prompter;
    private final boolean rwebUserMode;

    public RXInteractiveHostKeyVerifier(HostKeyRepository repository, UserPrompter prompter, boolean rwebUserMode)
    {
        this.repository = repository;
        this.prompter = prompter;
        this.rwebUserMode = rwebUserMode;
    }

    public boolean verifyHostKey(String host, PublicKey key) throws RXException
    {
        int result = repository.check(host, key);

        // 0: key is known and matches
        if (result == 0)
        {
            return true;
        }

        // 1: a different key is stored for this host
        boolean changed = (result == 1);
        return prompt(host, key, changed, rwebUserMode);
    }

    private boolean prompt(String host, PublicKey key, boolean changed, boolean rwebUserMode) throws RXException
    {
        VerifyHostKeyPrompt prompt = new VerifyHostKeyPrompt(host, key, changed, rwebUserMode);
        PromptResult result = prompter.prompt(prompt);

        // OK accepts the key for this connection only. The key is stored for later connections
        // only when "always trust" was chosen.
        if (result == PromptResult.OK)
        {
            if (prompt.isAlwaysTrust())
            {
                // The user selected to always trust this host key. Store it
                // the persistent host key repository so we won't prompt in
                // the future.
                repository.add(host, key);
            }

            return true;
        }
        else if(result == PromptResult.INTERRUPTED)
        {
            // An interrupted prompt becomes a cancel error, so the caller stops instead of
            // treating the key as rejected.
            throw new RXException(new CanceledError());
        }
        else if(result == PromptResult.CANCEL || result == PromptResult.CLOSED)
        {
            // User indicated that the host key was not valid. This means we
            // should not trust the server and return it's not valid. If
            // we get here it is other code's responsibility to throw an appropriate
            // error (not this code's responsibility).
            return false;
        }
        else
        {
            // Only OK, INTERRUPTED, CANCEL or CLOSED are expected from the prompt
            throw new RuntimeException("Unexpected prompt result: " + result);
        }
    }
}
