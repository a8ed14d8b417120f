/*
 * Builds and maintains the content of a standalone repository on top of AbstractRepositoryFactory.
 * initialize runs the base step first. It then opens a session as the admin user and admin group
 * and passes it, with an ACL factory that makes admin ACLs, to initializeDefaults. The user, group
 * and synchronize hooks call their base versions first and then add the standalone parts. The
 * color scheme and keyboard map hooks replace the base versions. Synchronization renames the admin
 * user to the current user.name, restores the admin's group membership, and sets the default
 * domain's FIPS flag from the fips field.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclFactory;
import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForUser;
import com.meldavex.rx.messages.RXException;

import java.io.File;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class StandaloneRepositoryFactory extends AbstractRepositoryFactory
    {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Directories come from the shared SensitiveDirectoryFactoryForUser instance, and the database
     * is a DatabaseFactoryImpl rooted at dbPath.
     */
    public static @NotNull StandaloneRepositoryFactory getInstance(File dbPath, boolean fips)
        {
        DirectoryFactory directoryFactory = SensitiveDirectoryFactoryForUser.getInstance();

        DatabaseFactory databaseFactory = new DatabaseFactoryImpl(dbPath, directoryFactory);

        return new StandaloneRepositoryFactory(databaseFactory, fips);
        }

    /**
     * Accepts any DatabaseFactory, for example the in-memory VolatileDatabaseFactory.
     */
    public static @NotNull StandaloneRepositoryFactory getInstance(DatabaseFactory databaseFactory, boolean fips)
        {
        return new StandaloneRepositoryFactory(databaseFactory, fips);
        }

    /**
     * The desired FIPS setting, which synchronizeDomains writes into the default domain whenever
     * the stored flag differs.
     */
    protected final boolean fips;

    protected StandaloneRepositoryFactory(DatabaseFactory databaseFactory, boolean fips)
        {
        super(databaseFactory);
        this.fips = fips;
        }

    @Override
    protected void initialize(Repository repository) throws RXException
        {
        // This executes first
        super.initialize(repository);

        // The session acts as the admin user and as a member of the admin group.
        Subject subjectForAdmin = new Subject();
        subjectForAdmin.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
        subjectForAdmin.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);

        RepositorySession sessionForAdmin = new RepositorySession(subjectForAdmin, repository);


        // Each call to create returns a fresh admin ACL from RxAclElement.createAdmin.
        RxAclFactory aclFactory = new RxAclFactory()
            {
            @Override
            public RxAclElement create()
                {
                return RxAclElement.createAdmin();
                }
            };

        initializeDefaults(sessionForAdmin, aclFactory);
        }

    @Override
    protected void initializeColorSchemes(RepositorySession sessionForSystem) throws RXException
        {
        // Adds exactly one default color scheme with a createSystemWithAdminR ACL; the base
        // version is not called.
        ColorSchemeSettings colorSchemeSettings = ColorSchemeSettings.create(RxAclElement.createSystemWithAdminR(), ColorSchemeElement.createDefault());

        sessionForSystem.execute(new AddObjectCommand(colorSchemeSettings));
        }

    @Override
    protected void initializeKeyboardMaps(RepositorySession sessionForSystem) throws RXException
        {
        // Adds one KeyboardMapSettings for each DefaultKeyboardType value, each with its own ACL,
        // so an enum with three values yields three AddObjectCommands.
        for (KeyboardMapElement.DefaultKeyboardType type : KeyboardMapElement.DefaultKeyboardType.values())
            {
            KeyboardMapElement element = KeyboardMapElement.createDefault(type);

            KeyboardMapSettings keyboardMapSettings = KeyboardMapSettings.create(RxAclElement.createSystemWithAdminR(), element);

            sessionForSystem.execute(new AddObjectCommand(keyboardMapSettings));
            }
        }

    @Override
    protected void initializeUsers(RepositorySession sessionForSystem) throws RXException
        {
        super.initializeUsers(sessionForSystem);

        // Runs after the base users have been added, so the admin user is added alongside them.
        UserSettings adminUser = UserSettings.createAdmin();
        sessionForSystem.execute(new AddObjectCommand(adminUser));
        }

    @Override
    protected void initializeGroups(RepositorySession sessionForSystem) throws RXException
        {
        super.initializeGroups(sessionForSystem);

        // The group is dereferenced without a null check, so super.initializeGroups must already
        // have stored the admin group.
        RxGroupSettings adminGroupSettings = sessionForSystem.getObject(RxGroupSettings.class, RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL.getId());
        RxGroupElement adminGroupElement = adminGroupSettings.getElement();
        // Adds a new principal built from the admin id; ChangeObjectCommand then stores the
        // modified group.
        adminGroupElement.addMember(new RxUserPrincipal(RxUserPrincipal.ADMIN_USER_PRINCIPAL.getId()));
        sessionForSystem.execute(new ChangeObjectCommand(adminGroupSettings));
        }

    @Override
    protected void synchronizeUsers(RepositorySession sessionForSystem) throws RXException
        {
        super.synchronizeUsers(sessionForSystem);

        UserSettings userSettings = sessionForSystem.getObject(UserSettings.class, RxUserPrincipal.ADMIN_USER_PRINCIPAL.getId());
        // A missing admin user only logs a warning, and synchronization continues.
        if (userSettings != null)
            {
            String name = System.getProperty("user.name");
            // A command runs only when the names differ. For example, a stored name that differs
            // from user.name gives one ChangeObjectCommand, while a matching name writes nothing.
            if (!name.equals(userSettings.getElement().getName()))
                {
                userSettings.getElement().setName(name);
                sessionForSystem.execute(new ChangeObjectCommand(userSettings));
                }
            }
        else
            {
            logger.warn("Built-in admin user not found!");
            }
        }

    @Override
    protected void synchronizeGroups(RepositorySession sessionForSystem) throws RXException
        {
        super.synchronizeGroups(sessionForSystem);

        RxGroupSettings groupSettings = sessionForSystem.getObject(RxGroupSettings.class, RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL.getId());
        if (groupSettings != null)
            {
            // The member is added only when absent, so repeated synchronization never adds a
            // duplicate.
            if (!groupSettings.getElement().getMembers().contains(RxUserPrincipal.ADMIN_USER_PRINCIPAL))
                {
                groupSettings.getElement().addMember(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
                sessionForSystem.execute(new ChangeObjectCommand(groupSettings));
                }
            }
        else
            {
            logger.warn("Built-in administrators group not found!");
            }
        }

    @Override
    protected void synchronizeDomains(RepositorySession sessionForSystem) throws RXException
        {
        super.synchronizeDomains(sessionForSystem);

        // The default domain's settings are read by DomainElement.DEFAULT_UUID and used without a
        // null check, so the domain must already exist.
        DomainSettings domainSettings = sessionForSystem.getObject(DomainSettings.class, DomainElement.DEFAULT_UUID);
        DomainElement domainElement = domainSettings.getElement();
        // For example, fips true with a stored flag of false gives setFips(true) and one
        // ChangeObjectCommand; equal values write nothing.
        if (domainElement.isFips() != fips)
            {
            // Bring the domain's FIPS flag in line with this factory's setting
            domainSettings.getElement().setFips(fips);
            sessionForSystem.execute(new ChangeObjectCommand(domainSettings));
            }
        }
    }
