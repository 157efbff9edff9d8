/**
 * Holds the global story state in statics: 58 StoryNode records, ten script flags and five bonus
 * bytes. init must run first; it creates every node, zeroes the flags, applies defaults to the
 * last twenty nodes and a few parent links, and marks node 0 done. A node's category records its
 * progress, with 1 open and 4 done. A node that has a parent becomes usable only once that parent
 * is done, which isAvailable and isLeafNode test.
 */
public class SymbolTable {
    public static final int KIND_TWO = 2;
    public static final int KIND_TWENTY = 20;
    public static final int KIND_THIRTY_SIX = 36;
    public static final int SCRIPT_FLAG_COUNT = 10;
    public static final byte TYPE_ROOT = 0;
    public static final byte NODE_OPEN = 1;
    public static final byte TYPE_LEAF = 2;
    public static final byte TYPE_LIST = 3;
    public static final byte NODE_DONE = 4;
    public static final byte CLASS_ZERO = 0;
    public static final byte CLASS_ONE = 1;
    public static final byte CLASS_TWO = 2;
    public static final byte CLASS_THREE = 3;
    public static int lastIndex;
    public static StoryNode[] nodes = new StoryNode[KIND_TWENTY + KIND_THIRTY_SIX + KIND_TWO];
    public static byte[] scriptFlags = new byte[SCRIPT_FLAG_COUNT];
    public static final int BONUS_COUNT = 5;
    public static byte[] bonuses = new byte[BONUS_COUNT];

    public static void init() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new StoryNode();
        }
        for (int i = 0; i < SCRIPT_FLAG_COUNT; i++) {
            scriptFlags[i] = TYPE_ROOT;
        }
        initDefaults();
        initRoot();
    }

    public static boolean isAvailable(int i) {
        if (nodes[i].category != SymbolTable.NODE_OPEN) {
            return false;
        }
        // A parent of -1 means no prerequisite; otherwise the parent must be done, e.g. node 41
        // stays unavailable until node 3 is done.
        if ((nodes[i].parent != -1) && (nodes[nodes[i].parent].category != SymbolTable.NODE_DONE)) {
            return false;
        }
        return true;
    }

    public static boolean isLeafNode(int i) {
        if (nodes[i].category == SymbolTable.NODE_DONE) {
            return false;
        }
        if ((nodes[i].parent != -1) && (nodes[nodes[i].parent].category != SymbolTable.NODE_DONE)) {
            return false;
        }
        // Only nodes that are not done, have an absent or done parent, and hold category 3
        // qualify.
        if (nodes[i].category == SymbolTable.TYPE_LIST) {
            return true;
        }
        return false;
    }

    private static void initRoot() {
        nodes[0].category = SymbolTable.NODE_DONE;
    }

    private static void initDefaults() {
        // Covers indices 38 to 57: i runs from 19 down to 0, plus 36 plus 2.
        for (int i = KIND_TWENTY - 1; i >= 0; i--) {
            nodes[i + KIND_THIRTY_SIX + KIND_TWO].type = -1;
        }
        nodes[40].parent = 6;
        nodes[41].parent = 3;
        nodes[42].parent = 3;
        nodes[43].parent = 12;
        nodes[46].parent = 2;
        nodes[47].parent = 8;
        nodes[48].parent = 6;
    }

    public static class StoryNode {
        public short parent = -1;
        public short state = 1;
        public byte type = 1;
        /**
         * Starts at 1, the open value, so every new node is open until changed.
         */
        public byte category = 1;
        public short jumpTarget = -1;
        public short nextSibling = -1;
        public short flags = 0;
        public byte level = 0;
        public int startPos = 0;
        public int endPos = 0;
        public short[] children;
        public byte[] data;
    }
}
