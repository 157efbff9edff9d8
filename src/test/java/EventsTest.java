/*
 * Plays the story's scripts in a new game and checks what they do: the opening's dialog lines and
 * the sprites they move, level changes, story nodes whose category 4 the assertions read as done,
 * the mail and save list such a node brings, NPC lines and branch events. Tests drive the canvas
 * through Emulator and read the shared statics of Game, GameState and SymbolTable; dialog holds
 * the number of the shown line, or -1 when none is shown.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The scripts that SequenceBuilder queues, as EventScheduler and the world carry them out. */
class EventsTest extends InGameTest {

    @Test
    void theOpeningPlaysLineByLineMovesItsSpritesAndTakesThePlayerToLevelThree() {
        Sprite player = GameState.player;
        // The opening starts by itself on level 0, with no key pressed.
        Emulator.waitFor(() -> game.dialog == 6, "the first line");
        Emulator.hold(Emulator.KEY_6, 3);
        assertEquals(240, player.x, "the scene holds the player");

        // Positions are checked as soon as the next line shows, so the walks queued between lines
        // must have ended by then.
        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> game.dialog == 7, "the second line");
        Sprite guide = person(5);
        assertEquals(80, guide.x, "the guide walked to path node 0");
        assertEquals(440, guide.y);
        assertEquals(1, player.facing, "the player turned");

        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> game.dialog == 8, "the third line");
        assertEquals(128, player.x, "the player walked to path node 1");
        assertEquals(0, player.facing);

        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> Game.levelId == 3 && game.state == 41, "level 3 loaded");
        assertSame(player, GameState.player, "the player goes on to the next level");
        assertEquals(240, player.x, "at the spawn the event named");
        assertEquals(400, player.y);
        assertEquals(0, Game.previousLevelId);
        // Arriving at level 3 brings up the save list; the right soft key leaves it without
        // saving.
        Emulator.settle(-11);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> GameCanvas.currentState == -7 && game.state == 41, "play, not saved");
        Emulator.hold(Emulator.KEY_6, 3);
        assertTrue(player.x > 240, "and walks again");
    }

    @Test
    void aStoryNodeMarkedDoneChangesTheNextLoadAndItsMailLightsUp() {
        Emulator.talkThrough(3);
        assertEquals(4, SymbolTable.nodes[1].category, "level 3's map marks the opening done");
        // up through level 3's door, home
        canvas.keyPressed(Emulator.KEY_2);
        Emulator.waitFor(() -> Game.levelId == 0, "the door to level 0");
        canvas.keyReleased(Emulator.KEY_2);
        Emulator.waitFor(() -> game.dialog == 10, "the line of the branch after node 1");
        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> SymbolTable.nodes[2].category == 4, "node 2 done");
        assertEquals(1, GameState.mailCount, "one mail");
        assertEquals(1, GameState.mailFlags[0], "unread");
        assertEquals(1, Game.mailIcon, "the mail icon lights");
        Emulator.settle(-11);
        assertEquals(0, canvas.recordMode, "a story node done brings up the save list");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> GameCanvas.currentState == -7 && game.state == 41, "play");

        // The left soft key opens the in-game menu; three moves down from page 0 reach page 3, the
        // mails in tabNames.
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.KEY_8);
        }
        Emulator.press(Emulator.KEY_5);
        Emulator.frames(3);
        assertEquals(1, GameCanvas.listCount);
        assertEquals(GameBalance.mailText(GameState.mailIds[0]), GameCanvas.entries[0]);
        Emulator.press(Emulator.KEY_5);
        assertEquals(0, GameState.mailFlags[0], "read");
        assertEquals(-1, Game.mailIcon);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.frames(3);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> game.state == 41, "play");

        goTo(0);
        Emulator.frames(10);
        assertEquals(-1, game.dialog, "node 2 done: that branch is not taken again");
    }

    @Test
    void fiveBesideAnNpcShowsItsLineAndNothingElsewhere() {
        Emulator.talkThrough(3);
        // Marking node 2 done keeps level 0's branch line from starting on arrival, so any line
        // shown after this comes from the NPC.
        SymbolTable.nodes[2].category = 4;
        goTo(0);
        Emulator.press(Emulator.KEY_5);
        Emulator.frames(3);
        assertEquals(-1, game.dialog);

        Sprite npc = person(2);
        // Sixteen pixels to the NPC's right on the same row is near enough for 5 to reach it.
        GameState.player.x = npc.x + 16;
        GameState.player.y = npc.y;
        Emulator.press(Emulator.KEY_5);
        assertEquals(GameBalance.pickLine(0, 2), game.dialog);
        Emulator.press(Emulator.KEY_5);
        assertEquals(-1, game.dialog);
    }

    @Test
    void aBranchEventGoesOnByItsStoryNode() {
        Emulator.talkThrough(3);
        // Two events are queued under indexes 60 and 61; as the waits show, running event 33 or 34
        // sets the category of node 33 or 34 to 4.
        Waypoint done = event(33, 0, 0);
        done.index = 60;
        Waypoint notDone = event(34, 0, 0);
        notDone.index = 61;
        EventScheduler.addEvent(done);
        EventScheduler.addEvent(notDone);
        Waypoint branch = event(-5, 0, 60);
        // The branch tests node 10, stored as 10 << 3 = 80: while that node is not done it goes on
        // at next, 61, and once it is done at 60, the third argument of its event call.
        branch.offset = 10 << 3;
        branch.next = 61;

        game.handleEvent(branch, -1, -1);
        Emulator.waitFor(() -> SymbolTable.nodes[34].category == 4, "the next step");
        assertEquals(1, SymbolTable.nodes[33].category);
        SymbolTable.nodes[10].category = 4;
        game.handleEvent(branch, -1, -1);
        Emulator.waitFor(() -> SymbolTable.nodes[33].category == 4, "the step of a done node");
    }
}
