/*
 * Runs the game's main loop, its scene changes and a small script interpreter, plus drawing
 * helpers for the save menu, the splash, the loading animation and the dialog icon wipe, all on a
 * 240x320 canvas. Each pass of run polls keys, tracks two key sequences, handles input, and then
 * either finishes a pending scene change or repaints and sleeps to hold targetFps. setScene
 * records the old and new scene and calls startTransition, which may start a thread that raises
 * transitionProgress to 256; finishTransition, called from run, fires exit and enter hooks and
 * then switches phase. Scripts parsed by loadScript from sceneData are stepped each frame:
 * advanceScript chains commands that finish at once, while waiting commands use firstRun to start
 * once and then poll until done.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file holds one section of the GameCanvas class: save menu and splash drawing, scene
// transitions, and the script and dialog logic that drives the scenes. Members used here but
// not declared here belong to the other sections.
public final class GameCanvas extends Canvas implements Runnable, GameListener {

    public static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static Font textFont;
    public static final int screenWidth;
    public static boolean isPaused;
    public static boolean hasSave;
    public static boolean alternateMenu;
    public static Sprite player;
    public static Main midlet;
    public boolean hidden2;
    public boolean exiting;
    public static boolean hasJump;
    public static boolean init;
    public static DialogData dialogData;
    public static int animStep;
    public static boolean fading;
    public static boolean dashHeld;
    public static boolean actionHeld;
    public static boolean inOver;
    public static boolean musicOn;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static int baseScore;
    public static boolean hudVisible;
    public static int[] cellValues;
    public static boolean[] flags;
    public static int tmpacc;
    public static int distance;
    public static int fallTimer;
    public static int[] levelCounts;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    /**
     * Shown as the hidden message on the status line? No reading here; it is only declared in this
     * section.
     */
    public static String statusText;
    public int animCounter;
    /**
     * Set to 0 when the save menu's fourth entry quits to scene 100.
     */
    public static byte gameMode;
    public Sprite transitionSprite;
    /**
     * Cursor row on the save menu, from 0 to menuSize - 1; handleMenuInput wraps it at both ends.
     */
    public static int menuSelection;
    public int menuSize;
    public boolean showYes;
    public boolean showNo;
    /**
     * Partial key sequence built by run; any out-of-order key resets it to an empty string.
     */
    public static String comdata;
    public static long lastTick;
    /**
     * Divisor for the frame budget in run (1000 / targetFps milliseconds); a value of 0 would make
     * that division throw, and the exception would be caught and printed by the loop each pass.
     */
    public static long targetFps;
    /**
     * Script variable table; command 0 writes it and command 1 reads it, both indexed directly by
     * script arguments.
     */
    public static final short[] variables;
    public static int scriptCount;
    public static int scriptIndex;
    public static int commandIndex;
    /**
     * scripts[i][j] is command j of script i; element 0 is the opcode and the rest are its short
     * arguments, as built by loadScript.
     */
    public static short[][][] scripts;
    public static short[] scriptIds;
    public static boolean executing;
    /**
     * True when the current command has not started yet; commands that wait use it to run their
     * start action once, then poll on later steps.
     */
    public static boolean firstRun;
    public static Sprite targetSprite;
    public static int spriteSlot;
    public static boolean soundDisabled;
    /**
     * Current scene number, replaced by nextScene only when finishTransition completes.
     */
    public static byte phase;
    /**
     * Holds the scene being left, so that finishTransition can pass it to handleAction after phase
     * has moved on.
     */
    public static byte exitKey;
    public static byte nextScene;
    /**
     * Frame counter reset by setScene; drawSplash uses it to time the splash images.
     */
    public static int sceneTimer;
    /**
     * Bit set passed to setScene: 1 shows the animated transition, 2 calls handleAction on the old
     * scene, 4 calls handleEvent on the new one, 8 stops the song first, and 16 restarts
     * currentSongId when the change ends.
     */
    public int transitionFlags;
    public boolean transitionReady;
    public boolean loadingScreen;
    public boolean hasTransition;
    /**
     * Runs from 0 to 256; the transition thread writes it and the UI code reads it, and 256 marks
     * the animation as finished.
     */
    public int transitionProgress;
    public int transitionSpeed;
    public static Image backgroundImage;
    public static boolean dialogActive;
    public static String dialogText;
    public static int dialogSpeaker;
    public static boolean dialogDone;
    public static String[] dialogLines;
    public static char[][] dialogChars;
    public static int dialogState;
    public static int dialogLine;
    public static int dialogChar;
    public static boolean dialogWrapped;
    public static int dialogOffset;
    public static int dialogPosition;
    public static boolean dialogFlipped;
    public static int[] colorPalette;
    public static int buttonWidth;
    public static int buttonX;
    public static int dialogTextX;
    public static Image dialogIcon;
    public static int dialogSide;
    public static int[] iconIndices;
    public static int pendingMenu;
    public static int transitionMaxX;
    public static int transitionCount;
    public static int transitionX;
    public static int transitionMaxY;
    public static int transitionY;
    public static int transitionStepY;
    public static boolean hasNotice;
    public static boolean noticeDone;
    public static final int dialogHeight2;
    public static final int boxY;
    public static final int textY;
    public static boolean listDone;
    public static boolean backEnabled;
    public static int effectStep;
    public static boolean choiceEnabled;
    public static boolean flashDone;
    public static boolean shakeDone;
    public static boolean cameraDirty;
    public static byte[] sceneData;
    public static int barHeight;
    public static int barSpeed;
    public static boolean fadeActive;
    public static Sprite bubble;
    public static boolean barOpening;
    public static int currentSongId;
    public static int loopCount;

    /**
     * Draws four slot frames 34 pixels apart from y=60, each with its own label image, then the
     * cursor at 54 + menuSelection * 34 (selection 2 gives y=122). Two soft-key tiles sit in the
     * bottom corners, and either confirmation box is laid over the top when showYes or showNo is
     * set.
     */
    private void drawSaveMenu(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(getImage(122), 35, 60 + i * 34, 0);
            if (i == 0) {
                graphics.drawImage(getImage(171), 80, 66, 0);
            } else if (i == 1) {
                graphics.drawImage(getImage(173), 80, 100, 0);
            } else if (i == 2) {
                graphics.drawImage(getImage(174), 80, 134, 0);
            } else {
                graphics.drawImage(getImage(172), 80, 168, 0);
            }
        }
        graphics.drawImage(getImage(184), 45, 54 + menuSelection * 34, 0);
        drawTile(graphics, 0, getImage(148), 0, 295, 0, 0, 65, 25);
        drawTile(graphics, 1, getImage(148), 175, 295, 0, 0, 65, 25);
        if (showYes) {
            drawFrame(graphics, 0, boxY, 240, dialogHeight2);
            // The text is centred by subtracting its width in textFont from the 240-pixel screen
            // width and halving the rest.
            drawOutlinedString(graphics, "是否保存并替换原有存档？", (240 - textFont.stringWidth("是否保存并替换原有存档？")) / 2, textY);
        }
        if (showNo) {
            drawFrame(graphics, 0, boxY, 240, dialogHeight2);
            drawOutlinedString(graphics, "是否返回主菜单?", (240 - textFont.stringWidth("是否返回主菜单?")) / 2, textY);
        }
    }

    /**
     * Draws only the width x height region of image whose top-left is (srcX, srcY), at screen
     * position (x, y): the clip limits output to the destination rectangle and the image is
     * shifted back by the source offset. The clip is then reset to the full 240x320 screen, so any
     * clip the caller had set is lost.
     */
    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Moves the cursor with wrap-around and acts on the confirm key; the hasSave and alternateMenu
     * checks select among four switch blocks that map the same selections to the same scenes.
     */
    private void handleMenuInput() {
        if (isKeyPressed(260)) {
            // Decrementing below 0 wraps to the last row, so with menuSize 4 the row above 0 is 3.
            if (--menuSelection < 0) {
                menuSelection = menuSize - 1;
            }
        } else if (isKeyPressed(2056)) {
            // The modulo wraps the last row back to 0; the byte cast keeps the result small, since
            // it is always below menuSize.
            menuSelection = (byte) ((menuSelection + 1) % menuSize);
        } else if (isKeyPressed(176)) {
            if (hasSave) {
                if (alternateMenu) {
                    switch (menuSelection) {
                        case 0: setScene((byte) 10, 2, null); return;
                        case 1: setScene((byte) 7, 4, null); return;
                        case 2: setScene((byte) 6, 4, null); return;
                        // Quitting to scene 100 saves the record and unloads the level before the
                        // scene change; flags 7 shows the animation and runs both the exit and
                        // enter hooks.
                        case 3: gameMode = 0; saveRecord(); unloadLevel(); setScene((byte) 100, 7, null); break;
                        default: break;
                    }
                } else {
                    switch (menuSelection) {
                        case 0: setScene((byte) 10, 2, null); return;
                        case 1: setScene((byte) 7, 4, null); return;
                        case 2: setScene((byte) 6, 4, null); return;
                        case 3: gameMode = 0; saveRecord(); unloadLevel(); setScene((byte) 100, 7, null); break;
                        default: break;
                    }
                }
            } else if (alternateMenu) {
                switch (menuSelection) {
                    case 0: setScene((byte) 10, 2, null); return;
                    case 1: setScene((byte) 7, 4, null); return;
                    case 2: setScene((byte) 6, 4, null); return;
                    case 3: gameMode = 0; saveRecord(); unloadLevel(); setScene((byte) 100, 7, null); break;
                    default: break;
                }
            } else {
                switch (menuSelection) {
                    case 0: setScene((byte) 10, 2, null); return;
                    case 1: setScene((byte) 7, 4, null); return;
                    case 2: setScene((byte) 6, 4, null); return;
                    case 3: gameMode = 0; saveRecord(); unloadLevel(); setScene((byte) 100, 7, null); break;
                    default: break;
                }
            }
        } else if (isKeyPressed(64)) {
            // This key leaves the same way as selection 0, to scene 10 with flags 2 (exit hook
            // only, no animation).
            setScene((byte) 10, 2, null);
        }
    }

    /**
     * Called once per frame: for frames 1 to 29 image 8 is shown, from frame 30 to 60 image 7, and
     * at frame 61 the scene moves to 2 with flags 6, which runs both hooks without the loading
     * animation.
     */
    private void drawSplash(Graphics graphics) {
        sceneTimer++;
        if (sceneTimer > 60) {
            setScene((byte) 2, 6, null);
            return;
        }
        fillBackground(graphics, 16748544);
        graphics.setColor(16777215);
        // This white fill covers the whole screen, so it paints over whatever fillBackground drew.
        graphics.fillRect(0, 0, 240, 320);
        if (sceneTimer < 30) {
            graphics.drawImage(getImage(8), 41, 121, 0);
        } else {
            graphics.drawImage(getImage(7), 41, 121, 0);
        }
    }

    @Override
    public final void run() {
        // Runs on its own thread until exiting is set; every exception in a pass is printed and
        // the loop goes on, so one bad frame does not end the game.
        while (!exiting) {
            try {
                updateKeyState();
                // Key sequences 5-2-0 and 1-3-1-4 show a hidden message.
                if (isKeyPressed(128)) {
                    // Each key moves the sequence on only from the exact prefix it expects; a key
                    // with the prefix in any other state clears it.
                    if (comdata.equals("")) {
                        comdata += "5";
                    } else {
                        comdata = "";
                    }
                } else if (isKeyPressed(256)) {
                    if (comdata.equals("5")) {
                        comdata += "2";
                    } else {
                        comdata = "";
                    }
                } else if (isKeyPressed(65536)) {
                    if (comdata.equals("52")) {
                        comdata += "0";
                    } else {
                        comdata = "";
                    }
                } else if (isKeyPressed(4096)) {
                    if (comdata.equals("")) {
                        comdata += "1";
                    } else if (comdata.equals("13")) {
                        comdata += "1";
                    } else {
                        comdata = "";
                    }
                } else if (isKeyPressed(8192)) {
                    if (comdata.equals("1")) {
                        comdata += "3";
                    } else {
                        comdata = "";
                    }
                } else if (isKeyPressed(512)) {
                    if (comdata.equals("131")) {
                        comdata += "4";
                    } else {
                        comdata = "";
                    }
                }
                // A complete sequence posts its message once and clears, so the next sequence
                // starts from scratch.
                if (comdata.equals("520")) {
                    postMessage("傻傻的.");
                    comdata = "";
                } else if (comdata.equals("1314")) {
                    postMessage("笨笨的.");
                    comdata = "";
                }
                handleInput();
                long currentTime = System.currentTimeMillis();
                // lastTick marks the start of the frame, so the later comparison measures only the
                // time spent painting.
                lastTick = currentTime;
                if (loadingScreen) {
                    // While a scene change is pending, the loop skips painting and sleeping and
                    // calls finishTransition on every pass until it clears loadingScreen; the
                    // transition thread does the painting meanwhile.
                    finishTransition();
                    continue;
                }
                repaint();
                serviceRepaints();
                // Sleeps for whatever is left of the frame budget: with targetFps 20 the budget is
                // 50 ms, so a 12 ms paint leads to a 38 ms sleep, while a paint over budget does
                // not sleep at all.
                if ((currentTime = System.currentTimeMillis()) - lastTick < 1000L / targetFps) {
                    try {
                        Thread.sleep(1000L / targetFps - (currentTime - lastTick));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // After the loop ends the current song is stopped before the MIDlet is asked to quit.
        stopSound(currentSongId, true);
        midlet.quit();
    }

    /**
     * Reveals image as horizontal strips of height transitionMaxY, each strip growing by one pixel
     * per call; strips transitionCount-2 down to 0 are drawn at y + i * transitionMaxY. With
     * showDialog's values (strips of 6, icon 48 high, so 8 strips) the reveal takes six calls,
     * after which the full image is drawn and pendingMenu is set to -1.
     */
    private static void drawImageWipe(Graphics graphics, Image image, int x, int y) {
        if (transitionY < transitionMaxY) {
            transitionY++;
            int i = transitionCount - 1;
            while (--i >= 0) {
                drawImageClipped(graphics, image, x, y + i * transitionMaxY, 0, i * transitionMaxY, image.getWidth(), transitionY);
            }
        } else {
            pendingMenu = -1;
            graphics.drawImage(image, x, y, 0);
        }
    }

    /**
     * Handles the commands that wait or touch the game world, only while this canvas is on the
     * display, no notice is shown and dialogData is ready; otherwise it returns and the same
     * command is tried again on the next step.
     */
    private static void runScriptCommand(short[] command) {
        if (Display.getDisplay(midlet).getCurrent() == Main.canvas && !hasNotice && dialogData.isReady()) {
            switch (command[0]) {
                case 5:
                    // Argument 4 picks the display kind: 0 a speaker dialog, 1 a notice, 2 a list;
                    // the command then waits until that display reports it is done.
                    short mode = command[4];
                    if (firstRun) {
                        switch (mode) {
                            case 0:
                                showDialog(getString(command[1]), getString(command[2]), command[3], 1);
                                break;
                            case 1:
                                showNotice(getString(command[2]));
                                break;
                            case 2:
                                showList(getString(command[2]));
                                break;
                        }
                        firstRun = false;
                        return;
                    }
                    // After the first call, each step checks the done flag for the chosen mode,
                    // closes that display and moves on once it is set.
                    switch (mode) {
                        case 0:
                            if (dialogDone) {
                                closeDialog();
                                advanceScript();
                                return;
                            }
                            break;
                        case 1:
                            if (noticeDone) {
                                hideNotice();
                                advanceScript();
                                return;
                            }
                            break;
                        case 2:
                            if (listDone) {
                                hideList();
                                advanceScript();
                                return;
                            }
                            break;
                    }
                    return;
                case 6:
                    if (firstRun) {
                        startEffect(command[1]);
                        firstRun = false;
                        return;
                    }
                    // The effect started by argument 1 blocks the script until backEnabled is set.
                    if (backEnabled) {
                        advanceScript();
                        return;
                    }
                    break;
                case 7:
                    // Argument 1 picks a camera or screen effect and argument 2 is its parameter;
                    // cases 0 to 4 block until the effect ends, while cases 5 and 6 only set state
                    // and move on at the next step.
                    short sub = command[1];
                    if (firstRun) {
                        switch (sub) {
                            case 0:
                                startZoom(command[2]);
                                break;
                            case 1:
                                startShake(command[2]);
                                break;
                            case 2:
                                startFlash(command[2]);
                                break;
                            case 3:
                                barHeight = 0;
                                barOpening = true;
                                // Bars open by barSpeed per update up to 100, so an argument of 10
                                // gives a speed of 10; an argument of 0 would make this division
                                // throw.
                                barSpeed = 100 / command[2];
                                break;
                            case 4:
                                barOpening = false;
                                break;
                            case 5:
                                fadeActive = true;
                                bubble = createSprite(command[2], 0, false);
                                break;
                            case 6:
                                fadeActive = false;
                                break;
                        }
                        firstRun = false;
                        return;
                    }
                    switch (sub) {
                        case 0:
                            if (choiceEnabled) {
                                stopZoom();
                                break;
                            }
                            return;
                        case 1:
                            if (shakeDone) {
                                stopShake();
                                break;
                            }
                            return;
                        case 2:
                            if (flashDone) {
                                stopFlash();
                                break;
                            }
                            return;
                        case 3:
                            // The bar command finishes only once the bars are fully open at 100;
                            // the matching close command waits for 0.
                            if (barOpening && barHeight >= 100) {
                                break;
                            }
                            return;
                        case 4:
                            if (!barOpening && barHeight <= 0) {
                                break;
                            }
                            return;
                        case 5:
                            advanceScript();
                            return;
                        case 6:
                            advanceScript();
                            return;
                        default:
                            return;
                    }
                    advanceScript();
                    return;
                case 8:
                    // Starts effect 1, then waits until effectStep reaches 8 and calls setTarget
                    // with the four arguments; it does not advance the script itself.
                    if (firstRun) {
                        startEffect(1);
                        firstRun = false;
                    } else if (effectStep >= 8) {
                        setTarget(command[1], command[2], command[3], command[4]);
                        return;
                    }
                    break;
                case 9:
                    short songId = command[1];
                    // An argument 2 of 0 replaces the current song with song argument 1, looping
                    // with -1; any other value only stops the current song.
                    if (command[2] == 0) {
                        stopCurrentSong();
                        playSound(songId, -1);
                    } else {
                        stopCurrentSong();
                    }
                    advanceScript();
                    break;
                case 10:
                    targetSprite = findSpriteById(command[1]);
                    // Sprites whose kind is -1 or 4 are swapped for the player, so the flags are
                    // never applied to a sprite of those kinds.
                    if (targetSprite.kind == -1 || targetSprite.kind == 4) {
                        targetSprite = player;
                    }
                    // Flag 8 is set when argument 2 is non-zero, and flag 16 when argument 3 is
                    // zero.
                    targetSprite.setFlag(8, command[2] != 0);
                    targetSprite.setFlag(16, command[3] == 0);
                    advanceScript();
                    break;
                case 11:
                    if (firstRun) {
                        Sprite sprite = findSpriteById(command[1]);
                        if (sprite.kind == -1 || sprite.kind == 4) {
                            sprite = player;
                        }
                        // The camera is moved onto the sprite once, with argument 2 equal to 1
                        // passed as the boolean; the script moves on only once cameraDirty is set.
                        setCameraFocus(sprite, command[2] == 1);
                        firstRun = false;
                    } else if (cameraDirty) {
                        advanceScript();
                    }
                    break;
            }
        }
    }

    /**
     * Parses the script table from sceneData starting at pos and returns the offset just past it.
     * Layout: a count byte, then per script an id short and a command-count short, then per
     * command an opcode byte, an argument-count byte and that many shorts. An offset of 0 means
     * there is no table; it returns 1 and leaves scripts as they were.
     */
    private static int loadScript(int pos) {
        if (pos == 0) {
            return ++pos;
        }
        scriptCount = readByteAt(sceneData, pos);
        pos++;
        scripts = new short[scriptCount][][];
        scriptIds = new short[scriptCount];
        int i = 0;
        while (i < scripts.length) {
            scriptIds[i] = readShortAt(sceneData, pos);
            pos += 2;
            short commandCount = readShortAt(sceneData, pos);
            pos += 2;
            scripts[i] = new short[commandCount][];
            for (int j = 0; j < commandCount; j++) {
                byte opcode = readByteAt(sceneData, pos);
                pos++;
                // The stored count excludes the opcode slot, so a command with opcode 5 and count
                // 4 becomes a short[5] and consumes 8 bytes of arguments.
                int length = readByteAt(sceneData, pos) + 1;
                pos++;
                scripts[i][j] = new short[length];
                scripts[i][j][0] = (short) opcode;
                for (int k = 1; k < length; k++) {
                    scripts[i][j][k] = readShortAt(sceneData, pos);
                    pos += 2;
                }
            }
            i++;
        }
        return pos;
    }

    /**
     * Selects a script and resets it to its first command; nothing runs until the next stepScript
     * call. The slot is the sprite id that command 4 later looks up.
     */
    public static void startScript(int index, int slot) {
        executing = true;
        scriptIndex = index;
        commandIndex = 0;
        firstRun = true;
        spriteSlot = slot;
    }

    /**
     * Using -1 for both indexes marks the interpreter as idle; stepScript checks executing before
     * it uses them.
     */
    private static void stopScript() {
        executing = false;
        commandIndex = -1;
        scriptIndex = -1;
        firstRun = false;
        spriteSlot = -1;
    }

    /**
     * Called once per frame: it runs the current command, which may chain through several instant
     * commands in the same call by way of advanceScript.
     */
    public static void stepScript() {
        if (!executing) {
            return;
        }
        executeCommand(scripts[scriptIndex][commandIndex]);
    }

    /**
     * Handles the control-flow opcodes here and passes every other opcode to runScriptCommand.
     */
    private static void executeCommand(short[] command) {
        switch (command[0]) {
            case -1:
                advanceScript();
                return;
            case 0:
                short index = command[1];
                short value = command[2];
                short mode = command[3];
                // Mode 0 takes command[4] as the operand and mode 1 reads the operand from
                // variable command[5]; any other mode leaves the variable unchanged.
                switch (mode) {
                    case 0:
                        variables[index] = calculate(variables[index], value, command[4]);
                        break;
                    case 1:
                        variables[index] = calculate(variables[index], value, variables[command[5]]);
                        break;
                }
                advanceScript();
                return;
            case 1:
                boolean condition = false;
                index = command[1];
                value = command[2];
                mode = command[3];
                switch (mode) {
                    case 0:
                        condition = compareValues(variables[index], value, command[4]);
                        break;
                    case 1:
                        condition = compareValues(variables[index], value, variables[command[5]]);
                        break;
                }
                if (condition) {
                    advanceScript();
                    return;
                } else {
                    // A false test jumps to the index in the last argument; advanceScript then
                    // adds one, so a jump value of 7 resumes at command 8.
                    commandIndex = command[command.length - 1];
                    advanceScript();
                    return;
                }
            case 2:
                // Same jump rule as above: the command after index command[1] runs next.
                commandIndex = command[1];
                advanceScript();
                return;
            case 3:
                advanceScript();
                return;
            case 4:
                // Looks up the sprite in the slot given to startScript and locks it on; this
                // command never advances, so each step calls lockOn again.
                Sprite sprite = findSpriteById(spriteSlot);
                sprite.lockOn(command[1]);
                return;
            default:
                runScriptCommand(command);
                return;
        }
    }

    /**
     * Marks the next command as unstarted and runs it at once, which is how commands that finish
     * instantly chain within one frame. The script stops once the index reaches its last entry, so
     * that entry is never run through here.
     */
    private static void advanceScript() {
        firstRun = true;
        commandIndex++;
        if (commandIndex < scripts[scriptIndex].length - 1) {
            executeCommand(scripts[scriptIndex][commandIndex]);
        } else {
            stopScript();
        }
    }

    /**
     * Compares value with target using op 0 to 5 as <, <=, >, >=, == and !=; an unknown op counts
     * as false and so takes the jump.
     */
    private static boolean compareValues(int value, int op, int target) {
        switch (op) {
            case 0: return value < target;
            case 1: return value <= target;
            case 2: return value > target;
            case 3: return value >= target;
            case 4: return value == target;
            case 5: return value != target;
            default: return false;
        }
    }

    /**
     * Applies op to value and operand: 0 assigns, 1 to 5 do +, -, *, / and %, 6 also adds, 7 takes
     * the absolute value of the operand, 8 to 10 are bitwise AND, OR and XOR, 11 inverts the
     * operand, and 12 and 13 shift. An unknown op keeps value, and ops 4 and 5 throw
     * ArithmeticException on a zero operand.
     */
    private static short calculate(int value, int op, int operand) {
        int result = value;
        switch (op) {
            case 0: result = operand; break;
            case 1: result = value + operand; break;
            case 2: result = value - operand; break;
            case 3: result = value * operand; break;
            case 4: result = value / operand; break;
            case 5: result = value % operand; break;
            case 6: result = value + operand; break;
            case 7: result = Math.abs(operand); break;
            case 8: result = value & operand; break;
            case 9: result = value | operand; break;
            case 10: result = value ^ operand; break;
            case 11: result = ~operand; break;
            case 12: result = value << operand; break;
            case 13: result = value >> operand; break;
        }
        // A result above 32767 throws instead of being stored; results up to that limit are
        // narrowed with a short cast.
        if (result > 32767) {
            throw new NumberFormatException("数据溢出");
        }
        return (short) result;
    }

    @Override
    public final void hideNotify() {
        // Being hidden does nothing while the scene is 33.
        if (phase == 33) {
            return;
        }
        soundDisabled = true;
        // hidden2 lets the key reset happen only on the first hide; the song is still stopped on
        // every hide.
        if (!hidden2) {
            hidden2 = true;
            resetKeys();
        }
        stopSound(currentSongId, false);
    }

    @Override
    public final void showNotify() {
        // Only clears the mute flag; it does not restart the song stopped in hideNotify.
        soundDisabled = false;
    }

    /**
     * Only records the change and starts it; the scene itself changes later, in finishTransition.
     * The data argument is not read here.
     */
    private void setScene(byte scene, int flags, Object[] data) {
        resetKeys();
        this.transitionFlags = flags;
        if ((flags & 8) != 0) {
            stopCurrentSong();
        }
        sceneTimer = 0;
        nextScene = scene;
        // The scene still current is saved as exitKey so that its exit hook can run after phase
        // moves on.
        exitKey = phase;
        hasTransition = (flags & 1) != 0;
        startTransition();
    }

    private void startTransition() {
        transitionReady = false;
        // Setting loadingScreen makes run hand each pass to finishTransition instead of painting.
        loadingScreen = true;
        transitionProgress = 0;
        transitionSpeed = 1;
        if (hasTransition) {
            if (transitionSprite == null && transitionProgress == 0) {
                // The loading sprite is created on demand and dropped by clearTransitionSprite
                // when the change ends.
                transitionSprite = createSprite(33, 0, false);
            }
            new Thread() {
                private final GameCanvas owner;

                {
                    this.owner = GameCanvas.this;
                }

                @Override
                public final void run() {
                    // Advances progress every 30 ms until it reaches exactly 256, repainting each
                    // time. At speed 1 it gains one per tick until finishTransition sets
                    // transitionReady, after which speed becomes 10; 20 slow ticks then lead to 20
                    // + 10 per tick.
                    while (owner.transitionProgress != 256) {
                        owner.transitionProgress += owner.transitionSpeed;
                        if (owner.transitionReady) {
                            if (owner.hasTransition) {
                                owner.transitionSpeed += 10;
                                if (owner.transitionSpeed > 10) {
                                    owner.transitionSpeed = 10;
                                }
                            } else {
                                // If the change has no animation, this jumps straight to the end.
                                owner.transitionProgress = 256;
                            }
                        }
                        // The clamp makes sure the loop's exact test against 256 is met instead of
                        // being skipped by a step of 10.
                        if (owner.transitionProgress > 256) {
                            owner.transitionProgress = 256;
                        }
                        try {
                            owner.repaint();
                            owner.serviceRepaints();
                            Thread.sleep(30L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    private void clearTransitionSprite() {
        transitionSprite = null;
    }

    /**
     * Called on every run pass while loadingScreen is set. The first call runs the exit hook and
     * the enter hook once and sets transitionReady; the change completes when the thread has
     * brought progress to 256, or at once when there is no animation.
     */
    private void finishTransition() {
        if (!transitionReady) {
            if ((transitionFlags & 2) != 0) {
                handleAction(exitKey);
            }
            if ((transitionFlags & 4) != 0) {
                handleEvent(nextScene);
            }
            if (!hasTransition) {
                // Without an animation, progress is put near the end here and set to 256 below in
                // the same call.
                transitionProgress = 254;
            }
            transitionReady = true;
        }
        if (transitionReady && transitionProgress >= 256 || !hasTransition) {
            loadingScreen = false;
            resetKeys();
            // phase changes only here, after both hooks have run, so the new scene is never drawn
            // before its enter hook.
            phase = nextScene;
            transitionProgress = 256;
            resetEffect();
            clearTransitionSprite();
            if ((transitionFlags & 16) != 0) {
                // With flag 16 the current song restarts once the change is done, using loopCount.
                playSound(currentSongId, loopCount);
            }
        }
    }

    /**
     * Paints the loading sprite at (120, 270) on a black screen, picking the frame as progress /
     * 20: 95 gives frame 4, and 240 to 259 gives frame 12. The frame is set after painting, so it
     * shows on the next repaint.
     */
    private void drawTransition(Graphics graphics) {
        if (!hasTransition) {
            return;
        }
        fillBackground(graphics, 0);
        transitionSprite.paint(graphics, 120, 270, false, false, false);
        if (transitionProgress < 20) {
            transitionSprite.forcedFrame = 0;
        } else if (transitionProgress < 40) {
            transitionSprite.forcedFrame = 1;
        } else if (transitionProgress < 60) {
            transitionSprite.forcedFrame = 2;
        } else if (transitionProgress < 80) {
            transitionSprite.forcedFrame = 3;
        } else if (transitionProgress < 100) {
            transitionSprite.forcedFrame = 4;
        } else if (transitionProgress < 120) {
            transitionSprite.forcedFrame = 5;
        } else if (transitionProgress < 140) {
            transitionSprite.forcedFrame = 6;
        } else if (transitionProgress < 160) {
            transitionSprite.forcedFrame = 7;
        } else if (transitionProgress < 180) {
            transitionSprite.forcedFrame = 8;
        } else if (transitionProgress < 200) {
            transitionSprite.forcedFrame = 9;
        } else if (transitionProgress < 220) {
            transitionSprite.forcedFrame = 10;
        } else if (transitionProgress < 240) {
            transitionSprite.forcedFrame = 11;
        } else if (transitionProgress < 260) {
            transitionSprite.forcedFrame = 12;
        }
    }

    /**
     * The reference is cleared after release so that later code finds no background instead of a
     * released image.
     */
    private static void releaseBackground() {
        releaseImage(backgroundImage);
        backgroundImage = null;
    }

    /**
     * Sets up all dialog state for a new speech box: the icon for speakers 1 and up
     * (iconIndices[speaker - 1]), the icon wipe, box width and position, and the parsed markup.
     * Speaker 0 leaves dialogIcon as it was.
     */
    private static void showDialog(String text, String markup, int speaker, int side) {
        if (speaker != 0) {
            dialogIcon = getImage(iconIndices[speaker - 1]);
        }
        dialogSide = side;
        // A player action of 4 or more is shifted down by 4 while the dialog shows.
        if (player != null && player.getAction() >= 4) {
            player.setState(player.getAction() - 4, true);
        }
        dialogState = 2;
        dialogOffset = 0;
        dialogPosition = randomInRange(0, 1, 2);
        dialogFlipped = false;
        if (dialogIcon != null) {
            // These values drive drawImageWipe: strips 6 pixels high, as many as fit in the icon's
            // height (48 gives 8), starting at height 0.
            pendingMenu = 1;
            transitionMaxY = 6;
            transitionCount = dialogIcon.getHeight() / 6;
            transitionY = 0;
            transitionX = 0;
            transitionMaxX = 0;
            transitionStepY = 1;
        }
        dialogActive = true;
        dialogDone = false;
        dialogText = text;
        dialogSpeaker = speaker;
        // Width is screenWidth per character plus 20 of padding; with screenWidth 12 and 3
        // characters that is 56.
        buttonWidth = screenWidth * text.length() + 20;
        if (dialogSide == 1) {
            buttonX = 5;
            // Side 1 anchors the box 5 pixels from the left edge and side 0 anchors it 5 from the
            // right; in both cases the text is centred inside the box by textFont width.
            dialogTextX = buttonX + (buttonWidth - textFont.stringWidth(text)) / 2;
        } else if (dialogSide == 0) {
            buttonX = 240 - buttonWidth - 5;
            dialogTextX = 240 - buttonWidth - 3 + (buttonWidth - textFont.stringWidth(text)) / 2;
        }
        dialogLines = new String[4];
        dialogChars = new char[2][];
        dialogLine = 0;
        dialogChar = 0;
        dialogWrapped = false;
        splitMarkup(markup);
        loadNextPage();
        if (!dialogLines[2].equals("")) {
            colorPalette = new int[dialogLines[2].length() / 8];
            for (int i = 0; i < colorPalette.length; i++) {
                colorPalette[i] = Integer.parseInt(dialogLines[2].substring(2 + i * 8, (i + 1) * 8), 16);
            }
        }
        // Keys are cleared so that a press held when the dialog opens does not skip it at once.
        resetKeys();
    }
}
