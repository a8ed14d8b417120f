/*
 * Stores a user's last logon time in UserStatusSettings as epoch milliseconds and restores it as a
 * Date. The user id is written on serialize but read back only when a new model is constructed.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.UserStatusElement;
import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.xadmin.model.UserHistory;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import java.util.Date;

import javax.security.auth.Subject;

public class UserHistorySerializer extends AbstractMutableModelSerializer<UserHistory, UserStatusSettings> {

    public UserHistorySerializer(ReferenceMap references, Subject subject) {
        super(UserHistory.class, UserStatusSettings.class, references, subject);
    }

    @Override
    public UserStatusSettings serialize(UserHistory model) {
        UserStatusSettings settings = new UserStatusSettings();
        UserStatusElement element = new UserStatusElement();
        settings.setElement(element);

        updateSettings(model, settings);
        element.setUserId(model.getUserId());
        // Date.getTime() gives milliseconds since the epoch; for example, one second after the
        // epoch becomes 1000. The model's last logon date must be non-null here.
        element.setLastLogon(model.getLastLogonDate().getTime());

        return settings;
    }

    @Override
    public UserHistory deserialize(UserStatusSettings identifiable) {
        // The user id is a constructor argument, so only this overload reads it; refreshing an
        // existing model in place keeps that model's current user id.
        UserHistory model = new UserHistory(identifiable.getId(), identifiable.getElement().getUserId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(UserStatusSettings identifiable, UserHistory model) {
        UserStatusElement element = identifiable.getElement();
        updateModel(identifiable, model);

        // new Date(long) reverses getTime(), so a stored 1000 comes back as the same instant.
        model.setLastLogonDate(new Date(element.getLastLogon()));
    }
}
