/*
 * Holds the user key pair list for the key views and hands out keystore action objects. The list
 * is fetched from the ModelRepository once, at construction, and getUserKeyPairList always returns
 * that same instance. getRepositoryUserKeyActions builds a new RepositoryKeyStoreActions on every
 * call, passing it the executors and editor supplied to the constructor.
 */
package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.present.keys.keystore.RepositoryKeyStoreActions;

public class UserKeysModel extends AbstractBean
{

    private final TaskExecutors executors;
    private final AWTBeanEditor editor;

    public static final Property<UserKeysModel, MutableList<UserKeyPair>> USER_KEY_PAIR_LIST =
            Property.get( UserKeysModel.class, MutableList.class, "userKeyPairList" );

    private final MutableList<UserKeyPair> userKeyPairList;

    public UserKeysModel( TaskExecutors executors, AWTBeanEditor editor, ModelRepository repository )
    {
        this.executors = executors;
        this.editor = editor;
        this.userKeyPairList = repository.getMutableList( UserKeyPair.class );
    }

    public final MutableList<UserKeyPair> getUserKeyPairList()
    {
        return userKeyPairList;
    }

    public RepositoryKeyStoreActions getRepositoryUserKeyActions()
    {
        return new RepositoryKeyStoreActions( executors, editor );
    }
}
