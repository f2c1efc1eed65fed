/*
 * Draws the stage-info and skill-introduction screens and steps through each level's scripted
 * pre-stage dialogue, all driven by shared static state such as level, the per-level score arrays
 * and the item counters. runTutorialStep advances actionCode one step per call: it shows a line
 * through showDialog, and on the last step resets actionCode to 0 and calls setScene with 10.
 * drawSkillScreen reads the same level and actionCode pair to choose which picture or text box
 * goes with the current line. showPage hands the display to a DialogScreen, leaving this canvas
 * off screen.
 */
package unnamed;
import game.Main;
import game.StringDate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布类
 */
public final class GameCanvas extends Canvas implements Runnable, GameListener{
	
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font textFont;
	
	public static final int screenWidth;
	
	public static Main midlet;
	
	public static boolean running;
	
	public static int gameState;
	
	public static GameWorld world;
	
	public static boolean isLoading;
	
	public static int bombCount;
	
	public static int timer;
	
	public static int animStep;

	/**
	 * Per-level score, indexed by level - 1; the stage screen compares it with the two thresholds
	 * in GameTables.sizes to light stars.
	 */
	public static int[] cellValues;
	/**
	 * Per-level flag, indexed by level - 1; stars can only light when it is true.
	 */
	public static boolean[] flags;
	
	public boolean keyHeld;
	
	/**
	 * Frame counter cycling from 0 to 50 that paces the arrow wobble.
	 */
	public int toggleLast;
	
	public static int level;
	public static int bgLayer;
	/**
	 * Alternates between 0 and 5 from a start of 0: below 5 it gains 5, otherwise it loses 5.
	 */
	public static int arrowOffset;
	
	/**
	 * Step index within the current level's dialogue script; drawSkillScreen also reads it to pick
	 * the picture to draw.
	 */
	public int actionCode;
	
	/**
	 * Page number last passed to showPage, used there to index pageNames.
	 */
	public int currentSlot;
	
	public static final String[] pageNames;
	
	public static String[] choiceLabels;

	public static final int dialogHeight2;
	public static final int boxY;
	public static final int textY;

	public static int[] flags2;
	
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
				drawFrame(g, 0, boxY, 240, dialogHeight2);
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
			}else if(actionCode==8){
				drawFrame(g, 0, boxY, 240, dialogHeight2);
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

}
