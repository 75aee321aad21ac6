/*
 * Checks the balance placeholder: unfilled while placeholder-support is false in config.yml,
 * filled after it is set to true and the plug-in is started again. A papi parse line prints the
 * text with its placeholders filled for the named player.
 */
package net.eldarex.MMCredits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderHookTest
{
    @TempDir
    File folder;

    @Test
    void balancePlaceholderIsFilledWhenPlaceholderSupportIsOn() throws Exception
    {
        Files.write(folder.toPath().resolve("minemarket.yml"), CreditCommandTest.SHOP.getBytes());
        Console console = new Console(folder);
        // With support off nothing answers mmcredits, so the placeholder stays as typed.
        assertEquals("%mmcredits_balance%\n", console.run("join Steve", "papi parse Steve %mmcredits_balance%"));
        console.stop();

        console.edit("plugins/MMCredits/config.yml", "placeholder-support: false", "placeholder-support: true");
        console = new Console(folder);
        assertTrue(console.output().contains("[MMCredits] PlaceholderAPI successfully initialized."));
        // Steve's 100 is filled in, the unknown parameter other is left as typed, and Nobody, who
        // is not in the shop file, shows 0 instead of an error.
        assertEquals("Credits: 100 %mmcredits_other%\nCredits: 0\n", console.run("join Steve", "join Nobody",
                "papi parse Steve Credits: %mmcredits_balance% %mmcredits_other%", "papi parse Nobody Credits: %mmcredits_balance%"));
    }
}
