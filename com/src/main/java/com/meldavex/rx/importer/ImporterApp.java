/*
 * Command-line entry point. Given exactly a database directory and an import file path or URL, it
 * runs an Importer that keeps built-in objects and leaves both duplicate-deletion flags off.
 */
package com.meldavex.rx.importer;

import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.migration.ImporterUsageMsg;
import com.meldavex.rx.xmanager.ApplicationBase;

import java.io.File;

import org.apache.logging.log4j.LogManager;

public class ImporterApp extends ApplicationBase {
    public static ImporterApp getInstance() {
        return new ImporterApp();
    }

    private ImporterApp() {
        super(false, LogManager.getLogger());
    }

    @Override
    protected void executeImpl(String[] args, DomainVersionListener domainVersionListener)
            throws FatalApplicationException {
        if (args.length == 2) {
            File dbDir = new File(args[0]);
            new Importer(dbDir, args[1], false).execute();
        } else {
            // Any other argument count logs the usage text and fails with exit code 1.
            logger.info(new ImporterUsageMsg().getMessage());
            throw new FatalApplicationException(1,
                    "Invalid command line options");
        }
    }
}
