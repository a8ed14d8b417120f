package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.migrate.util.ProductMigration;

/**
 * Creates the Hummingbird {@link com.meldavex.rx.migrate.util.Migrator} and passes it to {@link ProductMigration}.
 */
public class HummingbirdMigration extends ProductMigration {

    /**
     * The command line handler is always built from the fixed argument list "-a", not from the
     * process arguments.
     */
    public HummingbirdMigration() {
        super(new HummingbirdMigrate(new MigrationCommandLineHandler(new String[]{"-a"})));
    }

}
