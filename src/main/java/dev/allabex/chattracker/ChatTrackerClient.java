/*
 * Captures incoming client chat text and stores each message through DatabaseManager.
 * onInitializeClient initializes the database, registers a key binding and event handlers, and
 * closes the database when the client stops. Text from the CHAT event, from non-overlay GAME
 * events and from onChatMessage all reaches saveMessage. saveMessage drops blank text and repeats,
 * then works out the server, sender, time, date and type and inserts a row. The only shared
 * mutable state is the recentMessages map, which is read and written under its own lock.
 */
package dev.allabex.chattracker;

import dev.allabex.chattracker.api.ChatTrackerAPI;
import dev.allabex.chattracker.data.DatabaseManager;
import dev.allabex.chattracker.data.MessageType;
import dev.allabex.chattracker.screen.ChatSearchScreen;
import dev.allabex.chattracker.util.MessageTypeClassifier;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatTrackerClient implements ClientModInitializer {
    public static final String MOD_ID = "chattracker";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
    /**
     * Matches a name in angle or square brackets at the start, so "<player1> hi" and "[Admin] hi"
     * both give group 1 as the sender. The brackets need not pair, so "<a] b" also matches.
     */
    private static final Pattern CHAT_SENDER_PATTERN = Pattern.compile("^[<\\[]([^>\\]]+)[>\\]]\\s*(.*)$");

    private static final int DEDUP_SIZE = 50;
    /**
     * This map is in access order and holds at most 50 texts. Every get or put marks an entry as
     * recent, and the least recently touched one is dropped. A repeat that arrives after 50 other
     * texts is therefore stored again, even within the 2000 ms window.
     */
    private static final Map<String, Long> recentMessages = new LinkedHashMap<>(DEDUP_SIZE + 1, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            // Runs after each put, so the map is trimmed back to DEDUP_SIZE as soon as a 51st text
            // is added.
            return size() > DEDUP_SIZE;
        }
    };

    private static class_304 openSearchKey;

    /**
     * Writes each line to both standard output and the SLF4J logger.
     */
    public static void log(String msg) {
        System.out.println("[ChatTracker] " + msg);
        LOGGER.info("[ChatTracker] {}", msg);
    }

    /**
     * Standard output gets the full stack trace but only the message of the first cause. The
     * logger gets t as its trailing argument, which SLF4J logs as a throwable with its trace.
     */
    public static void logError(String msg, Throwable t) {
        System.out.println("[ChatTracker] ERROR: " + msg);
        if (t != null) {
            System.out.println("[ChatTracker] Exception: " + t.getClass().getName() + ": " + t.getMessage());
            for (StackTraceElement ste : t.getStackTrace()) {
                System.out.println("[ChatTracker]   at " + ste);
            }
            if (t.getCause() != null) {
                System.out.println("[ChatTracker] Caused by: " + t.getCause().getClass().getName() + ": " + t.getCause().getMessage());
            }
        }
        LOGGER.error("[ChatTracker] {}", msg, t);
    }

    @Override
    public void onInitializeClient() {
        log("Initializing...");

        // Initialize database
        try {
            // markInitialized runs only if initialize returns normally. After a failure,
            // ChatTrackerAPI keeps returning empty results, and the catch lets the key binding and
            // event registration below still go ahead.
            DatabaseManager.initialize();
            ChatTrackerAPI.markInitialized();
            log("Database initialized OK");
        } catch (Throwable e) {
            logError("Database initialization FAILED", e);
        }

        // Register keybinding (default key G)
        openSearchKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "chattracker.key.open_search",
                class_3675.class_307.field_1668,
                71,
                "chattracker.key.category"
        ));
        log("Key binding registered");

        // Register Fabric chat event handlers
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            log("CHAT event: " + message.getString());
            saveMessage(message);
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages are skipped, so only GAME messages with overlay false are saved.
            if (!overlay) {
                log("GAME event: " + message.getString());
                saveMessage(message);
            }
        });

        // Register tick event for keybinding
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openSearchKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new ChatSearchScreen());
                }
            }
        });

        // Register client stopping
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            log("Shutting down...");
            // Closing here, at CLIENT_STOPPING, ends database use when the client shuts down.
            DatabaseManager.close();
        });

        log("Initialized successfully!");
    }

    // Mixin capture point
    public static void onChatMessage(class_2561 message) {
        // Goes through the same saveMessage path, so identical text that arrives here and from a
        // Fabric event within 2000 ms is stored once.
        log("Mixin captured: " + message.getString());
        saveMessage(message);
    }

    private static void saveMessage(class_2561 message) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                log("WARN: client is null");
                return;
            }

            String fullText = message.getString();
            // Blank text returns before deduplication, so it never enters recentMessages.
            if (fullText == null || fullText.isBlank()) return;

            // Deduplication: skip if same text seen within 2000ms
            long now = System.currentTimeMillis();
            // The get and put run under one lock, so the check and the record happen as one step.
            // A skipped repeat returns before the put, so the window runs from the last stored
            // copy. Example: text stored at 1000 ms, seen again at 2500 ms (1500 < 2000) is
            // skipped, then seen at 3100 ms (2100 ms later) is stored.
            synchronized (recentMessages) {
                Long lastSeen = recentMessages.get(fullText);
                if (lastSeen != null && (now - lastSeen) < 2000) {
                    return; // duplicate, skip
                }
                recentMessages.put(fullText, now);
            }

            String server = getServerAddress(client);

            // Text that does not match the pattern is stored with an empty sender.
            String sender = "";
            Matcher matcher = CHAT_SENDER_PATTERN.matcher(fullText);
            if (matcher.matches()) {
                sender = matcher.group(1);
            }

            long timestamp = Instant.now().getEpochSecond();
            // The date is formatted in the system default time zone, while the timestamp is in
            // epoch seconds.
            String date = DATE_FORMAT.format(Instant.now());

            // Classify message type
            MessageType messageType = MessageTypeClassifier.classify(fullText);

            String rawMessage;
            try {
                // If method_10867 throws, the plain text from getString is stored as the raw form
                // instead.
                rawMessage = class_2561.class_2562.method_10867(message);
            } catch (Exception e) {
                rawMessage = fullText;
            }

            DatabaseManager.insertMessage(server, sender, fullText, rawMessage, timestamp, date, messageType);
        } catch (Exception e) {
            logError("Failed to process chat message", e);
        }
    }

    private static String getServerAddress(class_310 client) {
        // Checks in order: the field_3761 of method_1558 when that is non-null, then
        // "singleplayer" when method_1542 is true, otherwise "unknown".
        class_642 serverInfo = client.method_1558();
        if (serverInfo != null) {
            return serverInfo.field_3761;
        }
        if (client.method_1542()) {
            return "singleplayer";
        }
        return "unknown";
    }
}
