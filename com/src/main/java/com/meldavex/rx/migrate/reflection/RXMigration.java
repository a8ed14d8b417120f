/*
 * Wraps a Reflection migrator set up as if run with -a, reading settings from their default
 * locations.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.migrate.util.ProductMigration;

public class RXMigration extends ProductMigration {
  public RXMigration() {
    super(new RXMigrate(new MigrationCommandLineHandler(new String[] {"-a"})));
  }
}
