/*
 * Runs the game's single screen: a MIDP Canvas that draws the current phase and turns key presses
 * into scene changes, keeping nearly all game state in static fields shared with the rest of the
 * program. renderScene picks a base picture from phase and then layers overlays on top: effects,
 * letterbox bars, dialog, lists, popups, notices and the boss animation. handleInput first lets
 * the pause screen and any modal overlay take the key. Only then does it dispatch on the same
 * phase value. resetGame builds a level from scene, bone and animation data, restores saved sprite
 * states and lays out scrolling map rows, and unloadLevel tears that down again.
 */
package unnamed;

import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, InputHandler {

    /**
     * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font textFont;
    public static final int screenWidth;
    public static final int lineHeight;
    public static boolean paused;
    public static boolean hasSave;
    public static boolean alternateMenu;
    public static Actor hero;
    public static Main midlet;
    public boolean hidden2;
    public boolean exiting;
    public static boolean gameStarted;
    public static boolean running;
    public static int stage2;
    /**
     * Queue of pending Message objects; renderScene shows the head entry's text whenever no menu
     * is pending and no message is on screen.
     */
    public static MessageQueue dialogData;
    /**
     * Saved hero x; resetGame only applies it when both this and startY differ from -1.
     */
    public static int pendingSprite;
    public static int startY;
    public static boolean isLoading;
    public static int bombCount;
    public static int timer;
    public static int animStep;
    public static boolean fading2;
    public static boolean inOver;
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
    public static int baseScore;
    /**
     * Zeroed on a fresh game start by resetGame, together with flags.
     */
    public static int[] cellValues;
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
    /**
     * spawnX and levelCounts hold per-sprite x and baseY, read by resetGame for sprites whose
     * spriteStates entry is not -1.
     */
    public static int[] spawnX;
    public static int[] levelCounts;
    public static int fadeStep;
    public static BitmapRenderer gameState;
    public static byte[][] mapData;
    public static int mapWidth;
    /**
     * Added to or taken from in steps of 10 each phase-10 frame while fading, and packed into the
     * top byte of the fill color.
     */
    public static int fadeAlpha;
    public static boolean fading;
    /**
     * 0 raises fadeAlpha, 1 lowers it, and any other value leaves it unchanged.
     */
    public static int fadeDirection;
    public static Actor boss;
    public static boolean bossActive;
    public static int bossDelay;
    public static int bossTimer;
    public boolean keyHeld;
    public int textIndex;
    public String[] textLines;
    public String[] captionLines;
    public static String pendingText;
    public static String message;
    public static int hitFlash;
    public static boolean[] enabledFlags;
    /**
     * Sized one longer than rowCount: 20 entries in mode 0 and 299 in mode 1.
     */
    public static boolean[] mapLoaded;
    public static int[][][] layouts;
    /**
     * One entry per map row; resetGame reads the last two when it loads the starting rows.
     */
    public static int[] rowTimers;
    public static byte gameMode;
    public static int rowCount;
    public static boolean needsRowUpdate;
    /**
     * Kept equal to hero.posY / 960 + 1 by updateRowCount; it starts equal to rowCount.
     */
    public static int rowLimit;
    /**
     * Filled from InputHandler.imageIds by loadImages, so its length must not exceed that table's
     * length.
     */
    private Image[] images;
    /**
     * Needs at least four slots, because loadImages fills indices 0 to 3.
     */
    private String[] imageUrls;
    public static byte dialogStyle;
    public static boolean showingList;
    public static boolean busy;
    public static boolean locked;
    public static byte blinkTimer;
    public static byte animFrame2;
    public static byte cursorDir;
    public static byte stepCount;
    public int scrollOffset;
    public static boolean hidden;
    public static byte lastKey;
    public static int offsetY;
    public static int pauseTicks;
    public static int scrollSpeed;
    public static int stage;
    public static int level;
    public static int bgLayer;
    public static int baseline;
    public static Actor bonusActor;
    public static boolean saveRequested;
    public static boolean overlaysHidden;
    /**
     * Entries 0, 1 and 2 pick which item description the shop screen prints; the first true entry
     * wins.
     */
    public static boolean[] menuItemChosen;
    public static String[] choiceLabels;
    public static byte menuCount;
    /**
     * Current page of the paged text screens, wrapped to stay within 0 to menuCount - 1.
     */
    public static byte pageIndex;
    /**
     * Master screen selector; handleInput and renderScene both switch on it, so a new screen needs
     * a case in each.
     */
    public static byte phase;
    public static byte exitKey;
    public boolean loadingScreen;
    public static boolean dialogActive;
    public static int pendingMenu;
    public static boolean showingHelp;
    public static boolean hasMessage;
    public static boolean hasNotice;
    public static boolean hasTip;
    public static boolean hasList;
    public static boolean hasPopup;
    public static boolean effectActive;
    public static boolean blackScreen;
    public static boolean showingDeath;
    public static boolean flashActive;
    public static boolean needsFullPaint;
    public static int buyChoice;
    public static int screenW;
    public static int goalDistance;
    public int worldW;
    public static int frameDefCount;
    public static short[] indices;
    /**
     * One entry per frame definition; -1 means there is no saved state to restore for that sprite.
     */
    public static int[] spriteStates;
    public static int[] spriteTimers;
    /**
     * Height of each letterbox bar in pixels; it moves toward 100 while barOpening and toward 0
     * otherwise, by barSpeed per frame.
     */
    public static int barHeight;
    public static int barSpeed;
    public static boolean fadeActive;
    public static Actor bubble;
    public static boolean barOpening;
    public static boolean ready;
    public static AnimFrame[] animations;
    public static Actor[] sprites;
    /**
     * actorCount and drawCount are zeroed at level start; drawCount ends equal to frameDefCount
     * once every sprite is added.
     */
    public static int actorCount;
    public static int drawCount;
    public static boolean soundEnabled;
    /**
     * -1 means no song is chosen; handleSoundToggle replaces it with 0 before playing.
     */
    public static int currentSongId;
    public static int loopCount;

    /**
     * Builds a level from scratch. It clears the input flags, and on a fresh start (gameStarted)
     * it also resets the counters, level and flag arrays. It then reloads sound, sprites, scene,
     * script and animations, restores saved sprite states, places the hero and lays out the map
     * rows for gameMode. gameStarted is cleared at the end, so a later call keeps timer, bombs,
     * level and the flag arrays and only rebuilds the scene.
     */
    private void resetGame() {
        fading2 = false;
        inOver = false;
        attacking = false;
        attacking2 = false;
        fireHeld = false;
        bombHeld = false;
        blinking = false;
        confirmed = false;
        scrolling = false;
        jumpHeld = false;
        dashHeld = false;
        actionHeld = false;
        // Only a fresh start resets progress; level and bgLayer are 1-based, and
        // drawScrollingBackground indexes with level - 1.
        if (gameStarted) {
            timer = 0;
            bombCount = 0;
            animStep = 0;
            level = 1;
            bgLayer = 1;
            for (int i = 0; i < enabledFlags.length; i++) {
                enabledFlags[i] = true;
            }
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }
            for (int i = 0; i < cellValues.length; i++) {
                cellValues[i] = 0;
            }
        }
        stopAllSounds();
        // Plays sound 1 with a loop count of -1.
        playSound(1, -1);
        initSprites();
        loadSceneData(stage2);
        loadScript(parseBones(parseSceneLayers()));
        // Dropping the old array first means loadAnimations starts from nothing instead of adding
        // to the previous level's frames.
        animations = null;
        loadAnimations(indices);
        for (int i = 0; i < indices.length; i++) {
            loadAnimImages(indices[i], false);
        }
        screenW = 240;
        worldW = 960;
        actorCount = 0;
        drawCount = 0;
        animFrame2 = 0;
        // When exitKey is 24 the existing spriteStates and spriteTimers are kept, so saved
        // positions can be restored below; in that case the arrays must already exist and hold at
        // least frameDefCount entries.
        if (exitKey != 24) {
            spriteStates = new int[frameDefCount];
            spriteTimers = new int[frameDefCount];
            for (int i = 0; i < frameDefCount; i++) {
                spriteStates[i] = -1;
                spriteTimers[i] = 0;
            }
        }
        for (int i = 0; i < frameDefCount; i++) {
            sprites[i].loadFromLevel(i);
            sprites[i].registerPlayer();
            // Sprites of kind 2 never take saved state, and -1 marks a sprite with nothing saved.
            // Restored sprites get their flags, x and baseY back, and posY is set to baseY.
            if (spriteStates[i] != -1 && sprites[i].kind != 2) {
                sprites[i].flags = spriteStates[i];
                sprites[i].posX = spawnX[i];
                sprites[i].baseY = levelCounts[i];
                sprites[i].posY = sprites[i].baseY;
            }
            addVisibleSprite(i);
            drawCount++;
        }
        // In modes 0 and 1 the switch below sets hero.posY again, so only baseY keeps startY
        // there.
        if (pendingSprite != -1 && startY != -1) {
            hero.posX = pendingSprite;
            hero.baseY = startY;
            hero.posY = hero.baseY;
        }
        switch (gameMode) {
            case 0:
                mapLoaded = new boolean[20];
                rowCount = 19;
                rowLimit = rowCount;
                rowTimers = new int[rowCount];
                // Equals 20 rows of 960 units (20 * 960 = 19200), matching mapLoaded's length. The
                // hero starts 60 units past it, at 19260.
                goalDistance = 19200;
                hero.posY = goalDistance + 60;
                assignSlots();
                buildLayouts();
                // Runs exactly twice, for rowIdx 19 and 18 in mode 0. It loads the last two rows
                // from rowTimers[18] and rowTimers[17], and rowIdx - 1 keeps the index inside the
                // array.
                for (int rowIdx = rowCount; rowIdx > rowCount - 2; rowIdx--) {
                    loadMap(rowTimers[rowIdx - 1], rowIdx);
                }
                break;
            case 1:
                mapLoaded = new boolean[299];
                rowCount = 298;
                rowLimit = rowCount;
                rowTimers = new int[rowCount];
                // 299 rows of 960 units (299 * 960 = 287040), again equal to mapLoaded's length
                // times 960.
                goalDistance = 287040;
                hero.posY = goalDistance + 60;
                assignSlots();
                buildLayouts();
                for (int rowIdx = rowCount; rowIdx > rowCount - 2; rowIdx--) {
                    loadMap(rowTimers[rowIdx - 1], rowIdx);
                }
                break;
            default:
                break;
        }
        setCameraFocus(hero, true);
        blackScreen = true;
        hidden = false;
        // Cleared here so the next resetGame call skips the progress reset above.
        gameStarted = false;
        startEffect(0);
        // Records the starting height after every placement step, so it reflects the final
        // hero.posY.
        baseline = hero.posY;
    }

    /**
     * Turns the hero's height into a one-based row number and flags a row update only when that
     * number changes. Example: at the mode 0 start, posY 19260 / 960 = 20, so rowLimit goes from
     * 19 to 21 and needsRowUpdate is set; calling again at the same height changes nothing.
     */
    private static void updateRowCount() {
        int i = 0;
        int rows = hero.posY / 960;
        if (rowLimit != rows + 1) {
            rowLimit = rows + 1;
            needsRowUpdate = true;
        }
    }

    /**
     * Loads each image id listed in InputHandler.imageIds into images, then builds the four link
     * strings.
     */
    private void loadImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = getImage(InputHandler.imageIds[i]);
        }
        imageUrls[0] = buildOrderUrl(0);
        imageUrls[1] = buildOrderUrl(1);
        imageUrls[2] = buildOrderUrl(2);
        imageUrls[3] = buildOrderUrl(3);
    }

    /**
     * Drops the canvas's own references and then calls releaseImageAt for every id in
     * InputHandler.imageIds, undoing loadImages. imageUrls is emptied here, so loadImages must run
     * again before the links are used.
     */
    private void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        for (int i = 0; i < imageUrls.length; i++) {
            imageUrls[i] = null;
        }
        for (int i = 0; i < InputHandler.imageIds.length; i++) {
            releaseImageAt(InputHandler.imageIds[i]);
        }
    }

    // Builds the download link for the given resource slot (0..3).
    private static String buildOrderUrl(int index) {
        // Built in a fixed order: the query prefix, one resource id for the slot, the fixed charge
        // parameters, the brand, and the series. An index outside 0 to 3 adds no resource id.
        StringBuffer buffer = new StringBuffer();
        Object placeholder = null;
        String brand = "Nokia";
        buffer.append("http://downloads.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
        switch (index) {
            case 0:
                buffer.append("MA2009123000039");
                break;
            case 1:
                buffer.append("MA2010080300070");
                break;
            case 2:
                buffer.append("MA2010042600094");
                break;
            case 3:
                buffer.append("MA2010010700020");
                break;
            default:
                break;
        }
        buffer.append("&chargeMethod=S&feeType=F&brand=");
        buffer.append(brand);
        // getAppProperty reads the descriptor attribute Term. If it is absent the value is null,
        // and StringBuffer.append writes the text "null".
        buffer.append(new StringBuffer().append("&series=").append(((MIDlet) midlet).getAppProperty("Term")).toString());
        String url;
        return url = buffer.toString();
    }

    /**
     * Queues text for the dialog system using style 0; renderScene shows it once it reaches the
     * head of dialogData.
     */
    private static void postMessage(String text) {
        Message msg = new Message();
        dialogStyle = 0;
        msg.text = text;
        dialogData.add(msg);
    }

    /**
     * Returns the per-run counters and input flags to their starting values. It puts the hero back
     * at goalDistance + 60, the same start height resetGame uses, so hero must not be null when
     * this runs.
     */
    private static void resetState() {
        // offsetY is the only field here that starts at a value other than zero or false: -30.
        offsetY = -30;
        pauseTicks = 0;
        lastKey = 0;
        stage = 0;
        scrollSpeed = 0;
        lastKey = 0;
        hitFlash = 0;
        fading2 = false;
        inOver = false;
        attacking = false;
        attacking2 = false;
        fireHeld = false;
        bombHeld = false;
        blinking = false;
        confirmed = false;
        scrolling = false;
        jumpHeld = false;
        dashHeld = false;
        actionHeld = false;
        dialogPadding = 0;
        fallTimer = 0;
        comboTimer = 0;
        blinkTimer = 0;
        animFrame2 = 0;
        stepCount = 0;
        cursorDir = 0;
        distance = 0;
        baseScore = 0;
        hero.posY = goalDistance + 60;
        comboTimer = 0;
        animFrame = 0;
        incorrectCount = 0;
        cursorX = 0;
        correctCount = 0;
    }

    /**
     * Frees a fixed set of image ids by index.
     */
    private static void releaseSprites() {
        releaseImageAt(32);
        releaseImageAt(110);
        releaseImageAt(10);
        releaseImageAt(11);
        releaseImageAt(12);
        releaseImageAt(13);
        releaseImageAt(14);
        releaseImageAt(15);
        releaseImageAt(16);
        releaseImageAt(17);
        releaseImageAt(18);
    }

    /**
     * Tears down a level in roughly the reverse order resetGame built it: camera, scene, bones,
     * animation images, then sprites. After that it clears the row arrays, frees a fixed list of
     * images and stops the script. layouts, rowTimers and mapLoaded become null, so resetGame must
     * run again before updateRowCount's row data or the map is used.
     */
    private void unloadLevel() {
        ready = false;
        fading = false;
        resetCamera();
        clearSceneData();
        clearBoneData();
        clearAnimImages();
        resetSprites();
        sprites = null;
        // Runs after sprites is nulled but while hero is still set, since resetState writes
        // hero.posY.
        resetState();
        hidden = false;
        bonusActor = null;
        layouts = (int[][][]) null;
        rowTimers = null;
        mapLoaded = null;
        buyChoice = 0;
        releaseImageAt(6);
        releaseImageAt(107);
        releaseImageAt(106);
        releaseImageAt(104);
        releaseImageAt(105);
        releaseImageAt(121);
        releaseImageAt(32);
        releaseImageAt(151);
        releaseImageAt(155);
        releaseImageAt(156);
        releaseImageAt(157);
        releaseImageAt(158);
        releaseImageAt(159);
        releaseImageAt(160);
        releaseImageAt(161);
        releaseImageAt(176);
        releaseImageAt(5);
        releaseImageAt(169);
        releaseImageAt(170);
        releaseImageAt(165);
        releaseImageAt(166);
        releaseImageAt(181);
        releaseImageAt(183);
        releaseImageAt(150);
        releaseImageAt(168);
        releaseImageAt(9);
        releaseImageAt(123);
        releaseImageAt(124);
        releaseImageAt(130);
        releaseImageAt(131);
        releaseImageAt(132);
        releaseImageAt(133);
        releaseImageAt(125);
        releaseImageAt(126);
        releaseImageAt(127);
        releaseImageAt(128);
        releaseImageAt(129);
        releaseImageAt(153);
        releaseImageAt(152);
        // The image references are released above before the collection calls, so System.gc can
        // reclaim them.
        collectGarbage();
        stopScript();
        System.gc();
    }

    /**
     * Frees the image ids used by the menu screens.
     */
    private static void releaseMenuSprites() {
        releaseImageAt(176);
        releaseImageAt(177);
        releaseImageAt(147);
        releaseImageAt(111);
        releaseImageAt(112);
        releaseImageAt(154);
        releaseImageAt(22);
        releaseImageAt(24);
        releaseImageAt(25);
        releaseImageAt(26);
        releaseImageAt(27);
        releaseImageAt(28);
    }

    /**
     * Frees a fixed set of image ids by index.
     */
    private static void releaseEndSprites() {
        releaseImageAt(176);
        releaseImageAt(177);
        releaseImageAt(178);
        releaseImageAt(147);
        releaseImageAt(140);
        releaseImageAt(148);
    }

    /**
     * Routes a key press to at most one handler per call. The pause screen comes first, then the
     * notice, message, save-confirmation and popup handlers. Next, any busy or modal flag swallows
     * input, and only then is phase dispatched.
     */
    private void handleInput() {
        // While paused, only key mask 64 does anything: it unpauses and restarts currentSongId
        // with loopCount.
        if (hidden2) {
            if (isKeyPressed(64)) {
                hidden2 = false;
                playSound(currentSongId, loopCount);
                return;
            }
        } else {
            if (hasNotice) {
                updateNotice();
                return;
            }
            if (hasMessage) {
                updateMessage();
                return;
            }
            if (saveRequested) {
                handleSaveResult();
                return;
            }
            if (hasPopup) {
                updatePopup();
                return;
            }
            // Each of these states blocks all input and gives no fallback, so a flag left set
            // makes the screen stop responding to keys.
            if (loadingScreen) {
                return;
            }
            if (flashActive) {
                return;
            }
            if (dialogActive) {
                return;
            }
            if (busy) {
                return;
            }
            if (showingList) {
                return;
            }
            if (locked) {
                return;
            }
            switch (phase) {
                case 1:
                    return;
                case 2:
                    // Answer to the sound question: both keys call the same setScene, and they
                    // differ only in the soundEnabled value they set.
                    if (isKeyPressed(32)) {
                        setScene((byte) 100, 7, null);
                        soundEnabled = true;
                        return;
                    }
                    if (isKeyPressed(64)) {
                        setScene((byte) 100, 7, null);
                        soundEnabled = false;
                        return;
                    }
                    break;
                case 3:
                    return;
                case 4:
                    handleMenuInput2();
                    return;
                case 5:
                case 6:
                    if (isKeyPressed(64)) {
                        setScene(exitKey, 2, null);
                        return;
                    }
                    if (isKeyPressed(513)) {
                        // Wraps backward: with menuCount 4, going back from page 0 gives -1, which
                        // becomes 3.
                        if (--pageIndex < 0) {
                            pageIndex = (byte) (menuCount - 1);
                        }
                        resetKeys();
                        return;
                    }
                    if (isKeyPressed(1026)) {
                        // Wraps forward: (3 + 1) % 4 = 0. menuCount must be positive, or the
                        // modulo throws ArithmeticException.
                        pageIndex = (byte) ((pageIndex + 1) % menuCount);
                        resetKeys();
                        return;
                    }
                    break;
                case 7:
                    handleSoundToggle();
                    return;
                case 9:
                    if (isKeyPressed(32)) {
                        if (hasSave) {
                            exiting = true;
                            return;
                        }
                        exiting = true;
                        return;
                    }
                    if (isKeyPressed(64)) {
                        setScene(exitKey, 2, null);
                        return;
                    }
                    break;
                case 10:
                    handleConfirmInput();
                    return;
                case 13:
                case 14:
                    // Leaving the game over screens: running is cleared and the scene is switched
                    // before unloadLevel frees the level's resources.
                    if (isKeyPressed(176)) {
                        running = false;
                        setScene((byte) 4, 6, null);
                        unloadLevel();
                        return;
                    }
                    break;
                case 21:
                    handleMenuInput();
                    return;
                case 22:
                    handleChoices();
                    break;
                case 26:
                    handleShopInput();
                    return;
                case 33:
                    if (isKeyPressed(64)) {
                        setScene(exitKey, 2, null);
                        return;
                    }
                    break;
                case 34:
                    handleLevelSelect();
                    return;
                case 37:
                    updateLevelState();
                    return;
                case 38:
                    updateTitleState();
                    return;
                case 39:
                    runTutorialStep();
                    return;
                case 40:
                    handleSelectKeys();
                    return;
                case 41:
                    handleBuyPrompt();
                    return;
                case 42:
                    handleSkillPrompt();
                    return;
                case 100:
                    checkAndExit();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Paints one frame in two stages. First comes the base picture for the current state: loading
     * transition, pause screen, save confirmation, or the phase switch. Then come the overlays in
     * a fixed back-to-front order, so later overlays cover earlier ones. All coordinates assume a
     * 240 by 320 screen.
     */
    private void renderScene(Graphics graphics) {
        graphics.setFont(textFont);
        if (loadingScreen) {
            try {
                drawTransition(graphics);
            } catch (Exception ex) {
                Throwable err = ex;
                ex.printStackTrace();
                err.toString();
            }
        } else if (hidden2) {
            fillBackground(graphics, 0);
            drawFrame(graphics, 0, 0, 240, 320);
            graphics.setColor(0);
            // Centering idiom used throughout: subtraction binds tighter than >>, so x = (240 -
            // width) / 2. A 48-pixel-wide string gives x = 96, and anchor 20 is MIDP's TOP | LEFT.
            graphics.drawString("暂停", 240 - graphics.getFont().stringWidth("暂停") >> 1, 160, 20);
            drawRightButton(graphics, 237, 315);
        } else if (saveRequested) {
            drawScene(graphics);
            drawSaveConfirm(graphics);
        } else {
            // Only one queued message is shown at a time, and only when no menu is pending.
            if (!dialogData.isEmpty() && pendingMenu == -1 && !hasMessage) {
                showMessage(((Message) dialogData.get(0)).text);
            }
            switch (phase) {
                case 1:
                    drawSplash(graphics);
                    break;
                case 2:
                    fillBackground(graphics, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("是否开启声音?", 240 - graphics.getFont().stringWidth("是否开启声音？") >> 1, 160, 20);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 3:
                    drawTopBar(graphics);
                    break;
                case 4:
                    try {
                        drawMainMenu(graphics);
                        break;
                    } catch (Exception ex) {
                        Throwable err = ex;
                        ex.printStackTrace();
                        err.toString();
                        break;
                    }
                case 5:
                case 6:
                    fillBackground(graphics, 0);
                    graphics.setColor(0);
                    drawFrame(graphics, 0, 0, 240, 320);
                    graphics.setClip(0, 40, 240, 320);
                    drawPagedText(graphics, 10, 40, 220, 260, "", true);
                    graphics.setClip(0, 0, 240, 320);
                    drawRightButton(graphics, 237, 315);
                    break;
                case 7:
                    drawSoundMenu(graphics);
                    drawLeftButton(graphics, 3, 315);
                    drawRightButton(graphics, 237, 315);
                    break;
                case 9:
                    drawExitConfirm(graphics);
                    break;
                case 10:
                    // Game logic advances here, inside painting, so phase 10 runs one update per
                    // painted frame.
                    updateGame();
                    drawScene(graphics);
                    if (fading) {
                        int fade = 0;
                        // Packs fadeAlpha into the top byte of an otherwise black color. For
                        // example, fadeAlpha 80 gives 0x50000000.
                        fillRectColor(graphics, 0, 0, 240, 320, 0 | fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            fadeAlpha -= 10;
                        }
                    }
                    if (hasTip) {
                        drawTip(graphics);
                    }
                    break;
                case 13:
                    // Clearing blackScreen here keeps the overlay stage from covering this prompt
                    // with a black fill.
                    blackScreen = false;
                    fillBackground(graphics, 0);
                    drawOutlinedString(graphics, "按确认键继续", 240 - graphics.getFont().stringWidth("按确认键继续") >> 1, 320 - 2 * lineHeight);
                    drawSoftKeys(graphics, true, false);
                    break;
                case 15:
                    drawScene(graphics);
                    drawTitleButtons(graphics);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 16:
                    drawScene(graphics);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 21:
                    drawScene(graphics);
                    drawSaveMenu(graphics);
                    break;
                case 26:
                    drawScene(graphics);
                    drawShopMenu(graphics);
                    // Only the first chosen entry's description is printed, at y 265 below the
                    // shop menu.
                    if (menuItemChosen[0]) {
                        drawWrappedText(graphics, "风车十字斩，碰到的水果都化为虚无。每组１０个。", 0, 265);
                        break;
                    }
                    if (menuItemChosen[1]) {
                        drawWrappedText(graphics, "气盾发动，保护自己不受一次伤害。每组１０个。", 0, 265);
                        break;
                    }
                    if (menuItemChosen[2]) {
                        drawWrappedText(graphics, "全屏吸收水果，持续冲刺逆天而行.每组１０个。", 0, 265);
                        break;
                    }
                    break;
                case 33:
                    fillBackground(graphics, 0);
                    graphics.setColor(0);
                    drawFrame(graphics, 0, 0, 240, 320);
                    drawRanking(graphics);
                    graphics.setClip(0, 0, 240, 320);
                    drawRightButton(graphics, 237, 315);
                    break;
                case 34:
                    drawStageScreen(graphics);
                    break;
                case 37:
                    drawScene(graphics);
                    paintScore(graphics);
                    break;
                case 38:
                    drawScene(graphics);
                    drawResults(graphics);
                    break;
                case 39:
                    drawSkillScreen(graphics);
                    break;
                case 40:
                    drawConfirmDialog(graphics);
                    break;
                case 41:
                    drawScene(graphics);
                    drawBuyPrompt(graphics);
                    break;
                case 42:
                    drawScene(graphics);
                    drawSkillPrompt(graphics);
                    break;
                case 100:
                    drawIntro(graphics);
                    break;
                default:
                    break;
            }
        }
        // While paused no overlays draw, and the boss animation does not advance.
        if (!hidden2) {
            if (!overlaysHidden) {
                if (effectActive) {
                    updateEffect();
                    drawEffect(graphics);
                }
                // Fills the whole screen black over the base picture, except while the loading
                // transition is showing.
                if (blackScreen && !loadingScreen) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                }
                // Letterbox bars slide in or out by barSpeed per frame
                if (barOpening) {
                    // The bar can overshoot 100 by up to barSpeed - 1. With barSpeed 30 it goes 0,
                    // 30, 60, 90, 120 and then stops growing.
                    if (barHeight < 100) {
                        barHeight += barSpeed;
                    }
                } else if (barHeight > 0) {
                    barHeight -= barSpeed;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, barHeight);
                graphics.fillRect(0, 320 - barHeight, 240, barHeight);
                if (fadeActive) {
                    // Drawn at the screen center, 120 by 160, and advanced one step per painted
                    // frame.
                    bubble.paintAt(graphics, 120, 160, false, false, false);
                    bubble.advance();
                }
                if (dialogActive) {
                    updatePaging();
                    drawDialog(graphics, false);
                }
                if (hasList) {
                    updateList();
                    drawList(graphics);
                }
                if (hasPopup) {
                    drawPopup(graphics);
                }
                if (showingDeath) {
                    drawZoom(graphics);
                }
            }
            if (hasNotice) {
                drawNotice(graphics);
            }
            if (showingList && choiceLabels != null) {
                // The box is one line taller than the labels, plus 10 pixels, and centered on y
                // 160. With 3 labels and lineHeight 20 that gives a height of 90 starting at y
                // 115.
                int boxHeight = lineHeight * (choiceLabels.length + 1) + 10;
                int boxY = 160 - boxHeight / 2;
                drawGradientFrame(graphics, 0, boxY, 240, boxHeight);
                for (int idx = 0; idx < choiceLabels.length; idx++) {
                    int textX = 240 - textFont.stringWidth(choiceLabels[idx]) >> 1;
                    drawOutlinedString(graphics, choiceLabels[idx], textX, boxY + 5 + idx * lineHeight);
                }
                drawLeftButton(graphics, 2, boxY + boxHeight - 3);
                drawRightButton(graphics, 240, boxY + boxHeight - 2);
            }
            if (hasMessage) {
                drawMessage(graphics);
            }
            if (showingHelp) {
                drawTitle(graphics);
            }
            // Painted last over a cleared screen, so the boss animation hides everything else. It
            // ends only once the actor reports finished and more than bossDelay frames have
            // passed.
            if (bossActive) {
                fillBackground(graphics, 0);
                boss.paintAt(graphics, boss.posX, boss.posY, false, false, false);
                boss.advance();
                bossTimer++;
                if (boss.finished && bossTimer > bossDelay) {
                    bossActive = false;
                }
            }
        }
    }

    /**
     * Soft keys stay hidden while any message is queued, while input is locked, or while a choice
     * list is up, because those states handle their own keys.
     */
    private void drawSoftKeys(Graphics graphics, boolean showLeft, boolean showRight) {
        if (dialogData.isEmpty() && !locked && !showingList) {
            if (showLeft) {
                drawLeftButton(graphics, 0, 320);
            }
            if (showRight) {
                drawRightButton(graphics, 240, 320);
            }
        }
    }

    /**
     * Shake drawing and the flash update run before paintTransition, so they apply to every frame
     * no matter which phase is active.
     */
    public final void paint(Graphics graphics) {
        if (needsFullPaint) {
            drawShake(graphics);
        }
        if (flashActive) {
            updateFlash();
        }
        paintTransition(graphics);
    }

    /**
     * Prints the label centered at y 160, then the on or off word directly after it. The word's x
     * is the label's centered start plus the label's width. The centering uses the graphics font,
     * which renderScene has already set to textFont.
     */
    private static void drawSoundMenu(Graphics graphics) {
        drawFrame(graphics, 0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString("声音:", 240 - graphics.getFont().stringWidth("声音:") >> 1, 160, 20);
        if (soundEnabled) {
            graphics.drawString("开", (240 - graphics.getFont().stringWidth("声音:") >> 1) + textFont.stringWidth("声音:"), 160, 20);
        } else {
            graphics.drawString("关", (240 - graphics.getFont().stringWidth("声音:") >> 1) + textFont.stringWidth("声音:"), 160, 20);
        }
    }

    /**
     * Key masks 260, 2056, 513 and 1026 are consumed and do nothing here. 64 leaves the screen,
     * and 176 flips the sound setting.
     */
    private void handleSoundToggle() {
        if (isKeyPressed(260)) {
            return;
        }
        if (isKeyPressed(2056)) {
            return;
        }
        if (isKeyPressed(513)) {
            return;
        }
        if (isKeyPressed(1026)) {
            return;
        }
        if (isKeyPressed(64)) {
            setScene(exitKey, 2, null);
            return;
        }
        if (isKeyPressed(176)) {
            soundEnabled = !soundEnabled;
            // Turning sound on stops any current song and restarts currentSongId, or song 0 if
            // none was chosen yet. Turning it off only stops the song.
            if (soundEnabled) {
                if (currentSongId == -1) {
                    currentSongId = 0;
                }
                stopCurrentSong();
                playSound(currentSongId, loopCount);
                return;
            }
            stopCurrentSong();
        }
    }

    private void drawExitConfirm(Graphics graphics) {
        fillBackground(graphics, 0);
        drawFrame(graphics, 0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString("确认退出？", 240 - graphics.getFont().stringWidth("确认退出？") >> 1, 160, 20);
        drawSoftKeys(graphics, true, true);
    }

    /**
     * Layer 0 of the current level is drawn fixed at the origin, and layer 1 is drawn three times,
     * 320 apart, around scrollOffset. With scrollOffset 100 the copies sit at -220, 100 and 420,
     * so together they can cover the 320-pixel screen as the offset changes. level must be at
     * least 1.
     */
    private void drawScrollingBackground(Graphics graphics) {
        graphics.drawImage(getImage(GameTables.spriteInfo[level - 1][0]), 0, 0, 0);
        graphics.drawImage(getImage(GameTables.spriteInfo[level - 1][1]), 0, scrollOffset, 0);
        graphics.drawImage(getImage(GameTables.spriteInfo[level - 1][1]), 0, scrollOffset - 320, 0);
        graphics.drawImage(getImage(GameTables.spriteInfo[level - 1][1]), 0, scrollOffset + 320, 0);
    }

    /**
     * Frame timeline on animFrame2: 0 to 11 shows image 183, 12 to 47 steps through tile frames 0,
     * 1 and 2 of image 9 every 12 frames, and 48 to 59 shows image 181. At 60 to 64 nothing is
     * drawn; the step state is reset and hidden is set, with Actor.phase set to 99. From 65 on,
     * nothing happens at all.
     */
    private static void drawLoadingAnimation(Graphics graphics) {
        if (animFrame2 < 12) {
            graphics.drawImage(getImage(183), 75, 143, 0);
        } else if (animFrame2 < 24) {
            drawTile(graphics, 0, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (animFrame2 < 36) {
            drawTile(graphics, 1, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (animFrame2 < 48) {
            drawTile(graphics, 2, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (animFrame2 < 60) {
            graphics.drawImage(getImage(181), 75, 143, 0);
        } else if (animFrame2 < 65) {
            Actor.phase = 99;
            attacking2 = true;
            stepCount = 0;
            cursorDir = 0;
            dialogPadding = 0;
            hidden = true;
        }
    }
}
