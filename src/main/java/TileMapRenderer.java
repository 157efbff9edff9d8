/*
 * Loads a level map, turns its placed object records into sprites, path groups and scheduled
 * waypoints, then draws map layers and answers tile-collision queries. load reads the map and
 * copies its sizes, and buildEntries walks every object record, filling the sprite and group
 * arrays and collecting the distinct resource ids that go to the FrameLoader. It then sorts the
 * sprites, rewrites link values into array slots and picks the player. activate must come after
 * load, since its sprite step attaches the built sprites and fills the spare slots that
 * buildEntries reserves. reset drops the built arrays, and dispose also releases the map and the
 * loader.
 */
import javax.microedition.lcdui.Graphics;

public final class TileMapRenderer {

    private TileMap view;
    private FrameLoader store;
    private int entryCount;
    /**
     * Distinct resource ids gathered by addEntry, with entryCount slots filled; load reallocates
     * it with Assets.resourceIds.length slots.
     */
    private short[] entries;
    /**
     * The clip fields and distance are scratch state for computeMaxMove and are overwritten on
     * every call.
     */
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int distance;
    
    private int cellValue;

    public int mapColumns;
    public int mapRows;
    public int lineCount;
    public int colCount;
    /**
     * Pixel-to-tile shifts: with 4, tiles are 16 pixels, so pixel 37 maps to tile 2.
     */
    public int tileShiftX = 4;
    public int tileShiftY = 4;
    public int layerCount;
    public Camera camera;
    /**
     * load sets this to ImageCache.capacity + 1, so activate sends lower indexes to the image
     * cache and this one index to sprite setup.
     */
    public int lastIndex;
    /**
     * Holds the Waypoint being filled only while a 127 record's fields are applied; null at all
     * other times.
     */
    private Waypoint currentEntry;
    public int spriteCount;
    public Sprite[] sprites;
    public int groupCount;
    public PathNode[] groups;
    /**
     * Indexed by a sprite's ready value, one slot per layer; each slot holds one more than the
     * highest stepping seen in that bucket.
     */
    public int[] groupLinks;
    
    /**
     * -1 means no player sprite or hover target.
     */
    public int playerIndex; 
    public int hoverIndex;
    public NumberDisplay[] damageNumbers;

    public TileMapRenderer() {
        view = new TileMap(240, 320);
        store = new FrameLoader();
        if (camera == null) {
            camera = new Camera(this);
        }
    }

    /**
     * Clears the slots before dropping the array, leaving view, store and entries in place so load
     * can run again.
     */
    public void reset() {
        playerIndex = -1;
        hoverIndex = -1;
        spriteCount = 0;
        if (sprites != null) {
            for (int idx = sprites.length - 1; idx >= 0; idx--) { 
                sprites[idx] = null; 
            }
        }
        sprites = null;
        groupCount = 0;
        groups = null;
        groupLinks = null;
        damageNumbers = null;
     }

    /**
     * Linear search that appends id only when absent. With entries [0,12], addEntry(12) stops at
     * slot 1 and adds nothing, while addEntry(17) reaches idx == entryCount and appends, giving
     * count 3.
     */
    private void addEntry(short id) {
        int idx = 0;
        if (entryCount != 0) {
            while (id != entries[idx]) {
                idx++;
                if (idx == entryCount) { 
                break; 
            }
            }
            if (idx == entryCount) {
                entries[entryCount] = id;
                entryCount++;
            }
        } else {
           entries[entryCount] = id; 
           entryCount++;
        }
     }

    /**
     * After this, view and store are null, so load, paint and cellAt must not be called again.
     */
    public void dispose() {
        sprites = null;
        if (view != null) {
            view.clearArrays();
            view = null;
        }
        if (store != null) {
            store.release();
            store = null;
        }
     }

