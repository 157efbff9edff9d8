/*
 * Keeps a fixed table of capacity slots, each holding a resource name, a palette id, a reference
 * count and a decoded Image. acquire and release adjust counts by name and palette. freeUnused
 * empties slots whose count has dropped to zero or below, and the load methods decode only the
 * slots that have a name but no Image yet. Decoding reads a .rsp resource whose 8-byte header
 * gives a magic number and payload length. It undoes a transform on every eighth payload byte,
 * writes pngHeader into the first 16 bytes, optionally patches palette bytes, and passes the
 * buffer to Image.createImage. All fields are static, so instance and static methods share one
 * cache, and a constructor call must come before acquire.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reference-counted image cache that loads .rsp images with optional palettes.
 */
public final class ImageCache {
	private int readInt() {
		// Reads four bytes little-endian from readPos and advances by 4. The +256 and & 255 turn
		// each signed byte into 0-255.
		return (((this.buffer[this.readPos++] + 256) & 255))
				+ (((this.buffer[this.readPos++] + 256) & 255) << 8)
				+ (((this.buffer[this.readPos++] + 256) & 255) << 16)
				+ (((this.buffer[this.readPos++] + 256) & 255) << 24);
	}

	/**
	 * The tables are static, so each new instance replaces the whole cache.
	 */
	public ImageCache() {
		this.readPos = 0;
		capacity = 220;
		count = 0;
		images = new Image[capacity];
		names = new String[capacity];
		paletteIds = new int[capacity];
		refCounts = new byte[capacity];
		for (int i = refCounts.length - 1; i >= 0; i--) {
			refCounts[i] = 0;
		}
	}

	/**
	 * After this, the static methods that index the nulled tables throw.
	 */
	public void clear() {
		this.readPos = 0;
		this.buffer = null;
		this.dataLength = 0;
		images = null;
		names = null;
		paletteIds = null;
		refCounts = null;
	}

	/** Register an image instance in the cache, incrementing reference count. */
	public static int acquire(String src) {
		return acquire(src, -1);
	}

	/** Register an image by name and palette id (-1 for none), returns assigned index. */
	public static int acquire(String src, int paletteId) {
		// i walks the slots while m counts the occupied ones passed. The scan stops at a match,
		// after all count occupied slots, or at capacity. The first hole is kept for reuse. For
		// example, with slots [A, empty, B] and count 2, acquiring C ends with i = 3 and m = 2,
		// and C takes slot 1.
		int m = 0;
		int i = 0;
		int emptySlot = -1;
		while (m < count && (names[i] == null
				|| !src.equals(names[i]) || paletteId != paletteIds[i])) {
			if (names[i] == null) {
				if (emptySlot == -1) {
					emptySlot = i;
				}
			} else
				m++;
			i++;
			if (i == capacity) {
				break;
			}
		}
		if (i == capacity) {
			if (emptySlot != -1) {
				names[emptySlot] = src;
				paletteIds[emptySlot] = paletteId;
				refCounts[emptySlot] = 1;
				count++;
				return emptySlot;
			} else {
				System.out.println("Error: Image buffer overflow.");
				return -1;
			}
		}
		if (m == count) {
			if (emptySlot != -1) {
				i = emptySlot;
				names[i] = src;
				paletteIds[i] = paletteId;
				refCounts[i] = 1;
				count++;
			} else {
				// No hole was seen, so slots 0 to m - 1 are all occupied and slot m is the next
				// free one.
				i = m;
				names[i] = src;
				paletteIds[i] = paletteId;
				refCounts[i] = 1;
				count++;
			}
		} else {
			// A match shares its slot and adds one reference.
			refCounts[i]++;
		}
		return i;
	}

	/** Release one reference to a named image. */
	public static void release(String src) {
		release(src, -1);
	}

	/** Release a named image with a palette id, decrementing its ref count. */
	public static void release(String src, int paletteId) {
		int m = 0;

		int i = 0;
		// Uses the same scan as acquire. Counts are not stopped at zero, and freeUnused treats any
		// count of zero or below as free.
		while (m < count
				&& (names[i] == null || !src.equals(names[i]) || paletteId != paletteIds[i])) {
			if (names[i] != null) {
				m++;
			}
			i++;
			if (i == capacity) {
				break;
			}
		}
		if (m == count) {
			System.out.println("Error: the image which want to delete is not exist.");
		} else {
			refCounts[i]--;
		}
	}

	/**
	 * Takes the slot index returned by acquire; any index out of range is ignored.
	 */
	public static void releaseSlot(int id) {
		if (id >= 0 && id < refCounts.length) {
			refCounts[id]--;
			return;
		}
	}

	public void loadAll() {
		// Frees unreferenced slots first so they are not decoded.
		freeUnused();
		for (int i = capacity; i > 0; i--) {
			if (images[i - 1] == null && names[i - 1] != null) {
				images[i - 1] = decodeImage(names[i - 1], paletteIds[i - 1]);
			}
		}
	}

