package app.config;

/**
 * A player the user has blocked (the Buddies screen's blocked tab): id, shown name and picture.
 */
public final class BlockedUser {
    public String userId;
    public String displayName;
    public String imageUrl;
}
