package app.config;

/**
 * One chat line of a table, buddy or inbox chat: sender name, text, sender picture, time
 * (server date text, or "H:M" at a table) and side (0 own, 1 another player's; table chat).
 */
public final class ChatMessage {
    public String userName;
    public String message;
    public String imageUrl;
    public String time;
    public int side;
}
