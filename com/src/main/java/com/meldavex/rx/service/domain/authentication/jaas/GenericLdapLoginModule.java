package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.messages.commandline.PasswordPrompt;
import com.meldavex.rx.messages.commandline.UserNamePrompt;
import com.meldavex.rx.messages.domain.AuthenticatedLDAPConnectionError;
import com.meldavex.rx.messages.domain.LDAPConnectionError;
import com.meldavex.rx.messages.domain.LDAPError;
import com.meldavex.rx.messages.domain.PasswordIncorrectError;
import com.meldavex.rx.messages.domain.UserNotFoundInLDAPError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.I18n;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * JAAS login module that authenticates against an LDAP directory.
 *
 * Searches the LDAP directory for an entry matching the username. If a matching entry is found, binds with
 * that entry's Distinguished Name and the supplied password to authenticate the user.
 */
public class GenericLdapLoginModule implements LoginModule {

  /**
   * Class logger.
   */
  private static final Logger logger = LogManager.getLogger();

  /**
   * Current subject.
   */
  private Subject subject;

  /**
   * Current callback handler, which is used to get authentication information.
   */
  @Nullable
  private CallbackHandler callbackHandler = null;

  /**
   * Shared state with other login modules.
   */
  private Map sharedState;

  /**
   * Configuration options.
   */
  private Map options;

  /**
   * Controls JAAS debug message output.
   */
  public static final String OPTION_DEBUG = "debug";
  /**
   * Whether or not debug output is enabled.
   */
  private boolean debug = false;
  /**
   * LDAP server URL.  e.g.<br> <code>ldap://ldap.example:389</code>
   */
  public static final String OPTION_LDAP_URL = "ldap.url";
  /**
   * Attribute whose value is matched against the username in a search, e.g. <code>"uid"</code> or
   * <code>"cn"</code>.
   */
  public static final String OPTION_UID_SCHEMA = "uid.schema";
  /**
   * Root level entry corresponding to your organization or domain.
   * This is typically a Distinguished Name.<br>
   * Ex. <code>"dc=example,dc=com"</code>
   */
  public static final String OPTION_LDAP_SEARCH_BASE = "ldap.search.base";
  /**
   * Number of levels to search beneath the search base. The value is read from the options, but the search
   * itself always covers the whole subtree.<br>
   * Ex. <code>"2"</code>
   */
  public static final String OPTION_SEARCH_DEPTH = "search.depth";
  private int searchDepth = 1;
  /**
   * Name of the attribute under which the Distinguished Name of a user entry is stored.<br>
   * Ex. <code>"distinguishedName"</code>
   */
  public static final String OPTION_DISTINGUISHED_NAME_SCHEMA = "distinguished.name.schema";
  /**
   * The authentication mechanism of the Java bind operation.<br>
   * Examples:
   * <li><code>"None"</code> - Base connection gets established but there is no authentication.</li>
   * <li><code>"Simple"</code> - Clear text authentication</li>
   */
  public static final String OPTION_AUTH_TYPE = "auth.type";
  private String authType = "Simple";
  /**
   * LDAP connection Principal.  This is the user id that is used to bind to the LDAP/Active Directory
   * server when an authenticated search is performed to find the user's Distinguished Name.
   */
  public static final String OPTION_SECURITY_PRINCIPAL = "security.principal";

  private String securityPrincipal;

  /**
   * Password for the security principal (service account) used for searches.
   */
  public static final String OPTION_SECURITY_PRINCIPAL_PASSWORD = "security.principal.password";

  private String securityPrincipalPassword;
  /**
   * Note that search base, uid schema, distinguished name schema may be null values.
   */
  private String ldapSearchBase;
  private String uidSchema;
  private String dnSchema;
  private String ldapURL;
  /**
   * Scope of the search (whole subtree).
   */
  private static final int searchScope = SearchControls.SUBTREE_SCOPE;

  /**
   * Whether or not the search should be authenticated using a service account.
   * If false, perform as anonymous search.
   */
  public static final String OPTION_AUTHENTICATED_SEARCH = "authenticated.search";
  private boolean authenticatedSearch;

