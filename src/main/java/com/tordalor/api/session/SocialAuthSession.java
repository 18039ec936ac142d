/*
 * Base for per-service social sign-in sessions. The public action methods store an ActionType in
 * currentActionType and then call the subclass's startSession, which reads that field together
 * with theNewUserName, linkedAPIKey and the stored ServiceAccessToken. Callers must therefore set
 * the token first, and for CREATE also theNewUserName, before calling an action method. Subclasses
 * also supply their Service value and generic error texts.
 */
package com.tordalor.api.session;

import android.content.Context;

public abstract class SocialAuthSession {
  public static final String TAG = "SocialAuthSession";

  /**
   * Only CHECK, SIGN_IN, CREATE and LINK are set by the methods below; AVATAR_FETCH has to be
   * assigned to currentActionType directly.
   */
  public enum ActionType {
    SIGN_IN,
    CHECK,
    LINK,
    CREATE,
    AVATAR_FETCH
  }

  public enum Service {
    TWITTER,
    FACEBOOK,
    GOOGLE,
  }

  /**
   * Token and secret pair handed to the service clients; the no-argument constructor leaves both
   * null.
   */
  public static class ServiceAccessToken {
    public String token;
    public String secret;

    public ServiceAccessToken() { }

    public ServiceAccessToken(final String token, final String secret) {
      this.token = token;
      this.secret = secret;
    }

    public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append("Token=").append(token);
      buf.append(", Secret=").append(secret);
      return buf.toString();
    }
  }

  public enum LoginType {
    FACEBOOK,
    GOOGLE,
    TWITTER,
  }

  public ActionType currentActionType;
  public LoginType currentLoginType;

  public String theNewUserName;     // User name used when creating a user through the service
  public String linkedAPIKey;       // API key of the account to link the service to

  protected Context context;
  protected ServiceAccessToken serviceAccessToken;

  public abstract Service service();

  public abstract String genericAuthErrorTitle();

  public abstract String genericAuthErrorMessage();

  public SocialAuthSession(Context context) {
    this.context = context;
  }

  public void checkUserExists() {
    currentActionType = ActionType.CHECK;
    startSession();
  }

  public void signIn() {
    currentActionType = ActionType.SIGN_IN;
    startSession();
  }

  /**
   * Takes no argument, so theNewUserName must already hold the wanted name when this runs.
   */
  public void createUserWithUserName() {
    currentActionType = ActionType.CREATE;
    startSession();
  }

  /**
   * The key is stored before startSession because subclasses read linkedAPIKey inside it.
   */
  public void linkAccount(String apiKey) {
    currentActionType = ActionType.LINK;
    linkedAPIKey = apiKey;
    startSession();
  }

  public void setAccessToken(Object token) {
    // No-op
  }

  public abstract void startSession(); // Subclasses run the service-specific request for currentActionType

  public ServiceAccessToken getServiceAccessToken() { return serviceAccessToken; }

  public void setServiceAccessToken(ServiceAccessToken serviceToken) { serviceAccessToken = serviceToken; }
}
