/*
 * Drives the in-game menu by key presses on a game already past its opening, waiting on
 * menu.previousState for each page, then checks the statics the menu writes: the volume setting
 * kept in the record store, a station upgrade paid in ore or refused, save slots written,
 * overwritten, deleted and loaded back, the mail and minimap keys, and the SMS shop's failed and
 * paid outcomes.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The in-game menu, its pages, mail, the minimap, saving and loading, and the SMS shop. */
class MenuTest extends InGameTest {

    @BeforeEach
    void pastTheOpening() {
        // Plays through the opening until the game settles in level 3, so each test starts from
        // play.
        Emulator.talkThrough(3);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            Emulator.press(code);
        }
    }

    /** Waits for the menu's fade to end on a page. */
    void page(int page) {
        // The fade counts as over once previousState names the page; the three further frames give
        // the page time before the next key arrives.
        Emulator.waitFor(() -> game.menu.previousState == page, "menu page " + page);
        Emulator.frames(3);
    }

    @Test
    void theMenuWalksItsPagesAndItsSettingsSaveTheVolume() {
        // Left soft opens the menu on page 0, 5 enters page 1, and right soft steps back to page
        // 0.
        keys(Emulator.LEFT_SOFT);
        page(0);
        keys(Emulator.KEY_5);
        page(1);
        keys(Emulator.RIGHT_SOFT);
        page(0);
        // 8 moves the cursor one entry down before 5, which reaches page 2; its list begins with
        // the first ore's name.
        keys(Emulator.KEY_8, Emulator.KEY_5);
        page(2);
        assertEquals(GameTextStrings.oreNames[0], GameCanvas.entries[0]);
        keys(Emulator.KEY_8);
        assertEquals(1, GameCanvas.listCursor);
        keys(Emulator.RIGHT_SOFT);
        page(0);
        // Page 5 holds the settings, and page 16 the volume control that 6 raises by one and 5
        // confirms.
        keys(Emulator.KEY_2, Emulator.KEY_2, Emulator.KEY_5);
        page(5);
        keys(Emulator.KEY_5);
        page(16);
        int volume = GameCanvas.soundVolume;
        keys(Emulator.KEY_6, Emulator.KEY_5);
        page(5);
        assertEquals(volume + 1, GameCanvas.soundVolume);
        // Confirming also writes the volume as the first byte of record 1, so that byte must equal
        // the raised value.
        assertEquals(volume + 1, GameCanvas.recordStore.loadRecord(1)[0]);
        keys(Emulator.RIGHT_SOFT);
        page(0);
        keys(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> game.state == 41, "play");
    }

    @Test
    void aStationServiceUpgradesWhatTheOresPayForAndRefusesWhatTheyDoNot() {
        SymbolTable.nodes[3].category = 4;
        GameState.ores[0] = 60;
        goTo(1);
        Sprite npc = person(1);
        // Standing 16 to the right of the station's first person, at the same height, lets two
        // presses of 5 speak to them and open the service on page 8.
        GameState.player.x = npc.x + 16;
        GameState.player.y = npc.y;
        keys(Emulator.KEY_5, Emulator.KEY_5);
        page(8);
        // the main gun from level 1 to 2 costs 50 of ore 1
        upgradeTheMainGun();
        assertEquals(2, GameState.weaponLevels[0]);
        assertEquals(10, GameState.ores[0]);
        // to level 3 it costs 250: refused, nothing changes
        upgradeTheMainGun();
        assertEquals(2, GameState.weaponLevels[0]);
        assertEquals(10, GameState.ores[0]);
        keys(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> game.state == 41, "play");
    }

    // on the weapon list, the main gun: its costs, then buy
    void upgradeTheMainGun() {
        // 5 on the main gun shows its costs on page 14; the second 5 buys it, and the menu returns
        // to page 8 whether or not the ore was enough.
        keys(Emulator.KEY_5);
        page(14);
        keys(Emulator.KEY_5);
        page(8);
    }

    @Test
    void aSavedGameLoadsBackFromContinue() {
        // Four frames of walking right move the player off the spawn, so a matching position after
        // the load shows the save kept it.
        Emulator.hold(Emulator.KEY_6, 4);
        GameState.addItem((short) 3, 2);
        GameState.ores[4] = 7;
        int x = GameState.player.x;
        int y = GameState.player.y;
        // An event of kind 5 opens the save list, the state that settle(-11) waits for; 5, 2, 5
        // then writes a single record.
        game.handleEvent(event(5, 0, 0), -1, -1);
        Emulator.settle(-11);
        keys(Emulator.KEY_5, Emulator.KEY_2, Emulator.KEY_5);
        assertEquals(1, canvas.recordCount);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> GameCanvas.currentState == -7 && game.state == 41, "play");

        Emulator.quitToMainMenu();
        assertEquals(0, canvas.selectedIndex, "continue is there");
        // System.err is redirected to a buffer during the load, so an exception the game prints
        // instead of throwing still fails the test.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        keys(Emulator.KEY_5);
        Emulator.settle(-11);
        keys(Emulator.KEY_5, Emulator.KEY_2, Emulator.KEY_5);
        Emulator.waitFor(() -> GameCanvas.currentState == -7 && game.state == 41 && Game.levelId == 3, "the saved game");
        System.setErr(err);
        assertFalse(log.toString().contains("NullPointerException"), log.toString());
        assertEquals(x, GameState.player.x);
        assertEquals(y, GameState.player.y);
        assertEquals(4, SymbolTable.nodes[5].category);
        assertEquals(4, SymbolTable.nodes[1].category);
        assertEquals(7, GameState.ores[4]);
        assertEquals(1, GameState.itemCount);
        Emulator.frames(5);
        assertEquals(-7, GameCanvas.currentState, "no save list for the nodes the record had done");
        assertEquals(2, GameState.itemCounts[GameState.indexOf((short) 3)]);
    }

    @Test
    void aSlotIsOverwrittenAndDeleted() {
        game.handleEvent(event(5, 0, 0), -1, -1);
        Emulator.settle(-11);
        int records = canvas.recordCount;
        keys(Emulator.KEY_5, Emulator.KEY_2, Emulator.KEY_5);
        assertEquals(records + 1, canvas.recordCount);
        byte slot = canvas.records[1];
        GameState.ores[2] = 33;
        // the cursor is on the new record: save over it
        keys(Emulator.KEY_5, Emulator.KEY_5, Emulator.KEY_2, Emulator.KEY_5);
        assertEquals(records + 1, canvas.recordCount);
        assertEquals(slot, canvas.records[1]);
        // The overwritten bytes must equal a fresh save of the same state, ore 2 at 33 included,
        // written by Game.saveRecord(99) and read back from the store's last record.
        byte[] saved = GameCanvas.recordStore.loadRecord(slot);
        Game.saveRecord((byte) 99);
        assertArrayEquals(GameCanvas.recordStore.loadRecord(GameCanvas.recordStore.recordCount()), saved);
        // and delete it
        keys(Emulator.KEY_5, Emulator.KEY_8, Emulator.KEY_5, Emulator.KEY_2, Emulator.KEY_5);
        assertEquals(records, canvas.recordCount);
        assertEquals(records, GameCanvas.recordStore.loadRecord(2)[0]);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> GameCanvas.currentState == -7 && game.state == 41, "play");
    }

    @Test
    void starShowsTheMailsAndHashTheMinimap() {
        // 42 and 35 are the character codes of * and #; * opens the mail list on page 4.
        keys(42);
        page(4);
        keys(Emulator.KEY_5, Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> game.state == 41, "with no mail, 5 opens none and back goes to play");
        // With a mail whose id lies past the planet ids, the list opened from play holds one
        // entry, and back returns straight to play instead of to page 0.
        Game.addMail(Assets.planetIds.length + 3, (byte) 1);
        keys(42);
        page(4);
        assertTrue(game.menu.fromPlay);
        assertEquals(1, GameCanvas.listCount);
        keys(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> game.state == 41, "straight back to play");
        keys(35);
        assertTrue(game.minimap);
        keys(35);
        assertFalse(game.minimap);
    }

    @Test
    void theSmsShopCountsDownAndFailsUnlessATestMakesItPaid() {
        int ammunition = GameState.ammo[GameState.selectedWeapon];
        keys(Emulator.RIGHT_SOFT);
        assertEquals(78, game.dialog, "it asks first");
        // A bare keyPressed, not a full press, answers the question; the countdown then runs and,
        // unpaid, ends in dialog 79 with smsRequest back at -1.
        canvas.keyPressed(Emulator.KEY_5);
        Emulator.waitFor(() -> SmsMsg.countdown > 0, "the sending");
        Emulator.waitFor(() -> game.dialog == 79, "it failed");
        assertEquals(-1, canvas.smsRequest);
        assertEquals(ammunition, GameState.ammo[GameState.selectedWeapon], "nothing granted");
        keys(Emulator.KEY_5);

        // paid is static, so the finally block resets it even when an assertion fails, keeping
        // later tests on the unpaid path.
        SmsMsg.paid = true;
        try {
            keys(Emulator.RIGHT_SOFT, Emulator.KEY_5);
            Emulator.waitFor(() -> game.dialog == 80, "paid");
            assertEquals(ammunition + 10, GameState.ammo[GameState.selectedWeapon]);
        } finally {
            SmsMsg.paid = false;
        }
        keys(Emulator.KEY_5);
    }
}
