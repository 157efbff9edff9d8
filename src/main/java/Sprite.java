/*
 * A game object whose drawing, hitboxes and animation timing all read from a shared FrameLoader.
 * attach resolves the sprite id to an animation set, and setAnimation picks a slot in that set
 * from dir. update advances a step counter that the loader maps to a column frame. A state byte
 * decides what happens when an animation reaches its last column: loop, return to idle, chain to
 * another slot, or hold on the final frame. A one-shot effect animation can run on top with its
 * own set, slot and tick counter. refresh resets position, health and state from the target and
 * default fields, and it needs level set because it calls setAnimation.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {

    private int frameIndex;       // index into FrameLoader frame set for current animation
    private int animSet;         // set index used for current frame lookup

    /**
     * Shared frame data. It is null until attach and after reset, and every animation, hitbox and
     * paint call goes through it.
     */
    FrameLoader level;

    private int lookupIndex;        // cached index of the hitbox found by getWidth()/getHeight()
    public int bounds[];         // reusable [x, y, width, height] hitbox scratch buffer

    public boolean effectActive = false; // true while a one-shot effect overlay is playing
    private short effectKind;         // sprite type code of the running effect
    private int effectSet;        // set index used for effect frame lookup
    private short effectFrame;       // current column step within the effect animation
    private int effectFrameIndex; // effect frame row index
    private int effectAltSet;     // second effect row, drawn over the sprite for effects 111 and 112
    private short effectTick;       // internal tick counter for effect animation timing
    private int effectLength;     // total column count of the effect animation

    /**
     * For type 3 sprites refresh passes this to GameBalance. For type 9 sprites a value of -1
     * makes draw paint the body whatever the state.
     */
    public short triggerIndex = -1;
    public byte type = -1;
    /**
     * Set to 0 when the animation is held on its last column.
     */
    public byte stepping = 1;
    public byte ready = 0;
    /**
     * Action state. update loops state 3, sends states 5 and 6 back to 3 when they finish, treats
     * 8 as a finishing or held animation, 2 and 1 as transitions, and 7 as a timed hold.
     */
    public byte state = 0;

    public int x = -1;
    public int y = -1;
    /**
     * Raises the body image above y when drawing, while effects and hitboxes still use y.
     */
    public int shadowOffset = 0;
    public int height = 0;
    public int prevX = -1;
    public int prevY = -1;
    public int stepCount = 0;
    public byte maxSteps = 15;
    public byte facing = 2;
    public short stepIndex = 0;

    public int frameCount = 0;       // total number of column frames in the animation
    public short frameStep = 0;      // current column frame within the animation

    /**
     * Slot selector passed to findSlot. update compares it to pick the next slot in chained
     * animations.
     */
    public int dir = 0;
    public short spriteId = 0;

    public byte effectTimer = 0;
    public byte effectLimit = 0;
    public int soundIndex = -1;
    public int hitCount = 0;
    /**
     * Copied into waitTicks by refresh and whenever a state 5 animation falls back to idle.
     */
    public byte idleLimit = 10;
    /**
     * While this is above 0, type 6 sprites are neither drawn nor animated.
     */
    public byte waitTicks = 0;
    public byte delayTicks = 0;
    /**
     * Spawn position, copied into x, y and the previous position by refresh.
     */
    public int targetX = -1;
    public int targetY = -1;
    public int pauseTicks = 0;
    public int actionFrame = -1;
    public byte defaultFacing = 2;
    public short nextSprite = -1;
    /**
     * Initial state applied by refresh. A value of 8 also starts the animation on its last column.
     */
    public byte actionType = 0;
    public boolean pending = false;
    public boolean turning = false;
    public boolean held = false;
    public boolean flagB = false;

    public byte lastType = -1;
    public boolean selected = false;
    public byte lastTrigger = -1;
    public int lastLink = -1;
    public int linkIndex = -1;
    public byte blockState = 0;
    public byte speed = 0;
    public short sightRange = 0;
    public byte nextState = 0;
    public byte zoneIndex = -1;
    public byte trackState = -1;

    public Waypoint event = new Waypoint();
    public short nextFrame = -1;
    public int health = -1;
    public int maxHealth = -1;
    public short attackPower = 0;
    public short maxLife = 100;

    public boolean visible = false;

    /**
     * The bounds buffer is allocated once here and reused by getBounds on every call.
     */
    public Sprite(short sprId) {
        this.spriteId = sprId;
        bounds = new int[4];
    }

    /**
     * Afterwards, methods that read level or bounds can no longer be used on this sprite.
     */
    public void reset() {
        this.level = null;
        this.bounds = null;
    }

    public void attach(FrameLoader l) {
        level = l;
        // Id -1 has no animation set, so only the loader is stored and refresh is skipped.
        if (spriteId == -1) {
            return;
        }

        animSet = level.findIndex(spriteId);
        refresh();
    }

    public void setAnimation(int dir) {
        this.dir = dir;

        // The column restarts at 0 whenever the slot changes, so a new animation never continues
        // part-way through.
        stepIndex = 0;
        frameStep = 0;

        frameIndex = level.findSlot(animSet, dir);
        frameCount = level.getFrameCount(animSet, frameIndex);
    }

    /**
     * Fills and returns the shared bounds array for the requested box kind, or returns null. Each
     * call overwrites the previous result. Type 10 sprites use their stored width and height,
     * centred on x with the bottom at y. For kind 52, the listed ids and types get fixed boxes: id
     * 21 at (100, 50) gives [76, 38, 48, 24]. Any other case reads the box for the current column
     * from the frame data.
     */
    public int[] getBounds(int type) {

        // this.type is the sprite's kind, while the parameter type is the box kind asked for; the
        // two are easy to confuse here.
        if (this.type == 10) {
            bounds[0] = this.x - (bounds[2] >> 1);
            bounds[1] = this.y - bounds[3];

            return bounds;

        } else if (type == 52) {
            // The checks run in order and the first match wins, so id 10 outside state 1 falls
            // through to the later type checks or to the frame data.
            if (spriteId == 10 && this.state == 1) {
                bounds[0] = x - 12;
                bounds[1] = y - 12;
                bounds[2] = 24;
                bounds[3] = 24;

                return bounds;
            } else if (spriteId == 21) {
                bounds[0] = x - 24;
                bounds[1] = y - 12;
                bounds[2] = 48;
                bounds[3] = 24;

                return bounds;
            } else if (spriteId == 19) {
                bounds[0] = x - 20;
                bounds[1] = y - 8;
                bounds[2] = 40;
                bounds[3] = 16;

                return bounds;
            } else if (spriteId == 27) {
                bounds[0] = x - 24;
                bounds[1] = y - 16;
                bounds[2] = 48;
                bounds[3] = 16;

                return bounds;
            } else if (spriteId == 164) {
                bounds[0] = x - 48;
                bounds[1] = y - 32;
                bounds[2] = 96;
                bounds[3] = 32;

                return bounds;
            } else if (this.type == 3) {
                bounds[0] = x - 8;
                bounds[1] = y - 8;
                bounds[2] = 16;
                bounds[3] = 8;

                return bounds;
            } else if (spriteId == 41) {
                bounds[0] = x - 16;
                bounds[1] = y - 8;
                bounds[2] = 32;
                bounds[3] = 16;

                return bounds;
            } else if (spriteId == 50) {
                bounds[0] = x - 16;
                bounds[1] = y - 16;
                bounds[2] = 32;
                bounds[3] = 16;

                return bounds;
            } else if (spriteId == 51) {
                bounds[0] = x - 24;
                bounds[1] = y - 48;
                bounds[2] = 48;
                bounds[3] = 48;

                return bounds;
            } else if (spriteId == 167) {
                bounds[0] = x - 24;
                bounds[1] = y - 8;
                bounds[2] = 48;
                bounds[3] = 16;

                return bounds;
            } else if (this.type == 0 || this.type == 1 || this.type == 2 || this.type == 9) {
                bounds[0] = x - 8;
                bounds[1] = y - 8;
                bounds[2] = 16;
                bounds[3] = 16;

                return bounds;
            } else if (this.type == 4) {
                bounds[0] = x - 8;
                bounds[1] = y - 16;
                bounds[2] = 16;
                bounds[3] = 16;

                return bounds;
            }
        }

        // Look for boundaries
        int boxIndex = level.findIndexInGroup(animSet, frameIndex, frameStep, type);

        // -1 means the current column has no box of that kind, so the caller gets null.
        if (boxIndex == -1) {
            return null;
        }

        // Frame boxes are stored as offsets from the sprite's position.
        bounds[0] = x + level.getX(animSet, frameIndex, frameStep, boxIndex);
        bounds[1] = y + level.getY(animSet, frameIndex, frameStep, boxIndex);
        bounds[2] = level.getWidth(animSet, frameIndex, frameStep, boxIndex);
        bounds[3] = level.getHeight(animSet, frameIndex, frameStep, boxIndex);

        // A box with zero width or height is treated as anchored at its bottom centre. Width 16
        // and height 0 at offset x 100 give a left edge of 92, with y unchanged.
        if (bounds[2] == 0 || bounds[3] == 0) {
            bounds[0] -= bounds[2] >> 1;
            bounds[1] -= bounds[3];
        }

        return bounds;
    }

    /**
     * Width of the kind 52 box in the current column: 16 for id 0 or type 2, the stored width for
     * type 10, and 0 when the column has no such box.
     */
    public int getWidth() {
        if (this.type == 10) {
            return bounds[2];
        } else if (spriteId == 0 || this.type == 2) {
            return 16;
        } else {

            // Look for boundaries
            lookupIndex = level.findIndexInGroup(animSet, frameIndex, frameStep, 52);

            if (lookupIndex != -1) {
                return level.getWidth(animSet, frameIndex, frameStep, lookupIndex);
            }

            return 0;
        }
    }

    /**
     * Matches getWidth, except that type 3 sprites also get a fixed 16 here.
     */
    public int getHeight() {
        if (this.type == 10) {
            return bounds[3];
        } else if (spriteId == 0 || this.type == 3 || this.type == 2) {
            return 16;
        } else {
            // Look for boundaries
            lookupIndex = level.findIndexInGroup(animSet, frameIndex, frameStep, 52);

            if (lookupIndex != -1) {
                return level.getHeight(animSet, frameIndex, frameStep, lookupIndex);
            } else {
                return 0;
            }
        }
    }

    /**
     * xC and yC are the camera offset, subtracted from the world position.
     */
    public void draw(Graphics g, int xC, int yC) {

        if (this.type == 10) {
            return;
        }

        // Effects 111 and 112 draw their first row, then the body once the effect reaches column
        // 4, then their second row on top. The return skips the normal body and overlay.
        if (effectActive == true && (effectKind == 111 || effectKind == 112)) {
            level.paint(g, x - xC, y - yC, effectSet, effectFrameIndex, effectFrame);

            if (effectFrame >= 4) {
                level.paint(g, x - xC, y - shadowOffset - yC, animSet, frameIndex, frameStep);
            }

            level.paint(g, x - xC, y - yC, effectSet, effectAltSet, effectFrame);
            return;

        }

        if (this.type == 6 && this.waitTicks > 0) {
            return;
        }

        // The body is drawn only in nonzero states, for type 9 sprites without a trigger, or for
        // the three listed ids.
        if (state != 0 || (this.type == 9 && this.triggerIndex == -1)
                || spriteId == 172 || spriteId == 189 || spriteId == 193) {
            level.paint(g, x - xC, y - shadowOffset - yC, animSet, frameIndex, frameStep);
        }

        if (effectActive) {
            // The overlay is drawn half the sprite's height above y. Effect 114 is moved 20 pixels
            // lower.
            if (effectKind == 114) {
                level.paint(g, x - xC, y - yC - (height >> 1) + 20, effectSet, effectFrameIndex, effectFrame);
            } else {
                level.paint(g, x - xC, y - yC - (height >> 1), effectSet, effectFrameIndex, effectFrame);
            }
        }
    }

    /**
     * Keeps dir and the current column counters, unlike setAnimation. Without a loader it only
     * stores the id.
     */
    public void setSprite(short sprId) {
        spriteId = sprId;

        if (level != null) {
            animSet = level.findIndex(sprId);
            frameIndex = level.findSlot(animSet, dir);
            frameCount = level.getFrameCount(animSet, frameIndex);
        }
    }

    /**
     * A new effect is ignored while one is running. The effect plays slot 1 of its set, and 111
     * and 112 also resolve slot 2 for their second row.
     */
    public void startEffect(short sprId) {
        if (!effectActive) {
            effectActive = true;

            effectKind = sprId;
            effectSet = level.findIndex(sprId);
            effectFrameIndex = level.findSlot(effectSet, 1);
            effectLength = level.getFrameCount(effectSet, effectFrameIndex);
            effectTick = 0;
            effectFrame = 0;

            if (sprId == 111 || sprId == 112) {
                effectAltSet = level.findSlot(effectSet, 2);
            }
        }
    }

    public void refresh() {
        x = targetX;
        y = targetY;
        prevX = x;
        prevY = y;

        // spawn sprite
        if (spriteId != 0 && maxHealth != -1) {
            health = maxHealth;
        }

        nextFrame = nextSprite;
        facing = defaultFacing;
        state = actionType;
        waitTicks = idleLimit;

        // Type 10 sprites keep their animation fields untouched.
        if (type != 10) {
            actionFrame = frameOffset(actionType);
            setAnimation(actionFrame);

            // Skip to the last frame
            if (actionType == 8) {
                // Steps column by column until the last one, so a sprite spawned in state 8
                // appears already finished. stepping 0 then marks it as held.
                while (frameStep < (frameCount - 1)) {
                    stepIndex++;
                    frameStep = level.findColumn(animSet, frameIndex, stepIndex);
                }

                stepping = 0;
            }
        }

        // Tier three gives trackState 0; otherwise tier one gives 1; with neither, the previous
        // value stays.
        if (type == 3) {
            if (GameBalance.hasTierThreeOption(Game.levelId, triggerIndex)) {
                this.trackState = 0;
            } else {
                if (GameBalance.hasTierOneOption(Game.levelId, triggerIndex)) {
                    this.trackState = 1;
                }
            }
        }
    }

    /**
     * Maps an action state to a slot index. States 0–2 map to fixed slots, and states from 3 up
     * add facing: state 5 facing 2 gives 4 + 8 + 2 = 14, and state 7 facing 1 gives 25.
     */
    int frameOffset(int s) {
        if (s == 0) {
            if (spriteId == 172 || spriteId == 189) {
                return 3;
            }
            return 0;
        } else if (s == 1) {
            if (spriteId == 86) {
                return 2;
            }
            return 1;
        } else if (s == 2) {
            return 2;
        } else if (s == 7) {
            return 24 + facing;
        } else if (s == 8) {
            return 28 + facing;
        } else if (s == 3 && spriteId == 10) {
            return 0;
        } else {
            return 4 + ((s - 3) << 2) + facing;
        }

    }

    public void update() {
        if (this.type == 10) {
            return;
        }

        // Save previous position.
        if (spriteId != 17) {
            prevX = x;
            prevY = y;
        }

        // Effects
        if (effectActive) {
            // The effect ends on reaching its last column. Its fields stay set until the next
            // startEffect.
            effectTick++;
            effectFrame = level.findColumn(effectSet, effectFrameIndex, effectTick);

            if (effectFrame >= effectLength - 1) {
                effectActive = false;
            }
        }

        if (this.state == 7) {
            // With effectLimit 10 and delayTicks 4, state 3 resumes once effectTimer is 6 or less.
            // Until then the animation does not advance.
            if (this.effectTimer <= Math.max(effectLimit - delayTicks, 0)) {
                this.state = 3;
            }

            return;
        }

        // Wait for update
        if (this.type == 6 && waitTicks > 0) {
            return;
        }

        // Id 1 idling while facing 0 stays frozen on its current column.
        if (spriteId == 1 && state == 3 && this.facing == 0) {
            return;
        }

        // Loop the columns of the animation
        stepIndex++;
        // FrameLoader maps the step count to a column, so several ticks can show the same column.
        frameStep = level.findColumn(animSet, frameIndex, stepIndex);

        // End of the frame.
        if (frameStep >= (frameCount - 1)) {

            // Loop animation
            if (state == 3) {
                // State 3 is the idle loop and restarts at column 0.
                stepIndex = 0;
                frameStep = 0;
            } else if (state == 5) {
                if (spriteId == 0) {

                    // For id 0, slot 12+facing chains to 16+facing and then to 20+facing, but only
                    // while GameState.comboQueued is set. The flag is cleared on every finish, and
                    // without it the sprite returns to idle.
                    if (dir == (12 + facing) && GameState.comboQueued) {
                        setAnimation(16 + facing);
                        GameState.comboQueued = false;
                    } else if (dir == (16 + facing) && GameState.comboQueued) {
                        setAnimation(20 + facing);
                        GameState.comboQueued = false;
                    } else {
                        GameState.comboQueued = false;

                        this.turning = false;
                        this.waitTicks = idleLimit;

                        state = 3;
                        setAnimation(4 + facing);
                    }
                } else if (spriteId == 17) {
                    stepIndex = 0;
                    frameStep = 0;
                } else if (spriteId == 19) {

                    if (dir == (12 + facing)) {
                        setAnimation(16 + facing);
                    } else if (dir == (16 + facing)) {
                        state = 3;
                    }
                } else if (spriteId == 130) {
                    // Id 130 plays the slots 2, 18, 14, 6, 3 and then 10, switching to state 3 at
                    // the last step.
                    if (dir == 2) {
                        setAnimation(18);
                    } else if (dir == 18) {
                        setAnimation(14);
                    } else if (dir == 14) {
                        setAnimation(6);
                    } else if (dir == 6) {
                        setAnimation(3);
                    } else if (dir == 3) {
                        setAnimation(10);
                        state = 3;
                    }
                } else {

                    this.turning = false;
                    this.waitTicks = idleLimit;

                    state = 3;
                    // Id 131 idles on slot 6 instead of 4+facing.
                    if (spriteId == 131) {
                        setAnimation(6);
                    } else {
                        setAnimation(4 + facing);

                    }
                }

            } else if (state == 6) {
                this.turning = false;

                state = 3;
                setAnimation(4 + facing);

            } else if (state == 8) {

                if (actionType == 8 || spriteId == 30 || spriteId == 31) {
                    // Stepping back one keeps the animation on its last column, because the next
                    // update adds one again and lands on the same step.
                    stepIndex--;
                    frameStep--;
                    stepping = 0;

                } else if (spriteId == 10) {
                    // Id 10 always returns to slot 0, but it stays looping in state 3 unless it
                    // spawned with actionType 3.
                    if (actionType == 3) {
                        state = 0;
                        setAnimation(0);
                    } else {
                        state = 3;
                        setAnimation(0);
                    }
                } else if (spriteId == 132) {
                    stepIndex--;
                    frameStep--;

                } else {
                    state = 0;
                    setAnimation(0);
                    // hitCount is reloaded from soundIndex when the sprite returns to state 0.
                    hitCount = soundIndex;
                }

            } else if (state == 2) {
                if (spriteId == 17) {
                    state = 5;
                    setAnimation(8);

                } else if (spriteId == 19) {
                    state = 3;
                    setAnimation(4 + facing);

                } else if (spriteId == 41) {
                    setAnimation(1);
                    state = 1;

                } else if (spriteId == 86) {
                    // Id 86 moves from slot 1 to slot 3; its other slots loop.
                    if (dir == 1) {
                        setAnimation(3);
                    } else {
                        stepIndex = 0;
                        frameStep = 0;
                    }

                } else if (spriteId == 157) {
                    // Id 157 goes from slot 2 to 4; slot 4 then settles into state 1 without
                    // changing animation, and slot 3 goes to slot 1.
                    if (dir == 2) {
                        setAnimation(4);
                    } else if (dir == 4) {
                        stepIndex = 0;
                        frameStep = 0;
                        state = 1;
                    } else if (dir == 3) {
                        setAnimation(1);
                        state = 1;
                    }
                } else if (spriteId == 172) {
                    setAnimation(3);
                    state = 0;
                } else if (spriteId == 51) {
                    setAnimation(0);
                    state = 0;
                } else if (spriteId == 1) {

                    // Id 1 moves from slot 2 to slot 3, and on any other slot it holds the last
                    // column.
                    if (dir == 2) {
                        setAnimation(3);
                    } else {
                        stepIndex--;
                        frameStep--;
                    }

                } else {
                    // By default state 2 finishes into state 1 on slot 1.
                    state = 1;
                    setAnimation(1);

                }

            } else if (state == 1) {

                if (spriteId == 86) {

                    if (dir == 1) {
                        setAnimation(2);
                    } else {
                        stepIndex = 0;
                        frameStep = 0;
                    }

                } else if (this.type == 9 && spriteId != 164
                        && spriteId != 165 && spriteId != 166
                        && spriteId != 193) {

                    // Type 9 sprites leave state 1 only if they spawned in state 0.
                    if (this.actionType == 0) {
                        state = 0;
                        setAnimation(0);
                    }

                } else if (this.type == 6) {
                    state = 0;
                    setAnimation(0);

                    // Type 6 sprites count hitCount down while GameState.lastItem is set. Reaching
                    // 0 clears both lastItem and lastEvent.
                    if (GameState.lastItem > -1 && hitCount > 0) {
                        hitCount--;

                        if (hitCount == 0) {
                            GameState.lastItem = -1;
                            GameState.lastEvent = -1;
                        }
                    }
                }

                // State 1 always restarts at column 0 after its branch; for branches that just
                // called setAnimation this is already the case.
                stepIndex = 0;
                frameStep = 0;

            } else {
                // Loop
                stepIndex = 0;
                frameStep = 0;
            }
        }
    }
}
