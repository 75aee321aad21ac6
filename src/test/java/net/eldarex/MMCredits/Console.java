package net.eldarex.MMCredits;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import server.StandInServer;

// Starts the plug-in through the stand-in server in a server folder, and runs console lines.
class Console
{
    final File folder;
    final Main plugin;
    private final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    Console(File folder) throws Exception
    {
        this.folder = folder;
        // The update check goes through a proxy that isn't there, so every start is without network.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "9");
        System.setProperty("minemarket.file", new File(folder, "minemarket.yml").getPath());
        server = new StandInServer(folder, new PrintStream(output, true, "UTF-8"));
        plugin = (Main) server.start();
        // The answer of the update check is logged from its own thread: wait for it, so it is not
        // mixed into what a test runs next.
        for (int i = 0; i < 100 && !output().contains("update check."); i++)
        {
            Thread.sleep(100);
        }
    }

    String run(String... lines) throws Exception
    {
        output.reset();
        for (String line : lines)
        {
            server.command(line);
        }
        return output();
    }

    String output() throws Exception
    {
        return output.toString("UTF-8");
    }

    void stop()
    {
        server.stop();
    }

    static String read(Path file) throws Exception
    {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    void edit(String file, String from, String to) throws Exception
    {
        Path path = folder.toPath().resolve(file);
        Files.write(path, read(path).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
