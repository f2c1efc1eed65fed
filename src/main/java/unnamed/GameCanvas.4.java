/*
 * Runs a score screen that counts each end-of-level total up digit by digit and then shows rating
 * tiles, plus two input handlers that leave that screen. All state lives in shared static fields
 * and carries from one paint or update to the next: lastKey, stage, scrollSpeed, hitFlash,
 * pauseTicks and digitArray. While lastKey is 0, each paintScore call moves the count-up forward
 * by exactly one step, so the animation runs at the repaint rate. The update methods only read
 * input. The first key press sets lastKey to 1, and paintScore then jumps straight to the settled
 * picture. A later press tested with isKeyPressed(64) or isKeyPressed(32) saves, unloads and
 * switches scene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The handlers and paintScore keep all their progress in static fields, not instance fields, so
 * every instance shares one score screen's state.
 */
public final class GameCanvas extends Canvas implements Runnable, InputHandler {
    //Fields
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean running;
    public static boolean paused;
    public static boolean confirmed;
    public static boolean fade;
    public static boolean flash;
    /**
     * This is the score before the bonus. The shown bonus is baseScore * (100 + animframe / 2) /
     * 100. The product is formed before the division, so it must fit in an int.
     */
    public static int baseScore;
    /**
     * This array is indexed by level - 1. Its entry is compared strictly against the two Map.sizes
     * thresholds of that level to choose the drawTile argument for each rating tile.
     */
    public static int[] cellValues;
    /**
     * This array is indexed by level - 1 and read only in settled mode. When the entry is false,
     * all three rating tiles get drawTile argument 1, whatever cellValues holds.
     */
    public static boolean[] flags;
    public static int bonusTotal;
    /**
     * This is the fourth counted total, shown in the larger glyphs at y 162. It also sets the
     * bonus: every 2 points add 1 percent to baseScore, so 40 gives 120 percent and 41 also gives
     * 120 percent.
     */
    public static int animframe;
    /**
     * This is the total counted up third, on the row at y 132.
     */
    public static int incorrectCount;
    /**
     * This is the total counted up second, on the row at y 112. It is used only as a number here.
     */
    public static int cursorX;
    /**
     * This is the first total counted up, on the row at y 91.
     */
    public static int correctCount;
    public static String message;
    public int timer;
    /**
     * parseDigits refills this array on every paint from the total that is counting now. Entry 0
     * sits at x 165 (x 145 for the fourth total), and each later entry sits 18 pixels further
     * left.
     */
    public static int[] digitArray;
    /**
     * This is the provisional value of the digit now rolling. It rises by one per paint from 0
     * until it equals digitArray[scrollSpeed], then drops back to 0 for the next digit.
     */
    public static int hitFlash;
    /**
     * This is the screen mode shared by paintScore and both handlers. It is 0 while totals are
     * still counting and 1 once a key press has skipped to the settled display, which waits for an
     * exit key.
     */
    public static byte lastKey;
    /**
     * This value eases up to 10 during stage 7 and is never raised past 10.
     */
    public static int offsetY;
    /**
     * This is the delay counter for stages 5 and 6. Each of those stages holds for 11 paints,
     * because the counter must exceed 10 before it is reset.
     */
    public static int pauseTicks;
    /**
     * This is the index into digitArray of the digit now rolling. Once it equals
     * digitArray.length, the current total is finished.
     */
    public static int scrollSpeed;
    /**
     * This is the count-up step. Stages 0 to 4 count the five totals in turn, 5 and 6 reveal
     * rating tiles with a pause, and 7 is the last animated picture.
     */
    public static int stage;
    /**
     * This level is 1-based. Every lookup uses level - 1 into Map.patterns, Map.sizes, cellValues
     * and flags, so it must be at least 1. updateLevelState never raises it above 25.
     */
    public static int level;
    /**
     * Both handlers set this to 205 before every scene change.
     */
    public static int cameraLift;

