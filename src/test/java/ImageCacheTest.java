/*
 * Checks ImageCache's name slots, shared by reference count, and its loading of image files, on a
 * device started by Emulator.device.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ImageCacheTest {

    @BeforeAll
    static void device() {
        Emulator.device();
    }

    @Test
    void aNameSharesOneSlotUntilItsLastReferenceIsFreed() {
        // The cache's tables are static; the constructor is called first in each test, before any
        // slot is taken.
        new ImageCache();
        int ok = ImageCache.acquire("ok");
        assertEquals(ok, ImageCache.acquire("ok"));
        int back = ImageCache.acquire("back");
        assertNotEquals(ok, back);

        // Two acquires of ok took two references, so the first release and freeUnused leave the
        // name in place and only the second frees it.
        ImageCache.releaseSlot(ok);
        ImageCache.freeUnused();
        assertEquals("ok", ImageCache.names[ok], "one reference is left");
        ImageCache.releaseSlot(ok);
        ImageCache.freeUnused();
        assertNull(ImageCache.names[ok]);
        assertEquals("back", ImageCache.names[back]);
        assertEquals(ok, ImageCache.acquire("tb"), "a freed slot is taken again");
    }

    @Test
    void rspFilesDecodeToTheirImageAndMissingOnesToNothing() {
        ImageCache cache = new ImageCache();
        int ok = ImageCache.acquire("ok");
        int logo = ImageCache.acquire("Logo1");
        // the loading screen's steps: slot n is step n + 1
        cache.loadAt(ok + 1);
        assertEquals(32, ImageCache.images[ok].getWidth());
        assertEquals(16, ImageCache.images[ok].getHeight());
        cache.loadImages(logo);
        assertNull(ImageCache.images[logo], "the splash ends where no logo is found");

        ImageCache.releaseSlot(ok);
        cache.loadAt(0);
        assertNull(ImageCache.images[ok], "step 0 frees what nothing holds");
    }
}
