// Stand-in for the Paper server API: the console, one verb a line from standard input.
package com.ixletec.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;

public final class Console {
    private final StandinServer server;

    Console(StandinServer server) {
        this.server = server;
    }

    // java -jar paper-standin.jar [--no-placeholderapi] [plugin jars...]
    public static void main(String[] args) throws IOException {
        boolean papi = true;
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("--no-placeholderapi")) papi = false;
            else jars.add(new File(arg));
        }
        StandinServer server = StandinServer.start(new File("run"), papi, line -> {
            System.out.println(line);
            System.out.flush();
        });
        server.loadPlugins(jars);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.handle(line)) break;
        }
        server.stop();
        System.exit(0);
    }

    // Runs one console line; false after "stop".
    boolean handle(String rawLine) {
        String line = rawLine.strip();
        // A line starting with # is skipped as a script comment, where the Paper console would try
        // to run it as a command.
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        try {
            // Unlike the Paper console, which runs each line as a server command, this stub reads
            // the first word as a verb acting for a named player or the server; only cmd
            // dispatches a command, with the sender in the second word, as in "cmd console
            // eclipsefx reload".
            switch (verb) {
                case "join" -> server.join(arg(w, 1), w.length > 2 && w[2].equalsIgnoreCase("op"));
                case "quit" -> server.quit(arg(w, 1));
                case "op" -> server.op(arg(w, 1));
                case "perm" -> server.perm(arg(w, 1), arg(w, 2), bool(arg(w, 3)));
                case "cmd" -> server.dispatch(arg(w, 1), rest(rawLine, 2));
                case "tab" -> {
                    List<String> completions = server.tabComplete(arg(w, 1), restKeepingEnd(rawLine, 2));
                    server.print(completions.isEmpty() ? "[tab]" : "[tab] " + String.join(", ", completions));
                }
                case "click" -> server.click(arg(w, 1), Integer.parseInt(arg(w, 2)),
                        w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                case "close" -> server.close(arg(w, 1));
                case "inv" -> {
                    List<String> lines = server.describeOpenInventory(arg(w, 1));
                    if (lines.isEmpty()) server.print(arg(w, 1) + " has no inventory open");
                    lines.forEach(server::print);
                }
                case "chat" -> server.chat(arg(w, 1), rest(rawLine, 2));
                case "move" -> server.move(arg(w, 1), num(arg(w, 2)), num(arg(w, 3)), num(arg(w, 4)));
                case "jump" -> server.jump(arg(w, 1));
                case "world" -> server.changeWorld(arg(w, 1), arg(w, 2));
                case "state" -> server.setState(arg(w, 1), arg(w, 2), bool(arg(w, 3)));
                case "health" -> server.setHealth(arg(w, 1), num(arg(w, 2)));
                case "effect" -> {
                    if (!arg(w, 2).equalsIgnoreCase("invisibility")) {
                        throw new IllegalArgumentException("Unknown effect: " + w[2]);
                    }
                    server.setInvisible(arg(w, 1), bool(arg(w, 3)));
                }
                case "vanish" -> server.setVanished(arg(w, 1), bool(arg(w, 2)));
                case "damage" -> server.damage(arg(w, 1), num(arg(w, 2)), w.length > 3 ? w[3] : null);
                case "kill" -> server.kill(arg(w, 1), arg(w, 2));
                case "break" -> server.breakBlock(arg(w, 1));
                case "interact" -> server.interact(arg(w, 1), Action.valueOf(arg(w, 2).toUpperCase(Locale.ROOT)));
                case "level" -> server.level(arg(w, 1), Integer.parseInt(arg(w, 2)));
                case "tps" -> server.setTps(num(arg(w, 1)));
                case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "particles" -> {
                    for (Map.Entry<String, Map<String, Integer>> e : server.particles().entrySet()) {
                        StringBuilder sb = new StringBuilder(e.getKey());
                        e.getValue().forEach((particle, count) -> sb.append(' ').append(particle).append('=').append(count));
                        server.print(sb.toString());
                    }
                }
                case "papi" -> server.print(server.papi(arg(w, 1), rest(rawLine, 2)));
                case "stop" -> {
                    return false;
                }
                default -> server.print("[error] Unknown verb: " + w[0]);
            }
        } catch (RuntimeException | LinkageError e) {
            server.print("[error] " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        return true;
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) throw new IllegalArgumentException("Missing argument " + index + " for " + words[0]);
        return words[index];
    }

    private static boolean bool(String value) {
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        throw new IllegalArgumentException("Expected true or false: " + value);
    }

    private static double num(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
    }

    // The line after its first `words` words, trimmed.
    private static String rest(String line, int words) {
        String rest = restKeepingEnd(line, words).strip();
        if (rest.isEmpty()) throw new IllegalArgumentException("Missing text");
        return rest;
    }

    // The line after its first `words` words, keeping trailing spaces (they matter to tab completion).
    private static String restKeepingEnd(String line, int words) {
        String s = line.stripLeading();
        for (int i = 0; i < words; i++) {
            int space = s.indexOf(' ');
            if (space < 0) return "";
            s = s.substring(space + 1).stripLeading();
        }
        return s;
    }
}
