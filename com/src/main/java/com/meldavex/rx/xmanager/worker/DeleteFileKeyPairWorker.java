/*
 * Deletes a private key file as a hidden background task, and then deletes the public key or
 * certificate file that KeyFileUtil finds for it, if there is one.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileDeleteError;
import com.meldavex.rx.service.security.KeyFileUtil;

import java.io.File;

public class DeleteFileKeyPairWorker extends BackgroundRunnable implements HiddenTask {
    private final File privateFile;

    public static DeleteFileKeyPairWorker execute(TaskExecutors executors, File privateFile) {
        DeleteFileKeyPairWorker worker = new DeleteFileKeyPairWorker(executors, privateFile);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    public DeleteFileKeyPairWorker(TaskExecutors executors, File privateFile) {
        super(executors);
        this.privateFile = privateFile;
    }

    @Override
    protected void run() throws RXException, InterruptedException {
        // The private file is deleted first. If that fails, the public file is not touched, and
        // the error names the private file's absolute path.
        if (!privateFile.delete()) {
            throw new RXException(new FileDeleteError(privateFile.getAbsolutePath()));
        }

        // A null result means no companion file was found, and the task ends without error after
        // deleting only the private file.
        File publicFile = KeyFileUtil.findPublicKeyOrCertificateFile(privateFile);
        if (publicFile != null && !publicFile.delete()) {
            throw new RXException(new FileDeleteError(publicFile.getAbsolutePath()));
        }
    }
}
