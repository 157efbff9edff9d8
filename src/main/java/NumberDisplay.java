/*
 * Shows a non-negative integer as centred digits cut from a ten-glyph sprite strip, revealed one
 * by one with a small hop. init splits the number and resets the countdown, tick lowers it each
 * frame, and paint offsets each digit by the countdown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Floating number display with bounce animation.
 */
public class NumberDisplay {

    public NumberDisplay() {
    }

    public void init(int num, int posX, int posY) {
        this.active = 1;
        this.x = posX;
        this.y = posY;
        this.maxDigits = 8;
        this.frame = this.maxDigits;
        // Glyph width is the strip width divided by ten, so the strip must hold digits 0 to 9 side
        // by side.
        this.digitWidth = (byte) (ImageCache.images[GameCanvas.n1Id].getWidth() / 10);
        // Negative numbers give zero digits, so paint draws nothing for them.
        if (num >= 0) {
            this.digitCount = 1;
            int rem = num;
            while (rem / 10 > 0) {
                rem /= 10;
                this.digitCount++;
            }
            this.digits = new byte[this.digitCount];
            // Fills from the right: for 305, digits becomes {3,0,5}.
            for (int i = this.digitCount - 1; i >= 0; i--) {
                this.digits[i] = (byte) (num % 10);
                num /= 10;
            }
        } else {
            this.digitCount = 0;
        }
    }

    /** Advance number animation; auto-deactivates at zero. */
    public void tick() {
        if (this.frame == 0) {
            this.active = 0;
        } else {
            this.frame--;
        }
    }

    /** Render floating number with bounce animation. */
    public void paint(Graphics g, int camX, int camY) {
        if (this.digitCount > 0) {
            // Digit i appears only once frame drops below maxDigits minus i, so digits reveal left
            // to right; with frame 6, only digits 0 and 1 draw.
            for (int i = 0; i < this.digitCount && this.frame + i < this.maxDigits; i++) {
                if (this.frame + i < this.maxDigits) {
                    // Centres the row on x by shifting left half the total width.
                    int px = this.x - camX - this.digitCount * (digitWidth >> 1) + i * digitWidth;
                    int py;
                    if (this.frame == this.maxDigits - 1 - i) {
                        py = (this.y - camY) + 2;
                    } else if (this.frame == this.maxDigits - 1 - i || this.frame == this.maxDigits - 3 - i) {
                        py = (this.y - camY) - 2;
                    } else if (this.frame == this.maxDigits - 2 - i) {
                        py = (this.y - camY) - 4;
                    } else {
                        py = (this.y - camY);
                    }
                    // 只绘制当前数字位
                    g.setClip(px, py, digitWidth, ImageCache.images[GameCanvas.n1Id].getHeight());
                    // The clip exposes one glyph; shifting the strip left by digit times width
                    // brings that glyph under it.
                    g.drawImage(ImageCache.images[GameCanvas.n1Id], px - digits[i] * digitWidth, py, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }
    }

    // 激活状态
    public byte active = 0;
    private byte maxDigits;
    private byte[] digits;

    private int digitCount;
    private int x;
    private int y;
    private byte frame;
    private byte digitWidth;
}
