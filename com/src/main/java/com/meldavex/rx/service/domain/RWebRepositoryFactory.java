/*
 * Seeds a new standalone repository with its initial objects. If an import file is given, its
 * settings are read and applied through one import command; otherwise a built-in X session and an
 * xterm client over SSH are created, with names taken from a resource bundle. In both cases every
 * command is collected first and then run in a single execute call on the admin session.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclFactory;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ImportSettingsForRWebCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.xml.SettingsFileForRWebReader;
import com.meldavex.rx.messages.RXException;

import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RWebRepositoryFactory extends StandaloneRepositoryFactory {

    @SuppressWarnings("ConstantConditions")
    @Nullable
    private final String importFile;

    @NotNull
    public static RWebRepositoryFactory getInstance(DatabaseFactory databaseFactory,@Nullable String importFile, boolean fips) {
        // The constructor takes fips before importFile, the reverse of this method's parameter
        // order.
        return new RWebRepositoryFactory(databaseFactory, fips, importFile);
    }

    protected RWebRepositoryFactory(DatabaseFactory databaseFactory, boolean fips, String importFile) {
        super(databaseFactory, fips);
        this.importFile = importFile;
    }

    @Override
    protected void initializeDefaults(RepositorySession sessionForAdmin, RxAclFactory factory) throws RXException {
        List<RepositoryCommand> list = new LinkedList<RepositoryCommand>();
        // A given import file replaces the built-in defaults entirely; they are not created
        // alongside it.
        if( importFile != null) {
            SettingsFileForRWebReader rdr = new SettingsFileForRWebReader();
            // Reading happens before anything is executed, so a read failure throws before any
            // command reaches the session.
            SettingsFileForRWeb settingsFile = rdr.readFromFileOrURL(importFile);
            list.add(new ImportSettingsForRWebCommand( settingsFile ));
        }
        else {
            ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            XSessionSettings defaultXSession = XSessionSettings.createBuiltIn();
            // The session template gets a fixed id, so the client created below can refer to the
            // same object on every install.
            defaultXSession.setId(UUID.fromString("67038131-483b-4f80-9336-a37715e02f99"));
            defaultXSession.getElement().setName(resources.getString("TemplateName_Default_MWM_SessionTitle"));
            defaultXSession.getElement().setLastClientAction(LastClientActionType.StopSessionAndExit);
            defaultXSession.getElement().setSingleWindowMode(false);

            list.add(new AddObjectCommand(defaultXSession));
            // The fips flag is the one passed to this factory's constructor.
            XClientElement clientElement = XClientElement.create(ConnectionType.SSH,fips,true);
            XClientSettings defaultXClient = XClientSettings.create(RxAclElement.createAdmin(), clientElement);

            AppCommandsElement commandsElement = new AppCommandsElement();

            defaultXClient.getElement().setName(resources.getString("TemplateName_Generic_xtermClientName"));
            // The client refers to the session created above; both are queued in this list, and
            // the session is added first.
            defaultXClient.getElement().setDefaultSessionRef(new DefinitionRefElement(defaultXSession.getElement()));
            defaultXClient.getElement().setAutoStart(true);

            commandsElement.setSingleCommand(true);
            // The client is set to run a single command, and the command shell prompt keeps its
            // placeholders unexpanded; they are stored as given.
            commandsElement.getCommands().add(new ShellPromptElement("%prompt%", "(xterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)", false));

            clientElement.setCommands(commandsElement);
            list.add(new AddObjectCommand(defaultXClient));
        }

        // Both branches end here, so the commands from either branch go to the session in one
        // call, in list order.
        sessionForAdmin.execute(list);
    }
}
