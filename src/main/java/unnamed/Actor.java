/*
 * Runs every scene object: each Actor is filled from a level record by loadFromLevel or created at
 * run time by spawnFrom, then think is called each tick and render draws it, with kind choosing
 * the behaviour in both. Kinds 0 to 3 form a trigger network: executeAction starts one, it plays a
 * keyed timeline, runs a script, tests a trigger zone or shows a choice prompt, and when done it
 * starts the actor named in its links array. The hero (kind 4) reads keys in handleInput, drives
 * its motion through the shared static phase, and in checkHits reacts to each collectible or
 * hazard kind it overlaps. Kinds 5 to 31 hide themselves once they trail far enough behind the
 * hero, some after extra steps such as homing in or finishing an animation. State is shared mainly
 * through GameCanvas statics and the flags word, which setFlag mirrors into
 * GameCanvas.spriteStates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene actor whose behaviour depends on kind. x and y are world positions (render subtracts
 * cameraX and cameraY from them); baseY holds a second y that getHitBox uses. Kind 4 is bound as
 * GameCanvas.hero.
 */
public final class Actor extends SpriteState implements GameListener {
    /**
     * Partner for flag 0x10 and 0x40 changes: setFlag sets the same bit on it, and any 0x40 change
     * drops this reference.
     */
    public Actor linked;
    public short timer;
    /**
     * Hit count for kind 26 actors, raised by checkHits; stages 1 and 2 play that action, and
     * stage 3 resets the count to 0 and hides the actor.
     */
    public int stage = 0;
    /**
     * Shared by all actors: checkHits sets it on any hero collision, and runWalkPhase clears it
     * when an offsetsB sequence reaches its third step.
     */
    public static boolean attacked = false;
    /**
     * Hero motion state read by runAttackPhase and runWalkPhase. It is a static of this class and
     * separate from GameCanvas.phase, which think and setFlag test.
     */
    public static int phase = 0;
    /**
     * Indexes GameCanvas.animations and selects the branch taken in think, executeAction and
     * checkHits; loadFromLevel keeps it in 0..255.
     */
    public int kind;
    /**
     * Bit set read with hasFlag. In the shown code 0x1 mirrors the sprite and its motion, 0x2 is
     * passed to paint, 0x8 parks think after the animation update, 0x10 or 0x40 hide the actor
     * from think and render, 0x20 lets a trigger rearm, and 0x80 skips the animation update.
     */
    public int flags = 0;
    /**
     * Sprite ids, or for kind 3 string ids, read from the level record. Slots 0 and 1 name the
     * watched and the started actor, and a negative entry means none.
     */
    public short[] links;
    /**
     * homeX, homeY and startY keep the position read at load time; copyFrom hands them to spawned
     * actors.
     */
    public int homeX;
    public int homeY;
    public int startY;
    /**
     * Slot in GameCanvas.sprites and GameCanvas.spriteStates. Triggers store it in target, and
     * setFlag mirrors flags only for ids below frameDefCount.
     */
    public int index;
    /**
     * When depth sorting is on, bit 0 is ORed into every action, and a zero mode then skips
     * loadMotion.
     */
    public int mode;
    public int scale = 1;
    /**
     * -1 means the trigger is armed. A fired trigger stores the started actor's index (actions 0
     * and 1) or its own action (action 3), which blocks firing again until flag 0x20 resets it.
     */
    public int target = -1;
    /**
     * Set to a 1 by 1 box at the origin when the animation has engine flag 2.
     */
    public short[] hitBox = new short[4];
    /**
     * Scratch result of getCurrentBox, overwritten on each call.
     */
    public short[] currentBox = new short[4];
    /**
     * Zone corners left, top, right, bottom relative to x and baseY, copied from
     * GameCanvas.frameRects.
     */
    public short[] localBox = new short[4];
    /**
     * Copied from GameCanvas.frameHitBoxes, or all -1 for spawned actors.
     */
    public short[] hitBox0 = new short[4];
    /**
     * Scratch result of getHitBox. Each actor owns its own array, so two actors' boxes can be
     * compared without copying.
     */
    public short[] worldBox = new short[4];
    /**
     * velX, velY, velZ and tmpY come from loadMotion's per-action table; applyEvents also writes
     * the timeline's per-tick step into velX and velY.
     */
    public int velX;
    public int velY;
    public int velZ;
    public int tmpX;
    public int tmpY;
    public int tmpZ;
    /**
     * Two-byte id from the level record, matched against GameCanvas.scriptIds and against timeline
     * actor ids.
     */
    public int lane;
    /**
     * Current key index into this actor's timeline track; beginCharge resets it to 0 and
     * applyEvents only moves it forward.
     */
    public int counter = 0;
    /**
     * Marks actors created when a kind 26 actor is hit.
     */
    public boolean spawned;
    /**
     * Last roll from randomRange(0, 100); 80 or below spawns a collectible, anything above spawns
     * a bonus.
     */
    public static int lastRoll = 0;

    /**
     * Reads the record that starts two bytes after frameOffsets[id] in sceneData: kind, action,
     * four flag bytes, one skipped byte, a link byte count, then x, y and lane as two bytes each,
     * 16 skipped bytes and the two-byte link ids. GameCanvas.animations and animImages must
     * already be loaded, since both are indexed here.
     */
    public final void loadFromLevel(final int id) {
        this.index = id;
        final byte[] sd = GameCanvas.sceneData;
        int rp = GameCanvas.frameOffsets[id] + 2;
        this.kind = sd[rp++];
        // Java bytes are signed, so a stored kind of 200 reads as -56 and adding 256 restores 200.
        if (this.kind < 0) {
            this.kind += 128 + 128;
        }
        this.engine = GameCanvas.animations[this.kind];
        // The Image objects come from the shared GameCanvas.animImages table through the
        // animation's image ids, so actors of one kind draw the same images.
        this.images = new Image[engine.imageIds.length];
        for (int i = 0; i < engine.imageIds.length; i++) {
            images[i] = GameCanvas.animImages[engine.imageIds[i]];
        }
        // Held until the end, where setAction applies it after engine and images are assigned.
        final byte curAction = sd[rp++];
        this.flags = GameCanvas.readUnsignedBytes(sd, rp, 4); rp += 4;
        rp++;
        // The stored value is a byte count and each link takes two bytes, so 6 gives three links.
        final int linkCount = sd[rp++] >> 1;
        this.x = GameCanvas.readUnsignedBytes(sd, rp, 2);
        this.homeX = this.x;
        rp += 2;
        this.baseY = GameCanvas.readUnsignedBytes(sd, rp, 2);
        this.homeY = this.baseY;
        rp += 2;
        // y is the drawn position and baseY the anchor that getHitBox uses; both start at the
        // stored y.
        this.y = this.baseY;
        this.startY = this.y;
        this.lane = GameCanvas.readUnsignedBytes(sd, rp, 2); rp += 2;
        // Sixteen bytes of the record are not read here.
        rp += 16;

        // A count of 0 gives an empty array, and getLinked then returns null for every slot.
        this.links = new short[linkCount];
        for (int i = 0; i < linkCount; i++) {
            links[i] = (short) GameCanvas.readUnsignedBytes(sd, rp, 2);
            rp += 2;
        }
        // frameRects and frameHitBoxes hold four shorts per id, so id << 2 is id * 4; id 3 copies
        // entries 12 to 15.
        System.arraycopy(GameCanvas.frameRects, id << 2, localBox, 0, 4);
        System.arraycopy(GameCanvas.frameHitBoxes, id << 2, hitBox0, 0, 4);
        this.target = -1;
        super.setAction(curAction, true, true);
        // Animations with engine flag 2 get a fixed 1 by 1 hitBox at the origin.
        if ((engine.flags & 2) != 0) {
            hitBox[0] = 0;
            hitBox[1] = 0;
            hitBox[2] = 1;
            hitBox[3] = 1;
        }
    }

    /**
     * Builds a run-time actor with no level record: the animation comes from aniIdx, and links,
     * localBox and hitBox0 are fresh arrays of -1, so getLinked returns null for every slot.
     * Returns this so the call can be chained.
     */
    public final Actor spawnFrom(final int id, final int aniIdx, final int curAction) {
        this.index = id;
        this.kind = aniIdx;
        this.engine = GameCanvas.animations[aniIdx];
        this.images = new Image[engine.imageIds.length];
        for (int i = 0; i < engine.imageIds.length; i++) {
            images[i] = GameCanvas.animImages[engine.imageIds[i]];
        }
        this.links = new short[]{-1, -1, -1, -1};
        // With all four offsets at -1, getHitBox yields a zero-size box at (x - 1, baseY - 1).
        this.localBox = new short[]{-1, -1, -1, -1};
        this.hitBox0 = new short[]{-1, -1, -1, -1};
        this.target = -1;
        super.setAction(curAction, true, true);
        if ((engine.flags & 2) != 0) {
            hitBox[0] = 0;
            hitBox[1] = 0;
            hitBox[2] = 1;
            hitBox[3] = 1;
        }

        return this;
    }

