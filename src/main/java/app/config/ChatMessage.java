package app.config;

/**
 * One chat line of a buddy thread or a table chat: the sender's avatar URL, the sender's shown
 * name, the text and its time (as the server writes "cd").
 */
public final class ChatMessage {
    public String imageUrl;
    public String userName;
    public String message;
    public String time;
}
