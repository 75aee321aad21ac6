/*
 * Checks what enabling the plug-in does with config.yml: a missing one is written from the bundled
 * copy, one of another version is replaced, and the main command takes the name under
 * commands.main, so renaming it there and restarting moves the command.
 */
package net.eldarex.MMCredits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest
{
    @TempDir
    File folder;

    @Test
    void enableWritesTheConfigAndRegistersTheCommandUnderItsConfiguredName() throws Exception
    {
        Console console = new Console(folder);
        // version: 922 marks the bundled config; the second test writes 921 to stand for a
        // different one.
        assertTrue(Console.read(folder.toPath().resolve("plugins/MMCredits/config.yml")).contains("version: 922"));
        assertTrue(console.run("credit").contains("§f/credit pay <player> <amount>"));
        console.stop();
        // Stopping the plug-in saves its configuration.
        assertTrue(console.output().contains("[MMCredits] Configuration saved."));

        console.edit("plugins/MMCredits/config.yml", "main: credit", "main: kredit");
        console = new Console(folder);
        // An unknown sub-command answers with the usage list, which already uses the new name.
        assertTrue(console.run("kredit wrong").contains("§f/kredit give <player>"));
        // The old name is no longer registered once the config names another.
        assertTrue(console.run("credit").contains("Unknown command"));
    }

    @Test
    void configOfAnotherVersionIsReplacedByTheBundledOne() throws Exception
    {
        File config = new File(folder, "plugins/MMCredits/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "version: 921\ncommands:\n  main: outdated\n".getBytes());
        Console console = new Console(folder);
        assertTrue(console.run("credit").contains("/credit balance"));
        // The older file's commands.main is gone and credit works, so the whole file was replaced,
        // not merged.
        assertFalse(Console.read(config.toPath()).contains("outdated"));
    }
}