    /**
     * This handler needs two presses. The first press of any key only ends the count-up. A later
     * isKeyPressed(64) or isKeyPressed(32) does the same bookkeeping and differs only in the scene
     * it opens.
     */
    private void updateTitleState() {
        if (GameCanvas.lastKey == 0) {
            // Setting lastKey makes the next paint take the settled branch. Because of the return
            // and the else-if, the exit keys are first tested on a later update, so one press
            // cannot both skip and exit.
            if (anyKeyPressed()) {
                GameCanvas.lastKey = 1;
                return;
            }
        } else if (GameCanvas.lastKey == 1) {
            if (isKeyPressed(64)) {
                GameCanvas.cameraLift = 205;
                // This recomputes the bonus that stage 4 displays and stores it before the unload
                // and save calls. For example, baseScore 1200 with animframe 41 gives 1200 * 120 /
                // 100 = 1440, since 41 / 2 truncates to 20.
                GameCanvas.bonusTotal = GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100;
                // Here unloadLevel runs before saveRecord, the reverse of updateLevelState. Both
                // run before setScene.
                unloadLevel();
                saveRecord();
                setScene((byte) 100, 7, null);
                return;
            }
            if (isKeyPressed(32)) {
                GameCanvas.cameraLift = 205;
                GameCanvas.bonusTotal = GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100;
                unloadLevel();
                saveRecord();
                setScene((byte) 10, 6, null);
                return;
            }
        }
    }

    /**
     * This uses the same two-press pattern but leaves bonusTotal untouched. The 64 exit moves on
     * to the next level with a sound change, and the 32 exit reloads sprites and opens the same
     * scene as the title handler's 32 exit.
     */
    private void updateLevelState() {
        if (GameCanvas.lastKey == 0) {
            if (anyKeyPressed()) {
                GameCanvas.lastKey = 1;
                return;
            }
        } else if (GameCanvas.lastKey == 1) {
            if (isKeyPressed(64)) {
                GameCanvas.cameraLift = 205;
                // saveRecord runs while level still holds the finished level, because the
                // increment comes later on this path.
                saveRecord();
                unloadLevel();
                handleEvent((byte) 10);
                stopAllSounds();
                playSound(0, -1);
                // The cap keeps level - 1 at most 24 in the array lookups. Finishing level 25
                // leaves level at 25, so scene 34 gets the same level again.
                if (GameCanvas.level < 25) {
                    GameCanvas.level++;
                }
                setScene((byte) 34, 3, null);
                return;
            } else if (isKeyPressed(32)) {
                GameCanvas.cameraLift = 205;
                saveRecord();
                unloadLevel();
                // Unlike the 64 exit, this path calls loadSprites after unloadLevel and never
                // changes level.
                loadSprites();
                setScene((byte) 10, 6, null);
                return;
            }
        }
    }

