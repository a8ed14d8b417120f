package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.service.domain.authentication.AuthenticationManager;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.jetbrains.annotations.NotNull;

/**
 * Static factory only; the private constructor prevents instances.
 */
public class LoginModuleFactory {
  private LoginModuleFactory() { }

  /**
   * Create a new login context tied to the bundle that created the authentication manager.
   * We use the class loader of the authentication manager to load the login modules.
   *
   * @param authManager active authentication manager
   * @param callbackHandler handler used by the login modules to collect credentials
   * @param configuration login configuration
   * @return login context tied to the bundle that created the authentication manager
   * @throws LoginException if the login context cannot be created
   */
  @NotNull
  public static LoginContext createLoginContext(AuthenticationManager authManager,
                                                CallbackHandler callbackHandler,
                                                Configuration configuration) throws LoginException {

    // Switch the thread context class loader so that JAAS instantiates the login modules through the
    // authentication manager's class loader instead of the caller's, then restore it.
    LoginContext loginContext;
    Thread currentThread = Thread.currentThread();
    ClassLoader cl = currentThread.getContextClassLoader();
    try {
      currentThread.setContextClassLoader(authManager.getClass().getClassLoader());
      // "RxLogin" is the entry looked up in the configuration. With a null subject, LoginContext
      // creates a new empty Subject.
      loginContext = new LoginContext("RxLogin", null, callbackHandler, configuration);
    } finally {
      // Restoring in finally keeps the caller's loader in place even when LoginContext creation
      // throws LoginException.
      currentThread.setContextClassLoader(cl);
    }

    return loginContext;
  }
}
