package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation of /a.bin. The loader reads the entry's u16 length itself; load then reads the
 * rest, big-endian, exactly that many bytes:
 *
 * <pre>
 * u8  flags            1: never drawn, no images loaded; 2: 1 by 1 hit box
 * u8  imageCount       then imageCount x u8 ImageResourceNames index
 * u8  frameCount       then per frame:
 *       s16 x 4          collision box: left, top, right, bottom, relative to the anchor x, y
 *       s16 x 4          second box, the same way (only the debug overlay draws it)
 *       u8  partCount    then per part: u8 image (index into imageIds),
 *                        s16 sx, sy, w, h (source region), s16 dx, dy (top left from the anchor)
 * u8  actionCount      then per action:
 *       u8  flags        1: plays once and stops on its last step even when looping is asked
 *       u8  stepCount    then stepCount x (u8 frame, u8 ticks the frame stays)
 * u16 length           then that many frameBytes (5 per action: mask, velX, velY, velZ, tmpY)
 * </pre>
 */
public final class AnimFrame {
    public int flags;
    public short[] imageIds = new short[0];
    public byte[] frameBytes = new byte[0];
    // 8 values per frame: the collision box, then the second box.
    private short[] boxes = new short[0];
    // Per frame, 7 values per part: image, sx, sy, w, h, dx, dy.
    private short[][] parts = new short[0][];
    // Per action, 2 unsigned bytes per step: frame, ticks.
    private byte[][] steps = new byte[0][];
    private byte[] actionFlags = new byte[0];

    public AnimFrame() {
    }

    public void load(DataInputStream in) throws IOException {
        flags = in.readUnsignedByte();
        imageIds = new short[in.readUnsignedByte()];
        for (int i = 0; i < imageIds.length; i++) {
            imageIds[i] = (short) in.readUnsignedByte();
        }
        int frameCount = in.readUnsignedByte();
        boxes = new short[frameCount * 8];
        parts = new short[frameCount][];
        for (int f = 0; f < frameCount; f++) {
            for (int i = 0; i < 8; i++) {
                boxes[f * 8 + i] = in.readShort();
            }
            parts[f] = new short[in.readUnsignedByte() * 7];
            for (int i = 0; i < parts[f].length; i += 7) {
                parts[f][i] = (short) in.readUnsignedByte();
                for (int j = 1; j < 7; j++) {
                    parts[f][i + j] = in.readShort();
                }
            }
        }
        int actionCount = in.readUnsignedByte();
        steps = new byte[actionCount][];
        actionFlags = new byte[actionCount];
        for (int a = 0; a < actionCount; a++) {
            actionFlags[a] = in.readByte();
            steps[a] = new byte[in.readUnsignedByte() * 2];
            in.readFully(steps[a]);
        }
        frameBytes = new byte[in.readUnsignedShort()];
        in.readFully(frameBytes);
    }

    /**
     * Frame shown at the given step of an action; 0 for an action or step that does not exist.
     */
    public int frameIndex(int action, int step) {
        if (action < 0 || action >= steps.length || step < 0 || step * 2 >= steps[action].length) {
            return 0;
        }
        return steps[action][step * 2] & 0xFF;
    }

    /**
     * One tick: frameData[3] counts the ticks of step frameData[2]. Returns true when the action
     * has played to its end: a play that does not loop (loop false, or action flag 1) then stays
     * on its last step and keeps returning true; a looping play wraps to step 0 and returns true
     * on that tick only, so callers that wait for finished can switch at the end of a cycle.
     */
    public boolean advanceFrame(int[] frameData, boolean loop) {
        int action = frameData[1];
        if (action < 0 || action >= steps.length || steps[action].length == 0) {
            return false;
        }
        byte[] s = steps[action];
        int count = s.length >> 1;
        int step = frameData[2];
        frameData[3]++;
        if (step < count && frameData[3] < (s[step * 2 + 1] & 0xFF)) {
            return false;
        }
        frameData[3] = 0;
        step++;
        boolean ended = false;
        if (step >= count) {
            ended = true;
            step = loop && (actionFlags[action] & 1) == 0 ? 0 : count - 1;
        }
        frameData[2] = step;
        frameData[0] = s[step * 2] & 0xFF;
        return ended;
    }

    /**
     * Draws the frame's parts in order, anchored at x, y. mirror flips horizontally and flip
     * vertically, both about the anchor. ui is accepted and not used (Actor passes
     * SpriteState.flipped, every other caller false). Parts whose image is missing are skipped.
     */
    public void drawFrame(Graphics g, Image[] images, int x, int y, int frame, boolean mirror,
            boolean flip, boolean ui) {
        if ((flags & 1) != 0 || images == null || frame < 0 || frame >= parts.length) {
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if (mirror && flip) {
            transform = Sprite.TRANS_ROT180;
        } else if (mirror) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flip) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        short[] p = parts[frame];
        for (int i = 0; i < p.length; i += 7) {
            if (p[i] >= images.length || images[p[i]] == null) {
                continue;
            }
            int w = p[i + 3];
            int h = p[i + 4];
            int dx = mirror ? -p[i + 5] - w : p[i + 5];
            int dy = flip ? -p[i + 6] - h : p[i + 6];
            g.drawRegion(images[p[i]], p[i + 1], p[i + 2], w, h, transform, x + dx, y + dy,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Edge k (0 left, 1 top, 2 right, 3 bottom) of the frame's collision box, relative to the
     * anchor; mirror swaps and negates the left and right edges.
     */
    public int frameHeight(int frame, int k, boolean mirror) {
        return edge(frame * 8, k, mirror);
    }

    /**
     * Edge k of the frame's second box, as frameHeight.
     */
    public int frameWidth(int frame, int k, boolean mirror) {
        return edge(frame * 8 + 4, k, mirror);
    }

    private int edge(int base, int k, boolean mirror) {
        if (base < 0 || base + 4 > boxes.length || k < 0 || k > 3) {
            return 0;
        }
        if (mirror && k == 0) {
            return -boxes[base + 2];
        }
        if (mirror && k == 2) {
            return -boxes[base];
        }
        return boxes[base + k];
    }
}
