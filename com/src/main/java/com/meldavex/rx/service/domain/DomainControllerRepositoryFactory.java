/*
 * Builds the domain controller's repository factory and seeds a new repository with default
 * objects. getInstance creates a database factory over the given directory. On Windows outside
 * development mode, it also reads the installing user from the install properties file. initialize
 * runs the base initialization, then writes the defaults through a session whose subject holds the
 * system, admin user and admin group principals, with each default object getting a system
 * read/write ACL. The two overridden hooks extend the base ones: one adds a domain bootstrap
 * settings object, and the other sets the default domain's authentication type to Windows or PAM
 * and, on Windows, its domain name.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainBootstrapElement;
import com.meldavex.rx.identifiable.definition.DomainBootstrapSettings;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclFactory;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForService;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository factory for the domain controller; also initializes the default domain settings.
 */
public class DomainControllerRepositoryFactory
      extends AbstractRepositoryFactory
{
   private static final Logger logger = LogManager.getLogger();
   /**
    * Null when not on Windows, in development mode, when the properties file is missing or
    * unreadable, or when it has no InstallUser key.
    */
   private final String installUser;

   /**
    * Get an instance of DomainControllerRepositoryFactory
    *
    * @param databaseDirectory The file directory of the repositoryFactory.
    * @return new instance
    */
   @NotNull
   public static DomainControllerRepositoryFactory getInstance(File databaseDirectory)
   {
      DirectoryFactory directoryFactory = SensitiveDirectoryFactoryForService.getInstance();
      DatabaseFactory databaseFactory = new DatabaseFactoryImpl(databaseDirectory, directoryFactory);
      String installUser = null;
      // In development mode the properties file is never read and installUser stays null.
      if (Platform.isWindows() && SystemProperties.Development.isFalse())
      {
         installUser = getInstallUser(PathPolicy.getInstance().getInstallPropertiesFile());
      }
      return new DomainControllerRepositoryFactory(databaseFactory, installUser);
   }

   /**
    * Never throws for I/O. A read failure is logged as a warning and null is returned.
    */
   @Nullable
   private static String getInstallUser(File installPropertiesFile)
   {
      String user = null;
      FileInputStream fis = null;
      try
      {
         // A missing file is logged as a warning and leaves user null.
         if (installPropertiesFile.exists())
         {
            fis = new FileInputStream(installPropertiesFile);
            Properties properties = new Properties();
            properties.load(fis);
            // Properties.getProperty returns null when the key is absent, so the log line may
            // print "null".
            user = properties.getProperty("InstallUser");
            logger.info("Install user: " + user);
         }
         else
         {
            logger.warn("install.properties does not exist");
         }
      }
      catch (IOException e)
      {
         logger.warn("Unable to determine install user from install.properties file: "
                     + installPropertiesFile.getAbsolutePath(), e);
      }
      finally
      {
         // Runs on every path, including when the file never existed and fis is still null.
         Closer.close(fis);
      }
      return user;
   }

   /**
    * Initialize a new DomainControllerRepositoryFactory.
    *
    * @param databaseFactory - the DatabaseFactory used by the repository factory
    * @param installUser - the user that installed the product, or null if unknown
    */
   protected DomainControllerRepositoryFactory(DatabaseFactory databaseFactory, @Nullable String installUser)
   {
      super(databaseFactory);
      this.installUser = installUser;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void initialize(Repository repository)
      throws RXException
   {
      super.initialize(repository);

      // The system subject gains the admin user and admin group principals, so the defaults are
      // written with admin rights as well as system rights.
      Subject subjectForSystem = RepositorySessionFactoryForSystem.createSystemSubject();
      subjectForSystem.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
      subjectForSystem.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
      RepositorySession sessionForAdmin = new RepositorySession(subjectForSystem, repository);

      // The default objects get an ACL granting the system read/write access
      RxAclFactory aclFactory = new RxAclFactory()
                            {
                               // Each call builds a new ACL element granting the system
                               // read/write, so no element is shared between default objects.
                               @Override
                               public RxAclElement create()
                               {
                                  return RxAclElement.createSystemWithRW();
                               }
                            };

      initializeDefaults(sessionForAdmin, aclFactory);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void initializeDomainBootstraps(RepositorySession sessionForSystem)
      throws RXException
   {
      // Runs the base bootstrap setup first, then adds one DomainBootstrapSettings object wrapping
      // a new bootstrap element.
      super.initializeDomainBootstraps(sessionForSystem);
      DomainBootstrapElement domainBootstrap = DomainBootstrapElement.create();
      DomainBootstrapSettings domainBootstrapSettings = DomainBootstrapSettings.create(domainBootstrap);
      sessionForSystem.execute(new AddObjectCommand(domainBootstrapSettings));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void initializeDomains(RepositorySession sessionForSystem)
      throws RXException
   {
      super.initializeDomains(sessionForSystem);

      // Relies on super.initializeDomains having already stored the default DomainSettings under
      // DEFAULT_UUID.
      DomainSettings domainSettings = sessionForSystem.getObject(DomainSettings.class, DomainElement.DEFAULT_UUID);
      DomainElement domainElement = domainSettings.getElement();

      if (Platform.isWindows())
      {
         domainElement.setAuthenticationType(AuthSystemType.Windows);

         String domain;
         // The regex quotes a single backslash, and the limit of 2 keeps only the first split. For
         // example, "CORP\alice" gives domain "CORP". A user without a backslash falls back to
         // USERDOMAIN.
         if (installUser != null && installUser.contains("\\"))
         {
            String[] parts = installUser.split("\\Q\\\\E", 2);
            domain = parts[0];
         }
         else
         {
            // USERDOMAIN may be unset, in which case null is stored as the domain.
            domain = System.getenv("USERDOMAIN");
         }

         domainElement.getWindowsConfiguration().setDomain(domain);

      }
      else
      {
         domainElement.setAuthenticationType(AuthSystemType.PAM);
      }

      // The element was only changed in memory. This command writes the updated settings back
      // through the session.
      sessionForSystem.execute(new ChangeObjectCommand(domainSettings));
   }
}