    // Result screen: counts each total up digit by digit, one stage after another, then draws the rating tiles.
    private static void paintScore(Graphics g) {
        // The backdrop is drawn on every paint. The three row labels come from Map.patterns for
        // the current level and line up with the count rows at y 94, 112 and 132.
        g.drawImage(getImage(110), 32, 56, 0);
        g.drawImage(getImage(3), 67, 0, 0);
        g.drawImage(getImage(Map.patterns[GameCanvas.level - 1][0]), 52, 94, 0);
        g.drawImage(getImage(Map.patterns[GameCanvas.level - 1][1]), 52, 112, 0);
        g.drawImage(getImage(Map.patterns[GameCanvas.level - 1][2]), 52, 132, 0);
        g.drawImage(getImage(155), 49, 155, 0);
        g.drawImage(getImage(185), 49, 195, 0);

        // lastKey picks the mode. 0 runs one count-up step, 1 draws everything settled, and any
        // other value draws only the backdrop and the bottom cells.
        switch (GameCanvas.lastKey) {
            case 0:
                // Every stage block ends in break, so each paint handles one stage. A finished
                // stage sets the next stage number, and that stage is first drawn on the following
                // paint.
                if (GameCanvas.stage == 0) {
                    // parseDigits runs on every paint, so digitArray always reflects correctCount
                    // as it is at that moment.
                    parseDigits(new StringBuffer().append("").append(GameCanvas.correctCount).toString());
                    // The X glyph from the same strip is placed at x 105, between the row label
                    // and the count.
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);

                    // When all digits have settled, the whole number is drawn right-aligned at x =
                    // 185 - length * 18, so a two-digit total starts at 149. Then the counters are
                    // cleared for stage 1.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 90, 16, 21, 0, 0, 0);
                        GameCanvas.stage = 1;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    int inner_loop;
                    // Only positions up to scrollSpeed are drawn, and later positions are still
                    // blank. The rolling position shows hitFlash, and earlier positions show their
                    // final digit.
                    for (inner_loop = 0; inner_loop < GameCanvas.digitArray.length; ++inner_loop) {
                        if (inner_loop > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        // While a digit is still rolling, its provisional value goes at the slot
                        // for scrollSpeed. This happens on every pass of the loop, always at the
                        // same spot.
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 91, 16, 21, 0, 0, 0);
                        }

                        // Settled digits are those with an index below scrollSpeed, plus the
                        // current one on the paint where its roll reaches the target.
                        if (inner_loop < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[inner_loop]).toString(), "0123456789+X", 165 - inner_loop * 18, 91, 16, 21, 0, 0, 0);
                        }
                    }
                    // This return keeps the digitArray[scrollSpeed] reads that follow inside the
                    // array.
                    if (GameCanvas.scrollSpeed >= GameCanvas.digitArray.length) {
                        break;
                    }
                    // The count advances one step per paint. For digitArray {0, 3}: index 0
                    // settles on the first paint, index 1 shows 0, 1, 2, 3 and settles on the
                    // fourth, and the next paint sees scrollSpeed == 2 and moves on. That is six
                    // paints, the sum of (digit + 1) plus one.
                    if (GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        GameCanvas.hitFlash = 0;
                        ++GameCanvas.scrollSpeed;
                        break;
                    }
                    if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        ++GameCanvas.hitFlash;
                        break;
                    }
                    break;
                }

                // Stage 1 repeats the same count-up for cursorX on the row at y 112, while the
                // finished first total stays drawn.
                if (GameCanvas.stage == 1) {
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    parseDigits(new StringBuffer().append("").append(GameCanvas.cursorX).toString());
                    // When cursorX has finished, both completed rows are drawn right-aligned and
                    // the counters reset for stage 2.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        GameCanvas.stage = 2;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    // This loop uses the same rolling rule as stage 0, with the slots moved to the
                    // y 112 row.
                    for (int inner_loop = 0; inner_loop < GameCanvas.digitArray.length; ++inner_loop) {
                        if (inner_loop > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 112, 16, 21, 0, 0, 0);
                        }

                        if (inner_loop < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[inner_loop]).toString(), "0123456789+X", 165 - inner_loop * 18, 112, 16, 21, 0, 0, 0);
                        }
                    }
                    if (GameCanvas.scrollSpeed >= GameCanvas.digitArray.length) {
                        break;
                    }
                    // This step rule is the same as stage 0: settle and advance when the roll
                    // matches the digit, otherwise raise the roll by one.
                    if (GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        GameCanvas.hitFlash = 0;
                        ++GameCanvas.scrollSpeed;
                        break;
                    }
                    if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        ++GameCanvas.hitFlash;
                        break;
                    }
                    break;
                }

                // Stage 2 counts incorrectCount on the third row. It redraws the first two
                // finished totals and their X glyphs on every paint.
                if (GameCanvas.stage == 2) {
                    parseDigits(new StringBuffer().append("").append(GameCanvas.incorrectCount).toString());
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    // When all three upper totals are complete, they are drawn together and the
                    // screen moves to stage 3.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                        GameCanvas.stage = 3;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    for (int inner_loop = 0; inner_loop < GameCanvas.digitArray.length; ++inner_loop) {
                        if (inner_loop > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 136, 16, 21, 0, 0, 0);
                        }

                        if (inner_loop < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[inner_loop]).toString(), "0123456789+X", 165 - inner_loop * 18, 136, 16, 21, 0, 0, 0);
                        }
                    }
                    if (GameCanvas.scrollSpeed >= GameCanvas.digitArray.length) {
                        break;
                    }
                    if (GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        GameCanvas.hitFlash = 0;
                        ++GameCanvas.scrollSpeed;
                        break;
                    }
                    if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        ++GameCanvas.hitFlash;
                        break;
                    }
                    break;
                }
                // Stage 3 counts animframe in the larger 19x22 glyphs from image 156 at y 162. Its
                // rolling slots start at x 145, while the finished number is aligned at 165 -
                // length * 18.
                if (GameCanvas.stage == 3) {
                    parseDigits(new StringBuffer().append("").append(GameCanvas.animframe).toString());
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    // Finishing animframe also draws it in its final position before stage 4
                    // begins the bonus count.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                        GameCanvas.stage = 4;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    // This loop uses the same digit-by-digit rule as the earlier stages, with the
                    // larger glyph image and the slot origin shifted 20 pixels left.
                    for (int inner_loop = 0; inner_loop < GameCanvas.digitArray.length; ++inner_loop) {
                        if (inner_loop > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(156), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 145 - GameCanvas.scrollSpeed * 18, 162, 19, 22, 0, 0, 0);
                        }

                        if (inner_loop < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(156), new StringBuffer().append("").append(GameCanvas.digitArray[inner_loop]).toString(), "0123456789+X", 145 - inner_loop * 18, 162, 19, 22, 0, 0, 0);
                        }
                    }
                    if (GameCanvas.scrollSpeed >= GameCanvas.digitArray.length) {
                        break;
                    }
                    if (GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        GameCanvas.hitFlash = 0;
                        ++GameCanvas.scrollSpeed;
                        break;
                    }
                    if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        ++GameCanvas.hitFlash;
                        break;
                    }
                    break;
                }
                if (GameCanvas.stage == 4) {
                    // Stage 4 counts up the bonus, using the same formula updateTitleState stores
                    // in bonusTotal. For example, baseScore 500 with animframe 10 gives 500 * 105
                    // / 100 = 525.
                    parseDigits(new StringBuffer().append("").append(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).toString());
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                    // When the bonus has finished, all five totals are drawn in final form and
                    // stage 5 starts the tile reveal.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                        // The bonus is right-aligned on the bottom row at y 195, using the same
                        // 185 - length * 18 rule as the upper rows.
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                        GameCanvas.stage = 5;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    for (int inner_loop = 0; inner_loop < GameCanvas.digitArray.length; ++inner_loop) {
                        if (inner_loop > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 195, 16, 21, 0, 0, 0);
                        }

                        if (inner_loop < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[inner_loop]).toString(), "0123456789+X", 165 - inner_loop * 18, 195, 16, 21, 0, 0, 0);
                        }
                    }
                    if (GameCanvas.scrollSpeed >= GameCanvas.digitArray.length) {
                        break;
                    }
                    // Same stepping as before. The only change is the row, which is the bonus row
                    // at y 195.
                    if (GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        GameCanvas.hitFlash = 0;
                        ++GameCanvas.scrollSpeed;
                        break;
                    }
                    if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                        ++GameCanvas.hitFlash;
                        break;
                    }
                    break;
                } else if (GameCanvas.stage == 5) {
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                    drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    // pauseTicks is reset whenever a pause ends, so stage 6 gets its own full 11
                    // paints.
                    ++GameCanvas.pauseTicks;
                    if (GameCanvas.pauseTicks > 10) {
                        GameCanvas.stage = 6;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        GameCanvas.pauseTicks = 0;
                        break;
                    }
                    break;
                } else if (GameCanvas.stage == 6) {
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                    drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    // The tile at x 65 is drawn a second time only when this level's cellValues
                    // entry exceeds Map.sizes[level - 1][1]. The x 102 tile that follows is drawn
                    // in every case.
                    if (GameCanvas.cellValues[GameCanvas.level - 1] > Map.sizes[GameCanvas.level - 1][1]) {
                        drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    }
                    drawTile(g, 0, getImage(180), 102, 221, 0, 0, 37, 36);
                    ++GameCanvas.pauseTicks;
                    if (GameCanvas.pauseTicks > 10) {
                        GameCanvas.stage = 7;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        GameCanvas.pauseTicks = 0;
                        break;
                    }
                    break;
                } else if (GameCanvas.stage == 7) {
                    // In stage 7 all numbers and the first tile stay fixed, while the second and
                    // third tiles depend on the thresholds.
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                    drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    // Both comparisons are strict. With thresholds {50, 80}, a value of 60 gives
                    // arguments 0 then 1, 90 gives 0 and 0, and 50, 80 or 30 give 1 and 1. flags
                    // is not read in this stage.
                    if (GameCanvas.cellValues[GameCanvas.level - 1] > Map.sizes[GameCanvas.level - 1][0] && GameCanvas.cellValues[GameCanvas.level - 1] < Map.sizes[GameCanvas.level - 1][1]) {
                        drawTile(g, 0, getImage(180), 102, 221, 0, 0, 37, 36);
                        drawTile(g, 1, getImage(180), 139, 221, 0, 0, 37, 36);
                    } else if (GameCanvas.cellValues[GameCanvas.level - 1] > Map.sizes[GameCanvas.level - 1][1]) {
                        drawTile(g, 0, getImage(180), 102, 221, 0, 0, 37, 36);
                        drawTile(g, 0, getImage(180), 139, 221, 0, 0, 37, 36);
                    } else {
                        drawTile(g, 1, getImage(180), 102, 221, 0, 0, 37, 36);
                        drawTile(g, 1, getImage(180), 139, 221, 0, 0, 37, 36);
                    }
                    // offsetY rises by 10 per paint and is clamped at 10. From 0 it reaches 10 in
                    // one paint. From -5 it goes to 5, then 15 is clamped to 10, and after that it
                    // stays there.
                    if (GameCanvas.offsetY < 10) {
                        GameCanvas.offsetY += 10;
                        if (GameCanvas.offsetY > 10) {
                            GameCanvas.offsetY = 10;
                        }
                    }
                    // Image 20 at (50, 10) appears only on the last animated stage and in settled
                    // mode.
                    g.drawImage(getImage(20), 50, 10, 0);
                    break;
                }
                break;
            // Settled mode draws every final number at once, with no parseDigits call and no stage
            // changes. Skipping at any point therefore shows the complete totals right away.
            case 1:
                drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                drawNumber(g, getImage(156), String.valueOf(GameCanvas.animframe), "0123456789+X", 165 - String.valueOf(GameCanvas.animframe).length() * 18, 162, 19, 22, 0, 0, 0);
                drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animframe / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                // The three rating tiles sit at x 65, 102 and 139, each 37 pixels apart (65 + i *
                // 37).
                for (int inner_loop = 0; inner_loop < 3; ++inner_loop) {
                    // When flags for this level is false, every slot is drawn with argument 1
                    // regardless of cellValues.
                    if (GameCanvas.flags[GameCanvas.level - 1]) {
                        // With flags true: a value below sizes[0] gives arguments 0, 1, 1, a value
                        // strictly between the thresholds gives 0, 0, 1, and a value above
                        // sizes[1] gives 0, 0, 0. A value equal to either threshold matches none
                        // of these, so no tile is drawn in that slot.
                        if (GameCanvas.cellValues[GameCanvas.level - 1] < Map.sizes[GameCanvas.level - 1][0]) {
                            if (inner_loop == 0) {
                                drawTile(g, 0, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                            if (inner_loop == 1) {
                                drawTile(g, 1, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                            if (inner_loop == 2) {
                                drawTile(g, 1, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                        } else if (GameCanvas.cellValues[GameCanvas.level - 1] > Map.sizes[GameCanvas.level - 1][0] && GameCanvas.cellValues[GameCanvas.level - 1] < Map.sizes[GameCanvas.level - 1][1]) {
                            if (inner_loop == 0) {
                                drawTile(g, 0, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                            if (inner_loop == 1) {
                                drawTile(g, 0, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                            if (inner_loop == 2) {
                                drawTile(g, 1, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                            }
                        } else if (GameCanvas.cellValues[GameCanvas.level - 1] > Map.sizes[GameCanvas.level - 1][1]) {
                            drawTile(g, 0, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                        }
                    } else {
                        drawTile(g, 1, getImage(180), 65 + inner_loop * 37, 221, 0, 0, 37, 36);
                    }
                }
                // The same image as at the end of stage 7, so the settled picture matches the end
                // of the animation.
                g.drawImage(getImage(20), 50, 10, 0);
                break;
            default:
                break;
        }

        // These two 81x20 cells from image 121 are drawn in every mode, including lastKey values
        // other than 0 and 1. The left cell uses argument 2 at x 0.
        drawTile(g, 2, getImage(121), 0, 300, 0, 0, 81, 20);
        // The right cell uses argument 0 at x 159 and spans to x 240, on the same y 300 row as the
        // left one.
        drawTile(g, 0, getImage(121), 159, 300, 0, 0, 81, 20);
    }
}
