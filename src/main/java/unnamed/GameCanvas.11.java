/*
 * Runs the overlays and helpers of a 240x320 game canvas: paged dialog text with highlighted
 * segments, centred messages, timed notices and tips, a revealed text list, image popups, fade,
 * flash, shake and delay effects, yes/no prompts, a choice menu and a camera that follows a
 * target. Nearly all state lives in static fields shared by each overlay's show or close method,
 * its per-tick update method and its per-frame draw method. Show methods call resetKeys so the
 * press that opened an overlay is not handled again, and updates poll isKeyPressed with bit masks.
 * Several close and confirm paths hand control on through setScene with a scene code.
 */
package unnamed;
import game.Main;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, GameConstants {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font textFont;
    public static final int screenWidth;
    public static final int lineHeight;
    public static boolean paused;
    public static boolean alternateMenu;
    public static Actor hero;
    public boolean exiting;
    public static boolean gameStarted;
    public static boolean running;
    public static int stage2;
    public static Dialog dialogData;
    public static int pendingSprite;
    public static int startY;
    public static int bombCount;
    public static int timer;
    public static int animStep;
    public static boolean fading2;
    public static boolean attacking;
    public static boolean attacking2;
    public static boolean fireHeld;
    public static boolean bombHeld;
    public static boolean blinking;
    public static boolean confirmed;
    public static boolean scrolling;
    public static boolean jumpHeld;
    public static boolean dashHeld;
    public static boolean actionHeld;
    public static boolean[] flags;
    public static int bonusTotal;
    public static int distance;
    public static int animFrame;
    public static int dialogPadding;
    public static int fallTimer;
    public static int comboTimer;
    public static int incorrectCount;
    public static int cursorX;
    public static int correctCount;
    public static boolean skipIntro;
    public static int[] spawnX;
    public static int[] levelCounts;
    public static int frameCount;
    public static Image backBuffer;
    public static Graphics screenGraphics;
    public static BitmapRenderer gameState;
    public static byte[][] mapData;
    public static int mapWidth;
    public static int mapHeight;
    public static boolean mapLoaded;
    public static int mapLayer;
    public static Actor boss;
    public static byte dialogStyle;
    public static byte hp;
    public static byte cursorDir;
    public static boolean fadeIn;
    public static int speedBonus;
    public static boolean keepDialogOpen;
    public static byte phase;
    public static boolean dialogDone;
    /**
     * Filled by parseDialogText: index 0 is the plain text with '&' for highlighted characters, 1
     * the highlighted characters, 2 the 8-character colour strings and 3 the segment marks.
     */
    public static String[] dialogLines;
    /**
     * Holds the current page as built by nextPage: index 0 from the plain text, index 1 from the
     * highlighted text over the same range.
     */
    public static char[][] dialogChars;
    public static String pageSegments;
    public static int linesPerPage;
    public static final int charsPerLine;
    public static int pageStart;
    public static int pageEnd;
    /**
     * Compared with the length of dialogChars[0]; the first key press in updatePaging sets it to
     * the full length so the whole page shows at once.
     */
    public static int revealedChars;
    public static boolean lastPage;
    public static final int buttonHeight;
    public static int pendingMenu;
    public static String titleText;
    public static int titleX;
    public static final int titleY;
    public static boolean hasMessage;
    public static String[] messageLines;
    public static boolean hasNotice;
    public static String noticeText;
    public static int noticeTimer;
    public static boolean noticeDone;
    public static int noticeX;
    public static final int dialogHeight2;
    public static final int boxY;
    public static final int textY;
    public static boolean hasTip;
    public static String tipText;
    public static int tipTimer;
    public static int tipX;
    public static boolean hasList;
    public static boolean listDone;
    public static int listRevealHeight;
    public static String[] listLines;
    public static int listLineCount;
    public static int listHeight;
    public static int listY;
    public static boolean popupShown;
    public static String[] popupLines;
    public static int popupTimer;
    public static boolean popupHasText;
    public static Image popupImage;
    public static int popupTextY;
    public static int popupImageX;
    public static int popupImageY;
    public static boolean fading;
    public static boolean fadeDone;
    public static int fadeType;
    public static int fadeStep;
    public static boolean screenDark;
    public static boolean flashing;
    public static boolean flashDone;
    public static int flashFrame;
    public static int flashDuration;
    public static int waitFrame;
    public static int waitDuration;
    public static boolean waiting;
    public static boolean waitDone;
    public static boolean shaking;
    public static boolean shakeDone;
    public static int shakeFrame;
    public static int shakeDuration;
    /**
     * Indexed with shakeFrame % 2, so both shake tables need at least two entries.
     */
    public static final int[] shakeOffsetX;
    public static final int[] shakeOffsetY;
    public static boolean skillPromptShown;
    public static int skillBarY;
    public static boolean buyPromptShown;
    public static int buyReturnMode;
    public static boolean choiceShown;
    public int choiceCount;
    public String[] choices;
    public int choiceIndex;
    public static boolean cameraBounded;
    /**
     * Used only while cameraBounded: [0] minimum left, [1] minimum top, [2] and [3] the left and
     * top limits that updateCamera keeps the view below.
     */
    public static short[] cameraBounds;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int shakeFrames;
    public static Actor cameraFocus;
    public static boolean cameraDirty;
    public static int cameraLift;
    public static boolean autoScroll;
    public static short scrollSpeed;
    public static int cameraMaxX;
    public static int cameraMaxY;
    public static int tileWidth;
    public static int tileHeight;
    public static Random random;
    /**
     * Only the first actorCount entries are scanned.
     */
    public static Actor[] actors;
    public static int actorCount;

    /**
     * Each press of mask 144 does one thing: it reveals the rest of a partly shown page, moves to
     * the next page, or on the last page sets dialogDone and closes the dialog when phase is 24 or
     * keepDialogOpen is false.
     */
    private static void updatePaging() {
        if (isKeyPressed(144)) {
            // Any pending menu marker is dropped to -1 once the player presses through the dialog.
            if (pendingMenu != -1) {
                pendingMenu = -1;
            }
            if (revealedChars < dialogChars[0].length) {
                revealedChars = dialogChars[0].length;
            } else if (lastPage) {
                dialogDone = true;
                if (phase == 24) {
                    closeDialog();
                }
                if (!keepDialogOpen) {
                    closeDialog();
                }
            } else {
                nextPage();
            }
            // Clearing the keys stops one press from both revealing a page and turning it on the
            // next tick.
            resetKeys();
        }
    }

    // Text between two '@' marks is highlighted; a colour code starting with '0' may lead it,
    // otherwise red is used. Results: plain text, highlighted chars, colours, segment marks.
    private static void parseDialogText(String text) {
        // Example "ab@cd@e": plain becomes "ab&&e", segments "ab00e", highlighted has filler, 'c',
        // 'd', filler, and colors gets "0xff0000" once for segment 0, because 'c' does not start
        // with '0'.
        StringBuffer source = new StringBuffer(text);
        StringBuffer plain = new StringBuffer();
        StringBuffer highlighted = new StringBuffer();
        StringBuffer colors = new StringBuffer();
        StringBuffer segments = new StringBuffer();
        int segment = 0;
        int inMark = 0;
        int colorRead = 0;
        // inMark tracks whether the scan is between '@' marks and colorRead whether the colour
        // prefix of the current segment is finished.
        for (int index = 0; index < source.length(); index++) {
            char ch = source.charAt(index);
            if (inMark == 0) {
                if (ch == '@') {
                    inMark = 1;
                    continue;
                }
            } else if (ch == '@') {
                inMark = 0;
                colorRead = 0;
                // Closing '@' moves to the next segment number and clears colorRead so the next
                // segment can read its own colour.
                segment++;
                continue;
            }
            if (inMark == 0) {
                plain.append(ch);
                segments.append(ch);
                // A filler character keeps the highlighted string aligned with the plain text at
                // unhighlighted positions.
                highlighted.append('\u6211');
            } else {
                if (ch == '0') {
                    colorRead = 1;
                }
                if (colorRead != 0) {
                    // While colors holds fewer than 8 characters per finished segment, characters
                    // after a leading '0' are taken as this segment's colour; e.g. "@0x00ff00hi@"
                    // stores "0x00ff00" and treats "hi" as text.
                    if (colors.length() / 8 == segment) {
                        colors.append(ch);
                    } else {
                        segments.append(segment);
                        plain.append('&');
                        highlighted.append(ch);
                    }
                } else {
                    // Without a leading '0' the default red string is added, so every segment
                    // still owns exactly 8 colour characters.
                    colors.append("0xff0000");
                    segments.append(segment);
                    plain.append('&');
                    highlighted.append(ch);
                    colorRead = 1;
                }
            }
        }
        dialogLines[0] = plain.toString();
        dialogLines[1] = highlighted.toString();
        dialogLines[2] = colors.toString();
        dialogLines[3] = segments.toString();
    }

    /**
     * Pages follow on from each other: pageStart takes the old pageEnd, and the end moves on by
     * charsPerLine * linesPerPage; e.g. with 42 per page and 50 characters the pages are 0-42,
     * then 42-50 with lastPage set.
     */
    private static void nextPage() {
        revealedChars = 0;
        // This array only supplies the page length; it is replaced by the substring below.
        dialogChars[0] = new char[charsPerLine * linesPerPage];
        pageStart = pageEnd;
        pageEnd += dialogChars[0].length;
        // The end is clipped to the text length so substring never runs past it.
        if (pageEnd >= dialogLines[0].length()) {
            pageEnd = dialogLines[0].length();
            lastPage = true;
        }
        dialogChars[0] = dialogLines[0].substring(pageStart, pageEnd).toCharArray();
        dialogChars[1] = dialogLines[1].substring(pageStart, pageEnd).toCharArray();
        pageSegments = dialogLines[3].substring(pageStart, pageEnd);
    }

    private static void drawColoredChar(Graphics g, char c, int x, int y, int color) {
        g.setColor(color);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the top-left corner of the
        // glyph.
        g.drawChar(c, x, y, 20);
    }

    /**
     * Drawing white at the four one-pixel offsets and black on top gives black text with a white
     * outline.
     */
    private static void drawOutlinedString(Graphics g, String text, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(0);
        g.drawString(text, x, y, 20);
    }

    private static void drawTitle(Graphics g) {
        drawOutlinedString(g, titleText, titleX, titleY);
    }

    private static void showMessage(String text) {
        hasMessage = true;
        // Lines are wrapped to 230 pixels with '~' passed to wrapText; the key reset keeps the
        // opening press from closing the message at once.
        messageLines = wrapText(text, textFont, 230, '~');
        resetKeys();
    }

    private static void closeMessage() {
        hasMessage = false;
        messageLines = null;
        // Closing a message reopens the dialog at 0 if it is not already showing.
        if (!dialogData.isActive()) {
            dialogData.show(0);
        }
    }

    private static void drawMessage(Graphics g) {
        // The box has room for one extra line plus 10 pixels; e.g. 3 lines at lineHeight 16 give
        // height 74 and top 123, centred on y 160.
        int height = lineHeight * (messageLines.length + 1) + 10;
        int top = 160 - height / 2;
        if (dialogStyle != 1) {
            drawGradientFrame(g, 0, top, 240, height);
        }
        for (int line = 0; line < messageLines.length; line++) {
            // Subtraction binds tighter than the shift, so this is (240 - width) / 2, centring
            // each line.
            int x = 240 - textFont.stringWidth(messageLines[line]) >> 1;
            drawOutlinedString(g, messageLines[line], x, top + 5 + line * lineHeight);
        }
    }

    private static void updateMessage() {
        if (isKeyPressed(144)) {
            closeMessage();
            resetKeys();
        }
    }

    private static void showNotice(String text) {
        hasNotice = true;
        noticeText = text;
        noticeDone = false;
        noticeTimer = 0;
        // The x position is worked out once here, centring the text across 240 pixels.
        noticeX = (240 - textFont.stringWidth(text)) / 2;
        resetKeys();
    }

    private static void closeNotice() {
        hasNotice = false;
        noticeText = null;
        noticeDone = true;
        noticeTimer = 0;
    }

    private static void drawNotice(Graphics g) {
        drawGradientFrame(g, 0, boxY, 240, dialogHeight2);
        drawOutlinedString(g, noticeText, noticeX, textY);
    }

    private static void updateNotice() {
        // Mask 208 closes the notice at once; otherwise it closes itself after about 31 updates.
        if (isKeyPressed(208)) {
            resetKeys();
            closeNotice();
            return;
        }
        // Post-increment: the test sees the old value, so the close happens on the call where the
        // timer was 31.
        if (noticeTimer++ > 30) {
            closeNotice();
        }
    }

    private static void clearTip() {
        hasTip = false;
        tipText = null;
        tipTimer = 0;
    }

    /**
     * The frame is 10 pixels wider than the text on each side, and the tip's lifetime is counted
     * in drawn frames, not updates.
     */
    private static void drawTip(Graphics g) {
        drawGradientFrame(g, tipX - 10, 0, textFont.stringWidth(tipText) + 20, buttonHeight);
        drawOutlinedString(g, tipText, tipX, 5);
        // The tip clears on the draw where the old timer value passes 45.
        if (tipTimer++ > 45) {
            clearTip();
        }
    }

    private static void showList(String text) {
        listLines = wrapText(text, textFont, 214, '^');
        // Centres the list block in 320 pixels, each line taking lineHeight + 2; e.g. 5 lines at
        // lineHeight 16 give height 90 and listY 115.
        listY = 320 - listLines.length * (lineHeight + 2) >> 1;
        listHeight = listLines.length * (lineHeight + 2);
        listLineCount = listLines.length;
        // Reveal starts at zero height and grows in updateList.
        listRevealHeight = 0;
        hasList = true;
        listDone = false;
        resetKeys();
    }

    private static void hideList() {
        hasList = false;
        listDone = true;
        listRevealHeight = 0;
        listLines = null;
        listY = 0;
    }

    private static void drawList(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        // Clipping to listRevealHeight shows only the top part of the block, so the text appears
        // to unroll downward.
        g.setClip(0, listY, 240, listRevealHeight);
        for (int line = 0; line < listLineCount; line++) {
            g.drawString(listLines[line], 12, listY + (lineHeight + 2) * line, 0);
        }
        // The clip is restored to the full screen so later drawing is not cut off.
        g.setClip(0, 0, 240, 320);
    }

    private static void updateList() {
        if (isKeyPressed(144)) {
            // The first press completes the reveal; a later press sets listDone, while hasList
            // stays set until hideList runs.
            if (listRevealHeight < listHeight) {
                listRevealHeight = listHeight;
            } else {
                listDone = true;
            }
            resetKeys();
            return;
        }
        if (listRevealHeight < listHeight) {
            // One pixel of reveal per update when no key is pressed.
            listRevealHeight++;
        }
    }

    private static void clearPopup() {
        // A fade left at full darkness is reset to 0 so it does not carry into the next scene.
        if (fadeStep >= 10) {
            fadeStep = 0;
        }
        popupImage = null;
        popupTextY = 0;
        popupImageX = 0;
        popupImageY = 0;
        popupLines = null;
        popupShown = false;
        // In phase 14 closing the popup also stops running and switches to scene 4 with argument
        // 6.
        if (phase == 14) {
            running = false;
            getInstance().setScene((byte) 4, 6, null);
        }
    }

    private static void drawPopup(Graphics g) {
        drawBackground(g, 0);
        if (popupImage != null) {
            g.drawImage(popupImage, popupImageX, popupImageY, 20);
        }
        if (popupHasText) {
            g.setColor(0xFFFFFF);
            for (int line = 0; line < popupLines.length; line++) {
                g.drawString(popupLines[line], 10, popupTextY + (lineHeight + 2) * line, 20);
            }
        }
        // The timer advances per drawn frame, and the popup closes itself after 60.
        popupTimer++;
        if (popupTimer > 60) {
            clearPopup();
        }
    }

    private static void updatePopup() {
        // Key dismissal is allowed only after 20 frames, so a held or early press cannot skip the
        // popup at once.
        if (popupTimer > 20 && isKeyPressed(144)) {
            clearPopup();
        }
    }

    private static void resetEffect() {
        // fadeType -1 makes drawEffect draw nothing while the fade flags look active.
        fadeType = -1;
        fadeStep = 0;
        fading = true;
        fadeDone = false;
    }

    // Odd types fade to black, even types fade back in.
    private static void startEffect(int type) {
        // Type 0 clears screenDark so the screen is no longer treated as fully black.
        if (type == 0) {
            screenDark = false;
        }
        fadeType = type;
        // Fade-ins count down from 10 to 0 and fade-outs count up from 0 to 10.
        fadeStep = 10;
        if (type % 2 == 1) {
            fadeStep = 0;
        }
        fading = true;
        fadeDone = false;
    }

    private static void updateEffect() {
        if (fading) {
            if (fadeType % 2 == 1) {
                fadeStep++;
                if (fadeStep >= 10) {
                    fadeDone = true;
                    fading = false;
                    fadeStep = 10;
                    // A finished fade-out sets screenDark, and drawEffect then keeps filling the
                    // whole screen black.
                    screenDark = true;
                    return;
                }
            } else {
                fadeStep--;
                if (fadeStep < 0) {
                    fadeDone = true;
                    fading = false;
                    fadeStep = 0;
                }
            }
        }
    }

    private static void drawEffect(Graphics g) {
        if (fadeType == -1) {
            return;
        }
        g.setColor(0);
        // 16.16 fixed-point fraction of the fade: e.g. fadeStep 5 gives 32768, one half.
        int amount = Math.min(fadeStep * 65536 / 10, 65536);
        if (!fadeDone) {
            // The screen is split into a 20x15 grid of cells about 12 by 21 pixels, each covered
            // by a black rectangle sized by scale.
            for (int row = 0; row < 15; row++) {
                for (int col = 0; col < 20; col++) {
                    int cellX = col * 240 / 20;
                    int cellY = row * 320 / 15;
                    int cellWidth = (col + 1) * 240 / 20 - cellX;
                    int cellHeight = (row + 1) * 320 / 15 - cellY;
                    // Scale grows with row * col, so cells toward the bottom right fill first; at
                    // amount 32768 the top-left cell is half covered while row 14, column 19
                    // reaches 32768 + 2 * 32768 * 266 / 64, clamped to full.
                    int scale = Math.min(amount + 2 * amount * (row * col) / 64, 65536);
                    g.fillRect(cellX, cellY, cellWidth * scale / 65536, cellHeight * scale / 65536);
                }
            }
        } else if (fadeType % 2 == 1) {
            // After a fade-out ends the whole screen stays black; a finished fade-in draws
            // nothing.
            g.fillRect(0, 0, 240, 320);
        }
    }

    private static void startFlash(int duration) {
        flashing = true;
        flashDone = false;
        flashFrame = 0;
        flashDuration = duration;
    }

    private static void stopFlash() {
        flashing = false;
        flashDone = true;
        flashFrame = -1;
        flashDuration = -1;
    }

    private static void drawFlash(Graphics g) {
        // Only odd frames are filled white, so the screen blinks every other frame.
        if (flashFrame % 2 != 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
        // flashDone turns true after duration + 2 draws but flashing stays set until stopFlash is
        // called.
        if (flashFrame++ > flashDuration) {
            flashDone = true;
        }
    }

    private static void startDelay(int duration) {
        waiting = true;
        waitDone = false;
        waitFrame = 0;
        waitDuration = duration;
    }

    private static void stopDelay() {
        waiting = false;
        waitDone = true;
        waitFrame = -1;
        waitDuration = -1;
    }

    private static void updateDelay() {
        // Same counting as the flash: waitDone is set once the old frame value passes
        // waitDuration, and waiting is cleared only by stopDelay.
        if (waitFrame++ > waitDuration) {
            waitDone = true;
        }
    }

    public static void startShake(int duration) {
        shaking = true;
        shakeDone = false;
        shakeFrame = 0;
        shakeDuration = duration;
    }

    public static void stopShake() {
        shaking = false;
        shakeDone = true;
        shakeFrame = -1;
        shakeDuration = -1;
    }

    /**
     * Must run only after startShake: stopShake leaves shakeFrame at -1, and -1 % 2 is -1 in Java,
     * which is not a valid index.
     */
    private static void drawShake(Graphics g) {
        // Alternating between the two table entries each frame moves the drawing origin back and
        // forth.
        g.translate(shakeOffsetX[shakeFrame % 2], shakeOffsetY[shakeFrame % 2]);
        if (shakeFrame++ > shakeDuration) {
            shakeDone = true;
            g.translate(0, 0);
        }
    }

    /**
     * Returns the first spawned actor in the list, other than kind 4, standing on exactly the same
     * x and y; if the given actor is itself in the list and spawned, it can be the one returned.
     */
    public static Actor findActorAt(Actor actor) {
        for (int index = 0; index < actorCount; index++) {
            Actor other = actors[index];
            if (other.kind != 4 && other.x == actor.x && other.y == actor.y && other.spawned) {
                return other;
            }
        }
        return null;
    }

    private static void setTarget(int stage, int sprite, int y, int unused) {
        // The stage, sprite and y are stored in statics for the scene that setScene(10, 7) starts
        // next.
        stage2 = stage;
        pendingSprite = sprite;
        startY = y;
        Main.canvas.setScene((byte) 10, 7, null);
    }

    /**
     * Shows the skill question with two corner buttons from image 148 and a bar of three counters
     * that slides up into place.
     */
    private static void drawSkillPrompt(Graphics g) {
        if (skillPromptShown) {
            drawFrame(g, 0, boxY, 240, dialogHeight2);
            drawOutlinedString(g, "是否使用技能天遁,消耗1个技能数.", (240 - textFont.stringWidth("是否使用技能天遁,消耗1个技能数.")) / 2, textY);
            drawTile(g, 0, getImage(148), 0, 295, 0, 0, 65, 25);
            drawTile(g, 1, getImage(148), 175, 295, 0, 0, 65, 25);
            g.drawImage(getImage(21), 47, skillBarY - 5, 0);
            g.drawImage(getImage(164), 57, skillBarY, 0);
            g.drawImage(getImage(162), 101, skillBarY, 0);
            g.drawImage(getImage(163), 145, skillBarY, 0);
            // The bar rises 5 pixels per frame until it is at or above y 291.
            if (skillBarY > 291) {
                skillBarY -= 5;
            }
            // Counters are drawn from image 157 using the glyph order "0123456789+X"; animStep is
            // the count that handleSkillPrompt spends.
            drawNumber(g, getImage(157), "" + bombCount, "0123456789+X", 80, skillBarY + 9, 10, 10, 0, 0, 2);
            drawNumber(g, getImage(157), "" + animStep, "0123456789+X", 124, skillBarY + 9, 10, 10, 0, 0, 2);
            drawNumber(g, getImage(157), "" + timer, "0123456789+X", 165, skillBarY + 9, 10, 10, 0, 0, 2);
            return;
        }
        // While hidden the bar is parked at 350, so the next showing slides in from below the
        // screen.
        skillBarY = 350;
    }

    private void handleSkillPrompt() {
        // Mask 64 declines: hp is cleared and scene 38 starts.
        if (isKeyPressed(64)) {
            skillPromptShown = false;
            fadeIn = true;
            hp = 0;
            skillBarY = 340;
            this.setScene((byte) 38, 2, null);
            return;
        }
        // Mask 32 accepts: with a count left, one is spent, combat flags are cleared, Actor.phase
        // is set to 99 and play resumes in scene 10; with none left scene 41 starts.
        if (isKeyPressed(32)) {
            cameraLift = 205;
            skillPromptShown = false;
            if (animStep > 0) {
                animStep--;
                Actor.phase = 99;
                attacking = false;
                fading2 = false;
                cursorDir = 0;
                dialogPadding = 0;
                hp = 0;
                dashHeld = true;
                hp = 0;
                this.setScene((byte) 10, 2, null);
                return;
            }
            this.setScene((byte) 41, 2, null);
        }
    }

    private static void drawBuyPrompt(Graphics g) {
        if (buyPromptShown) {
            drawFrame(g, 0, boxY, 240, dialogHeight2);
            drawOutlinedString(g, "道具不足是否购买", (240 - textFont.stringWidth("道具不足是否购买")) / 2, textY);
            drawTile(g, 0, getImage(148), 0, 295, 0, 0, 65, 25);
            drawTile(g, 1, getImage(148), 175, 295, 0, 0, 65, 25);
        }
    }

    private void handleBuyPrompt() {
        // Mask 64 returns according to buyReturnMode: 0 resumes scene 10, 1 resets the mode to 0
        // and opens scene 38, and any other value only hides the prompt.
        if (isKeyPressed(64)) {
            buyPromptShown = false;
            switch (buyReturnMode) {
                case 0:
                    this.setScene((byte) 10, 2, null);
                    return;
                case 1:
                    buyReturnMode = 0;
                    this.setScene((byte) 38, 2, null);
                    break;
                default:
                    break;
            }
            return;
        }
        // Mask 32 hides the prompt and opens scene 26.
        if (isKeyPressed(32)) {
            buyPromptShown = false;
            this.setScene((byte) 26, 2, null);
        }
    }

    public final void showChoices(int choiceCount, String title, String first, String second, String third, String fourth) {
        this.choiceCount = choiceCount;
        // A new array of choiceCount entries is made each time; only the first four slots can be
        // filled from the arguments.
        this.choices = new String[choiceCount];
        if ((!first.equals("") || first != null) && choiceCount >= 1) {
            this.choices[0] = first;
        }
        if ((!second.equals("") || second != null) && choiceCount >= 2) {
            this.choices[1] = second;
        }
        if ((!third.equals("") || third != null) && choiceCount >= 3) {
            this.choices[2] = third;
        }
        if ((!fourth.equals("") || fourth != null) && choiceCount >= 4) {
            this.choices[3] = fourth;
        }
        // Selection starts at the first choice, and scene 22 with argument 4 shows the menu.
        this.choiceIndex = 0;
        choiceShown = true;
        this.setScene((byte) 22, 4, null);
    }

    /**
     * Dropping the choices array and returning to scene 10 ends the menu.
     */
    private void closeChoices() {
        this.choices = null;
        choiceShown = false;
        this.setScene((byte) 10, 2, null);
    }

    private void updateChoices() {
        // Mask 176 closes the menu; masks 260 and 2056 move the selection up and down.
        if (isKeyPressed(176)) {
            this.closeChoices();
            return;
        }
        if (isKeyPressed(260)) {
            this.choiceIndex--;
            if (this.choiceIndex < 0) {
                // Moving up from the first entry wraps to the last; e.g. with 3 choices index 0
                // becomes 2.
                this.choiceIndex = this.choiceCount - 1;
                return;
            }
        } else if (isKeyPressed(2056)) {
            this.choiceIndex++;
            if (this.choiceIndex > this.choiceCount - 1) {
                // Moving down past the last entry wraps back to 0.
                this.choiceIndex = 0;
            }
        }
    }

    /**
     * With no focus, updateCamera falls back to auto-scroll or keeps the last target.
     */
    private static void clearCamera() {
        cameraX = 0;
        cameraY = 0;
        cameraFocus = null;
    }

    public static void setCameraFocus(Actor focus, boolean snap) {
        // During auto-scroll the current focus is kept, but snap is still applied.
        if (!autoScroll) {
            cameraFocus = focus;
        }
        cameraDirty = snap;
        updateCamera(snap);
    }

    // Follows the focus (or scrolls upwards with the hero), clamps to the bounds
    // and eases the camera towards the target unless snapping.
    private static void updateCamera(boolean snap) {
        if (cameraFocus != null) {
            cameraTargetX = cameraFocus.x;
            cameraTargetY = cameraFocus.y;
        } else if (autoScroll && phase == 10 && hero.timer > 0) {
            cameraTargetX = hero.x;
            // The target moves up scrollSpeed per tick until it reaches cameraLift; the hero is
            // carried along and kept within cameraLift of the target, and savedY is synced to the
            // new y.
            if (cameraTargetY > cameraLift) {
                cameraTargetY -= scrollSpeed;
                if (hero.y > cameraTargetY + cameraLift) {
                    hero.y = cameraTargetY + cameraLift;
                } else {
                    hero.y = hero.y - scrollSpeed;
                }
                if (hero.y < cameraTargetY - cameraLift) {
                    hero.y = cameraTargetY - cameraLift;
                }
                hero.savedY = hero.y;
            } else if (cameraTargetY == cameraLift) {
                if (hero.y > cameraTargetY + cameraLift) {
                    hero.y = cameraTargetY + cameraLift;
                }
                if (hero.y < cameraTargetY - cameraLift) {
                    hero.y = cameraTargetY - cameraLift;
                }
                hero.savedY = hero.y;
            }
        }
        // Subtracting 120, half the screen width, centres the target horizontally; the result is
        // clamped between the minimum and one less than the limit.
        int left = cameraTargetX - 120;
        short minLeft = cameraBounded ? cameraBounds[0] : (short) 0;
        int maxLeft = cameraBounded ? (int) cameraBounds[2] : cameraMaxX - 240;
        if (left < minLeft) {
            left = minLeft;
        } else if (left >= maxLeft) {
            left = maxLeft - 1;
        }
        if (phase == 10) {
            if (scrolling) {
                if (!actionHeld && !attacking2 && !fading2 && !dashHeld) {
                    jumpHeld = false;
                }
                // While scrolling the lift grows by half of speedBonus per tick until it reaches
                // 220.
                if (cameraLift < 220) {
                    cameraLift += speedBonus / 2;
                }
            }
            // jumpHeld stops scrolling and lowers the lift by 8 per tick until it is no more than
            // 120.
            if (jumpHeld) {
                scrolling = false;
                if (cameraLift > 120) {
                    cameraLift -= 8;
                }
            }
        }
        // cameraLift is how far below the top of the view the target sits.
        int top = cameraTargetY - cameraLift;
        short minTop = cameraBounded ? cameraBounds[1] : (short) 0;
        int maxTop = cameraBounded ? (int) cameraBounds[3] : cameraMaxY - 320;
        if (top < minTop) {
            top = minTop;
        } else if (top >= maxTop && (top = maxTop - 1) < 0) {
            top = 0;
        }
        // Each shake tick moves cameraY by 4 up or down, alternating with the parity of the
        // remaining count.
        if (shakeFrames > 0) {
            cameraY += shakeFrames % 2 == 1 ? 4 : -4;
            shakeFrames--;
        }
        // Snapping jumps to the clamped view and rewrites the target from it, so the target
        // matches what the clamp allowed.
        if (snap) {
            cameraX = left;
            cameraY = top;
            cameraTargetX = left + 120;
            cameraTargetY = top + cameraLift;
        } else {
            int dx = left - cameraX;
            int dy = top - cameraY;
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            // The larger axis step is limited to 30 pixels and the other scaled by an 8-bit
            // fixed-point slope; e.g. dx 100, dy 20 gives slope 51, dx 30, dy 5, so cameraX moves
            // 15 and cameraY 5.
            if (absX > absY) {
                if (absX > 30) {
                    int slope = (dy << 8) / dx;
                    dy = (dx = dx > 0 ? 30 : -absY) * slope >> 8;
                }
            } else if (absX < absY && absY > 30) {
                int slope = (dx << 8) / dy;
                dx = (dy = dy > 0 ? 30 : -absY) * slope >> 8;
            }
            // Only half of the x step is applied each tick, while y takes its whole step.
            cameraX += dx / 2;
            cameraY += dy;
        }
        // cameraDirty is set when the wanted left and the actual cameraX are in the same or a
        // neighbouring 4-pixel block.
        if (left >> 2 == cameraX >> 2 || (left >> 2) - 1 == cameraX >> 2 || left >> 2 == (cameraX >> 2) - 1) {
            cameraDirty = true;
        }
    }

    private static void collectGarbage() {
        // System.gc only asks the VM to collect; it may do nothing.
        System.gc();
    }

    // Packs both isometric tile coordinates of a position into one int (first one in the high 16 bits).
    private static int screenToTile(int x, int y) {
        // The position is offset by the map extents, and the y offset also includes half a tile
        // height.
        int worldX = x + cameraMaxX;
        int worldY = y + (cameraMaxY + (tileHeight >> 1));
        int halfWidth = tileWidth >> 1;
        int halfX = worldX >> 1;
        // Example with tileWidth 32: worldX 64 and worldY 48 give halfX 32, so the first
        // coordinate is 80 / 16 = 5 and the second 16 / 16 = 1, returned as (5 << 16) + 1.
        return ((worldY + halfX) / halfWidth << 16) + (worldY - halfX) / halfWidth;
    }

    // Mode 0: positive, 1: negative, 2 and 3: random sign; magnitude in [min, max).
    private static int randomRange(int mode, int min, int max) {
        // Both bounds at or below zero give 0; the non-short-circuit & evaluates both tests.
        if (min <= 0 & max <= 0) {
            return 0;
        }
        int result = 0;
        // The unsigned shift makes value non-negative, so mode 0 stays in [min, max); e.g. min 5,
        // max 10 and value 17 give 17 % 5 + 5 = 7.
        int value = random.nextInt() >>> 1;
        int picked;
        switch (mode) {
            case 0:
                picked = value % (max - min) + min;
                break;
            case 1:
                // Negating value before the remainder gives results from -(max - 1) to -min.
                picked = -value % (max - min) - min;
                break;
            case 2:
                {
                    int next;
                    // Mode 2 takes the sign and the magnitude from one draw; a negative draw has a
                    // remainder of 0 or less, so subtracting min keeps it on the negative side.
                    picked = (next = random.nextInt()) < 0 ? next % (max - min) - min : next % (max - min) + min;
                    break;
                }
            case 3:
                // Mode 3 uses one draw for the sign and a second draw for the magnitude.
                picked = random.nextInt() < 0 ? random.nextInt() % (max - min) - min : random.nextInt() % (max - min) + min;
                break;
            default:
                return result;
        }
        result = picked;
        return result;
    }
}
