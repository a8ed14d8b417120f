package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundTimer;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PinCallbackHandler;
import com.meldavex.rx.xmanager.model.client.PinPrompt;
import com.meldavex.rx.xmanager.model.keys.PKCS11UserKeySource;
import com.meldavex.rx.xmanager.model.keys.UserKeySource;
import com.meldavex.rx.xmanager.model.keys.UserKeySourcesAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.CallbackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the List of KeyPairs for a key store provided by a UserKeySource.
 * <p>
 * KeyStore is provided access to the UserPrompter, so it can handle prompts for PINs.
 * </p>
 * @param <KeyPairType> the specific type of KeyPairs this wrapper contains
 */
public class KeyStore<KeyPairType extends KeyPair> {
	/**
	 * Delay for scheduleReload. Each call stops the previous timer, so typing loads only once, 2 s
	 * after the last keystroke.
	 */
	private static final int LOAD_DELAY_MS = 2000;
	/**
	 * Static and never reset, so it is shared by every KeyStore. Only the first PKCS11 load in the
	 * process is skipped; the second makes it 2 and proceeds.
	 */
	private static int PKCS11_Loads = 0;
	
	private final Class<KeyPairType> type;
	private final Bean<? extends UserKeySource> userKeySource;
	private final TaskExecutors executors;
	/**
	 * Identity list: entries are matched by reference, not equals.
	 */
	private final MutableList<KeyPairType> keyPairs = new MutableIdentityArrayList<KeyPairType>("KeyStore.keyPairs");
	private final MutableBean<LoadKeyStoreWorker> loadWorker = MutableBeanHolder.create(LoadKeyStoreWorker.class);
	private final KeyStore<KeyPairType>.LoadWorkerListener loadWorkerListener = new LoadWorkerListener();
	/**
	 * load() acts only in NOT_LOADED, so any reload must unload first.
	 */
	private final MutableValue<KeyStoreState> state = ValueHolder.create(KeyStoreState.NOT_LOADED);
	private final MutableValue<RXMsg> error = ValueHolder.create(RXMsg.class);
	private final MutableBean<PinPrompt> pinPrompt = MutableBeanHolder.create(PinPrompt.class);
	private final UserPrompter userPrompter = new MyUserPrompter();
	private final PropertyChangeListener reloadListener = new PropertyChangeListener() {
		public void propertyChange( PropertyChangeEvent evt) {
			reload();
		}
	};

	//By default, load worker is run immediately.  In certain cases (e.g. a user is typing in a directory), we
	//don't need it load immediately, so it is scheduled to run after a slight delay using this field
	@Nullable
	private ForegroundTimer loadTimer = null;


	public KeyStore( Class<KeyPairType> type, Bean<? extends UserKeySource> userKeySource, TaskExecutors executors) {
		this.userKeySource = userKeySource;
		this.type = type;
		this.executors = executors;
		// Any replacement of the source bean's value discards the current keys and starts a new
		// load.
		userKeySource.addValueChangeListener(reloadListener);
	}

	public Value<KeyStoreState> getState() {
		return state;
	}

	public Bean<LoadKeyStoreWorker> getLoadWorker() {
		return loadWorker;
	}

	public Value<RXMsg> getError() {
		return error;
	}

	public Bean<PinPrompt> getPinPrompt() {
		return pinPrompt;
	}

	/**
	 * Returns a list of the key pairs
	 *
	 * @return the key pairs
	 */
	public ObservableList<KeyPairType> getKeyPairs() {
		return keyPairs;
	}

	/**
	 * Unloading first also stops a pending timer, so repeated calls collapse into one delayed
	 * reload.
	 */
	protected void scheduleReload() {
		unload();
		loadTimer = executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
			@Override
			protected void run() {
				reload();
			}
		}, LOAD_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Order matters: load is ignored unless unload has returned the state to NOT_LOADED.
	 */
	public void reload() {
		unload();
		load();
	}

