/*
 * Translates MIDP Canvas key codes into the game's key numbers and holds screen size, flag, mode
 * and special-key constants. Digit keys give their own digit, star gives 12 and pound 13, codes -6
 * and -7 give 10 and 11.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int KEY_SPECIAL  = -2;

    // Maps device key codes to the game's key indices; unknown codes are returned unchanged
	public static int mapKeyCode(int keyCode) {
        // Stacked cases let codes -1 to -5 share results with digit keys; for example -3 and
        // KEY_NUM4 both give 4, and -5 and KEY_NUM5 both give 5.
        switch (keyCode) {
            case -7:
                return 11;
            case -6:
                return 10;
            case -5:
            case Canvas.KEY_NUM5:
                return 5;
            case -4:
            case Canvas.KEY_NUM6:
                return 6;
            case -3:
            case Canvas.KEY_NUM4:
                return 4;
            case -2:
            case Canvas.KEY_NUM8:
                return 8;
            case -1:
            case Canvas.KEY_NUM2:
                return 2;
            case Canvas.KEY_POUND:
                return 13;
            case Canvas.KEY_STAR:
                return 12;
            case Canvas.KEY_NUM0:
                return 0;
            case Canvas.KEY_NUM1:
                return 1;
            case Canvas.KEY_NUM3:
                return 3;
            case Canvas.KEY_NUM7:
                return 7;
            case Canvas.KEY_NUM9:
                return 9;
            default:
                return keyCode;
        }
	}
}
