/*
 * Draws the game's dialog boxes, framed and bevelled panels and translucent fills, and plays
 * screen transitions that uncover the scene through growing clip rectangles. All state is held in
 * static fields shared by the drawing methods. A dialog is revealed one character at a time by
 * drawDialog, and closeDialog clears it. paintTransition picks an effect from pendingMenu and
 * moves transitionX/transitionY forward by steps that grow each frame. Once the limit is reached
 * it sets pendingMenu to -1, and later frames draw the scene whole through renderScene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
implements Runnable, InputHandler {
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size, using the MIDP
     * Font constant values.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font textFont;
    /**
     * Used in the dialog layout as the horizontal distance between character cells, not as the
     * width of the display.
     */
    public static final int screenWidth;
    /**
     * Vertical distance between dialog text rows. Row r of the text is drawn at textStartY + r *
     * lineHeight + 2.
     */
    public static final int lineHeight;

    public static boolean alternateMenu;
    public static boolean running;
    public static boolean isLoading;
    public static boolean attacking;
    public static boolean attacking2;

    public static boolean[] flags;
    /**
     * Extra height added below the 55-pixel frame that drawWrappedText draws.
     */
    public static int dialogPadding;

    public boolean hasTransition;

    /**
     * drawDialog draws nothing while this is false. While it is true, transition effect 1 paints
     * the whole scene and does not advance.
     */
    public static boolean dialogActive;
    /**
     * Dialog title, drawn with drawOutlinedString. The static layout draws the title button only
     * when this differs from one fixed string. It must not be null while dialogActive is true.
     */
    public static String dialogText;
    /**
     * 0 means the dialog has no portrait. Any other value n selects iconIndices[n - 1].
     */
    public static int dialogSpeaker;
    public static boolean dialogDone;
    public static String[] dialogLines;
    /**
     * Row 0 holds the dialog text. An '&' in row 0 marks a colored character: its glyph is in row
     * 1 at the same index, and its color digit is in colorCodes at that index.
     */
    public static char[][] dialogChars;
    /**
     * Holds one decimal digit per character index, used only where row 0 has '&'. That digit
     * indexes colorPalette, so at most entries 0 to 9 can be reached.
     */
    public static String colorCodes;
    /**
     * Characters wrap by index alone. Index i goes to column i % charsPerLine and row i /
     * charsPerLine. For example, with 12 per line, i = 13 is column 1, row 1.
     */
    public static final int charsPerLine;
    /**
     * Number of characters shown so far. It grows by one per typing tick and never goes past
     * dialogChars[0].length.
     */
    public static int pageIndex2;
    /**
     * typeCounter counts calls to drawDialog. A character is added when the counter, before it is
     * incremented, is greater than typeDelay, so a delay of 2 shows a new character every fourth
     * frame.
     */
    public static int typeDelay;
    public static int typeCounter;
    /**
     * Grows each animated frame: by 40 in the horizontal slide, up to 240, or by 10 in the upward
     * slide, up to dialogHeight.
     */
    public static int dialogOffset;
    /**
     * 0 slides the box in horizontally at dialogTop. 1 raises it from the bottom edge at y = 320.
     * Any other value draws no background.
     */
    public static int dialogPosition;
    /**
     * Set once the slide-in finishes. In animated mode the portrait, title and text appear only
     * after this is set.
     */
    public static boolean dialogFlipped;
    public static int[] colorPalette;
    public static final int dialogHeight;
    public static final int dialogTop;
    public static int buttonWidth;
    public static final int buttonHeight;
    public static int buttonX;
    public static final int buttonY;
    public static final int titleY;
    public static final int textStartY;
    public static int dialogTextX;
    public static Image dialogIcon;
    /**
     * 0 puts the portrait at the left edge and 1 aligns it to the right edge at 240. Other values
     * draw no portrait.
     */
    public static int dialogSide;
    public static int[] iconIndices;

    /**
     * Selects the transition effect, 0 to 20. -1 means no transition is running, and the scene is
     * drawn directly.
     */
    public static int pendingMenu;
    /**
     * transitionMaxX and transitionMaxY are the target extents of the reveal. In the banded
     * effects they are also the width or height of each band.
     */
    public static int transitionMaxX;
    public static int transitionCount;
    public static int transitionX;
    public static int transitionMaxY;
    public static int transitionY;
    /**
     * Added to transitionX/transitionY each frame, then incremented, so the reveal speeds up.
     * Starting from 0 with a step of 1, the extent goes 1, 3, 6, 10.
     */
    public static int transitionStepX;
    public static int transitionStepY;
    /**
     * Number of horizontal stripes in effect 19. columnCount is the number of vertical columns in
     * effect 20.
     */
    public static int stripeCount;
    public static int columnCount;

    /**
     * Clears every dialog field so that drawDialog stops drawing, and sets dialogDone so the end
     * of the dialog can be seen. dialogSpeaker is left as it is.
     */
    private static void closeDialog() {
        GameCanvas.dialogActive = false;
        GameCanvas.dialogDone = true;
        GameCanvas.dialogText = null;
        GameCanvas.dialogIcon = null;
        // Speaker 0 has no portrait to release. Other speakers map to iconIndices with an offset
        // of one.
        if (dialogSpeaker != 0) {
            GameCanvas.releaseImageAt(GameCanvas.iconIndices[dialogSpeaker - 1]);
        }
        GameCanvas.dialogLines = null;
        GameCanvas.dialogChars = (char[][])null;
        GameCanvas.colorCodes = null;
    }

    /**
     * Fill a rectangle on a Graphics, supporting translucent colors (0xAARRGGBB).
     */
    private static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        // A zero or negative size would make an empty buffer and an empty drawRGB, so the method
        // returns early.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The top byte is the alpha. Fully opaque colors use a plain fillRect, fully transparent
        // ones draw nothing, and anything in between is blended through an ARGB buffer.
        int alpha = color & 0xff000000;
        if (alpha == 0xff000000) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        } else if (alpha != 0) {
            int[] buf = new int[w * h];
            buf[0] = color;
            // Replicate the fill by repeated System.arraycopy doubling.
            int filled = 1;
            // Each pass copies the part already filled onto the next part, so the filled length
            // doubles and the last pass is cut to fit. For w * h = 10, the filled length goes 1,
            // 2, 4, 8, 10.
            while (filled < buf.length) {
                int copy = filled;
                if (filled + copy > buf.length) {
                    copy = buf.length - filled;
                }
                System.arraycopy(buf, 0, buf, filled, copy);
                filled += copy;
            }
            // The scan length is w, matching the buffer's row width. The true flag makes drawRGB
            // blend the alpha rather than overwrite.
            g.drawRGB(buf, 0, w, x, y, w, h, true);
        }
    }

    private static void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawGradientFrame(g, x, y, w, h);
    }

    /**
     * Draws a panel in one of six styles. The fill always covers (w + 1) by (h + 1), so the panel
     * spans x..x+w inclusive. Passing -1 for colHigh or colLow skips that inner line, and style 2
     * also accepts -1 for its edge colors. A step outside 0 to 5 draws nothing.
     */
    private static void drawBevelBox(int step, Graphics g, int x, int y, int w, int h, int colLeft, int colRight, int fill, int colHigh, int colLow) {
        switch (step) {
            case 0: {
                g.setColor(colLeft);
                // Style 0 draws the top/left edges in colLeft and the bottom/right edges in
                // colRight, each one pixel outside the fill, leaving the corner pixels open.
                g.drawLine(x, y - 1, x + w, y - 1);
                g.drawLine(x - 1, y, x - 1, y + h);
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                g.setColor(colRight);
                g.drawLine(x + w + 1, y, x + w + 1, y + h);
                g.drawLine(x, y + h + 1, x + w, y + h + 1);
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    // Optional inner lines along the bottom: colHigh on the last fill row and
                    // colLow on the row above it.
                    g.drawLine(x, y + h, x + w, y + h);
                }
                if (colLow == -1) break;
                g.setColor(colLow);
                g.drawLine(x, y + h - 1, x + w, y + h - 1);
                break;
            }
            case 1: {
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                g.setColor(colLeft);
                // Styles 1 and 3 draw single corner pixels and shorten the outer edges by one
                // pixel at each end, which rounds the corners.
                g.drawLine(x, y, x, y);
                g.drawLine(x + w, y, x + w, y);
                g.drawLine(x - 1, y + 1, x - 1, y + h - 1);
                g.drawLine(x + 1, y - 1, x + w - 1, y - 1);
                g.setColor(colRight);
                g.drawLine(x, y + h, x, y + h);
                g.drawLine(x + w, y + h, x + w, y + h);
                g.drawLine(x + 1, y + h + 1, x + w - 1, y + h + 1);
                g.drawLine(x + w + 1, y + 1, x + w + 1, y + h - 1);
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    g.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (colLow == -1) break;
                g.setColor(colLow);
                g.drawLine(x, y + h - 1, x + w, y + h - 1);
                break;
            }
            case 2: {
                // A zero width or height skips style 2 entirely. Its edges lie on the fill
                // boundary instead of outside it.
                if (w == 0 || h == 0) break;
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                if (colLeft != -1) {
                    g.setColor(colLeft);
                    g.drawLine(x, y, x, y + h);
                    g.drawLine(x, y, x + w, y);
                }
                if (colRight != -1) {
                    g.setColor(colRight);
                    g.drawLine(x, y + h, x + w, y + h);
                    g.drawLine(x + w, y, x + w, y + h);
                }
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    g.drawLine(x, y + h, x + w, y + h);
                }
                if (colLow == -1) break;
                g.setColor(colLow);
                g.drawLine(x, y + h - 1, x + w, y + h - 1);
                break;
            }
            case 3: {
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                g.setColor(colLeft);
                g.drawLine(x, y, x, y);
                g.drawLine(x + w, y, x + w, y);
                g.drawLine(x - 1, y + 1, x - 1, y + h - 1);
                g.drawLine(x + 1, y - 1, x + w - 1, y - 1);
                g.setColor(colRight);
                g.drawLine(x, y + h, x, y + h);
                g.drawLine(x + w, y + h, x + w, y + h);
                g.drawLine(x + 1, y + h + 1, x + w - 1, y + h + 1);
                g.drawLine(x + w + 1, y + 1, x + w + 1, y + h - 1);
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    // Unlike style 1, style 3 puts colHigh on the inner right column and colLow on
                    // the inset bottom row.
                    g.drawLine(x + w, y + 1, x + w, y + h - 1);
                }
                if (colLow == -1) break;
                g.setColor(colLow);
                g.drawLine(x + 1, y + h, x + w - 1, y + h);
                break;
            }
            case 4: {
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                g.setColor(colLeft);
                g.drawLine(x, y, x, y);
                g.drawLine(x + w, y, x + w, y);
                // Styles 4 and 5 draw full-length outer edges. They also draw the corner pixels,
                // which the later fill would not cover.
                g.drawLine(x - 1, y, x - 1, y + h);
                g.drawLine(x, y - 1, x + w, y - 1);
                g.setColor(colRight);
                g.drawLine(x, y + h, x, y + h);
                g.drawLine(x + w, y + h, x + w, y + h);
                g.drawLine(x, y + h + 1, x + w, y + h + 1);
                g.drawLine(x + w + 1, y, x + w + 1, y + h);
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    g.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (colLow != -1) {
                    g.setColor(colLow);
                    g.drawLine(x, y + h - 1, x + w, y + h - 1);
                }
                // Only style 4 adds an inner outline in HIGHLIGHT_COLORS[1], inset by one pixel
                // from the fill.
                g.setColor(HIGHLIGHT_COLORS[1]);
                g.drawRect(x + 1, y + 1, w - 2, h - 2);
                break;
            }
            case 5: {
                g.setColor(fill);
                g.fillRect(x, y, w + 1, h + 1);
                g.setColor(colLeft);
                g.drawLine(x, y, x, y);
                g.drawLine(x + w, y, x + w, y);
                g.drawLine(x - 1, y, x - 1, y + h);
                g.drawLine(x, y - 1, x + w, y - 1);
                g.setColor(colRight);
                g.drawLine(x, y + h, x, y + h);
                g.drawLine(x + w, y + h, x + w, y + h);
                g.drawLine(x, y + h + 1, x + w, y + h + 1);
                g.drawLine(x + w + 1, y, x + w + 1, y + h);
                if (colHigh != -1) {
                    g.setColor(colHigh);
                    g.drawLine(x + 1, y + h, x + w - 1, y + h);
                }
                if (colLow == -1) break;
                g.setColor(colLow);
                g.drawLine(x, y + h - 1, x + w, y + h - 1);
            }
        }
    }

    /**
     * Draws one outline for each FRAME_COLORS entry except the last, each inset by one more pixel,
     * then fills the center with the last color. With 4 colors the outlines sit at insets 0, 1 and
     * 2, and the fill starts at x + 3 with width w - 6 + 1. The +1 matches drawRect, which covers
     * w + 1 pixels.
     */
    private static void drawGradientFrame(Graphics g, int x, int y, int w, int h) {
        for (int i = 0; i < FRAME_COLORS.length - 1; ++i) {
            g.setColor(FRAME_COLORS[i]);
            g.drawRect(x + i, y + i, w - i * 2, h - i * 2);
        }
        g.setColor(FRAME_COLORS[FRAME_COLORS.length - 1]);
        g.fillRect(x + FRAME_COLORS.length - 1, y + FRAME_COLORS.length - 1, w - (FRAME_COLORS.length - 1) * 2 + 1, h - (FRAME_COLORS.length - 1) * 2 + 1);
    }

    /**
     * Each call draws one frame of the active dialog and moves the typing forward by at most one
     * character. The animated path first slides a background in and waits for dialogFlipped. The
     * static path draws framed boxes at once, and its text color differs from the animated path's.
     */
    private static void drawDialog(Graphics g, boolean animate) {
        if (GameCanvas.dialogActive) {
            char c;
            int i;
            if (animate) {
                if (dialogPosition == 0) {
                    // Starting from dialogOffset 0, the width grows 0, 40, ... 240. The frame on
                    // which it reaches 240 still draws at that full width, and the next frame sets
                    // dialogFlipped.
                    GameCanvas.fillRectColor(g, 0, dialogTop, dialogOffset, dialogHeight, 1342987002);
                    if (GameCanvas.dialogOffset < 240) {
                        GameCanvas.dialogOffset += 40;
                    } else if (dialogOffset >= 240) {
                        GameCanvas.dialogFlipped = true;
                    }
                } else if (dialogPosition == 1) {
                    // The background is anchored to the bottom edge (y = 320) and grows upward by
                    // 10 per frame until it is dialogHeight tall.
                    GameCanvas.fillRectColor(g, 0, 320 - dialogOffset, 240, dialogOffset, 1342987002);
                    if (GameCanvas.dialogOffset < GameCanvas.dialogHeight) {
                        GameCanvas.dialogOffset += 10;
                    } else if (dialogOffset >= dialogHeight) {
                        GameCanvas.dialogFlipped = true;
                    }
                }
                if (GameCanvas.dialogFlipped) {
                    if (dialogSpeaker != 0) {
                        switch (dialogSide) {
                            case 0: {
                                // The portrait stands on top of the box, overlapping its top edge
                                // by 5 pixels.
                                GameCanvas.drawImageWipe(g, dialogIcon, 0, dialogTop - dialogIcon.getHeight() + 5);
                                break;
                            }
                            case 1: {
                                GameCanvas.drawImageWipe(g, dialogIcon, 240 - dialogIcon.getWidth(), dialogTop - dialogIcon.getHeight() + 5);
                                break;
                            }
                        }
                    }
                    GameCanvas.drawOutlinedString(g, dialogText, dialogTextX, titleY);
                    for (i = 0; i < pageIndex2; ++i) {
                        if ((c = dialogChars[0][i]) == '&') {
                            // Colored characters parse one digit from colorCodes at the same
                            // index. A non-digit there throws NumberFormatException.
                            GameCanvas.drawColoredChar(g, dialogChars[1][i], 10 + i % charsPerLine * screenWidth, textStartY + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(i, i + 1))]);
                            continue;
                        }
                        GameCanvas.drawColoredChar(g, dialogChars[0][i], 10 + i % charsPerLine * screenWidth, textStartY + i / charsPerLine * lineHeight + 2, 16777215);
                    }
                    // The post-increment is compared before the counter is reset. Once pageIndex2
                    // reaches the end, the counter keeps growing but nothing more is revealed.
                    if (typeCounter++ > typeDelay && pageIndex2 < dialogChars[0].length) {
                        ++pageIndex2;
                        typeCounter = 0;
                    }
                }
            } else {
                // The portrait is drawn before the frame, so the frame covers the 5 pixels where
                // they overlap.
                if (dialogSpeaker != 0) {
                    switch (dialogSide) {
                        case 0: {
                            GameCanvas.drawImageWipe(g, dialogIcon, 0, dialogTop - dialogIcon.getHeight() + 5);
                            break;
                        }
                        case 1: {
                            GameCanvas.drawImageWipe(g, dialogIcon, 240 - dialogIcon.getWidth(), dialogTop - dialogIcon.getHeight() + 5);
                            break;
                        }
                    }
                }
                GameCanvas.drawGradientFrame(g, 0, dialogTop, 240, dialogHeight);
                // The title button and its text are drawn for every title except one fixed string.
                // That title gets only the main frame. The title here sits 2 pixels lower than in
                // the animated path.
                if (!dialogText.equals("\u63d0\u793a")) {
                    GameCanvas.drawGradientFrame(g, buttonX, buttonY, buttonWidth, buttonHeight);
                    GameCanvas.drawOutlinedString(g, dialogText, dialogTextX, titleY + 2);
                }
                for (i = 0; i < pageIndex2; ++i) {
                    if ((c = dialogChars[0][i]) == '&') {
                        GameCanvas.drawColoredChar(g, dialogChars[1][i], 10 + i % charsPerLine * screenWidth, textStartY + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(i, i + 1))]);
                        continue;
                    }
                    GameCanvas.drawColoredChar(g, dialogChars[0][i], 10 + i % charsPerLine * screenWidth, textStartY + i / charsPerLine * lineHeight + 2, 0);
                }
                if (typeCounter++ > typeDelay && pageIndex2 < dialogChars[0].length) {
                    ++pageIndex2;
                    typeCounter = 0;
                }
            }
        }
    }

    /**
     * Draws a 240-wide frame starting 35 pixels above y, then lays the text out character by
     * character using textFont's widths.
     */
    private static void drawWrappedText(Graphics g, String text, int x, int y) {
        GameCanvas.drawFrame(g, x, y - 35, 240, 55 + dialogPadding);
        int lineOffset = 0;
        int lineWidth = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            // Width is added before the check. When the running width reaches 225, the text moves
            // down 20 pixels and the width restarts at 5. The character that caused the wrap is
            // drawn at 5 and its own width is not counted, so the next character overlaps it.
            if ((lineWidth += textFont.charWidth(chars[i])) >= 225) {
                lineOffset += 20;
                lineWidth = 5;
            }
            g.setColor(0);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawChar(chars[i], x + 2 + lineWidth, y + lineOffset - 25, 20);
        }
    }

    private void paintScene(Graphics g) {
        renderScene(g);
    }

    /**
     * Draws one frame of the effect selected by pendingMenu. Each branch advances its extents,
     * then paints the scene once for each clip region, resetting to the full 240x320 clip between
     * regions because setClip replaces the clip rather than narrowing it. On the frame the limit
     * is reached, nothing is painted and pendingMenu becomes -1. Unknown values draw nothing.
     */
    private void paintTransition(Graphics g) {
        // Starts from the full-screen clip so that a clip left from an earlier draw cannot hide
        // the effect.
        g.setClip(0, 0, 240, 320);
        switch (pendingMenu) {
            default: {
                break;
            }
            case -1: {
                renderScene(g);
                break;
            }
            case 0: {
                // transitionCount vertical bands, each transitionMaxX wide, are all uncovered from
                // their left edge by the same width.
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    int n = GameCanvas.transitionCount;
                    while (--n >= 0) {
                        g.setClip(n * GameCanvas.transitionMaxX, 0, GameCanvas.transitionX, 320);
                        paintScene(g);
                        g.setClip(0, 0, 240, 320);
                    }
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 1: {
                // While a dialog is active, the full scene is drawn and transitionY does not move,
                // so the effect pauses.
                if (GameCanvas.dialogActive) {
                    paintScene(g);
                    break;
                }
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    int n = GameCanvas.transitionCount;
                    while (--n >= 0) {
                        // Horizontal bands, transitionMaxY tall, are each uncovered downward from
                        // their top edge.
                        g.setClip(0, n * GameCanvas.transitionMaxY, 240, GameCanvas.transitionY);
                        paintScene(g);
                        g.setClip(0, 0, 240, 320);
                    }
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 2: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    int n = GameCanvas.transitionCount;
                    while (--n >= 0) {
                        int n2 = GameCanvas.transitionCount;
                        while (--n2 >= 0) {
                            // A transitionCount by transitionCount grid of cells, each growing
                            // from its top-left corner.
                            g.setClip(n2 * GameCanvas.transitionMaxX, n * GameCanvas.transitionMaxY, GameCanvas.transitionX, GameCanvas.transitionY);
                            paintScene(g);
                            g.setClip(0, 0, 240, 320);
                        }
                    }
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 3: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // A box centered on (120, 160) grows out in all four directions, with width 2X
                    // and height 2Y.
                    g.setClip(120 - GameCanvas.transitionX, 160 - GameCanvas.transitionY, GameCanvas.transitionX << 1, GameCanvas.transitionY << 1);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 4: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    g.setClip(0, 0, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(0, 320 - GameCanvas.transitionY, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    // Shift binds looser than minus, so the height is (160 - Y) * 2. Together with
                    // the top and bottom bands, the side columns fill the gap between them, so the
                    // reveal closes in from all four edges.
                    g.setClip(0, GameCanvas.transitionY, GameCanvas.transitionX, 160 - GameCanvas.transitionY << 1);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(240 - GameCanvas.transitionX, GameCanvas.transitionY, GameCanvas.transitionX, 160 - GameCanvas.transitionY << 1);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 5: {
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // Effect 5 wipes from the left. Effect 6 mirrors it from the right edge.
                    g.setClip(0, 0, GameCanvas.transitionX, 320);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 6: {
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    g.setClip(240 - GameCanvas.transitionX, 0, GameCanvas.transitionX, 320);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 7: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    // Effect 7 uncovers from the top, 8 from the bottom, and 9 from both at once.
                    g.setClip(0, 0, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 8: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    g.setClip(0, 320 - GameCanvas.transitionY, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 9: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    g.setClip(0, 0, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(0, 320 - GameCanvas.transitionY, 240, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 10: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    // A horizontal band centered on y = transitionMaxY, growing Y pixels up and Y
                    // pixels down.
                    g.setClip(0, GameCanvas.transitionMaxY - GameCanvas.transitionY, 240, GameCanvas.transitionY << 1);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 11: {
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // Effect 11 uncovers from both side edges. Effect 12 grows a vertical band
                    // around x = transitionMaxX.
                    g.setClip(0, 0, GameCanvas.transitionX, 320);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(240 - GameCanvas.transitionX, 0, GameCanvas.transitionX, 320);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 12: {
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    g.setClip(GameCanvas.transitionMaxX - GameCanvas.transitionX, 0, GameCanvas.transitionX << 1, 320);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 13: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // Effect 13 combines a horizontal band centered on transitionMaxY with column
                    // segments above and below it, centered on transitionMaxX. Each segment's
                    // height is transitionMaxY - Y.
                    g.setClip(0, GameCanvas.transitionMaxY - GameCanvas.transitionY, 240, GameCanvas.transitionY << 1);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(GameCanvas.transitionMaxX - GameCanvas.transitionX, 0, GameCanvas.transitionX << 1, GameCanvas.transitionMaxY - GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(GameCanvas.transitionMaxX - GameCanvas.transitionX, GameCanvas.transitionMaxY + GameCanvas.transitionY, GameCanvas.transitionX << 1, GameCanvas.transitionMaxY - GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 14: {
                // This effect stops based on X alone. Equal-sized boxes grow from all four corners
                // of the screen.
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    int x = GameCanvas.transitionX;
                    int y = GameCanvas.transitionY;
                    g.setClip(0, 0, x, y);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(0, 320 - GameCanvas.transitionY, x, y);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(240 - GameCanvas.transitionX, 0, x, y);
                    paintScene(g);
                    g.setClip(0, 0, 240, 240);
                    g.setClip(240 - GameCanvas.transitionX, 320 - GameCanvas.transitionY, x, y);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 15: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // Effects 15, 17 and 18 each grow one rectangle from a single corner:
                    // bottom-left, top-left and top-right.
                    g.setClip(0, 320 - GameCanvas.transitionY, GameCanvas.transitionX, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 16: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    // The rectangle's bottom-right corner stays fixed at (transitionMaxX,
                    // transitionMaxY) while it grows up and to the left.
                    g.setClip(GameCanvas.transitionMaxX - GameCanvas.transitionX, GameCanvas.transitionMaxY - GameCanvas.transitionY, GameCanvas.transitionX, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 17: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    g.setClip(0, 0, GameCanvas.transitionX, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 18: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    g.setClip(240 - GameCanvas.transitionX, 0, GameCanvas.transitionX, GameCanvas.transitionY);
                    paintScene(g);
                    g.setClip(0, 0, 240, 320);
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 19: {
                if (GameCanvas.transitionX < GameCanvas.transitionMaxX) {
                    GameCanvas.transitionX += GameCanvas.transitionStepX++;
                    int n = GameCanvas.stripeCount;
                    while (--n >= 0) {
                        // Stripes transitionMaxY tall alternate direction. Even-numbered stripes
                        // grow from the left edge and odd ones from the right.
                        if ((n & 1) == 0) {
                            g.setClip(0, n * GameCanvas.transitionMaxY, GameCanvas.transitionX, GameCanvas.transitionMaxY);
                        } else {
                            g.setClip(240 - GameCanvas.transitionX, n * GameCanvas.transitionMaxY, GameCanvas.transitionX, GameCanvas.transitionMaxY);
                        }
                        paintScene(g);
                        g.setClip(0, 0, 240, 320);
                    }
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
            case 20: {
                if (GameCanvas.transitionY < GameCanvas.transitionMaxY) {
                    GameCanvas.transitionY += GameCanvas.transitionStepY++;
                    int n = GameCanvas.columnCount;
                    while (--n >= 0) {
                        // Columns transitionMaxX wide alternate direction. Even-numbered columns
                        // grow downward from y = 0, and odd ones grow upward from y =
                        // transitionMaxY.
                        if ((n & 1) == 0) {
                            g.setClip(n * GameCanvas.transitionMaxX, 0, GameCanvas.transitionMaxX, GameCanvas.transitionY);
                        } else {
                            g.setClip(n * GameCanvas.transitionMaxX, GameCanvas.transitionMaxY - GameCanvas.transitionY, GameCanvas.transitionMaxX, GameCanvas.transitionY);
                        }
                        paintScene(g);
                        g.setClip(0, 0, 240, 320);
                    }
                    break;
                }
                GameCanvas.pendingMenu = -1;
                break;
            }
        }
    }

}
