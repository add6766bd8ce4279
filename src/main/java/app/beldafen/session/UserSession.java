package app.beldafen.session;

/**
 * The activated and logged-in state of this process: filled by the activation and login replies.
 */
public class UserSession {
    public static UserSession instance;

    public String token;
    public String loginType;
    public String userId;
    public String openId;
    public String loginStatus;
    public String activeState;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
