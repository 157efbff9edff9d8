/*
 * Checks RecordStorage's numbering: an empty store has no records and loads null, saving past the
 * end appends a record, and saving within the range replaces a record's bytes without changing the
 * count.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecordStorageTest {

    @BeforeAll
    static void device() {
        Emulator.device();
    }

    @Test
    void anIndexPastTheEndAddsARecordAndOneWithinSetsIt() {
        RecordStorage store = new RecordStorage("Test");
        assertNull(store.loadRecord(1));
        assertEquals(0, store.recordCount());

        assertTrue(store.saveRecord(1, new byte[] { 1 }));
        // Index 4 lies past the single record, so these bytes become record 2, not record 4.
        assertTrue(store.saveRecord(4, new byte[] { 2 }));
        assertEquals(2, store.recordCount());
        assertArrayEquals(new byte[] { 2 }, store.loadRecord(2));

        assertTrue(store.saveRecord(1, new byte[] { 3, 3 }));
        assertEquals(2, store.recordCount());
        assertArrayEquals(new byte[] { 3, 3 }, store.loadRecord(1));
        assertNull(store.loadRecord(3));
    }
}
