/**
 * Camera that follows a sprite, clamping its view offset to the map bounds
 * and tracking the scroll direction.
 */
public class Camera {

    /**
     * Sets state to -1 so the first setState call always recomputes. The 240 and 320 stored in
     * lastPos[2] and lastPos[3] are twice the 120 and 160 subtracted from the sprite position, so
     * the target sits at the middle of a 240x320 view.
     */
    public Camera(TileMapRenderer world) {
        this.world = world;
        startX = -1;
        startY = -1;
        state = -1;
        limitWidth = 160;
        limitHeight = 240;

        minOffset = 80;
        maxOffset = 160;

        lastPos = new int[4];
        lastPos[2] = 240;
        lastPos[3] = 320;

        targetIndex = -1;
    }

    public void reset() {
        // Clearing state forces setState(5) to recompute the bounds and start position, even when
        // the state is already 5.
        state = -1;
        targetIndex = world.playerIndex;
        setState(5);
    }

    public void setTargetIndex(int i) {
        targetIndex = i;
    }

    /** Recalculate scroll offsets and direction flags. */
    public void update() {
        changed = true;
        // Centres the view on the target and clamps it to [minX, maxX]. For example, a sprite at x
        // = 100 gives 100 - 120 = -20, which clamps to minX = 0. setState must have run first, and
        // targetIndex must be a valid sprite index.
        clampedX = Math.min(Math.max(world.sprites[targetIndex].x - 120, minX), maxX);
        clampedY = Math.min(Math.max(world.sprites[targetIndex].y - 160, minY), maxY);

        // 移动的方向
        if (clampedX != minX && clampedX != maxX) {
            if (world.sprites[targetIndex].x > world.sprites[targetIndex].prevX) {
                // 向右
                this.flags = this.flags & ~LEFT | RIGHT;
            } else if (world.sprites[targetIndex].x < world.sprites[targetIndex].prevX) {
                // 向左
                this.flags = (flags & ~RIGHT | LEFT);
            } else {
                this.flags = (flags & ~RIGHT & ~LEFT);
            }
        }
        if (clampedY != minY && clampedY != maxY) {
            if (world.sprites[targetIndex].y > world.sprites[targetIndex].prevY) {
                // 向下
                this.flags = (flags & ~UP | DOWN);
            } else if (world.sprites[targetIndex].y < world.sprites[targetIndex].prevY) {
                // 向上
                this.flags = (flags & ~DOWN | UP);
            } else {
                this.flags = (flags & ~UP & ~DOWN);
            }
        }
        // changed ends up false only when the clamped position equals the one stored by the
        // previous update or setState.
        if (lastPos[0] == clampedX && lastPos[1] == clampedY) {
            changed = false;
        } else {
            lastPos[0] = clampedX;
            lastPos[1] = clampedY;
        }
    }

    /** Switch to the given state and re-center on the tracked sprite. */
    public void setState(int state) {

        if (state != this.state) {
            this.state = state;

            // The limit is the map size in pixels minus the view size. For example, 20 columns
            // with tileShiftX 4 give 320 - 240 = 80.
            maxX = (world.mapColumns << world.tileShiftX) - 240;
            maxY = (world.mapRows << world.tileShiftY) - 320;
            // 最小值
            minX = 0;
            minY = 0;

            startX = Math.min(Math.max(world.sprites[targetIndex].x - 120, minX), maxX);
            startY = Math.min(Math.max(world.sprites[targetIndex].y - 160, minY), maxY);
            // A new state starts with no direction bits set.
            this.flags = 0;

            clampedX = startX;
            clampedY = startY;
            lastPos[0] = clampedX;
            lastPos[1] = clampedY;
        }
    }

    // 方向标志位
    private static final int UP = 1;
    /**
     * Each direction is a separate bit, so one horizontal and one vertical direction can be held
     * together in flags.
     */
    private static final int RIGHT = 2;
    private static final int DOWN = 4;
    private static final int LEFT = 8;

    public int startX, startY, state;
    public int flags;
    public int clampedX, clampedY;
    public boolean changed;
    // 当前位置(xx,xx,width,height)
    public int[] lastPos;
    private TileMapRenderer world;
    private int limitWidth, limitHeight;
    // 最小差值
    private int minOffset,maxOffset;
    public int maxX, maxY, minX, minY;
    private int targetIndex;
}
