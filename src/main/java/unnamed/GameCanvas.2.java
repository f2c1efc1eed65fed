package unnamed;
import game.StringDate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Accesses names defined in StringDate.
public final class GameCanvas
extends Canvas
implements Runnable, GameListener {
    public static Font defaultFont = Font.getFont(0, 0, 8);
    public static Font textFont;
    public static final int fontHeight;
    public static final int lineHeight;
    public static boolean paused;
    public static boolean fading;
    public static boolean gameStarted;
    public static boolean overlay;
    public static int timer;
    public static boolean running;
    public static int mainScene;
    public static int pendingSprite;
    public static int animStep;
    public static boolean confirmed;
    public static boolean isLoading;
    public static boolean inOver;
    public static boolean dashHeld;
    public static int baseScore;
    public static boolean bonusEnabled;
    public boolean keyHeld;
    public int cursor;
    public String[] menuItems;
    public String[] menuHints;
    public static String pendingText;
    public static String message;
    public byte direction;
    public int animCounter;
    public int slideDone;
    public int lastInput;
    public int slideOffsetRight;
    public int slideOffsetLeft;
    public boolean menuReverse;
    public static int[] digitArray;
    public static String digitSource;
    public byte menuIndex;
    public boolean saveChoiceShown;
    public static boolean[] enabledFlags;
    public static byte alternateMenu;
    public static byte blinkTimer;
    public static int level;
    public static int bgLayer;
    public static int arrowOffset;
    public int actionCode;
    public static String[] choiceLabels;
    public static final int dialogHeight2;
    public static final int boxY;
    public static final int textY;
    public static int[] flags2;

    private void drawIntro(Graphics g) {
        if (!dashHeld && blinkTimer < 15) {
            blinkTimer++;
        }
        g.drawImage(this.getImage(137), 0, 0, 0);
        if (blinkTimer < 2) {
            g.drawImage(this.getImage(136), 140, 200, 0);
            g.drawImage(this.getImage(141), 10, 10, 0);
        } else if (blinkTimer < 4) {
            g.drawImage(this.getImage(136), 85, 115, 0);
            g.drawImage(this.getImage(142), 10, 80, 0);
        } else if (blinkTimer < 6) {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(142), 10, 150, 0);
        } else if (blinkTimer < 8) {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(144), 135, 160, 0);
            g.drawImage(this.getImage(145), 10, 240, 0);
            g.drawImage(this.getImage(135), 0, 0, 0);
        } else if (blinkTimer < 10) {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(144), 135, 160, 0);
            g.drawImage(this.getImage(145), 10, 240, 0);
            g.drawImage(this.getImage(135), 0, 0, 0);
            g.drawImage(this.getImage(134), 5, -40, 0);
        } else if (blinkTimer < 12) {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(144), 135, 160, 0);
            g.drawImage(this.getImage(145), 10, 240, 0);
            g.drawImage(this.getImage(135), 0, 0, 0);
            g.drawImage(this.getImage(134), 5, 15, 0);
        } else if (blinkTimer < 14) {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(144), 135, 160, 0);
            g.drawImage(this.getImage(145), 10, 240, 0);
            g.drawImage(this.getImage(135), 0, 0, 0);
            g.drawImage(this.getImage(134), 5, 1, 0);
        } else {
            g.drawImage(this.getImage(136), 30, 30, 0);
            g.drawImage(this.getImage(135), 0, 0, 0);
            g.drawImage(this.getImage(144), 135, 160, 0);
            g.drawImage(this.getImage(145), 10, 240, 0);
            g.drawImage(this.getImage(134), 5, 1, 0);
            this.direction = (byte)(this.direction + 1);
            if (this.direction < 10) {
                g.drawImage(this.getImage(139), 31, 240, 0);
                if (this.anyKeyPressed()) {
                    this.setScene((byte)4, 6, null);
                }
            } else if (this.direction > 15) {
                this.direction = 0;
            }
        }
    }

    private void handleSelectKeys() {
        if (isKeyPressed(64)) {
            this.actionCode = 10;
            this.keyHeld = false;
            this.setScene((byte)39, 6, null);
        } else if (isKeyPressed(32)) {
            this.actionCode = 4;
            this.setScene((byte)39, 6, null);
        }
    }

    private void drawConfirmDialog(Graphics g) {
        if (this.keyHeld) {
            this.drawFrame(g, 0, boxY, 240, dialogHeight2);
            this.drawOutlinedString(g, "\u662f\u5426\u89c2\u770b\u6559\u7a0b\uff1f", (240 - GameCanvas.textFont.stringWidth("\u662f\u5426\u89c2\u770b\u6559\u7a0b\uff1f")) / 2, textY);
            this.drawTile(g, 0, this.getImage(148), 0, 295, 0, 0, 65, 25);
            this.drawTile(g, 1, this.getImage(148), 175, 295, 0, 0, 65, 25);
        }
    }

    private void resetScroll() {
        this.cursor = 0;
        this.playSound(0, -1);
    }

    private void drawTopBar(Graphics g) {
        this.fillBackground(g, 0);
        g.setColor(0);
        g.fillRect(0, 0, 240, 40);
        this.cursor++;
    }

    private void drawRanking(Graphics g) {
        g.setColor(0);
        g.drawString("\u6392\u884c", 10, 40, 0);
        g.drawString("\u5f97\u5206", 240 - GameCanvas.textFont.stringWidth("\u5f97\u5206") - 10, 40, 0);
        g.drawString("QQ\u6635\u79f0", 50, 40, 0);
        g.setColor(8866340);
        if (message != null) {
            if (this.menuItems != null) {
                for (int i = 0; i < this.menuItems.length; ++i) {
                    g.drawString(String.valueOf(i + 1), 15, 60 + i * GameCanvas.textFont.getHeight(), 0);
                    g.drawString(this.menuItems[i], 240 - GameCanvas.textFont.stringWidth(this.menuItems[i]) - 10, 60 + i * GameCanvas.textFont.getHeight(), 0);
                }
                for (int i = 0; i < this.menuHints.length; ++i) {
                    g.drawString(this.menuHints[i], 50, 60 + i * GameCanvas.textFont.getHeight(), 0);
                }
            } else {
                g.drawString("\u6392\u884c\u699c\u8fd8\u672a\u4ea7\u751f", 120, 158, 33);
            }
        } else if (pendingText == null) {
            g.drawString("\u6b63\u5728\u83b7\u53d6\u79ef\u5206...", 120, 158, 33);
        } else {
            g.drawString(pendingText, 120, 158, 33);
        }
    }

    private void refreshSaveMenu() {
        this.cursor = 0;
        if (this.hasSaveRecord()) {
            this.menuIndex = (byte)1;
        } else {
            this.menuIndex = (byte)0;
        }
    }

    private static void preloadImages() {
        GameCanvas.loadImage(139);
        GameCanvas.loadImage(138);
        GameCanvas.loadImage(137);
        GameCanvas.loadImage(136);
        GameCanvas.loadImage(135);
        GameCanvas.loadImage(134);
        GameCanvas.loadImage(141);
        GameCanvas.loadImage(142);
        GameCanvas.loadImage(143);
        GameCanvas.loadImage(144);
        GameCanvas.loadImage(145);
        GameCanvas.loadImage(167);
        GameCanvas.loadImage(7);
        GameCanvas.loadImage(108);
        GameCanvas.loadImage(146);
        GameCanvas.loadImage(147);
    }

    private void drawMainMenu(Graphics g) {
        g.drawImage(this.getImage(137), 0, 0, 0);
        g.drawImage(this.getImage(136), 30, 30, 0);
        g.drawImage(this.getImage(135), 0, 0, 0);
        g.drawImage(this.getImage(144), 135, 160, 0);
        g.drawImage(this.getImage(145), 10, 240, 0);
        g.drawImage(this.getImage(134), 5, 1, 0);
        this.drawMenuSlide(g);
        if (this.animCounter < 50) {
            this.animCounter++;
        } else {
            this.animCounter = 0;
        }
        if (this.animCounter % 3 == 0) {
            if (arrowOffset < 5) {
                arrowOffset += 5;
            } else {
                arrowOffset -= 5;
            }
        }
        g.drawImage(this.getImage(140), 0 + arrowOffset, 254, 0);
        this.drawTile(g, 0, this.getImage(140), 197 - arrowOffset, 254, 2, 0, 43, 14);
        if (this.saveChoiceShown && choiceLabels != null) {
            int h = lineHeight * GameCanvas.choiceLabels.length + 10;
            int y0 = 160 - h / 2;
            this.drawFrame(g, 0, y0, 240, h);
            for (int ii = 0; ii < GameCanvas.choiceLabels.length; ++ii) {
                int px2 = 240 - GameCanvas.textFont.stringWidth(choiceLabels[ii]) >> 1;
                this.drawOutlinedString(g, choiceLabels[ii], px2, y0 + 5 + ii * lineHeight);
            }
            this.drawSoftKeys(g, true, true);
        }
    }

    private void resetSlideState() {
        this.slideDone = 0;
        this.lastInput = 0;
        this.slideOffsetRight = 0;
        this.slideOffsetLeft = 0;
    }

    private static void parseDigits(String aP1) {
        if (!digitSource.equals(aP1)) {
            digitSource = aP1;
            digitArray = new int[digitSource.length()];
            int i = digitSource.length() - 1;
            while (i >= 0) {
                digitArray[digitSource.length() - 1 - i] = Integer.parseInt(digitSource.substring(i, i + 1));
                --i;
            }
        }
    }

    private void drawMenuSlide(Graphics g) {
        g.setColor(0);
        if (this.slideDone < 63 && this.lastInput == 0) {
            this.slideDone += 28;
            this.slideOffsetRight += 28;
            this.slideOffsetLeft -= 28;
        }
        if (this.slideDone == 84) {
            this.lastInput = 1;
            if (this.menuReverse) {
                this.menuIndex = (byte)(this.menuIndex - 1);
                if (this.menuIndex < 0) {
                    this.menuIndex = (byte)(StringDate.menuStr.length - 1);
                }
            } else {
                this.menuIndex = (byte)((this.menuIndex + 1) % StringDate.menuStr.length);
            }
        }
        if (this.lastInput == 1 && this.slideDone > 1) {
            this.slideDone -= 28;
            this.slideOffsetRight -= 28;
            this.slideOffsetLeft += 28;
        }
        g.setClip(43 + this.slideDone, 43, 77 - this.slideDone, 240);
        g.drawImage(this.getImage(108), 64 + this.slideOffsetRight, 246, 0);
        this.drawTile(g, this.menuIndex, this.getImage(138), 80, 251, 0, 0, 80, 20);
        g.drawImage(this.getImage(147), 43 + this.slideDone, 240, 0);
        g.setClip(120, 43, 77 - this.slideDone, 240);
        g.drawImage(this.getImage(108), 120, 246, 0);
        this.drawTile(g, this.menuIndex, this.getImage(138), 80, 251, 0, 0, 80, 20);
        g.drawImage(this.getImage(147), 176 + this.slideOffsetLeft, 240, 0);
        g.setClip(0, 0, 240, 320);
    }

    private void handleLevelSelect() {
        if (this.isKeyPressed(513)) {
            if (level > 1) {
                --level;
            } else {
                level = 25;
            }
        } else if (this.isKeyPressed(1026)) {
            if (level > 24) {
                level = 1;
            } else {
                ++level;
            }
        } else if (this.isKeyPressed(64)) {
            this.saveRecord();
            this.setScene((byte)100, 5, null);
        } else if (this.isKeyPressed(176)) {
            switch (level) {
                case 1: {
                    if (enabledFlags[0]) {
                        this.setScene((byte)39, 2, null);
                        enabledFlags[0] = false;
                        this.saveRecord();
                        break;
                    }
                    this.handleEvent((byte)10);
                    this.setScene((byte)10, 6, null);
                    break;
                }
                case 2: {
                    if (bgLayer >= level) {
                        if (flags2[1] == 0) {
                            enabledFlags[1] = true;
                            this.actionCode = 0;
                        }
                        if (enabledFlags[1]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[1] = false;
                            this.saveRecord();
                            break;
                        }
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 3: {
                    if (bgLayer >= level) {
                        if (enabledFlags[2]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[2] = false;
                            this.saveRecord();
                            break;
                        }
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 4: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 4, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 5: {
                    if (bgLayer >= level) {
                        if (enabledFlags[3]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[3] = false;
                            this.saveRecord();
                            break;
                        }
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 6: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 7: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 4, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 8: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 9: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 10: {
                    if (bgLayer >= level) {
                        if (enabledFlags[4]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[4] = false;
                            this.saveRecord();
                            break;
                        }
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 11: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 12: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 13: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 14: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 15: {
                    if (bgLayer >= level) {
                        if (enabledFlags[5]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[5] = false;
                            this.saveRecord();
                            break;
                        }
                        this.unloadLevel();
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 16: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 17: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 18: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 19: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 4, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 20: {
                    if (bgLayer >= level) {
                        if (enabledFlags[6]) {
                            this.setScene((byte)39, 2, null);
                            enabledFlags[6] = false;
                            this.saveRecord();
                            break;
                        }
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 21: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 22: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 23: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 24: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                case 25: {
                    if (bgLayer >= level) {
                        this.handleEvent((byte)10);
                        this.setScene((byte)10, 6, null);
                        break;
                    }
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                    break;
                }
                default: {
                    this.showDialog("\u63d0\u793a", "\u672c\u5173\u672a\u5f00\u542f", 0, 1);
                }
            }
        }
    }

    private void handleMenuInput2() {
        if (this.isKeyPressed(513)) {
            if (!this.saveChoiceShown) {
                this.resetSlideState();
                this.menuReverse = true;
            }
        } else if (this.isKeyPressed(1026)) {
            if (!this.saveChoiceShown) {
                this.resetSlideState();
                this.menuReverse = false;
            }
        } else if (this.isKeyPressed(176)) {
            if (this.hasSaveRecord() && this.saveChoiceShown) {
                this.saveChoiceShown = false;
                gameStarted = true;
                this.resetGame();
                this.setScene((byte)34, 7, null);
            } else {
                switch (this.menuIndex) {
                    case 0: {
                        bonusEnabled = false;
                        baseScore = 0;
                        alternateMenu = 0;
                        if (paused) {
                            // Refuse to run on known emulators
                            try {
                                Class.forName("java.lang.RuntimePermission");
                                this.showMessage("\u4e0d\u80fd\u5728KE\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                            }
                            catch (ClassNotFoundException ex) {
                                ex.printStackTrace();
                                if (Runtime.getRuntime().totalMemory() == 8000000L) {
                                    this.showMessage("\u4e0d\u80fd\u5728\u624b\u673a\u987d\u7ae5\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                } else if (this.hasSaveRecord()) {
                                    choiceLabels = this.wrapText("\u9009\u62e9\u65b0\u6e38\u620f\u4f1a\u6e05\u9664\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", GameCanvas.textFont, 230, '~');
                                    this.saveChoiceShown = true;
                                } else {
                                    this.setScene((byte)34, 7, null);
                                }
                            }
                        } else if (this.hasSaveRecord()) {
                            choiceLabels = this.wrapText("\u9009\u62e9\u65b0\u6e38\u620f\u4f1a\u6e05\u9664\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", GameCanvas.textFont, 230, '~');
                            this.saveChoiceShown = true;
                        } else {
                            this.setScene((byte)34, 7, null);
                        }
                        break;
                    }
                    case 1: {
                        bonusEnabled = false;
                        alternateMenu = 0;
                        if (paused) {
                            try {
                                Class.forName("java.lang.RuntimePermission");
                                this.showMessage("\u4e0d\u80fd\u5728KE\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                            }
                            catch (ClassNotFoundException ex) {
                                ex.printStackTrace();
                                if (Runtime.getRuntime().totalMemory() == 8000000L) {
                                    this.showMessage("\u4e0d\u80fd\u5728\u624b\u673a\u987d\u7ae5\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                } else if (this.hasSaveRecord()) {
                                    this.loadRecord();
                                    this.setScene((byte)34, 7, null);
                                } else {
                                    this.showMessage("\u5f53\u524d\u65e0\u53ef\u7528\u8fdb\u5ea6");
                                }
                            }
                        } else if (this.hasSaveRecord()) {
                            this.loadRecord();
                            this.setScene((byte)34, 7, null);
                        } else {
                            this.showMessage("\u5f53\u524d\u65e0\u53ef\u7528\u8fdb\u5ea6");
                        }
                        break;
                    }
                    case 2: {
                        baseScore = 0;
                        bonusEnabled = true;
                        alternateMenu = 1;
                        if (bonusEnabled && flags2[1] == 1) {
                            if (paused) {
                                try {
                                    Class.forName("java.lang.RuntimePermission");
                                    this.showMessage("\u4e0d\u80fd\u5728KE\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                }
                                catch (ClassNotFoundException ex) {
                                    ex.printStackTrace();
                                    if (Runtime.getRuntime().totalMemory() == 8000000L) {
                                        this.showMessage("\u4e0d\u80fd\u5728\u624b\u673a\u987d\u7ae5\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                    } else {
                                        this.loadRecord();
                                        this.setScene((byte)10, 6, null);
                                    }
                                }
                            } else {
                                this.loadRecord();
                                this.setScene((byte)10, 7, null);
                            }
                        } else {
                            this.postMessage("\u65e0\u9650\u6a21\u5f0f\u672a\u5f00\u542f");
                        }
                        break;
                    }
                    case 3: {
                        this.setScene((byte)7, 4, null);
                        break;
                    }
                    case 4: {
                        this.setScene((byte)6, 4, null);
                        break;
                    }
                    case 5: {
                        this.setScene((byte)5, 4, null);
                        break;
                    }
                    case 6: {
                        this.saveRecord();
                        this.setScene((byte)9, 4, null);
                    }
                }
            }
        } else if (this.isKeyPressed(64) && this.saveChoiceShown) {
            this.saveChoiceShown = false;
        }
    }

}
