public final class KeyMapper {
    public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int KEY_SPECIAL  = -2;

    // Maps device key codes to the game's key indices; unknown codes are returned unchanged
	public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -7:
                return 11;
            case -6:
                return 10;
            case -5:
            case 53:
                return 5;
            case -4:
            case 54:
                return 6;
            case -3:
            case 52:
                return 4;
            case -2:
            case 56:
                return 8;
            case -1:
            case 50:
                return 2;
            case 35:
                return 13;
            case 42:
                return 12;
            case 48:
                return 0;
            case 49:
                return 1;
            case 51:
                return 3;
            case 55:
                return 7;
            case 57:
                return 9;
            default:
                return keyCode;
        }
	}
}
