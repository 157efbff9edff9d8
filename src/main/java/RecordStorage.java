/*
 * Wraps one named MIDP RecordStore. Each call opens the store, does one read or write and closes
 * it again, so no handle stays open between calls. RMS record ids start at 1. Failures are
 * swallowed: a failed save returns false, a failed or missing load returns null, and a count that
 * cannot be read is 0.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS record store wrapper that saves and loads records by index.
 */
public final class RecordStorage {
    public RecordStorage(String storeName) {
        this.name = storeName;
    }

    /** Save data at the given index in the record store. */
    public boolean saveRecord(int index, byte[] data) {
        boolean success = false;
        try {
            // true creates the store on first save.
            store = RecordStore.openRecordStore(this.name, true);
        } catch (RecordStoreException ex) {
        }
        if (store != null) {
            try {
                // index 超出，表示添加新纪录
                if (store.getNumRecords() < index) {
                    // For example, with 2 records, saveRecord(2, d) overwrites record 2 and
                    // saveRecord(5, d) appends a new record. An index of 0 or below makes
                    // setRecord throw, so the method returns false.
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(index, data, 0, data.length);
                }
                success = true;
            } catch (RecordStoreException ex) {
            }
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /** Load data from the given index in the record store. */
    public byte[] loadRecord(int index) {
        boolean found = false;
        try {
            // false means a missing store is not created here.
            store = RecordStore.openRecordStore(this.name, false);
        } catch (RecordStoreException ex) {
        }
        if (store != null) {
            byte data[] = null;
            try {
                // Scans ids 1 to getNumRecords for the requested index, so an index outside that
                // range returns null.
                for (int i = 1; i <= store.getNumRecords(); i++) {
                    if (i == index) {
                        data = store.getRecord(i);
                        found = true;
                    }
                }
            } catch (RecordStoreException ex) {
            }
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            if (found) {
                return data;
            } else {
                return null;
            }
        }
        return null;
    }

    /** Return the number of saved records. */
    public int recordCount() {
        int count = 0;
        try {
            store = RecordStore.openRecordStore(this.name, false);
        } catch (RecordStoreException ex) {
        }
        if (store != null) {
            try {
                // Reports the records present; 0 also results when the store cannot be read.
                count = store.getNumRecords();
            } catch (RecordStoreException ex) {
            }
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }

    String name;
    private RecordStore store;
}
