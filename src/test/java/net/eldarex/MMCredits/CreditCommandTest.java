/*
 * Exercises each sub-command of the credit command end to end: before every test a fresh temporary
 * folder gets the shop file, the plug-in is started through Console, and three players join.
 * Commands are typed as console lines, either bare or prefixed with as and a player name, and each
 * test checks both the reply text and the shop file afterwards, which shop() reads back. MMAPI
 * reads and rewrites that file on every call, so the file is the shop's whole state and any change
 * to it shows at once.
 */
package net.eldarex.MMCredits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreditCommandTest
{
    /**
     * Steve's 100 and Alex's 5 are the base of the numbers expected below; coupon-limit 1 lets
     * exactly one coupon be made before the limit answer, and api-key and api-secret must equal
     * what the plug-in passes from config.yml, which MMAPI's read checks on every call.
     */
    static final String SHOP = "api-key: ''\napi-secret: ''\ncoupon-limit: 1\nusers:\n  Steve: 100\n  Alex: 5\n";

    @TempDir
    File folder;
    Console console;

    @BeforeEach
    void start() throws Exception
    {
        Files.write(folder.toPath().resolve("minemarket.yml"), SHOP.getBytes());
        console = new Console(folder);
        // Op joins with the extra word op and is the sender that staff sub-commands are run as;
        // Alex joins without it and is refused them in staffSubCommandsNeedTheirPermission.
        console.run("join Steve", "join Alex", "join Op op");
    }

    String shop() throws Exception
    {
        return Console.read(folder.toPath().resolve("minemarket.yml"));
    }

    @Test
    void balance() throws Exception
    {
        // A message to a player comes out tagged with that player's name in brackets, color codes
        // kept, so this is an exact match of what Steve sees.
        assertEquals("[Steve] §6[MMCredits]: §r§aBalance of §fSteve§a: §f100 §acredits.\n", console.run("as Steve credit balance"));
        // Run from the console with a name, balance reports another player's credits.
        assertTrue(console.run("credit balance Alex").contains("§fAlex§a: §f5 §a"));
    }

    @Test
    void pay() throws Exception
    {
        assertTrue(console.run("as Steve credit pay Alex 30").contains("[Steve] §6[MMCredits]: §r§aYou paid §f30 §acredits to §fAlex"));
        // 30 moved from Steve to Alex: 100 - 30 = 70 and 5 + 30 = 35, in the file's original user
        // order.
        assertTrue(shop().contains("Steve: 70\n  Alex: 35\n"));
    }

    @Test
    void payRefusesBadAmountsAndRefundsWhenTheTargetIsUnknown() throws Exception
    {
        assertTrue(console.run("as Steve credit pay Alex -1").contains("Not a valid amount: §f-1"));
        assertTrue(console.run("as Steve credit pay Alex ten").contains("Not a valid amount: §ften"));
        // Alex holds only 5, so paying 6 is refused.
        assertTrue(console.run("as Alex credit pay Steve 6").contains("[Alex] §6[MMCredits]: §r§cNot enough credits!"));
        assertTrue(console.run("as Steve credit pay Nobody 10").contains("[Steve] §6[MMCredits]: §r§cThis player is not registered"));
        assertTrue(shop().contains("Steve: 100\n  Alex: 5\n"));
        // The balances are back at 100 and 5, yet the history holds a +10 refund line for Steve,
        // so paying an unregistered player took the credits and then gave them back: 100 - 10 + 10
        // = 100.
        assertTrue(shop().contains("- Steve 10 In-Game Credit Transfer Cancelled to Nobody"));
    }

    @Test
    void coupon() throws Exception
    {
        // The code is random, so it is captured from the reply and then looked up in the file's
        // coupons section with the amount 20.
        Matcher coupon = Pattern.compile("Coupon §f(\\w+) §acreated for §f20 ").matcher(console.run("as Op credit coupon 20"));
        assertTrue(coupon.find());
        assertTrue(shop().contains("coupons:\n  " + coupon.group(1) + ": 20\n"));
    }

    @Test
    void give() throws Exception
    {
        assertTrue(console.run("credit give Alex 3 event prize").contains("Gave §f3 §acredits to §fAlex"));
        console.run("credit give Alex 2");
        assertTrue(shop().contains("Alex: 10\n"));
        // Words after the amount become the history comment, joined with a trailing space that
        // makes YAML quote the line; without them the comment is In-Game Crediting. 5 + 3 + 2 =
        // 10.
        assertTrue(shop().contains("- 'Alex 3 event prize '\n- Alex 2 In-Game Crediting\n"));
    }

    @Test
    void take() throws Exception
    {
        assertTrue(console.run("as Op credit take Steve 100").contains("Took §f100 §acredits from §fSteve"));
        assertTrue(console.run("credit take Alex 6").contains("Not enough credits!"));
        assertTrue(console.run("credit take Alex -5").contains("Not a valid amount: §f-5"));
        // Taking Steve's whole 100 is allowed and leaves 0, while taking 6 from Alex's 5 or a
        // negative amount changes nothing.
        assertTrue(shop().contains("Steve: 0\n  Alex: 5\n"));
    }

    @Test
    void reloadReadsTheEditedMessages() throws Exception
    {
        // Messages come from config.yml, so changing one there and running reload must change the
        // next reply without a restart.
        console.edit("plugins/MMCredits/config.yml", "Balance of", "Credits of");
        assertTrue(console.run("credit reload").contains("The messages were reloaded."));
        assertTrue(console.run("credit balance Steve").contains("Credits of §fSteve"));
    }

    @Test
    void staffSubCommandsNeedTheirPermission() throws Exception
    {
        for (String command : new String[] {"coupon 1", "give Alex 1", "take Steve 1", "reload"})
        {
            assertEquals("[Alex] §6[MMCredits]: §r§cYou have no permission to do this.\n", console.run("as Alex credit " + command));
        }
        // Still equal to SHOP: none of the refused commands changed a balance or made a coupon.
        assertEquals(SHOP, shop());
    }

    @Test
    void shopFaultsGiveTheirMessages() throws Exception
    {
        console.run("credit coupon 1");
        // The first coupon used up coupon-limit 1, so the second gets the limit message.
        assertTrue(console.run("credit coupon 1").contains("The coupon limit has been reached."));
        // The config edit comes after stop, whose shutdown logs Configuration saved (see
        // StartTest), so the next start reads the edited api-key.
        console.stop();
        console.edit("plugins/MMCredits/config.yml", "api-key: ''", "api-key: WRONG");
        console = new Console(folder);
        // WRONG no longer matches the api-key in the shop file, which MMAPI reports as
        // UnknownErrorException.
        assertTrue(console.run("credit balance Steve").contains("Unknown error."));
        Files.delete(folder.toPath().resolve("minemarket.yml"));
        // With the shop file gone, MMAPI's read fails before any key check and throws
        // NoResponseException.
        assertTrue(console.run("credit give Steve 1").contains("The MineMarket API did not answer."));
    }
}
