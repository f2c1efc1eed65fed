package game;

import static org.junit.Assert.assertEquals;

import org.junit.After;

/** A test of one job, run in a fresh game that must print no exception. */
public abstract class GameTest {
    protected Emulator game;

    @After
    public void stopTheGame() throws Exception {
        if (game != null) {
            game.stop();
            assertEquals("", game.errors());
        }
    }
}