  /**
   * Context class loader of the current thread, saved before it is switched to the class loader of this class,
   * and restored after the LDAP connection has been made.
   *
   * <p>
   * The switch lets JNDI load the custom AnonSSLSocketFactory used for LDAPS connections. It is only done when
   * the "java.naming.ldap.factory.socket" property is present in the LDAP environment.</p>
   */
  private static final ThreadLocal<ClassLoader> SAVED_CLASS_LOADER = new ThreadLocal<>();
  /**
   * Records the success or failure of a JAAS login attempt.
   */
  private boolean succeeded = false;

  /**
   * Called by JAAS system to initialize the environment.
   * Used by the login method.
   *
   * @param aSubject         the subject to be authenticated.
   * @param aCallbackHandler a CallbackHandler for communication with the end user (prompting for username
   *                         and password, etc).
   * @param aSharedState     shared LoginModule state.
   * @param someOptions      options specified in the login Configuration file.
   */
  @Override
  public void initialize(Subject aSubject, CallbackHandler aCallbackHandler, Map aSharedState, Map someOptions) {

    subject = aSubject;
    callbackHandler = aCallbackHandler;
    sharedState = aSharedState;
    options = someOptions;
    // Fields are set before the options are read, so the module is usable even if an option fails
    // to parse below.
    loadOptionsFromMap(someOptions);
  }

  /**
   * Extracts options from Configuration file and populates fields.
   *
   * @param newOptions map of options.
   */
  private void loadOptionsFromMap(Map newOptions) {

    // An option that is absent leaves its field at its current value. Every option value is
    // expected to be a String, and any other type fails this cast.
    String tempOp = (String) newOptions.get(OPTION_AUTH_TYPE);
    if (tempOp != null) {
      authType = tempOp;
    }
    tempOp = (String) newOptions.get(OPTION_DEBUG);
    if (tempOp != null) {
      // Any value other than "true" (case ignored) turns debug output off.
      debug = I18n.equalsIgnoreCase("true", tempOp);
    }
    tempOp = (String) newOptions.get(OPTION_DISTINGUISHED_NAME_SCHEMA);
    if (tempOp != null) {
      dnSchema = tempOp;
    }
    tempOp = (String) newOptions.get(OPTION_LDAP_SEARCH_BASE);
    if (tempOp != null) {
      ldapSearchBase = tempOp;
    }
    tempOp = (String) newOptions.get(OPTION_LDAP_URL);
    if (tempOp != null) {
      ldapURL = tempOp;
    }
    tempOp = (String) newOptions.get(OPTION_SEARCH_DEPTH);
    if (tempOp != null) {
      // A non-numeric value throws NumberFormatException out of initialize.
      searchDepth = Integer.parseInt(tempOp);
    }
    tempOp = (String) newOptions.get(OPTION_SECURITY_PRINCIPAL);
    if (tempOp != null) {
      securityPrincipal = tempOp;
    }

    tempOp = (String) newOptions.get(OPTION_SECURITY_PRINCIPAL_PASSWORD);
    if (tempOp != null) {
      securityPrincipalPassword = tempOp;
    }
    tempOp = (String) newOptions.get(OPTION_UID_SCHEMA);
    if (tempOp != null) {
      uidSchema = tempOp;
    }

    tempOp = (String) newOptions.get(OPTION_AUTHENTICATED_SEARCH);
    if (tempOp != null) {
      // Any value other than "true" (case ignored) means false. If the option is absent the field
      // keeps its default of false, so the search is anonymous.
      authenticatedSearch = Boolean.parseBoolean(tempOp);
    }
  }

