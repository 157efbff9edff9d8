import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The game world: the levels, the player, the script events and the play screen.
 */
public class Game {

    // modes: a level is loaded (nextMode), play, the in-game menu, quit to the title
    private static final int LOAD = 40;
    private static final int PLAY = 41;
    private static final int MENU = 42;
    private static final int SAVE = 43;
    private static final int QUIT = 44;

    // the SMS shop's dialog lines: the question, failed, bought
    private static final int SMS_ASK = 78;
    private static final int SMS_FAILED = 79;
    private static final int SMS_BOUGHT = 80;

    /**
     * Pixels per frame for the player's walk and for each axis of a walkTo step.
     */
    private static final int SPEED = 4;
    // frames until the mothership can strike again
    private static final int STRIKE_TIME = 300;
    // ms a held planet stays in peace before an attack, with the auto option on
    private static final int ATTACK_TIME = 600000;

    // per level: level, the spawn id it is entered at by default, planet slot,
    // flags (bit 0 a combat level, bits 1-3 an enemy base), planet kind; its map is "map" + level
    private static final int[][] LEVELS = {
        { 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0 },
        { 6, 0, 0, 3, 3 }, { 9, 0, 1, 3, 4 }, { 10, 0, 0, 0, 0 }, { 12, 0, 0, 1, 0 },
        { 19, 0, 2, 3, 5 }, { 20, 0, 0, 0, 0 }, { 23, 0, 3, 3, 7 }, { 24, 0, 0, 0, 0 },
        { 29, 0, 0, 0, 0 }, { 30, 0, 4, 3, 8 }, { 31, 0, 0, 0, 0 }, { 32, 0, 0, 1, 0 },
        { 33, 0, 0, 1, 0 }, { 34, 0, 0, 1, 0 }, { 35, 0, 0, 1, 0 }, { 36, 0, 0, 1, 0 },
        { 37, 0, 0, 1, 0 }, { 38, 0, 0, 1, 0 }, { 40, 0, 0, 1, 0 }, { 42, 0, 0, 0, 0 },
        { 44, 0, 0, 0, 0 }, { 45, 0, 0, 0, 0 }, { 51, 0, 0, 0, 0 }, { 52, 0, 0, 0, 0 },
        { 55, 0, 0, 0, 0 }, { 56, 0, 0, 0, 0 }
    };

    public Game(GameCanvas canvas) {
        this.canvas = canvas;
        renderer = new TileMapRenderer();
        new EventScheduler(this);
        menu = new MenuScreen(this);
        // Nothing loads until reset() calls goTo() and applyNextMode() sees LOAD.
        nextMode = -1;
    }

    /** A new game, before it starts or a record is loaded into it. */
    public void reset() {
        EventScheduler.reset();
        renderer.reset();
        SymbolTable.init();
        GameState.initState();
        GameState.reset();
        levelId = -1;
        previousLevelId = -1;
        mailIcon = -1;
        actionPressed = 0;
        altMode = false;
        heldDirections = 0;
        dialog = -1;
        // Only queues level 0. The state stays LOAD until the next applyNextMode(), and
        // stateUpdate and draw skip those frames.
        goTo(0, LEVELS[0][1]);
    }

    /** Applies the requested mode: every frame in play, and once when a game starts. */
    public void applyNextMode() {
        if (nextMode == LOAD) {
            // Cleared before load() so that a goTo() made while the level loads (by its start
            // script) stays queued for the next frame.
            nextMode = -1;
            load(nextLevel);
            state = PLAY;
        } else if (nextMode == PLAY) {
            nextMode = -1;
            state = PLAY;
        }
    }

    private void goTo(int level, int spawn) {
        nextLevel = level;
        spawnId = spawn;
        nextMode = LOAD;
        state = LOAD;
    }

    private void load(int level) {
        // A level missing from LEVELS takes row 0: planet slot 0, no flags, no planet kind.
        int[] row = LEVELS[0];
        for (int i = LEVELS.length - 1; i >= 0; i--) {
            if (LEVELS[i][0] == level) {
                row = LEVELS[i];
            }
        }
        previousLevelId = levelId;
        levelId = level;
        planetSlot = row[2];
        // a held planet's base is the player's own
        levelFlags = GameState.planetStates[planetSlot] == 1 ? row[3] & 1 : row[3];
        planetKind = row[4];
        EventScheduler.reset();
        renderer.reset();
        renderer.load("map" + level);
        for (int i = 0; i <= renderer.lastIndex; i++) {
            renderer.activate(i);
        }
        GameState.player = player();
        GameState.refresh();
        // A place restored by loadRecord overrides the map's spawn position once. It is then
        // cleared, so later level changes use the map's position.
        if (place != null) {
            player().x = place[0];
            player().y = place[1];
            player().facing = (byte) place[2];
            place = null;
        }
        // Runs after the player is placed, so the camera centers on the final position.
        renderer.camera.reset();
        dialog = -1;
        zone = -1;
        // The special weapon's shot sprite: weapon 1 gives 60, one of the ids in
        // Assets.resourceIds.
        weapon = (short) (59 + GameState.selectedWeapon);
        cutscene = EventScheduler.startScript();
        // Lets the level's cleared steps run once on this visit.
        resumed = false;
    }

