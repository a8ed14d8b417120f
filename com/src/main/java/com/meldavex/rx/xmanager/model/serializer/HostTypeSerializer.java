/*
 * Converts a HostType model to and from HostTypeSettings. This covers the shell login sequence
 * (prompt and command pairs with an optional flag, plus a command prompt and a prompt timeout),
 * the xauth command and a list of named host applications. Serialization creates new elements for
 * each part. Deserialization copies back into the model's existing login command list and
 * application list, reusing entries by position, appending when the settings hold more and
 * trimming from the end when they hold fewer. Order is kept and objects already in the model stay
 * in place.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.HostApplicationElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.xmanager.model.client.CommandSettings;
import com.meldavex.rx.xmanager.model.host.HostApplication;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class HostTypeSerializer extends AbstractMutableModelSerializer<HostType, HostTypeSettings> {
    public HostTypeSerializer(final ReferenceMap references, final Subject subject) {
        super(HostType.class, HostTypeSettings.class, references, subject);
    }

    public HostTypeSettings serialize(final HostType model) {
        HostTypeSettings settings = new HostTypeSettings();
        HostTypeElement element = new HostTypeElement();
        settings.setElement(element);
        updateSettings(model, settings);
        
        // A single ShellLoginElement carries the whole login sequence, including the command
        // prompt and timeout set after the loop.
        ShellLoginElement promptsElement = new ShellLoginElement();
        for (CommandSettings commandModel : model.getLoginCommandList().getCommands()) {
            // The constructor takes prompt, command and optional flag in that order. The model's
            // command is stored as the prompt element's response, and deserialize maps the
            // response back to the command.
            promptsElement.getLoginPrompts().add(new ShellPromptElement(commandModel.getPrompt(), commandModel.getCommand(), commandModel.isOptional()));
        }
        promptsElement.setCommandPrompt(model.getLoginCommandList().getCommandPrompt());
        promptsElement.setPromptTimeout(model.getLoginCommandList().getPromptTimeout());
        element.setLoginPrompts(promptsElement);
        
        element.setXauthCommand(model.getXauthCommand());
        
        for (HostApplication applicationModel : model.getApplications()) {
            element.getApplications().add(HostApplicationElement.create(applicationModel.getName(), applicationModel.getCommand()));
        }
        
        return settings;
    }
    
    public HostType deserialize(final HostTypeSettings identifiable) {
        HostType model = new HostType(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    /**
     * Reads element.getLoginPrompts() without a null check, so the settings must contain a login
     * block, as serialize always writes.
     */
    public void deserialize(final HostTypeSettings identifiable, final HostType model) {
        HostTypeElement element = identifiable.getElement();
        updateModel(identifiable, model);

        int promptIndex = 0;
        
        for (ShellPromptElement promptElement : element.getLoginPrompts().getLoginPrompts()) {
            CommandSettings commandModel;
            // Existing commands are overwritten by index, and new CommandSettings are appended
            // only when the settings hold more prompts than the model.
            if (promptIndex < model.getLoginCommandList().getCommands().size()) {
                commandModel = model.getLoginCommandList().getCommands().get(promptIndex);
            } else {
                commandModel = new CommandSettings();
                model.getLoginCommandList().getCommands().add(commandModel);
            }

            commandModel.setPrompt(promptElement.getPrompt());
            commandModel.setCommand(promptElement.getResponse());
            commandModel.setOptional(promptElement.isOptional());
            
            promptIndex++;
        }
        
        // Removes surplus commands from the end. For example, 3 model commands and 1 prompt
        // element removes index 2 and then index 1.
        while (promptIndex < model.getLoginCommandList().getCommands().size()) {
            model.getLoginCommandList().getCommands().remove(model.getLoginCommandList().getCommands().size() - 1);
        }
        
        // Prompt and timeout are written to the same login command list object that was merged
        // above, not to a new one.
        model.getLoginCommandList().setCommandPrompt(element.getLoginPrompts().getCommandPrompt());
        model.getLoginCommandList().setPromptTimeout(element.getLoginPrompts().getPromptTimeout());
        model.setXauthCommand(element.getXauthCommand());
        
        int applicationIndex = 0;
        
        for (HostApplicationElement application : element.getApplications()) {
            HostApplication applicationModel;
            // Applications are merged by position in the same way as login commands.
            if (applicationIndex < model.getApplications().size()) {
                applicationModel = model.getApplications().get(applicationIndex);
            } else {
                applicationModel = new HostApplication();
                model.getApplications().add(applicationModel);
            }
            
            applicationModel.setName(application.getName());
            applicationModel.setCommand(application.getCommand());
            
            applicationIndex++;
        }
        
        // Trims surplus applications from the end so the model's list matches the settings in
        // length.
        while (applicationIndex < model.getApplications().size()) {
            model.getApplications().remove(model.getApplications().size() - 1);
        }
    }
}
