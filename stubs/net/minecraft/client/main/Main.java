// Stand-in for Minecraft's client launcher: no game, only its part in starting and driving a mod.
// It creates the client, starts every `client` entrypoint through the stand-in Fabric Loader, then
// reads commands from standard input, one a line, and runs one client tick after each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_642;

public final class Main {
    private static double pointerX;
    private static double pointerY;

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            System.out.print(command(line));
            System.out.flush();
        }
        stop();
    }

    public static void start() {
        new class_310();
        // Unlike the game with Fabric API, no CLIENT_STARTED event fires after the entrypoints
        // run.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
    }

    /** Fires CLIENT_STOPPING, as the game does when it closes. */
    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(class_310.method_1551());
    }

    /** Runs one command, then one client tick; returns what the command prints. */
    public static String command(String line) {
        class_310 client = class_310.method_1551();
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] numbers = rest.split(" ");
        class_437 screen = client.field_1755;
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            case "connect" -> {
                client.serverEntry = new class_642(rest);
                client.singleplayer = false;
            }
            case "singleplayer" -> {
                client.serverEntry = null;
                client.singleplayer = true;
            }
            // The sender, signed message and message-type parameters are always null here,
            // whatever the game would pass.
            case "chat" -> ClientReceiveMessageEvents.CHAT.invoker()
                    .onReceiveChatMessage(class_2561.method_43470(rest), null, null, null, Instant.now());
            case "game", "overlay" -> ClientReceiveMessageEvents.GAME.invoker()
                    .onReceiveGameMessage(class_2561.method_43470(rest), words[0].equals("overlay"));
            case "key" -> {
                int code = Integer.parseInt(rest);
                if (screen != null) screen.method_25404(code, 0, 0);
                else class_304.onKeyPressed(code);
            }
            case "type" -> {
                if (screen != null) rest.chars().forEach(chr -> screen.charTyped((char) chr, 0));
            }
            case "click" -> {
                pointerX = Double.parseDouble(numbers[0]);
                pointerY = Double.parseDouble(numbers[1]);
                if (screen != null) screen.method_25402(pointerX, pointerY, 0);
                // The release goes to whatever screen is open once the click has run.
                if (client.field_1755 != null) client.field_1755.method_25406(pointerX, pointerY, 0);
            }
            case "drag" -> {
                // Presses where the pointer is, moves it to x y, and releases it there.
                double x = Double.parseDouble(numbers[0]);
                double y = Double.parseDouble(numbers[1]);
                if (screen != null) {
                    // The game sends a drag event for each pointer move while the button is held;
                    // here one event covers the whole move.
                    screen.method_25402(pointerX, pointerY, 0);
                    screen.method_25403(x, y, 0, x - pointerX, y - pointerY);
                    screen.method_25406(x, y, 0);
                }
                pointerX = x;
                pointerY = y;
            }
            case "scroll" -> {
                if (screen != null) screen.method_25401(Double.parseDouble(numbers[0]),
                        Double.parseDouble(numbers[1]), Double.parseDouble(numbers[2]));
            }
            case "render" -> render(client, out);
            case "clipboard" -> out.append(client.field_1774.method_1460()).append('\n');
            case "" -> {
            }
            default -> out.append("Unknown command: ").append(line).append('\n');
        }
        // One command stands for one tick: one END_CLIENT_TICK and a 50 ms pause, as at the game's
        // 20 ticks a second, though the game ticks on its own without input.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.toString();
    }

    private static void render(class_310 client, StringBuilder out) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.append("No screen open\n");
            return;
        }
        class_332 context = new class_332();
        screen.method_25394(context, (int) pointerX, (int) pointerY, 0);
        out.append("Screen: ").append(screen.getClass().getSimpleName()).append('\n');
        for (class_332.Drawn text : context.drawn()) {
            out.append(text.x()).append(' ').append(text.y()).append(' ').append(text.text()).append('\n');
        }
    }
}