  /**
   * Called by JAAS's login context for the collection of credentials and
   * performing authentication. If authentication fails or
   * collection of credentials fails, then throws a LoginException.
   *
   * @return true if login successful.
   * @throws RXLoginException if login fails.
   */
  @Override
  public boolean login() throws RXLoginException {

    char[] password = null;
    try {
      if (callbackHandler == null) {
        // Without a handler no credentials can be collected, so this is reported as an internal
        // error rather than a failed login.
        throw new RXLoginException(new RXInternalError());
      }
      String username;
      try {
        Callback[] callbacks = new Callback[2];
        callbacks[0] = new NameCallback(new UserNamePrompt().toString());
        callbacks[1] = new PasswordCallback(new PasswordPrompt().toString(), false);
        assert callbackHandler != null;
        callbackHandler.handle(callbacks);
        username = ((NameCallback) callbacks[0]).getName();
        password = ((PasswordCallback) callbacks[1]).getPassword();
        if (password == null) {
          // A null password is treated like an empty one, so the length check below rejects it
          // instead of failing with a NullPointerException.
          password = WinNativeLoginModule.EMPTY_CHAR_ARRAY;
        }
        // prevents callback from keeping a copy of this password in memory, which is a best practice
        // for handling passwords.
        ((PasswordCallback) callbacks[1]).clearPassword();
      } catch (IOException | UnsupportedCallbackException e) {
        // A handler that cannot supply a name or password is an internal problem, not a wrong
        // password.
        throw new RXLoginException(new RXInternalError(), e);
      }
      // Reject empty passwords before searching the directory.
      if (password.length == 0) {
        // An LDAP simple bind with an empty password is an unauthenticated bind, and many servers
        // accept it. Without this check such a bind could count as a successful login.
        throw new RXLoginException(new PasswordIncorrectError());
      }
      // Find the Distinguished Name of the user's LDAP entry.
      String nameToBind = search(username);
      // The user's authentication handshake with the LDAP server. If the call to this method throws
      // a LoginException, then we won't want to consider this call to login successful.
      updateEnvironment(password, nameToBind);
      // we will reach this point only if no exception was thrown, which means that authentication was successful.
      succeeded = true;

    } finally {
      // Wipe the local copy of the password.
      if (password != null) {
        // This runs only after updateEnvironment has returned or thrown, so the bind has already
        // used the array before it is zeroed.
        Arrays.fill(password, '\0');
      }
    }
    // Reached only when no exception was thrown.
    return succeeded;
  }

  /**
   * Binds to LDAP with the Distinguished Name of the user's entry and the supplied password.
   * Returns normally if the bind succeeds, otherwise throws an exception.
   *
   * @param password char[]
   * @param nameToBind String
   * @throws RXLoginException if the bind fails
   */
  private void updateEnvironment(char[] password, String nameToBind) throws RXLoginException {

    DirContext userCtx = null;
    // A fresh environment is built for each bind, so the service-account credentials used for the
    // search never carry over into the user's bind.
    Hashtable<String, Object> env = initLdapEnvMinusCredentials();
    try {
      env.put(Context.SECURITY_PRINCIPAL, nameToBind);
      // The same array is later zeroed by login(), which also clears this reference to it.
      env.put(Context.SECURITY_CREDENTIALS, password);
      // The switch happens inside the try so the finally block restores the loader even when the
      // bind throws.
      switchClassLoaderContextForJndiSsl(env);
      userCtx = new InitialDirContext(env);
    } catch (AuthenticationException e) {
      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      // AuthenticationException must be caught before NamingException, its superclass. Here it
      // means the password did not match the DN that was found.
      throw new RXLoginException(new PasswordIncorrectError(), e);
    } catch (CommunicationException e) {
      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      throw new RXLoginException(new LDAPConnectionError(ldapURL), e);
    } catch (NamingException e) {
      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      throw new RXLoginException(new LDAPError(e.getExplanation()), e);
    } finally {
      // Restore back the context class loader, in case it was switched earlier before JNDI's initial context was used
      restoreClassLoaderContextForJndiSsl(env);
      // The context is closed at once, because a successful bind is the only result needed.
      Closer.close(userCtx);
    }
  }

