/*
 * Draws a results screen on a MIDP Canvas that reveals a series of tallies one row at a time,
 * counting each digit up from zero before it shows the final figures and slides an image into
 * place. All of the state is held in public static fields: the values to show (correctCount,
 * cursorX, incorrectCount, animFrame, baseScore), the phase counter stage, the digit cursor
 * scrollSpeed, the running digit hitFlash and the slide position offsetY. drawResults renders one
 * frame on each call and advances those counters itself, so the reveal moves forward only as often
 * as it is called. lastKey chooses between the staged count-up (0) and an immediate full display
 * (1). bonusEnabled chooses between two layouts that share the same counting rules and differ only
 * in where some glyphs sit. The tile strips along the bottom are drawn after either path.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every results field is static, so all instances share one reveal in progress, and any code that
 * restarts the screen resets it for all of them.
 */
public final class GameCanvas extends Canvas implements Runnable, InputHandler {

    /**
     * The arguments 0, 0 and 8 are the MIDP Font constants FACE_SYSTEM, STYLE_PLAIN and
     * SIZE_SMALL. drawResults does not use this font.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static boolean modeFlag;

    // Results screen state
    public static int baseScore;
    /**
     * Chooses the layout. When true, the X markers are drawn at x 95 and the fourth row counts
     * from x 145. When false, the markers are at x 105 and the fourth row counts from x 165.
     */
    public static boolean bonusEnabled;
    /**
     * The value of the fourth row, drawn with image 156 instead of 32. Half of it, rounded down,
     * is also the percentage added to baseScore, so 30 and 31 both add 15 percent.
     */
    public static int animFrame;
    /**
     * The value of the third row, revealed in stage 2 at y 132.
     */
    public static int incorrectCount;
    /**
     * The value of the second row, revealed in stage 1 at y 112. It is only read here.
     */
    public static int cursorX;
    /**
     * The value of the first row, revealed in stage 0 at y 90.
     */
    public static int correctCount;
    /**
     * Digit targets for the row being revealed, read right after each parseDigits call. During the
     * count-up, entry i is drawn at x 165 - i * 18, or 145 - i * 18 for the fourth row in the
     * bonus layout.
     */
    public static int[] digitArray;
    /**
     * The running value of the digit being counted. It rises by one per call from 0 until it
     * equals digitArray[scrollSpeed], and then it resets to 0. It only ever moves upward, so each
     * target must be 0 or more. A target below 0 matches neither step branch, and the row would
     * never advance.
     */
    public static int hitFlash;
    /**
     * A value of 0 runs the staged count-up. A value of 1 draws every final value at once with
     * image 182 fixed at y 10. Any other value draws only the static images and the bottom tiles.
     */
    public static byte lastKey;
    /**
     * The vertical position of image 182 in stage 5. Each call raises it by 10 and caps it at 10,
     * so a start of -30 reaches 10 after four calls.
     */
    public static int offsetY;
    /**
     * The index in digitArray of the position being counted. When it equals digitArray.length, the
     * current row is complete and the next call hands over to the next stage.
     */
    public static int scrollSpeed;
    /**
     * Selects which row is being revealed: 0 to 3 are the four count rows, 4 is the total, and 5
     * means everything is shown and image 182 slides in. The code here only ever moves it forward
     * by one, so returning to an earlier row requires code outside drawResults to reset it.
     */
    public static int stage;
    /**
     * A 1-based index into GameTables.patterns. Each row of patterns needs at least three entries,
     * and level 0 would index -1 and throw ArrayIndexOutOfBoundsException.
     */
    public static int level;

