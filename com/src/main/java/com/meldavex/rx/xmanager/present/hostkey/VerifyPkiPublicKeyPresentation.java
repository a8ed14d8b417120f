/*
 * Shows a prompt asking the user to verify a PKI server's public key, exposing the server name and
 * the key's MD5 and SHA-1 fingerprints as text labels bound to the prompt's properties. A shared
 * factory builds one presentation for each prompt it receives.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.hostkey.VerifyPkiPublicKeyPrompt;

public class VerifyPkiPublicKeyPresentation extends UserPromptPresentation<VerifyPkiPublicKeyPrompt>
{
    /**
     * One stateless factory instance serves every request, since its create method keeps no state
     * of its own.
     */
    private static final Factory factory = new Factory();

    /**
     * Instance initializers run only after the superclass constructor returns, so these labels
     * read prompt as that constructor left it.
     */
    private final TextLabel serverNameLabel = TextLabel.create(prompt.getProperty(VerifyPkiPublicKeyPrompt.PKI_SERVER));
    private final TextLabel md5FingerprintLabel = TextLabel.create(prompt.getProperty(VerifyPkiPublicKeyPrompt.MD5_FINGERPRINT));
    private final TextLabel sha1FingerprintLabel = TextLabel.create(prompt.getProperty(VerifyPkiPublicKeyPrompt.SHA1_FINGERPRINT));

    public static PromptPresentationFactory<VerifyPkiPublicKeyPrompt> getFactory() {
        return factory;
    }

    /**
     * Creates a new presentation for each prompt, passing the executors through unchanged.
     */
    private static class Factory implements PromptPresentationFactory<VerifyPkiPublicKeyPrompt> {
        @Override
        public UserPromptPresentation<VerifyPkiPublicKeyPrompt> create(TaskExecutors executors, VerifyPkiPublicKeyPrompt prompt) {
            return new VerifyPkiPublicKeyPresentation(executors, prompt);
        }
    }

    public VerifyPkiPublicKeyPresentation(TaskExecutors executors, VerifyPkiPublicKeyPrompt prompt) {
        super(executors, prompt);
    }

    public TextLabel getServerNameLabel() {
        return serverNameLabel;
    }

    public TextLabel getMd5FingerprintLabel() {
        return md5FingerprintLabel;
    }

    public TextLabel getSha1FingerprintLabel() {
        return sha1FingerprintLabel;
    }
}
