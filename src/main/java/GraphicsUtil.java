import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    /**
     * Get a random integer from 0 up to maxValue - 1
     */
    public static int randomInt(int maxValue) {
        if (maxValue == 0) {
            return 0;
        }

        return Math.abs(GameCanvas.random.nextInt() % maxValue);
    }

    /**
     * Returns 1 if the two [x, y, width, height] rectangles overlap, else 0.
     */
    public static byte collides(int a[], int b[]) {
        // Null check
        if (a == null || b == null) {
            return 0;
        }

        if (Math.abs((a[0] - b[0] << 1) + a[2] - b[2]) < a[2] + b[2] && Math.abs((a[1] - b[1] << 1) + a[3] - b[3]) < a[3] + b[3]) {
            return 1;
        }

        return 0;
    }

    /**
     * Draw text line with contour
     *
     * @param g An object to draw
     * @param text A string of characters
     * @param x The x coordinate of the point to be drawn text
     * @param y The y cordinates of the points to be drawn text
     * @param anchor The anchor point that defines how text positions relative
     * to coordinates
     * @param textColor Text color
     * @param blackColor Border color
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int blackColor) {
        g.setColor(blackColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);

        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Search for a value in the sorted list using the binary search method
     *
     * @param s - Sorted array with the values.
     * @param v - Search value.
     * @return the array index containing the value. If the value was not found,
     * the method returns -1.
     */
    public static int binarySearch(int s[], int v) {
        int i = s.length >> 1;
        int begin = 0;
        int end = s.length - 1;

        while (s[i] != v) {
            if (s[i] > v) {
                end = i - 1;
                i = begin + i >> 1;
            } else {
                begin = i + 1;
                i = begin + end >> 1;
            }

            if (begin > end) {
                return -1;
            }
        }

        return i;
    }

    /**
     * Draw numbers, right to left, ending at digit position m.
     */
    public static void drawNumber(Graphics g, int n, int x, int y, int m) {
        int nW = ImageCache.images[GameCanvas.n1Id].getWidth() / 10; // single number width
        int nH = ImageCache.images[GameCanvas.n1Id].getHeight();     // single number height

        if (n == 0) {
            g.setClip(x + ((m - 1) * nW), y, nW, nH);
            g.drawImage(ImageCache.images[GameCanvas.n1Id], x + ((m - 1) * nW), y, Graphics.LEFT | Graphics.TOP);
            return;
        }

        while (n > 0) {
            g.setClip(x + ((m - 1) * nW), y, nW, nH);
            g.drawImage(ImageCache.images[GameCanvas.n1Id], x + ((m - 1) * nW) - ((n % 10) * nW), y, Graphics.LEFT | Graphics.TOP);

            n /= 10;
            m--;
        }
    }

    /**
     * Draw centered message box
     *
     * @param g An object to draw.
     * @param txt Message text
     */
    public static void drawMessage(Graphics g, String txt) {

        drawPanel(g, (240 - GameCanvas.font.stringWidth(txt) >> 1) - 16, (320 - GameCanvas.fontHeight >> 1) - 8, GameCanvas.font.stringWidth(txt) + 32, GameCanvas.fontHeight + 16);

        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawString(txt, 240 - GameCanvas.font.stringWidth(txt) >> 1, 320 - GameCanvas.fontHeight >> 1, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Draw animated border
     *
     * @param g An object to draw.
     * @param xRect X Position
     * @param yRect Y Position
     * @param wRect Paint Width
     * @param hRect Paint Height
     */
    public static void drawBorderAnimation(Graphics g, int xRect, int yRect, int wRect, int hRect) {

        g.setClip(0, 0, 240, 320);

        int w = 0;
        for (int i = 0; i < 2; i++) {

            if (i == 0) {
                w = ((GameCanvas.frameCounter) % (wRect + hRect >> 1)) << 2;
            } else {
                if (i == 1) {
                    w = (((GameCanvas.frameCounter) + ((wRect + hRect) >> 2)) % (wRect + hRect >> 1)) << 2;
                }
            }

            for (int j = 0; j < 12; j++) {
                g.setColor(0x0000FFFF + (j * 0x00110000));
                if (w < wRect) {
                    if (j == 0) {
                        g.drawLine(xRect + w, yRect, xRect + w, yRect + 1);
                    } else {
                        g.drawLine(xRect + w, yRect - 1, xRect + w, yRect + 1);
                    }
                } else {
                    if (w < wRect + hRect) {
                        if (j == 0) {
                            g.drawLine(xRect + wRect - 1, yRect + (w - wRect), xRect + wRect, yRect + (w - wRect));
                        } else {
                            g.drawLine(xRect + wRect - 1, yRect + (w - wRect), xRect + wRect + 1, yRect + (w - wRect));
                        }
                    } else {
                        if (w < (wRect << 1) + hRect) {
                            if (j == 0) {
                                g.drawLine(xRect + wRect - (w - wRect - hRect), yRect + hRect - 1, xRect + wRect - (w - wRect - hRect), yRect + hRect);
                            } else {
                                g.drawLine(xRect + wRect - (w - wRect - hRect), yRect + hRect - 1, xRect + wRect - (w - wRect - hRect), yRect + hRect + 1);
                            }
                        } else {
                            if (j == 0) {
                                g.drawLine(xRect, yRect + ((wRect + hRect << 1) - (w)), xRect + 1, yRect + ((wRect + hRect << 1) - (w)));
                            } else {
                                g.drawLine(xRect - 1, yRect + ((wRect + hRect << 1) - (w)), xRect + 1, yRect + ((wRect + hRect << 1) - (w)));
                            }
                        }

                    }
                }
                w = (w + (wRect + hRect << 1) - 1) % (wRect + hRect << 1);
            }
        }
    }

    /**
     * Sets the current clip to the rectangle specified by the given coordinates
     *
     * @param g - Graphics context in which to install the clipping region.
     * @param x0 - Coordinate X of clipping region.
     * @param y0 - Coordinate Y of clipping region.
     * @param w - Region width.
     * @param h - Region Height.
     */
    public static void setClipRect(Graphics g, int x0, int y0, int w, int h, int maxPage, int val) {
        g.setClip(x0, y0, w, h);
    }

    /**
     * Draw frame painted with tile hosting in the declared dimensions
     *
     * @param g An object to draw.
     * @param ui Index of the tile image
     * @param xRect X Position
     * @param yRect Y Position
     * @param wRect Paint Width
     * @param hRect Paint Height
     */
    public static void drawTiledFrame(Graphics g, int ui, int xRect, int yRect, int wRect, int hRect) {
        int wTile = 0;
        int hTile = 0;
        wTile = ImageCache.images[ui].getWidth() / 3;
        hTile = ImageCache.images[ui].getHeight() / 3;

        for (int i = wTile; i < wRect - wTile; i += wTile) {
            for (int j = hTile; j < hRect - hTile; j += hTile) {
                g.setClip(xRect + i, yRect + j, wTile, hTile);
                g.drawImage(ImageCache.images[ui], xRect + i - wTile, yRect + j - hTile, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Lines
        for (int i = wTile; i < wRect - wTile; i += wTile) {
            // Superior
            g.setClip(xRect + i, yRect, wTile, hTile);
            g.drawImage(ImageCache.images[ui], xRect + i - wTile, yRect, Graphics.TOP | Graphics.LEFT);
            // Inferior
            g.setClip(xRect + i, yRect + hRect - hTile, wTile, hTile);
            g.drawImage(ImageCache.images[ui], xRect + i - wTile, yRect + hRect, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Columns
        for (int j = hTile; j < hRect - hTile; j += hTile) {
            // Left
            g.setClip(xRect, yRect + j, wTile, hTile);
            g.drawImage(ImageCache.images[ui], xRect, yRect + j - hTile, Graphics.TOP | Graphics.LEFT);
            // Right
            g.setClip(xRect + wRect - wTile, yRect + j, wTile, hTile);
            g.drawImage(ImageCache.images[ui], xRect + wRect, yRect + j - hTile, Graphics.TOP | Graphics.RIGHT);
        }

        // CANTOS
        // Left Superior
        g.setClip(xRect, yRect, wTile, hTile);
        g.drawImage(ImageCache.images[ui], xRect, yRect, Graphics.TOP | Graphics.LEFT);

        // Right Superior
        g.setClip(xRect + wRect - wTile, yRect, wTile, hTile);
        g.drawImage(ImageCache.images[ui], xRect + wRect, yRect, Graphics.TOP | Graphics.RIGHT);

        // Left Inferior
        g.setClip(xRect, yRect + hRect - hTile, wTile, hTile);
        g.drawImage(ImageCache.images[ui], xRect, yRect + hRect, Graphics.BOTTOM | Graphics.LEFT);

        // Right Inferior
        g.setClip(xRect + wRect - wTile, yRect + hRect - hTile, wTile, hTile);
        g.drawImage(ImageCache.images[ui], xRect + wRect, yRect + hRect, Graphics.BOTTOM | Graphics.RIGHT);

        g.setClip(0, 0, 240, 320);
    }

    /*
     * Draw a panel painted in the declared dimensions
     * @param g An object to draw.
     * @param xRect X Position
     * @param yRect Y Position
     * @param wRect Paint Width
     * @param hRect Paint Height
     */

    public static void drawPanel(Graphics g, int xRect, int yRect, int wRect, int hRect) {
        int wTile = 0;
        int hTile = 0;
        g.setClip(xRect, yRect, wRect, hRect);
        wTile = (16 / 15);
        hTile = 16;

        for (int i = wTile; i < wRect - wTile; i += 16) {
            for (int j = 3; j < hRect - 3; j += hTile) {
                g.drawImage(ImageCache.images[GameCanvas.imgUi10], xRect + i, yRect + j, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(xRect, yRect, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.imgUi9], xRect, yRect, Graphics.TOP | Graphics.LEFT);

        g.setClip(xRect + wRect - 16, yRect, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.imgUi9], xRect + wRect - 32, yRect, Graphics.TOP | Graphics.LEFT);

        g.setClip(xRect, yRect + hRect - 16, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.imgUi9], xRect, yRect + hRect - 32, Graphics.TOP | Graphics.LEFT);

        g.setClip(xRect + wRect - 16, yRect + hRect - 16, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.imgUi9], xRect + wRect - 32, yRect + hRect - 32, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draw progress bar.
     *
     * @param g An object to draw.
     * @param x Bar X Position
     * @param y Bar Y Position
     * @param w Bar Width
     * @param h Bar Height
     * @param val Start value of the filled part
     * @param valTo End value of the filled part
     * @param maxVal Max Value
     */
    public static void drawProgressBar(Graphics g, int x, int y, int w, int h, int val, int valTo, int maxVal) {
        g.setColor(0x2F4758);
        g.drawRect(x, y, w, h);
        g.drawLine(x, y + 2, x + w, y + 2);
        g.drawLine(x, y + 4, x + w, y + 4);
        g.drawLine(x, y + h - 2, x + w, y + h - 2);
        g.drawLine(x, y + h - 4, x + w, y + h - 4);

        g.fillRect(x, y + 4 + ((h - 8) * val / maxVal), w, ((h - 8) * valTo / maxVal) - ((h - 8) * val / maxVal));
    }

    /**
     * Draw arrow pointer.
     */
    public static void drawArrow(Graphics g, int x, int y, byte caseType) {
        x = x + ((Math.abs(((GameCanvas.frameCounter >> 1) & 7) - 3) - 2));
        if (caseType == 8) {
            g.setColor(0xFFFF00);
            g.fillTriangle(x, y + 4, x + 8, y, x + 8, y + 8);
            g.setColor(0x000000);
            g.drawLine(x, y + 4, x + 8, y);
            g.drawLine(x, y + 4, x + 8, y + 8);
            g.drawLine(x + 8, y, x + 8, y + 8);
        } else {
            if (caseType == 2) {
                g.setColor(0xFFFF00);
                g.fillTriangle(x, y, x, y + 8, x + 8, y + 4);
                g.setColor(0x000000);
                g.drawLine(x, y, x + 8, y + 4);
                g.drawLine(x, y, x, y + 8);

                g.drawLine(x + 8, y + 4, x, y + 8);
            }
        }
    }

}