    public void load(String name) {
        playerIndex = -1;
        hoverIndex = -1;
        // Sizes are copied before buildEntries because it sizes groupLinks from layerCount.
        view.loadMap(name);
        mapColumns = view.mapWidth;
        mapRows = view.mapHeight;
        lineCount = view.tileWidth;
        colCount = view.tileHeight;
        layerCount = view.layerCount;
        entryCount = 0;
        // A fresh table per load, so resource ids from the previous level are not carried over.
        entries = new short[Assets.resourceIds.length];
        buildEntries();
        lastIndex = ImageCache.capacity + 1;
     }

    /**
     * Negative indexes are ignored. With capacity 8, indexes 0–8 load images, 9 sets up sprites,
     * and 10 or more do nothing.
     */
    public void activate(int index) {
        if (index < 0) { 
            return;
        }
        if (index <= ImageCache.capacity) {
            GameCanvas.imageCache.loadAt(index);
        } else if (index == lastIndex) {
            // Built sprites are attached to the frame store, except type 10 sprites, which are
            // only refreshed.
            for (int j = spriteCount - 1; j >= 0; j--) {
                if (sprites[j].type != 10) {
                    sprites[j].attach(store);
                } else {
                    sprites[j].refresh();
                }
            }
            // Fills the 50 slots past spriteCount that buildEntries reserved with placeholder
            // sprites; spriteCount is not raised, so they stay outside the counted range.
            for (int extra = spriteCount; extra < spriteCount + 50; extra++) {
                sprites[extra] = new Sprite((short) -1);
                sprites[extra].actionType = 0;
                sprites[extra].attach(store);
                sprites[extra].nextState = 1;
                sprites[extra].ready = 0;
                sprites[extra].stepping = 1;
            }
            // Five fresh number displays on every activation.
            damageNumbers = new NumberDisplay[5];
            for (int j = 4; j >= 0; j--) { 
                damageNumbers[j] = new NumberDisplay(); 
            }
        }
    }

    public void paint(Graphics graphics, int layer, int scrollX, int scrollY) {
        view.drawLayer(graphics, layer, scrollX, scrollY);
    }

    public void paintMinimap(Graphics graphics, int x, int y) {
        view.drawMinimap(graphics, x, y);
    }

    public void setLayerVisible(int layer, boolean visible) {
        view.enableLayerCache(layer, visible);
     }

    public void showMinimap(int size) {
        view.setMinimapCache(true, size);
     }

    public void hideMinimap() {
        view.setMinimapCache(false, 0);
     }

    /**
     * Takes pixel coordinates: (37, 70) reads tile (2, 4) when both shifts are 4.
     */
    public int cellAt(int x, int y) {
        return view.getMapValue(x >> tileShiftX, y >> tileShiftY);
     }