	/**
	 * No-op while loading, prompting, loaded or failed, and when there is no source.
	 */
	protected void load() {
		if (state.getValue() == KeyStoreState.NOT_LOADED) {
			UserKeySource source = userKeySource.getValue();
			if (source != null) {
				//PKCS11 loads are counted across all key stores; the first one is skipped.
				if (source instanceof PKCS11UserKeySource) {
					PKCS11_Loads++;
				}
				if (!(source instanceof PKCS11UserKeySource) || PKCS11_Loads > 1) {
					UserKeySourceElement element = UserKeySourcesAdapter.createUserKeySourceElement(source);
					//The CallbackHandler provided is only used for PKCS11.  It will prompt for the pin
					//number when necessary.
					CallbackHandler callback = new PinCallbackHandler(userPrompter);
					LoadKeyStoreWorker worker = LoadKeyStoreWorker.execute(executors, element, callback);
					worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), loadWorkerListener);
					// The worker is published before the state becomes LOADING, so anything
					// reacting to LOADING finds it.
					loadWorker.setValue(worker);
					state.setValue(KeyStoreState.LOADING);
				}
			}
		}
	}

	/**
	 * Always stops a pending timer. Clearing the rest happens only when something was started.
	 */
	protected void unload() {
		if (loadTimer != null) {
			loadTimer.stop();
			loadTimer = null;
		}
		if (state.getValue() != KeyStoreState.NOT_LOADED) {
			//clear the pin prompt here
			setPinPrompt(null);
			LoadKeyStoreWorker worker = loadWorker.getValue();
			if (worker != null) {
				worker.cancel();
			}
			loadWorker.setValue(null);
			error.setValue(null);
			state.setValue(KeyStoreState.NOT_LOADED);
			keyPairs.clear();
		}
	}


	/**
	 * Runs later on the foreground executor, so worker threads may call it. An unanswered earlier
	 * prompt is cancelled so its waiting thread is released.
	 */
	private void setPinPrompt( @Nullable PinPrompt prompt) {
		executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
			public void run() {
				//If there is a prompt waiting and one hasn't been set yet, we want to tell the prompt
				//the operation was cancelled
				UserPrompt oldPrompt = pinPrompt.getValue();
				if (oldPrompt != null && oldPrompt.getResult() == null) {
					//workerThread is still waiting for an answer, so tell them to cancel
					oldPrompt.setResult(PromptResult.CANCEL);
				}

				//set the new Pin Prompt
				pinPrompt.setValue(prompt);

				// On clearing, the state returns to LOADING only if it is still PROMPTING. A
				// NOT_LOADED set by unload in the meantime is kept.
				if (prompt != null) {
					state.setValue(KeyStoreState.PROMPTING);
				} else if (state.getValue() == KeyStoreState.PROMPTING) {
					state.setValue(KeyStoreState.LOADING);
				}
				if (prompt != null) {
					// Answering clears the prompt. By then its result is set, so it is not
					// cancelled again.
					prompt.addPropertyChangeListener(UserPrompt.RESULT.getName(), new PropertyChangeListener() {
						public void propertyChange( PropertyChangeEvent evt) {
							//prompt result has been set, so remove it from view
							setPinPrompt(null);
						}
					});
				}
			}
		});
	}


	private class LoadWorkerListener implements PropertyChangeListener {
		public void propertyChange( PropertyChangeEvent evt) {
			LoadKeyStoreWorker worker = (LoadKeyStoreWorker) evt.getSource();
			// Events from a cancelled or replaced worker are ignored, so late results never reach
			// the list.
			if (loadWorker.getValue() == worker) {
				TaskState workerState = worker.getState();
				if (workerState.isDone()) {
					try {

						//If workerState is DONE, get the result
						for (KeyPair pair : worker.getResult()) {
							// Pairs not of the store's type are dropped silently. A
							// KeyStore<KeyPair> keeps all of them.
							if (type.isAssignableFrom(pair.getClass())) {
								keyPairs.add((KeyPairType) pair);
							}
						}
						state.setValue(KeyStoreState.LOAD_SUCCESS);
						// Reached only when getResult did not throw. An RXException sends the
						// store to LOAD_ERROR instead, with partial pairs possibly already added.
						loadWorker.setValue(null);
					} catch (RXException err) {
						error.setValue(err.getError());
						state.setValue(KeyStoreState.LOAD_ERROR);
						loadWorker.setValue(null);
					}
				}
			}
		}
	}

	/**
	 * Called on the loading thread through the PIN callback. It blocks that thread until the
	 * prompt has a result.
	 */
	private class MyUserPrompter implements UserPrompter {
		public PromptResult prompt( UserPrompt prompt) {
			//setPinPrompt() will invoke it on the foreground thread
			setPinPrompt((PinPrompt) prompt);

			// The result comes from OK in the PIN view, or CANCEL when the prompt is replaced or
			// the store unloads.
			prompt.awaitResult(executors.getForegroundExecutor());
			//After being awakened again, result should now have been set, so just return it
			return prompt.getResult();
		}


	}


}