    /**
     * Returns the actor to an empty state for reuse. target ends at 0 rather than -1;
     * loadFromLevel and spawnFrom both set it back to -1.
     */
    public final void clear() {
        this.linked = null;
        // The loop bound is localBox's length, four on both load paths; localBox itself is not
        // zeroed.
        for (int i = 0; i < localBox.length; i++) {
            hitBox0[i] = 0;
            worldBox[i] = 0;
            hitBox[i] = 0;
            currentBox[i] = 0;
        }
        this.index = 0;
        this.tmpX = 0;
        this.tmpY = 0;
        this.tmpZ = 0;
        this.counter = 0;
        this.mode = 0;
        this.flags = 0;
        this.scale = 1;
        this.homeX = 0;
        this.homeY = 0;
        this.startY = 0;
        this.links = null;
        this.target = 0;
        this.finished = false;
        // reset runs while engine and images are still set; they are nulled just after.
        reset();
        this.engine = null;
        this.images = null;
        this.looping = true;
        this.disabled = false;
        this.x = 0;
        this.baseY = 0;
        this.y = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
    }

    /**
     * True when any bit of the mask is set, so hasFlag(80) is true if either 0x10 or 0x40 is set.
     */
    public final boolean hasFlag(final int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears the bits of flag, mirrors the whole word into GameCanvas.spriteStates, and
     * for masks holding 0x10 or 0x40 also updates the linked actor and the draw list.
     */
    public final void setFlag(final int flag, final boolean turnOn) {
        if (turnOn) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
        // Only level-defined ids have a spriteStates slot, and nothing is mirrored while
        // GameCanvas.phase is 24.
        if (this.index >= 0 && this.index < GameCanvas.frameDefCount) {
            if (GameCanvas.phase != 24) {
                GameCanvas.spriteStates[this.index] = this.flags;
            }
        }
        // The linked actor always gets the bit set, even when turnOn is false, and the call goes
        // on along that actor's own link.
        if ((flag & 0x10) != 0 || (flag & 0x40) != 0) {
            if (this.linked != null) {
                this.linked.setFlag(flag, true);
                // Any change to 0x40 ends the link here, so later changes no longer reach that
                // actor.
                if ((flag & 0x40) != 0) {
                    this.linked = null;
                }
            }
            // The draw list is rebuilt whenever a mask holding 0x10 or 0x40 is applied, whether or
            // not a bit actually changed.
            GameCanvas.rebuildDrawList();
        }
    }

    /**
     * Kind 3 start: opens the choice prompt with links[0] and the strings named by links 1, 2, 4,
     * 6 and 8; tryActivate later maps the answer onto slots 3, 5, 7 and 9.
     */
    private void submitInput() {
        GameCanvas.getInstance().showChoices(links[0], GameCanvas.getString(links[1]), GameCanvas.getString(links[2]), GameCanvas.getString(links[4]), GameCanvas.getString(links[6]), GameCanvas.getString(links[8]));
    }

    /**
     * Polled by think each tick while flag 0x8 is clear, and does nothing while the prompt is
     * open. Once it closes, the actor parks itself with 0x8 and starts the actor for choiceIndex:
     * 0 uses slot 3, 1 slot 5, 2 slot 7, 3 slot 9. Any other index, or an empty slot, starts
     * nothing but still parks it.
     */
    private void tryActivate() {
        if (!GameCanvas.choiceActive) {
            Actor child = null;
            this.setFlag(8, true);
            switch (GameCanvas.getInstance().choiceIndex) {
                case 0:
                    if ((child = this.getLinked(3)) != null) {
                        child.executeAction();
                        break;
                    }
                    break;
                case 1:
                    if ((child = this.getLinked(5)) != null) {
                        child.executeAction();
                        break;
                    }
                    break;
                case 2:
                    if ((child = this.getLinked(7)) != null) {
                        child.executeAction();
                        break;
                    }
                    break;
                case 3:
                    if ((child = this.getLinked(9)) != null) {
                        child.executeAction();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Kind 2 start: evaluates the trigger once, at once, unless the hero has flag 0x4; later
     * checks come from think.
     */
    private void updateAi() {
        if (!GameCanvas.hero.hasFlag(4)) {
            updateBehavior();
        }
    }

    /**
     * Trigger logic chosen by this actor's action: 0 fires on overlap, 1 on overlap plus key mask
     * 144, 2 at once, and 3 when a flag bit of another actor is set. The started actor is
     * links[1]; links[0] is the one watched, and for actions 0 and 1 it defaults to the hero.
     */
    private void updateBehavior() {
        Actor other = null;
        switch (this.getAction()) {
            case 0:
                if ((other = this.getLinked(0)) == null) {
                    other = GameCanvas.hero;
                }
                // While target is set the trigger only waits to rearm: with flag 0x20 it clears
                // target once the boxes stop overlapping.
                if (this.target != -1) {
                    if ((hasFlag(32)) && !overlaps(this.getHitBox(), other.getHitBox())) {
                        this.target = -1;
                        break;
                    }
                } else if (overlaps(this.getHitBox(), other.getHitBox()) && (other = this.getLinked(1)).hasFlag(8) && this.target == -1) {
                    // Fires only when links[1] is parked with flag 0x8, so a running target is not
                    // restarted. A target moved off its anchor is snapped to this trigger's baseY
                    // with its horizontal speed cleared before it starts.
                    if (other.y != other.baseY) {
                        other.y = this.baseY;
                        other.velX = 0;
                    }
                    other.executeAction();
                    this.target = other.index;
                }
                break;

            case 1:
                if ((other = this.getLinked(0)) == null) {
                    other = GameCanvas.hero;
                }
                // Ignored while GameCanvas.running is set; keys are reset after firing, so one
                // press starts the target once.
                if (!GameCanvas.running && overlaps(this.getHitBox(), other.getHitBox()) && GameCanvas.isKeyPressed(144)) {
                    // Here the target starts before its y is snapped, the reverse of the order in
                    // action 0.
                    if ((other = this.getLinked(1)).hasFlag(8) && this.target == -1) {
                        other.executeAction();
                        if (other.y != other.baseY) {
                            other.y = this.baseY;
                            other.velX = 0;
                        }
                        this.target = other.index;
                        GameCanvas.resetKeys();

                    } else if ((hasFlag(32))) {
                        // A press that cannot fire still clears target when flag 0x20 is set.
                        this.target = -1;

                    }

                    break;
                }
                break;

            case 2:
                other = null;
                // Parks this actor and starts links[1]; with target back at -1 it fires again only
                // after flag 0x8 is cleared, as executeAction does.
                if (this.target != this.getAction()) {
                    this.setFlag(8, true);
                    (other = this.getLinked(1)).executeAction();
                    this.target = -1;
                }
                break;

            case 3:
                if ((other = this.getLinked(0)) != null) {
                    if (this.target != this.getAction()) {
                        // links[3] is a bit number: with links[3] = 4 the test reads bit 0x10 of
                        // the watched actor's flags. Storing action 3 in target makes it fire once
                        // until flag 0x20 rearms it.
                        if ((other.flags & 1 << this.links[3]) != 0 && (other = this.getLinked(1)) != null) {
                            if (other.y != other.baseY) {
                                other.y = this.baseY;
                                other.velX = 0;
                            }
                            other.executeAction();
                            this.target = this.getAction();
                        }
                    } else if ((hasFlag(32))) {
                        this.target = -1;
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Kind 0 start: clears flag 0x8 so think calls advanceStep every tick, and rewinds the
     * timeline to step 0. timelineRunning stays true until the timeline ends, which keeps kind 2 actors
     * idle.
     */
    private void beginCharge() {
        int i = 0;
        int n = 0;
        this.setFlag(8, false);
        GameCanvas.timelineRunning = true;
        GameCanvas.stopped = false;
        GameCanvas.skipToEnd = false;
        GameCanvas.boneStep = 0;
        i = 0;
        // Scans every bone's actor list. currentBone becomes the last bone that lists this actor's
        // lane, and each listed actor, in all bones, gets its key index and motion reset.
        while (i < GameCanvas.boneCount) {
            n = 0;
            while (n < GameCanvas.boneActorCounts[i]) {
                if (GameCanvas.boneActorIds[i][n] == this.lane && GameCanvas.currentBone != i) {
                    GameCanvas.currentBone = i;
                }
                // This actor's own motion is zeroed too, once per list entry.
                this.tmpY = (this.velZ = (this.velY = (this.velX = 0)));
                Actor actor;
                // An entry whose actor has kind -1 or kind 4 is redirected to GameCanvas.hero.
                if ((actor = GameCanvas.findSprite(GameCanvas.boneActorIds[i][n])).kind == -1 || actor.kind == 4) {
                    actor = GameCanvas.hero;
                }
                actor.counter = 0;
                actor.tmpY = (actor.velZ = (actor.velY = (actor.velX = 0)));
                ++n;
            }
            ++i;
        }
        Actor k;
        // The camera follows the actor in links[0] when there is one.
        if ((k = this.getLinked(0)) != null) {
            GameCanvas.setCameraFocus(k, true);
        }
    }

    /**
     * Runs once per tick for a started kind 0 actor: applies one timeline step, or all remaining
     * ones when skipToEnd is set, and does nothing while GameCanvas.stopped is set. With a bone
     * length of 30 the timeline ends on the thirtieth call.
     */
    private void advanceStep() {
        if (!GameCanvas.stopped) {
            if (GameCanvas.skipToEnd) {
                while (GameCanvas.boneStep < GameCanvas.boneLengths[GameCanvas.currentBone]) {
                    this.applyEvents(GameCanvas.boneStep);
                    ++GameCanvas.boneStep;
                }
                // After a skip the camera moves to this actor instead of links[0].
                GameCanvas.setCameraFocus(this, true);
            } else if (GameCanvas.boneStep < GameCanvas.boneLengths[GameCanvas.currentBone]) {
                this.applyEvents(GameCanvas.boneStep);
                ++GameCanvas.boneStep;
            }
            // At the end the timeline stops itself with flag 0x8, clears timelineRunning and starts the
            // actor in links[1].
            if (GameCanvas.boneStep >= GameCanvas.boneLengths[GameCanvas.currentBone]) {
                this.setFlag(8, true);

                GameCanvas.timelineRunning = false;
                GameCanvas.skipToEnd = false;
                this.velX = (this.velY = 0);
                Actor actor;
                if ((actor = this.getLinked(1)) != null) {
                    actor.executeAction();
                    this.setFlag(8, true);
                }
            }
        }
    }

    /**
     * Applies timeline time keyId to each actor in the current bone: an actor snaps to a key whose
     * time equals keyId and otherwise steps linearly toward its next key.
     */
    private void applyEvents(final int keyId) {
        // Action 1 of the timeline actor keeps a screen shake running for the whole timeline;
        // action 0 stops it.
        if (this.getAction() == 1) {
            if (!GameCanvas.shakeActive) {
                GameCanvas.startShake(1);
            }
        } else if (this.getAction() == 0) {
            GameCanvas.stopShake();
        }
        for (int i = 0; i < GameCanvas.boneActorCounts[GameCanvas.currentBone]; ++i) {
            final short actorID = GameCanvas.boneActorIds[GameCanvas.currentBone][i];
            Actor actor;
            // Entries naming an actor of kind -1 or 4 drive the hero.
            if ((actor = GameCanvas.findSprite(actorID)).kind == -1 || actor.kind == 4) {
                actor = GameCanvas.hero;
            }
            if (actor != null) {
                // Kind 0 actors get an extra animation update for every step.
                if (actor != null && actor.kind == 0) {
                    actor.update();
                }
                final byte[] boneData = GameCanvas.boneData[GameCanvas.currentBone][i];
                final int keyCount = boneData.length / 10;
                // each key frame is 10 bytes: time, action, x, y, flag byte
                while (true) {
                    // counter is this actor's current key index and only moves forward. Each pass
                    // advances it by one while keyId has reached the next key's time and is not
                    // past the last key; before the first key's time the actor is left as it is.
                    final int base = actor.counter * 10;
                    // At a key: bit 0 of byte 9 sets mirroring (flag 0x1), bit 1 sets flag 0x10,
                    // bytes 2 and 3 give the action and bytes 5 to 8 the position, with y and
                    // baseY both taking the key's y. Byte 4 is not read.
                    if (keyId == GameCanvas.readShortAt(boneData, base + 0)) {
                        final byte readByteAt = GameCanvas.readByteAt(boneData, base + 9);
                        actor.setFlag(1, (readByteAt & 0x1) != 0x0);
                        actor.setFlag(16, (readByteAt & 0x2) != 0x0);
                        actor.setAction(GameCanvas.readShortAt(boneData, base + 2), true, true);
                        actor.x = GameCanvas.readShortAt(boneData, base + 5);
                        actor.y = GameCanvas.readShortAt(boneData, base + 7);
                        actor.baseY = actor.y;
                    } else if (keyId <= GameCanvas.readShortAt(boneData, boneData.length - 10 + 0) && (keyId <= GameCanvas.readShortAt(boneData, base + 0) || keyId >= GameCanvas.readShortAt(boneData, base + 0 + 10))) {
                        if (keyId >= GameCanvas.readShortAt(boneData, base + 0 + 10)) {
                            ++actor.counter;
                            continue;
                        }
                        break;
                    }
                    // Between keys the step is the distance to the next key divided by the ticks
                    // between them, truncated. Keys at time 10 (x 0) and 14 (x 10) give stepX 2:
                    // ticks 10 to 13 each add 2, reaching 8, and tick 14 snaps to 10. A key tick
                    // also takes a step, since the snap falls through to this block.
                    if (actor.counter < keyCount - 1) {
                        final short w = GameCanvas.readShortAt(boneData, base + 5 + 10);
                        final short h = GameCanvas.readShortAt(boneData, base + 7 + 10);
                        final int stepCount = GameCanvas.readShortAt(boneData, base + 0 + 10) - GameCanvas.readShortAt(boneData, base + 0);
                        final short curW = GameCanvas.readShortAt(boneData, base + 5);
                        final short curH = GameCanvas.readShortAt(boneData, base + 7);
                        final int stepX = (w - curW) / stepCount;
                        final int stepY = (h - curH) / stepCount;
                        actor.x += stepX;
                        actor.y += stepY;
                        // baseY stays at the current key's y while y moves, so
                        // getHitBox, which reads baseY, keeps the key position until the next
                        // key is reached.
                        actor.baseY = curH;
                        // Only the timeline's own actor records the step as its speed.
                        if (actor == this) {
                            this.velX = stepX;
                            this.velY = stepY;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Kind 1 start. The executing guard keeps a second script from starting while one runs. When no
     * scriptIds entry matches lane, scriptIndex keeps its earlier value.
     */
    private void beginPhase() {
        if (!GameCanvas.executing) {
            // Clearing 0x8 makes think call finishStep each tick until the script ends.
            this.setFlag(8, false);
            GameCanvas.executing = true;
            GameCanvas.commandIndex = 0;
            // The first matching scriptIds entry wins.
            for (int i = 0; i < GameCanvas.scriptIds.length; ++i) {
                if (GameCanvas.scriptIds[i] == this.lane) {
                    GameCanvas.scriptIndex = i;
                    break;
                }
            }
            if (GameCanvas.scriptIndex >= 0) {
                GameCanvas.startScript(GameCanvas.scriptIndex, this.lane);
            }
        }
    }

    /**
     * Steps the running script every tick. Once the script clears executing, the actor in links[0]
     * is started (never the hero) and this actor goes idle.
     */
    private void finishStep() {
        GameCanvas.stepScript();
        if (!GameCanvas.executing) {
            Actor actor;
            if ((actor = this.getLinked(0)) == null) {
                actor = GameCanvas.hero;
            }
            if (actor == null) {
                return;
            }
            if (actor != GameCanvas.hero) {
                actor.executeAction();
            }
            this.target = -1;
            this.setFlag(8, true);

        }
    }

    /**
     * Starts the actor whose id is lane and the script matching lane. findSprite(lane) must
     * return an actor.
     */
    public final void lockOn(final int lane) {
        this.setFlag(8, true);
        for (int i = 0; i < GameCanvas.scriptIds.length; ++i) {
            if (GameCanvas.scriptIds[i] == lane) {
                GameCanvas.scriptIndex = i;
                break;
            }
        }
        final Actor spriteById = GameCanvas.findSprite(lane);
        spriteById.executeAction();
        // executing is set only after the start, so a kind 1 actor at lane still passes
        // beginPhase's guard; commandIndex is then reset to 0 again.
        GameCanvas.executing = true;
        GameCanvas.commandIndex = 0;
        this.target = spriteById.index;
        if (GameCanvas.scriptIndex >= 0) {
            // startScript receives this actor's own lane, not the lane argument.
            GameCanvas.startScript(GameCanvas.scriptIndex, this.lane);
        }
    }

    /**
     * Moves localBox into world space using x and baseY rather than the drawn y: localBox {-8,
     * -16, 8, 0} at x 100, baseY 200 gives {92, 184, 108, 200}. Values are cast to short, and the
     * same array comes back on every call.
     */
    private short[] getHitBox() {
        this.worldBox[0] = (short) (this.localBox[0] + this.x);
        this.worldBox[1] = (short) (this.localBox[1] + this.baseY);
        this.worldBox[2] = (short) (this.localBox[2] + this.x);
        this.worldBox[3] = (short) (this.localBox[3] + this.baseY);
        return this.worldBox;
    }

    /**
     * Box of the current frame: measureHeight(i, mirrored) gives corner i of the frame, offset by
     * x and the drawn y. checkHits compares these boxes, not the getHitBox ones.
     */
    private short[] getCurrentBox() {
        this.currentBox[0] = (short) (super.measureHeight(0, this.hasFlag(1)) + this.x);
        this.currentBox[1] = (short) (super.measureHeight(1, this.hasFlag(1)) + this.y);
        this.currentBox[2] = (short) (super.measureHeight(2, this.hasFlag(1)) + this.x);
        this.currentBox[3] = (short) (super.measureHeight(3, this.hasFlag(1)) + this.y);
        return this.currentBox;
    }

    /**
     * Both arrays hold left, top, right, bottom, and the inherited intersects does the test.
     */
    private boolean overlaps(final short[] boxA, final short[] boxB) {
        return intersects(boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1], boxB[2], boxB[3]);
    }

    /**
     * links and localBox are shared, not copied, so a change to either array shows in both actors.
     */
    private void copyFrom(final Actor actor) {
        this.x = actor.x;
        this.baseY = actor.baseY;
        this.y = actor.y;
        this.homeX = actor.homeX;
        this.homeY = actor.homeY;
        this.startY = actor.startY;
        this.links = actor.links;
        this.localBox = actor.localBox;
    }

    /**
     * Spawns a sprite of spawnKind playing action and places it at this actor's position, sharing
     * links and localBox through copyFrom; the hero uses it for the short-lived kinds 27 to 31.
     */
    private void linkTo(final int spawnKind, final int action) {
        final Actor actor = GameCanvas.createSprite(spawnKind, action, true);
        actor.copyFrom(this);
    }

    /**
     * Changes the action and reloads per-action motion when force is set or the action after
     * setAction differs from the one asked for. With depth sorting, mode bit 0 is ORed in, so
     * action 4 with mode 1 plays action 5, and motion reloads only for a nonzero mode.
     */
    public final void setState(int action, final boolean force) {
        if (GameCanvas.useDepthSort) {
            if ((this.mode & 0x1) != 0x0) {
                action |= 0x1;
            }
            super.setAction(action, force, true);
            if (force || this.getAction() != action) {
                if (this.mode != 0) {
                    this.loadMotion();
                }
            }
        } else {
            super.setAction(action, force, true);
            if (force || this.getAction() != action) {
                this.loadMotion();
            }
        }
    }

    /**
     * frameBytes holds five bytes per action: a mask, then velX, velY, velZ and tmpY, so action 3
     * reads bytes 15 to 19. A value is loaded only when its mask bit (0x1, 0x2, 0x4, 0x8) is set;
     * otherwise the old value stays.
     */
    private void loadMotion() {
        final byte[] frameBytes = this.engine.frameBytes;
        final int n = this.getAction() * 5;
        final byte b;
        if (((b = frameBytes[n]) & 0x1) != 0x0) {
            this.velX = frameBytes[n + 1];
            // A mirrored actor moves the other way horizontally.
            if (this.hasFlag(1)) {
                this.velX = -this.velX;
            }
        }
        if ((b & 0x2) != 0x0) {
            this.velY = frameBytes[n + 2];
        }
        if ((b & 0x4) != 0x0) {
            this.velZ = frameBytes[n + 3];
        }
        if ((b & 0x8) != 0x0) {
            this.tmpY = frameBytes[n + 4];
        }
        if (!GameCanvas.useDepthSort && (this.mode & 0x0) != 0x0) {
            if ((b & 0x2) != 0x0) {
                this.velY = -this.velY;
            }
            if ((b & 0x8) != 0x0) {
                this.tmpY = -this.tmpY;
            }
        }
    }

    /**
     * Resolves a links slot to GameCanvas.sprites; returns null for a null array, a slot past the
     * end, or a negative id such as the -1 entries of spawned actors.
     */
    private Actor getLinked(final int slot) {
        if (this.links != null && slot < this.links.length) {
            final short id;
            if ((id = this.links[slot]) >= 0) {
                return GameCanvas.sprites[id];
            }
            return null;
        }
        return null;
    }

    /**
     * Only a kind 4 actor registers itself, and a later kind 4 actor calling this replaces the
     * earlier one.
     */
    public final void bindHero() {
        switch (this.kind) {
            case 4:
                GameCanvas.hero = this;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the actor: clears the park and hide bits, then runs the start step for its kind.
     * Kinds 0 to 3 begin a timeline, a script, a trigger check or a choice prompt; other kinds are
     * only unhidden and unparked.
     */
    private void executeAction() {
        // 92 is 0x40 | 0x10 | 0x08 | 0x04. Because it holds 0x10 and 0x40, setFlag also sets all
        // four bits on the linked actor, hiding and parking it, then drops that link and rebuilds
        // the draw list.
        this.setFlag(92, false);
        switch (this.kind) {
            case 0:
                this.beginCharge();
                return;
            case 1:
                this.beginPhase();
                return;
            case 2:
                this.updateAi();
                return;
            case 3:
                this.submitInput();
                break;
            default:
                break;
        }
    }

    /**
     * Hero collision pass over the first drawCount entries of GameCanvas.actors, comparing current
     * frame boxes. Only kinds 5 to 26 and 32 are tested, so kinds 0 to 4 and 27 to 31 never
     * collide.
     */
    private void checkHits() {
        final int drawCount = GameCanvas.drawCount;
        for (int i = 0; i < drawCount; ++i) {
            final Actor actor = GameCanvas.actors[i];
            if ((actor.kind == 8 || actor.kind == 10 || actor.kind == 9 || actor.kind == 14 || actor.kind == 13 || actor.kind == 11 || actor.kind == 15 || actor.kind == 12 || actor.kind == 16 || actor.kind == 32 || actor.kind == 24 || actor.kind == 22 || actor.kind == 5 || actor.kind == 7 || actor.kind == 19 || actor.kind == 18 || actor.kind == 17 || actor.kind == 25 || actor.kind == 23 || actor.kind == 6 || actor.kind == 26 || actor.kind == 20 || actor.kind == 21) && this.overlaps(this.getCurrentBox(), actor.getCurrentBox())) {
                // Every hit sets attacked; each kind except 20, 21 and 26 also restarts the hero's
                // move in phase 99 from step 0.
                attacked = true;
                if (actor.kind != 26 && actor.kind != 20 && actor.kind != 21) {
                    phase = 99;
                    GameCanvas.dialogPadding = 0;
                    GameCanvas.fallTicks = 0;
                    GameCanvas.comboLabelFrame = 0;
                }
                // Kinds 8 to 16 make the hero play a reaction picked from the active modes, then
                // give the struck actor an action from randomRange(2, 5); think hides those kinds
                // once an action 2 to 5 finishes.
                if (actor.kind == 8 || actor.kind == 10 || actor.kind == 14 || actor.kind == 11 || actor.kind == 13 || actor.kind == 15 || actor.kind == 9 || actor.kind == 16 || actor.kind == 12) {
                    // With skipIntro set, bombHeld or blinking alone drops skipIntro instead of
                    // playing a reaction, and the others wait for the current animation.
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.bombHeld) {
                            GameCanvas.skipIntro = false;
                        } else if (GameCanvas.actionHeld && !GameCanvas.blinking && !GameCanvas.confirmed) {
                            this.setAction(28, false, true);
                        } else if (GameCanvas.confirmed && !GameCanvas.actionHeld && !GameCanvas.blinking) {
                            this.setAction(29, false, true);
                        } else if (GameCanvas.blinking && !GameCanvas.actionHeld && !GameCanvas.confirmed) {
                            GameCanvas.skipIntro = false;
                        } else if (!GameCanvas.dashHeld && !GameCanvas.boosting && !GameCanvas.windmillActive) {
                            this.setAction(23, false, false);
                        }
                    } else if (GameCanvas.bombHeld) {
                        // Without skipIntro the reactions are forced restarts: 9 for bomb, 10 for
                        // action, 20 for confirmed, 17 for blinking, else 2 when no timed mode is
                        // running.
                        this.setAction(9, true, true);
                    } else if (GameCanvas.actionHeld && !GameCanvas.blinking && !GameCanvas.confirmed) {
                        this.setAction(10, true, true);
                    } else if (GameCanvas.confirmed && !GameCanvas.actionHeld && !GameCanvas.blinking) {
                        this.setAction(20, true, true);
                    } else if (GameCanvas.blinking && !GameCanvas.actionHeld && !GameCanvas.confirmed) {
                        this.setAction(17, true, true);
                    } else if (!GameCanvas.dashHeld && !GameCanvas.boosting && !GameCanvas.windmillActive && !GameCanvas.waitingInput) {
                        this.setAction(2, true, false);
                    }
                    actor.setAction(GameCanvas.randomRange(2, 5), true, false);
                }
                // Per-kind effect. Kinds that change GameCanvas state skip the change while a
                // timed mode is running but still hide the struck actor with 0x40.
                switch (actor.kind) {
                    case 5: {
                        phase = 99;
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            GameCanvas.setState(2);
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 6: {
                        GameCanvas.stepCount = 0;
                        GameCanvas.dialogPadding = 0;
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            GameCanvas.setState(1);
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 7: {
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            GameCanvas.setState(4);
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    // Kinds 8 to 16 score in three groups: 8, 11 and 14 add 1 to baseScore and
                    // count in correctCount; 9, 12 and 15 add 3 and count in cursorX; 10, 13 and
                    // 16 add 10 and count in incorrectCount. Each also adds 1 to distance and
                    // spawns an effect kind from 27 to 31 at the hero.
                    case 8: {
                        ++GameCanvas.distance;
                        ++GameCanvas.correctCount;
                        ++GameCanvas.baseScore;
                        this.linkTo(28, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 9: {
                        ++GameCanvas.distance;
                        ++GameCanvas.cursorX;
                        GameCanvas.baseScore += 3;
                        this.linkTo(29, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 10: {
                        ++GameCanvas.distance;
                        ++GameCanvas.incorrectCount;
                        GameCanvas.baseScore += 10;
                        this.linkTo(27, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 11: {
                        ++GameCanvas.distance;
                        ++GameCanvas.correctCount;
                        ++GameCanvas.baseScore;
                        this.linkTo(27, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 12: {
                        ++GameCanvas.distance;
                        ++GameCanvas.cursorX;
                        GameCanvas.baseScore += 3;
                        this.linkTo(30, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 13: {
                        ++GameCanvas.distance;
                        ++GameCanvas.incorrectCount;
                        GameCanvas.baseScore += 10;
                        this.linkTo(28, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 14: {
                        ++GameCanvas.distance;
                        ++GameCanvas.correctCount;
                        ++GameCanvas.baseScore;
                        this.linkTo(31, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 15: {
                        ++GameCanvas.distance;
                        ++GameCanvas.cursorX;
                        GameCanvas.baseScore += 3;
                        this.linkTo(27, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 16: {
                        ++GameCanvas.distance;
                        ++GameCanvas.incorrectCount;
                        GameCanvas.baseScore += 10;
                        this.linkTo(29, GameCanvas.randomRange(0, 2));
                        continue;
                    }
                    case 17: {
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            GameCanvas.setState(3);
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 18: {
                        GameCanvas.dialogPadding = 0;
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            // An active skipIntro is spent here instead of entering state 8, and
                            // the move in phase 99 restarts.
                            if (GameCanvas.skipIntro) {
                                phase = 99;
                                GameCanvas.dialogPadding = 0;
                                GameCanvas.bombHeld = false;
                                GameCanvas.stepCount = 0;
                                GameCanvas.skipIntro = false;
                            } else {
                                GameCanvas.setState(8);
                            }
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 19: {
                        // This guard tests skipIntro where the other kinds test waitingInput.
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.skipIntro) {
                            GameCanvas.setState(6);
                        }
                        GameCanvas.dialogPadding = 0;
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 20: {
                        // With no mode active the hero walks again (phase 98); otherwise skipIntro
                        // is dropped unless windmill or dash is on. Either way the struck actor
                        // plays action 1, after which think hides it.
                        if (!GameCanvas.actionHeld && !GameCanvas.boosting && !GameCanvas.windmillActive && !GameCanvas.dashHeld && !GameCanvas.skipIntro) {
                            phase = 98;
                            GameCanvas.dialogPadding = 0;
                            actor.setState(1, true);
                            continue;
                        }
                        if (!GameCanvas.windmillActive && !GameCanvas.dashHeld) {
                            GameCanvas.skipIntro = false;
                        }
                        actor.setState(1, true);
                        continue;
                    }
                    case 21: {
                        // The move only ends when speedBonus is used up and trailEnd has reached
                        // comboTimer - 1.
                        if (GameCanvas.speedBonus <= 0) {
                            if (GameCanvas.trailEnd >= GameCanvas.comboTimer - 1) {
                                GameCanvas.dialogPadding = 0;
                                phase = 99;
                                continue;
                            }
                        }
                        continue;
                    }
                    case 22: {
                        actor.setFlag(64, true);
                        phase = 99;
                        continue;
                    }
                    case 23: {
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking && !GameCanvas.waitingInput) {
                            GameCanvas.setState(0);
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    // Spawns effect kind 29, then either spends skipIntro or enters state 5.
                    case 24: {
                        this.linkTo(29, GameCanvas.randomRange(0, 2));
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.attacking) {
                            if (GameCanvas.skipIntro) {
                                GameCanvas.skipIntro = false;
                            } else {
                                GameCanvas.setState(5);
                            }
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 25: {
                        if (!GameCanvas.dashHeld && !GameCanvas.windmillActive && !GameCanvas.waitingInput) {
                            if (GameCanvas.skipIntro) {
                                GameCanvas.skipIntro = false;
                            } else {
                                // randomizeSparks runs before state 7 is entered.
                                GameCanvas.randomizeSparks();
                                GameCanvas.setState(7);
                            }
                        }
                        actor.setFlag(64, true);
                        continue;
                    }
                    case 26: {
                        // Responds only while the hero walks (phase 98). Switching to phase 11
                        // plays the offsetsF bounce, and runAttackPhase returns to 98 only after
                        // it, so each bounce advances one stage.
                        if (phase == 98) {
                            phase = 11;
                            GameCanvas.dialogPadding = 0;
                            ++actor.stage;
                            if (actor.stage == 1) {
                                // Stage 1 rolls once: 80 or below spawns kind 8 plus a randomly
                                // chosen levelConfigs entry for the level, which is 1-based; above
                                // 80 spawns a random bonusTypes kind. The spawn starts on action 1
                                // at this actor's position.
                                lastRoll = GameCanvas.randomRange(0, 100);
                                if (lastRoll <= 80) {
                                    final Actor sprite = GameCanvas.createSprite(8 + GameTables.levelConfigs[GameCanvas.level - 1][GameCanvas.randomRange(4, 6)], 1, true);
                                    sprite.copyFrom(actor);
                                    sprite.spawned = true;
                                } else {
                                    final Actor bonus = GameCanvas.createSprite(GameCanvas.bonusTypes[GameCanvas.randomRange(0, 4)], 1, true);
                                    bonus.copyFrom(actor);
                                    bonus.spawned = true;
                                }
                                actor.setAction(actor.stage, true, false);
                                continue;
                            }
                            if (actor.stage == 2) {
                                actor.setAction(actor.stage, true, false);
                                continue;
                            }
                            // Stage 3 resets the actor found at this position to state 0, restarts
                            // the count and hides this actor.
                            if (actor.stage == 3) {
                                if (GameCanvas.findActorAt(actor) != null) {
                                    GameCanvas.findActorAt(actor).setState(0, true);
                                }
                                actor.stage = 0;
                                actor.setFlag(64, true);
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Per-tick entry point. Global pauses and hidden actors return first; otherwise the animation
     * advances, parked actors (flag 0x8) stop there, and the rest run the step for their kind.
     */
    public final void think() {
        if (GameCanvas.phase == 19) {
            return;
        }
        if (GameCanvas.dialogOpen) {
            return;
        }
        // During a fade only kind 1 actors go on, so scripts keep running.
        if (GameCanvas.fading && this.kind != 1) {
            return;
        }
        if (this.hasFlag(80)) {
            return;
        }
        // Flag 0x80 or a flipped sprite freezes the animation; parked actors still animate.
        if (!this.hasFlag(128) && !this.flipped) {
            this.update();
        }
        if (this.hasFlag(8)) {
            return;
        }
        switch (this.kind) {
            case 0: {
                GameCanvas.setCameraFocus(this, true);
                this.advanceStep();
                return;
            }
            case 1: {
                this.finishStep();
                return;
            }
            case 2: {
                if (GameCanvas.timelineRunning) {
                    return;
                }
                this.updateBehavior();
                return;
            }
            case 3: {
                this.tryActivate();
                break;
            }
            // Hero: movement and abilities first, then collisions against the position just set.
            // Key mask 32768 clears the key state.
            case 4: {
                this.handleInput();
                this.checkHits();
                if (GameCanvas.isKeyPressed(32768)) {
                    GameCanvas.resetKeys();
                    return;
                }
                break;
            }
            case 5: {
                this.despawnIfBehind();
                return;
            }
            case 6: {
                this.despawnIfBehind();
                return;
            }
            case 7: {
                this.despawnIfBehind();
                return;
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                this.despawnIfBehind();
                // Collectibles home in on the hero during a dash or while confirmed.
                if (GameCanvas.dashHeld || GameCanvas.confirmed) {
                    this.followPlayer();
                }
                // Actions 2 to 5 are the reactions set by checkHits; the collectible hides once
                // one finishes.
                switch (this.getAction()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        if (this.finished) {
                            this.setFlag(64, true);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 17: {
                this.despawnIfBehind();
                return;
            }
            case 18: {
                this.despawnIfBehind();
                return;
            }
            case 19: {
                this.despawnIfBehind();
                return;
            }
            case 20: {
                this.despawnIfBehind();
                switch (this.getAction()) {
                    case 1: {
                        if (this.finished) {
                            this.setFlag(64, true);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 21: {
                this.despawnIfBehind();
                return;
            }
            case 22: {
                this.despawnIfBehind();
                return;
            }
            case 23: {
                this.despawnIfBehind();
                return;
            }
            case 24: {
                this.despawnIfBehind();
                return;
            }
            case 25: {
                this.despawnIfBehind();
                return;
            }
            case 26: {
                this.despawnIfBehind();
                switch (this.getAction()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        this.despawnIfBehind();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            // Effect kinds spawned by linkTo hide when their animation finishes.
            case 27:
            case 28:
            case 29:
            case 30:
            case 31: {
                this.despawnIfBehind();
                if (this.finished) {
                    this.setFlag(64, true);
                    return;
                }
                break;
            }
            // Kind 32 runs these every tick while active, whether or not it was hit.
            case 32: {
                // bgLayer rises by one only while it equals level, up to 25, so on level 3 it goes
                // from 3 to 4 once.
                if (GameCanvas.level == GameCanvas.bgLayer && GameCanvas.bgLayer < 25) {
                    ++GameCanvas.bgLayer;
                }
                // Score is baseScore scaled by 100 + animFrame / 2 percent and kept as the level's
                // best if higher: baseScore 200 with animFrame 30 gives 200 * 115 / 100 = 230.
                if ((GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100 > GameCanvas.cellValues[GameCanvas.level - 1])) {
                    GameCanvas.cellValues[GameCanvas.level - 1] = (GameCanvas.baseScore * (100 + GameCanvas.animFrame / 2) / 100);
                }
                // The level's flag is set once the hero's y is at or above bonusActor's y.
                if (GameCanvas.hero.y <= GameCanvas.bonusActor.y) {
                    GameCanvas.flags[GameCanvas.level - 1] = true;
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Moves the actor toward the hero while its y lies strictly between cameraY and cameraY + 320,
     * the screen height render uses. Horizontal steps are 12 px per tick when dashing and 6
     * otherwise; downward steps use the same speeds, while upward steps are 1 px per tick.
     */
    private void followPlayer() {
        if (y > GameCanvas.cameraY) {
            if (y < GameCanvas.cameraY + 320) {
                if (y != GameCanvas.hero.y) {
                    if (y < GameCanvas.hero.y) {
                        if (GameCanvas.dashHeld) {
                            y += 12;
                        } else {
                            y += 6;
                        }
                    }
                    if (y > GameCanvas.hero.y) {
                        if (GameCanvas.dashHeld) {
                        }
                        y--;
                    }
                }
                if (x != GameCanvas.hero.x) {
                    if (x < GameCanvas.hero.x) {
                        if (GameCanvas.dashHeld) {
                            x += 12;
                        } else {
                            x += 6;
                        }
                    }
                    if (x > GameCanvas.hero.x) {
                        if (GameCanvas.dashHeld) {
                            x -= 12;
                        } else {
                            x -= 6;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides with 0x40 once y exceeds the hero's y by more than 200; setFlag then also drops the
     * link and rebuilds the draw list.
     */
    private void despawnIfBehind() {
        if (y > GameCanvas.hero.y + 200) {
            setFlag(64, true);
        }
    }

    /**
     * Hero motion state machine on the shared phase. 11 plays offsetsF and returns to 98, 98 runs
     * runWalkPhase, and 99 picks a motion by the first mode set: windmillActive, dashHeld, waitingInput,
     * actionHeld, boosting, fireHeld, bombHeld, else offsetsA.
     */
    private void runAttackPhase() {
        switch (phase) {
            case 11: {
                // Each tick adds the next offsetsF entry to y, indexed by dialogPadding, so a
                // six-entry table takes six ticks and then returns to phase 98.
                if (GameCanvas.dialogPadding < GameTables.offsetsF.length) {
                    y += GameTables.offsetsF[GameCanvas.dialogPadding];
                    GameCanvas.dialogPadding++;
                    // With skipIntro the alternate actions 14 and 22 replace 0 and 1, and they
                    // switch only when the current animation has finished.
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(14, false);
                        }
                    } else {
                        GameCanvas.hero.setState(0, true);
                    }

                    if (GameCanvas.dialogPadding == GameTables.offsetsF.length) {
                        if (GameCanvas.skipIntro) {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(22, false);
                            }
                        } else {
                            GameCanvas.hero.setState(1, true);
                        }
                        phase = 98;
                        GameCanvas.dialogPadding = 0;
                    }

                }
                break;
            }
            case 98: {
                runWalkPhase();
                break;
            }
            case 99: {
                // Fixed moves per tick: windmillActive -20, dash -35, action -17, boosting -22.
                if (GameCanvas.windmillActive) {
                    y -= 20;
                    GameCanvas.jumpHeld = true;
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(21, false);
                        }
                    } else {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(13, false);
                        }
                    }

                } else if (GameCanvas.dashHeld) {
                    y -= 35;
                    GameCanvas.jumpHeld = true;
                    if (GameCanvas.hero.finished) {
                        GameCanvas.hero.setState(11, false);
                    }
                } else if (GameCanvas.waitingInput) {

                    // offsetsC plays once; then waitingInput ends and the hero returns to phase 98
                    // on action 0.
                    if (GameCanvas.dialogPadding < GameTables.offsetsC.length) {

                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(0, false);
                        }
                        y += GameTables.offsetsC[GameCanvas.dialogPadding];
                        GameCanvas.dialogPadding++;
                    } else {
                        GameCanvas.hero.setState(5, true);
                        if (GameCanvas.dialogPadding == GameTables.offsetsC.length) {
                            phase = 98;
                            GameCanvas.dialogPadding = 0;
                        }
                    }
                    // scrolling stays true until the table's last entry has been applied.
                    if (GameCanvas.dialogPadding < GameTables.offsetsC.length) {
                        GameCanvas.scrolling = true;
                    } else if (GameCanvas.dialogPadding == GameTables.offsetsC.length) {
                        GameCanvas.scrolling = false;
                    } else if (GameCanvas.dialogPadding > GameTables.offsetsC.length) {
                        GameCanvas.jumpHeld = true;
                    } else {
                        GameCanvas.jumpHeld = false;
                    }
                    if (GameCanvas.dialogPadding == GameTables.offsetsC.length) {
                        GameCanvas.waitingInput = false;
                        GameCanvas.dialogPadding = 0;
                        phase = 98;
                        GameCanvas.hero.setState(0, true);
                    }

                } else if (GameCanvas.actionHeld) {
                    y -= 17;
                    GameCanvas.jumpHeld = true;
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(24, false);
                        }
                    } else {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(3, false);
                        }
                    }

                } else if (GameCanvas.boosting) {
                    y -= 22;
                    GameCanvas.jumpHeld = true;
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(27, false);
                        }
                    } else {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(8, false);
                        }
                    }

                    if (GameCanvas.stepCount > 30) {
                        GameCanvas.boosting = false;
                        GameCanvas.dialogPadding = 0;
                        GameCanvas.stepCount = 0;
                    }
                } else if (GameCanvas.fireHeld) {
                    // fireHeld and bombHeld play offsetsD and offsetsE the same way and return to
                    // phase 98 on action 1.
                    if (GameCanvas.dialogPadding < GameTables.offsetsD.length) {

                        if (GameCanvas.skipIntro) {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(26, false);
                            }
                        } else {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(7, false);
                            }
                        }

                        y += GameTables.offsetsD[GameCanvas.dialogPadding];
                        GameCanvas.dialogPadding++;
                        if (GameCanvas.dialogPadding < GameTables.offsetsD.length) {
                            GameCanvas.scrolling = true;
                        } else if (GameCanvas.dialogPadding == GameTables.offsetsD.length) {
                            GameCanvas.scrolling = false;
                        } else if (GameCanvas.dialogPadding > GameTables.offsetsD.length) {
                            GameCanvas.jumpHeld = true;
                        } else {
                            GameCanvas.jumpHeld = false;
                        }

                        if (GameCanvas.dialogPadding == GameTables.offsetsD.length) {
                            GameCanvas.dialogPadding = 0;
                            phase = 98;
                            GameCanvas.hero.setState(1, true);
                        }
                    }

                } else if (GameCanvas.bombHeld) {
                    if (GameCanvas.dialogPadding < GameTables.offsetsE.length) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(5, true);
                        }
                        y += GameTables.offsetsE[GameCanvas.dialogPadding];
                        GameCanvas.dialogPadding++;
                    } else {
                        GameCanvas.hero.setState(5, true);
                        if (GameCanvas.dialogPadding == GameTables.offsetsE.length) {
                            GameCanvas.dialogPadding = 0;
                        }
                    }
                    if (GameCanvas.dialogPadding < GameTables.offsetsE.length) {
                        GameCanvas.scrolling = true;
                    } else if (GameCanvas.dialogPadding == GameTables.offsetsE.length) {
                        GameCanvas.scrolling = false;
                    } else if (GameCanvas.dialogPadding > GameTables.offsetsE.length) {
                        GameCanvas.jumpHeld = true;
                    } else {
                        GameCanvas.jumpHeld = false;
                    }
                    if (GameCanvas.dialogPadding == GameTables.offsetsE.length) {
                        GameCanvas.dialogPadding = 0;
                        phase = 98;
                        GameCanvas.hero.setState(1, true);
                    }

                } else if (GameCanvas.dialogPadding < GameTables.offsetsA.length) {
                    // No mode: the default offsetsA hop. Actions depend on the modes: confirmed
                    // uses 18 and 19, blinking 15 and 16, else 0 and 1; with skipIntro 29 and 14
                    // are used, and blinking drops skipIntro.
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.getAction() == 31) {
                            if (GameCanvas.hero.finished) {
                                if (GameCanvas.confirmed) {
                                    if (GameCanvas.hero.finished) {
                                        GameCanvas.hero.setState(29, false);
                                    }
                                } else if (GameCanvas.blinking) {
                                    GameCanvas.skipIntro = false;
                                } else {
                                    if (GameCanvas.hero.finished) {
                                        GameCanvas.hero.setState(14, false);
                                    }
                                }
                            }
                        } else if (GameCanvas.confirmed) {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(29, false);
                            }
                        } else if (GameCanvas.blinking) {
                            GameCanvas.skipIntro = false;
                        } else {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(14, false);
                            }
                        }
                    } else if (GameCanvas.hero.getAction() == 2) {
                        // A hero still in reaction action 2 switches only after that animation
                        // finishes.
                        if (GameCanvas.hero.finished) {
                            if (GameCanvas.confirmed) {
                                GameCanvas.hero.setState(18, true);
                            } else if (GameCanvas.blinking) {
                                GameCanvas.hero.setState(15, true);
                            } else {
                                GameCanvas.hero.setState(0, true);
                            }
                        }
                    } else if (GameCanvas.confirmed) {
                        GameCanvas.hero.setState(18, true);
                    } else if (GameCanvas.blinking) {
                        GameCanvas.hero.setState(15, true);
                    } else {
                        GameCanvas.hero.setState(0, true);
                    }

                    y += GameTables.offsetsA[GameCanvas.dialogPadding];
                    GameCanvas.dialogPadding++;
                    if (GameCanvas.dialogPadding < GameTables.offsetsA.length) {
                        GameCanvas.scrolling = true;
                    } else if (GameCanvas.dialogPadding == GameTables.offsetsA.length) {
                        GameCanvas.scrolling = false;
                    } else if (GameCanvas.dialogPadding > GameTables.offsetsA.length - 1) {
                        GameCanvas.jumpHeld = true;
                    } else {
                        GameCanvas.jumpHeld = false;
                    }
                    // At the end the landing action is chosen by the same modes and the hero walks
                    // again.
                    if (GameCanvas.dialogPadding == GameTables.offsetsA.length) {
                        GameCanvas.dialogPadding = 0;
                        phase = 98;

                        if (GameCanvas.confirmed) {
                            GameCanvas.hero.setState(19, true);
                        } else if (GameCanvas.blinking) {
                            GameCanvas.hero.setState(16, true);
                        } else {
                            GameCanvas.hero.setState(1, true);
                        }
                    }
                }
                break;
            }
        }
    }

    private void runWalkPhase() {
        // Once the hero passes goalDistance the run ends one of three ways. Level 1 without
        // bonusEnabled forces a dash in phase 99, animStep above 0 sets skillPromptShown, and otherwise
        // buyReturnMode is 1 and buyPromptShown is set.
        if (GameCanvas.hero.y > GameCanvas.goalDistance) {
            GameCanvas.skipIntro = false;
            if (GameCanvas.level == 1 && !GameCanvas.bonusEnabled) {
                GameCanvas.skipIntro = false;
                phase = 99;
                GameCanvas.cameraLift = 205;
                GameCanvas.dashHeld = true;
                GameCanvas.fallTicks = 0;
            } else if (GameCanvas.animStep > 0) {
                GameCanvas.skipIntro = false;
                GameCanvas.skillPromptShown = true;
            } else {
                GameCanvas.buyReturnMode = 1;
                GameCanvas.buyPromptShown = true;
            }
        }
        switch (phase) {
            case 98: {
                // inOver drifts the hero down 4 px per tick.
                if (GameCanvas.inOver) {
                    GameCanvas.jumpHeld = true;
                    y += 4;
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.hero.finished) {
                            GameCanvas.hero.setState(25, false);
                        }
                    } else {
                        GameCanvas.hero.setState(4, true);
                    }
                } else if (GameCanvas.bombHeld) {
                    GameCanvas.jumpHeld = true;
                    // A bomb bounce plays offsetsB, then falls with the same fallTicks speeds as
                    // the plain walk.
                    if (GameCanvas.dialogPadding < GameTables.offsetsB.length) {
                        y += GameTables.offsetsB[GameCanvas.dialogPadding];
                        GameCanvas.dialogPadding++;
                        if (GameCanvas.skipIntro) {
                            GameCanvas.skipIntro = false;
                        } else {
                            GameCanvas.hero.setState(6, true);
                        }
                        // On the third offsetsB step attacked and distance are cleared, so hits
                        // are counted afresh.
                        if (GameCanvas.dialogPadding == 3) {
                            attacked = false;
                            GameCanvas.distance = 0;
                        }
                    } else {
                        // bombHeld ends once the table runs out.
                        GameCanvas.bombHeld = false;
                        GameCanvas.stepCount = 0;
                        GameCanvas.fallTicks++;
                        if (GameCanvas.fallTicks < 5) {
                            y += 28;
                        } else if (GameCanvas.fallTicks < 15) {
                            y += 60;
                        } else if (GameCanvas.level == 1 && !GameCanvas.bonusEnabled) {
                            GameCanvas.skipIntro = false;
                            phase = 99;
                            GameCanvas.cameraLift = 205;
                            GameCanvas.dashHeld = true;
                            GameCanvas.fallTicks = 0;
                        } else if (GameCanvas.animStep > 0) {
                            GameCanvas.skipIntro = false;
                            GameCanvas.skillPromptShown = true;
                        } else {
                            GameCanvas.buyReturnMode = 1;
                            GameCanvas.skipIntro = false;
                            GameCanvas.buyPromptShown = true;
                        }
                    }
                    // y is held at goalDistance - 1, so a bomb fall alone never passes the goal
                    // check at the top.
                    if (y >= GameCanvas.goalDistance - 1) {
                        y = GameCanvas.goalDistance - 1;
                        GameCanvas.dialogPadding = 0;
                    }
                } else if (y < GameCanvas.goalDistance + 100) {
                    // Plain walk, only while y is below goalDistance + 100; actions follow the
                    // modes as in runAttackPhase's offsetsA branch.
                    GameCanvas.jumpHeld = true;
                    if (GameCanvas.skipIntro) {
                        if (GameCanvas.confirmed) {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(30, false);
                            }
                        } else if (GameCanvas.blinking) {
                            GameCanvas.skipIntro = false;
                        } else {
                            if (GameCanvas.hero.finished) {
                                GameCanvas.hero.setState(22, false);
                            }
                        }
                    } else if (GameCanvas.confirmed) {
                        GameCanvas.hero.setState(19, true);
                    } else if (GameCanvas.blinking) {
                        GameCanvas.hero.setState(16, true);
                    } else {
                        GameCanvas.hero.setState(1, true);
                    }
                    if (GameCanvas.hero.y < GameCanvas.goalDistance && GameCanvas.hero.y > GameCanvas.goalDistance) {
                        if (GameCanvas.animStep > 0) {
                            GameCanvas.skipIntro = false;
                            GameCanvas.skillPromptShown = true;
                        } else {
                            GameCanvas.buyReturnMode = 1;
                            GameCanvas.skipIntro = false;
                            GameCanvas.buyPromptShown = true;
                        }
                    }
                    if (GameCanvas.dialogPadding < GameTables.offsetsB.length) {
                        y += GameTables.offsetsB[GameCanvas.dialogPadding];
                        GameCanvas.dialogPadding++;
                        if (GameCanvas.dialogPadding == 3) {
                            attacked = false;
                            GameCanvas.distance = 0;
                        }
                    } else {
                        // After offsetsB runs out, fallTicks counts ticks. Values 1 to 4 add 28
                        // each and 5 to 14 add 60 each, 712 in all, and the ending branch is taken
                        // from the fifteenth tick on.
                        GameCanvas.fallTicks++;
                        if (GameCanvas.fallTicks < 5) {
                            y += 28;
                        } else if (GameCanvas.fallTicks < 15) {
                            y += 60;
                        } else if (GameCanvas.level == 1 && !GameCanvas.bonusEnabled) {
                            GameCanvas.skipIntro = false;
                            phase = 99;
                            GameCanvas.cameraLift = 205;
                            GameCanvas.dashHeld = true;
                            GameCanvas.fallTicks = 0;
                        } else if (GameCanvas.animStep > 0) {
                            GameCanvas.skipIntro = false;
                            GameCanvas.skillPromptShown = true;
                        } else {
                            GameCanvas.buyReturnMode = 1;
                            GameCanvas.skipIntro = false;
                            GameCanvas.buyPromptShown = true;
                        }
                    }
                }
                break;
            }
            case 99: {
                runAttackPhase();
                break;
            }
        }
    }

    /**
     * Hero per-tick input, only for actions 0 to 31: counts down the timed modes, steps the motion
     * phase and reads ability keys while GameCanvas.hidden is set, and moves sideways by 8 px per
     * tick.
     */
    private void handleInput() {
        // baseline follows the hero's y each tick.
        GameCanvas.baseline = this.y;
        switch (this.getAction()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31: {
                // dashHeld, windmillActive and attacking share a 120-tick window counted in cursorDir. A
                // dash ends on tick 119 by switching to waitingInput and zeroing cursorDir, so
                // only windmillActive and attacking reach the tick-120 clear.
                if ((GameCanvas.dashHeld || GameCanvas.windmillActive || GameCanvas.attacking) && GameCanvas.cursorDir <= 120) {
                    ++GameCanvas.cursorDir;
                    if (GameCanvas.dashHeld && GameCanvas.cursorDir == 119) {
                        GameCanvas.waitingInput = true;
                        GameCanvas.attacking = false;
                        GameCanvas.jumpHeld = false;
                        GameCanvas.windmillActive = false;
                        GameCanvas.cursorDir = 0;
                        GameCanvas.dialogPadding = 0;
                        GameCanvas.fallTicks = 0;
                        GameCanvas.dashHeld = false;
                        GameCanvas.jumpHeld = false;
                        GameCanvas.confirmed = false;
                        GameCanvas.blinking = false;
                        GameCanvas.fireHeld = false;
                        GameCanvas.bombHeld = false;
                        GameCanvas.actionHeld = false;
                        GameCanvas.boosting = false;
                        GameCanvas.inOver = false;
                        GameCanvas.fallTicks = 0;
                        GameCanvas.dialogPadding = 0;
                    }
                    if (GameCanvas.cursorDir == 120) {
                        GameCanvas.attacking = false;
                        GameCanvas.jumpHeld = false;
                        GameCanvas.windmillActive = false;
                        GameCanvas.cursorDir = 0;
                        GameCanvas.dialogPadding = 0;
                        GameCanvas.fallTicks = 0;
                        GameCanvas.jumpHeld = false;
                        GameCanvas.confirmed = false;
                        GameCanvas.blinking = false;
                        GameCanvas.fireHeld = false;
                        GameCanvas.bombHeld = false;
                        GameCanvas.actionHeld = false;
                        GameCanvas.boosting = false;
                        GameCanvas.inOver = false;
                        GameCanvas.fallTicks = 0;
                        GameCanvas.dialogPadding = 0;
                    }
                }
                // The other modes share stepCount and are all cleared on tick 75. runAttackPhase
                // ends boosting earlier, once stepCount passes 30.
                if ((GameCanvas.confirmed || GameCanvas.blinking || GameCanvas.fireHeld || GameCanvas.bombHeld || GameCanvas.actionHeld || GameCanvas.boosting || GameCanvas.inOver) && GameCanvas.stepCount <= 75) {
                    ++GameCanvas.stepCount;
                    if (GameCanvas.stepCount == 75) {
                        GameCanvas.jumpHeld = false;
                        GameCanvas.confirmed = false;
                        GameCanvas.blinking = false;
                        GameCanvas.fireHeld = false;
                        GameCanvas.bombHeld = false;
                        GameCanvas.actionHeld = false;
                        GameCanvas.boosting = false;
                        GameCanvas.inOver = false;
                        GameCanvas.fallTicks = 0;
                        GameCanvas.dialogPadding = 0;
                    }
                }
                // Phase stepping and the ability keys run only while hidden is set; otherwise only
                // sideways movement is read.
                if (GameCanvas.hidden) {
                    switch (phase) {
                        case 11:
                        case 99: {
                            this.runAttackPhase();
                            break;
                        }
                        case 98: {
                            this.runWalkPhase();
                            break;
                        }
                    }
                    if (GameCanvas.isKeyPressed(260)) {
                        // Key mask 260 spends a timer charge to start windmillActive. Without charges it
                        // sets buyPromptShown instead.
                        if (GameCanvas.timer > 0) {
                            phase = 99;
                            GameCanvas.jumpHeld = true;
                            // A press while windmillActive or dashHeld still forces phase 99 and
                            // jumpHeld but spends no charge.
                            if (!GameCanvas.windmillActive) {
                                if (!GameCanvas.dashHeld) {
                                    --GameCanvas.timer;
                                    GameCanvas.windmillActive = true;
                                    GameCanvas.attacking = false;
                                    GameCanvas.confirmed = false;
                                    GameCanvas.blinking = false;
                                    GameCanvas.dashHeld = false;
                                    GameCanvas.fireHeld = false;
                                    GameCanvas.bombHeld = false;
                                    GameCanvas.actionHeld = false;
                                    GameCanvas.boosting = false;
                                    GameCanvas.stepCount = 0;
                                }
                            }
                        } else {
                            GameCanvas.buyPromptShown = true;
                        }
                    } else if (GameCanvas.isKeyPressed(2056)) {
                        // Key mask 2056 spends a bombCount charge to set skipIntro. Without
                        // charges it sets buyPromptShown.
                        if (GameCanvas.bombCount > 0) {
                            GameCanvas.jumpHeld = true;
                            // The charge is spent only when skipIntro is off and windmillActive is
                            // not running.
                            if (!GameCanvas.skipIntro) {
                                if (!GameCanvas.windmillActive) {
                                    --GameCanvas.bombCount;
                                    GameCanvas.skipIntro = true;
                                }
                            }
                        } else {
                            GameCanvas.buyPromptShown = true;
                        }
                    }
                }
                // Key mask 1026 moves right by 8 and wraps past 255 to -15, so x 250 becomes 258
                // and then -15; blinking reverses the direction.
                if (GameCanvas.isKeyHeld(1026)) {
                    if (GameCanvas.blinking) {
                        this.x -= 8;
                        if (this.x < -15) {
                            this.x = 255;
                        }
                    } else {
                        this.x += 8;
                        if (this.x > 255) {
                            this.x = -15;
                        }
                    }
                    // Returning here means mask 513 is not read when both are held.
                    return;
                }
                // Key mask 513 moves left, wrapping below -15 to 255, again reversed while
                // blinking.
                if (!GameCanvas.isKeyHeld(513)) {
                    return;
                }
                if (GameCanvas.blinking) {
                    this.x += 8;
                    if (this.x > 255) {
                        this.x = -15;
                    }
                } else {
                    this.x -= 8;
                    if (this.x < -15) {
                        this.x = 255;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws the actor at its world position minus the camera unless 0x10 or 0x40 hides it; flags
     * 0x1 and 0x2 and flipped go to paint.
     */
    public final void render(final Graphics graphics) {
        if (!this.hasFlag(80)) {
            final int screenX = this.x - GameCanvas.cameraX;
            int screenY = this.y - GameCanvas.cameraY;
            switch (this.kind) {
                case 4:
                    this.paint(graphics, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                    break;
                default:
                    this.paint(graphics, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                    break;
            }
            // Debug overlay: red shows getHitBox, green the measureHeight box that checkHits
            // tests, blue the measureWidth box, each clipped to the full 240 by 320 screen.
            if (GameCanvas.showBounds) {
                if (this.engine != null) {
                    final short n = this.getHitBox()[0];
                    final short n2 = this.getHitBox()[1];
                    final short n3 = this.getHitBox()[2];
                    screenY = this.getHitBox()[3];
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16711680);
                    graphics.drawRect(n - GameCanvas.cameraX, n2 - GameCanvas.cameraY, n3 - GameCanvas.cameraX - (n - GameCanvas.cameraX), screenY - GameCanvas.cameraY - (n2 - GameCanvas.cameraY));
                    // Widths and heights are right minus left and bottom minus top after the
                    // camera shift.
                    final int n4 = this.measureHeight(0, this.hasFlag(1)) + this.x;
                    final int n5 = this.measureHeight(1, this.hasFlag(1)) + this.y;
                    final int n6 = this.measureHeight(2, this.hasFlag(1)) + this.x;
                    final int n7 = this.measureHeight(3, this.hasFlag(1)) + this.y;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(65280);
                    graphics.drawRect(n4 - GameCanvas.cameraX, n5 - GameCanvas.cameraY, n6 - GameCanvas.cameraX - (n4 - GameCanvas.cameraX), n7 - GameCanvas.cameraY - (n5 - GameCanvas.cameraY));
                    final int n8 = this.measureWidth(0, this.hasFlag(1)) + this.x;
                    final int n9 = this.measureWidth(1, this.hasFlag(1)) + this.y;
                    final int n10 = this.measureWidth(2, this.hasFlag(1)) + this.x;
                    final int n11 = this.measureWidth(3, this.hasFlag(1)) + this.y;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(255);
                    graphics.drawRect(n8 - GameCanvas.cameraX, n9 - GameCanvas.cameraY, n10 - GameCanvas.cameraX - (n8 - GameCanvas.cameraX), n11 - GameCanvas.cameraY - (n9 - GameCanvas.cameraY));
                }
            }
        }
    }
}