	/** Load the image in slot c - 1; 0 frees unused images instead. */
	public void loadAt(int c) {
		// The slot is c - 1, so c = capacity loads the last slot.
		if (c > capacity || c < 0) {
			return;
		}
		if (c == 0) {
			freeUnused();
			return;
		}
		if (images[c - 1] == null && names[c - 1] != null) {
			images[c - 1] = decodeImage(names[c - 1], paletteIds[c - 1]);
		}
	}

	/** Decode and cache the image in the given slot. */
	public void loadImages(int i) {
		if (i < 0 || i >= images.length) {
			System.out.println(new StringBuffer().append("Error: image index ").append(i).append(" overflow.").toString());
			return;
		}
		if (images[i] == null && names[i] != null) {
			images[i] = decodeImage(names[i], paletteIds[i]);
		}
	}

	/** Remove unused images from cache and clean up reference counts. */
	public static void freeUnused() {
		// Each freed slot lowers count, keeping count equal to the number of named slots.
		for (int index = capacity - 1; index >= 0; index--) {
			if (names[index] != null && refCounts[index] <= 0) {
				count--;
				images[index] = null;
				names[index] = null;
				refCounts[index] = 0;
			}
		}
	}

	/** Decode an image from a .rsp file, applying an optional .pal palette. */
	private Image decodeImage(String src, int paletteId) {
		// The extension is dropped so ".rsp" and the palette suffix attach to the base name.
		int i = src.indexOf(".");
		if (i > -1) {
			src = src.substring(0, i);
		}
		try {
			this.currentStream = openStream(new StringBuffer().append(src).append(".rsp").toString());
			if (this.currentStream == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(this.currentStream);
			this.buffer = new byte[8];
			in.readFully(this.buffer, 0, 8);
			this.readPos = 0;
			if (readInt() != HEADER_MAGIC) {
				return null;
			}
			// The payload is read starting at offset 16, which leaves room for pngHeader. For
			// example, a header length of 1000 gives a 1016-byte buffer filled from byte 16.
			this.dataLength = (16 + readInt());
			this.buffer = null;
			this.buffer = new byte[this.dataLength];
			in.readFully(this.buffer, 16, this.dataLength - 16);
			this.readPos = 0;
			this.currentStream.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("Resource() error:").append(e).toString());
		}
		i = 16;
		// Only bytes 16, 24, 32 and so on are transformed: 170 is subtracted and then all bits are
		// inverted.
		while (i < this.dataLength) {
			this.buffer[i] = (byte) (this.buffer[i] - 170);
			this.buffer[i] = (byte) (this.buffer[i] ^ -1);
			i += 8;
		}
		for (i = 0; i < 16; i++) {
			this.buffer[i] = pngHeader[i];
		}
		if (paletteId >= 0) {
			applyPalette(new StringBuffer().append(src).append("_").append(paletteId).toString());
		}
		Runtime.getRuntime().gc();
		return Image.createImage(this.buffer, 0, this.dataLength);
	}

	/** Replace the PLTE chunk data (and CRC) of the image buffer with a palette file. */
	private void applyPalette(String src) {
		byte pd[];

		int plt = 0;
		// Looks for a fixed four-byte marker. The four bytes before it give a big-endian length,
		// and adding 4 also covers the four bytes after the chunk data. plt of 0 means no marker
		// was found.
		for (int i = 0; i < this.dataLength; i++) {
			if (this.buffer[i] == 80 && this.buffer[i + 1] == 76
					&& this.buffer[i + 2] == 84 && this.buffer[i + 3] == 69) {
				plt = i;
				break;
			}
		}
		if (plt == 0) {
			return;
		}
		int len = (((this.buffer[plt - 4] & 255) << 24)
				| ((this.buffer[plt - 3] & 255) << 16)
				| ((this.buffer[plt - 2] & 255) << 8) | (this.buffer[plt - 1] & 255))
				+ 4;
		pd = null;
		try {
			// The file /pal/<name>_<paletteId>.pal must hold at least len bytes, which overwrite
			// the buffer starting just past the marker.
			this.palStream = openStream(
					new StringBuffer().append("/pal/").append(src).append(".pal").toString());
			if (this.palStream == null) {
				return;
			}
			pd = new byte[len];
			new DataInputStream(this.palStream).readFully(pd, 0, len);
			this.palStream.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("Resource() error:").append(e).toString());
		}
		for (int j = 0; j < len; j++) {
			this.buffer[plt + 4 + j] = pd[j];
		}
	}

	/** Open an InputStream for the given resource name. */
	private synchronized InputStream openStream(String path) {
		return getClass().getResourceAsStream(path);
	}

	private static InputStream currentStream;
	private static InputStream palStream;
	private static int dataLength;
	private static byte[] buffer;
	private static int readPos;
	private static byte[] pngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82 };
	private static final int HEADER_MAGIC = 808594993;
	private static final int IHDR_LENGTH = 13;
	private static final int CHUNK_SIZE = 8192;
	private static final int BUFFER_SIZE = 4096;
	public static final int MODE_A = 0;
	public static final int MODE_B = 1;

	public static int capacity;
	public static int count;

	public static Image[] images;
	public static String[] names;
	public static int[] paletteIds;
	public static byte[] refCounts;
}
