/*
 * Checks the notice of a newer version: operators who join get it when UPDATE_AVAILABLE is set,
 * and a start without network leaves the flag false so nobody gets it.
 */
package net.eldarex.MMCredits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNoticeTest
{
    @TempDir
    File folder;

    @Test
    void operatorsWhoJoinGetTheNoticeWithTheLink() throws Exception
    {
        Console console = new Console(folder);
        // Console blocks the network, so the check can't find an update; the flag is set by hand
        // to get the notice.
        console.plugin.UPDATE_AVAILABLE = true;
        // The notice goes to Op only, framed by empty lines, with the link as clickable text;
        // Steve's join adds nothing.
        assertEquals("[Op] \n"
                + "[Op] §6[MMCredits]§7 New plugin update available on SpigotMC.\n"
                + "[Op] §6[MMCredits]§7 Download: Click here to open SpigotMC.org <https://www.spigotmc.org/resources/mmcredits-minemarket-credits-hu.22805/>\n"
                + "[Op] \n", console.run("join Op op", "join Steve"));
    }

    @Test
    void aStartWithoutNetworkEndsInUnavailableAndNoNotice() throws Exception
    {
        Console console = new Console(folder);
        // The unreachable proxy makes the update check end in UNAVAILABLE, logged at info level.
        assertTrue(console.output().contains("[INFO] [MMCredits] Unable to perform an update check."));
        assertFalse(console.plugin.UPDATE_AVAILABLE);
        assertTrue(console.run("join Op op").isEmpty());
    }
}
