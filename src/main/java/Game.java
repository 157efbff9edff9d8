import javax.microedition.lcdui.Graphics;

/**
 * The game world: levels, the player, the script events and the play screen.
 */
public class Game {

    public Game(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void reset() {
    }

    public void upStates() {
    }

    public void stateUpdate() {
    }

    public void draw(Graphics g) {
    }

    public void paintBackground(Graphics g) {
    }

    public void processKey(int key) {
    }

    public void processKeyRelease(int key) {
    }

    public void waitSms() {
    }

    public void destroy() {
    }

    public void handleEvent(Waypoint event, int target, int unused) {
    }

    public int findTargetIndex(Waypoint event, int x, int y) {
        return -1;
    }

    public boolean isTileType(int offset, int kind) {
        return false;
    }

    public static void pushItem(int id, byte flag) {
    }

    public static void saveRecord(byte slot) {
    }

    public static void loadRecord(byte slot) {
    }

    private GameCanvas canvas;
    public int state;
    public int nextMode;
    public int k;
    public static boolean altMode;
    public static int levelId;
    public static int mode2;
    public static int param;
    public static int activeSlot;
    public static int flags;
    public static int kind2;
    public static int actionIndex;
    public static int buttonState;
    public static boolean paused;
}
