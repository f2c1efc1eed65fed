/*
 * Runs the per-frame update and drawing of a vertical scrolling game scene. updateGame is the
 * logic step: it moves pending sprites into the active range, lets each active sprite think,
 * tracks the hero's distance from the goal, and switches scenes on level events. drawScene then
 * draws the background, the sprites sorted and filtered by depth and distance, and the status
 * overlay from drawStatus. Shared static counters carry state between the two steps. Level setup
 * combines buildLayouts, which fills random rows of kind and position triples, with buildNodes,
 * which turns them into sprites, and assignSlots, which gives each row a timer or -1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, InputHandler {

   public static Font smallFont = Font.getFont(0, 0, 8);
   public static final int screenWidth;
   public static boolean alternateMenu;
   /**
    * Reference point for distance tracking and for the vertical window that decides which sprites
    * are drawn.
    */
   public static Actor hero;
   public boolean hidden2;
   public boolean exiting;
   public static boolean running;
   public static int pendingSprite;
   public static int bombCount;
   public static int timer;
   public static boolean fading2;
   public static boolean inOver;
   public static boolean attacking;
   public static boolean attacking2;
   public static boolean fireHeld;
   public static boolean bombHeld;
   public static boolean blinking;
   public static boolean confirmed;
   public static boolean dashHeld;
   public static boolean actionHeld;
   public static int baseScore;
   public static int[] cellValues;
   public static boolean[] flags;
   public static int bonusTotal;
   public static int distance;
   public static int animFrame;
   public static int fallTimer;
   public static int comboTimer;
   public static int fadeStep;
   public static int mapWidth;
   /**
    * Indexed by row, then by sprite on that row, then by a kind, x, y triple; rows may hold zero,
    * one or two sprites.
    */
   public static int[][][] layouts;
   /**
    * One entry per row: a timer value, or -1 for no timer.
    */
   public static int[] rowTimers;
   public static byte gameMode;
   public static int rowCount;
   public static boolean needsRowUpdate;
   public static int rowLimit;
   public static byte animFrame2;
   public int scrollOffset;
   public static int animFrame3;
   public static int labelX;
   public static boolean hidden;
   public static boolean fadeIn;
   public static int level;
   public static int speedBonus;
   public static int baseline;
   public static int trailEnd;
   public int bgOffset;
   public static int[] sparkX;
   public static int[] sparkY;
   public static Actor bonusActor;
   public static byte phase;
   public static boolean dangerLeft;
   public static boolean dangerRight;
   public static int goalDistance;
   /**
    * Active sprites occupy 0 to actorCount-1; newly queued ones are taken from freeIndex onward
    * and counted by pendingCount until updateGame moves them.
    */
   public static Actor[] sprites;
   /**
    * The draw list; only its first drawCount entries are sorted and rendered.
    */
   public static Actor[] actors;
   public static int drawCount;
   public static int actorCount;
   public static int freeIndex;
   public static int pendingCount;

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
      // priority; fading2 wins over all the others.
      if(fading2) {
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
      } else if(attacking2) {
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

      // animFrame3 only ever counts up, so the large digits appear for frames 1 and 2, nothing is
      // drawn on frame 3, and the smaller digits are used from frame 4 on.
      if(Actor.hudVisible) {
         ++animFrame3;
         if(distance > 0) {
            if(animFrame3 < 3) {
               drawNumber(g, getImage(161), "" + distance, "0123456789", labelX, 235, 240 / "0123456789".length(), 29, 0, 1, 1);
            } else if(animFrame3 > 3) {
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
      if(!fading2 && !attacking2 && !actionHeld && !dashHeld) {
         if(Actor.sceneId == 99 || Actor.sceneId == 11) {
            scrollOffset += 5;
         }

         if(Actor.sceneId == 98) {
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
         if(actors[i].image != null) {
            if(actors[i].kind == 4) {
               actors[i].render(g);
            }
         } else {
            // A sprite without an image is skipped and only its kind is logged.
            logError(new StringBuffer().append(actors[i].kind).append("精灵图片为空").toString());
         }
      }

      for(i = 0; i < drawCount; ++i) {
         if(actors[i].image != null) {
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
      if(animFrame2 < 65) {
         ++animFrame2;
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
      // reset with reset2. actorCount then grows by the whole batch.
      if(pendingCount > 0) {
         for(i = 0; i < pendingCount; ++i) {
            slot = i + actorCount;
            swapSprites(sprites, slot, freeIndex);
            sprites[slot].index = slot;
            sprites[freeIndex].reset2();
            addVisibleSprite(slot);
            ++freeIndex;
         }

         actorCount += pendingCount;
         pendingCount = 0;
      }

      // Kind 2 sprites in phase 2 get an extra think here before the general pass, so they act
      // twice per frame.
      for(i = 0; i < actorCount; ++i) {
         if(sprites[i].kind == 2 && sprites[i].getPhase() == 2 && sprites[i] != null) {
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
         updateRowCount();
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

         if(dangerRight) {
            setScene((byte)41, 4, null);
         }

         if(dangerLeft) {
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
               rowTimers[target] = GameTables.timerTable[level - 1][randomRange(0, 10)];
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
      SpriteNode node = null;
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

}
