/*
 * Draws a wrapped tile layer into a 240 x 320 image and compares the pixels, checking that a
 * scroll by the map's full pixel width draws the same picture as no scroll.
 */
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class TileMapTest {

    @BeforeAll
    static void device() {
        Emulator.device();
    }

    static int[] drawn(TileMap map, int scrollX) {
        Image image = Image.createImage(240, 320);
        map.drawLayer(image.getGraphics(), 0, scrollX, 0);
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    @Test
    void aWrappedLayerScrolledByItsWholeWidthDrawsAsAtItsStart() {
        ImageCache cache = new ImageCache();
        TileMap map = new TileMap(240, 320);
        map.loadMap("map0");
        cache.loadAt(ImageCache.acquire("tile") + 1);
        map.setLayerWrap(0, true, true);
        // mapWidth times tileWidth is the layer's width in pixels, exactly one wrap.
        assertArrayEquals(drawn(map, 0), drawn(map, -map.mapWidth * map.tileWidth));
    }
}
