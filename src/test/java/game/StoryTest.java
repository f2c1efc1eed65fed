/*
 * Checks menu and story flows: new game against an existing save, level select browsing and locked
 * levels, the level-one tutorial and later stories, the choice and dialogue boxes, secret key
 * sequences, and saving and restoring progress. Each test starts its own emulator, mostly through
 * toLevelSelect, and drives it by keys and by setting fields. Phase 34 is level select, 4 the
 * menu, 39 and 40 the story and tutorial prompt, and 10 play. Leaving level select by the right
 * soft key goes to the cover and writes a save, which several tests use.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends GameTest {
    /**
     * From the menu, Fire on the first entry leads to level select.
     */
    private void toLevelSelect() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.press(Emulator.FIRE);
        assertTrue("level select", game.waitForPhase(34));
    }

    @Test
    public void newGameWithASaveAsksFirst() throws Exception {
        toLevelSelect();
        // Going to the cover and back to the menu leaves a save, so New game then asks first.
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(100));
        game.press('5');
        assertTrue(game.waitForPhase(4));
        game.menuTo(0);
        game.press(Emulator.FIRE);
        assertTrue(game.flag("saveChoiceShown"));
        assertEquals("选择新游戏会清除已有存档，是否继续？", ((String[]) game.canvas("choiceLabels"))[0]);
        // The right soft key declines, closing the question and staying in the menu, phase 4.
        game.press(Emulator.RIGHT_SOFT);
        assertFalse(game.flag("saveChoiceShown"));
        assertEquals(4, game.phase());
        // Fire opens the question again and a second Fire accepts, leading to level select.
        game.press(Emulator.FIRE);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
    }

    @Test
    public void levelSelectBrowsesAndLockedLevelsSayNotOpen() throws Exception {
        toLevelSelect();
        assertEquals(1, game.number("level"));
        // Left from level 1 wraps to 25; Right wraps back to 1 and '6' moves on to 2.
        game.press(Emulator.LEFT);
        assertEquals(25, game.number("level"));
        game.press(Emulator.RIGHT);
        game.press('6');
        assertEquals(2, game.number("level"));
        // Level 2 is locked on a fresh start, so Fire opens a dialogue instead of the story; two
        // '5' presses close it.
        game.press(Emulator.FIRE);
        assertTrue(game.flag("dialogActive"));
        assertEquals("本关未开启", ((String[]) game.canvas("dialogLines"))[0]);
        game.press('5');
        game.press('5');
        assertFalse(game.flag("dialogActive"));
        assertEquals(34, game.phase());
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(100));
        // Leaving through the cover stored a save record.
        assertEquals(Boolean.TRUE, game.call("hasSaveRecord"));
    }

    @Test
    public void levelOneTutorialWatchedGrantsSkills() throws Exception {
        toLevelSelect();
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(39));
        // Presses '5' up to 20 times until the tutorial prompt, phase 40, appears.
        assertTrue("the tutorial prompt", game.pressUntilPhase('5', 40, 20));
        game.press(Emulator.LEFT_SOFT);
        assertTrue("the level starts", game.pressUntilPhase('5', 10, 40));
        // Watching the tutorial with the left soft key grants 5 shields and 5 windmills.
        assertEquals(5, game.number("bombCount"));
        assertEquals(5, game.number("timer"));
    }

    @Test
    public void levelOneTutorialSkipped() throws Exception {
        toLevelSelect();
        game.press(Emulator.FIRE);
        assertTrue(game.pressUntilPhase('5', 40, 20));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.pressUntilPhase('5', 10, 10));
        // Skipping with the right soft key grants no shields.
        assertEquals(0, game.number("bombCount"));
    }

    @Test
    public void storyBeforeLevelThreeEndsInTheLevel() throws Exception {
        toLevelSelect();
        // bgLayer 25 lets Right twice reach level 3, whose story must end in play within 40
        // presses.
        game.set("bgLayer", Integer.valueOf(25));
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(39));
        assertTrue(game.pressUntilPhase('5', 10, 40));
    }

    @Test
    public void aChoiceOfTwoTakesNullForTheUnusedSlots() throws Exception {
        toLevelSelect();
        Class[] types = new Class[] {int.class, String.class, String.class, String.class, String.class, String.class};
        // Only the first count labels are used, so the null slots do not go into the choices
        // array.
        game.call("showChoices", types, new Object[] {Integer.valueOf(2), "", "是", "否", null, null});
        String[] choices = (String[]) game.canvas("choices");
        assertEquals(2, choices.length);
        assertEquals("是", choices[0]);
        assertEquals("否", choices[1]);
        // Phase 22 takes the keys, and Down moves the selection from 0 to 1.
        assertTrue(game.waitForPhase(22));
        game.press(Emulator.DOWN);
        assertEquals(1, game.number("choiceIndex"));
    }

    @Test
    public void secretKeySequencesShowTheirMessageOnce() throws Exception {
        game = Emulator.start();
        // The sequences are typed at the sound prompt, phase 2.
        assertTrue(game.waitForPhase(2));
        game.press('5');
        game.press('2');
        game.press('0');
        assertTrue(game.flag("hasMessage"));
        assertEquals("傻傻的.", ((String[]) game.canvas("messageLines"))[0]);
        // '5' closes the message; after 300 ms it has not come back, although the keys that opened
        // it are still recent.
        game.press('5');
        assertFalse(game.flag("hasMessage"));
        Thread.sleep(300);
        assertFalse("shown once", game.flag("hasMessage"));
        // A second, longer sequence shows its own message.
        game.press('4');
        game.press('1');
        game.press('3');
        game.press('1');
        game.press('4');
        assertEquals("笨笨的.", ((String[]) game.canvas("messageLines"))[0]);
    }

    @Test
    public void continueWithoutASaveSaysNoProgress() throws Exception {
        game = Emulator.start();
        game.toMenu();
        // Menu entry 1 is Continue; with no save it shows a message instead of opening a level.
        game.menuTo(1);
        game.press(Emulator.FIRE);
        assertEquals("当前无可用进度", ((String[]) game.canvas("messageLines"))[0]);
    }

    @Test
    public void continueInALaterStartOpensTheSavedLevelAndStock() throws Exception {
        // Points user.home at an emptied directory so that the file store starts with no save.
        System.setProperty("user.home", new java.io.File("target/home-test").getAbsolutePath());
        deleteStore(new java.io.File("target/home-test"));
        game = Emulator.startWithFileStore();
        game.toMenu();
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        // bgLayer 3 lets Right twice reach level 3, and the cover exit saves it with 7 shields.
        game.set("bgLayer", Integer.valueOf(3));
        game.set("bombCount", Integer.valueOf(7));
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT);
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(100));
        game.stop();
        // A new start on the same file store must restore the level and stock through Continue.
        game = Emulator.startWithFileStore();
        game.toMenu();
        game.menuTo(1);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        assertEquals(3, game.number("level"));
        assertEquals(7, game.number("bombCount"));
    }

    /**
     * Deletes everything below dir but keeps dir itself; listFiles returns null for a file or a
     * missing directory, which ends the recursion.
     */
    private static void deleteStore(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteStore(files[i]);
            files[i].delete();
        }
    }

    @Test
    public void longDialogueLinePagesOnRevealingCharByChar() throws Exception {
        toLevelSelect();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            // 100 distinct consecutive characters, more than one page holds.
            text.append((char) ('一' + i));
        }
        Class[] types = new Class[] {String.class, String.class, int.class, int.class};
        game.call("showDialog", types, new Object[] {"师妹", text.toString(), Integer.valueOf(2), Integer.valueOf(1)});
        // A page holds charsPerLine times dialogRows characters, and each page's char array is
        // that long.
        int page = game.number("charsPerLine") * game.number("dialogRows");
        assertEquals(page, ((char[][]) game.canvas("dialogChars"))[0].length);
        Thread.sleep(300);
        int shown = game.number("revealedChars");
        // After 300 ms only part of the page is revealed, so characters appear one at a time.
        assertTrue("revealed one by one: " + shown, shown > 0 && shown < page);
        game.press('5');
        assertEquals("the first press shows the whole page", page, game.number("revealedChars"));
        // The second press turns to the next page, which starts at page and reveals from the
        // beginning again.
        game.press('5');
        assertEquals(page, game.number("pageStart"));
        assertTrue(game.number("revealedChars") < page);
        // Pages on until the last one, whose end is character 100; two more presses close the
        // dialogue.
        while (!game.flag("lastPage")) {
            game.press('5');
        }
        assertEquals(100, game.number("pageEnd"));
        game.press('5');
        game.press('5');
        assertFalse(game.flag("dialogActive"));
        // A one-character dialogue must restart at page 0 and end at 1, not keep the old paging.
        game.call("showDialog", types, new Object[] {"师妹", "短", Integer.valueOf(2), Integer.valueOf(1)});
        assertEquals("a new dialogue starts on its first page", 0, game.number("pageStart"));
        assertEquals(1, game.number("pageEnd"));
    }

    @Test
    public void saveRecordReadsBackFieldForField() throws Exception {
        game = Emulator.start();
        assertTrue(game.waitForPhase(2));
        // Distinct values 10 to 15, so a field read back into the wrong slot shows up.
        String[] ints = {"bonusTotal", "bgLayer", "level", "bombCount", "timer", "animStep"};
        for (int i = 0; i < ints.length; i++) {
            game.set(ints[i], Integer.valueOf(10 + i));
        }
        game.set("bonusEnabled", Boolean.TRUE);
        int[] cells = (int[]) game.canvas("cellValues");
        boolean[] flags = (boolean[]) game.canvas("flags");
        boolean[] enabled = (boolean[]) game.canvas("enabledFlags");
        int[] flags2 = (int[]) game.canvas("flags2");
        // Best scores 100 to 124 and alternating flags, so a shifted or swapped element shows up.
        for (int i = 0; i < 25; i++) {
            cells[i] = 100 + i;
            flags[i] = i % 2 == 0;
        }
        enabled[3] = false;
        flags2[1] = 1;
        flags2[3] = 7;
        game.call("saveRecord");
        // Everything is reset to other values before loading, so only values that were read back
        // can pass.
        for (int i = 0; i < ints.length; i++) {
            game.set(ints[i], Integer.valueOf(0));
        }
        game.set("bonusEnabled", Boolean.FALSE);
        java.util.Arrays.fill(cells, 0);
        java.util.Arrays.fill(flags, false);
        java.util.Arrays.fill(enabled, true);
        java.util.Arrays.fill(flags2, 0);
        game.call("loadRecord");
        for (int i = 0; i < ints.length; i++) {
            assertEquals(ints[i], 10 + i, game.number(ints[i]));
        }
        assertTrue(game.flag("bonusEnabled"));
        for (int i = 0; i < 25; i++) {
            assertEquals(100 + i, cells[i]);
            assertEquals(i % 2 == 0, flags[i]);
        }
        assertFalse(enabled[3]);
        // enabled[2] must stay true, so loading keeps each flag separate rather than clearing all
        // of them.
        assertTrue(enabled[2]);
        assertEquals(1, flags2[1]);
        assertEquals(7, flags2[3]);
    }
}
