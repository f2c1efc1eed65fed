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
import game.StringDate;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, InputHandler, GameListener, GameConstants {
   /**
    * Small system font, created when the class loads; the static block also makes it textFont, so
    * all text measurement below uses this size.
    */
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font textFont;
   /**
    * Holds the advance width of one wide glyph in textFont, not a pixel size of the display;
    * charsPerLine and buttonWidth are derived from it.
    */
   public static final int glyphWidth;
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
   public boolean suspended;
   public boolean exiting;
   public static boolean gameStarted;
   public static boolean running;
   public static int sceneEntry;
   public static Dialog dialogData;
   public static int pendingSprite;
   public static int startY;
   public static boolean isLoading;
   public static int bombCount;
   public static int timer;
   public static int animStep;
   public static boolean windmillActive;
   public static boolean inOver;
   public static boolean attacking;
   public static boolean boosting;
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
   public static BitmapRenderer bitmapRenderer;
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
   public static byte fallTicks;
   public static byte blinkTimer;
   public static byte countdownFrame;
   public static byte cursorDir;
   public static byte stepCount;
   public int scrollOffset;
   public static int comboLabelFrame;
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
   public static final short[] variables;
   public static int scriptCount;
   public static int scriptIndex;
   public static int commandIndex;
   public static short[][][] scripts;
   public static short[] scriptIds;
   public static boolean executing;
   public static boolean firstRun;
   public static Actor targetSprite;
   public static int spriteSlot;
   public static boolean soundDisabled;
   public static byte phase;
   public static byte previousScene;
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
   public static int dialogRows;
   /**
    * How many wide glyphs fit in a 225-pixel line; integer division drops the remainder, e.g. a
    * 12-pixel glyph gives 225 / 12 = 18.
    */
   public static final int charsPerLine;
   public static int pageStart;
   public static int pageEnd;
   /**
    * Compared with the length of dialogChars[0]; the first key press in updatePaging sets it to
    * the full length so the whole page shows at once.
    */
   public static int revealedChars;
   public static int typeDelay;
   public static int typeCounter;
   public static boolean lastPage;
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
   public static final int boxHeight;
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
   public static boolean effectDone;
   public static int effectType;
   public static int effectStep;
   public static boolean blackScreen;
   public static boolean delayActive;
   public static boolean delayDone;
   public static int delayTick;
   public static int delayEnd;
   public static int flashTick;
   public static int flashEnd;
   public static boolean flashActive;
   public static boolean flashDone;
   public static boolean shakeActive;
   public static boolean shakeDone;
   public static int shakeTick;
   public static int shakeEnd;
   /**
    * Horizontal offsets used while shaking; paired by index with shakeYs, so both arrays must keep
    * the same length.
    */
   public static final int[] shakeXs;
   public static final int[] shakeYs;
   public static int menuCursor;
   public static int shopMenuSize;
   public static boolean skillPromptShown;
   public static int skillBarY;
   public static boolean buyPromptShown;
   public static int buyReturnMode;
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
   public static boolean cameraSettled;
   public static int cameraLift;
   public static boolean useDepthSort;
   /**
    * Debug switch: Actor.render outlines each box while it is set.
    */
   public static boolean showBounds;
   public static boolean autoScroll;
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
   public static short[] boneLengths;
   public static short[] boneActorCounts;
   public static short[][] boneActorIds;
   public static byte[][][] boneData;
   public static int boneStep;
   public static int currentBone;
   public static int barHeight;
   public static int barSpeed;
   public static boolean fadeActive;
   public static Actor bubble;
   public static boolean barOpening;
   public static boolean timelineRunning;
   public static boolean stopped;
   public static boolean skipToEnd;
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
   public static int keysReleased;
   public static int doubleTapKeys;
   public static int lastKeys;
   public static int tapFrames;
   public static int keysDown;
   public static int[] keyStates;
   public static int[] bonusTypes;
   /**
    * Five ints, but saveRecord and loadRecord handle only indices 0 to 3; index 4 is never
    * persisted and starts at 0 on every launch.
    */
   public static int[] flags2;

    public static boolean overlaysHidden;

	
	/**
	 * Frame counter cycling from 0 to 50 that paces the arrow wobble.
	 */
	public int toggleLast;

	/**
	 * Used in drawPagedText as a frame counter that makes the page arrows blink; it wraps back to
	 * 0 after passing 100.
	 */
	public static byte gameType;

    public static byte hp;

    public static boolean keepDialogOpen;

    /**
     * Copy of the entry table of the packed file opened most recently, six bytes per entry; it is
     * non-null only while a loader has that file open.
     */
    public static byte[] resourceIndex;

   static {
      Font.getDefaultFont();
      textFont = smallFont;
      glyphWidth = textFont.charWidth('中');
      textFont.charWidth('A');
      // Example: if the glyph width and font height are both 12, lineHeight becomes 14; if the
      // height is 13 and the glyph width 12, it stays 13.
      lineHeight = glyphWidth == textFont.getHeight() ? glyphWidth + 2 : textFont.getHeight();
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
      windmillActive = false;
      inOver = false;
      attacking = false;
      boosting = false;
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
      bitmapRenderer = new BitmapRenderer();
      // The bitmap font's art is missing: each of lookupBytes's 355 glyphs is blank, 12 rows of 2 bytes.
      mapData = new byte[355][24];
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
      fallTicks = 0;
      blinkTimer = 0;
      countdownFrame = 0;
      cursorDir = 0;
      stepCount = 0;
      comboLabelFrame = 0;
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
      variables = new short[400];
      scriptIndex = -1;
      commandIndex = -1;
      executing = false;
      dialogDone = true;
      dialogLines = new String[4];
      dialogChars = new char[2][];
      dialogRows = 2;
      // Must run after glyphWidth is assigned; a font whose wide glyph had zero width would make
      // this division throw.
      charsPerLine = 225 / glyphWidth;
      typeDelay = 0;
      // The dialog layout is measured up from 320, so with lineHeight 14 the box is 40 high and
      // dialogTop is 280.
      dialogHeight = lineHeight * 2 + 12;
      dialogTop = 320 - dialogHeight;
      buttonWidth = glyphWidth * 4 + 20;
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
      boxHeight = lineHeight + 10;
      boxY = 160 - boxHeight / 2;
      // Text sits 5 pixels below the box top, matching the padding used by titleY2 and textStartY.
      textY = boxY + 5;
      effectDone = true;
      effectType = -1;
      shakeXs = new int[]{3, 0};
      shakeYs = new int[]{3, 0};
      int[] altShakeXs = new int[]{1, 0};
      int[] altShakeYs = new int[]{3, 0};
      System.currentTimeMillis();
      shopMenuSize = FontDate.SHOP_MENU_S.length;
      skillPromptShown = false;
      skillBarY = 350;
      buyPromptShown = false;
      buyReturnMode = 0;
      choiceActive = false;
      useBounds = false;
      bounds = new short[4];
      cameraLift = 205;
      autoScroll = false;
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
      bonusTypes = new int[]{17, 6, 23, 7, 5};
      new Dialog();
      // Allocated last in the block; loadRecord writes into this array, so it must exist before
      // any load runs.
      flags2 = new int[5];
   }

   /**
    * Returns whatever Main currently holds in its static canvas field, not necessarily this
    * instance.
    */
   public static GameCanvas getInstance() {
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
         RecordStore store = RecordStore.openRecordStore("NinjaJump", false);
         boolean found = store.getNumRecords() > 0;
         store.closeRecordStore();
         return found;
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
      RecordStore store = null;
      try {
         // Opens with create set to true, so the first save also creates the store.
         store = RecordStore.openRecordStore("NinjaJump", true);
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
         store = null;
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
         logError("save");
      } finally {
         // A failed write still closes the store.
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Reads fields in exactly the order saveRecord wrote them; a mismatch would shift every later
    * value.
    */
   private static void loadRecord() {
      DataInputStream in = null;
      RecordStore store = null;

      try {
         // Opens without creating, so a missing store throws and ends the load in the catch block
         // with nothing changed.
         store = RecordStore.openRecordStore("NinjaJump", false);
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
         store = null;
      } catch (Exception e) {
         e.printStackTrace();
         logError("load");
      } finally {
         // The stream and the store are closed even when reading failed, and a failing close is
         // ignored.
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
            }
         }
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * Sets only the first three entries; the array is already zeroed by allocation, so index 2 is
    * written with the value it already had.
    */
   private static void initCharTable() {
      variables[0] = 0;
      variables[1] = 1;
      variables[2] = 0;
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
            enterMainMenu();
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
    * 37 and 38 share releaseSprites.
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
            releaseSaveMenuImages();
            return;
         case 24:
            return;
         case 26:
            releaseShopMenuImages();
            return;
         case 28:
            return;
         case 34:
            releaseEndSprites();
            return;
         case 37:
         case 38:
            releaseSprites();
            return;
         case 39:
            releaseMenuSprites();
            return;
         case 99:
            releaseImages();
            return;
         case 100:
            exitIntro();
            return;
         default:
            break;
      }
   }

   /**
    * Drops six entries from the image cache by index; indices 122 and 148 are also released by
    * releaseShopMenuImages.
    */
   private static void releaseSaveMenuImages() {
      releaseImageAt(171);
      releaseImageAt(172);
      releaseImageAt(173);
      releaseImageAt(174);
      releaseImageAt(122);
      releaseImageAt(148);
   }

   /**
    * Releases eight cached images by index, two of them shared with releaseSaveMenuImages.
    */
   private static void releaseShopMenuImages() {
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
   private void exitIntro() {
      clearAnimImages();
   }

   /**
    * Switches to scene 4 with argument 6 only on a frame where a key is pressed; otherwise nothing
    * changes.
    */
   private void handleIntroInput() {
      if (anyKeyPressed()) {
         setScene((byte)4, 6, null);
      }

   }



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
            this.drawFrame(g, 0, boxY, 240, boxHeight);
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

    private void enterMainMenu() {
        this.cursor = 0;
        if (this.hasSaveRecord()) {
            this.menuIndex = (byte)1;
        } else {
            this.menuIndex = (byte)0;
        }
    }

    private static void preloadImages() {
        GameCanvas.getImage(139);
        GameCanvas.getImage(138);
        GameCanvas.getImage(137);
        GameCanvas.getImage(136);
        GameCanvas.getImage(135);
        GameCanvas.getImage(134);
        GameCanvas.getImage(141);
        GameCanvas.getImage(142);
        GameCanvas.getImage(143);
        GameCanvas.getImage(144);
        GameCanvas.getImage(145);
        GameCanvas.getImage(167);
        GameCanvas.getImage(7);
        GameCanvas.getImage(108);
        GameCanvas.getImage(146);
        GameCanvas.getImage(147);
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
                int textX = 240 - GameCanvas.textFont.stringWidth(choiceLabels[ii]) >> 1;
                this.drawOutlinedString(g, choiceLabels[ii], textX, y0 + 5 + ii * lineHeight);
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

    private static void parseDigits(String number) {
        if (!digitSource.equals(number)) {
            digitSource = number;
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

    private void handleMainMenuInput() {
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
                        gameMode = 0;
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
                        gameMode = 0;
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
                        gameMode = 1;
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


   /*
   * Runs the game's single screen: a MIDP Canvas that draws the current phase and turns key presses
   * into scene changes, keeping nearly all game state in static fields shared with the rest of the
   * program. renderScene picks a base picture from phase and then layers overlays on top: effects,
   * letterbox bars, dialog, lists, popups, notices and the boss animation. handleInput first lets
   * the pause screen and any modal overlay take the key. Only then does it dispatch on the same
   * phase value. resetGame builds a level from scene, bone and animation data, restores saved sprite
   * states and lays out scrolling map rows, and unloadLevel tears that down again.
   */


    /**
     * Builds a level from scratch. It clears the input flags, and on a fresh start (gameStarted)
     * it also resets the counters, level and flag arrays. It then reloads sound, sprites, scene,
     * script and animations, restores saved sprite states, places the hero and lays out the map
     * rows for gameMode. gameStarted is cleared at the end, so a later call keeps timer, bombs,
     * level and the flag arrays and only rebuilds the scene.
     */
    private void resetGame() {
        windmillActive = false;
        inOver = false;
        attacking = false;
        boosting = false;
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
        loadSceneData(sceneEntry);
        loadScript(parseBones(parseSceneLayers()));
        // Dropping the old array first means loadAnimations starts from nothing instead of adding
        // to the previous level's frames.
        animations = null;
        loadAnimations(indices);
        for (int i = 0; i < indices.length; i++) {
            loadAnimImages(indices[i], false);
        }
        mapPixelWidth = 240;
        worldWidth = 960;
        actorCount = 0;
        drawCount = 0;
        countdownFrame = 0;
        // When previousScene is 24 the existing spriteStates and spriteTimers are kept, so saved
        // positions can be restored below; in that case the arrays must already exist and hold at
        // least frameDefCount entries.
        if (previousScene != 24) {
            spriteStates = new int[frameDefCount];
            spriteTimers = new int[frameDefCount];
            for (int i = 0; i < frameDefCount; i++) {
                spriteStates[i] = -1;
                spriteTimers[i] = 0;
            }
        }
        for (int i = 0; i < frameDefCount; i++) {
            sprites[i].loadFromLevel(i);
            sprites[i].bindHero();
            // Sprites of kind 2 never take saved state, and -1 marks a sprite with nothing saved.
            // Restored sprites get their flags, x and baseY back, and y is set to baseY.
            if (spriteStates[i] != -1 && sprites[i].kind != 2) {
                sprites[i].flags = spriteStates[i];
                sprites[i].x = spawnX[i];
                sprites[i].baseY = levelCounts[i];
                sprites[i].y = sprites[i].baseY;
            }
            addVisibleSprite(i);
            actorCount++;
        }
        // In modes 0 and 1 the switch below sets hero.y again, so only baseY keeps startY
        // there.
        if (pendingSprite != -1 && startY != -1) {
            hero.x = pendingSprite;
            hero.baseY = startY;
            hero.y = hero.baseY;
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
                hero.y = goalDistance + 60;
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
                hero.y = goalDistance + 60;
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
        // Records the starting y after every placement step, so it reflects the final
        // hero.y.
        baseline = hero.y;
    }

    /**
     * Turns the hero's y into a one-based row number and flags a row update only when that
     * number changes. Example: at the mode 0 start, y 19260 / 960 = 20, so rowLimit goes from
     * 19 to 21 and needsRowUpdate is set; calling again at the same y changes nothing.
     */
    private static void updateRowLimit() {
        int i = 0;
        int rows = hero.y / 960;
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
        windmillActive = false;
        inOver = false;
        attacking = false;
        boosting = false;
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
        countdownFrame = 0;
        stepCount = 0;
        cursorDir = 0;
        distance = 0;
        baseScore = 0;
        hero.y = goalDistance + 60;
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
     * run again before updateRowLimit's row data or the map is used.
     */
    private void unloadLevel() {
        timelineRunning = false;
        fading = false;
        clearCamera();
        clearSceneData();
        clearBoneData();
        clearAnimImages();
        resetSprites();
        sprites = null;
        // Runs after sprites is nulled but while hero is still set, since resetState writes
        // hero.y.
        resetState();
        hidden = false;
        bonusActor = null;
        layouts = (int[][][]) null;
        rowTimers = null;
        mapLoaded = null;
        buyReturnMode = 0;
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
        if (suspended) {
            if (isKeyPressed(64)) {
                suspended = false;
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
                    handleMainMenuInput();
                    return;
                case 5:
                case 6:
                    if (isKeyPressed(64)) {
                        setScene(previousScene, 2, null);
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
                        setScene(previousScene, 2, null);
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
                    updateChoices();
                    break;
                case 26:
                    handleShopInput();
                    return;
                case 33:
                    if (isKeyPressed(64)) {
                        setScene(previousScene, 2, null);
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
                    handleIntroInput();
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
        } else if (suspended) {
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
                    graphics.drawString("是否开启声音?", 240 - graphics.getFont().stringWidth("是否开启声音?") >> 1, 160, 20);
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
        if (!suspended) {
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
                    bubble.paint(graphics, 120, 160, false, false, false);
                    bubble.update();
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
                if (delayActive) {
                    updateDelay();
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
                boss.paint(graphics, boss.x, boss.y, false, false, false);
                boss.update();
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
        if (shakeActive) {
            drawShake(graphics);
        }
        if (flashActive) {
            drawFlash(graphics);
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
            setScene(previousScene, 2, null);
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
     * Frame timeline on countdownFrame: 0 to 11 shows image 183, 12 to 47 steps through tile frames 0,
     * 1 and 2 of image 9 every 12 frames, and 48 to 59 shows image 181. At 60 to 64 nothing is
     * drawn; the step state is reset and hidden is set, with Actor.phase set to 99. From 65 on,
     * nothing happens at all.
     */
    private static void drawLoadingAnimation(Graphics graphics) {
        if (countdownFrame < 12) {
            graphics.drawImage(getImage(183), 75, 143, 0);
        } else if (countdownFrame < 24) {
            drawTile(graphics, 0, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (countdownFrame < 36) {
            drawTile(graphics, 1, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (countdownFrame < 48) {
            drawTile(graphics, 2, getImage(9), 105, 145, 0, 0, 30, 30);
        } else if (countdownFrame < 60) {
            graphics.drawImage(getImage(181), 75, 143, 0);
        } else if (countdownFrame < 65) {
            Actor.phase = 99;
            boosting = true;
            stepCount = 0;
            cursorDir = 0;
            dialogPadding = 0;
            hidden = true;
        }
    }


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
                // and save calls. For example, baseScore 1200 with animFrame 41 gives 1200 * 120 /
                // 100 = 1440, since 41 / 2 truncates to 20.
                GameCanvas.bonusTotal = GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100;
                // Here unloadLevel runs before saveRecord, the reverse of updateLevelState. Both
                // run before setScene.
                unloadLevel();
                saveRecord();
                setScene((byte) 100, 7, null);
                return;
            }
            if (isKeyPressed(32)) {
                GameCanvas.cameraLift = 205;
                GameCanvas.bonusTotal = GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100;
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
                // Unlike the 64 exit, this path calls releaseSprites after unloadLevel and never
                // changes level.
                releaseSprites();
                setScene((byte) 10, 6, null);
                return;
            }
        }
    }

    // Result screen: counts each total up digit by digit, one stage after another, then draws the rating tiles.
    private static void paintScore(Graphics g) {
        // The backdrop is drawn on every paint. The three row labels come from GameTables.patterns for
        // the current level and line up with the count rows at y 94, 112 and 132.
        g.drawImage(getImage(110), 32, 56, 0);
        g.drawImage(getImage(3), 67, 0, 0);
        g.drawImage(getImage(GameTables.patterns[GameCanvas.level - 1][0]), 52, 94, 0);
        g.drawImage(getImage(GameTables.patterns[GameCanvas.level - 1][1]), 52, 112, 0);
        g.drawImage(getImage(GameTables.patterns[GameCanvas.level - 1][2]), 52, 132, 0);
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

                    int i;
                    // Only positions up to scrollSpeed are drawn, and later positions are still
                    // blank. The rolling position shows hitFlash, and earlier positions show their
                    // final digit.
                    for (i = 0; i < GameCanvas.digitArray.length; ++i) {
                        if (i > GameCanvas.scrollSpeed) {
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
                        if (i < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[i]).toString(), "0123456789+X", 165 - i * 18, 91, 16, 21, 0, 0, 0);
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
                    for (int i = 0; i < GameCanvas.digitArray.length; ++i) {
                        if (i > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 112, 16, 21, 0, 0, 0);
                        }

                        if (i < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[i]).toString(), "0123456789+X", 165 - i * 18, 112, 16, 21, 0, 0, 0);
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

                    for (int i = 0; i < GameCanvas.digitArray.length; ++i) {
                        if (i > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 136, 16, 21, 0, 0, 0);
                        }

                        if (i < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[i]).toString(), "0123456789+X", 165 - i * 18, 136, 16, 21, 0, 0, 0);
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
                // Stage 3 counts animFrame in the larger 19x22 glyphs from image 156 at y 162. Its
                // rolling slots start at x 145, while the finished number is aligned at 165 -
                // length * 18.
                if (GameCanvas.stage == 3) {
                    parseDigits(new StringBuffer().append("").append(GameCanvas.animFrame).toString());
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    // Finishing animFrame also draws it in its final position before stage 4
                    // begins the bonus count.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                        GameCanvas.stage = 4;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    // This loop uses the same digit-by-digit rule as the earlier stages, with the
                    // larger glyph image and the slot origin shifted 20 pixels left.
                    for (int i = 0; i < GameCanvas.digitArray.length; ++i) {
                        if (i > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(156), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 145 - GameCanvas.scrollSpeed * 18, 162, 19, 22, 0, 0, 0);
                        }

                        if (i < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(156), new StringBuffer().append("").append(GameCanvas.digitArray[i]).toString(), "0123456789+X", 145 - i * 18, 162, 19, 22, 0, 0, 0);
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
                    // in bonusTotal. For example, baseScore 500 with animFrame 10 gives 500 * 105
                    // / 100 = 525.
                    parseDigits(new StringBuffer().append("").append(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).toString());
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 90, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), "X", "0123456789+X", 105, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                    // When the bonus has finished, all five totals are drawn in final form and
                    // stage 5 starts the tile reveal.
                    if (GameCanvas.scrollSpeed == GameCanvas.digitArray.length) {
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.correctCount), "0123456789+X", 185 - String.valueOf(GameCanvas.correctCount).length() * 18, 91, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.cursorX), "0123456789+X", 185 - String.valueOf(GameCanvas.cursorX).length() * 18, 112, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.incorrectCount), "0123456789+X", 185 - String.valueOf(GameCanvas.incorrectCount).length() * 18, 132, 16, 21, 0, 0, 0);
                        drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                        // The bonus is right-aligned on the bottom row at y 195, using the same
                        // 185 - length * 18 rule as the upper rows.
                        drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                        GameCanvas.stage = 5;
                        GameCanvas.scrollSpeed = 0;
                        GameCanvas.hitFlash = 0;
                        break;
                    }

                    for (int i = 0; i < GameCanvas.digitArray.length; ++i) {
                        if (i > GameCanvas.scrollSpeed) {
                            continue;
                        }
                        if (GameCanvas.hitFlash < GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.hitFlash).toString(), "0123456789+X", 165 - GameCanvas.scrollSpeed * 18, 195, 16, 21, 0, 0, 0);
                        }

                        if (i < GameCanvas.scrollSpeed || GameCanvas.hitFlash == GameCanvas.digitArray[GameCanvas.scrollSpeed]) {
                            drawNumber(g, getImage(32), new StringBuffer().append("").append(GameCanvas.digitArray[i]).toString(), "0123456789+X", 165 - i * 18, 195, 16, 21, 0, 0, 0);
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
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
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
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                    drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    // The x 102 tile is lit only when this level's cellValues entry reaches
                    // GameTables.sizes[level - 1][0], as stage 7 then draws it.
                    if (GameCanvas.cellValues[GameCanvas.level - 1] >= GameTables.sizes[GameCanvas.level - 1][0]) {
                        drawTile(g, 0, getImage(180), 102, 221, 0, 0, 37, 36);
                    } else {
                        drawTile(g, 1, getImage(180), 102, 221, 0, 0, 37, 36);
                    }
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
                    drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                    drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                    drawTile(g, 0, getImage(180), 65, 221, 0, 0, 37, 36);
                    // As on the stage screen, a threshold counts as reached. With thresholds
                    // {50, 80}, a value of 50 or 60 gives arguments 0 then 1, 80 or 90 gives 0
                    // and 0, and 30 gives 1 and 1. flags is not read in this stage.
                    if (GameCanvas.cellValues[GameCanvas.level - 1] >= GameTables.sizes[GameCanvas.level - 1][0] && GameCanvas.cellValues[GameCanvas.level - 1] < GameTables.sizes[GameCanvas.level - 1][1]) {
                        drawTile(g, 0, getImage(180), 102, 221, 0, 0, 37, 36);
                        drawTile(g, 1, getImage(180), 139, 221, 0, 0, 37, 36);
                    } else if (GameCanvas.cellValues[GameCanvas.level - 1] >= GameTables.sizes[GameCanvas.level - 1][1]) {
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
                drawNumber(g, getImage(156), String.valueOf(GameCanvas.animFrame), "0123456789+X", 165 - String.valueOf(GameCanvas.animFrame).length() * 18, 162, 19, 22, 0, 0, 0);
                drawNumber(g, getImage(32), String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100), "0123456789+X", 185 - String.valueOf(GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100).length() * 18, 195, 16, 21, 0, 0, 0);
                // The three rating tiles sit at x 65, 102 and 139, each 37 pixels apart (65 + i *
                // 37).
                for (int i = 0; i < 3; ++i) {
                    // When flags for this level is false, every slot is drawn with argument 1
                    // regardless of cellValues.
                    if (GameCanvas.flags[GameCanvas.level - 1]) {
                        // With flags true: a value below sizes[0] gives arguments 0, 1, 1, a value
                        // from sizes[0] up to below sizes[1] gives 0, 0, 1, and a value from
                        // sizes[1] up gives 0, 0, 0.
                        if (GameCanvas.cellValues[GameCanvas.level - 1] < GameTables.sizes[GameCanvas.level - 1][0]) {
                            if (i == 0) {
                                drawTile(g, 0, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                            if (i == 1) {
                                drawTile(g, 1, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                            if (i == 2) {
                                drawTile(g, 1, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                        } else if (GameCanvas.cellValues[GameCanvas.level - 1] >= GameTables.sizes[GameCanvas.level - 1][0] && GameCanvas.cellValues[GameCanvas.level - 1] < GameTables.sizes[GameCanvas.level - 1][1]) {
                            if (i == 0) {
                                drawTile(g, 0, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                            if (i == 1) {
                                drawTile(g, 0, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                            if (i == 2) {
                                drawTile(g, 1, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                            }
                        } else if (GameCanvas.cellValues[GameCanvas.level - 1] >= GameTables.sizes[GameCanvas.level - 1][1]) {
                            drawTile(g, 0, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
                        }
                    } else {
                        drawTile(g, 1, getImage(180), 65 + i * 37, 221, 0, 0, 37, 36);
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


   /*
   * Draws the stage-info and skill-introduction screens and steps through each level's scripted
   * pre-stage dialogue, all driven by shared static state such as level, the per-level score arrays
   * and the item counters. runTutorialStep advances actionCode one step per call: it shows a line
   * through showDialog, and on the last step resets actionCode to 0 and calls setScene with 10.
   * drawSkillScreen reads the same level and actionCode pair to choose which picture or text box
   * goes with the current line. showPage hands the display to a DialogScreen, leaving this canvas
   * off screen.
   */

	
	private void drawStageScreen(Graphics g) {
		g.drawImage(getImage(176), 0, 0, 0);
		drawTile(g, 0, getImage(148), 0, 295, 0, 0, 65, 25);
		drawTile(g, 1, getImage(148), 175, 295, 0, 0, 65, 25);
		g.drawImage(getImage(177), 38, 119, Graphics.TOP | Graphics.LEFT);
		// When bgLayer has reached level, the star rating is drawn; otherwise image 178 takes the
		// place of the stars.
		if (bgLayer >= level) {
			g.drawImage(getImage(179), 68, 123, Graphics.TOP | Graphics.LEFT);
			// One-digit levels start at x 110 and two-digit levels at 106; each glyph is 200 / 10
			// = 20 pixels wide.
			if(level<10){
				drawNumber(g, getImage(159), level + "", "0123456789", 110, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
			}else{
				drawNumber(g, getImage(159), level + "", "0123456789", 106, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
			}
			// 三颗星：按本关得分与两档阈值点亮
			for (int i = 0; i < 3; i++) {
				// Stars light only if the level's flag is set and its score is nonzero; otherwise
				// all three use frame 1.
				if (flags[level - 1] && cellValues[level - 1] != 0) {
					// Below threshold 0 only the first star gets frame 0; from threshold 0 up to
					// threshold 1 the first two do; at or above threshold 1 all three do. The x
					// positions 65 + i*148/4 come out as 65, 102 and 139.
					if (cellValues[level - 1] < GameTables.sizes[level - 1][0]) {
						if (i == 0) {
							drawTile(g, 0, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
						} else {
							drawTile(g, 1, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
						}
					} else if (cellValues[level - 1] >= GameTables.sizes[level - 1][0] && cellValues[level - 1] < GameTables.sizes[level - 1][1]) {
						if (i == 0) {
							drawTile(g, 0, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
						}
						if (i == 1) {
							drawTile(g, 0, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
						}
						if (i == 2) {
							drawTile(g, 1, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
						}
					} else if (cellValues[level - 1] >= GameTables.sizes[level - 1][1]) {
						drawTile(g, 0, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
					}
				} else {
					drawTile(g, 1, getImage(180), 65 + i * 148 / 4, 167, 0, 0, 37, 36);
				}
			}
		} else {
			g.drawImage(getImage(179), 68, 123, Graphics.TOP | Graphics.LEFT);
			if(level<10){
				drawNumber(g, getImage(159), level + "", "0123456789", 110, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
			}else{
				drawNumber(g, getImage(159), level + "", "0123456789", 106, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
			}				
			g.drawImage(getImage(178), 104, 168, Graphics.TOP| Graphics.LEFT);
		}
		// 左右箭头来回晃动
		g.drawImage(getImage(140), 14+arrowOffset, 180, Graphics.TOP | Graphics.LEFT);
		drawTile(g, 0, getImage(140), 184-arrowOffset, 180, 2, 0,43, 14);
		// The counter runs 0..50 and then wraps to 0. On every value divisible by 3 the offset
		// flips, so the two arrows move toward or away from each other by 5 pixels.
		if(toggleLast<50){
			toggleLast++;
		}else{
			toggleLast = 0;
		}
		if(toggleLast%3==0){
			if(arrowOffset<5){
				arrowOffset +=5;
			}else{
				arrowOffset -=5;
			}
		}
		
		g.drawImage(getImage(21), 47, 1, Graphics.TOP | Graphics.LEFT);	
		g.drawImage(getImage(164), 57, 6, Graphics.TOP | Graphics.LEFT);
		g.drawImage(getImage(162), 100, 6, Graphics.TOP | Graphics.LEFT);
		g.drawImage(getImage(163), 142, 6, Graphics.TOP | Graphics.LEFT);
		// Item counters drawn with the 12-glyph strip "0123456789+X" in 10x10 cells.
		drawNumber(g, getImage(157), bombCount + "", "0123456789+X", 80, 13, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), animStep + "", "0123456789+X", 125, 13, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), timer + "", "0123456789+X", 164, 13, 10, 10, 0, 0, 2);
		g.drawImage(getImage(186), 63, 229, Graphics.TOP| Graphics.LEFT);
		// Current level's score and, below, its first star threshold; both index by level - 1, so
		// level must be at least 1.
		drawNumber(g, getImage(32), String.valueOf(cellValues[level - 1]), "0123456789+X", 125, 230, 16, 21, 0, 0, 4);
		g.drawImage(getImage(19), 21, 77, Graphics.TOP| Graphics.LEFT);
		drawNumber(g, getImage(160), String.valueOf(GameTables.sizes[level - 1][0]), "0123456789", 125, 79, 19, 22, 0, 0, 4);
	}

	private void drawSkillScreen(Graphics g) {
		g.drawImage(getImage(176), 0, 0, 0);
		// Levels 1 and 2 wipe pictures in keyed by actionCode, and certain steps show a centred
		// text box instead. Level 1 step 8 adds five to bombCount and timer and raises actionCode
		// to 9, which is the step that shows the matching text box. Levels 3, 5, 10 and 15 draw
		// directly without a wipe; other levels draw only the top bar.
		switch(level){
		case 1:
			if(actionCode==6){
				drawImageWipe(g,getImage(154),44,55);
				drawImageWipe(g,getImage(22), 60, 69);
			}else if(actionCode==7){
				drawImageWipe(g,getImage(154),44,55);
				drawImageWipe(g,getImage(24),60, 69);
			}else if(actionCode==8){
				drawImageWipe(g,getImage(154),44,55);
				drawImageWipe(g,getImage(25),60, 69);
			}else if(actionCode==9){
				drawFrame(g, 0, boxY, 240, boxHeight);
				drawOutlinedString(g, "获得技能风车,护盾各5个!", (240 - GameCanvas.textFont.stringWidth("获得技能风车,护盾各5个!")) / 2, textY);
			}else if(actionCode==10){
				drawImageWipe(g,getImage(154),44,55);
				drawImageWipe(g,getImage(26),60, 69);
			}
			break;
		case 2:
			if(actionCode==7){
				drawImageWipe(g,getImage(154),44,55);
				drawImageWipe(g,getImage(27),60, 69);
			}else if(actionCode==9){
				drawFrame(g, 0, boxY, 240, boxHeight);
				drawOutlinedString(g, "获得技能忍术5个！", (240 - GameCanvas.textFont.stringWidth("获得技能忍术5个！")) / 2, textY);
			}
			break;
		case 3:
			if(actionCode==1){
				g.drawImage(getImage(154),44,55, 0);
				g.drawImage(getImage(28),60,69, 0);
			}else if(actionCode==2){
				g.drawImage(getImage(154),44,55, 0);
				g.drawImage(getImage(29),60,69, 0);
			}
			break;
		case 5:
			g.drawImage(getImage(154),44,55, 0);
			g.drawImage(getImage(30),60,69, 0);
			break;
		case 10:
			g.drawImage(getImage(154),44,55, 0);
			g.drawImage(getImage(31),60,69, 0);
			break;
		case 15:
			g.drawImage(getImage(154),44,55, 0);
			g.drawImage(getImage(23),60,69, 0);
			break;
		}
		// Same top bar as the stage screen, with the icons and counters a few pixels further
		// right.
		g.drawImage(getImage(21), 47, 1, Graphics.TOP | Graphics.LEFT);
		g.drawImage(getImage(164), 57, 6,Graphics.TOP| Graphics.LEFT);
		g.drawImage(getImage(162), 101, 6, Graphics.TOP| Graphics.LEFT);
		g.drawImage(getImage(163),  145, 6, Graphics.TOP| Graphics.LEFT);
		drawNumber(g, getImage(157), bombCount + "", "0123456789+X", 81, 13, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), animStep + "", "0123456789+X", 127, 13, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), timer + "", "0123456789+X", 166, 13, 10, 10, 0, 0, 2);
	}
	

	/**
	 * Each call performs one script step. Most steps increment actionCode and show one line, and
	 * the final step resets actionCode to 0 and changes to scene 10. Levels without a case do
	 * nothing.
	 */
	private void runTutorialStep() {
		switch(level){
		case 1:
			switch(actionCode){
			case 0:
				showDialog("师妹","哥哥，忍者考试终于到了，哥哥要加油呀。",2,1);
				actionCode++;
				break;
			case 1:
				showDialog("龙二","这简单的考试根本不在话下，你就等着我第一的消息吧。",1,0);
				actionCode++;
				break;
			case 2:
				actionCode++;
				showDialog("师妹","哥哥又说大话了。平时训练你就偷懒，还是听听教程吧。",2,1);
				break;
			case 3:
				// actionCode stays at 3 here, so this step does not advance the script itself. It
				// wraps the question to 230 pixels using '~' into choiceLabels and switches to
				// scene 40.
				keyHeld = true;
				choiceLabels = wrapText("是否观看教程？", textFont, 230, '~');
				setScene((byte)40, 6, null);
				break;
			case 4:
				actionCode++;
				showDialog("师妹","考试内容是要不断跳跃切水果",2,1);
				break;
			case 5:
				actionCode++;
				showDialog("师妹","4、6键控制移动方向。",2,1);
				break;
			case 6:
				actionCode++;
				showDialog("师妹","水果越大分数越高。",2,1);
				break;
			case 7:
				actionCode++;
				showDialog("师妹","空中会有帮助哥哥的道具，注意它们的边缘是蓝色的。",2,1);
				break;
			case 8:
				actionCode++;
				showDialog("师妹","这些技能哥哥带上。",2,1);
				bombCount+=5;timer+=5;
				break;
			case 9:
				actionCode++;
				showDialog("师妹","这些技能通过相应的数字键发动，它们作用很强，如何运用哥哥自己尝试吧。",2,1);
				break;
			case 10:
				actionCode++;
				showDialog("师妹","哥哥，不要丢脸呀！",2,1);
				break;
			case 11:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 2:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","哥哥不要大意，第一关只是指导，之后就没有那么容易了。",2,1);
				break;
			case 1:
				actionCode++;
				showDialog("龙二","你还不相信哥哥的能力吗？",1,0);
				break;
			case 2:
				actionCode++;
				showDialog("师妹","哥哥就爱吹牛，我听到一些新情报，哥哥想知道吗？",2,1);
				break;
			case 3:
				actionCode++;
				showDialog("龙二","是什么情报呀？",1,0);
				break;
			case 4:
				actionCode++;
				showDialog("师妹","哥哥拿什么来换呀。",2,1);
				break;
			case 5:
				// 需要时先通过短信页面换取情报
				if(isLoading){
					if(flags2[1]==0){
						flags2[1]=2;
						showPage(1,StringDate.GAME_SMS_TEXT[1],40);
					}else if(flags2[1]==1){
						actionCode = 6;
					}
				}else{
					actionCode = 6;
				}
				break;
			case 6:
				actionCode++;
				showDialog("师妹","如果不慎摔落可以使用忍术天遁飞回空中。",2,1);
				break;
			case 7:
				actionCode++;
				showDialog("师妹","但是之后的考试不会像开始一样无限使用了，消耗技能个数才能发动。",2,1);
				break;
			case 8:
				actionCode++;
				showDialog("师妹","这些技能哥哥要省着点用呀。",2,1);
				// The level 2 script grants five of the item counted by animStep at this point.
				animStep+=5;
				break;
			case 9:
				showDialog("师妹","哥哥，不要丢脸呀！",2,1);
				actionCode++;
				break;
			case 10:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 3:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","后面的考试，有刺球阻挡，哥哥要小心躲避呀。",2,1);
				break;
			case 1:
				actionCode++;
				showDialog("师妹","右边的商店可以补充之前的技能。",2,1);
				break;
			case 2:
				actionCode++;
				showDialog("师妹","哥哥，不要丢脸呀！",2,1);
				break;
			case 3:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 5:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","后面的考试有阻碍跳跃的道具，哥哥要注意空中红色边缘的道具，这些都会给哥哥不小的麻烦。",2,1);
				break;
			case 1:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 10:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","哥哥，我听说后面的考试有遮挡视线的椰子，椰子的汁液会阻挡哥哥的视线。哥哥要多小心呀。",2,1);
				break;
			case 1:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 15:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","哥哥越来越厉害了，后面有扰乱方向的道具，遇到骷髅标志的东西要躲开呀。",2,1);
				break;
			case 1:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		case 20:
			switch(actionCode){
			case 0:
				actionCode++;
				showDialog("师妹","哥哥，再过几关就通过考试成为真正的上忍了，长老说后面的难度可不是一般的难，你要自己小心呀。",2,1);
				break;
			case 1:
				actionCode = 0;
				setScene((byte)10,6,null);
				break;
			}
			break;
		}
		
	}
	private void showPage(int page, String output, int xOffset) {
		String pageTag1 = "";

		if (String.valueOf(page).length() == 1)
			pageTag1 = "00" + String.valueOf(page);
		else if (String.valueOf(page).length() == 2)
			pageTag1 = "0" + String.valueOf(page);
		else
			pageTag1 = String.valueOf(page);
		
		// Remembered before the dialog is built because pageNames is indexed through currentSlot.
		currentSlot = page;
		DialogScreen dialogScreen2;
		// The offset is passed in tens using integer division, so 40 becomes 4.
		dialogScreen2 = new DialogScreen(midlet, this, "196", "002", "00", "000", xOffset/10, pageNames[currentSlot], output, "101111111");
		dialogScreen2.canvas = this;
		// Replaces this canvas as the current displayable, so the canvas is not shown until
		// something makes it current again.
		Main.display.setCurrent(dialogScreen2);
	}


   /*
   * Runs the per-frame update and drawing of a vertical scrolling game scene. updateGame is the
   * logic step: it moves pending sprites into the active range, lets each active sprite think,
   * tracks the hero's distance from the goal, and switches scenes on level events. drawScene then
   * draws the background, the sprites sorted and filtered by depth and distance, and the status
   * overlay from drawStatus. Shared static counters carry state between the two steps. Level setup
   * combines buildLayouts, which fills random rows of kind and position triples, with buildNodes,
   * which turns them into sprites, and assignSlots, which gives each row a timer or -1.
   */


   private static void drawStatus(Graphics g) {
      g.setColor(255, 0, 255);
      g.drawImage(getImage(151), 0, -3, 0);
      drawTile(g, 0, getImage(151), 136, -3, 2, 0, 104, 35);
      g.drawImage(getImage(169), 8, 2, 0);
      // Each glyph is 100 / 10 = 10 pixels wide in the digit strip image, and the score is drawn
      // at x 30, y 11.
      drawNumber(g, getImage(157), "" + baseScore, "0123456789", 30, 11, 100 / "0123456789".length(), 10, 0, 1, 6);
      g.drawImage(getImage(165), 0, 294, 0);
      g.drawImage(getImage(166), 190, 294, 0);
      switch(gameMode) {
      case 0:
         g.drawImage(getImage(152), 48, 299, 0);
         drawTile(g, 0, getImage(153), 48, 299, 0, 0, 10 + getProgress(), 21);
         g.drawImage(getImage(168), 51 + getProgress(), 283, 0);
         break;
      case 1:
         g.drawImage(getImage(186), 52, 300, 0);
         // Mode 1 shows bonusTotal with a 12-glyph strip, so each glyph is 10 pixels wide.
         drawNumber(g, getImage(157), "" + bonusTotal, "0123456789+X", 118, 305, 10, 10, 0, 0, 6);
      }

      g.drawImage(getImage(163), 138, 3, 0);
      g.drawImage(getImage(164), 180, 3, 0);
      drawNumber(g, getImage(157), "" + timer, "0123456789", 159, 11, 100 / "0123456789".length(), 10, 0, 1, 2);
      drawNumber(g, getImage(157), "" + bombCount, "0123456789", 202, 11, 100 / "0123456789".length(), 10, 0, 1, 2);
      drawTile(g, 0, getImage(150), 145, 22, 0, 0, 15, 16);
      drawTile(g, 2, getImage(150), 158, 22, 0, 0, 15, 16);
      drawTile(g, 1, getImage(150), 187, 22, 0, 0, 15, 16);
      drawTile(g, 2, getImage(150), 200, 22, 0, 0, 15, 16);
      // Only the first true flag in this chain chooses the portrait at x 104, so the order sets
      // priority; windmillActive wins over all the others.
      if(windmillActive) {
         g.drawImage(getImage(127), 104, 1, 0);
      } else if(dashHeld) {
         g.drawImage(getImage(129), 104, 1, 0);
      } else if(actionHeld) {
         g.drawImage(getImage(123), 104, 1, 0);
      } else if(blinking) {
         g.drawImage(getImage(125), 104, 1, 0);
      } else if(confirmed) {
         g.drawImage(getImage(132), 104, 1, 0);
      } else if(fireHeld) {
         g.drawImage(getImage(130), 104, 1, 0);
      } else if(bombHeld) {
         g.drawImage(getImage(133), 104, 1, 0);
      } else if(attacking) {
         g.drawImage(getImage(126), 104, 1, 0);
         // These three positions come from randomizeSparks.
         g.drawImage(getImage(175), sparkX[0], sparkY[0], 0);
         g.drawImage(getImage(175), sparkX[1], sparkY[1], 0);
         g.drawImage(getImage(175), sparkX[2], sparkY[2], 0);
      } else if(inOver) {
         g.drawImage(getImage(124), 104, 1, 0);
      } else if(boosting) {
         g.drawImage(getImage(131), 104, 1, 0);
      }

      // the more digits the distance has, the further left it is drawn
      if(distance < 10) {
         labelX = 155;
      } else if(distance >= 10 && distance < 100) {
         labelX = 135;
      } else if(distance >= 100 && distance < 1000) {
         labelX = 120;
      } else if(distance >= 1000) {
         labelX = 100;
      }

      // comboLabelFrame only ever counts up, so the large digits appear for frames 1 and 2, nothing is
      // drawn on frame 3, and the smaller digits are used from frame 4 on.
      if(Actor.attacked) {
         ++comboLabelFrame;
         if(distance > 0) {
            if(comboLabelFrame < 3) {
               drawNumber(g, getImage(161), "" + distance, "0123456789", labelX, 235, 240 / "0123456789".length(), 29, 0, 1, 1);
            } else if(comboLabelFrame > 3) {
               drawNumber(g, getImage(160), "" + distance, "0123456789", labelX, 255, 190 / "0123456789".length(), 22, 0, 1, 1);
            }

            g.drawImage(getImage(155), 190, 248, 0);
         }
      }
   }

   // width of the progress bar, 0 to 120 pixels
   private static int getProgress() {
      // The percentage is truncated first and then scaled to 120; for example comboTimer 500 and
      // goalDistance 1000 give 50, then 50 * 120 / 100 = 60 pixels. goalDistance must not be 0.
      return comboTimer * 100 / goalDistance * 120 / 100;
   }

   private void updateScroll() {
      // trailEnd works out to comboTimer - (comboTimer - remaining), which equals remaining; for
      // example goal 1000 and baseline 400 give 600 whatever comboTimer is.
      int remaining = goalDistance - baseline;
      speedBonus = comboTimer - remaining;
      trailEnd = comboTimer - speedBonus;
      // Once it passes ±320 the offset wraps to ±5, so it stays inside one screen height.
      if(scrollOffset > 320) {
         scrollOffset = 5;
      }

      if(scrollOffset < -320) {
         scrollOffset = -5;
      }

      // Without any of these states, scenes 99 and 11 scroll down and scene 98 scrolls up; with
      // any of them the offset always moves by +5.
      if(!windmillActive && !boosting && !actionHeld && !dashHeld) {
         if(Actor.phase == 99 || Actor.phase == 11) {
            scrollOffset += 5;
         }

         if(Actor.phase == 98) {
            scrollOffset -= 5;
         }
      } else {
         scrollOffset += 5;
      }

   }

   private static void updateDistance() {
      // comboTimer is the current gap between the hero and the goal, fallTimer keeps the largest
      // gap seen, and animFrame keeps the largest distance.
      comboTimer = Math.abs(hero.y - goalDistance);
      if(comboTimer > fallTimer) {
         fallTimer = comboTimer;
      }

      if(distance > animFrame) {
         animFrame = distance;
      }

   }

   private void drawScene(Graphics g) {
      fillBackground(g, 16777215);
      drawScrollingBackground(g);
      if(dashHeld) {
         // Copies at bgOffset - 320, bgOffset and bgOffset + 320 cover the 320-pixel screen height
         // at any offset. Each copy is drawn in two calls, at x 0 and at x 120, each 120 wide.
         g.drawImage(getImage(107), 0, bgOffset + 0, 0);
         drawTile(g, 0, getImage(107), 120, bgOffset + 0, 2, 0, 120, 320);
         g.drawImage(getImage(107), 0, bgOffset + 320, 0);
         drawTile(g, 0, getImage(107), 120, bgOffset + 320, 2, 0, 120, 320);
         g.drawImage(getImage(107), 0, bgOffset - 320, 0);
         drawTile(g, 0, getImage(107), 120, bgOffset - 320, 2, 0, 120, 320);
      }

      int i;
      // Sprites with flag 64 are removed before sorting, so they are never drawn this frame.
      for(i = 0; i < actorCount; ++i) {
         Actor sprite;
         if((sprite = sprites[i]).hasFlag(64)) {
            removeSprite(sprite.index);
         }
      }

      sortSprites(actors, drawCount);
      if(phase == 10) {
         updateCamera(false);
      }

      // kind 4 is drawn first, beneath all others
      for(i = 0; i < drawCount; ++i) {
         if(actors[i].images != null) {
            if(actors[i].kind == 4) {
               actors[i].render(g);
            }
         } else {
            // A sprite without an image is skipped and only its kind is logged.
            logError(new StringBuffer().append(actors[i].kind).append("精灵图片为空").toString());
         }
      }

      for(i = 0; i < drawCount; ++i) {
         if(actors[i].images != null) {
            // Only sprites strictly between 400 pixels above and 330 pixels below the hero are
            // drawn; kind 4 is never culled this way.
            if(actors[i].kind != 4 && actors[i].y < hero.y + 330 && actors[i].y > hero.y - 400) {
               actors[i].render(g);
            }
         } else {
            logError(new StringBuffer().append(actors[i].kind).append("精灵图片为空").toString());
         }
      }

      // fadeStep counts up by one per drawn frame and stops at mapWidth.
      if(fadeStep < mapWidth) {
         ++fadeStep;
      }

      if(!hidden) {
         drawLoadingAnimation(g);
      }

      drawStatus(g);
   }

   private void updateGame() {
      int slot;
      if(countdownFrame < 65) {
         ++countdownFrame;
      }

      // Sequence: 40, 80, …, 320, then 360, which resets to 40 in the same call. The offset
      // therefore stays between 40 and 320 after each call.
      if(bgOffset < 325) {
         bgOffset += 40;
      }

      if(bgOffset > 320) {
         bgOffset = 40;
      }

      int i;
      // Each queued sprite at freeIndex is swapped into the first slot after the active range,
      // given that slot as its index and made visible. The sprite swapped out to freeIndex is
      // reset with clear(). actorCount then grows by the whole batch.
      if(pendingCount > 0) {
         for(i = 0; i < pendingCount; ++i) {
            slot = i + actorCount;
            swapSprites(sprites, slot, freeIndex);
            sprites[slot].index = slot;
            sprites[freeIndex].clear();
            addVisibleSprite(slot);
            ++freeIndex;
         }

         actorCount += pendingCount;
         pendingCount = 0;
      }

      // Kind 2 sprites in phase 2 get an extra think here before the general pass, so they act
      // twice per frame.
      for(i = 0; i < actorCount; ++i) {
         if(sprites[i].kind == 2 && sprites[i].getAction() == 2 && sprites[i] != null) {
            try {
               if(sprites[i].index != -1) {
                  sprites[i].think();
               }
            } catch (Exception e) {}
         }
      }

      for(i = 0; i < actorCount; ++i) {
         if(sprites[i] != null) {
            try {
               // An index of -1 marks a sprite that must not think.
               if(sprites[i].index != -1) {
                  sprites[i].think();
               }
            } catch (Exception e) {}
         }
      }

      // Distance and scroll only update while the hero is more than one pixel before goalDistance.
      if(hero.y < goalDistance - 1) {
         updateRowLimit();
         updateDistance();
         updateScroll();
      }

      switch(gameMode) {
      case 0:
         // A single bonus actor is spawned at x 120, y 80, once rowLimit reaches 2 and the hero is
         // above y 1000; the null check stops repeats.
         if(rowLimit - 2 == 0 && bonusActor == null && hero.y < 1000) {
            bonusActor = spawnActor(32, 0, 120, 80);
         }

         if(hero.y < 200 && flags[level - 1]) {
            // level is 1-based, so level - 1 selects the table row. Reaching the size threshold
            // chooses scene 37, otherwise scene 38.
            if(cellValues[level - 1] >= GameTables.sizes[level - 1][0]) {
               setScene((byte)37, 4, null);
            } else {
               setScene((byte)38, 4, null);
            }
         }
      // Mode 0 has no break, so it also runs these checks that every mode shares.
      default:
         if(fadeIn) {
            fadeIn = false;
         }

         if(buyPromptShown) {
            setScene((byte)41, 4, null);
         }

         if(skillPromptShown) {
            setScene((byte)42, 4, null);
         }

         // The rowLimit >= 2 guard keeps rowLimit - 2 a valid index for rowTimers.
         if(needsRowUpdate && rowLimit >= 2) {
            loadMap(rowTimers[rowLimit - 2], rowLimit - 2);
            needsRowUpdate = false;
         }

      }
   }

   private static Actor spawnActor(int kind, int variant, int x, int y) {
      Actor sprite;
      (sprite = createSprite(kind, variant, true)).x = x;
      sprite.y = y;
      return sprite;
   }

   public static void randomizeSparks() {
      for(int i = 0; i < sparkX.length; ++i) {
         // Each spark gets a random position within the bounds passed to randomRange.
         sparkX[i] = randomRange(0, 109);
         sparkY[i] = randomRange(0, 211);
      }

   }

   private static void assignSlots() {
      int roll = 0;
      Dialog pool = new Dialog();

      // The pool holds row numbers as strings; mode 0 removes each pick, so no row is chosen
      // twice, and the pool must hold at least rowTimers.length entries.
      for(int i = 0; i < rowCount; ++i) {
         pool.add(String.valueOf(i));
      }

      for(int i = 0; i < rowTimers.length; ++i) {
         int pick = randomRange(0, pool.size - 1);
         int target = Integer.parseInt((String)pool.get(pick));
         switch(gameMode) {
         case 0:
            // The first levelConfigs[level - 1][0] picks get a random timerTable value from
            // columns 0 to 10; every later pick gets -1.
            if(i < GameTables.levelConfigs[level - 1][0]) {
               rowTimers[target] = GameTables.frameTable[level - 1][randomRange(0, 10)];
               pool.remove(pick);
            } else if(i >= GameTables.levelConfigs[level - 1][0]) {
               rowTimers[target] = -1;
               pool.remove(pick);
            }
            break;
         case 1:
            roll = randomRange(0, 100);
            // Rows 250 to 299 map to enemyConfigs[|i - 299|], so row 250 uses entry 49 and row 299
            // uses entry 0. Earlier rows all use entry 49. A roll below column 0 gives a timer up
            // to column 4, otherwise -1.
            if(i > 249) {
               if(roll < GameTables.enemyConfigs[Math.abs(i - 299)][0]) {
                  rowTimers[i] = randomRange(0, GameTables.enemyConfigs[Math.abs(i - 299)][4]);
               } else {
                  rowTimers[i] = -1;
               }
            } else if(roll < GameTables.enemyConfigs[49][0]) {
               rowTimers[i] = randomRange(0, GameTables.enemyConfigs[49][4]);
            } else {
               rowTimers[i] = -1;
            }
         }
      }

   }

   // each layout entry holds kind, x and y of one sprite on a row
   private static void buildLayouts() {
      int streak = 0;
      int spare = 0;
      int count = 0;
      int kind = 0;
      int spareSlot = 0;
      layouts = new int[40][][];

      for(int row = 0; row < 40; ++row) {
         int roll = randomRange(0, 100);
         switch(gameMode) {
         case 0:
            // The roll falls into bands bounded by columns 1, 2 and 3 that give 0, 1 or 2 sprites.
            // Three empty rows in a row force one sprite on the third.
            if(roll <= GameTables.levelConfigs[level - 1][1]) {
               count = 0;
               ++streak;
               if(streak == 3) {
                  streak = 0;
                  count = 1;
               }
            } else if(roll > GameTables.levelConfigs[level - 1][1] && roll <= GameTables.levelConfigs[level - 1][2]) {
               count = 1;
               streak = 0;
            } else if(roll > GameTables.levelConfigs[level - 1][2] && roll <= GameTables.levelConfigs[level - 1][3]) {
               count = 2;
               streak = 0;
            }
            break;
         case 1:
            // Mode 1 takes its bands from enemyConfigs, one entry per row, so that table needs at
            // least 40 entries.
            if(roll <= GameTables.enemyConfigs[row][1]) {
               count = 0;
               ++streak;
               if(streak == 3) {
                  streak = 0;
                  count = 1;
               }
            } else if(roll > GameTables.enemyConfigs[row][1] && roll <= GameTables.enemyConfigs[row][2]) {
               count = 1;
               streak = 0;
            } else if(roll > GameTables.enemyConfigs[row][2] && roll <= GameTables.enemyConfigs[row][3]) {
               count = 2;
               streak = 0;
            }
         }

         layouts[row] = new int[count][3];
         int[] columns = new int[count];
         int[] lanes = new int[count];

         for(int j = 0; j < count; ++j) {
            roll = randomRange(0, 100);
            columns[j] = randomRange(0, count);
            lanes[j] = randomRange(1, 8);
            // Weights are 50% column 4, 35% column 5, 10% column 6 and the remaining rolls kind
            // 26; kinds from the table are offset by 8.
            if(roll < 50) {
               kind = 8 + GameTables.levelConfigs[level - 1][4];
            } else if(roll >= 50 && roll < 85) {
               kind = 8 + GameTables.levelConfigs[level - 1][5];
            } else if(roll >= 85 && roll < 95) {
               kind = 8 + GameTables.levelConfigs[level - 1][6];
            } else if(roll >= 95 && roll <= 100) {
               kind = 26;
            }

            layouts[row][j][0] = kind;
            // x is a lane from randomRange(1, 8) times 24 pixels.
            layouts[row][j][1] = lanes[j] * 24;
            // keep two sprites on the same row apart
            if(j == 1 && layouts[row][j - 1][1] == layouts[row][j][1]) {
               // A clash moves the second sprite two lanes; for example lane 6 clashes, becomes
               // lane 4, and x = 96.
               if(lanes[j] < 5) {
                  layouts[row][j][1] = (lanes[j] + 2) * 24;
               } else {
                  layouts[row][j][1] = (lanes[j] - 2) * 24;
               }
            }

            // Rows are 24 pixels apart, so 40 rows span 960 pixels.
            layouts[row][j][2] = row * 24;
         }
      }

   }

   // creates the sprites of all layouts, shifted down by 960 pixels per offset step
   private static void buildNodes(int rowOffset) {
      // node carries over between inner iterations, so each triple must give its kind before x and
      // y.
      Actor node = null;
      for (int i = 0; i < layouts.length; i++) {
         for (int row = 0; row < layouts[i].length; row++) {
            for (int cell = 0; cell < layouts[i][row].length; cell++) {
               if (cell == 0) {
                  node = createSprite(layouts[i][row][cell], 0, true);
               } else if (cell == 1) {
                  node.x = layouts[i][row][cell];
               } else if (cell == 2) {
                  // Each offset step adds 960 pixels, the height of the 40 rows of 24 pixels, so
                  // blocks stack without overlap; offset 2 puts row 0 at y 1920.
                  node.y = layouts[i][row][cell] + rowOffset * 960;
               }
            }
         }
      }
   }


   /*
   * A game canvas that loads per-segment sprite layouts from map resources, draws and handles a
   * save-confirmation dialog and a three-item shop, and renders word-wrapped text split into pages
   * with a page indicator. Nearly all state lives in static fields. Shop input and drawing share
   * menuCursor, the three item counts and skillBarY. The text pager keeps textLines, currentText,
   * pageIndex, linesPerPage and menuCount between frames. Input handlers only change this state; the
   * draw methods read it on the next paint, and drawShopMenu also writes menuItemChosen from the
   * cursor.
   */


	// Reads the sprite layout of map file "level" into segment "mode"; level -1 builds it instead.
	private void loadMap(int level, int mode) {
		// A segment that already loaded is skipped; a failed load leaves the flag false, so a
		// later call tries again.
		if (mapLoaded[mode])
			return;
		InputStream is = null;
		try {
			switch (level) {
			// Level -1 reads no file and builds the segment through buildLayouts and buildNodes
			// instead.
			case -1:
				buildLayouts();
				buildNodes(mode);
				break;
			case 0:
				is = getClass().getResourceAsStream("/map000.vt");
				break;
			case 1:
				is = getClass().getResourceAsStream("/map001.vt");
				break;
			case 2:
				is = getClass().getResourceAsStream("/map002.vt");
				break;
			case 3:
				is = getClass().getResourceAsStream("/map003.vt");
				break;
			case 4:
				is = getClass().getResourceAsStream("/map004.vt");
				break;
			case 5:
				is = getClass().getResourceAsStream("/map005.vt");
				break;
			case 6:
				is = getClass().getResourceAsStream("/map006.vt");
				break;
			case 7:
				is = getClass().getResourceAsStream("/map007.vt");
				break;
			case 8:
				is = getClass().getResourceAsStream("/map008.vt");
				break;
			case 9:
				is = getClass().getResourceAsStream("/map009.vt");
				break;
			case 10:
				is = getClass().getResourceAsStream("/map010.vt");
				break;
			case 11:
				is = getClass().getResourceAsStream("/map011.vt");
				break;
			case 12:
				is = getClass().getResourceAsStream("/map012.vt");
				break;
			case 13:
				is = getClass().getResourceAsStream("/map013.vt");
				break;
			case 14:
				is = getClass().getResourceAsStream("/map014.vt");
				break;
			case 15:
				is = getClass().getResourceAsStream("/map015.vt");
				break;
			case 16:
				is = getClass().getResourceAsStream("/map016.vt");
				break;
			case 17:
				is = getClass().getResourceAsStream("/map017.vt");
				break;
			case 18:
				is = getClass().getResourceAsStream("/map018.vt");
				break;
			case 19:
				is = getClass().getResourceAsStream("/map019.vt");
				break;
			case 20:
				is = getClass().getResourceAsStream("/map020.vt");
				break;
			case 21:
				is = getClass().getResourceAsStream("/map021.vt");
				break;
			case 22:
				is = getClass().getResourceAsStream("/map022.vt");
				break;
			case 23:
				is = getClass().getResourceAsStream("/map023.vt");
				break;
			case 24:
				is = getClass().getResourceAsStream("/map024.vt");
				break;
			case 25:
				is = getClass().getResourceAsStream("/map025.vt");
				break;
			case 26:
				is = getClass().getResourceAsStream("/map026.vt");
				break;
			case 27:
				is = getClass().getResourceAsStream("/map027.vt");
				break;
			case 28:
				is = getClass().getResourceAsStream("/map028.vt");
				break;
			case 29:
				is = getClass().getResourceAsStream("/map029.vt");
				break;
			case 30:
				is = getClass().getResourceAsStream("/map030.vt");
				break;
			case 31:
				is = getClass().getResourceAsStream("/map031.vt");
				break;
			case 32:
				is = getClass().getResourceAsStream("/map032.vt");
				break;
			case 33:
				is = getClass().getResourceAsStream("/map033.vt");
				break;
			case 34:
				is = getClass().getResourceAsStream("/map034.vt");
				break;
			case 35:
				is = getClass().getResourceAsStream("/map035.vt");
				break;
			case 36:
				is = getClass().getResourceAsStream("/map036.vt");
				break;
			case 37:
				is = getClass().getResourceAsStream("/map037.vt");
				break;
			case 38:
				is = getClass().getResourceAsStream("/map038.vt");
				break;
			case 39:
				is = getClass().getResourceAsStream("/map039.vt");
				break;
			case 40:
				is = getClass().getResourceAsStream("/map040.vt");
				break;
			case 41:
				is = getClass().getResourceAsStream("/map041.vt");
				break;
			case 42:
				is = getClass().getResourceAsStream("/map042.vt");
				break;
			case 43:
				is = getClass().getResourceAsStream("/map043.vt");
				break;
			case 44:
				is = getClass().getResourceAsStream("/map044.vt");
				break;
			case 45:
				is = getClass().getResourceAsStream("/map045.vt");
				break;
			case 46:
				is = getClass().getResourceAsStream("/map046.vt");
				break;
			case 47:
				is = getClass().getResourceAsStream("/map047.vt");
				break;
			case 48:
				is = getClass().getResourceAsStream("/map048.vt");
				break;
			case 49:
				is = getClass().getResourceAsStream("/map049.vt");
				break;
			case 50:
				is = getClass().getResourceAsStream("/map050.vt");
				break;
			case 51:
				is = getClass().getResourceAsStream("/map051.vt");
				break;
			case 52:
				is = getClass().getResourceAsStream("/map052.vt");
				break;
			case 53:
				is = getClass().getResourceAsStream("/map053.vt");
				break;
			case 54:
				is = getClass().getResourceAsStream("/map054.vt");
				break;
			case 55:
				is = getClass().getResourceAsStream("/map055.vt");
				break;
			case 56:
				is = getClass().getResourceAsStream("/map056.vt");
				break;
			case 57:
				is = getClass().getResourceAsStream("/map057.vt");
				break;
			case 58:
				is = getClass().getResourceAsStream("/map058.vt");
				break;
			case 59:
				is = getClass().getResourceAsStream("/map059.vt");
				break;
			case 60:
				is = getClass().getResourceAsStream("/map060.vt");
				break;
			case 61:
				is = getClass().getResourceAsStream("/map061.vt");
				break;
			case 62:
				is = getClass().getResourceAsStream("/map062.vt");
				break;
			case 63:
				is = getClass().getResourceAsStream("/map063.vt");
				break;
			case 64:
				is = getClass().getResourceAsStream("/map064.vt");
				break;
			case 65:
				is = getClass().getResourceAsStream("/map065.vt");
				break;
			case 66:
				is = getClass().getResourceAsStream("/map066.vt");
				break;
			case 67:
				is = getClass().getResourceAsStream("/map067.vt");
				break;
			case 68:
				is = getClass().getResourceAsStream("/map068.vt");
				break;
			case 69:
				is = getClass().getResourceAsStream("/map069.vt");
			}
			// A level outside -1..69, or a missing resource, leaves is null, so the first read
			// throws and is caught below.
			if (level != -1) {
				DataInputStream dis = new DataInputStream(is);
				// The file layout is an int record count, then per record a byte icon id followed
				// by two ints.
				int nCount = dis.readInt();
				for (int i = 0; i < nCount; i++) {
					byte bIcon = dis.readByte();
					SpriteState pS;
					// Icons 8, 9 and 10 are remapped through the current level's config row; every
					// other icon is used as stored. The row comes from the field GameCanvas.level - 1, not from
					// the level argument.
					if(tileSpriteIndex(bIcon, GameCanvas.level - 1)==-1)
						pS = createSprite(bIcon,0,true);
					else
						pS = createSprite(tileSpriteIndex(bIcon, GameCanvas.level - 1),0,true);
					pS.x = dis.readInt();
					pS.y = dis.readInt();
					// each segment lies 960 pixels further down
					pS.y += mode * 960;
				}
				dis.close();
			}
			// Set only after the whole file was read, so a partly read file does not count as
			// loaded.
			mapLoaded[mode] = true;
		} catch (Exception e) {
			// The error is printed and swallowed, and the segment flag stays false.
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Maps icon 8, 9 or 10 to config columns 4, 5 or 6 of row index plus 8. For example, typeId 9
	 * with levelConfigs[index][5] == 3 gives 11. Any other id returns -1, meaning no remap.
	 */
	private static int tileSpriteIndex(int typeId, int index) {
		if (typeId == 8)
			return GameTables.levelConfigs[index][4] + 8;
		if (typeId == 9)
			return GameTables.levelConfigs[index][5] + 8;
		if (typeId == 10) {
			return GameTables.levelConfigs[index][6] + 8;
		}
		return -1;
	}
	private void handleConfirmInput() {
		// Keys act only while no message is posted and both timelineRunning and executing are false; each key
		// switches to a different scene.
		if (!hasMessage && !timelineRunning && !executing) {
			if (isKeyPressed(64)) {
				 setScene((byte)26, 4, null);
				 resetKeys();
			} else if (isKeyPressed(32)) {
				 setScene((byte)21, 4, null);
				 resetKeys();
			}
		}
	}
	private static void clearSaveRequest() {
		saveRequested = false;
	}
	private void drawSaveConfirm(Graphics g) {
		drawFrame(g, 0, GameCanvas.boxY, 240, boxHeight);
		// The prompt asks whether to save and replace the existing save. It is centred by halving
		// the free width: a text 180 pixels wide starts at (240 - 180) >> 1 = 30.
		drawOutlinedString(g, "是否保存并替换原有存档？",
				(240 - textFont.stringWidth("是否保存并替换原有存档？")) >> 1, textY);
		drawSoftKeys(g, true, true);
	}
	private static void handleSaveResult() {
		// One key saves first and then clears the request and shows a success notice; the other
		// key only clears the request, so the dialog closes without saving.
		if (isKeyPressed(176)) {
			saveRecord();
			clearSaveRequest();
			showNotice("保存成功");
		} else if (isKeyPressed(64)) {
			clearSaveRequest();
		}
	}
	/**
	 * Three nested boxes, each inset 5 pixels per side horizontally and 4 vertically: x 67/72/77,
	 * width 106/96/86, y 76/80/84, height 168/160/152.
	 */
	private static void drawTitleButtons(Graphics g) {
		drawBevelBox(1, g, 67, 76, 106, 168, iconIds[0], iconIds[0], iconIds[1], -1, -1);
		drawBevelBox(0, g, 72, 80, 96, 160, iconIds[2], iconIds[2], iconIds[2], -1, -1);
		drawBevelBox(0, g, 77, 84, 86, 152, iconIds[5], iconIds[3], iconIds[4], -1, -1);
	}
	private static void drawShopMenu(Graphics g) {
		// Purchases add 10 without an upper check, so a stock of 95 becomes 105; it is clamped
		// back to 99 here before it is drawn.
		if (timer > 99)
			timer = 99;
		if (bombCount > 99)
			bombCount = 99;
		if (animStep > 99)
			animStep = 99;
		g.drawImage(getImage(122), 35, 56, 0);
		for (int i = 0; i < 3; ++i) {
			g.drawImage(getImage(120), 35, 92 + i * 67 / 2, 0);
			drawTile(g, i, getImage(119), 120, 108 + i * 33, 0, 0, 72, 36);
			if (i == 0)
				g.drawImage(getImage(115), 53, 168, 0);
			else if (i == 1)
				g.drawImage(getImage(116), 53, 168, 0);
			else
				g.drawImage(getImage(117), 53, 168, 0);
		}

		// The cursor branch redraws the row backgrounds at y 92, 125 and 159 with their labels, in
		// an order that depends on which row is selected.
		if (menuCursor == 0) {
			g.drawImage(getImage(120), 35, 159, 0);
			drawTile(g, 2, getImage(119), 120, 174, 0, 0, 72, 36);
			g.drawImage(getImage(117), 53, 168, 0);

			g.drawImage(getImage(120), 35, 125, 0);
			drawTile(g, 1, getImage(119), 120, 141, 0, 0, 72, 36);
			g.drawImage(getImage(116), 53, 134, 0);

			g.drawImage(getImage(120), 35, 92, 0);
			drawTile(g, 0, getImage(119), 120, 108, 0, 0, 72, 36);
			g.drawImage(getImage(115), 53, 100, 0);
		} else if (menuCursor == 1) {
			g.drawImage(getImage(115), 53, 100, 0);

			g.drawImage(getImage(120), 35, 159, 0);
			g.drawImage(getImage(117), 53, 168, 0);
			drawTile(g, 2, getImage(119), 120, 174, 0, 0, 72, 36);

			g.drawImage(getImage(120), 35, 125, 0);
			g.drawImage(getImage(116), 53, 134, 0);
			drawTile(g, 1, getImage(119), 120, 141, 0, 0, 72, 36);
		} else if (menuCursor == 2) {
			g.drawImage(getImage(120), 35, 92, 0);
			drawTile(g, 0, getImage(119), 120, 108, 0, 0, 72, 36);
			g.drawImage(getImage(115), 53, 100, 0);

			g.drawImage(getImage(120), 35, 125, 0);
			drawTile(g, 1, getImage(119), 120, 141, 0, 0, 72, 36);
			g.drawImage(getImage(116), 53, 134, 0);

			g.drawImage(getImage(120), 35, 159, 0);
			drawTile(g, 2, getImage(119), 120, 174, 0, 0, 72, 36);
			g.drawImage(getImage(117), 53, 168, 0);
		}
		g.drawImage(getImage(170), 80, 64, 0);

		// The selection marker moves 29 pixels per row: y 105, 134 or 163.
		g.drawImage(getImage(184), 25, 105 + menuCursor * 29, 0);

		drawTile(g, 0, getImage(148), 0, 295, 0, 0, 65, 25);
		drawTile(g, 1, getImage(148), 175, 295, 0, 0, 65, 25);
		g.drawImage(getImage(21), 47, skillBarY, 0);
		g.drawImage(getImage(164), 57, 6+skillBarY, 0);
		g.drawImage(getImage(162), 100, 6+skillBarY, 0);
		g.drawImage(getImage(163), 142, 6+skillBarY, 0);
		// Each stock is drawn from a glyph strip laid out as "0123456789+X", 10x10 per glyph, with
		// at most 2 digits, which matches the 99 cap.
		drawNumber(g, getImage(157), "" + bombCount, "0123456789+X", 80, 13+skillBarY, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), "" + animStep, "0123456789+X", 125, 13+skillBarY, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), "" + timer, "0123456789+X", 162, 13+skillBarY, 10, 10, 0, 0, 2);
		if(skillBarY>285)
		skillBarY-=5;
		// Keeps menuItemChosen in step with the cursor on every frame.
		switch (menuCursor) {
		case 0:
			menuItemChosen[0] = true;
			menuItemChosen[1] = false;
			menuItemChosen[2] = false;
			break;
		case 1:
			menuItemChosen[0] = false;
			menuItemChosen[1] = true;
			menuItemChosen[2] = false;
			break;
		case 2:
			menuItemChosen[0] = false;
			menuItemChosen[1] = false;
			menuItemChosen[2] = true;
			break;
		}

	}
	/**
	 * Draws s vertically, one glyph per row, from the bitmap font table. Row spacing is 15, 25 or
	 * 13 pixels for size 0, 1 or 2; any other size gives 0, and all glyphs overlap.
	 */
	private static void drawSpacedText(Graphics g, String s, int x, int y, int color, int size) {
		int height = 0;
		switch (size) {
		case 0:
			height = 15;
			break;
		case 1:
			height = 25;
			break;
		case 2:
			height = 13;
			break;
		}

		for (int i = 0; i < s.length(); i++) {
			try {
				// Each glyph is drawn twice, first one pixel lower and then at y. The glyph "0" is
				// moved 3 pixels right.
				if (s.substring(i, i + 1).equals("0")) {
					BitmapRenderer.drawBitmap(lookupBytes(s.substring(i, i + 1)), g, 12, x + 3, y
							+ i * height + 1, color);
					BitmapRenderer.drawBitmap(lookupBytes(s.substring(i, i + 1)), g, 12, x + 3, y
							+ i * height, color);
				} else {
					BitmapRenderer.drawBitmap(lookupBytes(s.substring(i, i + 1)), g, 12, x, y + i
							* height + 1, color);
					BitmapRenderer.drawBitmap(lookupBytes(s.substring(i, i + 1)), g, 12, x, y + i
							* height, color);
				}
			} catch (Exception e) {
				// A glyph missing from the font table is logged ("not found in font") and skipped,
				// and the loop goes on with the next character.
				e.printStackTrace();
				logError("字库中找不到：" + s.substring(i, i + 1));
			}
		}
	}
	private void handleShopInput() {
		if (isKeyPressed(260)) {//up
			// Up wraps from the first row to the last: with 3 rows, 0 becomes 2.
			if (--menuCursor < 0) {
				menuCursor = shopMenuSize - 1;
			}
		} else if (isKeyPressed(2056)) {//down
			// Down wraps from the last row to the first: with 3 rows, (2 + 1) % 3 = 0.
			menuCursor = (byte) ((menuCursor + 1) % shopMenuSize);
		} else if (isKeyPressed(32)) {
			switch (menuCursor) {
			case 0:
				// The check runs before the +10, so a stock of 90 to 98 can still buy and go past
				// 99 until the next draw clamps it. At 99 the "limit reached, cannot buy" message
				// is posted instead.
				if (timer < 99) {
					// While isLoading is set, buying only shows that item's page from
					// GAME_SMS_TEXT and returns, leaving the stock unchanged.
					if (isLoading) {
						showPage(2, StringDate.GAME_SMS_TEXT[2], 20);
						return;
					}
					timer += 10;
					postMessage("购买成功");
				} else {
					postMessage("技能数量达到上限,无法购买");
				}
				break;
			case 1:
				if (bombCount < 99) {
					if (isLoading) {
						showPage(3, StringDate.GAME_SMS_TEXT[3], 20);
						return;
					}
					bombCount += 10;
					postMessage("购买成功");
				} else {
					postMessage("技能数量达到上限,无法购买");
				}
				break;
			case 2:
				if (animStep < 99) {
					if (isLoading) {
						showPage(4, StringDate.GAME_SMS_TEXT[4], 20);
						return;
					}
					animStep += 10;
					postMessage("购买成功");
				} else {
					postMessage("技能数量达到上限,无法购买");
				}
				break;
			}
		} else if (isKeyPressed(64)) {
			// Leaving the shop clears every row selection and moves the stock bar back below the
			// screen, so it slides in again on the next visit.
			setScene((byte)10, 2, null);
			menuItemChosen[0] = false;
			menuItemChosen[1] = false;
			menuItemChosen[2] = false;
			skillBarY=340;
		}
	}
	/**
	 * Word-wraps str to width w at '^' breaks and draws only the lines of pageIndex. h must be at
	 * least one font line high, because linesPerPage is used as a divisor.
	 */
	private void drawPagedText(Graphics g, int sx, int sy, int w, int h, String str, boolean center) {
		// Phases 6 and 5 use fixed line arrays and keep pageIndex; any other text is re-wrapped
		// only when it differs from the cached currentText, which must not be null.
		if (phase == 6)
			textLines = StringDate.GAME_HELP;
		else if (phase == 5)
			textLines = StringDate.GAME_ABOUT;
		else if (!currentText.equals(str)) {
			currentText = str;
			textLines = wrapText(str, textFont, w, '^');
			pageIndex = 0;
		}
		g.setColor(0x874A24);
		linesPerPage = (byte) (h / textFont.getHeight());
		// For example, h = 100 with a 16-pixel font gives 6 lines per page; 14 lines make 2 full
		// pages plus a remainder, so 3 pages.
		menuCount = (byte) (textLines.length / linesPerPage);
		if ((textLines.length % linesPerPage) != 0)
			++menuCount;
		// On page 1 with 6 lines per page, i runs from 6 to 11, and i % linesPerPage puts each
		// line back at the top of the box.
		for (int i = pageIndex * linesPerPage; i < (pageIndex + 1) * linesPerPage; ++i) {
			if (i < textLines.length)
				if (center) {
					g.drawString(textLines[i], sx
							+ ((w - textFont.stringWidth(textLines[i])) / 2), sy
							+ (i % linesPerPage * textFont.getHeight()), 0);
				} else
					g.drawString(textLines[i], sx, sy + (i % linesPerPage * textFont.getHeight()), 0);
		}
		// Resets the clip to the full 240x320 screen.
		g.setClip(0, 0, 240, 320);

		if (menuCount > 1) {
			// These phases draw a centred "page/total" counter with blinking arrows; all others
			// draw a vertical "press 0 to turn page" hint beside the box.
			if ((phase == 6) || (phase == 5) || (((phase == 31) || (phase == 29) || (phase == 32)))) {
				String s = String.valueOf(pageIndex + 1) + "/" + String.valueOf(menuCount);
				// Each glyph is 96 / 12 = 8 pixels wide, so "1/3" is 24 wide and starts at x =
				// (240 - 24) / 2 = 108.
				int x = (240 - (96 / "0123456789:/".length() * s.length())) / 2;
				drawNumber(g, getImage(158), s, "0123456789:/", x, sy + h, 96
						/ "0123456789:/".length(), 9, 0, 0, s.length());
				gameType++;
				if (gameType > 100)
					gameType = 0;
				// For 3 of every 6 frames the arrows sit 8 pixels from the counter and otherwise
				// 4, which makes them pulse.
				if (gameType % 6 < 3) {
					drawTile(g, 0, getImage(149), x - 8 - 7, sy + h,
							6, 0, 7, 5);
					drawTile(g, 0, getImage(149), x + 8 + (96 / "0123456789:/".length() * s.length()), sy + h,
							5, 0, 7, 5);
				}
				else {
					drawTile(g, 0, getImage(149), x - 4 - 7, sy + h,
							6, 0, 7, 5);
					drawTile(g, 0, getImage(149), x + 4 + (96 / "0123456789:/".length() * s.length()), sy + h,
							5, 0, 7, 5);
				}
			} else {
				if (h > 62) {
					// A box taller than 62 centres the 48-pixel hint vertically: h = 100 gives an
					// offset of 26. Shorter boxes start the hint 3 pixels below sy.
					int y = (h - 48) / 2;
					g.drawImage(getImage(149), sx + w + 10, sy - 2, 0);
					drawSpacedText(g, "0键翻页",
							(sx + w) + 8, sy + y, 11, 2);
					drawTile(g, 0, getImage(149), sx + w + 10, (sy + h) + 2, 3, 0, 7, 5);
				} else {
					g.drawImage(getImage(149), sx + w + 10, sy - 2, 0);
					drawSpacedText(g, "0键翻页", (sx + w) + 8, (sy + 5) - 2, 11, 2);
					drawTile(g, 0, getImage(149), sx + w + 10, (sy + 5 + 48) + 2, 3, 0, 7, 5);
				}
			}
		}
	}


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


    /**
     * Draws four slot frames 34 pixels apart from y=60, each with its own label image, then the
     * cursor at 54 + menuSelection * 34 (selection 2 gives y=122). Two soft-key tiles sit in the
     * bottom corners, and either confirmation box is laid over the top when showOverwrite or showReturnDialog is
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
        if (showOverwrite) {
            drawFrame(graphics, 0, boxY, 240, boxHeight);
            // The text is centred by subtracting its width in textFont from the 240-pixel screen
            // width and halving the rest.
            drawOutlinedString(graphics, "是否保存并替换原有存档？", (240 - textFont.stringWidth("是否保存并替换原有存档？")) / 2, textY);
        }
        if (showReturnDialog) {
            drawFrame(graphics, 0, boxY, 240, boxHeight);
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
                    if (cheatBuffer.equals("")) {
                        cheatBuffer += "5";
                    } else {
                        cheatBuffer = "";
                    }
                } else if (isKeyPressed(256)) {
                    if (cheatBuffer.equals("5")) {
                        cheatBuffer += "2";
                    } else {
                        cheatBuffer = "";
                    }
                } else if (isKeyPressed(65536)) {
                    if (cheatBuffer.equals("52")) {
                        cheatBuffer += "0";
                    } else {
                        cheatBuffer = "";
                    }
                } else if (isKeyPressed(4096)) {
                    if (cheatBuffer.equals("")) {
                        cheatBuffer += "1";
                    } else if (cheatBuffer.equals("13")) {
                        cheatBuffer += "1";
                    } else {
                        cheatBuffer = "";
                    }
                } else if (isKeyPressed(8192)) {
                    if (cheatBuffer.equals("1")) {
                        cheatBuffer += "3";
                    } else {
                        cheatBuffer = "";
                    }
                } else if (isKeyPressed(512)) {
                    if (cheatBuffer.equals("131")) {
                        cheatBuffer += "4";
                    } else {
                        cheatBuffer = "";
                    }
                }
                // A complete sequence posts its message once and clears, so the next sequence
                // starts from scratch.
                if (cheatBuffer.equals("520")) {
                    postMessage("傻傻的.");
                    cheatBuffer = "";
                } else if (cheatBuffer.equals("1314")) {
                    postMessage("笨笨的.");
                    cheatBuffer = "";
                }
                handleInput();
                long currentTime = System.currentTimeMillis();
                // frameStart marks the start of the frame, so the later comparison measures only the
                // time spent painting.
                frameStart = currentTime;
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
                if ((currentTime = System.currentTimeMillis()) - frameStart < 1000L / targetFps) {
                    try {
                        Thread.sleep(1000L / targetFps - (currentTime - frameStart));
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
     * per call; strips transitionCount-1 down to 0 are drawn at y + i * transitionMaxY. With
     * showDialog's values (strips of 6, icon 48 high, so 8 strips) the reveal takes six calls,
     * after which the full image is drawn and pendingMenu is set to -1.
     */
    private static void drawImageWipe(Graphics graphics, Image image, int x, int y) {
        if (transitionY < transitionMaxY) {
            transitionY++;
            int i = transitionCount;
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
                                closeNotice();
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
                    // The effect started by argument 1 blocks the script until effectDone is set.
                    if (effectDone) {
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
                                startDelay(command[2]);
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
                            if (delayDone) {
                                stopDelay();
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
                    targetSprite = findSprite(command[1]);
                    // Sprites whose kind is -1 or 4 are swapped for the hero, so the flags are
                    // never applied to a sprite of those kinds.
                    if (targetSprite.kind == -1 || targetSprite.kind == 4) {
                        targetSprite = hero;
                    }
                    // Flag 8 is set when argument 2 is non-zero, and flag 16 when argument 3 is
                    // zero.
                    targetSprite.setFlag(8, command[2] != 0);
                    targetSprite.setFlag(16, command[3] == 0);
                    advanceScript();
                    break;
                case 11:
                    if (firstRun) {
                        Actor sprite = findSprite(command[1]);
                        if (sprite.kind == -1 || sprite.kind == 4) {
                            sprite = hero;
                        }
                        // The camera is moved onto the sprite once, with argument 2 equal to 1
                        // passed as the boolean; the script moves on only once cameraSettled is set.
                        setCameraFocus(sprite, command[2] == 1);
                        firstRun = false;
                    } else if (cameraSettled) {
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
                Actor sprite = findSprite(spriteSlot);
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
        // suspended lets the key reset happen only on the first hide; the song is still stopped on
        // every hide.
        if (!suspended) {
            suspended = true;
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
        // The scene still current is saved as previousScene so that its exit hook can run after phase
        // moves on.
        previousScene = phase;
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
                // The loading sprite is created on demand, once.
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
                handleAction(previousScene);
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
            // The loading sprite stays for the next change: clearing it here raced the paint
            // that the transition thread had asked for, which then drew a null sprite.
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
        // A hero action of 4 or more is shifted down by 4 while the dialog shows.
        if (hero != null && hero.getAction() >= 4) {
            hero.setState(hero.getAction() - 4, true);
        }
        dialogRows = 2;
        dialogOffset = 0;
        dialogPosition = randomRange(0, 1, 2);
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
        // Width is glyphWidth per character plus 20 of padding; with glyphWidth 12 and 3
        // characters that is 56.
        buttonWidth = glyphWidth * text.length() + 20;
        if (dialogSide == 1) {
            buttonX = 5;
            // Side 1 anchors the box 5 pixels from the left edge and side 0 anchors it 5 from the
            // right; in both cases the text is centred inside the box by textFont width.
            dialogTextX = buttonX + (buttonWidth - textFont.stringWidth(text)) / 2;
        } else if (dialogSide == 0) {
            buttonX = 240 - buttonWidth - 5;
            dialogTextX = buttonX + (buttonWidth - textFont.stringWidth(text)) / 2;
        }
        dialogLines = new String[4];
        dialogChars = new char[2][];
        pageStart = 0;
        pageEnd = 0;
        lastPage = false;
        parseDialogText(markup);
        nextPage();
        if (!dialogLines[2].equals("")) {
            colorPalette = new int[dialogLines[2].length() / 8];
            for (int i = 0; i < colorPalette.length; i++) {
                colorPalette[i] = Integer.parseInt(dialogLines[2].substring(2 + i * 8, (i + 1) * 8), 16);
            }
        }
        // Keys are cleared so that a press held when the dialog opens does not skip it at once.
        resetKeys();
    }


   /*
   * Draws the game's dialog boxes, framed and bevelled panels and translucent fills, and plays
   * screen transitions that uncover the scene through growing clip rectangles. All state is held in
   * static fields shared by the drawing methods. A dialog is revealed one character at a time by
   * drawDialog, and closeDialog clears it. paintTransition picks an effect from pendingMenu and
   * moves transitionX/transitionY forward by steps that grow each frame. Once the limit is reached
   * it sets pendingMenu to -1, and later frames draw the scene whole through renderScene.
   */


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
                    for (i = 0; i < revealedChars; ++i) {
                        if ((c = dialogChars[0][i]) == '&') {
                            // Colored characters parse one digit from colorCodes at the same
                            // index. A non-digit there throws NumberFormatException.
                            GameCanvas.drawColoredChar(g, dialogChars[1][i], 10 + i % charsPerLine * glyphWidth, textStartY + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(i, i + 1))]);
                            continue;
                        }
                        GameCanvas.drawColoredChar(g, dialogChars[0][i], 10 + i % charsPerLine * glyphWidth, textStartY + i / charsPerLine * lineHeight + 2, 16777215);
                    }
                    // The post-increment is compared before the counter is reset. Once revealedChars
                    // reaches the end, the counter keeps growing but nothing more is revealed.
                    if (typeCounter++ > typeDelay && revealedChars < dialogChars[0].length) {
                        ++revealedChars;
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
                for (i = 0; i < revealedChars; ++i) {
                    if ((c = dialogChars[0][i]) == '&') {
                        GameCanvas.drawColoredChar(g, dialogChars[1][i], 10 + i % charsPerLine * glyphWidth, textStartY + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(i, i + 1))]);
                        continue;
                    }
                    GameCanvas.drawColoredChar(g, dialogChars[0][i], 10 + i % charsPerLine * glyphWidth, textStartY + i / charsPerLine * lineHeight + 2, 0);
                }
                if (typeCounter++ > typeDelay && revealedChars < dialogChars[0].length) {
                    ++revealedChars;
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


   /*
   * Runs the overlays and helpers of a 240x320 game canvas: paged dialog text with highlighted
   * segments, centred messages, timed notices and tips, a revealed text list, image popups, fade,
   * flash, shake and delay effects, yes/no prompts, a choice menu and a camera that follows a
   * target. Nearly all state lives in static fields shared by each overlay's show or close method,
   * its per-tick update method and its per-frame draw method. Show methods call resetKeys so the
   * press that opened an overlay is not handled again, and updates poll isKeyPressed with bit masks.
   * Several close and confirm paths hand control on through setScene with a scene code.
   */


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
     * charsPerLine * dialogRows; e.g. with 42 per page and 50 characters the pages are 0-42,
     * then 42-50 with lastPage set.
     */
    private static void nextPage() {
        revealedChars = 0;
        // This array only supplies the page length; it is replaced by the substring below.
        dialogChars[0] = new char[charsPerLine * dialogRows];
        pageStart = pageEnd;
        pageEnd += dialogChars[0].length;
        // The end is clipped to the text length so substring never runs past it.
        if (pageEnd >= dialogLines[0].length()) {
            pageEnd = dialogLines[0].length();
            lastPage = true;
        }
        dialogChars[0] = dialogLines[0].substring(pageStart, pageEnd).toCharArray();
        dialogChars[1] = dialogLines[1].substring(pageStart, pageEnd).toCharArray();
        colorCodes = dialogLines[3].substring(pageStart, pageEnd);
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
        drawGradientFrame(g, 0, boxY, 240, boxHeight);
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
        listCount = listLines.length;
        // Reveal starts at zero height and grows in updateList.
        listReveal = 0;
        hasList = true;
        listDone = false;
        resetKeys();
    }

    private static void hideList() {
        hasList = false;
        listDone = true;
        listReveal = 0;
        listLines = null;
        listY = 0;
    }

    private static void drawList(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        // Clipping to listReveal shows only the top part of the block, so the text appears
        // to unroll downward.
        g.setClip(0, listY, 240, listReveal);
        for (int line = 0; line < listCount; line++) {
            g.drawString(listLines[line], 12, listY + (lineHeight + 2) * line, 0);
        }
        // The clip is restored to the full screen so later drawing is not cut off.
        g.setClip(0, 0, 240, 320);
    }

    private static void updateList() {
        if (isKeyPressed(144)) {
            // The first press completes the reveal; a later press sets listDone, while hasList
            // stays set until hideList runs.
            if (listReveal < listHeight) {
                listReveal = listHeight;
            } else {
                listDone = true;
            }
            resetKeys();
            return;
        }
        if (listReveal < listHeight) {
            // One pixel of reveal per update when no key is pressed.
            listReveal++;
        }
    }

    private static void clearPopup() {
        // A fade left at full darkness is reset to 0 so it does not carry into the next scene.
        if (effectStep >= 10) {
            effectStep = 0;
        }
        popupImage = null;
        popupTextY = 0;
        popupImageX = 0;
        popupImageY = 0;
        popupLines = null;
        hasPopup = false;
        // In phase 14 closing the popup also stops running and switches to scene 4 with argument
        // 6.
        if (phase == 14) {
            running = false;
            getInstance().setScene((byte) 4, 6, null);
        }
    }

    private static void drawPopup(Graphics g) {
        fillBackground(g, 0);
        if (popupImage != null) {
            g.drawImage(popupImage, popupImageX, popupImageY, 20);
        }
        if (popupVisible) {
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
        // effectType -1 makes drawEffect draw nothing while the fade flags look active.
        effectType = -1;
        effectStep = 0;
        effectActive = true;
        effectDone = false;
    }

    // Odd types fade to black, even types fade back in.
    private static void startEffect(int type) {
        // Type 0 clears blackScreen so the screen is no longer treated as fully black.
        if (type == 0) {
            blackScreen = false;
        }
        effectType = type;
        // Fade-ins count down from 10 to 0 and fade-outs count up from 0 to 10.
        effectStep = 10;
        if (type % 2 == 1) {
            effectStep = 0;
        }
        effectActive = true;
        effectDone = false;
    }

    private static void updateEffect() {
        if (effectActive) {
            if (effectType % 2 == 1) {
                effectStep++;
                if (effectStep >= 10) {
                    effectDone = true;
                    effectActive = false;
                    effectStep = 10;
                    // A finished fade-out sets blackScreen, and drawEffect then keeps filling the
                    // whole screen black.
                    blackScreen = true;
                    return;
                }
            } else {
                effectStep--;
                if (effectStep < 0) {
                    effectDone = true;
                    effectActive = false;
                    effectStep = 0;
                }
            }
        }
    }

    private static void drawEffect(Graphics g) {
        if (effectType == -1) {
            return;
        }
        g.setColor(0);
        // 16.16 fixed-point fraction of the fade: e.g. effectStep 5 gives 32768, one half.
        int amount = Math.min(effectStep * 65536 / 10, 65536);
        if (!effectDone) {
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
        } else if (effectType % 2 == 1) {
            // After a fade-out ends the whole screen stays black; a finished fade-in draws
            // nothing.
            g.fillRect(0, 0, 240, 320);
        }
    }

    private static void startFlash(int duration) {
        flashActive = true;
        flashDone = false;
        flashTick = 0;
        flashEnd = duration;
    }

    private static void stopFlash() {
        flashActive = false;
        flashDone = true;
        flashTick = -1;
        flashEnd = -1;
    }

    private static void drawFlash(Graphics g) {
        // Only odd frames are filled white, so the screen blinks every other frame.
        if (flashTick % 2 != 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
        // flashDone turns true after duration + 2 draws but flashActive stays set until stopFlash is
        // called.
        if (flashTick++ > flashEnd) {
            flashDone = true;
        }
    }

    private static void startDelay(int duration) {
        delayActive = true;
        delayDone = false;
        delayTick = 0;
        delayEnd = duration;
    }

    private static void stopDelay() {
        delayActive = false;
        delayDone = true;
        delayTick = -1;
        delayEnd = -1;
    }

    private static void updateDelay() {
        // Same counting as the flash: delayDone is set once the old frame value passes
        // delayEnd, and delayActive is cleared only by stopDelay.
        if (delayTick++ > delayEnd) {
            delayDone = true;
        }
    }

    public static void startShake(int duration) {
        shakeActive = true;
        shakeDone = false;
        shakeTick = 0;
        shakeEnd = duration;
    }

    public static void stopShake() {
        shakeActive = false;
        shakeDone = true;
        shakeTick = -1;
        shakeEnd = -1;
    }

    /**
     * Must run only after startShake: stopShake leaves shakeTick at -1, and -1 % 2 is -1 in Java,
     * which is not a valid index.
     */
    private static void drawShake(Graphics g) {
        // Alternating between the two table entries each frame moves the drawing origin back and
        // forth.
        g.translate(shakeXs[shakeTick % 2], shakeYs[shakeTick % 2]);
        if (shakeTick++ > shakeEnd) {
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
        sceneEntry = stage;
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
            drawFrame(g, 0, boxY, 240, boxHeight);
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
                windmillActive = false;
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
            drawFrame(g, 0, boxY, 240, boxHeight);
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
        if ((first != null && !first.equals("")) && choiceCount >= 1) {
            this.choices[0] = first;
        }
        if ((second != null && !second.equals("")) && choiceCount >= 2) {
            this.choices[1] = second;
        }
        if ((third != null && !third.equals("")) && choiceCount >= 3) {
            this.choices[2] = third;
        }
        if ((fourth != null && !fourth.equals("")) && choiceCount >= 4) {
            this.choices[3] = fourth;
        }
        // Selection starts at the first choice, and scene 22 with argument 4 shows the menu.
        this.choiceIndex = 0;
        choiceActive = true;
        this.setScene((byte) 22, 4, null);
    }

    /**
     * Dropping the choices array and returning to scene 10 ends the menu.
     */
    private void closeChoices() {
        this.choices = null;
        choiceActive = false;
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
        cameraSettled = snap;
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
            // The target moves up followStep per tick until it reaches cameraLift; the hero is
            // carried along and kept within cameraLift of the target, and baseY is synced to the
            // new y.
            if (cameraTargetY > cameraLift) {
                cameraTargetY -= followStep;
                if (hero.y > cameraTargetY + cameraLift) {
                    hero.y = cameraTargetY + cameraLift;
                } else {
                    hero.y = hero.y - followStep;
                }
                if (hero.y < cameraTargetY - cameraLift) {
                    hero.y = cameraTargetY - cameraLift;
                }
                hero.baseY = hero.y;
            } else if (cameraTargetY == cameraLift) {
                if (hero.y > cameraTargetY + cameraLift) {
                    hero.y = cameraTargetY + cameraLift;
                }
                if (hero.y < cameraTargetY - cameraLift) {
                    hero.y = cameraTargetY - cameraLift;
                }
                hero.baseY = hero.y;
            }
        }
        // Subtracting 120, half the screen width, centres the target horizontally; the result is
        // clamped between the minimum and one less than the limit.
        int left = cameraTargetX - 120;
        short minLeft = useBounds ? bounds[0] : (short) 0;
        int maxLeft = useBounds ? (int) bounds[2] : mapPixelWidth - 240;
        if (left < minLeft) {
            left = minLeft;
        } else if (left >= maxLeft) {
            left = maxLeft - 1;
        }
        if (phase == 10) {
            if (scrolling) {
                if (!actionHeld && !boosting && !windmillActive && !dashHeld) {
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
        short minTop = useBounds ? bounds[1] : (short) 0;
        int maxTop = useBounds ? (int) bounds[3] : goalDistance - 320;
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
            // 15 and cameraY 5. An upward y step is taken whole, so a dash of 35 a tick keeps the
            // hero on screen.
            if (absX > absY) {
                if (absX > 30) {
                    int slope = (dy << 8) / dx;
                    dy = (dx = dx > 0 ? 30 : -30) * slope >> 8;
                }
            } else if (absX < absY && absY > 30) {
                int slope = (dx << 8) / dy;
                dx = (dy = dy > 0 ? 30 : -absY) * slope >> 8;
            }
            // Only half of the x step is applied each tick, while y takes its whole step.
            cameraX += dx / 2;
            cameraY += dy;
        }
        // cameraSettled is set when the wanted left and the actual cameraX are in the same or a
        // neighbouring 4-pixel block.
        if (left >> 2 == cameraX >> 2 || (left >> 2) - 1 == cameraX >> 2 || left >> 2 == (cameraX >> 2) - 1) {
            cameraSettled = true;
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
        int worldX = x + mapPixelWidth;
        int worldY = y + (goalDistance + (tileHeight >> 1));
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
                // Mode 3 uses a second draw for the sign and the non-negative value for the
                // magnitude.
                picked = random.nextInt() < 0 ? -value % (max - min) - min : value % (max - min) + min;
                break;
            default:
                return result;
        }
        result = picked;
        return result;
    }


   /*
   * Loads game content from packed resource files and keeps the shared runtime state built from it:
   * a string table, one scene's layers, frames and bones, animation definitions and their images, a
   * cached image set, MIDI players, a pool of actors, the list of actors to draw, and key-tracking
   * counters. Most packed files start with a count and a table of 6-byte entries. openAnimStream
   * reads that table into resourceIndex and seeks to one entry, and getAnimSize reads the same table
   * to size that entry. Every loader sets resourceIndex to null when it closes its stream, so
   * getAnimSize only works between those two points. Scene parsing runs in a fixed order:
   * loadSceneData, then parseSceneLayers, whose returned offset is passed to parseBones. An
   * animation must be loaded by getAnimation or loadAnimations before loadAnimImages reads it.
   */


    /**
     * Once loadStringTable has run, this is an array lookup. Before that, it reopens the string
     * file, reads and drops the count, skips i UTF strings and returns the next one, so i = 2
     * returns the third string. If a read fails it logs and returns the empty string.
     */
    public static String getString(int i) {
        if (stringTable != null) {
            return stringTable[i];
        }
        String str = "";
        DataInputStream d = new DataInputStream("".getClass().getResourceAsStream(ResourcePaths.resourcePaths[113]));
        try {
            d.readUnsignedShort();
            for (int j = 0; j < i; j++) {
                d.readUTF();
            }
            str = d.readUTF();
        } catch (Exception ex) {
            logError("s");
        } finally {
            try {
                d.close();
                resourceIndex = null;
                System.gc();
            } catch (IOException ioe) {
            }
        }
        return str;
    }

    private static void loadStringTable() {
        // The file holds an unsigned 16-bit count followed by that many modified-UTF-8 strings,
        // all of which are read into stringTable.
        DataInputStream d = new DataInputStream("".getClass().getResourceAsStream(ResourcePaths.resourcePaths[113]));
        try {
            stringTable = new String[d.readUnsignedShort()];
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = d.readUTF();
            }
        } catch (Exception ex) {
            logError("s");
        } finally {
            try {
                d.close();
                resourceIndex = null;
                System.gc();
            } catch (IOException e) {
            }
        }
    }

    private static void loadSceneData(int i) {
        DataInputStream d = null;
        try {
            // getAnimSize must run while openAnimStream's entry table is still in resourceIndex,
            // which the finally block below clears.
            d = openAnimStream(ResourcePaths.resourcePaths[2], i);
            sceneData = new byte[getAnimSize(i)];
            d.readFully(sceneData, 0, sceneData.length);
        } catch (Exception ex) {
            logError("scene");
        } finally {
            if (d != null) {
                try {
                    d.close();
                    resourceIndex = null;
                    System.gc();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Scene layout: a one-byte layer count and one byte per layer id; a 2-byte index count and
     * 2-byte indices; then a 2-byte count of frame definitions. Returns the offset just past the
     * last definition, where parseBones starts. Counts are read through readByteAt, so a layer
     * count above 127 comes out negative.
     */
    private static int parseSceneLayers() {
        // Parse scene layer information
        int offset = 0;
        layerCount = readByteAt(sceneData, offset);
        offset++;
        layerIds = new byte[layerCount];
        for (int i = 0; i < layerCount; i++) {
            layerIds[i] = readByteAt(sceneData, offset);
            offset++;
        }
        // Parse frame indices
        indexCount = readUnsignedBytes(sceneData, offset, 2);
        offset += 2;
        indices = new short[indexCount];
        for (int i = 0; i < indexCount; i++) {
            indices[i] = (short) readUnsignedBytes(sceneData, offset, 2);
            offset += 2;
        }
        // Parse frame definitions
        frameDefCount = readUnsignedBytes(sceneData, offset, 2);
        offset += 2;
        frameOffsets = new int[frameDefCount];
        frameRects = new short[frameDefCount * 4];
        frameHitBoxes = new short[frameDefCount * 4];
        for (int i = 0; i < frameDefCount; i++) {
            // Each definition begins with a 2-byte length and spans 16 bytes plus that length, so
            // a definition at offset 100 with length 20 is followed by the next at 136.
            frameOffsets[i] = offset;
            // 12 + 3 + 1 is byte 16 of the definition; the rect and hit-box shorts that follow
            // step by two, up to byte 30. Values above 32767 become negative when cast to short.
            frameRects[i * 4] = (short) readUnsignedBytes(sceneData, offset + 12 + 3 + 1, 2);
            frameRects[(i * 4) + 1] = (short) readUnsignedBytes(sceneData, offset + 14 + 3 + 1, 2);
            frameRects[(i * 4) + 2] = (short) readUnsignedBytes(sceneData, offset + 16 + 3 + 1, 2);
            frameRects[(i * 4) + 3] = (short) readUnsignedBytes(sceneData, offset + 18 + 3 + 1, 2);
            frameHitBoxes[i * 4] = (short) readUnsignedBytes(sceneData, offset + 20 + 3 + 1, 2);
            frameHitBoxes[(i * 4) + 1] = (short) readUnsignedBytes(sceneData, offset + 22 + 3 + 1, 2);
            frameHitBoxes[(i * 4) + 2] = (short) readUnsignedBytes(sceneData, offset + 24 + 3 + 1, 2);
            frameHitBoxes[(i * 4) + 3] = (short) readUnsignedBytes(sceneData, offset + 26 + 3 + 1, 2);
            offset += 16 + readUnsignedBytes(sceneData, offset, 2);
        }
        // Scene actors fill the first frameDefCount pool slots, so the actor count starts equal to
        // the number of definitions.
        actorCount = frameDefCount;
        return offset;
    }

    private static void clearSceneData() {
        // The hero object survives scene changes unless the next scene is 10.
        if (nextScene == 10) {
            hero = null;
        }
        layerCount = 0;
        layerIds = null;
        frameDefCount = 0;
        indexCount = 0;
        indices = null;
        frameOffsets = null;
        frameRects = null;
    }

    private static void clearBoneData() {
        boneCount = 0;
        boneLengths = null;
        boneActorCounts = null;
        boneActorIds = (short[][]) null;
        boneData = (byte[][][]) null;
    }

    /**
     * Bone layout from offset i: a one-byte bone count, then for each bone a signed 2-byte id and
     * a one-byte frame count, then for each frame a signed 2-byte value, a one-byte length n and n
     * × 10 data bytes. A length of 3 therefore copies 30 bytes. With a count of 0 it returns i + 1
     * and leaves the bone arrays as they were.
     */
    private static int parseBones(int i) {
        // Parse bone/skeleton data
        boneCount = readByteAt(sceneData, i);
        if (boneCount == 0) {
            return i + 1;
        }
        int offset = i + 1;
        boneLengths = new short[boneCount];
        boneActorCounts = new short[boneCount];
        boneActorIds = new short[boneCount][];
        boneData = new byte[boneCount][][];
        for (int bone = 0; bone < boneCount; bone++) {
            boneLengths[bone] = readShortAt(sceneData, offset);
            offset += 2;
            byte frameCount = readByteAt(sceneData, offset);
            offset++;
            // boneActorCounts keeps the number of actors in each bone.
            boneActorCounts[bone] = (short) frameCount;
            boneActorIds[bone] = new short[frameCount];
            boneData[bone] = new byte[frameCount][];
            for (int j = 0; j < frameCount; j++) {
                boneActorIds[bone][j] = readShortAt(sceneData, offset);
                offset += 2;
                byte dataLength = readByteAt(sceneData, offset);
                offset++;
                boneData[bone][j] = new byte[dataLength * 10];
                copyBytes(sceneData, offset, boneData[bone][j]);
                offset += boneData[bone][j].length;
            }
        }
        return offset;
    }

    private static void clearAnimImages() {
        animImages = null;
        animations = null;
        animCount = 0;
        animFrameCounts = null;
    }

    /**
     * Returns animation animId and loads it on first use. The first call also sizes the cache from the
     * 16-bit count at the head of the animation file. Each entry starts with a 2-byte field that
     * is read and dropped before AnimFrame.load parses the rest. Later calls return the cached
     * object without reading the file.
     */
    private static AnimFrame getAnimation(int animId) {
        DataInputStream dis = null;
        if (animations == null) {
            try {
                dis = openResource(ResourcePaths.resourcePaths[0]);
                animCount = dis.readShort();
                animations = new AnimFrame[animCount];
                animFrameCounts = new int[animCount];
            } catch (Exception ex) {
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                        dis = null;
                        resourceIndex = null;
                        System.gc();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        try {
            if (animations[animId] == null) {
                dis = openAnimStream(ResourcePaths.resourcePaths[0], animId);
                dis.readUnsignedShort();
                AnimFrame af = new AnimFrame();
                af.load(dis);
                animations[animId] = af;
                animFrameCounts[animId] = af.flags;
            }
        } catch (Exception ex) {
            logError("anim");
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                    resourceIndex = null;
                    System.gc();
                } catch (IOException ioe) {
                }
            }
        }
        return animations[animId];
    }

    /**
     * Loads several animations in one forward pass over the animation file. It sorts the caller's
     * array in place, then turns the indices into gaps: [5, 2, 9] sorts to [2, 5, 9], and the
     * counts of entries to skip are [2, 2, 3]. A repeated index gives a gap of -1 and is not
     * loaded again. Each stored entry is a 2-byte length followed by that many bytes, which lets
     * skipped entries be passed over without parsing them.
     */
    private static AnimFrame[] loadAnimations(short[] indexList) {
        DataInputStream dis = null;
        int count = indexList.length - 1;
        // sort the requested indices in ascending order
        for (int i = 0; i < indexList.length - 1; i++) {
            for (int j = 0; j < count - i; j++) {
                if (indexList[j] > indexList[j + 1]) {
                    short tmp = indexList[j];
                    indexList[j] = indexList[j + 1];
                    indexList[j + 1] = tmp;
                }
            }
        }
        // number of entries to skip before each requested one
        int[] distanceList = new int[indexList.length];
        distanceList[0] = indexList[0];
        for (int i = 0; i < distanceList.length - 1; i++) {
            distanceList[i + 1] = (indexList[i + 1] - indexList[i]) - 1;
        }
        try {
            dis = openResource(ResourcePaths.resourcePaths[0]);
            animCount = dis.readShort();
            if (animations == null) {
                animations = new AnimFrame[animCount];
                animFrameCounts = new int[animCount];
            }
            resourceCount = animCount;
            // Reading the whole entry table leaves the stream at the first entry's data, where
            // the gap counting starts.
            resourceIndex = new byte[(resourceCount * 6)];
            dis.readFully(resourceIndex, 0, resourceCount * 6);
            for (int i = 0; i < distanceList.length; i++) {
                if (distanceList[i] == 0) {
                    if (animations[indexList[i]] == null) {
                        dis.readUnsignedShort();
                        AnimFrame af = new AnimFrame();
                        af.load(dis);
                        animations[indexList[i]] = af;
                        animFrameCounts[indexList[i]] = af.flags;
                    } else {
                        // A cached entry is still passed over, so the next gap counts from the
                        // entry after it.
                        dis.skipBytes(dis.readUnsignedShort());
                    }
                } else if (distanceList[i] > 0) {
                    for (int j = 0; j < distanceList[i]; j++) {
                        dis.skipBytes(dis.readUnsignedShort());
                    }
                    dis.readUnsignedShort();
                    AnimFrame af = new AnimFrame();
                    af.load(dis);
                    animations[indexList[i]] = af;
                    animFrameCounts[indexList[i]] = af.flags;
                }
            }
        } catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("anim").toString());
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                    resourceIndex = null;
                    System.gc();
                } catch (IOException ioe) {
                }
            }
        }
        return animations;
    }

    /**
     * Fills animImages with the images that animation animId uses, which getAnimation or loadAnimations
     * must have loaded first. Animations with flag bit 0 set are skipped entirely;
     * addVisibleSprite also leaves them out of the draw list. Images already cached are not
     * reloaded. Each scene actor below actorCount and each drawn actor below drawCount that uses
     * this animation then gets a new image array, in the animation's imageIds order.
     */
    private static void loadAnimImages(int animId, boolean fromArchive) {
        if (animImages == null) {
            animImages = new Image[ImageResourceNames.imageFileNames.length];
        }
        AnimFrame af = animations[animId];
        if ((af.flags & 1) == 0) {
            for (int j = 0; j < af.imageIds.length; j++) {
                int imageId = af.imageIds[j];
                if (animImages[imageId] == null) {
                    if (fromArchive) {
                        DataInputStream dis = null;
                        try {
                            // Archive entries hold a 2-byte image length followed by the encoded
                            // image bytes.
                            dis = openAnimStream("/ai.bin", imageId);
                            int length = dis.readUnsignedShort();
                            byte[] imageData = new byte[length];
                            dis.readFully(imageData);
                            animImages[imageId] = Image.createImage(imageData, 0, length);
                        } catch (Exception ex) {
                        } finally {
                            if (dis != null) {
                                try {
                                    dis.close();
                                    resourceIndex = null;
                                    System.gc();
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    } else {
                        try {
                            // Without the archive, the image comes from a separate file: its image
                            // file name with ".png" changed to ".dat", read through loadImage.
                            animImages[imageId] = loadImage(replaceSubstring(new StringBuffer().append("/").append(ImageResourceNames.imageFileNames[imageId]).toString(), ".png", ".dat"));
                        } catch (Exception ex) {
                            logError("   error animation image");
                        }
                    }
                }
            }
            for (int j = 0; j < actorCount; j++) {
                if (sprites[j] != null && sprites[j].engine != null && sprites[j].kind == animId) {
                    sprites[j].images = new Image[af.imageIds.length];
                    for (int k = 0; k < af.imageIds.length; k++) {
                        sprites[j].images[k] = animImages[af.imageIds[k]];
                    }
                }
            }
            for (int j = 0; j < drawCount; j++) {
                if (actors[j] != null && actors[j].engine != null && actors[j].kind == animId) {
                    actors[j].images = new Image[af.imageIds.length];
                    for (int k = 0; k < af.imageIds.length; k++) {
                        actors[j].images[k] = animImages[af.imageIds[k]];
                    }
                }
            }
        }
    }

    /**
     * Replaces every occurrence by splitting on target and joining the parts with replacement,
     * so "/a.png" splits into "/a" and "" and becomes "/a.dat".
     */
    private static String replaceSubstring(String src, String target, String replacement) {
        int i = 0;
        Dialog parts = splitString(src, target);
        StringBuffer tmp = new StringBuffer();
        while (i < parts.size) {
            tmp.append(parts.get(i));
            if (i != parts.size - 1) {
                tmp.append(replacement);
            }
            i++;
        }
        return tmp.toString();
    }

    /**
     * Returns the text before each separator, then the remainder; with no separator it returns one
     * part, and a trailing separator adds an empty last part.
     */
    private static Dialog splitString(String src, String separator) {
        Dialog parts = new Dialog();
        String workingSrc = src;
        String part = null;
        while (workingSrc.indexOf(separator) != -1) {
            part = workingSrc.substring(0, workingSrc.indexOf(separator));
            workingSrc = workingSrc.substring(workingSrc.indexOf(separator) + separator.length());
            parts.add(part);
        }
        parts.add(workingSrc);
        return parts;
    }

    // The stored image data lacks its leading header bytes; they are prepended before decoding.
    private static Image loadImage(String res) {
        int i = 0, len = 0;
        byte[] data = null;
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(res));
            // The file starts with a 4-byte length; that many bytes follow and are placed after
            // the header.
            len = dis.readInt();
            data = new byte[len + InputHandler.IMAGE_HEADER.length];
            for (i = 0; i < InputHandler.IMAGE_HEADER.length; i++) {
                data[i] = InputHandler.IMAGE_HEADER[i];
            }
            for (i = 0; i < len; i++) {
                data[InputHandler.IMAGE_HEADER.length + i] = dis.readByte();
            }
            dis.close();
        } catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("图片加载错误").append(res).toString());
        }
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Caches by the same index used in ResourcePaths.resourcePaths and loads the ".dat" form of that
     * path; later calls return the cached object.
     */
    private static Image getImage(int index) {
        if (imageCache[index] == null) {
            try {
                imageCache[index] = loadImage(replaceSubstring(ResourcePaths.resourcePaths[index], ".png", ".dat"));
            } catch (Exception ex) {
                logError(new StringBuffer().append("!!! ").append(ResourcePaths.resourcePaths[index]).toString());
            }
        }
        return (Image) imageCache[index];
    }

    /**
     * Clears only the first cache slot holding an equal image; null or an image not in the cache
     * changes nothing.
     */
    private static void releaseImage(Image image) {
        if (image != null) {
            for (int i = 0; i < imageCache.length; i++) {
                if (image.equals(imageCache[i])) {
                    imageCache[i] = null;
                    return;
                }
            }
        }
    }

    private static void releaseImageAt(int i) {
        imageCache[i] = null;
    }

    /**
     * Keeps the pooled Actor objects and only resets them and marks them unused, unlike
     * initSprites, which allocates a new pool.
     */
    private static void resetSprites() {
        drawCount = 0;
        actorCount = 0;
        for (int i = 0; i < maxSprites; i++) {
            sprites[i].clear();
            sprites[i].images = null;
            sprites[i].index = -1;
        }
    }

    private static void initSprites() {
        drawCount = 0;
        actorCount = 0;
        sprites = new Actor[maxSprites];
        actors = new Actor[maxSprites];
        for (int i = 0; i < maxSprites; i++) {
            sprites[i] = new Actor();
            sprites[i].index = -1;
        }
        // Pooled sprites are handed out from the top of the pool down, starting at maxSprites - 1.
        freeIndex = maxSprites;
        pendingCount = 0;
    }

    /**
     * Loads animation animId and its images before spawning. A pooled sprite takes the next slot below
     * freeIndex, is activated and counted in pendingCount, and the result of spawnFrom is
     * returned. Otherwise a new Actor outside the pool is spawned with the current freeIndex and
     * returned.
     */
    public static Actor createSprite(int animId, int action, boolean pooled) {
        Actor actor;
        getAnimation(animId);
        loadAnimImages(animId, false);
        if (pooled) {
            freeIndex--;
            actor = sprites[freeIndex].spawnFrom(freeIndex, animId, action);
            sprites[freeIndex].bindHero();
            pendingCount++;
        } else {
            actor = new Actor();
            actor.spawnFrom(freeIndex, animId, action);
        }
        return actor;
    }

    private static void swapSprites(Actor[] list, int i, int j) {
        Actor tmp = list[j];
        list[j] = list[i];
        list[i] = tmp;
    }

    /**
     * Linear scan of the whole pool; returns the first actor with a matching id, or null.
     */
    public static Actor findSprite(int id) {
        for (int i = 0; i < sprites.length; i++) {
            if (id == sprites[i].index) {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * A scene actor (slot below frameDefCount) is reset but keeps its index and gets flag 28, so
     * its slot stays reserved. Any other slot is reset, its index is set to -1, it is swapped with
     * the next slot, whose index is decremented, and actorCount drops by one. Both paths rebuild
     * the draw list.
     */
    private static void removeSprite(int i) {
        if (i < frameDefCount) {
            int flagValue = i;
            sprites[i].clear();
            sprites[i].index = flagValue;

            sprites[i].setFlag(28, true);
        } else {
            for (int k = i; k < actorCount && i < actorCount; k++) {
                if (sprites[k].index > -1) {
                    sprites[k + 1].index--;
                    sprites[k].index = -1;
                    sprites[k].clear();
                    swapSprites(sprites, k, k + 1);
                }
            }
            actorCount--;
        }
        rebuildDrawList();
    }

    /**
     * Adds a slot to the draw list only if it is in use, lacks flag 80, and has an animation whose
     * flag bit 0 is clear.
     */
    private static void addVisibleSprite(int i) {
        Actor s = sprites[i];
        if (s.index > -1 && !s.hasFlag(80)) {
            if (s.engine != null && (s.engine.flags & 1) == 0) {
                actors[drawCount] = s;
                drawCount++;
            }
        }
    }

    /**
     * Screen position of a world point, packed as x in the high 16 bits and y in the low 16.
     */
    private static int isoToScreen(int x, int y) {
        return (x - cameraX) << 16 | (y - cameraY) & 0xffff;
    }

    public static void rebuildDrawList() {
        drawCount = 0;
        for (int i = 0; i < actorCount; i++) {
            addVisibleSprite(i);
        }
    }

    private static void logError(String str) {
        System.out.println(str);
    }

    /**
     * path.getClass() is String.class, so a path starting with "/" resolves from the root of the
     * class path.
     */
    private static DataInputStream openResource(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    // Reads the 6-byte index entries (4-byte end offset, 2-byte link) and positions the stream at entry i;
    // a link other than -1 makes the entry share the data of the linked one.
    private static DataInputStream openAnimStream(String res, int i) throws Exception {
        DataInputStream dis = new DataInputStream(res.getClass().getResourceAsStream(res));
        resourceCount = dis.readUnsignedShort();
        resourceIndex = new byte[resourceCount * 6];
        dis.readFully(resourceIndex, 0, resourceCount * 6);
        int offset = 0;
        // Stored end offsets are cumulative, so an entry begins where the previous one ends, and
        // entry 0 begins at 0. An end offset of -1 makes the loop step back to an earlier entry
        // that has a real offset. The skip is counted from just past the table: if entry 2 ends at
        // 400, opening entry 3 skips 400 bytes.
        short link = (short) readUnsignedBytes(resourceIndex, (i * 6) + 4, 2);
        if (link == (short) -1) {
            if (i > 0) {
                offset = readUnsignedBytes(resourceIndex, (i - 1) * 6, 4);
            }
            i--;
            while (offset == -1) {
                i--;
                offset = readUnsignedBytes(resourceIndex, i * 6, 4);
            }
        } else {
            if (link > 0) {
                offset = readUnsignedBytes(resourceIndex, (link - 1) * 6, 4);
            }
            link--;
            while (offset == -1) {
                link--;
                offset = readUnsignedBytes(resourceIndex, link * 6, 4);
            }
        }
        dis.skipBytes(offset);
        return dis;
    }

    /**
     * Entry size is its end offset minus the previous one: ends of 120 and 300 give 180. Like
     * openAnimStream it steps back past earlier end offsets of -1. It reads the table left by the
     * latest openAnimStream, which must be for the same file.
     */
    private static int getAnimSize(int i) {
        int offset = 0;
        if (i > 0) {
            offset = readUnsignedBytes(resourceIndex, (i - 1) * 6, 4);
        }
        for (int prev = i - 2; offset == -1; prev--) {
            offset = readUnsignedBytes(resourceIndex, prev * 6, 4);
        }
        return readUnsignedBytes(resourceIndex, i * 6, 4) - offset;
    }

    /**
     * Big-endian, unsigned per byte. Two bytes give 0 to 65535; four bytes can give a negative
     * int, and 0xFFFFFFFF gives -1.
     */
    public static final int readUnsignedBytes(byte[] bytes, int start, int count) {
        int number = 0;
        for (int i = 0; i < count; i++) {
            number = (number << 8) | (bytes[start + i] & 0xFF);
        }
        return number;
    }

    public static short readShortAt(byte[] bytes, int i) {
        // The high byte is sign-extended, so bytes 0xFF, 0x10 give -256 + 16 = -240.
        return (short) ((bytes[i] << 8) + (bytes[i + 1] & 255));
    }

    public static byte readByteAt(byte[] bytes, int i) {
        // Returns a signed byte, so stored values from 128 to 255 read as negative.
        return bytes[i];
    }

    private static byte[] copyBytes(byte[] src, int srcPos, byte[] dest) {
        System.arraycopy(src, srcPos, dest, 0, dest.length);
        return dest;
    }

    /**
     * Reads the whole MIDI entry into memory and creates a player for it, then realizes it.
     * Nothing happens if a player is already cached for i. The load time is recorded even if the
     * load failed.
     */
    private static void loadMidi(int i) {
        Player p = null;
        if (players[i] == null) {
            DataInputStream dis = null;
            try {
                dis = openAnimStream(ResourcePaths.resourcePaths[114], i);
                byte[] data = new byte[getAnimSize(i)];
                dis.readFully(data);
                InputStream byteStream = new ByteArrayInputStream(data);
                p = Manager.createPlayer(byteStream, "audio/midi");
                players[i] = p;
                players[i].realize();
                byteStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                        resourceIndex = null;
                        System.gc();
                    } catch (IOException e2) {
                    }
                }
            }
            lastPlayTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops a different song playing so far, then records the song id and loop count even when
     * sound is off. Then it loads the player, restarts it and applies the loop count.
     */
    private static void playSound(int id, int loops) {
        if (id < 0) {
            return;
        }
        loopCount = loops;
        if (currentSongId != id) {
            stopCurrentSong();
        }
        currentSongId = id;
        if (soundEnabled && !soundDisabled) {
            if (players == null) {
                try {
                    // Opening entry 0 only reads the sound file's entry table, so resourceCount
                    // gives the number of player slots.
                    DataInputStream dis = openAnimStream(ResourcePaths.resourcePaths[114], 0);
                    dis.close();
                    players = new Player[resourceCount];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadMidi(id);
            // 400 is Player.STARTED. Because currentSongId already equals id here, this stops the
            // requested player itself when it is already playing; setLoopCount would throw on a
            // started player. If the player is null, stopSound does nothing.
            if (players[id] == null || players[id].getState() == 400) {
                stopCurrentSong();
            }
            try {
                if (System.currentTimeMillis() - lastPlayTime < 100) {
                    Thread.sleep(100);
                }
                loopCount = loops;
                currentSongId = id;
                players[id].setLoopCount(loops);
                players[id].start();
            } catch (Exception e) {
                logError("pSd");
            }
        }
    }

    /**
     * Ignores a negative id, a missing player array or an unloaded player. Closing also frees the
     * slot and sets the current song and loop count to -1, so the next playSound loads the player
     * again.
     */
    private static void stopSound(int id, boolean closePlayer) {
        if (id < 0 || players == null) {

        } else if (players[id] == null) {

        } else {
            try {
                players[id].stop();
                if (closePlayer) {
                    players[id].close();
                    players[id] = null;
                    currentSongId = -1;
                    loopCount = -1;
                    System.gc();
                }
                lastPlayTime = System.currentTimeMillis();
            } catch (Exception e) {
                logError("sSd");
            }
        }
    }

    private static void stopCurrentSong() {
        stopSound(currentSongId, false);
    }

    private static void stopAllSounds() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                stopSound(i, true);
            }
        }
    }

    public static void resetKeys() {
        // Keys pressed so far are added to keysReleased before every other key tracker is cleared;
        // keyStates must have at least 32 entries.
        keysReleased |= keysPressed;
        lastKeys = 0;
        doubleTapKeys = 0;
        keysPressed = 0;
        keysHeld = 0;
        tapFrames = 0;
        keysDown = 0;
        for (int i = 0; i < 32; i++) {
            keyStates[i] = 0;
        }
    }

    /**
     * Returns 0 after resetKeys until keysDown is set again.
     */
    private static int getKeysDown() {
        return keysDown;
    }


   /*
   * Turns key events into per-frame key bit masks, draws sprites, sheet tiles, zero-padded digit
   * strings and wrapped text with Graphics-style anchors, depth-orders sprites, and stores a
   * four-int save record. keyPressed and keyReleased only set or clear bits in keysDown.
   * updateKeyState samples getKeysDown() and derives press and release edges by comparing with the
   * previous sample, so it must run exactly once per frame. Every drawing helper goes through
   * computeAnchorOffset, which packs the x and y anchor offsets into one int. setState switches a
   * set of mode flags that exclude each other, and applyItemEffect changes counters and flags2 and
   * then persists flags2 through saveScores, which loadScores reads back field for field.
   */


    /**
     * Must run once per frame, because the edge masks compare against the mask stored by the
     * previous call. For example, if bit 4 was held and bit 8 is now added, keysPressed becomes 8
     * and keysReleased becomes 0.
     */
    private static void updateKeyState() {
        int currentKeys = getKeysDown();
        keysPressed = ~keysHeld & currentKeys;
        keysReleased = keysHeld & ~currentKeys;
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
        keysDown |= keyMask;
    }

    private static void releaseKey(int keyMask) {
        keysDown &= ~keyMask;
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

        // Transforms with bit 4 set (values 4 to 7 in the Actor transform constants) turn the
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
    private void sortSprites(Actor[] sprites, int count) {
        if (count > 1) {
            Actor[] left = new Actor[count >> 1];
            Actor[] right = new Actor[count - (count >> 1)];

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
                        short firstY = (short) ((firstPos = isoToScreen(sprites[i].x, sprites[i].y * sprites[i].scale)) & 0xffff);
                        short firstX;
                        int firstRight = (firstX = (short) (firstPos >> 16 & 0xffff)) + sprites[i].hitBox[2];
                        int firstBottom = firstY + sprites[i].hitBox[3];
                        int secondPos;
                        short secondY = (short) ((secondPos = isoToScreen(sprites[j].x, sprites[j].y * sprites[j].scale)) & 0xffff);
                        short secondX;
                        int secondRight = (secondX = (short) (secondPos >> 16 & 0xffff)) + sprites[j].hitBox[2];
                        int secondBottom = secondY + sprites[j].hitBox[3];
                        // Swaps when the two boxes reach past each other's top and left edges and
                        // the first lies wholly below or wholly right of the second, moving it
                        // later in the array.
                        if (firstBottom > secondY && firstRight > secondX && (firstY >= secondBottom || firstX >= secondRight)) {
                            Actor tmp = sprites[j];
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
     * Standard merge in ascending y*scale. Ties take the left element first, because
     * isLessDepth uses <=, so sprites of equal depth keep their order. The last two branches drain
     * whichever half remains.
     */
    private void mergeSprites(Actor[] target, Actor[] left, Actor[] right, int leftCount, int rightCount) {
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

    private static boolean isLessDepth(Actor a, Actor b) {
        boolean result = false;
        if (a.y * a.scale <= b.y * b.scale) {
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
                boosting = false;
                fireHeld = false;
                break;
            case 1:
                inOver = true;
                jumpHeld = false;
                confirmed = false;
                blinking = false;
                bombHeld = false;
                boosting = false;
                fireHeld = false;
                break;
            case 2:
                bombHeld = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                boosting = false;
                fireHeld = false;
                break;
            case 3:
                boosting = true;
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
                boosting = false;
                break;
            case 5:
                confirmed = true;
                jumpHeld = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                boosting = false;
                fireHeld = false;
                stepCount = 0;
                break;
            case 6:
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                boosting = false;
                fireHeld = false;
                break;
            case 7:
                attacking = true;
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = false;
                bombHeld = false;
                boosting = false;
                fireHeld = false;
                break;
            case 8:
                jumpHeld = false;
                confirmed = false;
                inOver = false;
                blinking = true;
                bombHeld = false;
                boosting = false;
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
     * Forwards to the object returned by getInstance(), using this canvas's currentSlot.
     */
    public final void toggleItem(boolean selected) {
        if (selected) {
            getInstance().applyItemEffect(true, currentSlot);
        } else {
            getInstance().applyItemEffect(false, currentSlot);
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
