// A plain stand-in for the ShareSDK client's Platform: it signs no one in by itself. Its session (authValid)
// and its stored user (getDb()) are set by whoever plays the platform, e.g. a test, which then calls the
// listener the app set, as the real service would after showUser().
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What is shared: title, text, picture and page. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean authValid;
    private boolean ssoDisabled;
    private String requestedUser;
    private ShareParams lastShare;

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

    /** Shares; the answer comes later through the listener (ACTION_SHARE). The stand-in only keeps the params. */
    public void share(ShareParams params) {
        lastShare = params;
    }

    /** Stand-in only: what was last shared here, or null. */
    public ShareParams getLastShare() {
        return lastShare;
    }
}
