/*
 * Loads a binary ".sce" scene resource into tile layers, a byte-per-cell map and tables of
 * animation events, then draws the layers and a two-pixel-per-cell minimap. loadMap pulls the
 * whole resource into a byte array, and parseSections walks it with little-endian reads through
 * one shared cursor; the header flags decide which sections follow. Image names are passed to
 * ImageCache.acquire, and the returned ids are stored in tile cells and later index
 * ImageCache.images when drawing. drawLayer either draws the visible tiles directly or, after
 * enableLayerCache, keeps one ring-buffer image per layer and repaints only the exposed edge when
 * the view moves by one tile. drawMinimap does the same after setMinimapCache and reuses the
 * tileX/tileY left by the latest drawLayer call, so it must be called after drawLayer. Scratch
 * values such as tileBuffer, tmpIndex and drawX are shared fields, so calls must not overlap.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

   private InputStream stream;
   private int dataLength;
   /**
    * Whole resource contents while loadMap parses them; pos is the read cursor that every read
    * helper advances, and data is dropped once parsing ends.
    */
   private byte[] data;
   private int pos;
   /**
    * Each read helper also stores the value it returned in its matching last* field.
    */
   private byte lastByte;
   private short lastShort;
   private int lastInt;
   private String lastString;
   /**
    * Header flags: bits 1, 2, 4 and 8 each add one tile layer, 16 means an animation section
    * follows, and 32 means a map-byte section follows.
    */
   private short flags;
   private int[] layerWidth;
   private int[] layerHeight;
   private int screenWidth;
   private int screenHeight;
   /**
    * Tiles needed to cover the screen plus one spare, so that a view scrolled part-way into a tile
    * is still fully covered; viewRows is the same for height.
    */
   private int viewCols;
   private int viewRows;
   /**
    * One byte per map cell, indexed [column][row]; getMapValue and the minimap read it.
    */
   private byte[][] mapData;
   private int imageCount;
   /**
    * Image names from the current scene and the ids ImageCache.acquire returned for them, at the
    * same index; prevImageNames/prevImageIds hold the previous scene's tables until readImageTable
    * releases them.
    */
   private String[] imageNames;
   private int[] imageIds;
   private String[] prevImageNames;
   private int[] prevImageIds;
   private boolean[] wrapX;
   private boolean[] wrapY;
   private int spareA;
   private int spareB;
   private int spareC;
   private int spareD;
   /**
    * Points at tileBuffer after each getTileAt call: [image id, cell column in the image, cell row
    * in the image].
    */
   private int[] currentTile;
   private int drawX;
   private int drawY;
   private Graphics[] layerGraphics;
   /**
    * Per-layer ring-buffer images of viewCols by viewRows tiles, created by enableLayerCache; null
    * means the layer is drawn tile by tile.
    */
   private Image[] layerImages;
   /**
    * Tile position of each layer's previous drawLayer call, compared with the new one to pick an
    * edge repaint or a full repaint.
    */
   private int[] lastTileX;
   private int[] lastTileY;
   /**
    * Buffer column and row, per layer, that hold the leftmost visible map column and topmost
    * visible row.
    */
   private int[] offsetX;
   private int[] offsetY;
   /**
    * Scratch values for incremental repaints: tmpIndex is the map column or row being painted,
    * tmpShift the ring row offset the vertical move will produce.
    */
   private int tmpIndex;
   private int tmpShift;
   /**
    * Top-left visible tile of the latest drawLayer call; drawMinimap also reads these.
    */
   private int tileX;
   private int tileY;
   /**
    * Single three-slot result array reused by every getTileAt call.
    */
   private int[] tileBuffer;
   /**
    * Per layer, indexed [column][row]: image id (-1 for an empty cell) and the cell's column and
    * row within that image.
    */
   private short[][][] tileIds;
   private byte[][][] tileOffsetX;
   private byte[][][] tileOffsetY;
   /**
    * Graphics of cacheImage; null forces drawMinimap to repaint the whole cache.
    */
   private Graphics bufferGraphics;
   /**
    * Minimap ring buffer, 2*viewCols by 2*viewRows map cells at two pixels each.
    */
   public Image cacheImage;
   /**
    * Side in pixels of the square clip that drawMinimap uses.
    */
   private int minimapSize;
   /**
    * Top-left map cell shown on the minimap; lastViewTileX/Y hold the values from the previous
    * call.
    */
   private int viewTileX;
   private int viewTileY;
   private int lastViewTileX;
   private int lastViewTileY;
   /**
    * Ring-buffer offsets of the minimap cache in map cells, doubled to get pixels.
    */
   private int cacheOffsetX;
   private int cacheOffsetY;
   /**
    * Pixel position inside cacheImage of the cell being painted.
    */
   private int cacheCellX;
   private int cacheCellY;
   private int loadStage;
   /**
    * Animation tables, one slot per animation; every event has a type and an argument, and only
    * the payload array matching the type is filled for that event.
    */
   public int animCount;
   public short[] animIds;
   public int[] animDelay;
   public int[] animDuration;
   public int[] animEventCount;
   public short[][] animEventTypes;
   public short[][] animEventArgs;
   public byte[][] animEventByte;
   public short[][] animEventShort;
   public int[][] animEventInt;
   public String[][] animEventStrings;
   public int layerCount;
   /**
    * Map-byte section size in cells: the header value shifted right by 4.
    */
   public int mapWidth;
   public int mapHeight;
   public byte tileWidth;
   public byte tileHeight;
   /**
    * Number of image names in the last scene that parsed.
    */
   public int loadedImageCount;

   /**
    * Screen size is fixed here and drives viewCols/viewRows; tileBuffer is allocated only here.
    */
   public TileMap(int screenWidth, int screenHeight) {
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.tileBuffer = new int[3];
   }

   /**
    * Loads name + ".sce" from the classpath and parses it; on any exception it prints a message
    * and returns, leaving the previous map data in place.
    */
   public void loadMap(String name) {
      // Moves the current image tables to prev* first, so readImageTable can release them before
      // acquiring the new ones.
      this.rotateImageTables();
      this.loadStage = 0;

      try {
         this.stream = this.getClass().getResourceAsStream(name + ".sce");
         this.dataLength = 0;

         // The first pass only counts bytes to size the array; the resource is then reopened,
         // because the stream has been consumed.
         while(this.stream.read() != -1) {
            ++this.dataLength;
         }

         this.stream.close();
         this.stream = this.getClass().getResourceAsStream(name + ".sce");
         this.data = new byte[this.dataLength];
         // readFully blocks until all dataLength bytes are read or throws, so the array is never
         // left partly filled without an exception.
         new DataInputStream(this.stream).readFully(this.data, 0, this.dataLength);
         this.stream.close();
      } catch (Exception e) {
         System.out.println(name + ".sce not exist!");
         return;
      }

      this.pos = 0;
      // Parsing is strictly sequential: each section starts where the previous one stopped, so
      // section order and sizes must match the file.
      this.parseSections();
      this.loadedImageCount = this.imageCount;
      // The raw bytes are not kept; everything needed afterwards is in the parsed arrays.
      this.data = null;
   }

   /**
    * Drops parsed tables and animation data so they can be collected; tileBuffer is allocated only
    * by the constructor, so getTileAt and drawLayer need a new TileMap afterwards.
    */
   public void clearArrays() {
      this.layerWidth = null;
      this.layerHeight = null;
      this.mapData = null;
      this.imageNames = null;
      this.prevImageNames = null;
      this.prevImageIds = null;
      this.tileBuffer = null;
      this.currentTile = null;
      this.tileIds = null;
      this.tileOffsetX = null;
      this.tileOffsetY = null;
      this.wrapX = null;
      this.wrapY = null;
      this.animIds = null;
      this.animDelay = null;
      this.animDuration = null;
      this.animEventCount = null;
      this.animEventTypes = null;
      this.animEventArgs = null;
      this.animEventByte = null;
      this.animEventShort = null;
      this.animEventInt = null;
      this.animEventStrings = null;
   }

   private byte readByte() {
      this.lastByte = this.data[this.pos++];
      return this.lastByte;
   }

   /**
    * Little-endian 16-bit read: each byte is masked to 0..255 before shifting, so bytes 0x34, 0x12
    * give 0x1234; the cast to short keeps the sign of the high byte.
    */
   private short readShort() {
      this.lastShort = (short)((this.data[this.pos++] + 256 & 255) + ((this.data[this.pos++] + 256 & 255) << 8));
      return this.lastShort;
   }

   /**
    * Little-endian 32-bit read of four unsigned bytes; bytes 01 00 00 00 give 1.
    */
   private int readInt() {
      this.lastInt = (this.data[this.pos++] + 256 & 255) + ((this.data[this.pos++] + 256 & 255) << 8) + ((this.data[this.pos++] + 256 & 255) << 16) + ((this.data[this.pos++] + 256 & 255) << 24);
      return this.lastInt;
   }

   /**
    * Reads a fixed-width, zero-padded field of length bytes; the string ends at the first zero
    * byte.
    */
   private String readString(int length) {
      byte[] bytes = new byte[length];
      int count;
      for(count = 0; count < length; ++count) {
         bytes[count] = this.readByte();
         if (bytes[count] == 0) {
            // Skips the rest of the field so the cursor always moves exactly length bytes; for
            // length 32 with a zero at index 5, six bytes are read here and 26 skipped.
            this.pos += length - 1 - count;
            break;
         }
      }

      // Builds the string from the bytes before the terminator using the platform's default
      // charset.
      this.lastString = new String(bytes, 0, count);
      return this.lastString;
   }

   private void rotateImageTables() {
      this.prevImageNames = this.imageNames;
      this.prevImageIds = this.imageIds;
      this.imageNames = null;
      this.imageIds = null;
   }

   /**
    * Header and image table are always read; the other sections depend on flags and must stay in
    * this order.
    */
   private void parseSections() {
      this.readHeader();
      this.readImageTable();
      if ((this.flags & 15) != 0) {
         this.readLayers();
      }

      if ((this.flags & 32) == 32) {
         this.readMapData();
      }

      if ((this.flags & 16) == 16) {
         this.readAnimations();
      }

   }

   /**
    * Reads width and height as ints, tile size as two bytes, then the 16-bit flags, and counts
    * layers from the low four flag bits.
    */
   private void readHeader() {
      this.mapWidth = this.readInt();
      this.mapHeight = this.readInt();
      this.tileWidth = this.readByte();
      this.tileHeight = this.readByte();
      // Ceiling division plus one: screenWidth 176 and tileWidth 16 give (176 + 15) / 16 + 1 = 12
      // columns.
      this.viewCols = (this.screenWidth + (this.tileWidth - 1)) / this.tileWidth + 1;
      this.viewRows = (this.screenHeight + (this.tileHeight - 1)) / this.tileHeight + 1;
      // The map sizes are divided by 16 only after viewCols/viewRows are computed; readMapData
      // uses the shifted values as its cell counts.
      this.mapWidth >>= 4;
      this.mapHeight >>= 4;
      this.flags = this.readShort();
      // layerCount is the number of set bits among flags 1, 2, 4 and 8, so flags 0x0B give three
      // layers.
      this.layerCount = 0;
      if ((this.flags & 1) == 1) {
         ++this.layerCount;
      }

      if ((this.flags & 2) == 2) {
         ++this.layerCount;
      }

      if ((this.flags & 4) == 4) {
         ++this.layerCount;
      }

      if ((this.flags & 8) == 8) {
         ++this.layerCount;
      }

   }

   /**
    * Reads a count and that many 32-byte names, acquires an id for each, then skips two bytes.
    */
   private void readImageTable() {
      this.imageCount = this.readInt();
      this.imageNames = new String[this.imageCount];
      this.imageIds = new int[this.imageCount];
      int index;
      // The previous scene's images are released before the new ones are acquired; the release
      // order is reverse index order.
      if (this.prevImageNames != null) {
         for(index = this.prevImageNames.length - 1; index >= 0; --index) {
            ImageCache.release(this.prevImageNames[index]);
         }
      }

      for(index = 0; index < this.imageCount; ++index) {
         this.imageNames[index] = this.readString(32);
         this.imageIds[index] = ImageCache.acquire(this.imageNames[index]);
      }

      // Two bytes after the name table are skipped unread.
      this.pos += 2;
   }

   /**
    * For each layer reads width and height, then one 16-bit tile code per cell in row-major order,
    * storing into [column][row] arrays.
    */
   private void readLayers() {
      this.wrapX = new boolean[this.layerCount];
      this.wrapY = new boolean[this.layerCount];
      this.layerWidth = new int[this.layerCount];
      this.layerHeight = new int[this.layerCount];
      this.tileIds = new short[this.layerCount][][];
      this.tileOffsetX = new byte[this.layerCount][][];
      this.tileOffsetY = new byte[this.layerCount][][];

      int row;
      for(int layer = 0; layer < this.layerCount; ++layer) {
         this.wrapX[layer] = false;
         this.wrapY[layer] = false;
         this.layerWidth[layer] = this.readInt();
         this.layerHeight[layer] = this.readInt();
         // Arrays are indexed [column][row] while the file is read row by row, so the inner loop
         // runs over columns.
         this.tileIds[layer] = new short[this.layerWidth[layer]][this.layerHeight[layer]];
         this.tileOffsetX[layer] = new byte[this.layerWidth[layer]][this.layerHeight[layer]];
         this.tileOffsetY[layer] = new byte[this.layerWidth[layer]][this.layerHeight[layer]];

         for(row = 0; row < this.layerHeight[layer]; ++row) {
            for(int col = 0; col < this.layerWidth[layer]; ++col) {
               short tile = this.readShort();
               // 0xf3ff marks an empty cell; otherwise the top nibble selects the image and the low bits the cell in it
               if ((tile & 62463) == '\uf3ff') {
                  this.tileIds[layer][col][row] = -1;
               } else {
                  // Bits 10 and 11 are forced on and the value is narrowed back to 16 bits; bits
                  // 12 to 15 still pick the image.
                  tile = (short)(tile | 0xffff0c00);
                  // Adding 65536 turns a negative short into its unsigned value, so /4096 & 15
                  // always yields bits 12 to 15; raw 0x2023 becomes 0x2C23 and gives image index
                  // 2.
                  this.tileIds[layer][col][row] = (short)(this.imageIds[(tile + 65536) / 4096 & 15]);
                  // Precedence makes this tile & (256 / tileWidth - 1): with tileWidth 16 the mask
                  // is 15, so 0x2C23 gives cell column 3.
                  this.tileOffsetX[layer][col][row] = (byte)(tile & 256 / this.tileWidth - 1);
                  // Low 10 bits times tileWidth, shifted right by 8: with tileWidth 16 that is
                  // (tile & 1023) / 16, so 0x2C23 gives 35 * 16 >> 8 = cell row 2.
                  this.tileOffsetY[layer][col][row] = (byte)((tile & 1023) * this.tileWidth >> 8);
               }
            }
         }
      }

      // Per-layer cache slots are created empty; enableLayerCache fills layerImages and drawLayer
      // fills layerGraphics.
      this.layerGraphics = new Graphics[this.layerCount];
      this.layerImages = new Image[this.layerCount];
      this.lastTileX = new int[this.layerCount];
      this.lastTileY = new int[this.layerCount];
      this.offsetX = new int[this.layerCount];
      this.offsetY = new int[this.layerCount];
   }

   /**
    * mapWidth * mapHeight bytes in row-major order, stored [column][row].
    */
   private void readMapData() {
      this.mapData = new byte[this.mapWidth][this.mapHeight];

      for(int row = 0; row < this.mapHeight; ++row) {
         for(int col = 0; col < this.mapWidth; ++col) {
            this.mapData[col][row] = this.readByte();
         }
      }

   }

   /**
    * Each animation is an id, a delay and a duration, 36 skipped bytes, then its events; each
    * event is a type, an argument and a payload chosen by the type.
    */
   private void readAnimations() {
      this.animCount = this.readInt();
      // With zero animations the arrays are not reallocated.
      if (this.animCount != 0) {
         this.animIds = new short[this.animCount];
         this.animDelay = new int[this.animCount];
         this.animDuration = new int[this.animCount];
         this.animEventCount = new int[this.animCount];
         this.animEventTypes = new short[this.animCount][];
         this.animEventArgs = new short[this.animCount][];
         this.animEventByte = new byte[this.animCount][];
         this.animEventShort = new short[this.animCount][];
         this.animEventInt = new int[this.animCount][];
         this.animEventStrings = new String[this.animCount][];

         for(int anim = 0; anim < this.animCount; ++anim) {
            this.animIds[anim] = this.readShort();
            this.animDelay[anim] = this.readInt();
            this.animDuration[anim] = this.readInt();
            // 36 bytes between the duration and the event count are skipped unread.
            this.pos += 36;
            this.animEventCount[anim] = this.readInt();
            this.animEventTypes[anim] = new short[this.animEventCount[anim]];
            this.animEventArgs[anim] = new short[this.animEventCount[anim]];
            this.animEventByte[anim] = new byte[this.animEventCount[anim]];
            this.animEventShort[anim] = new short[this.animEventCount[anim]];
            this.animEventInt[anim] = new int[this.animEventCount[anim]];
            this.animEventStrings[anim] = new String[this.animEventCount[anim]];

            for(int event = 0; event < this.animEventCount[anim]; ++event) {
               this.animEventTypes[anim][event] = this.readShort();
               this.animEventArgs[anim][event] = this.readShort();
               // Payload size follows the type: 0 one byte, 1 a short, 2 an int, 3 a string; any
               // other type has no payload, and the next event starts right after the argument.
               switch(this.animEventTypes[anim][event]) {
               case 0:
                  this.animEventByte[anim][event] = this.readByte();
                  break;
               case 1:
                  this.animEventShort[anim][event] = this.readShort();
                  break;
               case 2:
                  this.animEventInt[anim][event] = this.readInt();
                  break;
               case 3:
                  // For strings the argument minus 3 is the width of the padded field read; an
                  // argument of 35 reads a 32-byte field.
                  this.animEventStrings[anim][event] = this.readString(this.animEventArgs[anim][event] - 3);
               }
            }
         }

      }
   }

   /**
    * Maps any column and row into the layer by modulo, so every caller gets wrapping lookups; the
    * result is the shared tileBuffer, so it must be read before the next call.
    */
   private int[] getTileAt(int layer, int col, int row) {
      if (col >= this.layerWidth[layer]) {
         col %= this.layerWidth[layer];
      } else if (col < 0) {
         // Java's % keeps the sign, so a negative index is shifted up by the width and reduced
         // again: width 10, column -3 gives (10 + -3) % 10 = 7, and column -10 gives (10 + 0) % 10
         // = 0.
         col = (this.layerWidth[layer] + col % this.layerWidth[layer]) % this.layerWidth[layer];
      }

      if (row >= this.layerHeight[layer]) {
         row %= this.layerHeight[layer];
      } else if (row < 0) {
         row = (this.layerHeight[layer] + row % this.layerHeight[layer]) % this.layerHeight[layer];
      }

      this.tileBuffer[0] = this.tileIds[layer][col][row];
      this.tileBuffer[1] = this.tileOffsetX[layer][col][row];
      this.tileBuffer[2] = this.tileOffsetY[layer][col][row];
      return this.tileBuffer;
   }

   public void clearAnimations() {
      this.animIds = null;
      this.animDelay = null;
      this.animDuration = null;
      this.animEventCount = null;
      this.animEventTypes = null;
      this.animEventArgs = null;
      this.animEventByte = null;
      this.animEventShort = null;
      this.animEventInt = null;
      this.animEventStrings = null;
   }

   public void setMapByte(int col, int row, int value) {
      this.mapData[col][row] = (byte)value;
   }

   public void setLayerWrap(int layer, boolean wrapX, boolean wrapY) {
      this.wrapX[layer] = wrapX;
      this.wrapY[layer] = wrapY;
   }

   public boolean isLayerWrapX(int layer) {
      return this.wrapX[layer];
   }

   /**
    * Returns 0 when no map section was loaded and 1 for any cell outside the map, so the minimap
    * treats the area beyond the edge as nonzero.
    */
   public byte getMapValue(int col, int row) {
      if (this.mapData == null) {
         return 0;
      } else {
         return col < this.mapWidth && row < this.mapHeight && col >= 0 && row >= 0 ? this.mapData[col][row] : 1;
      }
   }

   /**
    * Copies one cell into a new tileWidth by tileHeight image by drawing the whole source image
    * shifted so the cell lands at (0, 0); anchor 20 is TOP | LEFT.
    */
   public Image renderTile(int layer, int col, int row) {
      Image image = Image.createImage(this.tileWidth, this.tileHeight);
      Graphics graphics = image.getGraphics();
      this.currentTile = this.getTileAt(layer, col, row);
      graphics.drawImage(ImageCache.images[this.currentTile[0]], -this.currentTile[1] * this.tileWidth, -this.currentTile[2] * this.tileHeight, 20);
      return image;
   }

   /**
    * Enabling allocates a viewCols by viewRows tile ring buffer and clears layerGraphics, which
    * makes the next drawLayer repaint it fully; disabling returns the layer to direct drawing.
    */
   public void enableLayerCache(int layer, boolean enable) {
      if (enable) {
         System.gc();
         // The old image is dropped before the new one is created, so both are not held at once.
         this.layerImages[layer] = null;
         this.layerImages[layer] = Image.createImage(this.viewCols * this.tileWidth, this.viewRows * this.tileHeight);
         this.layerGraphics[layer] = null;
         // The ring offsets start at the buffer's middle; any start works because the four blits
         // in drawLayer follow the offsets.
         this.offsetX[layer] = this.viewCols >> 1;
         this.offsetY[layer] = this.viewRows >> 1;
      } else {
         this.layerImages[layer] = null;
         this.layerGraphics[layer] = null;
      }

   }

   /**
    * Always drops the old cache and resets the view positions; enabling creates a buffer
    * 2*viewCols by 2*viewRows cells of 2 by 2 pixels, so the next drawMinimap repaints it fully.
    */
   public void setMinimapCache(boolean enable, int clipSize) {
      this.cacheImage = null;
      this.bufferGraphics = null;
      this.viewTileX = 0;
      this.viewTileY = 0;
      this.lastViewTileX = 0;
      this.lastViewTileY = 0;
      if (enable) {
         System.gc();
         this.cacheImage = Image.createImage(this.viewCols << 2, this.viewRows << 2);
         // Offsets start at half of the 2*viewCols by 2*viewRows cell ring.
         this.cacheOffsetX = this.viewCols;
         this.cacheOffsetY = this.viewRows;
         this.minimapSize = clipSize;
      }

   }

   /**
    * Draws a layer with its top-left at scroll pixel (scrollX, scrollY): tile by tile when the
    * layer has no cache, otherwise from its ring buffer.
    */
   public void drawLayer(Graphics graphics, int layer, int scrollX, int scrollY) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // scrollX 40 with tileWidth 16 gives tileX 2, and drawing starts 8 pixels left of the screen
      // edge.
      this.tileX = scrollX / this.tileWidth;
      this.tileY = scrollY / this.tileHeight;
      int cell;
      if (this.layerImages[layer] == null) {
         this.drawX = -(scrollX % this.tileWidth);

         for(cell = this.tileX; cell < this.viewCols + this.tileX; ++cell) {
            // Off-layer columns and rows are skipped unless that axis wraps, in which case
            // getTileAt folds them back into range.
            if (this.wrapX[layer] || cell >= 0 && cell < this.layerWidth[layer]) {
               this.drawY = -(scrollY % this.tileHeight);

               for(int row = this.tileY; row < this.viewRows + this.tileY; ++row) {
                  if (this.wrapY[layer] || row >= 0 && row < this.layerHeight[layer]) {
                     this.currentTile = this.getTileAt(layer, cell, row);
                     if (this.currentTile[0] > -1) {
                        // Clipping to the tile's rectangle keeps the rest of the large source
                        // image off screen.
                        graphics.setClip(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                        graphics.drawImage(ImageCache.images[this.currentTile[0]], this.drawX - this.currentTile[1] * this.tileWidth, this.drawY - this.currentTile[2] * this.tileHeight, 20);
                     }
                  }

                  this.drawY += this.tileHeight;
               }
            }

            this.drawX += this.tileWidth;
         }
      } else {
         // Scroll by at most one tile: redraw only the newly exposed column/row in the ring buffer
         if (this.layerGraphics[layer] != null && Math.abs(this.tileX - this.lastTileX[layer]) <= 1 && Math.abs(this.tileY - this.lastTileY[layer]) <= 1) {
            // Handles a horizontal step first, then a vertical one; a diagonal step runs both
            // blocks.
            if (this.tileX != this.lastTileX[layer] || this.tileY != this.lastTileY[layer]) {
               if (this.tileX != this.lastTileX[layer]) {
                  // Moving left: the ring offset steps back first and the new leftmost column is
                  // painted there; moving right: the new rightmost column goes into the old
                  // leftmost slot, and the offset advances afterwards.
                  if (this.tileX < this.lastTileX[layer]) {
                     this.offsetX[layer] = (this.offsetX[layer] + this.viewCols - 1) % this.viewCols;
                     this.tmpIndex = this.tileX;
                  } else {
                     this.tmpIndex = this.tileX + this.viewCols - 1;
                  }

                  // The column is painted with the row offset the vertical block is about to set,
                  // so its rows already match the final layout after a diagonal move.
                  if (this.tileY < this.lastTileY[layer]) {
                     this.tmpShift = (this.offsetY[layer] + this.viewRows - 1) % this.viewRows;
                  } else if (this.tileY > this.lastTileY[layer]) {
                     this.tmpShift = (this.offsetY[layer] + 1) % this.viewRows;
                  } else {
                     this.tmpShift = this.offsetY[layer];
                  }

                  if (this.wrapX[layer] || this.tmpIndex >= 0 && this.tmpIndex < this.layerWidth[layer]) {
                     for(cell = 0; cell < this.viewRows; ++cell) {
                        if (this.wrapY[layer] || cell + this.tileY >= 0 && cell + this.tileY < this.layerHeight[layer]) {
                           // Negative or oversized indexes reach getTileAt only on wrapping axes,
                           // where it folds them into range.
                           this.currentTile = this.getTileAt(layer, this.tmpIndex % this.layerWidth[layer], (cell + this.tileY) % this.layerHeight[layer]);
                           if (this.currentTile[0] > -1) {
                              this.drawX = this.offsetX[layer] * this.tileWidth;
                              // Map row tileY + cell goes to ring row (tmpShift + cell) mod
                              // viewRows, split into two cases to avoid the modulo.
                              if (cell < this.viewRows - this.tmpShift) {
                                 this.drawY = (cell + this.tmpShift) * this.tileHeight;
                              } else {
                                 this.drawY = (cell - (this.viewRows - this.tmpShift)) * this.tileHeight;
                              }

                              this.layerGraphics[layer].setClip(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].clipRect(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].drawImage(ImageCache.images[this.currentTile[0]], this.drawX - this.currentTile[1] * this.tileWidth, this.drawY - this.currentTile[2] * this.tileHeight, 20);
                           }
                        }
                     }
                  }

                  // Only a rightward step advances the offset here; a leftward one already moved
                  // it before painting.
                  if (this.tileX >= this.lastTileX[layer]) {
                     this.offsetX[layer] = (this.offsetX[layer] + 1) % this.viewCols;
                  }
               }

               // Same scheme for rows; offsetX has already been updated, so the new row is laid
               // out with the final column ring.
               if (this.tileY != this.lastTileY[layer]) {
                  if (this.tileY < this.lastTileY[layer]) {
                     this.offsetY[layer] = (this.offsetY[layer] + this.viewRows - 1) % this.viewRows;
                     this.tmpIndex = this.tileY;
                  } else {
                     this.tmpIndex = this.tileY + this.viewRows - 1;
                  }

                  if (this.wrapY[layer] || this.tmpIndex >= 0 && this.tmpIndex < this.layerHeight[layer]) {
                     for(cell = 0; cell < this.viewCols; ++cell) {
                        if (this.wrapX[layer] || cell + this.tileX >= 0 && cell + this.tileX < this.layerWidth[layer]) {
                           this.currentTile = this.getTileAt(layer, (cell + this.tileX) % this.layerWidth[layer], this.tmpIndex % this.layerHeight[layer]);
                           if (this.currentTile[0] > -1) {
                              this.drawY = this.offsetY[layer] * this.tileHeight;
                              // Map column tileX + cell goes to ring column (offsetX + cell) mod
                              // viewCols.
                              if (cell < this.viewCols - this.offsetX[layer]) {
                                 this.drawX = (cell + this.offsetX[layer]) * this.tileWidth;
                              } else {
                                 this.drawX = (cell - (this.viewCols - this.offsetX[layer])) * this.tileWidth;
                              }

                              this.layerGraphics[layer].setClip(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].clipRect(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].drawImage(ImageCache.images[this.currentTile[0]], this.drawX - this.currentTile[1] * this.tileWidth, this.drawY - this.currentTile[2] * this.tileHeight, 20);
                           }
                        }
                     }
                  }

                  if (this.tileY >= this.lastTileY[layer]) {
                     this.offsetY[layer] = (this.offsetY[layer] + 1) % this.viewRows;
                  }
               }
            }
         } else {
            // Full repaint, used on the first draw after enableLayerCache or when the view jumped
            // more than one tile on either axis.
            this.layerGraphics[layer] = this.layerImages[layer].getGraphics();
            // The buffer is cleared to black so empty cells do not show old tiles.
            this.layerGraphics[layer].setColor(0);
            this.layerGraphics[layer].fillRect(0, 0, this.viewCols * this.tileWidth, this.viewRows * this.tileHeight);

            // Every visible map cell goes to its ring slot using the current offsets.
            for(cell = 0; cell < this.viewCols; ++cell) {
               if (this.wrapX[layer] || cell + this.tileX >= 0 && cell + this.tileX < this.layerWidth[layer]) {
                  for(int row = 0; row < this.viewRows; ++row) {
                     if (this.wrapY[layer] || row + this.tileY >= 0 && row + this.tileY < this.layerHeight[layer]) {
                        this.currentTile = this.getTileAt(layer, (cell + this.tileX) % this.layerWidth[layer], (row + this.tileY) % this.layerHeight[layer]);
                        if (this.currentTile[0] > -1) {
                           if (cell < this.viewCols - this.offsetX[layer]) {
                              this.drawX = (this.offsetX[layer] + cell) * this.tileWidth;
                           } else {
                              this.drawX = (cell - (this.viewCols - this.offsetX[layer])) * this.tileWidth;
                           }

                           if (row < this.viewRows - this.offsetY[layer]) {
                              this.drawY = (this.offsetY[layer] + row) * this.tileHeight;
                           } else {
                              this.drawY = (row - (this.viewRows - this.offsetY[layer])) * this.tileHeight;
                           }

                           this.layerGraphics[layer].setClip(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                           this.layerGraphics[layer].clipRect(this.drawX, this.drawY, this.tileWidth, this.tileHeight);
                           this.layerGraphics[layer].drawImage(ImageCache.images[this.currentTile[0]], this.drawX - this.currentTile[1] * this.tileWidth, this.drawY - this.currentTile[2] * this.tileHeight, 20);
                        }
                     }
                  }
               }
            }
         }

         // The buffer is blitted four times, shifted by the ring offsets, so its wrapped parts
         // line up on screen: the first copy puts ring column offsetX at the screen edge, the
         // others cover the wrap-around to the right, below and diagonally.
         graphics.drawImage(this.layerImages[layer], -(scrollX % this.tileWidth) - this.offsetX[layer] * this.tileWidth, -(scrollY % this.tileHeight) - this.offsetY[layer] * this.tileHeight, 20);
         graphics.drawImage(this.layerImages[layer], -(scrollX % this.tileWidth) + (this.viewCols - this.offsetX[layer]) * this.tileWidth, -(scrollY % this.tileHeight) - this.offsetY[layer] * this.tileHeight, 20);
         graphics.drawImage(this.layerImages[layer], -(scrollX % this.tileWidth) - this.offsetX[layer] * this.tileWidth, -(scrollY % this.tileHeight) + (this.viewRows - this.offsetY[layer]) * this.tileHeight, 20);
         graphics.drawImage(this.layerImages[layer], -(scrollX % this.tileWidth) + (this.viewCols - this.offsetX[layer]) * this.tileWidth, -(scrollY % this.tileHeight) + (this.viewRows - this.offsetY[layer]) * this.tileHeight, 20);
      }

      // Restores the full-screen clip and records this position for the next call's step test.
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.lastTileX[layer] = this.tileX;
      this.lastTileY[layer] = this.tileY;
   }

   /**
    * Draws the map bytes as 2 by 2 pixel cells in a minimapSize square at (x, y), centred on the
    * latest drawLayer tile position and clamped to the map.
    */
   public void drawMinimap(Graphics graphics, int x, int y) {
      graphics.setClip(x, y, this.minimapSize, this.minimapSize);
      // Clamps the left edge to 0..mapWidth - 2*(viewCols - 1); with tileX 20, viewCols 12 and
      // mapWidth 40 this gives min(14, 18) = 14.
      this.viewTileX = Math.max(0, Math.min(this.tileX - (this.viewCols >> 1), this.mapWidth - (this.viewCols - 1 << 1)));
      this.viewTileY = Math.max(0, Math.min(this.tileY - (this.viewRows >> 1), this.mapHeight - (this.viewRows - 1 << 1)));
      if (this.viewTileX < 0) {
         this.viewTileX >>= 1;
      }

      if (this.viewTileY < 0) {
         this.viewTileY >>= 1;
      }

      int cell;
      // Without a cache every visible cell is drawn directly at two pixels per cell.
      if (this.cacheImage == null) {
         for(cell = this.viewTileX; cell < (this.viewCols << 1) + this.viewTileX; ++cell) {
            if (cell >= 0 && cell < this.mapWidth) {
               for(int row = this.viewTileY; row < (this.viewRows << 1) + this.viewTileY; ++row) {
                  if (row >= 0 && row < this.mapHeight) {
                     // Neighbour bits: 1 = above, 2 = right, 4 = below, 8 = left
                     int neighbours = 0 | this.getMapValue(cell, row - 1) | this.getMapValue(cell + 1, row) << 1 | this.getMapValue(cell, row + 1) << 2 | this.getMapValue(cell - 1, row) << 3;
                     // Each cell is filled with one of the two fixed colours by its own value;
                     // when exactly two adjacent sides match the listed masks, one corner pixel
                     // gets the other colour.
                     if (this.getMapValue(cell, row) != 0) {
                        graphics.setColor(8257);
                        graphics.fillRect(x + (cell << 1), y + (row << 1), 2, 2);
                        graphics.setColor(759465);
                        // Only masks 3, 6, 9 and 12 mark a corner; other combinations, or
                        // neighbour bytes other than 0 and 1, leave the cell plain.
                        switch(neighbours) {
                        case 3:
                           graphics.fillRect(x + (cell << 1), y + (row << 1) + 1, 1, 1);
                           break;
                        case 6:
                           graphics.fillRect(x + (cell << 1), y + (row << 1), 1, 1);
                           break;
                        case 9:
                           graphics.fillRect(x + (cell << 1) + 1, y + (row << 1) + 1, 1, 1);
                           break;
                        case 12:
                           graphics.fillRect(x + (cell << 1) + 1, y + (row << 1), 1, 1);
                        }
                     } else {
                        graphics.setColor(759465);
                        graphics.fillRect(x + (cell << 1), y + (row << 1), 2, 2);
                        graphics.setColor(8257);
                        switch(neighbours) {
                        case 3:
                           graphics.fillRect(x + (cell << 1) + 1, y + (row << 1), 1, 1);
                           break;
                        case 6:
                           graphics.fillRect(x + (cell << 1) + 1, y + (row << 1) + 1, 1, 1);
                           break;
                        case 9:
                           graphics.fillRect(x + (cell << 1), y + (row << 1), 1, 1);
                           break;
                        case 12:
                           graphics.fillRect(x + (cell << 1), y + (row << 1) + 1, 1, 1);
                        }
                     }
                  }
               }
            }
         }
      } else {
         // Same ring-buffer scheme as drawLayer, with a period of 2*viewCols by 2*viewRows cells
         // and pixel positions at twice the cell offsets.
         if (this.bufferGraphics != null && Math.abs(this.viewTileX - this.lastViewTileX) <= 1 && Math.abs(this.viewTileY - this.lastViewTileY) <= 1) {
            if (this.viewTileX != this.lastViewTileX || this.viewTileY != this.lastViewTileY) {
               if (this.viewTileX != this.lastViewTileX) {
                  if (this.viewTileX < this.lastViewTileX) {
                     // Moving left: the offset steps back and the new left column is painted
                     // there; moving right: the new right column replaces the old left slot, and
                     // the offset advances after painting.
                     this.cacheOffsetX = (this.cacheOffsetX + (this.viewCols << 1) - 1) % (this.viewCols << 1);
                     this.tmpIndex = this.viewTileX;
                  } else {
                     this.tmpIndex = this.viewTileX + (this.viewCols << 1) - 1;
                  }

                  // The column uses the row offset that the vertical block below will set.
                  if (this.viewTileY < this.lastViewTileY) {
                     this.tmpShift = (this.cacheOffsetY + (this.viewRows << 1) - 1) % (this.viewRows << 1);
                  } else if (this.viewTileY > this.lastViewTileY) {
                     this.tmpShift = (this.cacheOffsetY + 1) % (this.viewRows << 1);
                  } else {
                     this.tmpShift = this.cacheOffsetY;
                  }

                  // Columns outside the map are not painted, since the minimap never wraps.
                  if (this.tmpIndex >= 0 && this.tmpIndex < this.mapWidth) {
                     for(cell = 0; cell < this.viewRows << 1; ++cell) {
                        if (cell + this.viewTileY >= 0 && cell + this.viewTileY < this.mapHeight) {
                           // Cell offsets are doubled to get pixel positions in the cache.
                           this.cacheCellX = this.cacheOffsetX << 1;
                           if (cell < (this.viewRows << 1) - this.tmpShift) {
                              this.cacheCellY = cell + this.tmpShift << 1;
                           } else {
                              this.cacheCellY = cell - ((this.viewRows << 1) - this.tmpShift) << 1;
                           }

                           // tmpIndex and the row are already in range here, so the modulo leaves
                           // them unchanged; the neighbour mask is built as in the direct path.
                           int neighbours = 0 | this.getMapValue(this.tmpIndex % this.mapWidth, (cell + this.viewTileY) % this.mapHeight - 1) | this.getMapValue(this.tmpIndex % this.mapWidth + 1, (cell + this.viewTileY) % this.mapHeight) << 1 | this.getMapValue(this.tmpIndex % this.mapWidth, (cell + this.viewTileY) % this.mapHeight + 1) << 2 | this.getMapValue(this.tmpIndex % this.mapWidth - 1, (cell + this.viewTileY) % this.mapHeight) << 3;
                           if (this.getMapValue(this.tmpIndex % this.mapWidth, (cell + this.viewTileY) % this.mapHeight) != 0) {
                              this.bufferGraphics.setColor(8257);
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                              this.bufferGraphics.setColor(759465);
                              switch(neighbours) {
                              case 3:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 6:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                                 break;
                              case 9:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 12:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                              }
                           } else {
                              this.bufferGraphics.setColor(759465);
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                              this.bufferGraphics.setColor(8257);
                              switch(neighbours) {
                              case 3:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                                 break;
                              case 6:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 9:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                                 break;
                              case 12:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                              }
                           }
                        }
                     }
                  }

                  // Only a rightward step advances the offset here, mirroring drawLayer.
                  if (this.viewTileX >= this.lastViewTileX) {
                     this.cacheOffsetX = (this.cacheOffsetX + 1) % (this.viewCols << 1);
                  }
               }

               // Vertical step: the new top or bottom row is painted across all columns with the
               // already-updated cacheOffsetX.
               if (this.viewTileY != this.lastViewTileY) {
                  if (this.viewTileY < this.lastViewTileY) {
                     this.cacheOffsetY = (this.cacheOffsetY + (this.viewRows << 1) - 1) % (this.viewRows << 1);
                     this.tmpIndex = this.viewTileY;
                  } else {
                     this.tmpIndex = this.viewTileY + (this.viewRows << 1) - 1;
                  }

                  if (this.tmpIndex >= 0 && this.tmpIndex < this.mapHeight) {
                     for(cell = 0; cell < this.viewCols << 1; ++cell) {
                        if (cell + this.viewTileX >= 0 && cell + this.viewTileX < this.mapWidth) {
                           // The row goes at the cache row offset; each column goes to ring column
                           // (cacheOffsetX + cell) mod 2*viewCols.
                           this.cacheCellY = this.cacheOffsetY << 1;
                           if (cell < (this.viewCols << 1) - this.cacheOffsetX) {
                              this.cacheCellX = cell + this.cacheOffsetX << 1;
                           } else {
                              this.cacheCellX = cell - ((this.viewCols << 1) - this.cacheOffsetX) << 1;
                           }

                           int neighbours = 0 | this.getMapValue((cell + this.viewTileX) % this.mapWidth, this.tmpIndex % this.mapHeight - 1) | this.getMapValue((cell + this.viewTileX) % this.mapWidth + 1, this.tmpIndex % this.mapHeight) << 1 | this.getMapValue((cell + this.viewTileX) % this.mapWidth, this.tmpIndex % this.mapHeight + 1) << 2 | this.getMapValue((cell + this.viewTileX) % this.mapWidth - 1, this.tmpIndex % this.mapHeight) << 3;
                           if (this.getMapValue((cell + this.viewTileX) % this.mapWidth, this.tmpIndex % this.mapHeight) != 0) {
                              this.bufferGraphics.setColor(8257);
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                              this.bufferGraphics.setColor(759465);
                              switch(neighbours) {
                              case 3:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 6:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                                 break;
                              case 9:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 12:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                              }
                           } else {
                              this.bufferGraphics.setColor(759465);
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                              this.bufferGraphics.setColor(8257);
                              switch(neighbours) {
                              case 3:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                                 break;
                              case 6:
                                 this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                                 break;
                              case 9:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                                 break;
                              case 12:
                                 this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                              }
                           }
                        }
                     }
                  }

                  if (this.viewTileY >= this.lastViewTileY) {
                     this.cacheOffsetY = (this.cacheOffsetY + 1) % (this.viewRows << 1);
                  }
               }
            }
         } else {
            // Full repaint, used on the first draw after setMinimapCache or after a jump of more
            // than one cell.
            this.bufferGraphics = this.cacheImage.getGraphics();
            // The cache is first filled with the colour used for nonzero cells.
            this.bufferGraphics.setColor(8257);
            this.bufferGraphics.fillRect(0, 0, this.viewCols << 2, this.viewRows << 2);

            for(cell = 0; cell < this.viewCols << 1; ++cell) {
               if (cell + this.viewTileX >= 0 && cell + this.viewTileX < this.mapWidth) {
                  for(int row = 0; row < this.viewRows << 1; ++row) {
                     if (row + this.viewTileY >= 0 && row + this.viewTileY < this.mapHeight) {
                        // Each map cell goes to its ring slot, doubled for the two-pixel cell
                        // size.
                        if (cell < (this.viewCols << 1) - this.cacheOffsetX) {
                           this.cacheCellX = this.cacheOffsetX + cell << 1;
                        } else {
                           this.cacheCellX = cell - ((this.viewCols << 1) - this.cacheOffsetX) << 1;
                        }

                        if (row < (this.viewRows << 1) - this.cacheOffsetY) {
                           this.cacheCellY = this.cacheOffsetY + row << 1;
                        } else {
                           this.cacheCellY = row - ((this.viewRows << 1) - this.cacheOffsetY) << 1;
                        }

                        int neighbours = 0 | this.getMapValue(cell + this.viewTileX, row + this.viewTileY - 1) | this.getMapValue(cell + this.viewTileX + 1, row + this.viewTileY) << 1 | this.getMapValue(cell + this.viewTileX, row + this.viewTileY + 1) << 2 | this.getMapValue(cell + this.viewTileX - 1, row + this.viewTileY) << 3;
                        if (this.getMapValue(cell + this.viewTileX, row + this.viewTileY) != 0) {
                           this.bufferGraphics.setColor(8257);
                           this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                           this.bufferGraphics.setColor(759465);
                           switch(neighbours) {
                           case 3:
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                              break;
                           case 6:
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                              break;
                           case 9:
                              this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                              break;
                           case 12:
                              this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                           }
                        } else {
                           this.bufferGraphics.setColor(759465);
                           this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 2, 2);
                           this.bufferGraphics.setColor(8257);
                           switch(neighbours) {
                           case 3:
                              this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY, 1, 1);
                              break;
                           case 6:
                              this.bufferGraphics.fillRect(this.cacheCellX + 1, this.cacheCellY + 1, 1, 1);
                              break;
                           case 9:
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY, 1, 1);
                              break;
                           case 12:
                              this.bufferGraphics.fillRect(this.cacheCellX, this.cacheCellY + 1, 1, 1);
                           }
                        }
                     }
                  }
               }
            }
         }

         // Four shifted blits join the wrapped parts of the cache; the clip set above limits them
         // to the minimap square.
         graphics.drawImage(this.cacheImage, x - (this.cacheOffsetX << 1), y - (this.cacheOffsetY << 1), 20);
         graphics.drawImage(this.cacheImage, x + ((this.viewCols << 1) - this.cacheOffsetX << 1), y - (this.cacheOffsetY << 1), 20);
         graphics.drawImage(this.cacheImage, x - (this.cacheOffsetX << 1), y + ((this.viewRows << 1) - this.cacheOffsetY << 1), 20);
         graphics.drawImage(this.cacheImage, x + ((this.viewCols << 1) - this.cacheOffsetX << 1), y + ((this.viewRows << 1) - this.cacheOffsetY << 1), 20);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Records the shown position so the next call can tell a one-cell step from a jump.
      this.lastViewTileX = this.viewTileX;
      this.lastViewTileY = this.viewTileY;
   }
}
