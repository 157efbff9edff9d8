public class SymbolTable {
    public static final int KIND_TWO = 2;
    public static final int KIND_TWENTY = 20;
    public static final int KIND_THIRTY_SIX = 36;
    public static final int KIND_TEN = 10;
    public static final byte TYPE_ROOT = 0;
    public static final byte TYPE_BRANCH = 1;
    public static final byte TYPE_LEAF = 2;
    public static final byte TYPE_LIST = 3;
    public static final byte TYPE_TERMINAL = 4;
    public static final byte CLASS_ZERO = 0;
    public static final byte CLASS_ONE = 1;
    public static final byte CLASS_TWO = 2;
    public static final byte CLASS_THREE = 3;
    public static int lastIndex;
    public static SymbolNode[] nodes = new SymbolNode[KIND_TWENTY + KIND_THIRTY_SIX + KIND_TWO];
    public static byte[] nodeTypes = new byte[KIND_TEN];
    public static final int MAX_DEPTH = 5;
    public static byte[] counts = new byte[MAX_DEPTH];

    public static void init() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new SymbolNode();
        }
        for (int i = 0; i < KIND_TEN; i++) {
            nodeTypes[i] = TYPE_ROOT;
        }
        initDefaults();
        initRoot();
    }

    public static boolean isSimpleOperand(int i) {
        if (nodes[i].category != SymbolTable.TYPE_BRANCH) {
            return false;
        }
        if ((nodes[i].parent != -1) && (nodes[nodes[i].parent].category != SymbolTable.TYPE_TERMINAL)) {
            return false;
        }
        return true;
    }

    public static boolean isLeafNode(int i) {
        if (nodes[i].category == SymbolTable.TYPE_TERMINAL) {
            return false;
        }
        if ((nodes[i].parent != -1) && (nodes[nodes[i].parent].category != SymbolTable.TYPE_TERMINAL)) {
            return false;
        }
        if (nodes[i].category == SymbolTable.TYPE_LIST) {
            return true;
        }
        return false;
    }

    private static void initRoot() {
        nodes[0].category = SymbolTable.TYPE_TERMINAL;
    }

    private static void initDefaults() {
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

    public static class SymbolNode {
        public short parent = -1;
        public short state = 1;
        public byte type = 1;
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
