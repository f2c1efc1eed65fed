/*
 * Sets up and holds the shared state of a MIDP game canvas: fonts, layout constants derived from
 * font metrics, many static flags and counters, and saved progress in an RMS record store. The
 * static initializer measures textFont and derives the dialog, button and panel positions from one
 * glyph width and the line height, so every one of those constants depends on the device font. The
 * constructor stores the midlet, enters the first scene, switches to full screen, fills the char
 * table, loads strings and scores, and only then starts a thread on this object. saveRecord and
 * loadRecord write and read one fixed-order binary record, so both must list the fields in the
 * same sequence. handleEvent and handleAction map small numeric codes onto reset, loading and
 * image-release helpers.
 */
package unnamed;

import game.FontDate;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, InputHandler {
   /**
    * Small system font, created when the class loads; the static block also makes it textFont, so
    * all text measurement below uses this size.
    */
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font textFont;
   /**
    * Holds the advance width of one wide glyph in textFont, not a pixel size of the display;
    * charsPerLine and buttonWidth are derived from it.
    */
   public static final int screenWidth;
   /**
    * Line spacing for text: the font height, plus 2 pixels of gap only when the wide glyph is
    * exactly as wide as the font is tall.
    */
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
   public static Dialog dialogData;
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
   public static boolean waitingInput;
   public static boolean actionHeld;
   public static int baseScore;
   public static boolean bonusEnabled;
   /**
    * One int per cell, 25 cells; all 25 are written to and read back from the save record in index
    * order.
    */
   public static int[] cellValues;
   /**
    * One boolean per cell, parallel to cellValues in size; persisted right after the 25 ints.
    */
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
   public static int fadeStep;
   public static Image backBuffer;
   public static Graphics screenGraphics;
   public static BitmapRenderer gameState;
   public static byte[][] mapData;
   public static int mapWidth;
   public static int fadeAlpha;
   public static boolean fading;
   public static int fadeDirection;
   public static Actor boss;
   public static boolean bossActive;
   public static int bossDelay;
   public static int bossTimer;
   public boolean keyHeld;
   public int cursor;
   public String[] menuItems;
   public String[] menuHints;
   public static String pendingText;
   public static String message;
   public byte direction;
   public int animCounter;
   public int lastInput;
   public int slideDone;
   public int slideOffsetRight;
   public int slideOffsetLeft;
   public boolean menuReverse;
   public static int[] digitArray;
   public static String digitSource;
   public static int hitFlash;
   public byte menuIndex;
   public boolean saveChoiceShown;
   /**
    * Seven switches, all true at start; every entry is persisted, so changing the length changes
    * the save layout and breaks older records.
    */
   public static boolean[] enabledFlags;
   public static boolean[] mapLoaded;
   public static int[][][] layouts;
   public static int[] rowTimers;
   public static byte gameMode;
   public static int rowCount;
   public static boolean needsRowUpdate;
   public static int rowLimit;
   private Image[] images;
   private String[] imageUrls;
   public static byte dialogStyle;
   public static boolean showingList;
   public static boolean busy;
   public static boolean locked;
   public static byte fadeStep2;
   public static byte blinkTimer;
   public static byte animFrame2;
   public static byte cursorDir;
   public static byte stepCount;
   public int scrollOffset;
   public static int animFrame3;
   public static int labelX;
   public static boolean hidden;
   public static byte lastKey;
   public static int offsetY;
   public static boolean fadeIn;
   public static int pauseTicks;
   public static int scrollSpeed;
   public static int stage;
   public static int level;
   public static int bgLayer;
   public static int arrowOffset;
   public int actionCode;
   public int currentSlot;
   /**
    * Five fixed labels indexed by page; entry 0 is empty.
    */
   public static final String[] pageNames;
   public static int speedBonus;
   public static int baseline;
   public static int trailEnd;
   public int bgOffset;
   public static int[] sparkX;
   public static int[] sparkY;
   public static Actor bonusActor;
   public Actor transitionSprite;
   public static boolean resultShown;
   public static boolean saveRequested;
   public static int frameLimit;
   public static boolean dialogOpen;
   public static boolean[] menuItemChosen;
   public static String[] choiceLabels;
   public String[] textLines;
   public String currentText;
   public static byte menuCount;
   public byte linesPerPage;
   public static byte pageIndex;
   public static int menuSelection;
   public int menuSize;
   public boolean showOverwrite;
   public boolean showReturnDialog;
   public static String cheatBuffer;
   public static long frameStart;
   public static long targetFps;
   /**
    * Table of 400 shorts; initCharTable sets only the first three entries and the rest keep their
    * default of 0.
    */
   public static final short[] charTable;
   public static int scriptCount;
   public static int scriptIndex;
   public static int commandIndex;
   public static short[][][] scripts;
   public static short[] scriptIds;
   public static boolean allDone;
   public static boolean firstRun;
   public static Actor targetSprite;
   public static int spriteSlot;
   public static boolean soundDisabled;
   public static byte phase;
   public static byte exitKey;
   public static byte nextScene;
   public static int sceneTimer;
   public int transitionFlags;
   public boolean transitionReady;
   public boolean loadingScreen;
   public boolean hasTransition;
   public int transitionProgress;
   public int transitionSpeed;
   public static Image backgroundImage;
   public static boolean dialogActive;
   public static String dialogText;
   public static int dialogSpeaker;
   public static boolean dialogDone;
   public static String[] dialogLines;
   public static char[][] dialogChars;
   public static String colorCodes;
   public static int dialogState;
   /**
    * How many wide glyphs fit in a 225-pixel line; integer division drops the remainder, e.g. a
    * 12-pixel glyph gives 225 / 12 = 18.
    */
   public static final int charsPerLine;
   public static int dialogLine;
   public static int dialogChar;
   public static int pageIndex2;
   public static int typeDelay;
   public static int typeCounter;
   public static boolean dialogWrapped;
   public static int dialogOffset;
   public static int dialogPosition;
   public static boolean dialogFlipped;
   public static int[] colorPalette;
   /**
    * Two text lines plus 12 pixels of padding, e.g. 2 * 14 + 12 = 40 when lineHeight is 14.
    */
   public static final int dialogHeight;
   public static final int dialogTop;
   public static int buttonWidth;
   /**
    * One line plus 10 pixels of padding; titleY centres text inside it.
    */
   public static final int buttonHeight;
   public static int buttonX;
   /**
    * Sits 3 pixels above the dialog box, with the button's own height subtracted, so it moves
    * whenever the font changes dialogHeight.
    */
   public static final int buttonY;
   public static final int titleY;
   public static final int textStartY;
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
   public static int transitionStepX;
   public static int transitionStepY;
   public static int stripeCount;
   public static int columnCount;
   public static boolean showingHelp;
   public static String titleText;
   public static int titleX;
   public static final int innerHeight;
   public static final int innerY;
   public static final int titleY2;
   public static boolean hasMessage;
   public static String[] messageLines;
   public static final int panelHeight;
   public static final int panelY;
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
   public static int listReveal;
   public static String[] listLines;
   public static int listCount;
   public static int listHeight;
   public static int listY;
   public static boolean hasPopup;
   public static String[] popupLines;
   public static int popupTimer;
   public static boolean popupVisible;
   public static Image popupImage;
   public static int popupTextY;
   public static int popupImageX;
   public static int popupImageY;
   public static boolean effectActive;
   public static boolean backEnabled;
   public static int effectType;
   public static int effectStep;
   public static boolean blackScreen;
   public static boolean showingDeath;
   public static boolean choiceEnabled;
   public static int zoomTick;
   public static int zoomEnd;
   public static int flashTick;
   public static int flashEnd;
   public static boolean flashActive;
   public static boolean flashDone;
   public static boolean needsFullPaint;
   public static boolean pendingMusic;
   public static int shakeTick;
   public static int shakeEnd;
   /**
    * Horizontal offsets used while shaking; paired by index with shakeYs, so both arrays must keep
    * the same length.
    */
   public static final int[] shakeXs;
   public static final int[] shakeYs;
   public static int menuCursor;
   public static int menuSize2;
   public static boolean dangerLeft;
   public static int promptY;
   public static boolean dangerRight;
   public static int buyChoice;
   public static boolean choiceActive;
   public int choiceCount;
   public String[] choices;
   public int choiceIndex;
   public static boolean useBounds;
   public static short[] bounds;
   public static int cameraX;
   public static int cameraY;
   public static int cameraTargetX;
   public static int cameraTargetY;
   public static int shakeFrames;
   public static Actor cameraFocus;
   public static boolean cameraDirty;
   public static int cameraLift;
   public static boolean useDepthSort;
   public static boolean followFocus;
   public static short followStep;
   public static int mapPixelWidth;
   public static int goalDistance;
   public int worldWidth;
   public static int tileWidth;
   public static int tileHeight;
   /**
    * Shared generator seeded from the clock when the class loads, so sequences differ between
    * runs.
    */
   public static Random random;
   public static String[] stringTable;
   public static byte[] sceneData;
   public static int layerCount;
   public static byte[] layerIds;
   public static int frameDefCount;
   public static int indexCount;
   public static short[] indices;
   public static int[] spriteStates;
   public static int[] spriteTimers;
   public static int[] frameOffsets;
   public static short[] frameRects;
   public static short[] frameHitBoxes;
   public static int boneCount;
   public static short[] boneIds;
   public static short[] boneFlags;
   public static short[][] boneFrames;
   public static byte[][][] boneData;
   public static int barX;
   public static int barWidth;
   public static int barHeight;
   public static int barSpeed;
   public static boolean fadeActive;
   public static Actor bubble;
   public static boolean barOpening;
   public static boolean ready;
   public static boolean barDone;
   public static boolean barFull;
   public static Image[] animImages;
   public static AnimFrame[] animations;
   public static int animCount;
   public static int[] animFrameCounts;
   /**
    * One slot per entry in ResourcePaths.resourcePaths, so a resource index doubles as a cache
    * index.
    */
   public static final Object[] imageCache;
   public static Actor[] sprites;
   public static Actor[] actors;
   public static int drawCount;
   public static int actorCount;
   /**
    * Upper bound of 400 sprite entries.
    */
   public static int maxSprites;
   public static int freeIndex;
   public static int pendingCount;
   public static byte[] resourceBytes;
   public static int resourceCount;
   public static Player[] players;
   public static boolean soundEnabled;
   public static int currentSongId;
   public static int loopCount;
   public static long lastPlayTime;
   public static int keysHeld;
   public static int keysPressed;
   public static int heldKeys;
   public static int doubleTapKeys;
   public static int lastKeys;
   public static int tapFrames;
   public static int lastKey2;
   public static int[] keyStates;
   public static int[] navKeys;
   /**
    * Five ints, but saveRecord and loadRecord handle only indices 0 to 3; index 4 is never
    * persisted and starts at 0 on every launch.
    */
   public static int[] flags2;

   static {
      Font.getDefaultFont();
      textFont = smallFont;
      screenWidth = textFont.charWidth('中');
      textFont.charWidth('A');
      // Example: if the glyph width and font height are both 12, lineHeight becomes 14; if the
      // height is 13 and the glyph width 12, it stays 13.
      lineHeight = screenWidth == textFont.getHeight() ? screenWidth + 2 : textFont.getHeight();
      paused = false;
      hasSave = false;
      alternateMenu = true;
      // Of the Dialog objects built in this block, only the one stored in dialogData stays
      // reachable.
      new Dialog();
      new Dialog();
      new Dialog();
      new Dialog();
      new Dialog();
      new Dialog();
      new Dialog();
      dialogData = new Dialog();
      pendingSprite = -1;
      startY = -1;
      isLoading = true;
      bombCount = 0;
      timer = 0;
      animStep = 0;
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
      waitingInput = false;
      actionHeld = false;
      baseScore = 0;
      bonusEnabled = false;
      cellValues = new int[25];
      flags = new boolean[25];
      bonusTotal = 0;
      distance = 0;
      animFrame = 0;
      dialogPadding = 0;
      fallTimer = 0;
      comboTimer = 0;
      incorrectCount = 0;
      cursorX = 0;
      correctCount = 0;
      skipIntro = false;
      fadeStep = 0;
      gameState = new BitmapRenderer();
      pendingText = null;
      message = null;
      digitSource = "";
      hitFlash = 0;
      enabledFlags = new boolean[]{true, true, true, true, true, true, true};
      gameMode = 0;
      rowCount = 19;
      // Copies the starting row count of 19; later changes to rowCount do not update rowLimit.
      rowLimit = rowCount;
      dialogStyle = 0;
      fadeStep2 = 0;
      blinkTimer = 0;
      animFrame2 = 0;
      cursorDir = 0;
      stepCount = 0;
      animFrame3 = 0;
      labelX = 0;
      hidden = false;
      lastKey = 0;
      offsetY = -30;
      fadeIn = false;
      pauseTicks = 0;
      scrollSpeed = 0;
      stage = 0;
      level = 1;
      bgLayer = 1;
      pageNames = new String[]{"", "关卡激活", "风车", "护身", "天遁"};
      speedBonus = 0;
      baseline = 0;
      trailEnd = 0;
      sparkX = new int[3];
      sparkY = new int[3];
      resultShown = false;
      frameLimit = 70;
      dialogOpen = false;
      menuItemChosen = new boolean[]{false, false, false};
      cheatBuffer = "";
      targetFps = 15L;
      new Dialog();
      charTable = new short[400];
      scriptIndex = -1;
      commandIndex = -1;
      allDone = false;
      dialogDone = true;
      dialogLines = new String[4];
      dialogChars = new char[2][];
      dialogState = 2;
      // Must run after screenWidth is assigned; a font whose wide glyph had zero width would make
      // this division throw.
      charsPerLine = 225 / screenWidth;
      typeDelay = 0;
      // The dialog layout is measured up from 320, so with lineHeight 14 the box is 40 high and
      // dialogTop is 280.
      dialogHeight = lineHeight * 2 + 12;
      dialogTop = 320 - dialogHeight;
      buttonWidth = screenWidth * 4 + 20;
      buttonHeight = lineHeight + 10;
      buttonX = 5;
      // Worked with lineHeight 14: buttonHeight is 24, so buttonY = 320 - 40 - 3 - 24 = 253.
      buttonY = 320 - dialogHeight - 3 - buttonHeight;
      // Centres one text line in the button: 253 + (24 - 14) / 2 = 258 with the numbers above.
      titleY = buttonY + (buttonHeight - lineHeight) / 2;
      // Text begins 5 pixels inside the dialog box, e.g. 285 when dialogTop is 280.
      textStartY = dialogTop + 5;
      iconIndices = new int[]{111, 112};
      new Random();
      innerHeight = lineHeight + 10;
      // Centres a one-line box on 160: with lineHeight 14 the box is 24 high, so innerY = 148 and
      // titleY2 = 153.
      innerY = 160 - innerHeight / 2;
      titleY2 = innerY + 5;
      panelHeight = lineHeight + 10;
      // Same centring rule as innerY, giving an identical position for the same font.
      panelY = 160 - panelHeight / 2;
      dialogHeight2 = lineHeight + 10;
      boxY = 160 - dialogHeight2 / 2;
      // Text sits 5 pixels below the box top, matching the padding used by titleY2 and textStartY.
      textY = boxY + 5;
      backEnabled = true;
      effectType = -1;
      shakeXs = new int[]{3, 0};
      shakeYs = new int[]{3, 0};
      int[] altShakeXs = new int[]{1, 0};
      int[] altShakeYs = new int[]{3, 0};
      System.currentTimeMillis();
      menuSize2 = FontDate.SHOP_MENU_S.length;
      dangerLeft = false;
      promptY = 350;
      dangerRight = false;
      buyChoice = 0;
      choiceActive = false;
      useBounds = false;
      bounds = new short[4];
      cameraLift = 205;
      followFocus = false;
      // Assigned here, after the line above that builds a Random and drops it; only this seeded
      // instance is kept.
      random = new Random(System.currentTimeMillis());
      barSpeed = 0;
      // Needs ResourcePaths to be loadable here; the cache length is fixed when this class loads.
      imageCache = new Object[ResourcePaths.resourcePaths.length];
      maxSprites = 400;
      currentSongId = 0;
      loopCount = -1;
      keyStates = new int[32];
      navKeys = new int[]{17, 6, 23, 7, 5};
      new Dialog();
      // Allocated last in the block; loadRecord writes into this array, so it must exist before
      // any load runs.
      flags2 = new int[5];
   }

   /**
    * Returns whatever Main currently holds in its static canvas field, not necessarily this
    * instance.
    */
   public static GameCanvas getMainApp() {
      return Main.canvas;
   }

   public GameCanvas(Main app) {
      new Dialog();
      this.direction = 0;
      this.animCounter = 0;
      this.lastInput = 0;
      this.slideDone = 1;
      this.slideOffsetRight = 0;
      this.slideOffsetLeft = 0;
      this.menuReverse = false;
      this.images = new Image[4];
      this.imageUrls = new String[4];
      // cameraLift starts at 205, so this offset is 0 at construction and only changes if
      // cameraLift changes first.
      this.scrollOffset = cameraLift - 205;
      this.actionCode = 0;
      this.bgOffset = 0;
      this.currentText = "";
      textFont.stringWidth(FontDate.SYSTEM_MENU_S[0]);
      this.menuSize = FontDate.SYSTEM_MENU_S.length;
      this.transitionProgress = 0;
      this.transitionSpeed = 1;
      // Stored before setScene runs, so scene code reached from the constructor can already use
      // the midlet.
      midlet = app;
      // Enters scene 1 with argument 6 and no extra data before the display switches to full
      // screen.
      setScene((byte)1, 6, null);
      this.setFullScreenMode(true);
      // Tables and saved scores are prepared before the thread starts, so its first pass sees them
      // filled in.
      initCharTable();
      loadStringTable();
      loadScores();
      (new Thread(this)).start();
   }

   // Returns the data block whose index is the position of the key in the lookup string.
   private static byte[] lookupBytes(String key) {
      // indexOf finds the first place the key occurs as a substring; a key that does not occur
      // gives -1 and the array access throws ArrayIndexOutOfBoundsException, and an index beyond
      // mapData's length throws as well.
      return mapData["()012345BQos\u72fc\u7259\u7b49\u7ea7\u7ecf\u9a8c\u751f\u547d\u9b54\u529b\u653b\u51fb\u9632\u5fa1\u66f4\u6362\u53d6\u6d88\u5c5e\u76f8\u514b\u5236\u51fa\u6218\u4f11\u606f\u6280\u80fd\u5bc4\u5b58\u653e\u5347\u9053\u5177\u88c5\u5907\u6750\u6599\u4f7f\u7528\u5408\u6210\u4e70\u5165\u5356\u672a\u6355\u6349\u6027\u683c\u7ffb\u9875\u73b0\u6709\u6570\u91cf\u9057\u5fd8\u5de6\u53f3\u91d1\u9a7e\u9a6d\u98de\u9f99\u9524\u706b\u679c\u53cc\u500d\u94b1\u4eba\u7269\u5ba0\u5750\u9a91\u80cc\u5305\u56fe\u9274\u5f3a\u58ee\u6d3b\u52c7\u731b\u56de\u518d\u6655\u6bd2\u7a7f\u523a\u865a\u5f31\u795e\u65e0\u5730\u6c34\u98ce\u6697\u4fdd\u6e38\u620f\u5e2e\u52a9\u4e3b\u83dc\u5355\u8bbe\u7f6e\u8d85\u5546\u5e97\u8054\u7f51\u6311\u79ef\u5206\u5956\u52b1\u67e5\u8be2\u89c4\u5219\u793e\u533a\u6740\u5f00\u542f\u86cb\u666e\u901a\u6676\uff1f\u952e\u91cc\u810a\u8089\u5e26\u9aa8\u4e94\u82b1\u5c0f\u4e2d\u5927\u51b7\u9759\u5b9e\u70ed\u8840\u65ad\u6562\u5929\u8d50\u79cd\u5b50\u667a\u6167\u7834\u574f\u81f4\u5e78\u8fd0\u8d22\u5bcc\u7532\u836f\u7cbe\u7075\u5495\u565c\u725b\u7c73\u9e21\u89d2\u957f\u6bdb\u8c61\u9a6f\u9e7f\u9f9f\u80d6\u5934\u9c7c\u5438\u5b9d\u8c79\u70c8\u9e1f\u521a\u9762\u5377\u8759\u8760\u547c\u52b2\u7206\u6597\u72b8\u6885\u516b\u4ed9\u6bd4\u76ee\u6ce1\u5251\u9f7f\u864e\u6c14\u9f13\u841d\u535c\u5154\u6076\u901f\u594b\u4e00\u65a7\u5410\u73e0\u4e09\u8fde\u65a9\u7edd\u5bf9\u96f6\u5ea6\u6781\u66b4\u788e\u51b2\u708e\u63d0\u6cd5\u7387\u6389\u843d\u6dec\u94c1\u51c0\u5316\u6062\u590d\u58c1\u5168\u5723\u5149\u88c2\u96f7\u77f3\u51b0\u67f1\u96ea\u7403\u70b8\u5899\u65cb\u95ea\u7535\u573a\u9635\u7fa4\u96e8\u6ce2\u5217\u72f1\u9668\u9525\u7a81\u54ac\u805a\u55b7\u6c99\u57df\u706d\u5317\u72ee\u9e6b\u7ffc\u5973\u5e73\u5eb8\u80c6\u4efb\u987d\u56fa\u5192\u8fdb\u8001\u72e1\u733e\u81ea\u8d1f\u820d\u5b64\u50b2\u786c\u8d1d\u68d2\u6392\u5203\u6d77\u87ba\u9489\u7280\u6708\u5de8\u7425\u73c0\u722a\u53e4\u730e\u5e03\u515c\u76ae\u4e9a\u9ebb\u8863\u91ce\u732a\u85e4\u8c82\u9cde\u82ad\u8549\u5357\u74dc\u866b\u670d\u94e0\u54c8\u9c81\u517d\u5c16\u5229\u7fce\u7360\u7eff\u77ff\u84dd\u7ea2\u9ec4\u8db3\u8fdc"
         .indexOf(key)];
   }

   /**
    * Opens the store without creating it, so a missing store or any other exception counts as no
    * save.
    */
   private static boolean hasSaveRecord() {
      try {
         return RecordStore.openRecordStore("NinjaJump", false).getNumRecords() > 0;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Writes, in order, one boolean, six ints, 25 cell ints, 25 cell booleans, 7 enabled flags and
    * 4 ints from flags2, which is 1 + 24 + 100 + 25 + 7 + 16 = 173 bytes with DataOutputStream
    * sizes.
    */
   private static void saveRecord() {
      try {
         // Opens with create set to true, so the first save also creates the store.
         RecordStore store = RecordStore.openRecordStore("NinjaJump", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(bonusEnabled);
         out.writeInt(bonusTotal);
         out.writeInt(bgLayer);
         out.writeInt(level);
         out.writeInt(bombCount);
         out.writeInt(timer);
         out.writeInt(animStep);

         int i;
         for(i = 0; i < cellValues.length; ++i) {
            out.writeInt(cellValues[i]);
         }

         for(i = 0; i < flags.length; ++i) {
            out.writeBoolean(flags[i]);
         }

         for(i = 0; i < enabledFlags.length; ++i) {
            out.writeBoolean(enabledFlags[i]);
         }

         for(i = 0; i < 4; ++i) {
            out.writeInt(flags2[i]);
         }

         // The whole record is built in memory first, so the store is touched only once per save.
         byte[] data = bytes.toByteArray();
         // Overwrite the last record if one exists, otherwise add the first one.
         if (store.getNumRecords() > 0) {
            // Example: after the first addRecord the next ID is 2, so the else branch writes over
            // record 1; a store whose next ID is 1 uses ID 1 directly.
            if (store.getNextRecordID() == 1) {
               store.setRecord(1, data, 0, data.length);
            } else {
               store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
            }
         } else {
            // First save into an empty store adds the record, which receives ID 1.
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
         logError("save");
      }

   }

   /**
    * Reads fields in exactly the order saveRecord wrote them; a mismatch would shift every later
    * value.
    */
   private static void loadRecord() {
      DataInputStream in = null;

      try {
         // Opens without creating, so a missing store throws and ends the load in the catch block
         // with nothing changed.
         RecordStore store = RecordStore.openRecordStore("NinjaJump", false);
         byte[] record;
         // Picks the same record ID rule as saveRecord; in an empty store this asks for record 1,
         // which throws and is logged as load.
         if (store.getNextRecordID() == 1) {
            record = store.getRecord(1);
         } else {
            record = store.getRecord(store.getNextRecordID() - 1);
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         in = new DataInputStream(bytes);
         // Values are assigned one by one, so a record cut short leaves the earlier fields updated
         // and the later ones at their old values.
         bonusEnabled = in.readBoolean();
         bonusTotal = in.readInt();
         bgLayer = in.readInt();
         level = in.readInt();
         bombCount = in.readInt();
         timer = in.readInt();
         animStep = in.readInt();

         int i;
         for(i = 0; i < cellValues.length; ++i) {
            cellValues[i] = in.readInt();
         }

         for(i = 0; i < flags.length; ++i) {
            flags[i] = in.readBoolean();
         }

         for(i = 0; i < enabledFlags.length; ++i) {
            enabledFlags[i] = in.readBoolean();
         }

         // Only four entries are restored, matching the four that saveRecord writes.
         for(i = 0; i < 4; ++i) {
            flags2[i] = in.readInt();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         logError("load");
      } finally {
         // The stream is closed even when reading failed, and a failing close is ignored.
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
            }
         }

      }
   }

   /**
    * Sets only the first three entries; the array is already zeroed by allocation, so index 2 is
    * written with the value it already had.
    */
   private static void initCharTable() {
      charTable[0] = 0;
      charTable[1] = 1;
      charTable[2] = 0;
   }


   /**
    * Unknown ids do nothing; 5 and 6 both reset the page, and 10 and 35 both call resetGame.
    */
   private void handleEvent(byte id) {
      switch (id) {
         case 1:
            return;
         case 3:
            resetScroll();
            return;
         case 4:
            refreshSaveMenu();
            return;
         case 5:
            pageIndex = 0;
            return;
         case 6:
            pageIndex = 0;
            return;
         case 10:
            resetGame();
            return;
         case 13:
            // Stops the song in currentSongId before clearing blackScreen.
            stopSound(currentSongId, false);
            blackScreen = false;
            return;
         case 14:
            blackScreen = false;
            return;
         case 21:
            // Clears the menu selection; break leaves the switch with nothing else to run, the
            // same result as return.
            menuSelection = 0;
            break;
         case 35:
            resetGame();
            return;
         case 99:
            // repaint followed by serviceRepaints blocks until the pending paint has finished, so
            // the current screen is drawn before loadImages starts its work.
            this.repaint();
            this.serviceRepaints();
            loadImages();
            return;
         case 100:
            onCommand();
            return;
         default:
            break;
      }
   }

   /**
    * Unlisted action codes and several listed ones do nothing; 5 and 6 share releaseBackground and
    * 37 and 38 share loadSprites.
    */
   private void handleAction(int action) {
      switch (action) {
         case 1:
            return;
         case 3:
            return;
         case 4:
            preloadImages();
            return;
         case 5:
         case 6:
            releaseBackground();
            break;
         case 10:
            unloadLevel();
            return;
         case 14:
            return;
         case 15:
            return;
         case 21:
            loadFrameSetA();
            return;
         case 24:
            return;
         case 26:
            loadFrameSetB();
            return;
         case 28:
            return;
         case 34:
            loadEndSprites();
            return;
         case 37:
         case 38:
            loadSprites();
            return;
         case 39:
            loadMenuSprites();
            return;
         case 99:
            releaseImages();
            return;
         case 100:
            restartLevel();
            return;
         default:
            break;
      }
   }

   /**
    * Drops six entries from the image cache by index; indices 122 and 148 are also released by
    * loadFrameSetB.
    */
   private static void loadFrameSetA() {
      releaseImageAt(171);
      releaseImageAt(172);
      releaseImageAt(173);
      releaseImageAt(174);
      releaseImageAt(122);
      releaseImageAt(148);
   }

   /**
    * Releases eight cached images by index, two of them shared with loadFrameSetA.
    */
   private static void loadFrameSetB() {
      releaseImageAt(120);
      releaseImageAt(122);
      releaseImageAt(115);
      releaseImageAt(116);
      releaseImageAt(117);
      releaseImageAt(119);
      releaseImageAt(170);
      releaseImageAt(148);
   }

   /**
    * Resets the cursor, replaces any running sound with sound 0 and sets both fade values back to
    * 0.
    */
   private void onCommand() {
      cursor = 0;
      // All players are stopped before playSound, so sound 0 starts with nothing else still
      // playing.
      stopAllSounds();
      playSound(0, -1);
      fadeDirection = 0;
      fadeAlpha = 0;
   }

   /**
    * Only clears the animation images; no other level state is touched here.
    */
   private void restartLevel() {
      clearAnimImages();
   }

   /**
    * Switches to scene 4 with argument 6 only on a frame where a key is pressed; otherwise nothing
    * changes.
    */
   private void checkAndExit() {
      if (anyKeyPressed()) {
         setScene((byte)4, 6, null);
      }

   }

}
