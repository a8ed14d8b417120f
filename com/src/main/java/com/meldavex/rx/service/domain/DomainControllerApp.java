/*
 * Serves as the process entry point for the domain controller. start first initializes the
 * security module and requires exactly five positional arguments. It then parses the listening
 * address, loads the root identity and domain identity files through the sensitive file factory,
 * sets the thread-dump file and starts the controller through DomainFactory. Each step turns its
 * RXException into a FatalApplicationException with its own code: 1 for security, 2 for the
 * argument count, 3 for the address, 4 for the root identity, 5 for the domain identity and 6 for
 * startup. Arguments are validated before they are read by index, and the identities are loaded
 * before the controller starts.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.ServiceApp;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.service.state.ObservableStateful;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;

/**
 * The application entry point for the Domain Controller process.
 *
 */
public class DomainControllerApp extends ServiceApp
{
   /**
    * Positional argument order: listening address, root identity file, domain identity file,
    * database directory, recovery file.
    */
   private static final int DOMAIN_LISTENING_ADDRESS_ARG = 0;
   private static final int ROOT_IDENTITY_FILE_ARG = 1;
   private static final int DOMAIN_IDENTITY_FILE_ARG = 2;
   private static final int DATABASE_DIRECTORY_ARG = 3;
   private static final int RECOVERY_FILE_ARG = 4;

   /**
    * Codes 3 to 6 for the FatalApplicationException. Codes 1 and 2 are written as literals in
    * initSecurityModule and validateArgs.
    */
   private static final int INVALID_DOMAIN_LISTENING_ADDRESS = 3;
   private static final int INVALID_ROOT_IDENTITY_FILE = 4;
   private static final int INVALID_DOMAIN_IDENTITY_FILE = 5;
   private static final int DOMAIN_STARTUP_FAILED = 6;

/**
 * Get an instance of the DomainControllerApp.
 *
 * @return new instance
 */
   public static DomainControllerApp getInstance()
   {
      // Each call returns a new instance. No singleton is kept.
      return new DomainControllerApp();
   }

   private DomainControllerApp()
   {
      super(LogManager.getLogger());
   }

// ServiceApp implementation.

   /*** {@inheritDoc} */
   @Override
   protected ObservableStateful start(String[] args, DomainVersionListener domainVersionListener)
         throws FatalApplicationException
   {
      // Runs first, so a failed security module stops the process before any argument is parsed or
      // any identity file is read.
      initSecurityModule();
      // Guarantees that indexes 0 to 4 exist before the helpers below read them.
      validateArgs(args);

      DomainListeningAddress domainAddress = parseDomainListeningAddress(args);
      RootIdentity rootIdentity = loadRootIdentity(args);
      DomainIdentity domainIdentity = loadDomainIdentity(args);
      // The Domain from startDomainController is returned as the ObservableStateful that the
      // ServiceApp contract requires.
      return startDomainController(args, domainAddress, rootIdentity, domainIdentity);
   }

// Methods.

/**
 * Initialize the security module.
 *
 * @throws FatalApplicationException - if the module fails to initialize
 */
   protected void initSecurityModule()
         throws FatalApplicationException
   {
      try
      {
         RXSecurity.init();
      }
      catch(RXException e)
      {
         throw new FatalApplicationException(1, "Security module failed to initialize", e);
      }
   }
/**
 * Validates the command line arguments.
 *
 * @param args - the command line arguments
 * @throws FatalApplicationException - if the number of arguments is wrong
 */
   private void validateArgs(String[] args)
         throws FatalApplicationException
   {
      // Accepts exactly five arguments and no other count. For example, four arguments fail with
      // code 2 and the message "Incorrect number of arguments: 4".
      if (args.length != 5)
         throw new FatalApplicationException(2, "Incorrect number of arguments: " + args.length);
   }
   private DomainListeningAddress parseDomainListeningAddress(String[] args)
         throws FatalApplicationException
   {
      try
      {
         return DomainListeningAddress.getInstance(args[DOMAIN_LISTENING_ADDRESS_ARG]);
      }
      catch(RXException e)
      {
         // The message includes the raw argument text, so the malformed address appears in the
         // log.
         throw new FatalApplicationException(INVALID_DOMAIN_LISTENING_ADDRESS
                                             , "Domain failed to start due to a malformed domain address: "
                                             + args[DOMAIN_LISTENING_ADDRESS_ARG]
                                             , e);
      }
   }
   private RootIdentity loadRootIdentity(String[] args)
         throws FatalApplicationException
   {
      try
      {
         // The path is not checked here. A missing or unreadable file surfaces as an RXException
         // from the identity factory and becomes code 4.
         File file = new File(args[ROOT_IDENTITY_FILE_ARG]);
         FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
         RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
         return rootIdentityFactory.create(file);
      }
      catch(RXException e)
      {
         throw new FatalApplicationException(INVALID_ROOT_IDENTITY_FILE
                                             , "Domain failed to start due to an invalid root identity file: " + args[ROOT_IDENTITY_FILE_ARG]
                                             , e);
      }
   }
   private DomainIdentity loadDomainIdentity(String[] args)
         throws FatalApplicationException
   {
      try
      {
         File file = new File(args[DOMAIN_IDENTITY_FILE_ARG]);
         FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
         DomainIdentityFactory domainIdentityFactory = DomainIdentityFactory.getInstance(fileFactory);
         return domainIdentityFactory.create(file);
      }
      catch(RXException e)
      {
         throw new FatalApplicationException(INVALID_DOMAIN_IDENTITY_FILE
                                             , "Domain failed to start due to an invalid domain identity file: " + args[DOMAIN_IDENTITY_FILE_ARG]
                                             , e);
      }
   }
   private Domain startDomainController(String[] args
                                        , DomainListeningAddress domainAddress
                                        , RootIdentity rootIdentity
                                        , DomainIdentity domainIdentity)
         throws FatalApplicationException
   {
      try
      {
         File databaseDirectory = new File(args[DATABASE_DIRECTORY_ARG]);
         File recoveryFile = new File(args[RECOVERY_FILE_ARG]);
         // Names the thread-dump file from "dc" and the listening port, for example port 7000,
         // before the controller starts any threads.
         ThreadPoolExecutorUtil.setDumpFileForServiceProcess("dc", domainAddress.getPort());
         return DomainFactory.startDomainController(domainAddress, rootIdentity, domainIdentity, databaseDirectory, recoveryFile);
      }
      catch(RXException e)
      {
         // The message embeds the address's string form. Any startup RXException, including one
         // from the dump-file setup, maps to code 6.
         throw new FatalApplicationException(DOMAIN_STARTUP_FAILED
                                             , "Domain " + domainAddress + " failed to start"
                                             , e);
      }
   }
}