    private Sprite player() {
        return renderer.sprites[renderer.playerIndex];
    }

    public void stateUpdate() {
        canvas.setSound((byte) 1);
        // stateTimer counts up one per frame from a negative value (event -8 sets -3) to 0, and
        // draw fades the screen while it is negative.
        if (GameCanvas.stateTimer < 0) {
            GameCanvas.stateTimer++;
        }
        if (state == QUIT) {
            GameCanvas.gameStarted = false;
            GameCanvas.latestState = -5;
            return;
        }
        if (state == MENU) {
            menu.update();
            return;
        }
        if (state == LOAD) { // no level is loaded yet
            return;
        }
        if (saveDue && !cutscene && dialog < 0 && EventScheduler.isIdle()) {
            // a story node is done: the save list comes up; its back key returns to play
            saveDue = false;
            state = SAVE;
            canvas.recordMode = 0;
            GameCanvas.latestState = -11;
            return;
        }
        // Movement, zones and combat come before the sprite updates, so the sprites animate this
        // frame's changes.
        move();
        enter();
        if ((levelFlags & 1) != 0) {
            fight();
        }
        for (int i = renderer.sprites.length - 1; i >= 0; i--) {
            if (renderer.sprites[i] != null && renderer.sprites[i].spriteId != -1) {
                renderer.sprites[i].update();
            }
        }
        for (int i = renderer.damageNumbers.length - 1; i >= 0; i--) {
            if (renderer.damageNumbers[i].active == 1) {
                renderer.damageNumbers[i].tick();
            }
        }
        if (!resumed && !cutscene && dialog < 0 && EventScheduler.isIdle() && cleared()) {
            resumed = true;
            EventScheduler.startClearedSteps(); // the level is cleared: its -2 steps run, once a visit
        }
        EventScheduler.tick();
        // Cleared only after the scheduler's tick, so a script step can still see this frame's 5
        // key.
        actionPressed = 0;
        // Runs after everything has moved, so the view follows this frame's positions.
        renderer.camera.update();
        for (int slot = Assets.planetIds.length - 1; slot >= 0 && GameCanvas.firstPlay; slot--) {
            if (GameState.planetStates[slot] == 1) {
                collect(slot);
                // A held planet falls under attack (state 2) once the clock passes its attack
                // time, and an important mail is sent.
                if (GameCanvas.lastTime >= GameState.attackTimes[slot]) { // the auto option's attack
                    GameState.planetStates[slot] = 2;
                    addMail(slot, (byte) 1);
                }
            }
        }
    }

    // the ores a held planet has made since they were last collected
    private static void collect(int slot) {
        int[] ores = GameBalance.planetOres(slot, GameCanvas.lastTime);
        for (int i = ores.length - 1; i >= 0; i--) {
            if (ores[i] > 0) {
                GameState.addOres(i, ores[i]);
                // The collect time moves only when some ore was made, so time that yields nothing
                // keeps counting toward the next collection.
                GameState.collectTimes[slot] = GameCanvas.lastTime;
            }
        }
    }

    // a planet is taken (its base falls, or its people hand it over) or defended: it is held, its ores count
    // from now, an attack falls due later, its mail arrives
    private static void hold(int slot) {
        GameState.planetStates[slot] = 1;
        GameState.attackTimes[slot] = GameCanvas.lastTime + ATTACK_TIME;
        GameState.collectTimes[slot] = GameCanvas.lastTime;
        addMail(slot, (byte) 0);
    }

    // walks the player by the held direction keys, stopped by the map's blocking cells
    private void move() {
        Sprite p = player();
        // Walks only from state 3 (standing) or 4 (walking), the two states this method itself
        // sets.
        if (cutscene || p.state != 3 && p.state != 4) {
            return;
        }
        boolean moved = false;
        // An open dialog stops the walk. Several held keys apply in turn, and the last one sets
        // the facing: up and right move both ways and end facing right.
        for (int dir = 0; dir < 4 && dialog < 0; dir++) {
            if ((heldDirections & 1 << dir) != 0) {
                p.facing = (byte) dir;
                shift(p, renderer.computeMaxMove(p.getBounds(52), dir, SPEED, 0));
                moved = true;
            }
        }
        animate(p, moved ? 4 : 3);
    }

