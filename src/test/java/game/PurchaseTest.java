/*
 * Purchase flows: the in-play shop, the level-two unlock, the endless mode gate and the offers
 * shown after a fall or an empty skill. The static paid flag of the test sms Connection decides
 * whether a send succeeds, so each flow is run both paid and unpaid. Helpers open the shop or the
 * unlock screen, wait for the DialogScreen Form, and confirm it to return to the canvas. unpaid
 * resets the flag after each test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

public class PurchaseTest extends GameTest {
    @After
    public void unpaid() {
        // The flag is static, so without this reset one test's payment would carry into the next.
        Connection.paid = false;
    }

    /** In play, the right soft key opens the shop; down moves to the given row. */
    private void shop(int row) throws Exception {
        game = Emulator.start();
        game.playLevel(1);
        game.waitForCountdown();
        game.press(Emulator.RIGHT_SOFT);
        // Phase 26 is the shop; each Down press moves menuCursor by one row.
        assertTrue(game.waitForPhase(26));
        for (int i = 0; i < row; i++) {
            game.press(Emulator.DOWN);
        }
        assertEquals(row, game.number("menuCursor"));
    }

    private Form purchaseScreen() throws Exception {
        // Polls for up to 2 s until the purchase screen is the current displayable.
        for (int i = 0; i < 20 && !"unnamed.DialogScreen".equals(game.current()); i++) {
            Thread.sleep(100);
        }
        assertEquals("unnamed.DialogScreen", game.current());
        return (Form) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Confirms the purchase screen and waits for the canvas to come back. */
    private void confirm() throws Exception {
        // The second soft button confirms, which triggers the send through Connection.
        game.pressSoftButton("SOFT2");
        // Waits up to 5 s for the canvas, then another 300 ms for the outcome to settle.
        for (int i = 0; i < 50 && !"unnamed.GameCanvas".equals(game.current()); i++) {
            Thread.sleep(100);
        }
        assertEquals("unnamed.GameCanvas", game.current());
        Thread.sleep(300);
    }

    @Test
    public void shopPurchaseUnpaidLeavesTheStock() throws Exception {
        shop(1);
        // Stock is set to 3 so that an unpaid purchase can be seen leaving it unchanged.
        game.set("bombCount", Integer.valueOf(3));
        game.press(Emulator.LEFT_SOFT);
        Form screen = purchaseScreen();
        assertEquals("护身", screen.getTitle());
        assertTrue(((StringItem) screen.get(0)).getText().startsWith("不小心撞到刺球怎么办"));
        confirm();
        assertEquals(26, game.phase());
        assertEquals(3, game.number("bombCount"));
    }

    @Test
    public void shopPurchasePaidAddsTenAndSaves() throws Exception {
        shop(0);
        Connection.paid = true;
        game.press(Emulator.LEFT_SOFT);
        purchaseScreen();
        confirm();
        // A paid purchase on row 0 leaves timer at 10, and Connection records the address the game
        // opened.
        assertEquals(10, game.number("timer"));
        assertEquals("sms://10660000", Connection.address);
        assertTrue(((Boolean) game.call("hasSaveRecord")).booleanValue());
    }

    @Test
    public void shopAtTheLimitSaysSo() throws Exception {
        shop(2);
        // Row 2 is bought at animStep; 99 is at the limit, so a message is shown and no purchase
        // screen opens.
        game.set("animStep", Integer.valueOf(99));
        game.press(Emulator.LEFT_SOFT);
        assertEquals("技能数量达到上限,无法购买", ((String[]) game.canvas("messageLines"))[0]);
        assertEquals("unnamed.GameCanvas", game.current());
    }

    /** Level select at level 2, its story dialogue up to the unlock purchase. */
    private void unlockScreen() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        // bgLayer 2 lets Right reach level 2, and Fire starts its story, phase 39.
        game.set("bgLayer", Integer.valueOf(2));
        game.press(Emulator.RIGHT);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(39));
        // Presses '5' up to 20 times until the story reaches the purchase screen.
        for (int i = 0; i < 20 && !"unnamed.DialogScreen".equals(game.current()); i++) {
            game.press('5');
        }
        assertEquals("关卡激活", purchaseScreen().getTitle());
    }

    @Test
    public void unpaidUnlockGoesBackToTheMenu() throws Exception {
        unlockScreen();
        confirm();
        assertTrue(game.waitForPhase(4));
        // Unpaid leaves the unlock flag in flags2[1] at 0 and bgLayer at 2.
        assertEquals(0, ((int[]) game.canvas("flags2"))[1]);
        assertEquals("levels 3 on stay locked", 2, game.number("bgLayer"));
    }

    @Test
    public void paidUnlockGoesOnIntoLevelTwoAndIsSaved() throws Exception {
        unlockScreen();
        Connection.paid = true;
        confirm();
        int[] flags2 = (int[]) game.canvas("flags2");
        assertEquals(1, flags2[1]);
        game.press(Emulator.RIGHT_SOFT);
        // Presses '5' up to 20 times until play, phase 10, begins.
        assertTrue("the dialogue goes on into the level", game.pressUntilPhase('5', 10, 20));
        // The flag is cleared before each reload, so 1 can come only from loadScores or loadRecord
        // reading it back.
        flags2[1] = 0;
        game.call("loadScores");
        assertEquals(1, flags2[1]);
        flags2[1] = 0;
        game.call("loadRecord");
        assertEquals(1, flags2[1]);
    }

    @Test
    public void endlessModeIsClosedWithoutTheUnlock() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.menuTo(2);
        game.press(Emulator.FIRE);
        assertEquals("无限模式未开启", ((String[]) game.canvas("messageLines"))[0]);
    }

    @Test
    public void endlessModeWithTheUnlock() throws Exception {
        game = Emulator.start();
        game.toMenu();
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(34));
        ((int[]) game.canvas("flags2"))[1] = 1;
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(100));
        game.press('5');
        assertTrue(game.waitForPhase(4));
        game.menuTo(2);
        game.press(Emulator.FIRE);
        assertTrue(game.waitForPhase(10));
        assertEquals(1, game.number("gameMode"));
        // Endless mode sets gameMode to 1 and a goal of 287040.
        assertEquals(287040, game.number("goalDistance"));
        game.waitForCountdown();
        Thread.sleep(1000);
        assertTrue(game.number("baseScore") > 0);
    }

    /** Level 3's play, the hero moved off the fruit column so that it falls. */
    private void fall(int reviveStock) throws Exception {
        game = Emulator.start();
        game.playLevel(3);
        // animStep is the revive stock given to the fall.
        game.set("animStep", Integer.valueOf(reviveStock));
        game.waitForCountdown();
        Thread.sleep(500);
        // x 10 is off the fruit column, so the hero falls.
        game.placeHero(10, game.hero("y"));
    }

    @Test
    public void fallingWithReviveStockRevives() throws Exception {
        fall(1);
        // With stock, phase 42 appears within the 30 limit; Left soft takes the revive and uses up
        // the stock.
        assertTrue(game.waitForPhase(42, 30));
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.waitForPhase(10));
        assertEquals(0, game.number("animStep"));
        Thread.sleep(1000);
        assertEquals("play goes on", 10, game.phase());
    }

    @Test
    public void fallingDeclinedGoesToTheResults() throws Exception {
        fall(1);
        assertTrue(game.waitForPhase(42, 30));
        // Declining the revive goes to the failed results, phase 38.
        game.press(Emulator.RIGHT_SOFT);
        assertTrue(game.waitForPhase(38));
    }

    @Test
    public void fallingWithoutStockOffersTheShop() throws Exception {
        fall(0);
        // Without stock, phase 41 offers the shop, and Left soft opens it.
        assertTrue(game.waitForPhase(41, 30));
        game.press(Emulator.LEFT_SOFT);
        assertTrue(game.waitForPhase(26));
    }

    @Test
    public void skillWithoutStockOffersTheShopOnce() throws Exception {
        game = Emulator.start();
        game.playLevel(1);
        game.waitForCountdown();
        // Up uses a skill whose stock is 0, which brings up the offer, phase 41, without
        // suspending the game.
        game.press(Emulator.UP);
        assertTrue(game.waitForPhase(41));
        assertFalse(game.flag("suspended"));
        game.press(Emulator.RIGHT_SOFT);
        assertTrue("back to play", game.waitForPhase(10));
        // Waits 1.5 s to show that the offer does not open again by itself.
        Thread.sleep(1500);
        assertEquals("it does not reopen by itself", 10, game.phase());
    }
}
