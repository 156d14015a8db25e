// A plain stand-in for the ShareSDK client's PlatformDb: the signed-in user a Platform holds. The put methods
// are for whoever plays the platform (e.g. a test).
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;
    private String userName;
    private String userIcon;
    private String userGender;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public void putUserId(String userId) {
        this.userId = userId;
    }

    public void putToken(String token) {
        this.token = token;
    }

    public void putUserName(String userName) {
        this.userName = userName;
    }

    public void putUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void putUserGender(String userGender) {
        this.userGender = userGender;
    }

    void clear() {
        userId = token = userName = userIcon = userGender = null;
    }
}
