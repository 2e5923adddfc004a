/*
 * Plain holder for a login flag, a token, a user id and a nickname.
 */
package app.config;

public final class AuthSession {
    public boolean loggedIn;
    public String token;
    public String userId;
    public String nickname;
}
