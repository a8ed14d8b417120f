/*
 * Holds a product name and a version that the subclass computes once, at construction, through
 * determineVersion. It also derives the output file name and logs both values.
 */
package com.meldavex.rx.migrate.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

// helper class for reading Product information in from the Windows Registry
public abstract class ProductRegistryHandler
  {
  protected static final Logger logger = LogManager.getLogger("MigrationLogger");

  private final String productName;

  private final String version;

  protected ProductRegistryHandler(String productName)
    {
    this.productName = productName;
    // determineVersion runs inside this constructor, before subclass field initializers, so
    // implementations cannot rely on their own instance fields.
    this.version = determineVersion();
    }

  public final String getProductName()
    {
    return productName;
    }

  public final String getVersion()
    {
    return version;
    }

  protected abstract String determineVersion();

  public abstract boolean shouldMigrate();


  @NotNull
  public final String getProductAndVersionRXDFileName()
    {
    @SuppressWarnings("HardCodedStringLiteral")
    final String myVersion = getVersion().replace(".", "_");
    @SuppressWarnings("UnnecessaryLocalVariable")
    final String s;
    if (myVersion.length() > 0)
      s = getProductName() + " " + myVersion + ".rxd";
    else
      s = getProductName() + ".rxd";
    //noinspection UnnecessaryLocalVariable
    @NotNull final String ret = s;
    return ret;
    }

  
  public void debug()
    {
    logger.info("Product Registry information");
    logger.info("product name (from command line): " + productName);
    logger.info("product version detected: " + version);
    }
  }
