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
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Almost all state is static, so every instance and caller shares one scene, one actor pool, one
 * cache and one set of players; only the menu, cursor and direction fields belong to an instance.
 */
public final class GameCanvas extends Canvas implements Runnable, InputHandler {
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static final int screenWidth;
    public static boolean paused;
    public static Actor hero;
    public boolean hidden2;
    public static boolean running;
    public static int sceneState;
    public static StringList textLines;
    public static int animStep;
    public static boolean isLoading;
    public static int timer;
    public static int stateTimer;
    public static int bombCount;
    public static boolean fading2;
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
    public static boolean soundDisabled;
    public static byte nextScene;
    public static String[] stringTable;
    /**
     * Raw bytes of the current scene entry; parseSceneLayers and parseBones read it by absolute
     * byte offset.
     */
    public static byte[] sceneData;
    public static int layerCount;
    public static byte[] layerIds;
    public static int frameDefCount;
    public static int indexCount;
    public static short[] indices;
    /**
     * Byte offset in sceneData at which each frame definition starts.
     */
    public static int[] frameOffsets;
    /**
     * Four shorts per frame definition, read from bytes 16 to 23 of that definition; frameHitBoxes
     * holds the next four shorts, from bytes 24 to 31.
     */
    public static short[] frameRects;
    public static short[] frameHitBoxes;
    public static int boneCount;
    public static short[] boneIds;
    public static short[] boneFlags;
    public static short[][] boneFrames;
    /**
     * Indexed as [bone][frame]; each innermost array holds ten bytes for each unit of its stored
     * length.
     */
    public static byte[][][] boneData;
    public static Image[] animImages;
    public static AnimFrame[] animations;
    public static int animCount;
    public static int[] animFrameCounts;
    /**
     * One slot per entry of Resources.resourcePaths; getImage fills a slot and releaseImage or
     * releaseImageAt empties it.
     */
    public static final Object[] imageCache;
    /**
     * Fixed pool of maxSprites actors. Slots below actorCount are scene actors, and slots from
     * freeIndex upward are taken by createSprite. An index of -1 marks a slot as unused.
     */
    public static Actor[] sprites;
    /**
     * Draw list rebuilt by rebuildDrawList; only its first drawCount entries are valid.
     */
    public static Actor[] actors;
    public static int drawCount;
    public static int actorCount;
    public static int maxSprites;
    public static int freeIndex;
    public static int pendingCount;
    /**
     * Copy of the entry table of the packed file opened most recently, six bytes per entry; it is
     * non-null only while a loader has that file open.
     */
    public static byte[] resourceIndex;
    public static int resourceCount;
    /**
     * One slot per MIDI entry, sized from the sound file's entry count the first time playSound
     * runs with sound on.
     */
    public static Player[] players;
    public static boolean soundEnabled;
    public static int currentSongId;
    public static int loopCount;
    /**
     * Time of the last load, stop or start; playSound uses it to keep a gap of at least 100 ms
     * between such calls.
     */
    public static long lastPlayTime;
    public static int keysHeld;
    public static int keysPressed;
    public static int heldKeys;
    public static int doubleTapKeys;
    public static int lastKeys;
    public static int tapFrames;
    public static int lastKey2;
    public static int[] keyStates;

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
        DataInputStream d = new DataInputStream("".getClass().getResourceAsStream(Resources.resourcePaths[113]));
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
        DataInputStream d = new DataInputStream("".getClass().getResourceAsStream(Resources.resourcePaths[113]));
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
            d = openAnimStream(Resources.resourcePaths[2], i);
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
        boneIds = null;
        boneFlags = null;
        boneFrames = (short[][]) null;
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
        boneIds = new short[boneCount];
        boneFlags = new short[boneCount];
        boneFrames = new short[boneCount][];
        boneData = new byte[boneCount][][];
        for (int i4 = 0; i4 < boneCount; i4++) {
            boneIds[i4] = readShortAt(sceneData, offset);
            offset += 2;
            byte frameCount = readByteAt(sceneData, offset);
            offset++;
            // boneFlags keeps each bone's frame count.
            boneFlags[i4] = (short) frameCount;
            boneFrames[i4] = new short[frameCount];
            boneData[i4] = new byte[frameCount][];
            for (int j = 0; j < frameCount; j++) {
                boneFrames[i4][j] = readShortAt(sceneData, offset);
                offset += 2;
                byte dataLength = readByteAt(sceneData, offset);
                offset++;
                boneData[i4][j] = new byte[dataLength * 10];
                copyBytes(sceneData, offset, boneData[i4][j]);
                offset += boneData[i4][j].length;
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
     * Returns animation i2 and loads it on first use. The first call also sizes the cache from the
     * 16-bit count at the head of the animation file. Each entry starts with a 2-byte field that
     * is read and dropped before AnimFrame.load parses the rest. Later calls return the cached
     * object without reading the file.
     */
    private static AnimFrame getAnimation(int i2) {
        DataInputStream dis = null;
        if (animations == null) {
            try {
                dis = openResource(Resources.resourcePaths[0]);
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
            if (animations[i2] == null) {
                dis = openAnimStream(Resources.resourcePaths[0], i2);
                dis.readUnsignedShort();
                AnimFrame af = new AnimFrame();
                af.load(dis);
                animations[i2] = af;
                animFrameCounts[i2] = af.flags;
            }
        } catch (Exception ex5) {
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
        return animations[i2];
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
            for (int i2 = 0; i2 < count - i; i2++) {
                if (indexList[i2] > indexList[i2 + 1]) {
                    short tmp = indexList[i2];
                    indexList[i2] = indexList[i2 + 1];
                    indexList[i2 + 1] = tmp;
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
            dis = openResource(Resources.resourcePaths[0]);
            if (animations == null) {
                animCount = dis.readShort();
                animations = new AnimFrame[animCount];
                animFrameCounts = new int[animCount];
                resourceCount = animCount;
                // Reading the whole entry table leaves the stream at the first entry's data, where
                // the gap counting starts.
                resourceIndex = new byte[(resourceCount * 6)];
                dis.readFully(resourceIndex, 0, resourceCount * 6);
            }
            for (int i = 0; i < distanceList.length; i++) {
                if (distanceList[i] == 0) {
                    if (animations[indexList[i]] == null) {
                        dis.readUnsignedShort();
                        AnimFrame af = new AnimFrame();
                        af.load(dis);
                        animations[indexList[i]] = af;
                        animFrameCounts[indexList[i]] = af.flags;
                    }
                } else if (distanceList[i] > 0) {
                    for (int i2 = 0; i2 < distanceList[i]; i2++) {
                        dis.skip((long) dis.readUnsignedShort());
                    }
                    dis.readUnsignedShort();
                    AnimFrame af2 = new AnimFrame();
                    af2.load(dis);
                    animations[indexList[i]] = af2;
                    animFrameCounts[indexList[i]] = af2.flags;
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
     * Fills animImages with the images that animation i uses, which getAnimation or loadAnimations
     * must have loaded first. Animations with flag bit 0 set are skipped entirely;
     * addVisibleSprite also leaves them out of the draw list. Images already cached are not
     * reloaded. Each scene actor below actorCount and each drawn actor below drawCount that uses
     * this animation then gets a new image array, in the animation's imageIds order.
     */
    private static void loadAnimImages(int i, boolean fromArchive) {
        if (animImages == null) {
            animImages = new Image[ImageFiles.imageFileNames.length];
        }
        AnimFrame af = animations[i];
        if ((af.flags & 1) == 0) {
            for (int i2 = 0; i2 < af.imageIds.length; i2++) {
                int counter = af.imageIds[i2];
                if (animImages[counter] == null) {
                    if (fromArchive) {
                        DataInputStream dis = null;
                        try {
                            // Archive entries hold a 2-byte image length followed by the encoded
                            // image bytes.
                            dis = openAnimStream("/ai.bin", counter);
                            int length = dis.readUnsignedShort();
                            byte[] imageData = new byte[length];
                            dis.read(imageData);
                            animImages[counter] = Image.createImage(imageData, 0, length);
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
                            animImages[counter] = loadImage(replaceSubstring(new StringBuffer().append("/").append(ImageFiles.imageFileNames[counter]).toString(), ".png", ".dat"));
                        } catch (Exception ex5) {
                            logError("   error animation image");
                        }
                    }
                }
            }
            for (int i2 = 0; i2 < actorCount; i2++) {
                if (sprites[i2] != null && sprites[i2].anim != null && sprites[i2].animId == i) {
                    sprites[i2].images = new Image[af.imageIds.length];
                    for (int i3 = 0; i3 < af.imageIds.length; i3++) {
                        sprites[i2].images[i3] = animImages[af.imageIds[i3]];
                    }
                }
            }
            for (int i2 = 0; i2 < drawCount; i2++) {
                if (actors[i2] != null && actors[i2].anim != null && actors[i2].animId == i) {
                    actors[i2].images = new Image[af.imageIds.length];
                    for (int i3 = 0; i3 < af.imageIds.length; i3++) {
                        actors[i2].images[i3] = animImages[af.imageIds[i3]];
                    }
                }
            }
        }
    }

    /**
     * Replaces every occurrence by splitting on substring1 and joining the parts with substring2,
     * so "/a.png" splits into "/a" and "" and becomes "/a.dat".
     */
    private static String replaceSubstring(String src, String substring1, String substring2) {
        int i = 0;
        StringList parts = splitString(src, substring1);
        StringBuffer tmp = new StringBuffer();
        while (i < parts.size) {
            tmp.append(parts.get(i));
            if (i != parts.size - 1) {
                tmp.append(substring2);
            }
            i++;
        }
        return tmp.toString();
    }

    /**
     * Returns the text before each separator, then the remainder; with no separator it returns one
     * part, and a trailing separator adds an empty last part.
     */
    private static StringList splitString(String src, String separator) {
        StringList parts = new StringList();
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
     * Caches by the same index used in Resources.resourcePaths and loads the ".dat" form of that
     * path; later calls return the cached object.
     */
    private static Image getImage(int index) {
        if (imageCache[index] == null) {
            try {
                imageCache[index] = loadImage(replaceSubstring(Resources.resourcePaths[index], ".png", ".dat"));
            } catch (Exception ex) {
                logError(new StringBuffer().append("!!! ").append(Resources.resourcePaths[index]).toString());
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
            sprites[i].reset2();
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
     * Loads animation i and its images before spawning. A pooled sprite takes the next slot below
     * freeIndex, is activated and counted in pendingCount, and the result of spawnFrom is
     * returned. Otherwise a new Actor outside the pool is spawned with the current freeIndex and
     * returned.
     */
    public static Actor createSprite(int i, int i2, boolean pooled) {
        Actor actor;
        getAnimation(i);
        loadAnimImages(i, false);
        if (pooled) {
            freeIndex--;
            actor = sprites[freeIndex].spawnFrom(freeIndex, i, i2);
            sprites[freeIndex].activate();
            pendingCount++;
        } else {
            actor = new Actor();
            actor.spawnFrom(freeIndex, i, i2);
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
            if (id == sprites[i].id) {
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
            sprites[i].reset2();
            sprites[i].index = flagValue;

            sprites[i].setFlag(28, true);
        } else {
            for (int k = i; k < actorCount && i < actorCount; k++) {
                if (sprites[k].index > -1) {
                    sprites[k + 1].index--;
                    sprites[k].index = -1;
                    sprites[k].reset2();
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
            if (s.anim != null && (s.anim.flags & 1) == 0) {
                actors[drawCount] = s;
                drawCount++;
            }
        }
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
        dis.skip((long) offset);
        return dis;
    }

    /**
     * Entry size is its end offset minus the previous one: ends of 120 and 300 give 180. It reads
     * the table left by the latest openAnimStream, which must be for the same file.
     */
    private static int getAnimSize(int i) {
        int offset = 0;
        if (i > 0) {
            offset = readUnsignedBytes(resourceIndex, (i - 1) * 6, 4);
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
                dis = openAnimStream(Resources.resourcePaths[114], i);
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
     * Records the song id and loop count even when sound is off. Then it loads the player,
     * restarts it and applies the loop count.
     */
    private static void playSound(int id, int loops) {
        if (id < 0) {
            return;
        }
        loopCount = loops;
        currentSongId = id;
        if (soundEnabled && !soundDisabled) {
            if (players == null) {
                try {
                    // Opening entry 0 only reads the sound file's entry table, so resourceCount
                    // gives the number of player slots.
                    DataInputStream dis = openAnimStream(Resources.resourcePaths[114], 0);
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
        // Keys pressed so far are added to heldKeys before every other key tracker is cleared;
        // keyStates must have at least 32 entries.
        heldKeys |= keysPressed;
        lastKeys = 0;
        doubleTapKeys = 0;
        keysPressed = 0;
        keysHeld = 0;
        tapFrames = 0;
        lastKey2 = 0;
        for (int i = 0; i < 32; i++) {
            keyStates[i] = 0;
        }
    }

    /**
     * Returns 0 after resetKeys until lastKey2 is set again.
     */
    private static int getLastKey() {
        return lastKey2;
    }

}
