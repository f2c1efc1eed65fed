/*
 * Checks that a fresh start shows the splash, phase 1, and then the sound prompt, phase 2.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startShowsSplashThenSoundPrompt() throws Exception {
        game = Emulator.start();
        assertTrue("the splash", game.waitForPhase(1));
        assertTrue("the sound prompt", game.waitForPhase(2));
    }
}
