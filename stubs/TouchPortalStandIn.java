package stubs;

import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPlugin;
import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for Touch Portal, the desktop host, which does not run here. It listens on Touch Portal's
 * plug-in port, starts the plug-in with the command given as its arguments, answers the pair message
 * with info, turns each typed line "actionName [dataName=value ...]" into an action message, prints every
 * line the plug-in sends, and sends closePlugin at the end of input.
 */
public class TouchPortalStandIn {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(TouchPortalSpotifyPlugin.TOUCH_PORTAL_PORT, 1, InetAddress.getLoopbackAddress())) {
            new ProcessBuilder(args).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
            Socket socket = server.accept();
            PrintWriter plugin = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread printer = new Thread(() -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        System.out.println("< " + line);
                        if (line.contains("\"type\":\"pair\"")) {
                            plugin.println("{\"type\":\"info\",\"sdkVersion\":3}");
                        }
                    }
                } catch (IOException e) {
                    System.out.println("Connection closed: " + e);
                }
            });
            printer.start();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                String[] words = line.trim().split(" (?=\\w+=)");
                JsonObject action = new JsonObject();
                action.addProperty("type", "action");
                action.addProperty("pluginId", TouchPortalSpotifyPluginConstants.ID);
                action.addProperty("actionId", TouchPortalSpotifyPluginConstants.BaseCategory.ID + ".action." + words[0]);
                action.add("data", new JsonArray());
                for (int i = 1; i < words.length; i++) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", action.get("actionId").getAsString() + ".data." + words[i].split("=")[0]);
                    data.addProperty("value", words[i].substring(words[i].indexOf('=') + 1));
                    action.getAsJsonArray("data").add(data);
                }
                System.out.println("> " + action);
                plugin.println(action);
            }
            plugin.println("{\"type\":\"closePlugin\",\"pluginId\":\"" + TouchPortalSpotifyPluginConstants.ID + "\"}");
            printer.join();
        }
    }
}
