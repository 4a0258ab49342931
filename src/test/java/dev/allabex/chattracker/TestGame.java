package dev.allabex.chattracker;

import dev.allabex.chattracker.data.DatabaseManager;

import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** Starts the mod as the stand-in launcher does and hands it commands. */
final class TestGame {
    private TestGame() {}

    /** The game runs in gameDir; the user's home is home, so no real .minecraft is touched. */
    static void start(Path gameDir, Path home) {
        // FabricLoader.getGameDir reads user.dir, so the game folder, and with it the exports
        // folder, lands in gameDir.
        System.setProperty("user.dir", gameDir.toString());
        System.setProperty("user.home", home.toString());
        Main.start();
    }

    static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(Main.command(command));
        return out.toString();
    }

    /** Waits for the writer thread to store lines until the database holds total of them. */
    static void awaitStored(int total) throws InterruptedException {
        // At most 400 waits of 25 ms, about ten seconds; if total is never reached it returns
        // anyway and the asserts fail.
        for (int i = 0; i < 400 && DatabaseManager.getTotalMessageCount() < total; i++) Thread.sleep(25);
    }

    /** Closes any screen, then presses G as the player does. */
    static String openSearch() {
        // Passing null closes the open screen, so G always opens a fresh search screen.
        class_310.method_1551().method_1507(null);
        return run("key 71", "render");
    }

    /** The text of the index-th visible row of a rendered search screen, after its time. */
    static String row(String render, int index) {
        // Rows are drawn at x 16 from y 54, 10 apart, and each starts with its time in brackets.
        String prefix = "16 " + (54 + 10 * index) + " [";
        return render.lines().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length() + 10)).findFirst().orElse(null);
    }
}
