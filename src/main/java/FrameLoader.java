/*
 * Loads sprite frame data from ".anj" resources and answers layout and drawing queries over it.
 * setFrames replaces the loaded set in steps: it releases the image-cache slots of frames whose
 * ids leave the set, parks the current arrays with backupFrames, and lets loadFrames reuse any old
 * FrameData with the same id and palette id and read the rest from resources, then drops the
 * backup with clearBackup. The query methods take a frame index from findIndex and a group slot
 * from findSlot, and resolve a column through groupEntry to an entry inside FrameData. Per-call
 * values live in fields such as stream, entryIndex and drawX, so calls must not overlap.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FrameLoader {
    // Header expected at the start of every .anj resource
    public static final int MAGIC = 1634349568;
    /**
     * Holds the resource being read; FrameData.readFrame reads from it, so it is opened before
     * readFrame and closed and cleared afterwards.
     */
    private DataInputStream stream;
    private String resourceName;
    /**
     * count, ids, paletteIds and frames are parallel: index i of each describes the same loaded
     * frame.
     */
    private int count;
    private short[] ids;
    private int[] paletteIds;
    private FrameData[] frames;
    /**
     * These mirror the parallel arrays only while setFrames runs; backupFrames fills them and
     * clearBackup empties them.
     */
    private int oldCount;
    private short[] oldIds;
    private int[] oldPaletteIds;
    private FrameData[] oldFrames;
    private String name;
    /**
     * Scratch values reused by paint for each part it draws.
     */
    private int entryIndex;
    private int spriteIndex;
    private int partCount;
    private int partsTemp;
    private  int imageId;
    private  int drawX;
    private  int drawY;
    public int lastState;

    public void setFrames(int newCount, short[] newIds) {
    	// frames is null before the first call, so there is nothing to release then.
    	if (frames != null) {
            // Release the images of frames that are not part of the new set
            for (int i = count - 1; i >= 0; i--) {
                boolean found = false;
                for (int j = newCount - 1; j >= 0; j--) {
                    if (ids[i] == newIds[j]) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int j = frames[i].partCount - 1; j >= 0; j--) {
                        ImageCache.releaseSlot(frames[i].partIndices[j]);
                    }
                }
            }
        }
        backupFrames();
        this.count = newCount;
        ids = new short[newCount];
        paletteIds = new int[newCount];
        frames = new FrameData[newCount];
        for (int i = newCount - 1; i >= 0; i--) {
        	ids[i] = newIds[i];
            // Id 114 gets palette id 0 and every other id gets -1; the palette id is passed to
            // ImageCache.acquire and must also match for an old frame to be reused.
            if (newIds[i] == 114) {
            	paletteIds[i] = 0;
            } else {
            	paletteIds[i] =  -1;
            }
        }
        // loadFrames runs while the backup is still held, so it can copy matching old FrameData
        // before clearBackup drops it.
        loadFrames();
        clearBackup();
    }

    public void release() {
    	for (int i = count - 1; i >= 0; i--) {
    		for(int j = frames[i].partCount - 1; j >= 0; j--) {
    			ImageCache.releaseSlot(frames[i].partIndices[j]);
    		}
    	}
    	frames = null;
    	ids = null;
    	paletteIds = null;
    	// Asks the runtime to reclaim the dropped arrays now that their image slots are released.
    	System.gc();
    }

    private String readString(int len) throws Exception {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = stream.readByte();
        }
        // The bytes are decoded with the platform default encoding.
        name = new String(bytes, 0, len);
        return name;
    }

    private int indexOfId(short targetId) {
      int i = 0;
      // Scans Assets.resourceIds from the start and expects targetId to be present; the position
      // found indexes Assets.resourceNames.
      while (targetId != Assets.resourceIds[i]) {
          i++;
      }
      return i;
    }

    // Keeps the current frames so that loadFrames can reuse matching ones
    private void backupFrames() {
    	// With nothing loaded there is nothing to back up, and loadFrames then sees oldCount 0 and
    	// reuses nothing.
    	if (frames == null) return;
    	oldCount = count;
        oldIds = ids;
        oldPaletteIds = paletteIds;
        oldFrames = frames;
        // Clearing the live references leaves the old arrays reachable only through the backup
        // fields.
        ids = null;
        paletteIds = null;
        frames = null;
        count = 0;
    }

    private void clearBackup() {
        oldCount = 0;
        oldIds = null;
        oldPaletteIds = null;
        oldFrames = null;
    }

    private void loadFrames() {
        // A reuse needs both the same id and the same palette id; the first matching old entry
        // wins.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < oldCount; j++) {
                if (ids[i] == oldIds[j] && paletteIds[i] == oldPaletteIds[j]) {
                    frames[i] = oldFrames[j];
                    break;
                }
            }
        }
        oldFrames = null;
        for (int i = 0; i < count; i++) {
            // Only entries left null by the reuse pass are read from resources.
            if (frames[i] == null) {
                frames[i] = new FrameData(paletteIds[i]);
                // The resource name comes from the id's position in Assets.resourceIds, with
                // ".anj" appended.
                resourceName = Assets.resourceNames[indexOfId(ids[i])];
                        
                try {
                    stream = new DataInputStream(
                        getClass().getResourceAsStream(resourceName + ".anj")
                    );
                } catch (Exception e1) { }
                try {
                    // A header other than MAGIC ends loading at once, leaving this FrameData and
                    // any later unread ones without tables; read errors here are ignored.
                    if (stream.readInt() != MAGIC) {
                        return;
                    }
                } catch (IOException e) { }

                try {
                    // readFrame reads through the shared stream field opened above; an exception
                    // leaves this FrameData partly filled.
                    frames[i].readFrame();
                } catch (Exception e2) { }
                
                try {
                    stream.close();
                    stream = null;
                } catch (Exception e) { }
            }
        }
    }

    public int findIndex(short targetId) {
		int i = 0;
		// Linear search of ids that gives -1 once count entries fail to match; ids[0] is read
		// before the bound is checked, so at least one frame must be loaded.
		while (targetId != ids[i]) {
            i++;
            if (i == count) {
                return -1;
            }
        }
        return i;
    }

    public  int findSlot(int idx, int type) {
    	int slot = 0;
        // Returns 0 when type is not among groupId, so an unknown type falls back to the first
        // group.
        while (type != frames[idx].groupId[slot]) {
            slot++;
            if (slot == frames[idx].groupCount) {
                return 0;
            }
        }
        return slot;
    }

    public  int getFrameCount(int idx, int slot) {
        // The column count of a group, which bounds subIdx in the methods below.
        return frames[idx].groupSize[slot];
    }

    public  int findIndexInGroup(int idx, int slot, int subIdx, int type) {
        // An entry with no sub-items has no sub arrays, so its count is checked before subIds is
        // read.
        if (frames[idx].entrySubCount[frames[idx].groupEntry[slot][subIdx]] == 0) {
            return -1;
        }
        int subIndex = 0;
        while (type != frames[idx].subIds[frames[idx].groupEntry[slot][subIdx]][subIndex]) {
            subIndex++;
            if (subIndex == frames[idx].entrySubCount[frames[idx].groupEntry[slot][subIdx]]) {
                return -1;
            }
        }
        return subIndex;
    }

    public int getX(int idx, int slot, int subIdx, int partIdx) {
        // Turns a centred position into a left edge: sub-item offset plus entry offset minus half
        // the width; e.g. subX 10, entryX 4 and subW 8 give 10 + 4 - 4 = 10.
        return (frames[idx].subX[frames[idx].groupEntry[slot][subIdx]][partIdx] + frames[idx].entryX[frames[idx].groupEntry[slot][subIdx]]) - (frames[idx].subW[frames[idx].groupEntry[slot][subIdx]][partIdx] >> 1);
    }

    public int getY(int idx, int slot, int subIdx, int partIdx) {
        // Same as getX on the vertical axis, subtracting half of subH.
        return (frames[idx].subY[frames[idx].groupEntry[slot][subIdx]][partIdx] + frames[idx].entryY[frames[idx].groupEntry[slot][subIdx]]) - (frames[idx].subH[frames[idx].groupEntry[slot][subIdx]][partIdx] >> 1);
    }

    public short getWidth(int idx, int slot, int subIdx, int partIdx) {
        return frames[idx].subW[frames[idx].groupEntry[slot][subIdx]][partIdx];
    }

    public short getHeight(int idx, int slot, int subIdx, int partIdx) {
        return frames[idx].subH[frames[idx].groupEntry[slot][subIdx]][partIdx];
    }

    public short findColumn(int idx, int slot, int x) {
        short column;
        // Returns the column before the first groupX above x; with groupX {0, 10, 20} and x 15,
        // column 2 stops the loop and 1 is returned, while x below the first value gives -1 and x
        // past all gives groupSize - 1.
        for (column = 0; column < frames[idx].groupSize[slot]; column++) {
        	if (x < frames[idx].groupX[slot][column]) {
            	return (short) (column - 1);
            }
        }
        return (short) (column - 1);
    }

    public void paint(Graphics g, int x, int y, int idx, int slot, int subIdx) {
		entryIndex = frames[idx].groupEntry[slot][subIdx];
        partCount = frames[idx].entryPartCount[entryIndex];
        // Each part of the entry is drawn at the caller's position plus the entry offset and the
        // part offset.
        for (int part = 0; part < partCount; part++) {
            spriteIndex = frames[idx].imageIds[entryIndex][part];
            // Sprite indices are stored as unsigned bytes
            if (spriteIndex < 0) spriteIndex += 256;
            // spriteIds maps the sprite to a part of this frame, and partIndices maps that part to
            // its slot in ImageCache.images.
            imageId = frames[idx].partIndices[frames[idx].spriteIds[spriteIndex]];
            drawX = x + frames[idx].entryX[entryIndex] + frames[idx].imageX[entryIndex][part];
            drawY = y + frames[idx].entryY[entryIndex] + frames[idx].imageY[entryIndex][part];
            if (ImageCache.images[imageId] != null) {
                // The clip covers just the sprite's width and height and the image is drawn
                // shifted back by the sprite offset, so only that region shows; anchor 20 is
                // Graphics.TOP | Graphics.LEFT, and the clip stays set after paint returns.
                g.setClip(drawX, drawY, frames[idx].spriteClipW[spriteIndex], frames[idx].spriteClipH[spriteIndex]);
                g.drawImage(ImageCache.images[imageId], drawX - frames[idx].spriteOffsetX[spriteIndex], drawY - frames[idx].spriteOffsetY[spriteIndex], 20);
            }
        }
    }

    /**
     * Parsed tables of one resource: parts are cached images, sprites are clipped regions of a
     * part, entries place sprites and sized sub-items at an offset, and groups list entries as
     * ordered columns.
     */
    private final class FrameData {
        private  byte partCount;
        private  int[] partIndices;
        private int paletteId;
        private  short spriteCount;
        private  byte[] spriteIds;
        private  short[] spriteOffsetX;
        private  short[] spriteOffsetY;
        private  short[] spriteClipW;
        private  short[] spriteClipH;
        private  short entryCount;
        private  byte[] entryX;
        private  byte[] entryY;
        private  byte[] entrySubCount;
        private byte[][] subIds;
        private  byte[][] subX;
        private byte[][] subY;
        private  short[][] subW;
        private  short[][] subH;
        private  byte[] entryPartCount;
        private byte[][] imageIds;
        private byte[][] imageX;
        private byte[][] imageY;
        private byte[][] imageFlags;
        private int groupCount;
        private  short[] groupId;
        private  short[] groupSize;
        private  short[][] groupX;
        private short[][] groupEntry;

        private FrameData(int paletteId) {
    		this.paletteId = paletteId;
        }
        
        private void readFrame() throws Exception {
			  partCount = stream.readByte();
			  partIndices = new int[partCount];
			  for (int i = 0; i < partCount; i++) {
			  	// Each part name is readShort() - 3 bytes long and is acquired from ImageCache
			  	// with this frame's palette id; the returned slot is kept for release.
			  	partIndices[i] = ImageCache.acquire(readString(stream.readShort() - 3), this.paletteId);
			  }
			  // Sprite offsets and clip sizes are read as unsigned bytes, so they range from 0 to
			  // 255.
			  spriteCount = (short) stream.readUnsignedByte();
			  spriteIds = new byte[spriteCount];
			  spriteOffsetX = new short[spriteCount];
			  spriteOffsetY = new short[spriteCount];
			  spriteClipW = new short[spriteCount];
			  spriteClipH = new short[spriteCount];
			  for (int i = 0; i < spriteCount; i++) {
              	spriteIds[i] = stream.readByte();
		      spriteOffsetX[i] = (short) stream.readUnsignedByte();
			   	spriteOffsetY[i] = (short) stream.readUnsignedByte();
			   	spriteClipW[i] = (short) stream.readUnsignedByte();
			  	spriteClipH[i] = (short) stream.readUnsignedByte();
			  }
			  // Each entry holds signed x and y offsets, its sub-items with five bytes each, then
			  // its parts with four bytes each.
			  entryCount = stream.readShort();
			  entryX = new byte[entryCount];
			  entryY = new byte[entryCount];
			  entrySubCount = new byte[entryCount];
			  subIds = new byte[entryCount][];
			  subX = new byte[entryCount][];
			  subY = new byte[entryCount][];
			  subW = new short[entryCount][];
			  subH = new short[entryCount][];
			  entryPartCount = new byte[entryCount];
			  imageIds = new byte[entryCount][];
			  imageX = new byte[entryCount][];
			  imageY = new byte[entryCount][];
			  imageFlags = new byte[entryCount][];
			  for (int i = 0; i < entryCount; i++) {
				entryX[i] = stream.readByte();
				entryY[i] = stream.readByte();
				entrySubCount[i] = stream.readByte();
				// Sub-item arrays are allocated only for a positive count and stay null otherwise.
				if (entrySubCount[i] > 0) {
					subIds[i] = new byte[entrySubCount[i]];
					subX[i] = new byte[entrySubCount[i]];
					subY[i] = new byte[entrySubCount[i]];
					subW[i] = new short[entrySubCount[i]];
					subH[i] = new short[entrySubCount[i]];
					for (int j = 0; j < entrySubCount[i]; j++) {
						subIds[i][j] = stream.readByte();
	                    subX[i][j] = stream.readByte();
	                    subY[i][j] = stream.readByte();
	                    subW[i][j] = (short) stream.readUnsignedByte();
	                    subH[i][j] = (short) stream.readUnsignedByte();
	                }
                }
                entryPartCount[i] = stream.readByte();
                imageIds[i] = new byte[entryPartCount[i]];
                imageX[i] = new byte[entryPartCount[i]];
                imageY[i] = new byte[entryPartCount[i]];
                imageFlags[i] = new byte[entryPartCount[i]];
                for (int j = 0; j < entryPartCount[i]; j++) {
                	imageIds[i][j] = stream.readByte();
                    imageX[i][j] = stream.readByte();
                    imageY[i][j] = stream.readByte();
                    imageFlags[i][j] = stream.readByte();
                }
            }
            // Each group has an id, a column count, then per column a short x value, used by
            // findColumn, and a short entry index, used through groupEntry.
            groupCount = stream.readByte();
            groupId = new short[groupCount];
            groupSize = new short[groupCount];
            groupX = new short[groupCount][];
            groupEntry = new short[groupCount][];
            for (int i = 0; i < groupCount; i++) {
            	groupId[i] = stream.readShort();
            	groupSize[i] = stream.readShort();
            	groupX[i] = new short[groupSize[i]];
            	groupEntry[i] = new short[groupSize[i]];
            	for (int j = 0; j < groupSize[i]; j++) {
            		groupX[i][j] = stream.readShort();
            		groupEntry[i][j] = stream.readShort();
                }
            }
        }
    }
}
