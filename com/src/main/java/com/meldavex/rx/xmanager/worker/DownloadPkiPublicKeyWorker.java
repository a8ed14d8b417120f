/*
 * Downloads a public key from the given PKI server on a background thread and shows its MD5 and
 * SHA-1 fingerprints in a verification prompt. It returns the key as the task result. The
 * constructor is private, so a worker is only obtained through execute, which also submits it to
 * the background executor.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.security.PkiPublicKeyDownloader;
import com.meldavex.rx.xmanager.model.hostkey.VerifyPkiPublicKeyPrompt;
import com.meldavex.security.util.FingerprintMD5;
import com.meldavex.security.util.FingerprintSHA1;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class DownloadPkiPublicKeyWorker extends BackgroundCallable<PublicKey> implements HiddenTask {
    private final String pkiServer;
    private final UserPrompter prompter;

    public static DownloadPkiPublicKeyWorker execute(TaskExecutors executors, String pkiServer, UserPrompter prompter) {
        DownloadPkiPublicKeyWorker worker = new DownloadPkiPublicKeyWorker(executors, pkiServer, prompter);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private DownloadPkiPublicKeyWorker(TaskExecutors executors, String pkiServer, UserPrompter prompter) {
        super(executors);
        this.pkiServer = pkiServer;
        this.prompter = prompter;
    }

    @Override
    protected PublicKey call() throws RXException {
        PkiPublicKeyDownloader downloader = new PkiPublicKeyDownloader(pkiServer);
        PublicKey key = downloader.download();
        String md5;
        try {
            // If a digest algorithm is unavailable, "???" is shown in its place and the prompt
            // still appears with the other fingerprint.
            md5 = FingerprintMD5.calculate(key);
        }
        catch (NoSuchAlgorithmException e) {
            md5 = "???";
        }
        String sha1;
        try {
            sha1 = FingerprintSHA1.calculate(key);
        }
        catch (NoSuchAlgorithmException e) {
            sha1 = "???";
        }
        VerifyPkiPublicKeyPrompt prompt = new VerifyPkiPublicKeyPrompt(pkiServer, md5, sha1);
        // The key is returned only after promptForOk returns normally, so the user sees the
        // fingerprints before any caller receives the key.
        promptForOk(prompter, prompt);
        return key;
    }

}
