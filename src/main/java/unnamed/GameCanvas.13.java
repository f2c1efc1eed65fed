/*
 * Turns key events into per-frame key bit masks, draws sprites, sheet tiles, zero-padded digit
 * strings and wrapped text with Graphics-style anchors, depth-orders sprites, and stores a
 * four-int save record. keyPressed and keyReleased only set or clear bits in lastKey2.
 * updateKeyState samples getLastKey() and derives press and release edges by comparing with the
 * previous sample, so it must run exactly once per frame. Every drawing helper goes through
 * computeAnchorOffset, which packs the x and y anchor offsets into one int. setState switches a
 * set of mode flags that exclude each other, and applyItemEffect changes counters and flags2 and
 * then persists flags2 through saveScores, which loadScores reads back field for field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, GameListener {

    /**
     * Face 0, style 0 and size 8 are the Font constants for the system face, plain style and small
     * size.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static final int screenWidth;
    public static boolean paused;
    public static boolean running;
    public static int bombCount;
    public static int timer;
    public static int animStep;
    public static boolean fireHeld;
    public static boolean attacking;
    public static boolean attacking2;
    public static boolean inOver;
    public static boolean blinking;
    public static boolean confirmed;
    public static boolean jumpHeld;
    public static boolean actionHeld;
    public static boolean bombHeld;
    public static int dialogPadding;
    public static Image backBuffer;
    public static Graphics screenGraphics;
    public int animCounter;
    public int lastInput;
    public int slideDone;
    public int slideOffsetRight;
    public static byte cursorDir = 0;
    public static byte stepCount = 0;
    public int actionCode;
    public int currentSlot;
    public static boolean useDepthSort;
    public static Random random;
    /**
     * Mask sampled on the latest updateKeyState call; it becomes the previous frame's mask on the
     * next call.
     */
    public static int keysHeld;
    public static int keysPressed;
    /**
     * Despite the name, this holds the bits that were down on the previous sample and are up now,
     * which is a release edge.
     */
    public static int heldKeys;
    public static int doubleTapKeys;
    /**
     * The first tap of a possible double tap, or 0 when none is pending; tapFrames counts frames
     * since that tap.
     */
    public static int lastKeys;
    public static int tapFrames;
    /**
     * Live key mask built directly from key events, one bit per key as chosen by mapKeyCode.
     */
    public static int lastKey2;
    /**
     * Four persisted ints: saveScores writes them and loadScores reads them in index order, and
     * applyItemEffect uses index 1 as an on/off flag.
     */
    public static int[] flags2;

    /**
     * Must run once per frame, because the edge masks compare against the mask stored by the
     * previous call. For example, if bit 4 was held and bit 8 is now added, keysPressed becomes 8
     * and heldKeys becomes 0.
     */
    private static void updateKeyState() {
        int currentKeys = getLastKey();
        keysPressed = ~keysHeld & currentKeys;
        heldKeys = keysHeld & ~currentKeys;
        keysHeld = currentKeys;

        tapFrames++;

        // The same keys pressed again within 4 frames count as a double tap.
        if (keysPressed != 0) {
            // Clearing lastKeys after a double tap makes a third quick press start a new pair. For
            // example, a press of 4, then 4 again two frames later, gives doubleTapKeys 4; a third
            // press then only records lastKeys 4 again.
            if (lastKeys == 0 || tapFrames >= 4 || lastKeys != keysPressed) {
                tapFrames = 0;
                doubleTapKeys = 0;
                lastKeys = keysPressed;
            } else {
                doubleTapKeys = keysPressed;
                lastKeys = 0;
            }
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    public static boolean isKeyHeld(int keyMask) {
        return (keysHeld & keyMask) != 0;
    }

    private static boolean anyKeyPressed() {
        return keysPressed != 0;
    }

    public static boolean isKeyPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    public final void keyPressed(int keyCode) {
        pressKey(mapKeyCode(keyCode));
    }

    public final void keyReleased(int keyCode) {
        releaseKey(mapKeyCode(keyCode));
    }

    private static void pressKey(int keyMask) {
        lastKey2 |= keyMask;
    }

    private static void releaseKey(int keyMask) {
        lastKey2 &= ~keyMask;
    }

    /**
     * Maps digits and star/hash to one bit each (128 up to 1048576), directional game actions to
     * the low bits 1 to 8, and three further raw codes to 16, 32 and 64. Keys with no mapping
     * return 0, so they never change the key masks.
     */
    private int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case '0':
                return 65536;
            case '1':
                return 4096;
            case '2':
                return 256;
            case '3':
                return 8192;
            case '4':
                return 512;
            case '5':
                return 128;
            case '6':
                return 1024;
            case '7':
                return 16384;
            case '8':
                return 2048;
            case '9':
                return 32768;
            case '*':
                return 524288;
            case '#':
                return 1048576;
            default:
                try {
                    // Canvas game actions UP=1, LEFT=2, RIGHT=5 and DOWN=6 become 4, 1, 2 and 8.
                    // getGameAction can throw for codes that are not keys, and the empty catch
                    // lets those codes fall through to the raw-code lookup.
                    switch (getGameAction(keyCode)) {
                        case 1:
                            return 4;
                        case 2:
                            return 1;
                        case 5:
                            return 2;
                        case 6:
                            return 8;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                // Abs lets positive and negative raw codes from different handsets select the same
                // bit.
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 20:
                        return 16;
                    case 6:
                    case 21:
                        return 32;
                    case 7:
                    case 22:
                        return 64;
                    default:
                        return 0;
                }
        }
    }

    /**
     * With useBuffer, the point given by offsetX and offsetY is placed at the horizontal centre
     * and bottom edge of backBuffer on screenGraphics, and the graphics argument is ignored. For
     * example, on a 240x320 buffer a sprite whose anchored x equals offsetX is drawn at x 120.
     */
    public static void drawSprite(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int posX, int posY, int anchor, boolean useBuffer, int offsetX, int offsetY) {
        int anchorOffset = computeAnchorOffset(anchor, transform, srcW, srcH);
        int drawX = posX - ((short) (anchorOffset >> 16) & 0xffff);
        int drawY = posY - (short) (anchorOffset & 0xffff);

        if (useBuffer) {
            screenGraphics.drawRegion(image, srcX, srcY, srcW, srcH, transform,
                    drawX - offsetX + backBuffer.getWidth() / 2,
                    drawY - offsetY + backBuffer.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform,
                    drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Index -1 means an empty cell. Cells are counted row by row across the sheet; for example, a
     * 66-pixel-wide sheet of 22-pixel tiles has 3 columns, so index 4 reads from column 1, row 1,
     * at (22, tileHeight).
     */
    private static void drawTile(Graphics graphics, int tileIndex, Image image, int posX, int posY, int transform, int anchor, int tileWidth, int tileHeight) {
        if (tileIndex == -1) {
            return;
        }

        int columns = image.getWidth() / tileWidth;
        drawSprite(graphics, image,
                tileIndex % columns * tileWidth,
                tileIndex / columns * tileHeight,
                tileWidth, tileHeight, transform, posX, posY, anchor, false, posX, posY);
    }

    /**
     * Left-pads text with '0' up to digits characters, so "7" with digits 3 draws as "007".
     * Characters missing from glyphs draw nothing but still advance by charWidth plus spacing, and
     * glyph n is taken from x n*charWidth on the image's first row.
     */
    private static void drawNumber(Graphics graphics, Image image, String text, String glyphs, int x, int y, int charWidth, int charHeight, int anchor, int spacing, int digits) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(text);

        for (int length = buffer.length(); length < digits; length++) {
            buffer.insert(0, "0");
        }

        String padded = buffer.toString();
        int length = padded.length();

        // The anchor box counts only one spacing gap, not one per character.
        int anchorOffset = computeAnchorOffset(anchor, 0, length * charWidth + spacing, charHeight);
        int drawX = x - ((anchorOffset & ~0xffff) >> 16);
        int drawY = y - (anchorOffset & 0xffff);

        for (int i = 0; i < length; drawX += charWidth + spacing) {
            int glyphIndex;

            if ((glyphIndex = glyphs.indexOf(padded.charAt(i))) != -1) {
                drawSprite(graphics, image, glyphIndex * charWidth, 0, charWidth, charHeight, 0, drawX, drawY, 0, false, 0, 0);
            }

            i++;
        }
    }

    /**
     * Always fills a fixed 240x320 area, whatever the canvas size.
     */
    private static void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    // Packs the x offset into the high 16 bits and the y offset into the low 16 bits.
    private static int computeAnchorOffset(int anchor, int transform, int width, int height) {
        int offsetX = 0;
        int offsetY = 0;

        // Transforms with bit 4 set (values 4 to 7 in the Sprite transform constants) turn the
        // region a quarter turn, so the box is anchored with width and height swapped.
        if ((transform & 4) != 0) {
            int swap = width;
            width = height;
            height = swap;
        }

        if ((anchor & 0x40) != 0) {
            throw new IllegalArgumentException();
        } else {
            if ((anchor & 1) != 0) {
                offsetX = width >> 1;
            } else if ((anchor & 8) != 0) {
                offsetX = width;
            }

            if ((anchor & 2) != 0) {
                offsetY = height >> 1;
            } else if ((anchor & 0x20) != 0) {
                offsetY = height;
            }

            return offsetX << 16 | offsetY;
        }
    }

    /**
     * Returns the pieces in order. If anything throws, the lines collected so far are returned
     * after logging.
     */
    private static String[] wrapText(String text, Font font, int maxWidth, char separator) {
        Vector lines = new Vector();

        try {
            // Appending the separator makes the last piece end on a separator, so it is flushed
            // like any other.
            String source = text + separator;
            int breakIndex = 0;
            int lineStart = 0;

            for (int i = 0; i < source.length(); i++) {
                char charAt;
                int isSeparator = (charAt = source.charAt(i)) == separator ? 1 : 0;

                if ((charAt == ' ' || charAt == ',') && isLatin1(charAt) || isSeparator != 0 || !isLatin1(charAt)) {
                    breakIndex = i;
                }

                int tooWide;

                // Measuring the whole piece from lineStart on every character costs a width call
                // per character. For example, if only "ab" fits and the text is "abc" with
                // separator '|', "abc" overflows and gives "ab", then '|' gives "c", so the result
                // is {"ab", "c"}.
                if ((tooWide = font.stringWidth(source.substring(lineStart, i + 1)) > maxWidth ? 1 : 0) != 0 || isSeparator != 0) {
                    if (tooWide != 0) {
                        // An overflow cuts just before the character that overflowed, and that
                        // character starts the next piece.
                        breakIndex = i;
                    }

                    lines.addElement(source.substring(lineStart, breakIndex));

                    if (isSeparator != 0) {
                        // At a separator the next piece skips the separator itself; after an
                        // overflow nothing is dropped.
                        lineStart = breakIndex + 1;
                    } else {
                        lineStart = breakIndex;
                    }
                }
            }
        } catch (Exception e) {
            logError("subS");
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Characters whose code as a short is below 255 count as single-byte text. Other characters
     * are always marked as break points in wrapText.
     */
    private static boolean isLatin1(char c) {
        return (short) c < 255;
    }

    private static void drawLeftButton(Graphics graphics, int x, int y) {
        // Tile 0 of image 167 is a 22x21 button whose bottom-left corner sits at (x, y).
        drawTile(graphics, 0, getImage(167), x, y - 21, 0, 20, 22, 21);
    }

    private static void drawRightButton(Graphics graphics, int x, int y) {
        // Tile 1 of the same sheet, with its bottom-right corner at (x, y).
        drawTile(graphics, 1, getImage(167), x - 22, y - 21, 0, 20, 22, 21);
    }

    /**
     * Splits the array and sorts each half recursively, then either merges the halves back into
     * sprites or, with useDepthSort, runs a pairwise swap pass over sprites itself. That pass
     * converts each sprite to screen space with isoToScreen and uses hitBox[2] and hitBox[3] as
     * its width and height.
     */
    private void sortSprites(Sprite[] sprites, int count) {
        if (count > 1) {
            Sprite[] left = new Sprite[count >> 1];
            Sprite[] right = new Sprite[count - (count >> 1)];

            int i;

            for (i = 0; i < count >> 1; i++) {
                left[i] = sprites[i];
            }

            for (i = count >> 1; i < count; i++) {
                right[i - (count >> 1)] = sprites[i];
            }

            sortSprites(left, count >> 1);
            sortSprites(right, count - (count >> 1));

            if (useDepthSort) {
                for (i = 0; i < count; i++) {
                    for (int j = i + 1; j < count; j++) {
                        int firstPos;
                        short firstY = (short) ((firstPos = isoToScreen(sprites[i].posX, sprites[i].posZ * sprites[i].scale)) & 0xffff);
                        short firstX;
                        int firstRight = (firstX = (short) (firstPos >> 16 & 0xffff)) + sprites[i].hitBox[2];
                        int firstBottom = firstY + sprites[i].hitBox[3];
                        int secondPos;
                        short secondY = (short) ((secondPos = isoToScreen(sprites[j].posX, sprites[j].posZ * sprites[j].scale)) & 0xffff);
                        short secondX;
                        int secondRight = (secondX = (short) (secondPos >> 16 & 0xffff)) + sprites[j].hitBox[2];
                        int secondBottom = secondY + sprites[j].hitBox[3];
                        // Swaps when the two boxes reach past each other's top and left edges and
                        // the first lies wholly below or wholly right of the second, moving it
                        // later in the array.
                        if (firstBottom > secondY && firstRight > secondX && (firstY >= secondBottom || firstX >= secondRight)) {
                            Sprite tmp = sprites[j];
                            sprites[j] = sprites[i];
                            sprites[i] = tmp;
                        }
                    }
                }
            } else {
                mergeSprites(sprites, left, right, count >> 1, count - (count >> 1));
            }
        }
    }

    /**
     * Standard merge in ascending posY*scale. Ties take the left element first, because
     * isLessDepth uses <=, so sprites of equal depth keep their order. The last two branches drain
     * whichever half remains.
     */
    private void mergeSprites(Sprite[] target, Sprite[] left, Sprite[] right, int leftCount, int rightCount) {
        int li = 0;
        int ri = 0;

        for (int k = 0; k < leftCount + rightCount; k++) {
            if (li < leftCount && ri < rightCount && isLessDepth(left[li], right[ri])) {
                target[k] = left[li++];
            } else if (li < leftCount && ri < rightCount && !isLessDepth(left[li], right[ri])) {
                target[k] = right[ri++];
            } else if (li >= leftCount) {
                target[k] = right[ri++];
            } else if (ri >= rightCount) {
                target[k] = left[li++];
            }
        }
    }

    private static boolean isLessDepth(Sprite a, Sprite b) {
        boolean result = false;
        if (a.posY * a.scale <= b.posY * b.scale) {
            result = true;
        }
        return result;
    }

    /**
     * The unsigned shift drops the sign bit, so the modulus is never negative and the result
     * covers min to max inclusive; for example, min 3 and max 5 give a span of 3 and values 3, 4
     * or 5.
     */
    public static int randomRange(int min, int max) {
        int sample;
        int result;
        return result = (sample = random.nextInt() >>> 1) % (max + 1 - min) + min;
    }

    /**
     * Every call resets stepCount, cursorDir and dialogPadding and sets actionHeld. States 0 to 5
     * and 8 each raise one mode flag and lower the rest. State 6 lowers them all. State 7 raises
     * attacking, which no branch here lowers. Other values only do the resets.
     */
    public static void setState(int state) {
        stepCount = 0;
        cursorDir = 0;
        dialogPadding = 0;
        actionHeld = true;

        switch (state) {
            case 0:
                jumpHeld = true;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                break;
            case 1:
                inOver = true;
                jumpHeld = false;
                confirmed = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                break;
            case 2:
                bombHeld = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                attacking2 = false;
                fireHeld = false;
                break;
            case 3:
                attacking2 = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                fireHeld = false;
                break;
            case 4:
                fireHeld = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                break;
            case 5:
                confirmed = true;
                jumpHeld = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                stepCount = 0;
                break;
            case 6:
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                break;
            case 7:
                attacking = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                break;
            case 8:
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = true;
                bombHeld = false;
                attacking2 = false;
                fireHeld = false;
                break;
        }
    }

    private static void saveScores() {
        try {
            // The second argument creates the store if it is missing, so a first save works.
            RecordStore store = RecordStore.openRecordStore("NinjaJump_SMS", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int i = 0; i < 4; i++) {
                dataStream.writeInt(flags2[i]);
            }

            byte[] bytes = byteStream.toByteArray();
            // Overwrites record 1 when one exists, so repeated saves keep a single 16-byte record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            store.closeRecordStore();
            dataStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Opens without creating the store, so a missing store throws and is only logged, leaving
     * flags2 unchanged. The read order must match saveScores.
     */
    private static void loadScores() {
        DataInputStream stream = null;
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("NinjaJump_SMS", false)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                stream = new DataInputStream(byteStream);
                for (int i = 0; i < 4; i++) {
                    flags2[i] = stream.readInt();
                }

                store.closeRecordStore();
            }
        } catch (Exception e) {
            logError("无短信存档");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logError("无短信存档");
                }
            }
        }
    }

    /**
     * Forwards to the object returned by getMainApp(), using this canvas's currentSlot.
     */
    public final void toggleItem(boolean selected) {
        if (selected) {
            getMainApp().applyItemEffect(true, currentSlot);
        } else {
            getMainApp().applyItemEffect(false, currentSlot);
        }
    }

    /**
     * Deselecting only affects slot 1, which clears flags2[1], sets actionCode to 0, switches to
     * scene 4 and does not save. Selecting slot 1 sets flags2[1], actionCode 6 and scene 39. Slots
     * 2 to 4 add 10 to timer, bombCount or animStep. Every selection then saves, even for slots
     * with no case.
     */
    private void applyItemEffect(boolean selected, int slot) {
        if (!selected) {
            switch (slot) {
                case 1:
                    flags2[1] = 0;
                    actionCode = 0;
                    setScene((byte) 4, 6, null);
                    break;
            }
        } else if (selected) {
            switch (slot) {
                case 1:
                    flags2[1] = 1;
                    actionCode = 6;
                    setScene((byte) 39, 6, null);
                    break;
                case 2:
                    timer += 10;
                    break;
                case 3:
                    bombCount += 10;
                    break;
                case 4:
                    animStep += 10;
                    break;
            }
            saveScores();
            saveRecord();
        }
    }
}
