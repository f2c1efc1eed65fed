/*
 * A game canvas that loads per-segment sprite layouts from map resources, draws and handles a
 * save-confirmation dialog and a three-item shop, and renders word-wrapped text split into pages
 * with a page indicator. Nearly all state lives in static fields. Shop input and drawing share
 * menuCursor, the three item counts and promptY. The text pager keeps textLines, currentText,
 * pageIndex, linesPerPage and menuCount between frames. Input handlers only change this state; the
 * draw methods read it on the next paint, and drawShopMenu also writes menuItemChosen from the
 * cursor.
 */
package unnamed;
import game.StringDate;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, GameListener {
	/**
	 * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style and small size.
	 */
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static Font textFont;
	public static final int layoutValue;
	public static boolean optionFlag;
	public static boolean stateFlag;
	public static boolean modeFlag;
	public static boolean isLoading;
	/**
	 * bombCount, timer and animStep are the three shop stocks. drawShopMenu clamps each to 99, and
	 * handleShopInput adds 10 per purchase.
	 */
	public static int bombCount;
	public static int timer;
	public static int animStep;
	/**
	 * One flag per map segment (the mode argument of loadMap), so a segment is loaded only once.
	 */
	public static boolean[] mapLoaded;
	/**
	 * Used in drawPagedText as a frame counter that makes the page arrows blink; it wraps back to
	 * 0 after passing 100.
	 */
	public static byte gameType;
	public static int currentLevel;
	public static boolean saveRequested;
	/**
	 * drawShopMenu sets exactly one entry to true, the one matching menuCursor; leaving the shop
	 * clears all three.
	 */
	public static boolean[] menuItemChosen;
	public String[] textLines;
	public String currentText;
	/**
	 * Page count computed by drawPagedText, rounded up from textLines.length / linesPerPage.
	 */
	public static byte menuCount;
	public byte linesPerPage;
	/**
	 * Zero-based page shown by drawPagedText; it is reset to 0 whenever new text is wrapped.
	 */
	public static byte pageIndex;
	public static boolean allDone;
	public static byte phase;
	public static boolean hasMessage;
	public static final int dialogHeight2;
	public static final int boxY;
	public static final int textY;
	public static int menuCursor;
	/**
	 * Number of shop rows; the cursor wraps modulo this value.
	 */
	public static int menuSize2;
	/**
	 * Y of the stock bar. Leaving the shop resets it to 340, and drawShopMenu moves it up 5 per
	 * frame until it reaches 285 (11 frames).
	 */
	public static int promptY;
	public static boolean ready;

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
					// other icon is used as stored. The row comes from currentLevel - 1, not from
					// the level argument.
					if(tileSpriteIndex(bIcon, currentLevel - 1)==-1)
						pS = createSprite(bIcon,0,true);
					else
						pS = createSprite(tileSpriteIndex(bIcon, currentLevel - 1),0,true);
					pS.width = dis.readInt();
					pS.height = dis.readInt();
					// each segment lies 960 pixels further down
					pS.height += mode * 960;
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
		// Keys act only while no message is posted and both ready and allDone are false; each key
		// switches to a different scene.
		if (!hasMessage && !ready && !allDone) {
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
		drawFrame(g, 0, GameCanvas.boxY, 240, dialogHeight2);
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
		g.drawImage(getImage(21), 47, promptY, 0);
		g.drawImage(getImage(164), 57, 6+promptY, 0);
		g.drawImage(getImage(162), 100, 6+promptY, 0);
		g.drawImage(getImage(163), 142, 6+promptY, 0);
		// Each stock is drawn from a glyph strip laid out as "0123456789+X", 10x10 per glyph, with
		// at most 2 digits, which matches the 99 cap.
		drawNumber(g, getImage(157), "" + bombCount, "0123456789+X", 80, 13+promptY, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), "" + animStep, "0123456789+X", 125, 13+promptY, 10, 10, 0, 0, 2);
		drawNumber(g, getImage(157), "" + timer, "0123456789+X", 162, 13+promptY, 10, 10, 0, 0, 2);
		if(promptY>285)
		promptY-=5;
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
				menuCursor = menuSize2 - 1;
			}
		} else if (isKeyPressed(2056)) {//down
			// Down wraps from the last row to the first: with 3 rows, (2 + 1) % 3 = 0.
			menuCursor = (byte) ((menuCursor + 1) % menuSize2);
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
			promptY=340;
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
}