    // walking into a zone (a sprite of type 10, such as a door) runs its event once
    private void enter() {
        Sprite p = player();
        for (int i = 0; i < renderer.spriteCount && !cutscene; i++) {
            Sprite z = renderer.sprites[i];
            if (z.type == 10 && z.event.kind != -1 && GraphicsUtil.collides(p.getBounds(52), z.getBounds(52)) == 1) {
                // Remembering the zone's index keeps a zone the player stands in from firing again
                // each frame. Leaving every zone resets it to -1.
                if (zone != i) {
                    zone = i;
                    handleEvent(z.event, i, -1);
                }
                return;
            }
        }
        zone = -1;
    }

    private static void act(Sprite s, int state) {
        s.state = (byte) state;
        s.setAnimation(s.frameOffset(state));
    }

    // a state that goes on: its animation starts only when the state or the facing changes
    private static void animate(Sprite s, int state) {
        // Restarting only on a change keeps a held walk from restarting its animation every frame.
        if (s.state != state || s.dir != s.frameOffset(state)) {
            act(s, state);
        }
    }

    // moves a sprite by dist the way it faces
    private static void shift(Sprite s, int dist) {
        // Facing 0 is up (y falls), 1 right, 2 down, 3 left.
        s.x += s.facing == 1 ? dist : s.facing == 3 ? -dist : 0;
        s.y += s.facing == 2 ? dist : s.facing == 0 ? -dist : 0;
    }

    // the facing (0 up, 1 right, 2 down, 3 left) of a step by dx, dy
    private static byte toward(int dx, int dy) {
        // Ties go horizontal: dx 4, dy -4 gives 1 (right). dx 0, dy 0 gives 3.
        return (byte) (Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
    }

    public void draw(Graphics g) {
        if (state == LOAD) { // no level is loaded yet
            return;
        }
        if (state == MENU) {
            menu.paint(g);
            return;
        }
        paintBackground(g);
        if (minimap) {
            renderer.paintMinimap(g, 172, 28);
            g.setClip(0, 0, 240, 320);
        }
        drawHud(g);
        if (dialog >= 0) {
            GraphicsUtil.drawTiledFrame(g, GameCanvas.textFrameId, 8, 208, 224, 88);
            g.setClip(16, 216, 208, 72);
            GameCanvas.textLayout.draw(g, 16, 216);
            g.setClip(0, 0, 240, 320);
        }
        GameCanvas.drawSoftKeys(g, -1, 2, 238, 318);
        GameCanvas.drawSoftKeys(g, -2, 2, 238, 318);
        if (GameCanvas.stateTimer < 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, GameCanvas.stateTimer);
        }
    }

