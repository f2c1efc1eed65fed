/*
 * Tests the in-game menu (phase 21), which the left soft key opens during play of level 3, and the
 * pause that follows hiding the canvas. The menu helper starts a fresh game, plays the level past
 * its countdown, opens the menu and selects a row with DOWN. Rows 0 to 3 are resume, sound, help,
 * and save and quit. Sub-screens return to phase 21, and resuming returns to play in phase 10.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameTest {
    /** In play, the left soft key opens the in-game menu; down moves to the given row. */
    private void menu(int row) throws Exception {
        game = Emulator.start();
        game.playLevel(3);
        game.waitForCountdown();
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.waitForPhase(21));
        for (int i = 0; i < row; i++) {
            game.press(Emulator.DOWN);
        }
        // Each DOWN moves menuSelection one row down from 0.
        assertEquals(row, game.number("menuSelection"));
    }

    @Test
    public void inGameMenuHoldsPlayAndResumes() throws Exception {
        menu(0);
        int y = game.hero("y");
        int score = game.number("baseScore");
        Thread.sleep(1000);
        // The hero's y and baseScore stay the same over a second, which shows the menu holds play
        // still.
        assertEquals("the game stands still", y, game.hero("y"));
        assertEquals(score, game.number("baseScore"));
        game.press(Emulator.UP);
        // UP from row 0 wraps to row 3, the last of the four. The DOWN after it goes back to row
        // 0, resume.
        assertEquals(3, game.number("menuSelection"));
        game.press(Emulator.DOWN);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(10));
        Thread.sleep(500);
        assertTrue("play goes on", game.hero("y") != y);
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.waitForPhase(21));
        // The right soft key closes the menu and resumes play, as resume does.
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(10));
    }

    @Test
    public void soundFromTheMenuReturnsToIt() throws Exception {
        menu(1);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(7));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(21));
    }

    @Test
    public void helpFromTheMenuReturnsToIt() throws Exception {
        menu(2);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(6));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(21));
    }

    @Test
    public void saveAndQuitThenContinue() throws Exception {
        menu(3);
        game.set("timer", Integer.valueOf(4));
        game.press(Emulator.FIRE);
        assertTrue("the cover", game.waitForPhase(100));
        game.set("level", Integer.valueOf(1));
        game.set("timer", Integer.valueOf(0));
        game.press('5');
        assertTrue(game.waitForPhase(4));
        // Main menu item 1 continues the saved game and leads to phase 34.
        game.menuTo(1);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        assertEquals(3, game.number("level"));
        assertEquals(4, game.number("timer"));
    }

    @Test
    public void hiddenCanvasPausesUntilTheRightSoftKey() throws Exception {
        game = Emulator.start();
        game.playLevel(3);
        game.waitForCountdown();
        Object canvas = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        // Showing a Form hides the canvas, as an incoming call would. Once the canvas is shown
        // again the game stays suspended and the hero does not move.
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("call"));
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Thread.sleep(300);
        assertTrue("paused", game.flag("suspended"));
        int y = game.hero("y");
        Thread.sleep(1000);
        assertEquals(y, game.hero("y"));
        // Only this key press clears suspended, after which play goes on in phase 10.
        game.press(Emulator.RIGHT_SOFT);
        assertFalse(game.flag("suspended"));
        Thread.sleep(500);
        assertEquals(10, game.phase());
        assertTrue("play goes on", game.hero("y") != y);
    }
}
