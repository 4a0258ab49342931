package dev.allabex.chattracker.data;

/**
 * The kind of a recorded chat line, stored by its id in the message_type column.
 */
public enum MessageType {
    /**
     * Ids are lower case and are what the message_type column and the CSV type field hold;
     * renaming one orphans stored rows.
     */
    PLAYER("player"),
    WHISPER("whisper"),
    SYSTEM("system");

    private final String id;

    MessageType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Turns a stored id back into its type. An id no type carries reads as SYSTEM, the column's
     * default.
     */
    public static MessageType fromId(String id) {
        for (MessageType type : values()) {
            // Calling equals on type.id, not on id, lets a null id fall through to SYSTEM instead
            // of throwing.
            if (type.id.equals(id)) return type;
        }
        return SYSTEM;
    }
}