  /**
   * Performs a subtree search under LDAP to find an entry whose username attribute matches
   * that of the supplied username.
   * <p/>
   * Then fetches that entry's Distinguished Name (DN) and returns it. If no matching entry was found, then throws
   * an exception. If the search mechanism threw some kind of exception, the exception is wrapped in an RXLoginException
   * and thrown up the call stack.
   * <p/>
   * Only the first matching entry is used, so usernames are expected to be unique in the directory.
   *
   * @param username String
   * @return LDAP entry's Distinguished Name.
   * @throws RXLoginException if the search fails or finds no entry
   */
  private String search(String username) throws RXLoginException {

    // Starts as null so the finally block can close whatever was actually opened.
    DirContext initialCtx = null;
    NamingEnumeration<SearchResult> searchResults = null;
    try {
      Hashtable<String, Object> env = initLdapEnvMinusCredentials();
      //If we are doing an authenticated search then bind using the security principal defined in the module
      //configuration.  Otherwise, bind anonymously.
      if (authenticatedSearch) {
        // These replace nothing. initLdapEnvMinusCredentials sets no principal, and authType stays
        // in force.
        env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
        env.put(Context.SECURITY_CREDENTIALS, securityPrincipalPassword);
      } else {
        // This overrides the configured authType for the search bind only.
        env.put(Context.SECURITY_AUTHENTICATION, "none");
      }

      initialCtx = createInitialContext(env);

      try {
        SearchControls constraints = new SearchControls();
        // Only this attribute is returned with each entry, which keeps the result small.
        String[] returnAttributes = {dnSchema};
        // Typically the filter reads (uid=foo), but the attribute name is configurable.
        String userSearchFilter = "(" + uidSchema + "=" + escapeFilterValue(username) + ")";
        constraints.setSearchScope(searchScope);
        constraints.setReturningAttributes(returnAttributes);
        constraints.setReturningObjFlag(true);
        // At most 5 entries are requested. Only the first is used.
        constraints.setCountLimit(5);
        SearchResult sr = null;

        searchResults = initialCtx.search(ldapSearchBase, userSearchFilter, constraints);
        if (searchResults.hasMore()) {
          sr = searchResults.next();
        }

        if (sr == null) {
          throw new RXLoginException(new UserNotFoundInLDAPError
              (username, ldapURL));
        }
        // This is where the Distinguished Name of the user entry is extracted.
        String retVal = sr.getNameInNamespace();
        logger.debug("Search result DN: {}", retVal);
        // We're done with the search, so now proceed to try to authenticate the user.
        return retVal;

      } catch (NamingException e) {
        // Prevents potentially stale LDAP response code messages from making it into the exception chain.
        e.setResolvedObj(null);
        throw new RXLoginException(new LDAPError(e.getExplanation()), e);
      }
    } finally {
      // The results are closed before the context that produced them.
      Closer.close(searchResults);
      Closer.close(initialCtx);
    }
  }