    // Shortens a move of the rect so it stops before a blocking cell (1, or 8 when flag is 0).
    public int computeMaxMove(int[] rect, int direction, int distance, int flag) {
        // With no box there is nothing to clip, so the full distance is returned.
        if (rect == null) { 
            return distance;
        }
        // The running result starts at the requested distance and only shrinks through Math.min,
        // so the nearest blocking cell wins.
        this.distance = distance;
        // rect is x, y, width, height; each case builds the strip the box sweeps through: 0 above
        // it, 1 to its right, 2 below it, 3 to its left.
        switch (direction) {
        case 0:
            clipLeft = rect[0];
            clipRight = rect[0] + rect[2];
            clipTop = rect[1] - distance;
            clipBottom = rect[1];
            break;
        case 1:
            clipLeft = rect[0] + rect[2];
            clipRight = rect[0] + rect[2] + distance;
            clipTop = rect[1];
            clipBottom = rect[1] + rect[3];
            break;
        case 2:
            clipLeft = rect[0];
            clipRight = rect[0] + rect[2];
            clipTop = rect[1] + rect[3];
            clipBottom = rect[1] + rect[3] + distance;
            break;
        case 3:
            clipLeft = rect[0] - distance;
            clipRight = rect[0];
            clipTop = rect[1];
            clipBottom = rect[1] + rect[3];
            break;
        // An unknown direction returns the distance unchanged.
        default: 
        return distance;
        }
        // The right and bottom edges are exclusive, hence the -1. A strip from 16 to 32 covers
        // tile 1 only, not tile 2.
        for (int tx = clipLeft >> tileShiftX; tx <= (clipRight - 1) >> tileShiftX; tx++) {
            for (int ty = clipTop >> tileShiftY; ty <= (clipBottom - 1) >> tileShiftY; ty++) {
                cellValue = view.getMapValue(tx, ty);
                if (cellValue == 1 || (flag == 0 && cellValue == 8)) {
                    switch (direction) {
                    case 0:
                        // (ty + 1 << shift) parses as (ty + 1) shifted. With y 40 and distance 10,
                        // the strip spans 30–40 and covers tiles 1–2. A block at tile 1 gives 10 -
                        // (32 - 30) = 8, so the top stops at 32, the tile's lower edge.
                        this.distance = Math.min(this.distance, distance - ((ty + 1 << tileShiftY) - clipTop));
                        break;
                    case 1:
                        // With a right edge at 44 and distance 10, the strip spans 44–54. A block
                        // at tile 3 gives 10 - (54 - 48) = 4, so the edge stops at 48.
                        this.distance = Math.min(this.distance, distance - (clipRight - (tx << tileShiftX)));
                        break;
                    case 2:
                        this.distance = Math.min(this.distance, distance - (clipBottom - (ty << tileShiftY)));
                        break;
                    case 3:
                        this.distance = Math.min(this.distance, distance - ((tx + 1 << tileShiftX) - clipLeft));
                        break;
                    }
                }
            }
        }
        // Returns the shortened distance, or the requested one when no cell in the strip blocks.
        return this.distance;
    }

