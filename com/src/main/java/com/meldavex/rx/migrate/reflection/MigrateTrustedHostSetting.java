/*
 * Builds trusted-host elements for migration from OpenSSH-style known_hosts files. Under -a it
 * reads one file at a fixed path in the Windows documents directory; otherwise it reads each file
 * named by -k. generateList must run before getTrustedHostElementList, which returns the same list
 * that every parsed host name is appended to. Each known_hosts entry is decoded into a public key
 * and converted to a string. Its comma-separated host field is then split into one element per
 * host name.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.TrustedHostElement;
import com.meldavex.rx.xmanager.model.serializer.PublicKeyConverter;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.ssh.client.hostauth.HostKey;
import com.meldavex.ssh.client.hostauth.InvalidKnownHostsFileException;
import com.meldavex.ssh.client.hostauth.KnownHostsFile;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MigrateTrustedHostSetting {
  public static final Logger logger = LogManager.getLogger(RXMigrate.MIGRATION_LOGGER);
  private final MigrationCommandLineHandler handler;
  private final RXRegistryHandler registryHandler;
  private final List<TrustedHostElement> trustedHostElementList;
  private String filePath;

  public MigrateTrustedHostSetting(MigrationCommandLineHandler handler, RXRegistryHandler rxRegistryHandler) {
    this.handler = handler;
    this.registryHandler = rxRegistryHandler;
    this.trustedHostElementList = new ArrayList<>();

    // Only -a sets a path. Without it, filePath stays null and generateList reads the -k files
    // instead.
    if (handler.isOptionA()) {
      this.filePath = registryHandler.getWindowsDocumentsDirectory() +
              File.separator + "Meldavex" + File.separator + "Reflection" + File.separator + ".ssh" + File.separator +
              "known_hosts";
    }
  }

  public List<TrustedHostElement> getTrustedHostElementList() {
    return trustedHostElementList;
  }

  public void generateList() {
    if (handler.isOptionA()) {
      //generate a singleElementList for the trustedHostElement from the default registry setting
      generateTrustedHostList(filePath);
    }
    else {
      //generate a list of trustedHostElement from user-selected file(s) provided in the command line.
      final List<File> kOptionList = handler.getKOptionList();
      // getKOptionList passes no suffix, so no wildcard expansion happens. Files that do not exist
      // are dropped with a warning before this loop.
      for (File aFile : kOptionList) {
        generateTrustedHostList(aFile.getAbsolutePath());
      }
    }

  }

  private void generateTrustedHostList(@Nullable String hostFileLocation) {
    // A missing or non-regular file is logged and skipped rather than failing the whole migration.
    if (hostFileLocation == null || !new File(hostFileLocation).isFile()) {
      logger.info("(NOT MIGRATED) File does not exist: " + hostFileLocation);
      return;
    }

    PublicKey key;
    try {
      final KnownHostsFile file = KnownHostsFile.open(hostFileLocation);
      final Vector<HostKey> hosts = file.getHosts();
      for (HostKey aKnownHost : hosts) {
        try {
          // A key that cannot be decoded skips only its own entry, and later entries in the file
          // are still read.
          key = SshEncodedPublicKeySpec.create(aKnownHost.getKey()).getPublicKey();
          addElement(aKnownHost.getHost(), PublicKeyConverter.toString(key));
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyEncodingException e) {
          logger.info("Skipping invalid host entry: " + aKnownHost.getHost());
        }
      }
    }
    catch (IOException e) {
      // Elements already added from earlier files stay in the list when a later file cannot be
      // opened.
      logger.error("could not open known hosts file at " + hostFileLocation, e);
    }
    catch (InvalidKnownHostsFileException e) {
      logger.error("invalid known hosts file " + hostFileLocation, e);
    }
  }

  private void addElement(String hostKeys, String publicKey) {
    final String[] hosts = hostKeys.split(",");
    for (int i = 0; i < hosts.length; i++) {
      if (i == hosts.length - 1) {

        if (validKeyName(hosts[i])) {
          createTrustedHostElement(publicKey, hosts[i]);
        }
      }
      else {
        createTrustedHostElement(publicKey, hosts[i]);
      }
    }
  }

  //returns false when the name is really a key number (digits only),
  //true when the name is composed of other characters besides digits.
  private boolean validKeyName(String key) {
    try {
      Integer.parseInt(key);
    }
    catch (NumberFormatException e) {
      return true;
    }
    return false;
  }

  private void createTrustedHostElement(String publicKey, String host) {
    final TrustedHostElement trustedHost = new TrustedHostElement();
    // Each element gets a fresh random id, so the same host name appearing in two files produces
    // two separate elements.
    trustedHost.setId(UUID.randomUUID());
    trustedHost.setName(host);
    trustedHost.setHost(host);
    trustedHost.setPublicKey(publicKey);
    trustedHostElementList.add(trustedHost);
  }

}
