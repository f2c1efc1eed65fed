/*
 * Plays levels in the emulator and checks movement, skills, scoring, the results screens and the
 * loading of timelines and animations. Each test starts its own game into the inherited game
 * field, sets state by field name, presses keys and waits for numbered phases. Phase 10 is play,
 * 37 and 38 are the cleared and failed results, and 100 is the cover. nearTheGoal and
 * waitForResults together end a level quickly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTest {
    private void play(int level) throws Exception {
        // A fresh emulator for each test, so no state carries over from earlier tests.
        game = Emulator.start();
        game.playLevel(level);
        assertEquals(10, game.phase());
    }

    private void waitForCountdown() throws Exception {
        game.waitForCountdown();
        // The countdown is finished once countdownFrame reaches 65; before that it is lower, as
        // playALevel checks.
        assertEquals(65, game.number("countdownFrame"));
    }

    /** Puts the hero high up the level, so that the fruit column above it leads to the goal soon. */
    private void nearTheGoal() throws Exception {
        // Keeps the hero's x and sets only its height to 1500.
        game.placeHero(game.hero("x"), 1500);
    }

    private boolean waitForResults() throws Exception {
        // Polls every 100 ms for up to 600 rounds, about 60 s, until a results phase appears; the
        // final call then waits on whatever phase was reached.
        for (int i = 0; i < 600 && game.phase() != 37 && game.phase() != 38; i++) {
            Thread.sleep(100);
        }
        return game.waitForPhase(game.phase());
    }

    @Test
    public void playALevel() throws Exception {
        play(1);
        // Both stocks start at 2, so each use below can be seen as a drop to 1.
        game.set("timer", Integer.valueOf(2));
        game.set("bombCount", Integer.valueOf(2));
        assertTrue("the ready countdown starts", game.number("countdownFrame") < 65);
        waitForCountdown();
        // Waits up to 5 s for the first fruit points.
        for (int i = 0; i < 50 && game.number("baseScore") == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("points from fruit", game.number("baseScore") > 0);
        int x = game.hero("x");
        game.press(Emulator.LEFT);
        assertTrue("steers left", game.hero("x") < x);
        x = game.hero("x");
        // The '6' key steers right just as the right arrow does.
        game.press('6');
        assertTrue("steers right", game.hero("x") > x);
        // Down uses a shield, which takes one from bombCount and sets skipIntro.
        game.press(Emulator.DOWN);
        assertEquals("a shield used", 1, game.number("bombCount"));
        assertTrue(game.flag("skipIntro"));
        // '2' uses a windmill, which takes one from timer and sets windmillActive.
        game.press('2');
        assertEquals("a windmill used", 1, game.number("timer"));
        assertTrue(game.flag("windmillActive"));
        nearTheGoal();
        assertTrue("the goal ends the level", waitForResults());
    }

    @Test
    public void clearedResultsCountUpThenNextLevel() throws Exception {
        play(1);
        waitForCountdown();
        // 5000 points is enough to clear level 1, so the results come up as phase 37.
        game.set("baseScore", Integer.valueOf(5000));
        nearTheGoal();
        assertTrue(waitForResults());
        assertEquals(37, game.phase());
        // The best score for level 1 is kept in cellValues[0].
        assertTrue("the best score is kept", ((int[]) game.canvas("cellValues"))[0] >= 5000);
        game.press('5');
        // The first key after the results settles the count-up; '5' leaves lastKey at 1.
        assertEquals("any key settles the count-up", 1, game.number("lastKey"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue("the next level's card", game.waitForPhase(34));
        assertEquals(2, game.number("level"));
        assertTrue(((Boolean) game.call("hasSaveRecord")).booleanValue());
    }

    @Test
    public void clearedResultsReplay() throws Exception {
        play(1);
        waitForCountdown();
        game.set("baseScore", Integer.valueOf(5000));
        nearTheGoal();
        assertTrue(waitForResults());
        game.press('5');
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.waitForPhase(10));
        // Replay stays on level 1 and resets the score to 0.
        assertEquals(1, game.number("level"));
        assertEquals(0, game.number("baseScore"));
    }

    @Test
    public void failedResultsRetryThenCover() throws Exception {
        play(1);
        ((int[]) game.canvas("cellValues"))[0] = 900;
        waitForCountdown();
        nearTheGoal();
        assertTrue(waitForResults());
        assertEquals("below the target score", 38, game.phase());
        assertEquals("a lower score keeps the best", 900, ((int[]) game.canvas("cellValues"))[0]);
        game.press('5');
        // Left soft key retries the same level; later the right soft key leaves to the cover.
        game.press(Emulator.LEFT_SOFT);
        assertTrue("retry", game.waitForPhase(10));
        waitForCountdown();
        nearTheGoal();
        assertTrue(waitForResults());
        game.press('5');
        game.press(Emulator.RIGHT_SOFT);
        assertTrue("the cover", game.waitForPhase(100));
    }

    @Test
    public void aLaterLevelPlaysThrough() throws Exception {
        play(12);
        waitForCountdown();
        nearTheGoal();
        assertTrue(waitForResults());
    }

    /**
     * The timeout stops the test if applyEvents never returns.
     */
    @Test(timeout = 60000)
    public void aTimelineWaitsForItsFirstKey() throws Exception {
        play(1);
        Object hero = game.canvas("hero");
        int y = game.hero("y");
        // One bone played by the hero, with keys (time, action, -, x, y, flags) at steps 2 and 4.
        byte[] keys = {0, 2, 0, 0, 0, 0, 50, (byte) (y >> 8), (byte) y, 0, 0, 4, 0, 0, 0, 0, 70, (byte) (y >> 8), (byte) y, 0};
        game.set("boneActorCounts", new short[] {1});
        game.set("boneActorIds", new short[][] {{(short) game.hero("index")}});
        game.set("boneData", new byte[][][] {{keys}});
        game.set("currentBone", Integer.valueOf(0));
        // getDeclaredMethod searches only the hero's own class; setAccessible lets it be invoked
        // whatever its access.
        java.lang.reflect.Method apply = hero.getClass().getDeclaredMethod("applyEvents", new Class[] {int.class});
        apply.setAccessible(true);
        apply.invoke(hero, new Object[] {Integer.valueOf(0)});
        // Step 0 comes before the key at step 2, so counter stays 0; by step 4 it has become 1.
        assertEquals("step 0 is before the first key", 0, game.hero("counter"));
        apply.invoke(hero, new Object[] {Integer.valueOf(4)});
        assertEquals(1, game.hero("counter"));
    }

    @Test
    public void cachedAnimationsAreSkippedWhenMoreLoad() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        Class[] index = new Class[] {int.class};
        // Loads entries 4 and 5 into the cache, then clears entry 5 so that loadAnimations must
        // reload it while skipping the cached 4.
        game.call("getAnimation", index, new Object[] {Integer.valueOf(4)});
        Object fifth = game.call("getAnimation", index, new Object[] {Integer.valueOf(5)});
        Object[] anims = (Object[]) game.canvas("animations");
        anims[5] = null;
        game.call("loadAnimations", new Class[] {short[].class}, new Object[] {new short[] {3, 4, 5}});
        // The reloaded entry 5 must match its first load and differ from entry 4, so it was not
        // taken from its neighbour.
        assertTrue(java.util.Arrays.equals(frameBytes(fifth), frameBytes(anims[5])));
        assertTrue(!java.util.Arrays.equals(frameBytes(anims[4]), frameBytes(anims[5])));
        // An entry that links to another has end offset -1; the next one's size counts from the
        // last real end.
        game.set("resourceIndex", new byte[] {0, 0, 0, 100, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, (byte) 150, -1, -1});
        // Entry 2's size must come out as 50, following the rule in the comment above.
        assertEquals(Integer.valueOf(50), game.call("getAnimSize", index, new Object[] {Integer.valueOf(2)}));
    }

    private static byte[] frameBytes(Object animation) throws Exception {
        return (byte[]) animation.getClass().getField("frameBytes").get(animation);
    }

    @Test
    public void aFruitHitScoresItsPoints() throws Exception {
        play(1);
        Class[] types = new Class[] {int.class, int.class, int.class, int.class};
        // Kind 13 is spawned at the hero's own position, so it is hit straight away.
        game.call("spawnActor", types, new Object[] {Integer.valueOf(13), Integer.valueOf(0),
                Integer.valueOf(game.hero("x")), Integer.valueOf(game.hero("y"))});
        for (int i = 0; i < 30 && game.number("baseScore") == 0; i++) {
            Thread.sleep(100);
        }
        // The extra half second lets a second scoring of the same fruit show up.
        Thread.sleep(500);
        assertEquals("kind 13 is worth 10, once", 10, game.number("baseScore"));
        assertEquals(1, game.number("distance"));
    }
}
