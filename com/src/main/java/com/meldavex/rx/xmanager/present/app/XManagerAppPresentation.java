/*
 * Builds the application-level presentation for the X manager. It holds the launch args and the
 * splash, frame and tray topics passed in. It shows a connection-lost error prompt when the
 * model's connection state becomes CONNECTION_LOST. It also watches the domain model's local X
 * servers: LocalXServersListener keeps one weak registration per server UUID and swaps it when a
 * server is replaced. The shared LocalXServerListener then hands serverClosing to the model's
 * serverPresentationRootClosing on the foreground thread. The constructor registers servers
 * already in the map before attaching the map listener, so every server present at start is
 * covered.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.indirect.IndirectObservableMap;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.messages.domain.DomainConnectionLostError;
import com.meldavex.rx.xmanager.BaseXManagerArgs;
import com.meldavex.rx.xmanager.XManagerPrompts;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayTopic;
import com.meldavex.rx.xserver.dix.WeakXServerListener;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.XServerListener;
import com.meldavex.rx.xserver.dix.XServerNotification;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.SwingUtilities;

public class XManagerAppPresentation<ModelType extends XManagerModel> extends BaseApplicationPresentation<ModelType> {
  private final BaseXManagerArgs args;
  private final SplashTopic splashTopic;
  private final XManagerFrameTopic frameTopic;

  private final XManagerTrayTopic trayTopic;

  /**
   * Kept in a field so the listener handed to WeakPropertyChangeListener.add stays strongly
   * reachable for as long as this presentation lives.
   */
  private final PropertyChangeListener connectionStateListener = new ConnectionStateListener();
  
  private final IndirectObservableMap<UUID, XServer> localXServers;
  
  private final MapListener<UUID, XServer> localXServersListener;
  
  private final LocalXServerListener localXServerListener;

  protected XManagerAppPresentation(ModelType model, BaseXManagerArgs args, UserPromptManager userPromptManager,
                                    SplashTopic splashTopic, XManagerFrameTopic frameTopic,
                                    XManagerTrayTopic trayTopic) {
    super(model, userPromptManager);
    this.args = args;
    this.splashTopic = splashTopic;
    this.frameTopic = frameTopic;
    this.trayTopic = trayTopic;
    XManagerPrompts.configure(userPromptManager, BeanHolder.create(model.getPreferences()));

    WeakPropertyChangeListener.add(model, DomainLinkedAppModel.CONNECTION_STATE.getName(), connectionStateListener);
    
    BeanHolder.create(model);
    // The map is reached through the property path DOMAIN_MODEL then LOCAL_X_SERVERS on a bean
    // holder around the model. The string argument is only a label for the map.
    localXServers = IndirectObservableMap.create(BeanHolder.create(model).getProperty(XManagerModel.DOMAIN_MODEL, XManagerDomainModel.LOCAL_X_SERVERS), "XManagerAppPresentation.localXServers");
    localXServersListener = new LocalXServersListener();
    // A single listener instance is shared by all local X servers. It receives the model's
    // foreground executor so it can move closing callbacks onto that thread.
    localXServerListener = new LocalXServerListener(model.getExecutors().getForegroundExecutor());
    
    // register listeners for each existing local X server
    for (Map.Entry<UUID, XServer> entry : localXServers.entrySet()) {
      localXServersListener.added(entry.getKey(), entry.getValue());
    }
    // Attached after the loop, so servers already present are registered exactly once. Later
    // additions, replacements and removals arrive through this listener.
    localXServers.addMapListener(localXServersListener);
  }

  public BaseXManagerArgs getArgs() {
    return args;
  }

  public SplashTopic getSplashTopic() {
    return splashTopic;
  }

  public XManagerFrameTopic<?> getFrameTopic() {
    return frameTopic;
  }

  public XManagerTrayTopic getTrayTopic() {
    return trayTopic;
  }

  private class ConnectionStateListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      Object newValue = evt.getNewValue();
      // Only the CONNECTION_LOST value triggers a prompt; any other new state is ignored.
      if (newValue == DomainLinkedAppModel.ConnectionState.CONNECTION_LOST) {
        // Posted to the Swing event thread so the prompt is shown there, whatever thread fired the
        // property change.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            getUserPromptManager().prompt(new MessagePrompt(new DomainConnectionLostError()));
          }
        });
      }
    }
  }

  private class LocalXServersListener implements MapListener<UUID, XServer> {
    /**
     * Weak registrations keyed by server UUID, so removed() can unregister exactly the
     * registration that added() created for that key.
     */
    private final Map<UUID, WeakXServerListener> listeners = new HashMap<UUID, WeakXServerListener>();
    
    @Override
    public void added(UUID key, XServer value) {
      WeakXServerListener listener = WeakXServerListener.add(value, localXServerListener);
      listeners.put(key, listener);
    }

    @Override
    public void replaced(UUID key, final XServer newValue, final XServer oldValue) {
      // A replacement is treated as a removal of the old server's registration followed by a
      // registration on the new one, so each key keeps one registration.
      removed(key, oldValue);
      added(key, newValue);
    }

    @Override
    public void removed(UUID key, XServer value) {
      WeakXServerListener listener = listeners.remove(key);
      listener.unregister();
    }
  }
  
  /**
   * Listener shared by every local X server; it forwards closing notifications to the model.
   */
  private class LocalXServerListener implements XServerListener {
    private final ForegroundExecutor foregroundExecutor;

    private LocalXServerListener(ForegroundExecutor foregroundExecutor) {
      this.foregroundExecutor = foregroundExecutor;
    }
    
    @Override
    public void serverClosing(final XServerNotification evt) {
      // On the foreground thread, the model is told directly, with the closing server's session
      // status UUID and the prompt manager. Otherwise the same method is re-posted through
      // invokeLater, and it takes this branch when it runs.
      if (foregroundExecutor.isForegroundThread()) {
        UUID uuid = evt.getXServer().getSessionStatusUUID();
        ((XManagerModel)getModel()).serverPresentationRootClosing(uuid, getUserPromptManager());
      }
      else {
        foregroundExecutor.invokeLater(new InfallibleForegroundRunnable() {
          @Override
          protected void run() {
            serverClosing(evt);
          }
        });
      }
    }
  }
}
