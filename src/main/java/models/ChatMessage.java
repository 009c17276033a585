/*
 * Immutable message value: all fields are final and are set by the constructor.
 */
package models;

/**
 * One message of the chat: its text, when it was added, which side it shows on and who wrote it.
 */
public class ChatMessage {

    public enum Type {
        SENT,
        RECEIVED
    }

    private final String message;
    private final long time;
    private final Type type;
    /**
     * May be null, in which case ChatView shows the text without a sender prefix; messages sent
     * from ChatView always have no sender.
     */
    private final String sender;

    public ChatMessage(String message, long time, Type type, String sender) {
        this.message = message;
        this.time = time;
        this.type = type;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }
}
