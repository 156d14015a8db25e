// A plain stand-in for the ShareSDK client's Platform: it signs no one in by itself. Its session (authValid)
// and its stored user (getDb()) are set by whoever plays the platform, e.g. a test, which then calls the
// listener the app set, as the real service would after showUser().
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean authValid;
    private boolean ssoDisabled;
    private String requestedUser;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public boolean isValid() {
        return authValid;
    }

    /** Stand-in only: gives the platform a session (or takes it away). */
    public void setAuthValid(boolean authValid) {
        this.authValid = authValid;
    }

    /** Forgets the session and the stored user. */
    public void removeAccount() {
        authValid = false;
        db.clear();
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /** Asks for the user's data; the answer comes later through the listener (ACTION_USER_INFOR). */
    public void showUser(String account) {
        requestedUser = account;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the listener the app set, for whoever plays the platform. */
    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /**
     * Stand-in only: answers a showUser request as the service would: gives the platform a session and calls
     * the listener's onComplete with ACTION_USER_INFOR.
     */
    public void completeShowUser(HashMap<String, Object> res) {
        authValid = true;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
