/*
 * Drives a Reflection migration by gathering X server sessions, SOCKS proxies, X clients, XDMCP
 * configurations and trusted hosts through their Migrate helpers, then writing them all into one
 * settings file. Order matters: the first migrated session, or a built-in default, becomes the
 * autostart template. Likewise, the first SOCKS proxy becomes the default, and the client
 * migration is built around both. Every helper shares the inherited command-line handler and
 * registry handler.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.TrustedHostElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.util.Migrator;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RXMigrate extends Migrator {
  public static final String MIGRATION_LOGGER = "MigrationLogger";
  public static final String RX_CLIENT_SUFFIX = ".rxc";
  public static final String RX_SESSION_SUFFIX = ".rxs";

  private MigrateClientSetting clientSetting;
  private MigrateSessionSetting serverSessionSetting;
  private MigrateTrustedHostSetting trustedHostSetting;

  public RXMigrate(MigrationCommandLineHandler handler) {
    super(handler, new RXRegistryHandler());
  }

  @Override
  public void migrate(){
    serverSessionSetting = getMigrateServerSessionSetting();
    // The first session found is reused as the template. When none were migrated, a built-in one
    // is used instead, and either way it is flagged to start automatically.
    XSessionElement templateSession = serverSessionSetting.getXSessionElementList().size() > 0 ? serverSessionSetting.getXSessionElementList().get(0) : generateBuiltInSession();
    templateSession.setAutoStart(true);
    List<SocksProxyConfigElement> socksProxyElementList = migrateSocksProxySettings();
    // When no SOCKS proxy was migrated, client migration receives null as its default proxy.
    SocksProxyConfigElement defaultSocksProxyElement = socksProxyElementList.size() == 0 ? null : socksProxyElementList.get(0);
    clientSetting = getMigrateClientSetting(templateSession, defaultSocksProxyElement);
    trustedHostSetting = getMigrateTrustedHostSetting();

    final List<XSessionElement> xSessionElementList = serverSessionSetting.getXSessionElementList();
    final List<XClientElement> xClientElementList = clientSetting.getXClientElementList();
    final List<TrustedHostElement> hostElementList = trustedHostSetting.getTrustedHostElementList();
    final List<XDMCPConfigElement> xdmcpConfigElementList = clientSetting.getXdmcpConfigElementList();

    // Nothing is written when all four of these lists are empty. Migrated SOCKS proxies alone do
    // not cause a write.
    if(xClientElementList.size() == 0 &&
        xSessionElementList.size() == 0 &&
        xdmcpConfigElementList.size() == 0 &&
        hostElementList.size() == 0){
      logger.warn("There are no valid settings (files) to migrate.");
      return;
    }

    final SettingsFile sElement = SettingsFile.create();
    // One timestamp is shared by every entry, so all migrated settings carry the same modification
    // time.
    final long lastModified = System.currentTimeMillis();

    sElement.addEntries(xClientElementList, lastModified);
    sElement.addEntries(xSessionElementList, lastModified);
    sElement.addEntries(xdmcpConfigElementList, lastModified);
    sElement.addEntries(hostElementList, lastModified);
    sElement.addEntries(socksProxyElementList, lastModified);

    super.writeToFile(sElement);
  }

  private XSessionElement generateBuiltInSession(){
    final XSessionElement builtInSession = XSessionElement.create();
    // A fixed id keeps the built-in session's identity the same on every run.
    builtInSession.setId(UUID.fromString("cce6591b-82be-4cad-9b0b-301636e31bd2"));
    builtInSession.setName("Default");
    return builtInSession;
  }

  private @NotNull List<SocksProxyConfigElement> migrateSocksProxySettings (){
    MigrateSocksProxySetting socksProxySetting = new MigrateSocksProxySetting(handler,
        (RXRegistryHandler) registryHandler);
    socksProxySetting.migrateSettings();
    return socksProxySetting.getSocksProxyElementList();
  }

  private MigrateClientSetting getMigrateClientSetting(XSessionElement templateSession, SocksProxyConfigElement defaultSocksProxyRef){
    MigrateClientSetting clientSettings = new MigrateClientSetting(handler, (RXRegistryHandler) registryHandler,
                                                                   templateSession,
                                                                   defaultSocksProxyRef);
    clientSettings.setRxcFileList();
    clientSettings.migrateSettings();
    return clientSettings;
  }
  private MigrateSessionSetting getMigrateServerSessionSetting(){
    MigrateSessionSetting serverSessionSettings = new MigrateSessionSetting(handler,
                                                                            (RXRegistryHandler)registryHandler);
    serverSessionSettings.generateServerSessionElementList();
    return serverSessionSettings;
  }

  private MigrateTrustedHostSetting getMigrateTrustedHostSetting(){
    MigrateTrustedHostSetting hostSettings = new MigrateTrustedHostSetting(handler,
          (RXRegistryHandler)registryHandler);
    hostSettings.generateList();
    return hostSettings;

  }
}
