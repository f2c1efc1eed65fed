/*
 * Drives the main menu through MicroEmulator, each test in a fresh game. Every test reaches phase
 * 4 (the main menu), moves menuIndex with the arrow or number keys and checks which phase an item
 * opens. The sound prompt in phase 2 sets soundEnabled from the soft key pressed. The right soft
 * key leads from each sub-screen back to phase 4. The exit item writes a save, then the left soft
 * key ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameTest {
    @Test
    public void leftSoftKeyTurnsSoundOnThenLoadingAndCover() throws Exception {
        game = Emulator.start();
        assertTrue(game.waitForPhase(2));
        // At the phase 2 prompt the left soft key turns sound on, where toMenu's right soft key
        // leaves it off.
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.flag("soundEnabled"));
        assertTrue("cover", game.waitForPhase(100));
        assertNotNull("the loading animation ran", game.canvas("transitionSprite"));
        // Here '0' leaves the cover, where toMenu presses '5'.
        game.press('0');
        assertTrue("main menu", game.waitForPhase(4));
    }

    @Test
    public void rightSoftKeyTurnsSoundOff() throws Exception {
        game = Emulator.start();
        game.toMenu();
        assertFalse(game.flag("soundEnabled"));
        assertEquals(4, game.phase());
    }

    @Test
    public void menuItemsMoveWithLeftRightAndFourSix() throws Exception {
        game = Emulator.start();
        game.toMenu();
        assertEquals(0, game.number("menuIndex"));
        game.press(Emulator.RIGHT);
        // press only waits for two loop passes, so the pause gives the menu time to take the move
        // before menuIndex is read.
        Thread.sleep(300);
        assertEquals(1, game.number("menuIndex"));
        game.press('6');
        Thread.sleep(300);
        assertEquals(2, game.number("menuIndex"));
        game.press(Emulator.LEFT);
        Thread.sleep(300);
        game.press('4');
        Thread.sleep(300);
        // Traced: index 2, LEFT gives 1, then '4' gives 0.
        assertEquals(0, game.number("menuIndex"));
        game.press('4');
        Thread.sleep(300);
        // Going left from 0 lands on 6, so the menu runs from index 0 to 6 and wraps at both ends.
        assertEquals("wraps to the last item", 6, game.number("menuIndex"));
    }

    @Test
    public void settingsToggleSoundAndGoBack() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.menuTo(3);
        game.press(Emulator.FIRE);
        // Item 3 opens phase 7. toMenu left sound off, so the first FIRE turns it on and the
        // second turns it off again.
        assertTrue(game.waitForPhase(7));
        game.press(Emulator.FIRE);
        assertTrue(game.flag("soundEnabled"));
        game.press(Emulator.FIRE);
        assertFalse(game.flag("soundEnabled"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(4));
    }

    @Test
    public void helpPagesTurnAndGoBack() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.menuTo(4);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(6));
        int first = game.number("pageIndex");
        game.press(Emulator.RIGHT);
        // The start page is not fixed, so RIGHT and LEFT are checked against it as plus one and
        // back.
        assertEquals(first + 1, game.number("pageIndex"));
        game.press(Emulator.LEFT);
        assertEquals(first, game.number("pageIndex"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(4));
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.menuTo(5);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(5));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(4));
    }

    @Test
    public void exitAsksThenBackOrQuit() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.menuTo(6);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(9));
        // The exit prompt has already stored a save record, read here by calling hasSaveRecord
        // through reflection.
        assertEquals("saved", Boolean.TRUE, game.call("hasSaveRecord"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(4));
        // Back on the menu the index is still 6, so FIRE opens the exit prompt again.
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(9));
        game.press(Emulator.LEFT_SOFT);
        assertTrue("the MIDlet ends", game.waitForQuit());
    }
}