    // Results screen: each value is counted up digit by digit, then the next one starts
    private static void drawResults(Graphics gfx) {
        // The backdrop images are drawn first, on every call, so all numbers drawn later appear on
        // top of them.
        gfx.drawImage(getImage(110), 32, 56, 0);
        gfx.drawImage(getImage(4), 67, 0, 0);
        // Three images chosen per level are stacked at y 94, 112 and 132, beside the three count
        // rows.
        gfx.drawImage(getImage(GameTables.patterns[level - 1][0]), 52, 94, 0); 
        gfx.drawImage(getImage(GameTables.patterns[level - 1][1]), 52, 112, 0);
        gfx.drawImage(getImage(GameTables.patterns[level - 1][2]), 52, 132, 0);
        gfx.drawImage(getImage(155), 49, 155, 0);
        gfx.drawImage(getImage(185), 52, 195, 0);

        // Bonus layout: the X markers sit at x 95, and the fourth row counts from x 145.
        if(bonusEnabled) {
            switch(lastKey) {
            case 0: 
                // Stage 0 counts up correctCount. digitArray is rebuilt from the value on every
                // call rather than kept between calls.
                if(stage == 0) {
                    parseDigits(correctCount + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    // While digit positions remain, draw the settled digits and the one in
                    // progress. Once scrollSpeed reaches the array length, the else branch draws
                    // the whole value right-aligned and moves on to stage 1.
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            // Only positions up to scrollSpeed are drawn, so positions not yet
                            // reached stay blank.
                            if(i <= scrollSpeed) {
                                // While the current digit is still below its target, its spot
                                // shows the running hitFlash. The check sits inside the loop, so
                                // it draws the same thing at the same spot once for each visited
                                // position.
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 94, 16, 21, 0, 0, 0);
                                }

                                // Settled positions show their final digits, and on the call where
                                // the counter reaches its target, so does the current one. For
                                // example, targets [3,1] with scrollSpeed 1 and hitFlash 0 draw 3
                                // at x 165 and 0 at x 147.
                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 94, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        // Each call takes one step. A digit of value d takes d + 1 calls: it shows
                        // 0, 1, ..., d, and the call where it equals d moves on. Targets [4,2]
                        // therefore finish in 5 + 3 = 8 calls, plus one more call for the stage
                        // change.
                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        // The completion call draws the marker and the full value. The value
                        // starts at x 185 - length * 18, so longer numbers start further left: 42
                        // starts at x 149, and 7 starts at x 167.
                        drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        // The next stage reuses scrollSpeed and hitFlash for its own row, so both
                        // must return to 0 here. Otherwise the next row would start mid-count.
                        stage = 1;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 1) {
                    // Rows that are already finished are redrawn at full value on every call so
                    // they stay on screen next to the row that is counting.
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    // The second row counts up cursorX at y 112 with the same step rules as stage
                    // 0.
                    parseDigits(cursorX + "");
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 112, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 112, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        // On completion the second value is drawn right-aligned at y 112, and the
                        // row hands over to stage 2.
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        stage = 2;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 2) {
                    // The third row counts up incorrectCount at y 132.
                    parseDigits(incorrectCount + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    // Same step rules as above. Only the y position of the digits changes, to 132.
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 132, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 132, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        // On completion the third value is drawn right-aligned. For example, 5
                        // starts at x 185 - 18 = 167.
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        stage = 3;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 3) {
                    // The fourth row counts up animFrame with image 156 and the 19, 22 pair
                    // instead of image 32 with 16, 21. In this layout its digits start from x 145.
                    parseDigits(animFrame + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 136, 16, 21, 0, 0, 0);
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    // The running digit for the fourth row is drawn at x 145 -
                                    // scrollSpeed * 18 and y 158.
                                    drawNumber(gfx, getImage(156), hitFlash + "", "0123456789+X", 145 - scrollSpeed * 18, 158, 19, 22, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(156), digitArray[i] + "", "0123456789+X", 145 - i * 18, 158, 19, 22, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        // The final fourth-row value starts at x 165 - length * 18 and y 162, so a
                        // value of 30 starts at x 129.
                        drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                        stage = 4;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 4) {
                    // The total applies animFrame / 2 as a percentage using integer division at
                    // each step. baseScore 1000 with animFrame 30 gives 1000 * 115 / 100 = 1150.
                    // baseScore 999 gives 114885 / 100 = 1148, with the remainder dropped.
                    parseDigits(baseScore * (100 + animFrame / 2) / 100 + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                    // While the total counts up, this call draws the fourth row with a start of
                    // 185 - length * 18 at y 158. The completion and stage 5 calls use 165 -
                    // length * 18 at y 162 instead.
                    drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 185 - (animFrame + "").length() * 18, 158, 19, 22, 0, 0, 0);
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    // The total's running digit is drawn at y 195, using image 32
                                    // again.
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 195, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 195, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        // stage is set to 5 before the final draw. Nothing later in this call
                        // reads stage, so this order does not change the current frame.
                        stage = 5;
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                        // The total is computed here from the same expression as in parseDigits
                        // above, so the final figure matches the digits that were counted.
                        drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                    }
                } else if(stage == 5) {
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                    // Slides image 182 toward y 10, adding 10 per call and clamping at 10. Once
                    // offsetY reaches 10 it stays there.
                    if(offsetY < 10) {           
                        offsetY += 10;
                        if(offsetY > 10) {
                            offsetY = 10;
                        }
                    }

                    // Drawn last within the stage, so the image sits on top of the rows.
                    gfx.drawImage(getImage(182), 59, offsetY, 0);
                }
                break;
            // Skips the animation. Every row appears at its final value and image 182 is already
            // at y 10. stage, scrollSpeed, hitFlash and offsetY are left unchanged.
            case 1: 
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 132, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 90, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 95, 112, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                gfx.drawImage(getImage(182), 59, 10, 0);
                break;
            // Any other lastKey value draws no numbers, only the backdrop and the bottom tiles.
            default: 
            }
        } else{
            // no bonus condition
            switch(lastKey) {
            case 0: 
                if(stage == 0) {
                    // Stage 0 of this layout counts up correctCount. Its running digits are drawn
                    // at y 90, the same height as its final value.
                    parseDigits(correctCount + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    // As in the bonus layout, digits settle one position at a time. Position i is
                    // drawn at x 165 - i * 18.
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 90, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 90, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        // Each digit of value d takes d + 1 calls. A 0 digit settles in a single
                        // call.
                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        // Hand over to stage 1 with both counters cleared, because the next row
                        // counts from its first position.
                        stage = 1;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 1) {
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    // The second row counts up cursorX at y 112.
                    parseDigits(cursorX + "");
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 112, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 112, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        // Moves on to the third row only after the second row's full value has
                        // been drawn once.
                        stage = 2;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 2) {
                    // The third row counts up incorrectCount at y 132.
                    parseDigits(incorrectCount + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 132, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 132, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        // Moves on to the fourth row with the counters cleared.
                        stage = 3;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 3) {
                    // The fourth row counts up animFrame with image 156.
                    parseDigits(animFrame + "");
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    // In this layout the running digit is drawn at x 165 -
                                    // scrollSpeed * 18 and y 158.
                                    drawNumber(gfx, getImage(156), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 158, 19, 22, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(156), digitArray[i] + "", "0123456789+X", 165 - i * 18, 158, 19, 22, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        // On completion the fourth value starts at x 185 - length * 18 and y 158.
                        // For example, 30 starts at x 149.
                        drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 185 - (animFrame + "").length() * 18, 158, 19, 22, 0, 0, 0);
                        stage = 4;
                        scrollSpeed = 0;
                        hitFlash = 0;
                    }
                } else if(stage == 4) {
                    // The same bonus formula as in the other layout: baseScore 200 with animFrame
                    // 10 gives 200 * 105 / 100 = 210.
                    parseDigits(baseScore * (100 + animFrame / 2) / 100 + "");
                    // During the total's count this marker is drawn at y 136. Every other call
                    // draws the third-row marker at y 132.
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 136, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 185 - (animFrame + "").length() * 18, 158, 19, 22, 0, 0, 0);
                    if(scrollSpeed != digitArray.length) {
                        for(int i = 0; i < digitArray.length; ++i) {
                            if(i <= scrollSpeed) {
                                if(hitFlash < digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), hitFlash + "", "0123456789+X", 165 - scrollSpeed * 18, 195, 16, 21, 0, 0, 0);
                                }

                                if(i < scrollSpeed || hitFlash == digitArray[scrollSpeed]) {
                                    drawNumber(gfx, getImage(32), digitArray[i] + "", "0123456789+X", 165 - i * 18, 195, 16, 21, 0, 0, 0);
                                }
                            }
                        }

                        if(scrollSpeed < digitArray.length) {
                            if(hitFlash == digitArray[scrollSpeed]) {
                                hitFlash = 0;
                                ++scrollSpeed;
                            } else if(hitFlash < digitArray[scrollSpeed]) {
                                ++hitFlash;
                            }
                        }
                    } else {
                        // The last count is finished, so the next call enters stage 5 and only
                        // redraws values and slides the image.
                        stage = 5;
                        drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                        drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                    }
                } else if(stage == 5) {
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                    // Any offsetY below 144 is raised by 10 and then capped at 10. A value from 10
                    // to 143 snaps to 10 in one call, and a negative start climbs by 10 per call.
                    // A value of 144 or more is left as it is.
                    if(offsetY < 144) {
                        offsetY += 10;
                        if(offsetY > 10) {
                            offsetY = 10;
                        }
                    }

                    // Drawn at the clamped offsetY, on top of the final rows.
                    gfx.drawImage(getImage(182), 59, offsetY, 0);
                }
                break;
            // Immediate full display for this layout. Image 182 is placed at y 10 without touching
            // offsetY.
            case 1: 
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), correctCount + "", "0123456789+X", 185 - (correctCount + "").length() * 18, 90, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), cursorX + "", "0123456789+X", 185 - (cursorX + "").length() * 18, 112, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(32), incorrectCount + "", "0123456789+X", 185 - (incorrectCount + "").length() * 18, 132, 16, 21, 0, 0, 0);
                drawNumber(gfx, getImage(156), animFrame + "", "0123456789+X", 165 - (animFrame + "").length() * 18, 162, 19, 22, 0, 0, 0);
                drawNumber(gfx, getImage(32), baseScore * (100 + animFrame / 2) / 100 + "", "0123456789+X", 185 - (baseScore * (100 + animFrame / 2) / 100 + "").length() * 18, 195, 16, 21, 0, 0, 0);
                gfx.drawImage(getImage(182), 59, 10, 0);
            // Case 1 falls through into this empty default, which draws nothing more.
            default: 
            }
       }

        // overlay
        for(int i = 0; i < 3; ++i) {
            // These tiles are drawn after the switch, so they appear in every mode and on top of
            // the numbers.
            drawTile(gfx, 1, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
        }

        // Image 121 is drawn twice at y 300, once at x 0 with 2 as the second argument and once at
        // x 159 with 1.
        drawTile(gfx, 2, getImage(121), 0, 300, 0, 0, 81, 20);
        drawTile(gfx, 1, getImage(121), 159, 300, 0, 0, 81, 20);
    }
}
