/*
 * Keeps one sprite's animation state and passes frame lookup, advancing and drawing to its
 * AnimFrame engine. frameData holds the current frame, the action and two counters that the
 * engine's advanceFrame updates. The expected cycle is setAction when the action changes, update
 * once per tick, then paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteState
{

    public SpriteState()
    {
        hidden = false;
        disabled = false;
        looping = true;
        forcedFrame = -1;
        flipped = false;
        pendingReset = false;
        finished = false;
        frameData = new int[4];
    }

    public final void setAction(int action, boolean force, boolean loop)
    {
        // The action restarts only when forced or when it differs from the current one. Both
        // operands are booleans, so the single '|' gives the same result as '||'.
        if((force | action != frameData[1]) == true)
        {
            frameData[1] = action;
            frameData[3] = frameData[2] = 0;
            frameData[0] = engine.frameIndex(frameData[1], frameData[2]);
            finished = false;
            forcedFrame = -1;
            looping = loop;
            // Makes the next update skip advancing, so the first frame of the new action is shown
            // for one tick.
            pendingReset = true;
        }
    }

    public final void update()
    {
        if(pendingReset)
        {
            pendingReset = false;
            return;
        } else
        {
            finished = engine.advanceFrame(frameData, looping);
            return;
        }
    }

    /**
     * A forcedFrame other than -1 overrides the animated frame. The flipped parameter shadows the
     * field of the same name.
     */
    public final void paint(Graphics g, int x, int y, boolean ce, boolean flipped, boolean ui)
    {
        if(!hidden)
        {
            int index = forcedFrame != -1 ? forcedFrame : frameData[0];
            paintFrame(g, x, y, index, ce, flipped, ui);
        }
    }

    public final void paintFrame(Graphics g, int x, int y, int frame, boolean ce, boolean flipped, 
            boolean ui)
    {
        if(!hidden)
            engine.drawFrame(g, images, x, y, frame, ce, flipped, ui);
    }

    public final int getAction()
    {
        return frameData[1];
    }

    /**
     * Measures the current animation frame, not the index argument alone.
     */
    public final int measureWidth(int index, boolean flp)
    {
        return engine.frameWidth(frameData[0], index, flp);
    }

    public final int measureHeight(int index, boolean flp)
    {
        return engine.frameHeight(frameData[0], index, flp);
    }

    /**
     * Uses only the given rectangles, not the sprite's x and y. A rectangle with zero width and
     * zero height never hits. The strict comparisons mean that edges which only touch do not
     * count.
     */
    public final boolean intersects(int left1, int top1, int right1, int bottom1, int left2, 
            int top2, int right2, int bottom2)
    {
        if(disabled || hidden)
            return false;
        if(left1 == right1 && top1 == bottom1 || left2 == right2 && top2 == bottom2)
            return false;
        return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
    }

    /**
     * Inclusive comparisons: (0,0,10,10) and (10,0,5,5) overlap because 10 <= 0 + 10.
     */
    public static boolean overlaps(int xa, int ya, int wa, int ha, int xb, int yb, int wb, 
            int hb)
    {
        return yb + hb >= ya && yb <= ya + ha && xb + wb >= xa && xb <= xa + wa;
    }

    /**
     * Leaves forcedFrame, finished and looping as they were.
     */
    public final void reset()
    {
        frameData[3] = frameData[2] = frameData[1] = frameData[0] = 0;
        pendingReset = false;
    }

    public Image images[];
    public AnimFrame engine;
    public int baseY;
    public int x;
    public int y;
    private boolean hidden;
    public boolean disabled;
    public boolean looping;
    public int forcedFrame;
    public boolean flipped;
    private boolean pendingReset;
    public boolean finished;
    private int frameData[];
}