    /**
     * Dispatches each map object record on its id. Every branch fills sprites[spriteCount],
     * groups[groupCount] or currentEntry and applies the record's fields before raising the
     * counter, because applyField writes through those same counters.
     */
    private void buildEntries() {
        spriteCount = 0;
        // One slot per record plus 50 spare slots for activate; the branches that add companion
        // sprites grow the array by exactly that many, so the spares stay free.
        sprites = new Sprite[view.animCount + 50];
        groupCount = 0;
        groups = new PathNode[view.animCount];
        groupLinks = new int[layerCount];
        for (int index = 0; index < view.animCount; index++) {
            // Record 100 becomes a path node, with the record's delay and duration values used as
            // its x and y.
            if (view.animIds[index] == 100) {
                groups[groupCount] = new PathNode();
                groups[groupCount].x = view.animDelay[index];
                groups[groupCount].y = view.animDuration[index];
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                groupCount++;
            } else if (view.animIds[index] == 102) {
                // A spawn record is used only when its first short argument matches Game.spawnId.
                // It reuses the existing player sprite if there is one, and otherwise makes a new
                // id-0 sprite.
                if (view.animEventShort[index][0] == Game.spawnId) {
                    if (GameState.player != null) {
                        sprites[spriteCount] = GameState.player;
                        sprites[spriteCount].actionType = 3;
                        sprites[spriteCount].defaultFacing = sprites[spriteCount].facing;
                    } else {
                        sprites[spriteCount] = new Sprite((short) 0);
                        sprites[spriteCount].type = 0;
                        GameBalance.applySpriteDefaults(sprites[spriteCount]);
                    }
                    sprites[spriteCount].targetX = view.animDelay[index];
                    sprites[spriteCount].targetY = view.animDuration[index];
                    // Keeps one more than the highest stepping per ready bucket. With ready 2 and
                    // stepping 3, slot 2 goes from 0 to 4, and a later stepping of 1 leaves it at
                    // 4.
                    if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                        groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                    }
                    addEntry((short) 0);
                    spriteCount++;
                }
            } else if (view.animIds[index] == 127) {
                // Record 127 yields no sprite; its Waypoint goes to the EventScheduler.
                currentEntry = new Waypoint();
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                EventScheduler.addEvent(currentEntry);
                currentEntry = null;
            } else if (classify(view.animIds[index]) == 10) {
                sprites[spriteCount] = new Sprite(view.animIds[index]);
                sprites[spriteCount].type = 10;
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index];
                sprites[spriteCount].maxSteps = 0;
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                spriteCount++;
            } else if (view.animIds[index] == 11) {
                // On level 12, id 11 is placed only when node 10 has category 1 and node 9 or node
                // 20 has category 4; on any other level it is always placed.
                if (!(Game.levelId == 12 && !(SymbolTable.nodes[10].category == 1 && (SymbolTable.nodes[9].category == 4 || SymbolTable.nodes[20].category == 4)))) {
                    sprites[spriteCount] = new Sprite(view.animIds[index]);
                    sprites[spriteCount].type = classify(view.animIds[index]);
                    sprites[spriteCount].targetX = view.animDelay[index];
                    sprites[spriteCount].targetY = view.animDuration[index];
                    GameBalance.applySpriteDefaults(sprites[spriteCount]);
                    addEntry(view.animIds[index]);
                    for (int j = 0; j < view.animEventCount[index]; j++) {
                        applyField(index, j);
                    }
                    sprites[spriteCount].actionType = 1;
                    if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                        groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                    }
                    spriteCount++;
                    Sprite[] grown = new Sprite[sprites.length + 5];
                    System.arraycopy(sprites, 0, grown, 0, sprites.length);
                    sprites = grown;
                    addEntry((short) 12);
                    // Five id-12 companion sprites of type 2 share the owner's position but get no
                    // record fields.
                    for (int j = 4; j >= 0; j--) {
                        sprites[spriteCount] = new Sprite((short) 12);
                        sprites[spriteCount].type = 2;
                        sprites[spriteCount].targetX = view.animDelay[index];
                        sprites[spriteCount].targetY = view.animDuration[index];
                        GameBalance.applySpriteDefaults(sprites[spriteCount]);
                        spriteCount++;
                    }
                }
            } else if (view.animIds[index] == 162) {
                // Caught before the classify == 9 test below, which 162 would also pass, so it
                // gets its id-17 companion placed one unit lower in y.
                sprites[spriteCount] = new Sprite(view.animIds[index]);
                sprites[spriteCount].type = 9;
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index];
                sprites[spriteCount].actionType = 1;
                sprites[spriteCount].maxSteps = 0;
                addEntry(view.animIds[index]);
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                    groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                }
                spriteCount++;
                Sprite[] grown = new Sprite[sprites.length + 1];
                System.arraycopy(sprites, 0, grown, 0, sprites.length);
                sprites = grown;
                sprites[spriteCount] = new Sprite((short) 17);
                sprites[spriteCount].type = 2;
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index] + 1;
                GameBalance.applySpriteDefaults(sprites[spriteCount]);
                addEntry((short) 17);
                spriteCount++;
            } else if (view.animIds[index] == 27) {
                sprites[spriteCount] = new Sprite(view.animIds[index]);
                sprites[spriteCount].type = classify(view.animIds[index]);
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index];
                GameBalance.applySpriteDefaults(sprites[spriteCount]);
                addEntry(view.animIds[index]);
                // Id 27 also needs resource 63 registered.
                addEntry((short) 63);
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                    groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                }
                spriteCount++;
            } else if (classify(view.animIds[index]) == 9) {
                sprites[spriteCount] = new Sprite(view.animIds[index]);
                sprites[spriteCount].type = 9;
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index];
                sprites[spriteCount].actionType = 1;
                // Only id 164 keeps the maxSteps value set by the defaults.
                if (view.animIds[index] != 164) { 
                    sprites[spriteCount].maxSteps = 0;
                }
                GameBalance.applySpriteDefaults(sprites[spriteCount]);
                addEntry(view.animIds[index]);
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                    groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                }
                spriteCount++;
            } else if (view.animIds[index] != GameState.lastEvent) {
                sprites[spriteCount] = new Sprite(view.animIds[index]);
                sprites[spriteCount].type = classify(view.animIds[index]);
                sprites[spriteCount].targetX = view.animDelay[index];
                sprites[spriteCount].targetY = view.animDuration[index];
                GameBalance.applySpriteDefaults(sprites[spriteCount]);
                addEntry(view.animIds[index]);
                for (int j = 0; j < view.animEventCount[index]; j++) {
                    applyField(index, j);
                }
                if (sprites[spriteCount].stepping >= groupLinks[sprites[spriteCount].ready]) {
                    groupLinks[sprites[spriteCount].ready] = sprites[spriteCount].stepping + 1;
                }
                spriteCount++;
            }
        }
        SequenceBuilder.queueLevelScript();
        // Record arrays are cleared only after the loop, since every branch reads them.
        view.clearAnimations();
        // Combat ids are added before setFrames so the loader receives them.
        addCombatEntries();
        store.setFrames(entryCount, entries);
        // The player is chosen after sorting so that playerIndex names the sorted slot;
        // linkIndices rewrites only group references, so its position in this order does not
        // matter.
        sortSprites();
        linkIndices();
        selectPlayer();
     }

    /**
     * Scans from the end, so the highest slot with spriteId 0 wins; when none matches, playerIndex
     * keeps the -1 set by load.
     */
    private void selectPlayer() {
        for (int idx = spriteCount - 1; idx >= 0; idx--) {
            if (sprites[idx].spriteId == 0) {
                playerIndex = idx;
                sprites[idx].type = 0;
                break;
            }
        }
        sprites[playerIndex].triggerIndex = 0;
     }

    private void addCombatEntries() {
        // Only when bit 0 of the level flags is set: four fixed ids, plus one id for weapons 1–3
        // and none for any other weapon.
        if ((Game.levelFlags & 1) == 1) {
            addEntry((short) 110);
            addEntry((short) 111);
            addEntry((short) 112);
            addEntry((short) 113);
            if (GameState.selectedWeapon == 1) {
                addEntry((short) 60);
            } else if (GameState.selectedWeapon == 2) {
                addEntry((short) 61);
            } else if (GameState.selectedWeapon == 3) {
                addEntry((short) 62);
            }
        }
     }

    /**
     * next and nextSprite arrive as group index values from the map and are rewritten to positions
     * in groups. With index values [5, 9, 7], a next of 7 becomes 2; a value with no match is left
     * unchanged.
     */
    private void linkIndices() {
        for (int idx = 0; idx < groupCount; idx++) {
            short slot = 0;
            // The search compares against .index, never .next, so slots rewritten earlier in the
            // loop do not affect later searches.
            while (groups[idx].next != groups[slot].index) {
                slot++;
                if (slot == groupCount) { 
                    break;
                }
            }
            if (slot != groupCount) {
                groups[idx].next = slot;
            }
        }
        for (int idx = 0; idx < spriteCount; idx++) {
            if (sprites[idx].nextSprite > -1) {
                short slot = 0;
                while (sprites[idx].nextSprite != groups[slot].index) {
                    slot++;
                    if (slot == groupCount) {
                        break;
                    }
                }
                if (slot != groupCount) {
                    sprites[idx].nextSprite = slot;
                }
            }
        }
     }

    /**
     * Exchange sort over the counted sprites only, ordering by targetX when the map is at least as
     * wide as it is tall and by targetY otherwise; equal keys may change order.
     */
    private void sortSprites() {
        if (mapColumns >= mapRows) {
            for (int idx = 0; idx < spriteCount - 1; idx++) {
                for (int j = idx + 1; j < spriteCount; j++) {
                    if (sprites[idx].targetX > sprites[j].targetX) {
                        Sprite swap = sprites[idx];
                        sprites[idx] = sprites[j];
                        sprites[j] = swap;
                    }
                }
            }
        } else {
            for (int idx = 0; idx < spriteCount - 1; idx++) {
                for (int j = idx + 1; j < spriteCount; j++) {
                    if (sprites[idx].targetY > sprites[j].targetY) {
                        Sprite swap = sprites[idx];
                        sprites[idx] = sprites[j];
                        sprites[j] = swap;
                    }
                }
            }
        }
     }

    /**
     * Ids up to 10 and 140–149 give 3; 11–29 and 130–139 give 2; 30–79 give 1, 4, 5, 6 or 7 by
     * decade; 100–129 give 10; 80–99 and 150 or more give 9. For example, 27 → 2, 45 → 4, 164 → 9.
     */
    public byte classify(short value) {
        if (value > 10 && (value < 140 || value >= 150)) {
            if (value >= 30 && (value < 130 || value >= 140)) {
                if (value < 40) {
                    return 1;
                }
                if (value < 50) {
                    return 4;
                }
                if (value < 60) {
                    return 5;
                }
                if (value < 70) {
                    return 6;
                }
                if (value < 80) {
                    return 7;
                }
                // The upper bound never matters here, since 130–149 have already returned.
                if (value >= 100 && value < 150) {
                    return 10;
                }
                return 9;
            }
            return 2;
        }
        return 3;
    }

    /**
     * Applies the j-th field of record index. The tag picks both the target field and which typed
     * value array to read, and the shared tags route by record id: 100 to the current group, 127
     * to currentEntry, anything else to the current sprite's event.
     */
    private void applyField(int index, int j) {
        switch (view.animEventArgs[index][j]) {
        case 15463:
            sprites[spriteCount].bounds[2] = view.animEventInt[index][j];
            break;
        case -12178:
            sprites[spriteCount].bounds[3] = view.animEventInt[index][j];
            break;
        case -10037:
            if (view.animIds[index] == 100) {
                groups[groupCount].kind = view.animEventByte[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.kind = view.animEventByte[index][j];
            } else {
                sprites[spriteCount].event.kind = view.animEventByte[index][j];
            }
            break;
        case -9785:
            if (view.animIds[index] == 100) {
                groups[groupCount].offset = view.animEventInt[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.offset = view.animEventInt[index][j];
            } else {
                sprites[spriteCount].event.offset = view.animEventInt[index][j];
            }
            break;
        case 3427:
            if (view.animIds[index] == 100) {
                groups[groupCount].flags = view.animEventShort[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.flags = view.animEventShort[index][j];
            } else {
                sprites[spriteCount].event.flags = view.animEventShort[index][j];
            }
            break;
        case 6438:
            if (view.animIds[index] == 100) {
                groups[groupCount].priority = view.animEventInt[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.priority = view.animEventInt[index][j];
            } else {
                sprites[spriteCount].event.priority = view.animEventInt[index][j];
            }
            break;
        case 6315:
            sprites[spriteCount].actionType = view.animEventByte[index][j];
            break;
        case -8251:
            sprites[spriteCount].maxSteps = view.animEventByte[index][j];
            break;
        case 17805:
            sprites[spriteCount].stepping = view.animEventByte[index][j];
            break;
        case -2271:
            if (view.animIds[index] == 100) {
                groups[groupCount].index = view.animEventShort[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.index = view.animEventShort[index][j];
            } else {
                // For sprites this sets triggerIndex, but selectPlayer later forces the player's
                // value to 0.
                sprites[spriteCount].triggerIndex = view.animEventShort[index][j];
            }
            break;
        case -3641:
            if (view.animIds[index] == 100) {
                groups[groupCount].next = view.animEventShort[index][j];
            } else if (view.animIds[index] == 127) {
                currentEntry.next = view.animEventShort[index][j];
            } else {
                // Holds a group index value until linkIndices turns it into a slot in groups.
                sprites[spriteCount].nextSprite = view.animEventShort[index][j];
            }
            break;
        case 29270:
            sprites[spriteCount].defaultFacing = view.animEventByte[index][j];
            break;
        }
     }
}
