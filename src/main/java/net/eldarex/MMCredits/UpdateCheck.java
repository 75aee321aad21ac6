package net.eldarex.MMCredits;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.bukkit.plugin.java.JavaPlugin;

// Asks SpigotMC's update page for the latest version of a resource, off the server thread, and
// hands the handler the answer once: LATEST when it equals the plugin's version, FOUND_NEW with
// that version when it differs, UNAVAILABLE when the page can't be read.
public class UpdateCheck
{
    public enum VersionResponse
    {
        LATEST, FOUND_NEW, UNAVAILABLE
    }

    private final JavaPlugin plugin;
    private int resourceId;
    private BiConsumer<VersionResponse, String> handler;

    private UpdateCheck(JavaPlugin plugin)
    {
        this.plugin = plugin;
    }

    public static UpdateCheck of(JavaPlugin plugin)
    {
        return new UpdateCheck(plugin);
    }

    public UpdateCheck resourceId(int resourceId)
    {
        this.resourceId = resourceId;
        return this;
    }

    public UpdateCheck handleResponse(BiConsumer<VersionResponse, String> handler)
    {
        this.handler = handler;
        return this;
    }

    public void check()
    {
        new Thread(() -> {
            VersionResponse response = VersionResponse.UNAVAILABLE;
            String version = null;
            try {
                URLConnection connection = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    version = reader.readLine().trim();
                }
                response = version.equals(plugin.getDescription().getVersion()) ? VersionResponse.LATEST : VersionResponse.FOUND_NEW;
            } catch (Exception e) {
                version = null;
            }
            handler.accept(response, version);
        }, "MMCredits update check").start();
    }
}
