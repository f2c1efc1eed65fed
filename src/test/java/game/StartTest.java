package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Emulator game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void startShowsSplashThenSoundPrompt() throws Exception {
        game = Emulator.start();
        assertEquals(1, game.phase());
        assertTrue("sound prompt", game.waitForPhase(2));
        assertFalse(game.output(), game.output().contains("Exception"));
    }
}
