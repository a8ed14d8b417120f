/*
 * Gathers the user-administration view of a model repository into one observable bean. The user
 * definition list and its reference list come straight from the repository, and `userList` mirrors
 * the reference list, turning each reference into a `User` paired with a reference to that user's
 * history. A factory built with a serializer over the repository's references creates new
 * definitions for the given subject. The admin group is reached through a reference holder, id
 * lookups scan the mirrored users and name lookups scan the definitions. Password changes commit
 * the shared editor before a background worker runs.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.factory.UserDefinitionFactory;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceHolder;
import com.meldavex.rx.xmanager.model.repository.IdentifiableMap;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.UserDefinitionSerializer;
import com.meldavex.rx.xmanager.worker.ChangeUserPasswordWorker;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public class UsersModel extends AbstractBean {
    public static final Property<UsersModel, UserDefinitionFactory> USER_DEFINITION_FACTORY =
                    Property.get(UsersModel.class, UserDefinitionFactory.class, "userDefinitionFactory");
    public static final Property<UsersModel, MutableList<UserDefinition>> USER_DEFINITION_LIST =
                    Property.get(UsersModel.class, MutableList.class, "userDefinitionList");
    public static final Property<UsersModel, ObservableList<ModelReference<UserDefinition>>> USER_DEFINITION_REF_LIST =
                    Property.get(UsersModel.class, ObservableList.class, "userDefinitionRefList");
    public static final Property<UsersModel, ObservableList<User>> USER_LIST =
                    Property.get(UsersModel.class, ObservableList.class, "userList");
    /**
     * Backed by the `adminGroup` holder rather than a plain field; the holder is given this bean
     * and this property when it is created.
     */
    @SkipPropertyCheck
    public static final Property<UsersModel, GroupDefinition> ADMIN_GROUP =
                    Property.get(UsersModel.class, GroupDefinition.class, "adminGroup");

    private final TaskExecutors executors;
    private final AWTBeanEditor editor;
    private final UserDefinitionFactory userDefinitionFactory;
    private final MutableList<UserDefinition> userDefinitionList;
    private final ObservableList<ModelReference<UserDefinition>> userDefinitionRefList;
    /**
     * Repository map of all user histories; it is read only through the `historyByUserId` index
     * built over it.
     */
    private final IdentifiableMap<UserHistory> histories;
    /**
     * Index that turns a user id into a history reference; `UserFactory` uses it for every
     * mirrored user.
     */
    private final UserHistoryByUserId historyByUserId;
    /**
     * Derived list with no storage of its own: it follows `userDefinitionRefList`, so adding or
     * removing a definition reference adds or removes the matching `User`.
     */
    private final ObservableList<User> userList;
    private final ModelReferenceHolder<GroupDefinition> adminGroup;

    public UsersModel(TaskExecutors executors, AWTBeanEditor editor,
                      Subject subject, ModelRepository repository) {
        this.executors = executors;
        this.editor = editor;

        // The serializer gets the repository's references and the same subject as the factory, so
        // definitions made by the factory are serialized against this repository.
        UserDefinitionSerializer serializer = new UserDefinitionSerializer(repository.getReferences(), subject);
        userDefinitionFactory = new UserDefinitionFactory(subject, serializer);
        userDefinitionList = repository.getMutableList(UserDefinition.class);
        userDefinitionRefList = repository.getRefList(UserDefinition.class);

        histories = repository.getMutableMap(UserHistory.class);
        // Needs `histories` to be assigned first, because the index is built over that map.
        historyByUserId = UserHistoryByUserId.create(histories);

        // `UserFactory` reads `historyByUserId`, so that field is assigned before the mirrored
        // list is created here.
        userList = MirroredList.create(userDefinitionRefList, new UserFactory());

        // Reference to the admin group, keyed by the fixed id of the admin group principal.
        ModelReference<GroupDefinition> adminGroupRef =
                        repository.getReferences().createReference(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL.getId(), "");
        adminGroup = ModelReferenceHolder.create(this, null, ADMIN_GROUP, adminGroupRef);
    }

    public final UserDefinitionFactory getUserDefinitionFactory() {
        return userDefinitionFactory;
    }

    public final MutableList<UserDefinition> getUserDefinitionList() {
        return userDefinitionList;
    }

    public final ObservableList<ModelReference<UserDefinition>> getUserDefinitionRefList() {
        return userDefinitionRefList;
    }

    /**
     * Linear scan of the mirrored users that returns the first whose id equals `id`, or null when
     * none match. For example, an id with no definition reference yields null, and a null `id`
     * never matches.
     */
    public final User getUser(UUID id) {
        for (User user : userList) {
            if (user.getId().equals(id)) {
                return user;
            }
        }
        return null;
    }
    public final ObservableList<User> getUserList() {
        return userList;
    }

    /**
     * Returns whatever the holder currently resolves for the admin group reference made in the
     * constructor.
     */
    public final GroupDefinition getAdminGroup() {
        return adminGroup.getReferent();
    }

    /**
     * Scans the definitions, not the mirrored users, comparing names exactly and case-sensitively.
     * With two definitions of the same name, the first in list order wins. With no match, or a
     * null name, it returns null.
     */
    @Nullable
    public UUID getUserId(String name) {
        for (UserDefinition user : userDefinitionList) {
            if (user.getName().equals(name))
                return user.getId();
        }
        return null;
    }

    public BackgroundTask<Void> changePassword(UUID userId,
                                               @Nullable CharSequence oldPassword,
                                               CharSequence newPassword,
                                               String workerName) {
        // Commit any pending users changes
        editor.commit();
        // The worker receives the same editor that was just committed, so it starts with no
        // uncommitted user edits. `oldPassword` may be null and is passed through unchanged.
        return ChangeUserPasswordWorker.execute(workerName, executors, editor, userId, oldPassword,
                                               newPassword);
    }

    private class UserFactory
                    implements
                    MirroredElementFactory<ModelReference<UserDefinition>, User> {
        /**
         * Called by the mirrored list for each user definition reference. It pairs the reference
         * with the history reference looked up under the same id, so a user and its history share
         * one id.
         */
        public User create(ModelReference<UserDefinition> element) {
            ModelReference<UserHistory> historyRef = historyByUserId.createReference(element.getId());
            return new User(element, historyRef);
        }
    }
}