    /** The map layers, each followed by its sprites in their drawing steps, and the numbers over them. */
    public void paintBackground(Graphics g) {
        int x = renderer.camera.clampedX;
        int y = renderer.camera.clampedY;
        for (int layer = 0; layer < renderer.layerCount; layer++) {
            renderer.paint(g, layer, x, y);
            // Each layer's sprites are drawn one step at a time. A sprite whose stepping is not
            // below groupLinks[layer] is never drawn.
            for (int step = 0; step < renderer.groupLinks[layer]; step++) {
                for (int i = 0; i < renderer.sprites.length; i++) {
                    Sprite s = renderer.sprites[i];
                    if (s != null && s.ready == layer && s.stepping == step) {
                        s.draw(g, x, y);
                    }
                }
            }
        }
        for (int i = renderer.damageNumbers.length - 1; i >= 0; i--) {
            if (renderer.damageNumbers[i].active == 1) {
                renderer.damageNumbers[i].paint(g, x, y);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    // health, the selected weapon and its ammunition, and the mail icon
    private void drawHud(Graphics g) {
        g.drawImage(ImageCache.images[GameCanvas.imgUi11], 0, 0, 20);
        g.setColor(0xFF0000);
        // The bar is 60 px at full health: 50 of 100 gives 30 px.
        g.fillRect(4, 8, GameState.healthCurrent[0] * 60 / (GameState.healthMax[0] + GameState.maxHealthBonus()), 6);
        g.setColor(0xFFFFFF);
        g.drawRect(4, 8, 60, 6);
        GraphicsUtil.drawNumber(g, GameState.healthCurrent[0], 68, 6, 4);
        g.setClip(120, 4, 16, 16);
        // Shows the 16x16 cell at (16 * (selectedWeapon - 1), 32) of the icon image; weapon 3
        // draws the image at x 88.
        g.drawImage(ImageCache.images[GameCanvas.iconId], 120 - (GameState.selectedWeapon - 1 << 4), 4 - 32, 20);
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.drawNumber(g, GameState.ammo[GameState.selectedWeapon], 140, 6, 2);
        if (mailIcon > 0) {
            g.setClip(220, 4, 16, 16);
            // Shows cell 1 for an ordinary mail, cell 3 for an important one.
            g.drawImage(ImageCache.images[GameCanvas.imgMail], 220 - ((mailIcon == 2 ? 3 : 1) << 4), 4, 20);
        }
        g.setClip(0, 0, 240, 320);
        // The white flash lasts as many frames as flash holds (event -20 sets 2).
        if (flash > 0) {
            flash--;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
    }

    public void processKey(int key) {
        if (state == MENU) {
            menu.keyPressed(key);
            return;
        }
        switch (key) {
            case 2:
            case 6:
            case 8:
            case 4:
                // The keypad keys 2, 6, 8, 4 each hold one bit, indexed by facing.
                heldDirections |= 1 << direction(key);
                break;
            case 5:
                actionPressed = 1;
                if (dialog == SMS_ASK) {
                    dialog = -1;
                    // The request is the weapon whose ammunition endSms adds if the payment
                    // succeeds.
                    canvas.smsRequest = GameState.selectedWeapon;
                    canvas.sms.send();
                } else if (dialog >= 0) {
                    // Lets a script's -7 step see that its line was dismissed.
                    dialogRead = fromScript;
                    dialog = -1;
                    service();
                } else if (!cutscene && !talk() && (levelFlags & 1) != 0) {
                    attack();
                }
                break;
            case 1:
                if (!cutscene && dialog < 0 && (levelFlags & 1) != 0) {
                    fire();
                }
                break;
            case 7:
                if (!cutscene && dialog < 0 && (levelFlags & 1) != 0 && strikeCooldown == 0) {
                    strike();
                }
                break;
            case 10:
                open(0);
                break;
            case 11:
                // Closing a dialog with this key clears the speaker, so no service page follows
                // the line.
                if (dialog >= 0) {
                    dialogRead = fromScript;
                    dialog = -1;
                    speaker = null;
                } else if (!cutscene && EventScheduler.isIdle()) {
                    say(SMS_ASK, false);
                }
                break;
            case 12:
                menu.fromPlay = true;
                open(4);
                break;
            case 13:
                minimap = !minimap;
                if (minimap) {
                    renderer.showMinimap(64);
                } else {
                    renderer.hideMinimap();
                }
                break;
            default:
                break;
        }
    }

    public void processKeyRelease(int key) {
        if (key == 2 || key == 4 || key == 6 || key == 8) {
            heldDirections &= ~(1 << direction(key));
        }
    }

    // 2 up, 6 right, 8 down, 4 left, as the facings 0..3
    private static int direction(int key) {
        return key == 2 ? 0 : key == 6 ? 1 : key == 8 ? 2 : 3;
    }

    // opens the in-game menu at a page
    private void open(int page) {
        if (!cutscene && dialog < 0 && EventScheduler.isIdle()) {
            // Held keys are dropped because their releases go to the menu, and the player would
            // otherwise keep walking on return.
            heldDirections = 0;
            menu.nextState = page;
            menu.show();
            state = MENU;
        }
    }

    // 5 beside a sprite that holds an event runs it
    private boolean talk() {
        Sprite p = player();
        for (int i = 0; i < renderer.spriteCount; i++) {
            Sprite s = renderer.sprites[i];
            // The first sprite in index order that is active and within 24 px on both axes takes
            // the talk.
            if (s != p && s.event.kind != -1 && s.state != 0
                    && Math.abs(s.x - p.x) <= 24 && Math.abs(s.y - p.y) <= 24) {
                speaker = s;
                handleEvent(s.event, i, -1);
                // When the event opens no line, the service runs now. Otherwise it runs when 5
                // dismisses the line.
                if (dialog < 0) {
                    service();
                }
                return true;
            }
        }
        return false;
    }

    // after an NPC's line, the page of the first service it offers (GameBalance.offeredServices) opens
    private void service() {
        if (speaker == null) {
            return;
        }
        int[] options = GameBalance.offeredServices(levelId, speaker.triggerIndex);
        speaker = null;
        if (planetKind != 0 && GameState.planetStates[planetSlot] == 1) {
            collect(planetSlot); // a held planet's people hand over its ores
        }
        // options[0] is one past the last option: {3, 41, 40} checks 41, then 40. The first option
        // with a page opens it.
        for (int i = 1; i < options[0]; i++) {
            if (options[i] == 38 || options[i] == 39) { // a planet's people take it over, or drive off its attack
                hold(planetSlot);
                return;
            }
            int page = page(options[i]);
            if (page > 0) {
                menu.fromService = page == 12;
                open(page);
                return;
            }
        }
    }

    // the menu page of a service: buying ammunition, upgrading weapons, defence and the ship,
    // choosing the weapon, merging gems
    private static int page(int option) {
        switch (option) {
            case 40:
                return 13;
            case 41:
                return 8;
            case 42:
                return 10;
            case 43:
                return 11;
            case 48:
                return 12;
            case 46:
            case 47:
                return 9;
            default:
                return -1;
        }
    }

    // 5 swings the main gun; pressed again while it swings, the next swing follows (GameState.comboQueued)
    private void attack() {
        Sprite p = player();
        // State 5 is the swing; fight() deals its damage.
        if (p.state == 5) {
            GameState.comboQueued = true;
        } else if (p.state == 3 || p.state == 4) {
            act(p, 5);
        }
    }

    // the special weapon hits the nearest enemy in reach with the weapon's own sprite, while ammunition lasts
    private void fire() {
        Sprite p = player();
        if (GameState.ammo[GameState.selectedWeapon] <= 0) {
            return;
        }
        // Ammunition is spent even when no enemy is in reach.
        GameState.ammo[GameState.selectedWeapon]--;
        Sprite target = null;
        // Nearest by |dx| + |dy|, under 120. On a tie the higher index is kept.
        for (int i = renderer.spriteCount - 1; i >= 0; i--) {
            Sprite e = renderer.sprites[i];
            if (alive(e) && Math.abs(e.x - p.x) + Math.abs(e.y - p.y) < 120
                    && (target == null || Math.abs(e.x - p.x) + Math.abs(e.y - p.y) < Math.abs(target.x - p.x) + Math.abs(target.y - p.y))) {
                target = e;
            }
        }
        // Sprites from spriteCount on are a pool of shots, and state 0 marks a free one. With none
        // free, no shot is shown but the damage still lands.
        for (int i = renderer.spriteCount; i < renderer.sprites.length; i++) {
            Sprite shot = renderer.sprites[i];
            if (shot.state == 0) {
                shot.setSprite(weapon);
                shot.type = 6;
                shot.x = target != null ? target.x : p.x;
                shot.y = target != null ? target.y : p.y;
                act(shot, 1);
                break;
            }
        }
        if (target != null) {
            wound(target, GameState.baseValue(GameState.selectedWeapon));
        }
    }

    // the mothership strikes every enemy on the screen
    private void strike() {
        strikeCooldown = STRIKE_TIME;
        for (int i = renderer.spriteCount - 1; i >= 0; i--) {
            Sprite e = renderer.sprites[i];
            // Only enemies inside the 240x320 view are struck.
            if (alive(e) && e.x >= renderer.camera.clampedX && e.x < renderer.camera.clampedX + 240
                    && e.y >= renderer.camera.clampedY && e.y < renderer.camera.clampedY + 320) {
                e.startEffect((short) 111);
                wound(e, GameState.weaponPower(3, GameState.shipLevel));
            }
        }
    }

    // no enemy is left on the level
    private boolean cleared() {
        for (int i = renderer.spriteCount - 1; i >= 0; i--) {
            if (alive(renderer.sprites[i])) {
                return false;
            }
        }
        return true;
    }

    // the sprites that GameBalance gives health and that fight the player
    private static boolean alive(Sprite e) {
        // State 0 is inactive and 8 is dying (wound and hurt set it at no health).
        return (e.type == 1 || e.type == 2) && e.maxHealth > 0 && e.state != 0 && e.state != 8;
    }

    private void fight() {
        Sprite p = player();
        // Each new value of the swing's dir hits once. Leaving state 5 resets it so the next swing
        // hits again. A null reach hits nothing.
        if (p.state == 5 && p.dir != swing) {
            swing = p.dir;
            int[] reach = p.getBounds(53);
            for (int i = renderer.spriteCount - 1; i >= 0 && reach != null; i--) {
                Sprite e = renderer.sprites[i];
                if (alive(e) && GraphicsUtil.collides(reach, e.getBounds(52)) == 1) {
                    e.startEffect((short) 110);
                    wound(e, GameState.baseValue(0) + GameState.attackBonus());
                }
            }
        } else if (p.state != 5) {
            swing = -1;
        }
        for (int i = renderer.spriteCount - 1; i >= 0; i--) {
            Sprite e = renderer.sprites[i];
            // These timers count down once a frame for every sprite, even in non-combat frames.
            if (e.effectTimer > 0) {
                e.effectTimer--;
            }
            if (e.waitTicks > 0) {
                e.waitTicks--;
            }
            // A state-0 sprite with hits left counts them down and refreshes when they reach 0.
            if (e.state == 0 && e.hitCount > 0 && --e.hitCount == 0) {
                e.refresh();
            }
            // Enemies that are striking (5) or reeling (7) stand still.
            if (alive(e) && e.state != 5 && e.state != 7) {
                chase(e, p);
            }
        }
        if (strikeCooldown > 0) {
            strikeCooldown--;
        }
        // The game ends only once the player sprite is in state 0, not as soon as it enters state
        // 8.
        if (GameState.healthCurrent[0] == 0 && p.state == 0) {
            state = QUIT;
        }
    }

    // an enemy that sees the player walks up to him at its speed and hits with its attack power
    private void chase(Sprite e, Sprite p) {
        int dx = p.x - e.x;
        int dy = p.y - e.y;
        if (Math.abs(dx) + Math.abs(dy) > e.sightRange) {
            return;
        }
        if (GraphicsUtil.collides(e.getBounds(52), p.getBounds(52)) == 1) {
            // No hit while the player is still in his unharmed window after the last one.
            if (e.waitTicks == 0 && e.attackPower > 0 && p.effectTimer == 0 && p.state != 8) {
                act(e, 5);
                hurt(e.attackPower);
            }
            return;
        }
        e.facing = toward(dx, dy);
        // The step is capped at the larger axis gap, so an enemy stops at the player: speed 4 with
        // dx 2, dy 0 moves 2.
        shift(e, renderer.computeMaxMove(e.getBounds(52), e.facing, Math.min(e.speed, Math.max(Math.abs(dx), Math.abs(dy))), 1));
        animate(e, 4);
    }

    // damage to an enemy, shown over it; at no health it dies and leaves what GameBalance gives
    private void wound(Sprite e, int amount) {
        e.health -= amount;
        show(amount, e.x, e.y - e.height);
        if (e.health <= 0) {
            act(e, 8);
            // Destroying a sprite of id 10 takes the level's planet.
            if (e.spriteId == 10) {
                hold(planetSlot);
            }
            GameBalance.dropOres(e.spriteId);
            // The second argument is true when the roll is under luck plus its bonus.
            short item = GameBalance.pickDrop(e.spriteId, GraphicsUtil.randomInt(100) < GameState.luck + GameState.luckBonus());
            if (item >= 0) {
                GameState.addItem(item, 1);
            }
            if (GameBalance.dropQuestItem(e.spriteId) >= 0) {
                GameState.addItem((short) 21, 1);
            }
        } else if (e.effectLimit > e.delayTicks) {
            e.effectTimer = e.effectLimit;
            act(e, 7);
        }
    }

    // damage to the player, less his defence; a while unharmed after it, at no health he dies
    private void hurt(int amount) {
        Sprite p = player();
        // A percentage: 20 damage with rate 100 and defence bonus 25 gives 15. Integer division
        // truncates, so 3 * 80 / 100 gives 2.
        amount = amount * (GameState.rate() - GameState.defenceBonus()) / 100;
        GameState.healthCurrent[0] = Math.max(0, GameState.healthCurrent[0] - amount);
        p.health = GameState.healthCurrent[0];
        show(amount, p.x, p.y - p.height);
        // chase() deals no damage while effectTimer is above 0.
        p.effectTimer = p.effectLimit;
        act(p, GameState.healthCurrent[0] > 0 ? 7 : 8);
    }

    private void show(int amount, int x, int y) {
        // When every damage number is in use, this one is not shown.
        for (int i = 0; i < renderer.damageNumbers.length; i++) {
            if (renderer.damageNumbers[i].active == 0) {
                renderer.damageNumbers[i].init(amount, x, y);
                return;
            }
        }
    }

    private void say(int line, boolean script) {
        dialog = line;
        fromScript = script;
        GameCanvas.textLayout.setFont(GameCanvas.font);
        GameCanvas.textLayout.setSize(208, 72);
        GameCanvas.textLayout.setDefaultColor(0x2F4758);
        GameCanvas.textLayout.setText(GameTextStrings.dialogs[line]);
    }

    /** The SMS service answered, or gave up: the game goes on, with what was bought if it was paid. */
    public void endSms() {
        // Read before the request is cleared below.
        int weaponSlot = canvas.smsRequest;
        SmsMsg.countdown = 0;
        canvas.smsRequest = -1;
        if (SmsMsg.finished) {
            // An SMS adds 10 rounds, capped at 99: 95 becomes 99.
            GameState.ammo[weaponSlot] = Math.min(99, GameState.ammo[weaponSlot] + 10);
        }
        say(SmsMsg.finished ? SMS_BOUGHT : SMS_FAILED, false);
    }

    public void destroy() {
        renderer.dispose();
        menu.releaseListView();
        EventScheduler.reset();
        GameState.clearState();
    }

    /** Carries out one event of a script, of a path node or of a sprite (see SequenceBuilder). */
    public void handleEvent(Waypoint event, int target, int unused) {
        Sprite s = target < 0 ? null : renderer.sprites[target];
        int arg = event.priority;
        switch (event.kind) {
            // Record 3 keeps the bonuses, apart from the save slots.
            case -2: // the ending: the new-game bonuses are won, back to the title
                for (int i = SymbolTable.bonuses.length - 1; i >= 0; i--) {
                    SymbolTable.bonuses[i] = 4;
                }
                GameCanvas.recordStore.saveRecord(3, SymbolTable.bonuses);
                state = QUIT;
                break;
            case -3:
                goTo(arg, event.flags);
                break;
            case -4:
                if (s != null) {
                    act(s, arg);
                }
                break;
            case -5: // go on with step arg once the event's story node is done, else with its next
                // The event's offset holds the node index times 8: offset 40 is node 5.
                EventScheduler.dispatchAt(SymbolTable.nodes[event.offset >>> 3].category == SymbolTable.NODE_DONE ? arg : event.next);
                break;
            case -6:
                EventScheduler.setSlotState(arg);
                break;
            case -7:
                // Two phases: the first pass shows the line; once 5 has dismissed it, the slot
                // goes back to 0 and the script moves on.
                if (dialogRead) {
                    dialogRead = false;
                    EventScheduler.setSlotState(0);
                } else if (dialog < 0) {
                    say(arg, true);
                }
                break;
            case -8:
                GameCanvas.stateTimer = -3;
                break;
            case -9:
                cutscene = true;
                heldDirections = 0;
                break;
            case -10:
                cutscene = false;
                break;
            case -13:
                // The slot is set to -2 on every frame the sprite is still on its way.
                if (s != null && !walkTo(s, arg)) {
                    EventScheduler.setSlotState(-2);
                }
                break;
            case -16:
                GameState.addItem(event.flags, arg);
                break;
            case -20:
                flash = 2;
                break;
            case -21:
                GameCanvas.musicId = (byte) arg;
                if (GameCanvas.midi.load(0, arg)) {
                    GameCanvas.musicState = 2;
                }
                break;
            case -27: // an NPC says what GameBalance picks for this level and the NPC's tier
                int line = GameBalance.pickLine(levelId, s.triggerIndex);
                if (line >= 0) {
                    say(line, false);
                }
                break;
            case -29:
                if (s != null) {
                    s.facing = (byte) arg;
                    act(s, s.state);
                }
                break;
            case -32:
                // Mail ids past the planet slots: arg 0 gives mail 5.
                addMail(Assets.planetIds.length + arg, (byte) event.flags);
                break;
            case -33:
                SymbolTable.scriptFlags[arg] = 1;
                break;
            default:
                if (event.kind > 0) {
                    // Asks for a save only when the node is newly done, so a repeated node does
                    // not.
                    saveDue |= SymbolTable.nodes[event.kind].category != SymbolTable.NODE_DONE;
                    SymbolTable.nodes[event.kind].category = SymbolTable.NODE_DONE;
                }
                break;
        }
    }

    // one step of a sprite towards path node id; on arrival the node's own event runs
    private boolean walkTo(Sprite s, int id) {
        for (int i = 0; i < renderer.groupCount; i++) {
            PathNode node = renderer.groups[i];
            if (node.index == id) {
                // Each axis moves at most SPEED: a node 10 px right and 3 px down gives a step of
                // (4, 3).
                int dx = Math.max(-SPEED, Math.min(SPEED, node.x - s.x));
                int dy = Math.max(-SPEED, Math.min(SPEED, node.y - s.y));
                if (dx == 0 && dy == 0) {
                    act(s, 3);
                    if (node.kind != -1) {
                        handleEvent(node, -1, -1);
                    }
                    return true;
                }
                s.x += dx;
                s.y += dy;
                s.facing = toward(dx, dy);
                animate(s, 4);
                return false;
            }
        }
        // A node that is not on the map counts as reached.
        return true;
    }

    /** The sprite an event is about: the one whose trigger index is the event's flags (the player is 0). */
    public int findTargetIndex(Waypoint event, int x, int y) {
        // The highest matching index wins.
        for (int i = renderer.spriteCount - 1; i >= 0; i--) {
            if (renderer.sprites[i].triggerIndex == event.flags) {
                return i;
            }
        }
        return -1;
    }

    // an event that waits on a story node keeps the scheduler busy; one that waits for the 5 key does not
    public boolean waitsOnNode(int offset, int kind) {
        // The kind is ignored; only the node offset decides.
        return offset != -1;
    }

    /** A new mail, unread; flag 1 marks it important. */
    public static void addMail(int id, byte flag) {
        // A full list grows by 10 entries.
        if (GameState.mailCount == GameState.mailIds.length) {
            int[] counts = new int[GameState.mailCount + 10];
            byte[] mailFlags = new byte[GameState.mailCount + 10];
            System.arraycopy(GameState.mailIds, 0, counts, 0, GameState.mailCount);
            System.arraycopy(GameState.mailFlags, 0, mailFlags, 0, GameState.mailCount);
            GameState.mailIds = counts;
            GameState.mailFlags = mailFlags;
        }
        GameState.mailIds[GameState.mailCount] = id;
        // Bit 0 marks the mail unread, bit 1 important: flag 1 gives 3.
        GameState.mailFlags[GameState.mailCount] = (byte) (1 | flag << 1);
        GameState.mailCount++;
        // An important mail's icon (2) wins over an ordinary one (1) until it is cleared.
        mailIcon = Math.max(mailIcon, 1 + flag);
    }

    /** Writes the whole game to the record store at slot: the story, GameState, the level and the place. */
    public static void saveRecord(byte slot) {
        // loadRecord reads these fields back in exactly this order, so both must change together.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < SymbolTable.nodes.length; i++) {
                out.writeByte(SymbolTable.nodes[i].category);
            }
            out.write(SymbolTable.scriptFlags);
            out.writeInt(GameState.healthCurrent[0]);
            for (int i = 0; i < 3; i++) {
                out.writeShort(GameState.equipped[i]);
            }
            out.write(GameState.weaponLevels);
            for (int i = 0; i < 4; i++) {
                out.writeInt(GameState.ammo[i]);
            }
            for (int i = 0; i < 9; i++) {
                out.writeShort(GameState.ores[i]);
            }
            out.writeInt(GameState.itemCount);
            for (int i = 0; i < GameState.itemCount; i++) {
                out.writeShort(GameState.itemIds[i]);
                out.writeByte(GameState.itemCounts[i]);
            }
            out.write(GameState.planetStates);
            for (int i = 0; i < GameState.attackTimes.length; i++) {
                out.writeLong(GameState.attackTimes[i]);
                out.writeLong(GameState.collectTimes[i]);
            }
            out.writeInt(GameState.mailCount);
            for (int i = 0; i < GameState.mailCount; i++) {
                out.writeInt(GameState.mailIds[i]);
                out.writeByte(GameState.mailFlags[i]);
            }
            // Five single bytes, in the same order loadRecord reads them.
            out.write(new byte[] { GameState.defenceLevel, GameState.shipLevel, GameState.selectedWeapon, GameState.mode, GameState.unlockedWeapons });
            out.writeInt(levelId);
            out.writeInt(spawnId);
            out.writeInt(previousLevelId);
            out.writeInt(mailIcon);
            out.writeInt(GameState.player.x);
            out.writeInt(GameState.player.y);
            out.writeByte(GameState.player.facing);
        } catch (IOException e) {
        }
        GameCanvas.recordStore.saveRecord(slot, bytes.toByteArray());
    }

    /** Reads back a game that saveRecord wrote, into a game just reset; it starts at the next frame. */
    public static void loadRecord(byte slot) {
        byte[] data = GameCanvas.recordStore.loadRecord(slot);
        // With no record in the slot, the reset game is left as it is.
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Game game = GameCanvas.game;
        try {
            for (int i = 0; i < SymbolTable.nodes.length; i++) {
                SymbolTable.nodes[i].category = in.readByte();
            }
            in.readFully(SymbolTable.scriptFlags);
            GameState.healthCurrent[0] = in.readInt();
            for (int i = 0; i < 3; i++) {
                GameState.equipped[i] = in.readShort();
            }
            in.readFully(GameState.weaponLevels);
            for (int i = 0; i < 4; i++) {
                GameState.ammo[i] = in.readInt();
            }
            for (int i = 0; i < 9; i++) {
                GameState.ores[i] = in.readShort();
            }
            for (int i = in.readInt(); i > 0; i--) {
                // The items add onto the empty list of a game just reset.
                GameState.addItem(in.readShort(), in.readByte());
            }
            in.readFully(GameState.planetStates);
            for (int i = 0; i < GameState.attackTimes.length; i++) {
                GameState.attackTimes[i] = in.readLong();
                GameState.collectTimes[i] = in.readLong();
            }
            for (int i = in.readInt(); i > 0; i--) {
                addMail(in.readInt(), (byte) 0);
                // addMail marks every mail unread; the saved flags then replace that.
                GameState.mailFlags[GameState.mailCount - 1] = in.readByte();
            }
            GameState.defenceLevel = in.readByte();
            GameState.shipLevel = in.readByte();
            GameState.selectedWeapon = in.readByte();
            GameState.mode = in.readByte();
            GameState.unlockedWeapons = in.readByte();
            int level = in.readInt();
            int spawn = in.readInt();
            // the level the saved one was entered from, as load() keeps it
            levelId = in.readInt();
            // Read after the mails, so it replaces the icon addMail raised while restoring them.
            mailIcon = in.readInt();
            // load() places the player here once, instead of at the map's spawn.
            game.place = new int[] { in.readInt(), in.readInt(), in.readByte() };
            // Only queues the level; it loads on the next applyNextMode().
            game.goTo(level, spawn);
        } catch (IOException e) {
        }
    }

    private GameCanvas canvas;
    TileMapRenderer renderer;
    MenuScreen menu;
    private int nextLevel;
    private boolean cutscene;
    private boolean resumed;
    int dialog;
    private boolean fromScript;
    private boolean dialogRead;
    private int flash;
    private short weapon;
    private int swing;
    private int zone;
    boolean minimap;
    boolean saveDue;
    private Sprite speaker;
    private int[] place;
    private int strikeCooldown;
    public int state;
    public int nextMode;
    public int heldDirections;
    public static boolean altMode;
    public static int levelId;
    public static int previousLevelId;
    public static int spawnId;
    public static int planetSlot;
    public static int levelFlags;
    public static int planetKind;
    public static int actionPressed;
    public static int mailIcon;
    public static boolean paused;
}
