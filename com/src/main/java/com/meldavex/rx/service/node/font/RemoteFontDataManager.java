/*
 * Serves font data by handing each hash lookup or cache request to a shared data manager, along
 * with the font file fetcher inherited from the base class. Instances come only from create(),
 * which obtains that data manager from the factory singleton; the constructor is private.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.service.node.data.Data;
import com.meldavex.rx.service.node.data.DataManager;
import com.meldavex.rx.service.node.data.DataManagerFactory;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RemoteFontDataManager extends AbstractFontDataManager
{
  private static final Logger logger = LogManager.getLogger();

  private final DataManager dataManager;

  /**
   * Each call builds a new wrapper around a data manager that the factory singleton produces.
   */
  public static RemoteFontDataManager create()
  {
    DataManager dataManager = DataManagerFactory.getInstance().create();
    return new RemoteFontDataManager(dataManager);
  }

  private RemoteFontDataManager(DataManager dataManager)
  {
    super(logger);
    this.dataManager = dataManager;
  }

  @Override @Nullable
  public Data get(byte[] hash) throws IOException
  {
    // The result may be null, as the annotation allows.
    return dataManager.get(hash, getFontFileFetcher());
  }

  @Override
  public void cache(byte[] hash)
  {
    dataManager.cache(hash, getFontFileFetcher());
  }
}