  /**
   * Escapes the characters that have a special meaning in an LDAP search filter value.
   *
   * @param value raw value, may be null
   * @return escaped value, or null if value was null
   */
  private static String escapeFilterValue(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    // Each special character becomes a backslash and its two-digit hex code. For example, a*(b)
    // becomes a\2a\28b\29. Without this, a username such as "*" would match any entry.
    for (char c : value.toCharArray()) {
      switch (c) {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Centralized DirContext creation
   *
   * @param env LDAP environment construct.
   * @return initial directory context
   * @throws RXLoginException if a connection problem occurred
   */
  private DirContext createInitialContext(Hashtable env) throws RXLoginException {

    DirContext initialCtx;
    try {
      // Switch the context class loader so that the custom socket factory can be loaded.
      switchClassLoaderContextForJndiSsl(env);

      initialCtx = new InitialDirContext(env);

      // With an anonymous search there is no bind to report.
      if (authenticatedSearch) {
        logger.debug("Bound to LDAP directory for search.");
      }
    } catch (CommunicationException e) {
      logger.debug("Could not establish connection to LDAP", e);

      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      // CommunicationException is caught before its superclass NamingException, so a server that
      // cannot be reached is reported as a connection error.
      throw new RXLoginException(new LDAPConnectionError(ldapURL), e);
    } catch (AuthenticationException e) {
      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      // A failure to authenticate here comes from the search bind, so it names the service
      // principal rather than the user.
      throw new RXLoginException(new AuthenticatedLDAPConnectionError(ldapURL, securityPrincipal), e);
    } catch (NamingException e) {
      // Prevents potentially stale LDAP response code messages from making it into the exception chain.
      e.setResolvedObj(null);
      throw new RXLoginException(new LDAPError(e.getExplanation()), e);
    } finally {
      restoreClassLoaderContextForJndiSsl(env);
    }

    return initialCtx;
  }

  /**
   * Temporarily switches the context class loader of the current thread to the class loader that loaded this
   * class, but only if the LDAP environment names a custom socket factory. The thread context class loader may
   * be restored later by calling restoreClassLoaderContextForJndiSsl(...).
   *
   * @param env LDAP environment construct.
   */
  private void switchClassLoaderContextForJndiSsl(Hashtable env) {

    // The key is set only for ldaps URLs by initLdapEnvMinusCredentials, so plain ldap connections
    // never switch the loader.
    boolean isUsingAnonSSL = env.containsKey("java.naming.ldap.factory.socket");
    if (isUsingAnonSSL) {
      SAVED_CLASS_LOADER.set(Thread.currentThread().getContextClassLoader());
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    }
  }

  /**
   * Restores to the initial thread context class loader, in case it was temporarily switched prior to the
   * peer connection creation, as a result of calling switchClassLoaderContextForJndiSsl(...).
   *
   * @param env LDAP environment construct.
   */
  private void restoreClassLoaderContextForJndiSsl(Hashtable env) {

    boolean isUsingAnonSSL = env.containsKey("java.naming.ldap.factory.socket");
    if (isUsingAnonSSL) {
      // Sets the loader this thread had before switchClassLoaderContextForJndiSsl.
      Thread.currentThread().setContextClassLoader(SAVED_CLASS_LOADER.get());
      SAVED_CLASS_LOADER.remove();
    }
  }

  /**
   * This method essentially just populates the LDAP environment construct with necessary data
   * prior to making the peer connection.
   *
   * @return LDAP environment construct.
   */
  private Hashtable<String, Object> initLdapEnvMinusCredentials() {
    Hashtable<String, Object> env = new Hashtable<>();
    // Tell the environment the factory class to use in order to acquire a connection to LDAP.
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    // Tell the environment where to connect.
    env.put(Context.PROVIDER_URL, ldapURL);
    // Define the authentication handshake mechanism. This determines whether or not security credentials
    // get transmitted to the LDAP server in clear text.
    env.put(Context.SECURITY_AUTHENTICATION, authType);
    // This tells the LDAP server to ignore referral entries that it might run into as it traverses the directory
    // tree.  Otherwise, we will likely get a PartialResultException.
    env.put(Context.REFERRAL, "ignore");

    // For ldaps URLs, use the custom socket factory.
    if (ldapURL.startsWith("ldaps")) {
      // The presence of this key alone causes the context class loader to be switched around each
      // connection.
      env.put("java.naming.ldap.factory.socket", "com.meldavex.rx.service.domain.authentication.jaas.AnonSSLSocketFactory");
    }

    return env;
  }

  /**
   * Called by the JAAS's login context in the commit phase of a login.
   *
   * @return true if this module's login succeeded.
   * @throws LoginException if the commit fails
   */
  @Override
  public boolean commit() throws LoginException {

    // Only reports the login result. The subject is not changed here.
    return succeeded;
  }

  /**
   * Called by the JAAS's login context when the overall authentication has failed.
   *
   * @return true if this module's login had succeeded and its state was reset, otherwise false.
   * @throws LoginException if the abort fails
   */
  @Override
  public boolean abort() throws LoginException {
    // Returns false when there was nothing to undo.
    if (succeeded == false) {
      return false;
    } else {
      succeeded = false;
      return true;
    }
  }

  /**
   * Called when the user attempts to log out.
   *
   * @return true.
   * @throws LoginException if the logout fails
   */
  @Override
  public boolean logout() throws LoginException {

    // Clears the result so a later commit on this instance does not report success.
    succeeded = false;
    return true;
  }
}
