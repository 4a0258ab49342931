package dev.allabex.chattracker.data;

/**
 * Represents a single chat message record.
 */
public record ChatMessage(
    int id,
    String server,
    String sender,
    String message,
    String rawMessage,
    long timestamp,
    String date,
    MessageType messageType
) {}
