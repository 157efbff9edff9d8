/*
 * Runs a multi-screen game menu as a state machine. A state number picks which init, paint and key
 * handler runs, covering a main tab menu, a status page, resource, item, mail and settings lists,
 * and upgrade, ammo, weapon and gem-merge screens. A handler sets nextState and then either calls
 * enterState at once or starts a fade by setting transitionTimer to 2, which update counts down
 * before calling enterState. enterState runs the target's init, then copies nextState into
 * previousState, which paint and keyPressed dispatch on. List screens share one layout held in
 * static GameCanvas fields, and purchases, upgrades, equipping and merging write GameState
 * directly.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen {
    /**
     * Owner of the menu. Its state field is set to leave the menu (41 on back from the main menu,
     * 44 on a confirmed exit), and it paints the background.
     */
    private Game host;
    private String[] labels = new String[3];
    private final byte stateMain;
    private final byte stateSecond;
    private final byte stateThird;
    /**
     * Number of main menu rows, taken from the tab name table. It is the modulus for cursor
     * wrapping and drives the vertical layout of the buttons.
     */
    private final byte mainItemCount;
    /**
     * Also the width of every drawn button: paintMainMenu centers it at (240 - labelWidth) / 2 and
     * tiles its border across that width.
     */
    private int labelWidth;                 // widest main menu label plus padding
    /**
     * Shared by the ore, item, equip and mail screens. enterState resets it to 0 on every state
     * change, so no popup survives a screen switch.
     */
    private byte selectMode;                // 0 = list, 1 = popup open
    private String message;
    /**
     * Counted down once per update call. paintUpgradeList and paintMaterialList draw the message
     * while it is above 0, so a value of 15 shows the message for 15 updates.
     */
    private int messageTimer;               // frames left to show message
    /**
     * Only ever set to 2 here. It is multiplied by lineHeight, plus 8, to size the two-row popup.
     */
    private int quantity;                   // number of rows in the popup
    /**
     * 0 selects the first action row and 1 the second. The cursor icon is drawn editMode lines
     * below the first row.
     */
    private byte editMode;                  // popup cursor
    /**
     * Width of both action popups, measured once in the constructor and kept in a byte.
     */
    private byte editBoxWidth;
    private byte editBoxHeight;
    /**
     * Size of the equip panel, taken from the mineral image in initItemDetail. The panel is
     * centered inside the current panel rectangle.
     */
    private int detailWidth;
    private int detailHeight;
    /**
     * Indexes both GameState.equipped and Assets.iconOffsets. Left and right keys move it and
     * reload the slot description.
     */
    private int scrollIndex;                // equip slot cursor 0..2
    /**
     * Text box owned by this menu. It shows ore and mail descriptions in popups and the slot
     * description on the equip panel.
     */
    private ColoredTextLayout listView;
    /**
     * Set in initItemList to two font heights plus 10. It also sizes the equip panel's text area,
     * so initItemDetail depends on it having been set first.
     */
    private int detailInset;                // height of the description area
    private int optionValue;
    /**
     * Recomputed by every paint method that draws costs. The confirm handlers read the value left
     * by the last paint, so a purchase is accepted only if the last frame showed every cost
     * covered.
     */
    private boolean allAffordable;
    /**
     * Nine entries, one per ore type in GameState.ores; entries of zero are neither drawn nor
     * charged. The loaders replace the whole array with ones from GameBalance, and initUpgradeList
     * and initBuyList overwrite it while building their rows.
     */
    private int[] costs;                    // resource costs of the current action
    /**
     * Quantity chosen on the ammo-buy and gem-merge detail screens. Each of those screens resets
     * it to 1 on entry.
     */
    private int buyCount;
    /**
     * Key handlers ignore input while it is non-zero. update moves positive values down to 1,
     * where the state switch happens, and moves negative values up to 0.
     */
    private int transitionTimer;            // fade frames, positive = out, negative = in
    /**
     * Fixed to 240 by 320 in the constructor, so the origin works out to 0,0. The panel fields are
     * reset from these four values on each state entry.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenOriginX;
    private int screenOriginY;
    /**
     * Rectangle of the current screen's frame. Detail screens shrink it to a 16 pixel side inset,
     * and their paint methods widen it back to full screen while the parent list is drawn
     * underneath.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int unusedIndex;
    private int rowInset;
    private int scrollAnim;
    private int unusedOffset;
    private boolean confirmEnabled;
    /**
     * Pixel scroll of the status list, subtracted from the y of every list row, icon and
     * highlight.
     */
    private int scrollOffset;
    /**
     * Total height of the status list in pixels, always a whole number of lines. handleStatusKey
     * divides it by lineHeight to get the row count.
     */
    private int contentHeight;
    /**
     * Row index of the status cursor. It never rests on selectedRow.
     */
    private byte pendingCount;              // cursor row on the status screen
    /**
     * Half of the pixels left over when the status list viewport is split into whole lines. It
     * centers the rows vertically.
     */
    private byte rowOffset;
    /**
     * The status cursor steps over this row in both directions.
     */
    private byte selectedRow;               // row of the gem header, -1 if none
    /**
     * Cache slots from ImageCache.acquire, -1 when none is held. update releases them when a fade
     * leaves state 1 or state 3.
     */
    private int headImage;
    private int mineralImage;
    /**
     * After enterState this is the state on screen, and paint and keyPressed switch on it. While
     * enterState runs it still holds the state being left, which the inits test to choose between
     * fading in and keeping the list cursor. -1 means the menu was just opened.
     */
    public int previousState;
    /**
     * Requested state, acted on by enterState and update. 41 is not a menu screen: update hands it
     * to the owner's state instead of entering it.
     */
    public int nextState;
    /**
     * 0 for the first confirm row and 1 for the second on the defence and ship panels. It is
     * toggled with (choiceIndex + 1) % 2.
     */
    public int choiceIndex;
    public int unused;
    public int unusedCounter;
    /**
     * show resets it to 0. Nothing else resets it, so returning to the main menu from a tab keeps
     * that tab selected.
     */
    public int mainCursor;                  // main menu cursor
    /**
     * When true, back on the mail list leaves the menu to state 41 instead of the main menu.
     * update clears this flag and fromService whenever a fade leaves to state 41.
     */
    public boolean fromPlay;
    /**
     * Plays the same role for the weapon select screen: confirm and back there go to state 41
     * instead of the main menu.
     */
    public boolean fromService;

    /**
     * Fixes the numeric constants, creates the text box and cost array, and measures string widths
     * once. This gives the main menu buttons and the item popups fixed sizes for the life of the
     * object.
     */
    public MenuScreen(Game host) {
        stateMain = 0;
        stateSecond = 1;
        stateThird = 2;
        mainItemCount = (byte) GameTextStrings.tabNames.length;
        headImage = -1;
        mineralImage = -1;
        this.host = host;
        this.listView = new ColoredTextLayout();
        listView.setFont(GameCanvas.font);
        listView.setDefaultColor(0x2F4758);
        // Nine cost slots, one per ore type. The loaders later replace this array with ones from
        // GameBalance.
        costs = new int[9];
        // Compute main menu panel sizes
        labelWidth = 0;
        // Takes the widest tab label. For example, labels 60 and 72 pixels wide give labelWidth 72
        // + 40 = 112.
        for (int i = mainItemCount - 1; i >= 0; i--) {
            labelWidth = Math.max(labelWidth, GameCanvas.font.stringWidth(GameTextStrings.tabNames[i]));
        }
        labelWidth += 40;
        screenWidth = 240;
        screenHeight = 320;
        // Shift binds looser than subtraction, so this is (240 - screenWidth) >> 1, which is 0 for
        // the fixed width of 240. The same holds for the vertical origin.
        screenOriginX = 240 - screenWidth >> 1;
        screenOriginY = 320 - screenHeight >> 1;
        // Width of the item action popup
        editBoxWidth = 0;
        for (int i = GameTextStrings.itemActions.length - 1; i >= 0; i--) {
            // The popup width covers the widest of all item action strings plus 32 pixels for the
            // cursor icon and margins. The result is narrowed to a byte.
            editBoxWidth = (byte) Math.max(editBoxWidth, GameCanvas.font.stringWidth(GameTextStrings.itemActions[i]));
        }
        editBoxWidth += 32;
        fromPlay = false;
        fromService = false;
    }

    /**
     * Drops the reference to the text box. The ore, mail and equip screens call listView directly,
     * so they need it to be non-null.
     */
    public void releaseListView() {
        listView = null;
    }

    // --- State enter dispatch ---
    private void enterState() {
        // Every entry starts in list mode, with no fade and a full-screen panel; the switch below
        // then overrides the fade and panel for the states that need it. States 6, 7, 14, 15 and
        // 16 keep transitionTimer at 0, so they appear at once over their parent screen.
        selectMode = 0;
        confirmEnabled = false;
        transitionTimer = 0;
        panelWidth = screenWidth;
        panelHeight = screenHeight;
        panelX = screenOriginX;
        panelY = screenOriginY;
        switch (nextState) {
            case 0:
                // previousState is -1 only right after show. Opening the menu therefore shows the
                // main page without a fade-in, while returning from a tab fades in over two
                // updates.
                if (previousState != -1) {
                    transitionTimer = -2;
                }
                break;
            case 1:
                initStatus();
                break;
            case 2:
                initOreList();
                break;
            case 3:
                initItemList();
                break;
            case 4:
                initMailList();
                break;
            case 5:
                // Coming back from the settings panel (16) skips the fade-in. The same pattern
                // follows for 8 from 14, 9 from 15 and 13 from 7, which are the detail screens of
                // those lists.
                if (previousState != 16) {
                    transitionTimer = -2;
                } else {
                    transitionTimer = 0;
                }
                initSettings();
                break;
            case 6:
                initItemDetail();
                break;
            case 7:
                loadBuyCosts();
                break;
            case 8:
                if (previousState != 14) {
                    transitionTimer = -2;
                } else {
                    transitionTimer = 0;
                }
                initUpgradeList();
                break;
            case 9:
                if (previousState != 15) {
                    transitionTimer = -2;
                } else {
                    transitionTimer = 0;
                }
                initMaterialList();
                break;
            case 10:
                transitionTimer = -2;
                // The defence and ship panels load their single cost set here because they have no
                // separate init. choiceIndex 0 puts the cursor on the first confirm row.
                choiceIndex = 0;
                costs = GameBalance.defenceUpgradeCosts();
                break;
            case 11:
                transitionTimer = -2;
                choiceIndex = 0;
                costs = GameBalance.shipUpgradeCosts();
                break;
            case 12:
                transitionTimer = -2;
                initWeaponSelect();
                break;
            case 13:
                if (previousState != 7) {
                    transitionTimer = -2;
                } else {
                    transitionTimer = 0;
                }
                initBuyList();
                break;
            case 14:
                loadUpgradeCosts();
                break;
            case 15:
                loadMaterialCosts();
                break;
            case 16:
                initSettingsPanel();
                break;
            default:
                break;
        }
        // Must stay last. The inits above test previousState for the state being left, and after
        // this line it names the state now shown.
        previousState = nextState;
    }

    // --- Main menu (state 0) ---
    private void paintMainMenu(Graphics g) {
        // Renders the main menu buttons with a tiled border and the label centered.
        int startX = 240 - labelWidth >> 1;
        // Draws one button per tab, stacked and vertically centered. Each button is cut from a 20
        // pixel tall strip of the ui2 sheet: a 34 pixel left cap, repeated 20 pixel middle tiles
        // and a 34 pixel right cap. startX centers the row of buttons on the 240 pixel screen.
        g.setFont(GameCanvas.font);
        g.setColor(0xffffff);
        for (int i = mainItemCount - 1; i >= 0; i--) {
            // The selected button shifts the sheet up by 20 pixels, so the clip shows the sheet's
            // second strip instead of the first.
            int xOff = (mainCursor == i) ? 20 : 0;
            // Centers the block of rows with 4 pixel gaps. If lineHeight were 20 with five tabs,
            // the block is 5*20 + 4*4 = 116 pixels tall, the first row starts at (320 - 116) >> 1
            // = 102, and row i starts at 102 + i*24.
            int lineY = (320 - (mainItemCount * GameCanvas.lineHeight) - ((mainItemCount - 1) << 2) >> 1) + i * (GameCanvas.lineHeight + 4);
            // Left end cap
            g.setClip(startX, lineY + (GameCanvas.lineHeight - 20 >> 1), 34, 20);
            // The image is placed at startX, so the 34 pixel clip shows sheet columns 0 to 34 as
            // the left cap. The y term centers the 20 pixel strip within the line.
            g.drawImage(ImageCache.images[GameCanvas.ui2Id], startX, lineY + (GameCanvas.lineHeight - 20 >> 1) - xOff, 20);
            // Right end cap
            g.setClip(startX + labelWidth - 34, lineY + (GameCanvas.lineHeight - 20 >> 1), 34, 20);
            // Placing the sheet at startX + labelWidth - 88 makes the clip at labelWidth - 34 show
            // sheet columns 54 to 88, the right cap.
            g.drawImage(ImageCache.images[GameCanvas.ui2Id], startX + labelWidth - 88, lineY + (GameCanvas.lineHeight - 20 >> 1) - xOff, 20);
            // Middle tiles
            for (int x = startX + 34; x < startX + labelWidth - 34; x += 20) {
                // Each tile shows sheet columns 34 to 54 because the image is placed 34 pixels
                // left of the clip. The min trims the last tile so it never reaches into the right
                // cap.
                g.setClip(x, lineY + (GameCanvas.lineHeight - 20 >> 1), Math.min(20, startX + labelWidth - 34 - x), 20);
                g.drawImage(ImageCache.images[GameCanvas.ui2Id], x - 34, lineY + (GameCanvas.lineHeight - 20 >> 1) - xOff, 20);
            }
            g.setClip(startX, lineY, labelWidth, GameCanvas.lineHeight);
            // Label centered at x 120, half of the fixed 240 width, which is also the button's
            // center.
            g.drawString(GameTextStrings.tabNames[i], 120, lineY + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
        }
        // Fade overlay
        if (transitionTimer != 0) {
            // Fade drawn over the whole screen with the signed timer, for either direction.
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
        // Resets the clip left by the last button, so the soft key row is not cut by it.
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
    }

    /**
     * Keys 5 and 10 open the tab under the cursor with a fade, and 2 and 8 move the cursor with
     * wraparound. Key 11 leaves the menu by setting the owner's state to 41 at once, without a
     * fade. All input is ignored while a fade runs.
     */
    private void handleMainKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 5: case 10: // confirm
                switch (mainCursor) {
                    // Tabs 0 to 4 map to states 1 to 5. update performs the switch once the
                    // fade-out timer reaches 1.
                    case 0: nextState = 1; break;
                    case 1: nextState = 2; break;
                    case 2: nextState = 3; break;
                    case 3: nextState = 4; break;
                    case 4: nextState = 5; break;
                    default: break;
                }
                transitionTimer = 2;
                break;
            case 2: // up
                // Adding mainItemCount - 1 instead of subtracting 1 keeps the operand
                // non-negative. From row 0 with five tabs, the cursor goes to (0 + 4) % 5 = 4.
                mainCursor = (mainCursor + mainItemCount - 1) % mainItemCount;
                break;
            case 8: // down
                mainCursor = (mainCursor + 1) % mainItemCount;
                break;
            case 11: // back
                host.state = 41;
                break;
            default:
                break;
        }
    }

    // --- Status screen (state 1) ---
    private void initStatus() {
        // Loads the portrait into a cache slot and measures the scrolling list of the status page.
        // The list has three fixed rows, two more when a weapon is selected, then a header row
        // plus one row per equipped gem. selectedRow records where the header sits so the cursor
        // can skip it.
        transitionTimer = -2;
        headImage = ImageCache.acquire("head0");
        GameCanvas.imageCache.loadImages(headImage);
        scrollOffset = 0;
        // The three fixed rows are the base weapon, the defence level and the ship level, in the
        // order paintStatus draws them.
        contentHeight = (GameCanvas.lineHeight * 3);
        pendingCount = 0;
        selectedRow = -1;
        if (GameState.selectedWeapon > 0) {
            // A selected weapon adds its name row and its ammo row.
            contentHeight += (GameCanvas.lineHeight << 1);
        }
        for (int i = 2; i >= 0; i--) {
            if (GameState.equipped[i] > -1) {
                // The header row is added once, before the first equipped gem, and its index is
                // the row count so far. With a weapon selected that index is 3 + 2 = 5, so the
                // gems fill rows 6 onward.
                if (selectedRow == -1) {
                    selectedRow = (byte)(contentHeight / GameCanvas.lineHeight);
                    contentHeight += GameCanvas.lineHeight;
                }
                contentHeight += GameCanvas.lineHeight;
            }
        }
        // Half the pixels left over when the list viewport (screen height minus seven lines and 10
        // pixels) is split into whole lines. If lineHeight were 20, (320 - 150) % 20 = 10, which
        // gives an offset of 5.
        rowOffset = (byte)(((screenHeight - (GameCanvas.lineHeight * 7 + 10)) % GameCanvas.lineHeight) >> 1);
    }

    /**
     * Draws the status page. It shows a title, a name bar, a portrait with four stat rows and a
     * small health bar, then the scrollable list built in initStatus. List icons and names are
     * drawn in two passes over the same row order, both shifted up by scrollOffset and clipped to
     * the list viewport.
     */
    private void paintStatus(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        // Title row
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.tabNames[0], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        // Header row
        int headerY = panelY + GameCanvas.lineHeight + 4;
        g.setColor(0x85AF7C);
        g.fillRect(panelX + 2, headerY, panelWidth - 4, GameCanvas.lineHeight);
        g.setColor(0x2F4758);
        g.drawString(GameTextStrings.characterNames[0], panelX + (panelWidth >> 1), headerY + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
        // Portrait
        int headY = headerY + GameCanvas.lineHeight + 4;
        g.setColor(0x85AF7C);
        g.fillRect(panelX + 12, headY, 64, 64);
        // Centers the portrait in a 64 by 64 box, whatever the size of the image.
        g.drawImage(ImageCache.images[headImage], panelX + 12 + (64 - ImageCache.images[headImage].getWidth() >> 1), headY + (64 - ImageCache.images[headImage].getHeight() >> 1), 20);
        // Stats
        g.setColor(0x2F4758);
        g.drawString(GameTextStrings.statNames[0], panelX + 86, headY + GameCanvas.textBaseline, 20);
        g.drawString(GameState.healthCurrent[0] + "", panelX + 128, headY + GameCanvas.textBaseline, 20);
        int y2 = headY + GameCanvas.lineHeight;
        g.drawString(GameTextStrings.statNames[1], panelX + 86, y2 + GameCanvas.textBaseline, 20);
        int attackBonus = GameState.attackBonus();
        if (attackBonus > 0) {
            // The bonus is shown as a separate addend only when it is positive. The same pattern
            // follows for defence and luck.
            g.drawString(GameState.baseValue(0) + " + " + attackBonus, panelX + 128, y2 + GameCanvas.textBaseline, 20);
        } else {
            g.drawString(GameState.baseValue(0) + "", panelX + 128, y2 + GameCanvas.textBaseline, 20);
        }
        int y3 = y2 + GameCanvas.lineHeight;
        g.drawString(GameTextStrings.statNames[2], panelX + 86, y3 + GameCanvas.textBaseline, 20);
        byte defenceBonus = GameState.defenceBonus();
        if (defenceBonus > 0) {
            // Defence is displayed as 100 minus rate(), as a percentage.
            g.drawString((100 - GameState.rate()) + "% + " + defenceBonus + "%", panelX + 128, y3 + GameCanvas.textBaseline, 20);
        } else {
            g.drawString((100 - GameState.rate()) + "%", panelX + 128, y3 + GameCanvas.textBaseline, 20);
        }
        int y4 = y3 + GameCanvas.lineHeight;
        g.drawString(GameTextStrings.statNames[3], panelX + 86, y4 + GameCanvas.textBaseline, 20);
        byte luckBonus = GameState.luckBonus();
        if (luckBonus > 0) {
            g.drawString(GameState.luck + " + " + luckBonus, panelX + 128, y4 + GameCanvas.textBaseline, 20);
        } else {
            g.drawString(GameState.luck + "", panelX + 128, y4 + GameCanvas.textBaseline, 20);
        }
        int y5 = y4 + GameCanvas.lineHeight;
        // HP bar
        g.drawRect(panelX + 12, y5 - GameCanvas.textBaseline - 6, 63, 5);
        // The bar fill is current health scaled to 60 pixels against maximum plus bonus: 50 of 100
        // gives 30 pixels.
        int hpW = GameState.healthCurrent[0] * 60 / (GameState.healthMax[0] + GameState.maxHealthBonus());
        g.fillRect(panelX + 14, y5 - GameCanvas.textBaseline - 4, hpW, 2);
        int y6 = y5 + 2;
        // Divider
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, y6, panelX + panelWidth - 2, y6);
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        // List highlight
        g.setColor(0xCAFFCB);
        // The highlight follows pendingCount, offset by rowOffset and the scroll, so it lines up
        // with the rows drawn below.
        g.fillRect(panelX + 8, y6 + rowOffset - scrollOffset + pendingCount * GameCanvas.lineHeight, panelWidth - 16, GameCanvas.lineHeight);
        g.setColor(0x2F4758);
        int listY = y6 + rowOffset - scrollOffset;
        // Row icons
        g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
        g.clipRect(panelX + 16, listY, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 64, listY, 20);
        listY += GameCanvas.lineHeight;
        if (GameState.selectedWeapon > 0) {
            g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
            g.clipRect(panelX + 16, listY, 16, 16);
            // The weapon row uses column selectedWeapon - 1 of the third icon strip. Its ammo row
            // uses the second strip, two columns further along.
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (GameState.selectedWeapon - 1 << 4), listY - 32, 20);
            listY += GameCanvas.lineHeight;
            g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
            g.clipRect(panelX + 16, listY, 16, 16);
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 32 - (GameState.selectedWeapon - 1 << 4), listY - 16, 20);
            listY += GameCanvas.lineHeight;
        }
        g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
        g.clipRect(panelX + 16, listY, 16, 16);
        // The row showing defenceLevel uses column 0 of the second strip. The next row, showing
        // shipLevel, draws the sheet 16 pixels left of its cell and so gets column 1.
        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16, listY - 16, 20);
        listY += GameCanvas.lineHeight;
        g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
        g.clipRect(panelX + 16, listY, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX, listY - 16, 20);
        listY += GameCanvas.lineHeight;
        // Equipped gems
        if (selectedRow > -1) {
            // Gem icons start one line lower, leaving the header row without an icon. They advance
            // only for filled slots, in the same slot order as the names.
            int specRow = listY + GameCanvas.lineHeight;
            for (int i = 0; i < 3; i++) {
                if (GameState.equipped[i] > -1) {
                    g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
                    g.clipRect(panelX + 16, specRow, 16, 16);
                    int id = GameState.equipped[i];
                    if (id >= 0 && id <= 19) {
                        // Ids 0 to 19 come in groups of five that share one icon column, id / 5.
                        // Id 22 cycles through four columns with the frame counter.
                        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (id / 5 << 4), specRow, 20);
                    } else if (id == 22) {
                        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (GameCanvas.frameCounter % 4 << 4), specRow, 20);
                    }
                    specRow += GameCanvas.lineHeight;
                }
            }
        }
        // Name column
        listY = y6 + rowOffset - scrollOffset;
        g.setClip(panelX + 16, y6 + 2, panelWidth - 32, panelY + panelHeight - y6 - GameCanvas.lineHeight - 2);
        g.drawString(GameTextStrings.weaponNames[0], panelX + 40, listY + GameCanvas.textBaseline, 20);
        g.drawString("Lv " + GameState.weaponLevels[0], panelX + panelWidth - 16, listY + GameCanvas.textBaseline, 24);
        listY += GameCanvas.lineHeight;
        if (GameState.selectedWeapon > 0) {
            g.drawString(GameTextStrings.weaponNames[GameState.selectedWeapon], panelX + 40, listY + GameCanvas.textBaseline, 20);
            g.drawString("Lv " + GameState.weaponLevels[GameState.selectedWeapon], panelX + panelWidth - 16, listY + GameCanvas.textBaseline, 24);
            listY += GameCanvas.lineHeight;
            g.drawString(GameTextStrings.infoLabels[10], panelX + 40, listY + GameCanvas.textBaseline, 20);
            g.drawString(GameState.ammo[GameState.selectedWeapon] + "", panelX + panelWidth - 16, listY + GameCanvas.textBaseline, 24);
            listY += GameCanvas.lineHeight;
        }
        g.drawString("防御等级", panelX + 40, listY + GameCanvas.textBaseline, 20);
        g.drawString("Lv " + GameState.defenceLevel, panelX + panelWidth - 16, listY + GameCanvas.textBaseline, 24);
        listY += GameCanvas.lineHeight;
        g.drawString("舰船等级", panelX + 40, listY + GameCanvas.textBaseline, 20);
        g.drawString("Lv " + GameState.shipLevel, panelX + panelWidth - 16, listY + GameCanvas.textBaseline, 24);
        listY += GameCanvas.lineHeight;
        if (selectedRow > -1) {
            // The header text sits at x 16, left of the gem names, on the row recorded as
            // selectedRow.
            g.drawString(GameTextStrings.infoLabels[13], panelX + 16, listY + GameCanvas.textBaseline, 20);
            listY += GameCanvas.lineHeight;
            for (int i = 0; i < 3; i++) {
                if (GameState.equipped[i] > -1) {
                    g.drawString(GameTextStrings.gemNames[GameState.equipped[i]], panelX + 40, listY + GameCanvas.textBaseline, 20);
                    listY += GameCanvas.lineHeight;
                }
            }
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Moves the status cursor and scrolls the list; back starts a fade to the main menu. The
     * cursor never rests on the gem header row.
     */
    private void handleStatusKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 11: // back
                nextState = 0;
                transitionTimer = 2;
                break;
            case 2: // up
                if (pendingCount > 0) {
                    pendingCount--;
                    // Stepping onto the header row steps once more. The header always has at least
                    // three rows above it, so this cannot go below 0.
                    if (pendingCount == selectedRow) {
                        pendingCount--;
                    }
                    // When the cursor reaches the top visible row, the list scrolls so the row
                    // above it becomes the top one. At row 0 the offset is left alone.
                    if (pendingCount <= scrollOffset / GameCanvas.lineHeight && pendingCount != 0) {
                        scrollOffset = (pendingCount - 1) * GameCanvas.lineHeight;
                    }
                }
                break;
            case 8: // down
                // The row count comes from the whole list height, so nRows - 1 is the last row
                // index.
                int nRows = contentHeight / GameCanvas.lineHeight;
                if (pendingCount < nRows - 1) {
                    pendingCount++;
                    // The header is always followed by at least one gem row, so skipping it stays
                    // inside the list.
                    if (pendingCount == selectedRow) {
                        pendingCount++;
                    }
                    // Whole lines that fit in the viewport of screen height minus seven lines and
                    // 10 pixels: 170 / 20 = 8 rows if lineHeight were 20.
                    int visible = (screenHeight - (GameCanvas.lineHeight * 7 + 10)) / GameCanvas.lineHeight;
                    if (pendingCount > scrollOffset / GameCanvas.lineHeight + visible - 1 && pendingCount != contentHeight / GameCanvas.lineHeight) {
                        // Scrolls so the row below the cursor ends at the bottom of the viewport,
                        // allowing rowOffset at top and bottom. Continuing the example, cursor 8
                        // gives 9*20 - (170 - 10) = 20.
                        scrollOffset = (pendingCount + 1) * GameCanvas.lineHeight - (screenHeight - (GameCanvas.lineHeight * 7 + 10) - (rowOffset << 1));
                    }
                }
                break;
            default:
                break;
        }
    }

    // --- Resource list (state 2) ---
    private void initOreList() {
        // Sets up the shared list for the nine ore types. It fills in the geometry, an empty
        // scroll position and each row's text. For text too wide for its column, it also stores
        // how many characters fit before an ellipsis. handleOreKey fills the description popup
        // later.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = GameCanvas.lineHeight;
        GameCanvas.listCount = 9;
        // Room reserved for a count of up to three digits in the right-hand column.
        int cdWidth = GameCanvas.listFont.stringWidth("888");
        // Whole rows that fit in the list height. listInsetY then splits the leftover pixels
        // evenly above and below.
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        // The scroll bar spans the visible rows: listHeight minus twice the inset equals
        // visibleRows * rowHeight, or one pixel more when the leftover is odd.
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        transitionTimer = -2;
        GameCanvas.listCursor = 0;
        GameCanvas.firstVisible = 0;
        // Text column width: the list width less the scroll bar, the count column and 48 pixels
        // for the icon and margins.
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - cdWidth - 48;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            GameCanvas.entries[i] = GameTextStrings.oreNames[i];
            // charLimits 0 means the text fits as it is. Otherwise it holds the longest prefix
            // length that still fits with '...' appended. The loop starts at 1, stops at the first
            // length that no longer fits, then steps back one. It never reaches the full string,
            // because the whole text alone is already too wide.
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws the ore list: headers, a highlight under the cursor row, and each visible row's icon,
     * truncated name and owned count. It then draws the scroll bar and, in popup mode, a text
     * frame with the description over the list.
     */
    private void paintOreList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.tabNames[1], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        // Header
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[0], panelX + 40, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 20, -1, 0x85AF7C);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[1], panelX + panelWidth - GameCanvas.scrollBarWidth - 24 - 12, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 17, -1, 0x85AF7C);
        // Rows
        GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
        g.setColor(0xCAFFCB);
        g.fillRect(panelX + 8, panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight);
        g.setColor(0x2F4758);
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
            GameCanvas.rowY = panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
            g.setClip(panelX + 16, GameCanvas.rowY + 2, 16, 16);
            // Ore icon i is column i of the resource icon sheet.
            g.drawImage(ImageCache.images[GameCanvas.resourceIconId], panelX + 16 - (i << 4), GameCanvas.rowY + 2, 20);
            GameCanvas.drawMenuItem(g, panelX + 40, GameCanvas.rowY, i);
            // Restores the panel clip after the 16 pixel icon clip, so the count can be drawn.
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            // The count is right-aligned at a fixed x just left of the scroll bar.
            g.drawString(GameState.ores[i] + "", panelX + panelWidth - GameCanvas.scrollBarWidth - 24, GameCanvas.rowY + GameCanvas.textBaseline, 24);
        }
        // Scroll bar
        GraphicsUtil.drawProgressBar(g, panelX + panelWidth - 8 - GameCanvas.scrollBarWidth, panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        // Divider + bottom keys
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        // Description popup
        if (selectMode == 1) {
            // The popup covers the list area below the headers, inset by listPadX on both sides
            // and by 16 pixels at the bottom.
            GraphicsUtil.drawTiledFrame(g, GameCanvas.textFrameId, panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY, panelWidth - (GameCanvas.listPadX << 1), panelHeight - GameCanvas.listOffsetY - 16);
            g.setColor(0x646045);
            listView.draw(g, panelX + GameCanvas.listPadX + 8, panelY + GameCanvas.listOffsetY + 8);
        }
        if (transitionTimer > 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        } else if (transitionTimer < 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * In list mode, up and down move the cursor and confirm opens the description of that ore. In
     * popup mode, back and confirm both close it. Back in list mode fades to the main menu.
     */
    private void handleOreKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 11: // back
                if (selectMode == 0) {
                    nextState = 0;
                    transitionTimer = 2;
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                break;
            case 5: case 10: // confirm
                if (selectMode == 0) {
                    selectMode = 1;
                    // The text box is sized to the popup frame less 8 pixel margins on each side,
                    // then given the ore's description.
                    listView.setSize(panelWidth - (GameCanvas.listPadX << 1) - 16, panelHeight - GameCanvas.listOffsetY - 32);
                    listView.setText(GameTextStrings.oreDescriptions[GameCanvas.listCursor]);
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                break;
            case 2: // up
                if (selectMode == 0 && GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        // Keeps one row above the cursor in view: firstVisible can only drop, to
                        // cursor - 1. At cursor 0 it is left unchanged, because the step from 1 to
                        // 0 follows a step to 1, which already brought firstVisible to 0.
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 8: // down
                // 8 is the last index of the nine ores.
                if (selectMode == 0 && GameCanvas.listCursor < 8) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < 8) {
                        // Keeps one row below the cursor in view. With five visible rows, cursor 4
                        // gives 4 - 5 + 2 = 1, so rows 1 to 5 are shown. The last row is exempt
                        // because no row follows it.
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            default:
                break;
        }
    }

    // --- Item list (state 3) ---
    private void initItemList() {
        // Coming back from the equip screen skips the fade-in. The list is rebuilt from GameState
        // on every entry, including that return, so an item removed by equipping disappears and
        // the cursor goes back to row 0.
        if (previousState != 6) {
            transitionTimer = -2;
        } else {
            transitionTimer = 0;
        }
        // With no items, the geometry and image are not set up. paintItemList and handleItemKey
        // test itemCount themselves and then leave the list fields alone.
        if (GameState.itemCount == 0) return;
        // initItemDetail measures this image for the equip panel, so it must be loaded before
        // state 6 is entered.
        mineralImage = ImageCache.acquire("mineral");
        GameCanvas.imageCache.loadImages(mineralImage);
        // Bottom area for the selected item's description: two font lines plus 10 pixels.
        detailInset = (GameCanvas.fontHeight << 1) + 10;
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listWidth = panelWidth - 16;
        // Rows are one font line plus 8 pixels tall, tighter than the lineHeight rows of the other
        // lists.
        GameCanvas.rowHeight = (byte)(GameCanvas.fontHeight + 8);
        GameCanvas.listCount = GameState.itemCount;
        // Room for a count of up to two digits at the right.
        int countWidth = GameCanvas.listFont.stringWidth("88");
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight << 1) - detailInset;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - GameCanvas.visibleRows * GameCanvas.rowHeight >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        GameCanvas.listCursor = 0;
        GameCanvas.firstVisible = 0;
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - countWidth - 48;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            GameCanvas.entries[i] = GameTextStrings.gemNames[GameState.itemIds[i]];
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
        // The description of the cursor row goes into the shared GameCanvas text layout.
        // handleItemKey replaces it each time the cursor moves.
        GameCanvas.textLayout.setFont(GameCanvas.font);
        GameCanvas.textLayout.setSize(panelWidth - 8, detailInset - 8);
        GameCanvas.textLayout.setText(GameTextStrings.dropDescriptions[GameState.itemIds[GameCanvas.listCursor]]);
        GameCanvas.textLayout.setDefaultColor(0x646045);
    }

    /**
     * Draws the inventory. When empty it shows a placeholder message; otherwise it draws item rows
     * with icon, name and count, plus a description panel below. In popup mode a two-action box
     * with a cursor is drawn over the list. paintItemDetail reuses this method to draw the list
     * under the equip panel.
     */
    private void paintItemList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.tabNames[2], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        // Headers
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[0], panelX + 40, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 17, -1, 0x85AF7C);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[1], panelX + panelWidth - GameCanvas.scrollBarWidth - 24 - 12, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 17, -1, 0x85AF7C);
        g.setColor(0x2F4758);
        if (GameState.itemCount == 0) {
            // The last gem name entry serves as the empty message, centered in the area below the
            // headers.
            g.drawString(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 1], panelX + (panelWidth >> 1), panelY + (GameCanvas.lineHeight << 1) + (panelHeight - 56 >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
            g.setColor(0xCAFFCB);
            g.fillRect(panelX + 8, panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight);
            g.setColor(0x2F4758);
            for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
                GameCanvas.rowY = panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
                // The icon is centered vertically in a line, and drawRowIconAt picks it by item
                // id.
                drawRowIconAt(g, GameState.itemIds[i], panelX + 16, GameCanvas.rowY + (GameCanvas.lineHeight - 16 >> 1));
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                GameCanvas.drawMenuItem(g, panelX + 40, GameCanvas.rowY, i);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString(GameState.itemCounts[i] + "", panelX + panelWidth - GameCanvas.scrollBarWidth - 24, GameCanvas.rowY + GameCanvas.textBaseline, 24);
            }
            GraphicsUtil.drawProgressBar(g, panelX + panelWidth - 8 - GameCanvas.scrollBarWidth, panelY + (GameCanvas.lineHeight << 1) + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
            // Description panel
            GraphicsUtil.drawTiledFrame(g, GameCanvas.textFrameId, panelX, panelY + panelHeight - detailInset, panelWidth, detailInset);
            GameCanvas.textLayout.draw(g, panelX + 4, panelY + panelHeight - detailInset + 4);
        }
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        // Option popup
        if (selectMode == 1) {
            // The popup is centered horizontally in the list column and vertically in the space
            // between the headers and the description panel.
            int popupX = panelX + 8 + (GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8 - editBoxWidth >> 1);
            int popupY = panelY + (GameCanvas.lineHeight << 1) + (panelHeight - (GameCanvas.lineHeight << 1) - detailInset - editBoxHeight >> 1);
            GraphicsUtil.drawTiledFrame(g, GameCanvas.imgUi7, popupX, popupY, editBoxWidth, editBoxHeight);
            // Only action strings 2 and 3 are shown, centered in the box after the cursor margin.
            // editMode moves the cursor icon down one line per step.
            GraphicsUtil.drawOutlinedText(g, GameTextStrings.itemActions[2], popupX + 24 + (editBoxWidth - 32 >> 1), popupY + 4 + GameCanvas.textBaseline, 17, 0xFFFFFF, 0x646045);
            GraphicsUtil.drawOutlinedText(g, GameTextStrings.itemActions[3], popupX + 24 + (editBoxWidth - 32 >> 1), popupY + 4 + GameCanvas.textBaseline + GameCanvas.lineHeight, 17, 0xFFFFFF, 0x646045);
            g.drawImage(ImageCache.images[GameCanvas.cursorIconId], popupX + 8, popupY + 10 + GameCanvas.textBaseline + (GameCanvas.lineHeight * editMode), 20);
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
        // The soft keys are drawn after the fade overlay, so they stay on top of it.
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
    }

    /**
     * With an empty inventory only back works. Otherwise confirm opens a two-row action popup for
     * equippable items: in the popup, the first row opens the equip screen and the second closes
     * the popup. Up and down move either the list cursor or the popup cursor.
     */
    private void handleItemKey(int key) {
        if (transitionTimer != 0) return;
        if (GameState.itemCount == 0) {
            if (key == 11) {
                nextState = 0;
                transitionTimer = 2;
            }
            return;
        }
        switch (key) {
            case 11: // back
                if (selectMode == 0) {
                    nextState = 0;
                    transitionTimer = 2;
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                break;
            case 5: case 10: // confirm
                int itemId = GameState.itemIds[GameCanvas.listCursor];
                // Only ids 0 to 19 and 22 react to confirm; for other items the key does nothing.
                if ((itemId >= 0 && itemId <= 19) || itemId == 22) {
                    if (selectMode == 0) {
                        selectMode = 1;
                        editMode = 0;
                        // Two rows give a popup height of 2 * lineHeight + 8. editMode 0 starts
                        // the cursor on the first row.
                        quantity = 2;
                        editBoxHeight = (byte)((quantity * GameCanvas.lineHeight) + 8);
                    } else if (selectMode == 1) {
                        if (editMode == 0) {
                            nextState = 6; // equip screen
                            // enterState is called directly, so the equip screen appears without a
                            // fade over the list, which is still drawn.
                            enterState();
                        } else {
                            selectMode = 0;
                        }
                    }
                }
                break;
            case 2: // up
                if (selectMode == 0) {
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.listCursor--;
                        if (GameCanvas.listCursor > 0) {
                            GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                        }
                        GameCanvas.marqueeOffset = 0;
                        // The description below the list follows the cursor.
                        GameCanvas.textLayout.setText(GameTextStrings.dropDescriptions[GameState.itemIds[GameCanvas.listCursor]]);
                    }
                } else if (selectMode == 1) {
                    if (editMode == 1) editMode = 0;
                }
                break;
            case 8: // down
                if (selectMode == 0) {
                    // itemCount - 1 is the last row. Scrolling follows the same rule as
                    // handleOreKey.
                    if (GameCanvas.listCursor < GameState.itemCount - 1) {
                        GameCanvas.listCursor++;
                        if (GameCanvas.listCursor < GameState.itemCount - 1) {
                            GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                        }
                        GameCanvas.marqueeOffset = 0;
                        GameCanvas.textLayout.setText(GameTextStrings.dropDescriptions[GameState.itemIds[GameCanvas.listCursor]]);
                    }
                } else if (selectMode == 1) {
                    if (editMode == 0) editMode = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clips to a 16 pixel cell and shifts the icon sheet so the cell shows the item's icon. Ids 0
     * to 19 share columns in groups of five, ids 20, 21, 23 and 24 use fixed cells, and id 22
     * animates across four columns with the frame counter. Other ids leave the cell empty.
     */
    private void drawRowIconAt(Graphics g, int itemId, int x, int y) {
        g.setClip(x, y, 16, 16);
        if (itemId >= 0 && itemId <= 19) {
            g.drawImage(ImageCache.images[GameCanvas.iconId], x - (itemId / 5 << 4), y, 20);
        } else if (itemId == 20) {
            g.drawImage(ImageCache.images[GameCanvas.iconId], x - 48, y - 32, 20);
        } else if (itemId == 21) {
            g.drawImage(ImageCache.images[GameCanvas.iconId], x - 16, y - 48, 20);
        } else if (itemId == 22) {
            g.drawImage(ImageCache.images[GameCanvas.iconId], x - (GameCanvas.frameCounter % 4 << 4), y, 20);
        } else if (itemId == 23 || itemId == 24) {
            // Ids 23 and 24 share the same icon.
            g.drawImage(ImageCache.images[GameCanvas.iconId], x - 64, y - 32, 20);
        }
    }

    // --- Equip screen (state 6) ---
    private void initItemDetail() {
        // Sizes the equip panel to the mineral image's width, and to its height plus a title line
        // and the description area. It then points at slot 0 and shows that slot's description. It
        // depends on initItemList having loaded mineralImage and set detailInset.
        detailWidth = ImageCache.images[mineralImage].getWidth();
        detailHeight = ImageCache.images[mineralImage].getHeight() + GameCanvas.lineHeight + detailInset;
        scrollIndex = 0;
        listView.setFont(GameCanvas.font);
        listView.setSize(detailWidth - 8, detailInset - 8);
        listView.setDefaultColor(0x2F4758);
        if (GameState.equipped[scrollIndex] > -1) {
            listView.setText(GameTextStrings.dropDescriptions[GameState.equipped[scrollIndex]]);
        } else {
            // An empty slot shows the last gem name entry, the same text the empty inventory uses.
            listView.setText(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 1]);
        }
    }

    /**
     * Draws the item list first, then the equip panel centered over it. The panel holds the
     * mineral image, the slot description under it, and the icons of equipped gems at their slot
     * positions. An animated border marks the selected slot, and in popup mode the confirm box
     * sits in the panel's bottom-right corner.
     */
    private void paintItemDetail(Graphics g) {
        // Item list underneath, equip panel on top
        paintItemList(g);
        // The panel is centered in the current panel: x = panelX + (panelWidth - detailWidth) / 2,
        // and likewise for y.
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX + (panelWidth - detailWidth >> 1), panelY + (panelHeight - detailHeight >> 1), detailWidth, detailHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[3], panelX + (panelWidth - detailWidth >> 1) + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + (panelHeight - detailHeight >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + (panelWidth - detailWidth >> 1) + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + (panelHeight - detailHeight >> 1) + 7, 20);
        // Item image
        g.drawImage(ImageCache.images[mineralImage], panelX + (panelWidth - detailWidth >> 1), panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight, 20);
        // Description
        listView.draw(g, panelX + (panelWidth - detailWidth >> 1) + 4, panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight + 4 + ImageCache.images[mineralImage].getHeight());
        // Equipped gems
        for (int i = 2; i >= 0; i--) {
            if (GameState.equipped[i] > -1) {
                // Slot positions come from Assets.iconOffsets, measured from the top of the image
                // one line below the panel top.
                g.setClip(panelX + (panelWidth - detailWidth >> 1) + Assets.iconOffsets[i][0], panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight + Assets.iconOffsets[i][1], 16, 16);
                if (GameState.equipped[i] == 22) {
                    // Id 22 cycles through four icon columns with the frame counter; other ids use
                    // column id / 5.
                    g.drawImage(ImageCache.images[GameCanvas.iconId], panelX - (GameCanvas.frameCounter % 4 << 4) + (panelWidth - detailWidth >> 1) + Assets.iconOffsets[i][0], panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight + Assets.iconOffsets[i][1], 20);
                } else {
                    g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + (panelWidth - detailWidth >> 1) + Assets.iconOffsets[i][0] - (GameState.equipped[i] / 5 << 4), panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight + Assets.iconOffsets[i][1], 20);
                }
            }
        }
        // Restores the panel clip before the border is drawn; otherwise the border would be
        // limited to the last slot's 16 pixel cell.
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        // Frame around the selected slot
        GraphicsUtil.drawBorderAnimation(g, panelX + (panelWidth - detailWidth >> 1) + Assets.iconOffsets[scrollIndex][0], panelY + (panelHeight - detailHeight >> 1) + GameCanvas.lineHeight + Assets.iconOffsets[scrollIndex][1], 16, 16);
        // Confirm popup
        if (selectMode == 1) {
            int popupX = panelX + (panelWidth - detailWidth >> 1) + detailWidth - editBoxWidth;
            int popupY = panelY + (panelHeight - detailHeight >> 1) + detailHeight - editBoxHeight;
            GraphicsUtil.drawTiledFrame(g, GameCanvas.imgUi7, popupX, popupY, editBoxWidth, editBoxHeight);
            GraphicsUtil.drawOutlinedText(g, GameTextStrings.itemActions[2], popupX + 24 + (editBoxWidth - 32 >> 1), popupY + 4 + GameCanvas.textBaseline, 17, 0xFFFFFF, 0x646045);
            GraphicsUtil.drawOutlinedText(g, GameTextStrings.itemActions[3], popupX + 24 + (editBoxWidth - 32 >> 1), popupY + 4 + GameCanvas.textBaseline + GameCanvas.lineHeight, 17, 0xFFFFFF, 0x646045);
            g.drawImage(ImageCache.images[GameCanvas.cursorIconId], popupX + 8, popupY + 10 + GameCanvas.textBaseline + (GameCanvas.lineHeight * editMode), 20);
        }
    }

    /**
     * Left and right choose one of three slots. Confirm opens a popup whose first row equips the
     * item under the list cursor into that slot and whose second row closes the popup. Back
     * returns to the item list at once.
     */
    private void handleItemDetailKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 11: // back
                if (selectMode == 0) {
                    nextState = 3;
                    enterState();
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                break;
            case 5: case 10: // confirm
                if (selectMode == 0) {
                    selectMode = 1;
                    // The popup starts on the second row here, unlike in the item list. Confirming
                    // twice in a row therefore closes the popup instead of equipping.
                    editMode = 1;
                    quantity = 2;
                    editBoxHeight = (byte)((quantity * GameCanvas.lineHeight) + 8);
                } else if (selectMode == 1) {
                    if (editMode == 0) {
                        // Overwrites whatever id the slot held, then takes one unit of the item
                        // from the inventory.
                        GameState.equipped[scrollIndex] = GameState.itemIds[GameCanvas.listCursor];
                        GameState.removeItem(GameState.itemIds[GameCanvas.listCursor], 1);
                        // Runs after the slot change, so maxHealthBonus reflects the new gem set.
                        // Current health is cut to the new maximum and copied to the player.
                        GameState.healthCurrent[0] = Math.min(GameState.healthCurrent[0], GameState.healthMax[0] + GameState.maxHealthBonus());
                        GameState.player.health = GameState.healthCurrent[0];
                        // Returning to state 3 rebuilds the inventory list, which now lacks the
                        // equipped unit.
                        nextState = 3;
                        enterState();
                    } else {
                        selectMode = 0;
                    }
                }
                break;
            case 2: // up
                if (selectMode == 1) {
                    if (editMode == 1) editMode = 0;
                }
                break;
            case 8: // down
                if (selectMode == 1) {
                    if (editMode == 0) editMode = 1;
                }
                break;
            case 4: // left (prev slot)
                if (selectMode == 0 && scrollIndex > 0) {
                    scrollIndex--;
                    if (GameState.equipped[scrollIndex] > -1) {
                        listView.setText(GameTextStrings.dropDescriptions[GameState.equipped[scrollIndex]]);
                    } else {
                        listView.setText(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 1]);
                    }
                }
                break;
            case 6: // right (next slot)
                if (selectMode == 0 && scrollIndex < 2) {
                    scrollIndex++;
                    if (GameState.equipped[scrollIndex] > -1) {
                        listView.setText(GameTextStrings.dropDescriptions[GameState.equipped[scrollIndex]]);
                    } else {
                        listView.setText(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 1]);
                    }
                }
                break;
            default:
                break;
        }
    }

    // --- Mail list (state 4) ---
    private void initMailList() {
        // Builds the mail list with two-line rows. Each entry is the mail text, truncated like the
        // other lists, and paintMailList draws the sender above it. With no mail the arrays are
        // empty.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        GameCanvas.listCount = GameState.mailCount;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        transitionTimer = -2;
        GameCanvas.listCursor = 0;
        GameCanvas.firstVisible = 0;
        // The text column is the list width less the scroll bar and 24 pixels of margin; there is
        // no count column.
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            GameCanvas.entries[i] = GameBalance.mailText(GameState.mailIds[i]);
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws the mail list with an index counter and a highlight under the cursor row. Each row
     * gets a frame, an icon chosen by the mail's flag value, the sender and the truncated text. An
     * opened mail is shown in a text frame over the list.
     */
    private void paintMailList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.tabNames[3], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        // The counter shows the 1-based cursor position over the mail count.
        g.drawString((GameCanvas.listCursor + 1) + "/" + GameState.mailCount, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
        g.setColor(0xFFE15A);
        g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
        g.setColor(0x646045);
        if (GameState.mailCount > 0) {
            GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
            for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
                GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
                GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
                g.setClip(panelX + 16, GameCanvas.rowY + 4, 16, 16);
                // The flag value itself picks the icon column, so each flag combination has its
                // own icon.
                g.drawImage(ImageCache.images[GameCanvas.imgMail], panelX + 16 - (GameState.mailFlags[i] << 4), GameCanvas.rowY + 4, 20);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString(GameBalance.mailSender(GameState.mailIds[i]), panelX + 40, GameCanvas.rowY + GameCanvas.textBaseline, 20);
                // The second line of the row holds the list entry, which is the mail text.
                GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
            }
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        } else {
            g.setColor(0x2F4758);
            g.drawString("没有邮件", panelX + (panelWidth >> 1), panelY + (panelHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (selectMode == 1) {
            GraphicsUtil.drawTiledFrame(g, GameCanvas.textFrameId, panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY, panelWidth - (GameCanvas.listPadX << 1), panelHeight - GameCanvas.listOffsetY - 16);
            g.setColor(0x646045);
            listView.draw(g, panelX + GameCanvas.listPadX + 8, panelY + GameCanvas.listOffsetY + 8);
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Back closes an open mail or leaves the list, and key 12 leaves the menu to state 41 from
     * list mode. Confirm opens the mail under the cursor: it clears the mail's flag bit 0,
     * recomputes the global mail indicator and chooses the text. Confirm again closes it.
     */
    private void handleMailKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 11: // back
                if (selectMode == 0) {
                    if (fromPlay) {
                        // When the menu was opened from play, back returns to state 41 instead of
                        // the main menu.
                        nextState = 41;
                        transitionTimer = 2;
                    } else {
                        nextState = 0;
                        transitionTimer = 2;
                    }
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                break;
            case 12:
                if (selectMode == 0) {
                    nextState = 41;
                    transitionTimer = 2;
                }
                break;
            case 5: case 10: // open mail
                if (selectMode == 0 && GameState.mailCount > 0) {
                    int fidx = GameCanvas.listCursor;
                    // Only bit 0 is cleared; bit 1 is kept.
                    GameState.mailFlags[fidx] &= ~1;
                    // Recompute the mail indicator from the remaining mails
                    Game.mailIcon = -1;
                    for (int j = GameState.mailCount - 1; j >= 0; j--) {
                        if ((GameState.mailFlags[j] & 1) == 1) {
                            if ((GameState.mailFlags[j] & 2) == 2) {
                                Game.mailIcon = 2;
                                break;
                            }
                            Game.mailIcon = 1;
                        }
                    }
                    selectMode = 1;
                    // Ids at or above the planet count index the description table directly, 3
                    // entries past the planet texts, so id = count + 1 reads entry 4. Planet ids
                    // pick text 2 when the planet state is 0, text 0 before the attack time and
                    // text 1 after it.
                    if (GameState.mailIds[fidx] >= Assets.planetIds.length) {
                        listView.setText(GameTextStrings.shopItemDescriptions[GameState.mailIds[fidx] - Assets.planetIds.length + 3]);
                    } else if (GameState.planetStates[GameState.mailIds[fidx]] == 0) {
                        listView.setText(GameTextStrings.shopItemDescriptions[2]);
                    } else if (GameCanvas.lastTime < GameState.attackTimes[GameState.mailIds[fidx]]) {
                        listView.setText(GameTextStrings.shopItemDescriptions[0]);
                    } else {
                        listView.setText(GameTextStrings.shopItemDescriptions[1]);
                    }
                } else if (selectMode == 1) {
                    selectMode = 0;
                }
                // Runs on every confirm, whether opening or closing, and resizes the text box to
                // the popup less its margins.
                listView.setSize(panelWidth - (GameCanvas.listPadX << 1) - 24, panelHeight - GameCanvas.listOffsetY - 32);
                break;
            case 2: // up
                if (selectMode == 0 && GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 8: // down
                if (selectMode == 0 && GameCanvas.listCursor < GameState.mailCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameState.mailCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            default:
                break;
        }
    }

    // --- Settings list (state 5) ---
    private void initSettings() {
        // Builds the three settings rows (volume, an on/off option and exit) with their current
        // value text as the list entries. Coming back from the setting panel keeps the cursor; any
        // other entry starts at the top.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        GameCanvas.listCount = 3;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        if (previousState != 16) {
            GameCanvas.listCursor = 0;
            GameCanvas.firstVisible = 0;
        }
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int t = GameCanvas.listCount - 1; t >= 0; t--) {
            if (t == 0) {
                GameCanvas.entries[t] = "当前音量: " + GameCanvas.soundVolume;
            } else if (t == 1) {
                // The on/off text follows GameCanvas.firstPlay.
                GameCanvas.entries[t] = GameCanvas.firstPlay ? "当前设定: 开" : "当前设定: 关";
            } else if (t == 2) {
                GameCanvas.entries[t] = "是否要退出游戏？";
            } else {
                return;
            }
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[t]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[t] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[t].substring(0, GameCanvas.charLimits[t]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[t]++;
                }
                GameCanvas.charLimits[t]--;
            } else {
                GameCanvas.charLimits[t] = 0;
            }
        }
    }

    /**
     * Draws the settings list: a counter, plus a highlight and a small marker on the cursor row.
     * Each row gets a frame, a label from infoLabels starting at index 14, and the value text as
     * its second line. paintSettingsPanel calls this with a full-screen panel to draw it behind
     * the panel.
     */
    private void paintSettingsList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.tabNames[4], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        // Dividers
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawString((GameCanvas.listCursor + 1) + "/" + GameCanvas.listCount, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
        g.setColor(0xFFE15A);
        // The highlight fills the whole two-line row of the cursor.
        g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
        g.setColor(0x646045);
        GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
            GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
            GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
            if (i == GameCanvas.listCursor) {
                g.setColor(0xFFE15A);
                // The marker square is drawn only inside the frame of the cursor row.
                g.fillRect(panelX + GameCanvas.listPadX + 11, GameCanvas.rowY + 10, 4, 4);
            }
            g.setColor(0x646045);
            g.drawString(GameTextStrings.infoLabels[14 + i], panelX + GameCanvas.listPadX + 24, GameCanvas.rowY + GameCanvas.textBaseline, 20);
            GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
        }
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Up and down move the cursor. Confirm opens the setting panel at once for the row under the
     * cursor. Back fades to the main menu.
     */
    private void handleSettingsListKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // up
                if (GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 5: case 10: // open setting
                // No fade: the panel appears over the list, and initSettingsPanel reads listCursor
                // to decide its content.
                nextState = 16;
                enterState();
                break;
            case 8: // down
                if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 11: // back
                nextState = 0;
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Setting panel (state 16) ---
    private void initSettingsPanel() {
        // Sets the inset panel, 16 pixels in from each side and two lines below the top, and
        // prepares content for the chosen row. Row 1 gets a text and starts its highlight on the
        // current on/off value. Row 2 gets a prompt and starts on the second option. Row 0 needs
        // no text because it draws a volume bar.
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - GameCanvas.lineHeight * 3;
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        if (GameCanvas.listCursor == 1) {
            GameCanvas.textLayout.setFont(GameCanvas.font);
            GameCanvas.textLayout.setSize(panelWidth - 16, panelHeight - 91);
            GameCanvas.textLayout.setText("\u81ea\u52a8\u56de\u6536\u8d44\u6e90\u3001\u5b9a\u671f\u906d\u5230\u88ad\u51fb");
            GameCanvas.textLayout.setDefaultColor(0x646045);
            // Confirming the upper row stores true, so the highlight starts on the row that would
            // store the current value again.
            confirmEnabled = GameCanvas.firstPlay;
        } else if (GameCanvas.listCursor == 2) {
            GameCanvas.textLayout.setFont(GameCanvas.font);
            GameCanvas.textLayout.setSize(panelWidth - 16, panelHeight - 91);
            GameCanvas.textLayout.setText("是否要退出游戏？");
            GameCanvas.textLayout.setDefaultColor(0x646045);
            confirmEnabled = false;
        }
    }

    /**
     * Widens the shared panel fields to full screen to draw the settings list underneath, then
     * restores the inset panel and draws the setting on top. Row 0 shows an 11-step volume bar.
     * Rows 1 and 2 show their text and two choice rows, with a highlight on the one confirmEnabled
     * picks.
     */
    private void paintSettingsPanel(Graphics g) {
        panelWidth = screenWidth;
        panelHeight = screenHeight;
        panelX = screenOriginX;
        panelY = screenOriginY;
        paintSettingsList(g);
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - GameCanvas.lineHeight * 3;
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[14 + GameCanvas.listCursor], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        if (GameCanvas.listCursor == 0) {
            // Volume bar with 11 steps
            g.setColor(0x2F4758);
            // Eleven equal segments span the panel width less 32 pixels. A 208 pixel panel gives
            // 176 / 11 = 16 pixels each, and segments below soundVolume are filled.
            int segment = (panelWidth - 32) / 11;
            for (int i = 0; i < 11; i++) {
                if (i < GameCanvas.soundVolume) {
                    g.fillRect(panelX + 16 + segment * i + 1, panelY + (panelHeight - 35 >> 1), segment - 2, 16);
                } else {
                    g.drawRect(panelX + 16 + segment * i + 1, panelY + (panelHeight - 35 >> 1), segment - 2, 16);
                }
            }
        } else {
            // The text is centered vertically in the panel height less the 91 pixels taken by the
            // title and choice rows, below a 28 pixel top margin.
            GameCanvas.textLayout.draw(g, panelX + 8, panelY + 28 + (panelHeight - 91 - GameCanvas.textLayout.getTextHeight() >> 1));
            g.setColor(0xCAFFCB);
            // The upper choice row sits three lines above the panel bottom, the lower one two
            // lines above.
            if (confirmEnabled) {
                g.fillRect(panelX + 4, panelY + panelHeight - GameCanvas.lineHeight * 3, panelWidth - 8, GameCanvas.lineHeight);
            } else {
                g.fillRect(panelX + 4, panelY + panelHeight - (GameCanvas.lineHeight << 1), panelWidth - 8, GameCanvas.lineHeight);
            }
            g.setColor(0x2F4758);
            if (GameCanvas.listCursor == 2) {
                g.drawString("是", panelX + (panelWidth >> 1), panelY + panelHeight - GameCanvas.lineHeight * 3 + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
                g.drawString("否", panelX + (panelWidth >> 1), panelY + panelHeight - (GameCanvas.lineHeight << 1) + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("开", panelX + (panelWidth >> 1), panelY + panelHeight - GameCanvas.lineHeight * 3 + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
                g.drawString("关", panelX + (panelWidth >> 1), panelY + panelHeight - (GameCanvas.lineHeight << 1) + GameCanvas.textBaseline, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Back returns to the list without saving. Confirm applies the row's setting, stores it in
     * record 1 and returns; confirming the upper exit choice instead sets the owner's state to 44.
     * Up and down pick the choice row. Left and right change the volume within 0 to 11 and apply
     * it to the player at once.
     */
    private void handleSettingsKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            // Volume changes already made with left and right stay in soundVolume and in the
            // player; only the stored record is left unwritten.
            case 11: // back
                nextState = 5;
                enterState();
                break;
            case 5: case 10: // confirm
                if (GameCanvas.listCursor == 0) {
                    // Volume 0 turns sound off; any other value turns it on.
                    if (GameCanvas.soundVolume == 0) GameCanvas.soundOn = false;
                    else GameCanvas.soundOn = true;
                    GameCanvas.musicState = 2;
                    GameCanvas.midi.setVolume(GameCanvas.soundVolume);
                    // Slot 0 of the settings data holds the volume and slot 1 the on/off option.
                    // The whole array is written each time.
                    GameCanvas.settingsData[0] = GameCanvas.soundVolume;
                    GameCanvas.recordStore.saveRecord(1, GameCanvas.settingsData);
                    nextState = 5;
                    enterState();
                } else if (GameCanvas.listCursor == 1) {
                    // The upper row stores true and the lower row false.
                    GameCanvas.firstPlay = confirmEnabled;
                    if (GameCanvas.firstPlay) GameCanvas.settingsData[1] = 1;
                    else GameCanvas.settingsData[1] = 0;
                    GameCanvas.recordStore.saveRecord(1, GameCanvas.settingsData);
                    nextState = 5;
                    enterState();
                } else if (GameCanvas.listCursor == 2) {
                    if (confirmEnabled) {
                        host.state = 44;
                    } else {
                        nextState = 5;
                        enterState();
                    }
                }
                break;
            case 2: // up
                // Up and down do nothing on the volume row, which uses left and right instead.
                if (GameCanvas.listCursor != 0) {
                    if (!confirmEnabled) {
                        confirmEnabled = true;
                    }
                }
                break;
            case 8: // down
                if (GameCanvas.listCursor != 0) {
                    if (confirmEnabled) {
                        confirmEnabled = false;
                    }
                }
                break;
            case 4: // left - volume down
                if (GameCanvas.listCursor == 0 && GameCanvas.soundVolume > 0) {
                    GameCanvas.soundVolume--;
                    GameCanvas.midi.setVolume(GameCanvas.soundVolume);
                }
                break;
            case 6: // right - volume up
                if (GameCanvas.listCursor == 0 && GameCanvas.soundVolume < 11) {
                    GameCanvas.soundVolume++;
                    GameCanvas.midi.setVolume(GameCanvas.soundVolume);
                }
                break;
            default:
                break;
        }
    }

    // --- Ship upgrade panel (state 11) ---
    private void paintShipPanel(Graphics g) {
        // Shows the ship level and its next step. Below level 5 it also lists each nonzero ore
        // cost with the owned amount, then either a two-row confirm choice or a shortfall hint. It
        // sets allAffordable, which handleShipKey reads.
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[2], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        // Below 4 it shows the next level number. At 4 the next step is labelled as the maximum,
        // and from 5 on only the maximum is shown.
        if (GameState.shipLevel < 4) {
            // Current vs next stage
            g.drawString("Lv " + GameState.shipLevel, panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
            int lvW = GameCanvas.font.stringWidth("Lv " + GameState.shipLevel);
            int triX = panelX + 18 + lvW;
            g.fillTriangle(triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1), triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 8, triX + 7, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 4);
            g.drawString((GameState.shipLevel + 1) + "", triX + 9, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        } else if (GameState.shipLevel == 4) {
            g.drawString("Lv " + GameState.shipLevel, panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
            int lvW = GameCanvas.font.stringWidth("Lv " + GameState.shipLevel);
            int triX = panelX + 18 + lvW;
            g.fillTriangle(triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1), triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 8, triX + 7, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 4);
            g.drawString("Lv Max", triX + 9, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        } else {
            g.drawString("Lv Max", panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        }
        if (GameState.shipLevel < 5) {
            g.drawString("需要:", panelX + 16, panelY + GameCanvas.lineHeight * 3 + 6, 20);
            int costRow = panelY + (GameCanvas.lineHeight << 2) + 6;
            // Starts true and is cleared by any cost above the owned amount.
            allAffordable = true;
            for (short i = 0; i < 9; i++) {
                if (costs[i] > 0) {
                    g.setClip(panelX + 16, costRow, 16, 16);
                    g.drawImage(ImageCache.images[GameCanvas.resourceIconId], panelX + 16 - (i << 4), costRow, 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString(GameTextStrings.oreNames[i], panelX + 36, costRow, 20);
                    // The owned amount is left-aligned at three quarters of the width and the cost
                    // right-aligned at the same x, so together they read cost/owned.
                    g.drawString("/" + GameState.ores[i], panelX + (panelWidth * 3 >> 2), costRow, 20);
                    if (costs[i] > GameState.ores[i]) {
                        allAffordable = false;
                        // A cost that cannot be covered is drawn in red; the color is reset after
                        // the number.
                        g.setColor(0xFF0000);
                    }
                    g.drawString(costs[i] + "", panelX + (panelWidth * 3 >> 2), costRow, 24);
                    g.setColor(0x2F4758);
                    // Cost rows here step by a fixed 20 pixels, while the defence panel steps by
                    // lineHeight.
                    costRow += 20;
                }
            }
            if (allAffordable) {
                g.drawString("是", panelX + 36, costRow, 20);
                g.drawString("否", panelX + 36, costRow + GameCanvas.lineHeight, 20);
                // The cursor icon sits on the row chosen by choiceIndex.
                g.drawImage(ImageCache.images[GameCanvas.cursorIconId], panelX + 16, costRow + 2 + (choiceIndex * GameCanvas.lineHeight), 20);
            } else {
                g.drawString(GameTextStrings.hintTexts[2], panelX + 16, costRow, 20);
            }
        }
    }

    /**
     * At level 5 all keys are ignored; this handler does not test transitionTimer. Confirm on the
     * first choice, with every cost covered, spends each cost, raises the level and loads the next
     * costs, staying on the panel until level 5. Any other confirm, and back, fades to state 41.
     * Up and down both toggle the choice.
     */
    private void handleShipKey(int key) {
        if (GameState.shipLevel >= 5) return;
        switch (key) {
            case 11: // back
                nextState = 41;
                transitionTimer = 2;
                break;
            case 5: case 10: // commit upgrade
                if (GameState.shipLevel < 5) {
                    if (allAffordable) {
                        if (choiceIndex == 0) {
                            for (int i = 8; i >= 0; i--) {
                                // Every nonzero cost entry is charged once through
                                // GameState.spendOres.
                                if (costs[i] > 0) GameState.spendOres(i, costs[i]);
                            }
                            GameState.shipLevel++;
                            // Loads the costs for the new level so the next paint shows them.
                            costs = GameBalance.shipUpgradeCosts();
                            if (GameState.shipLevel == 5) {
                                nextState = 41;
                                transitionTimer = 2;
                            }
                        } else {
                            nextState = 41;
                            transitionTimer = 2;
                        }
                    } else {
                        nextState = 41;
                        transitionTimer = 2;
                    }
                }
                break;
            case 2: // toggle up
                // With two choices, adding one modulo 2 toggles between 0 and 1, so up and down do
                // the same thing.
                if (allAffordable) choiceIndex = (choiceIndex + 1) % 2;
                break;
            case 8: // toggle down
                if (allAffordable) choiceIndex = (choiceIndex + 1) % 2;
                break;
            default:
                break;
        }
    }

    // --- Weapon upgrade list (state 8) ---
    private void initUpgradeList() {
        // Builds the weapon upgrade list: the base weapon plus each unlocked weapon. Each row's
        // entry lists the next level's ore costs against the owned amounts, or a max-level hint.
        // Returning from the upgrade detail keeps the cursor.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        // Row i is weapon i and row 0 is the base weapon, hence one row more than the unlocked
        // count.
        GameCanvas.listCount = GameState.unlockedWeapons + 1;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        if (previousState != 14) {
            GameCanvas.listCursor = 0;
            GameCanvas.firstVisible = 0;
        }
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            if (GameState.weaponLevels[i] < Assets.maxLevels[i]) {
                // Overwrites the shared costs field while building the rows. The detail screen
                // reloads its own costs on entry.
                costs = GameBalance.upgradeCosts(i);
                GameCanvas.entries[i] = "需要:";
                for (short s = 0; s < 9; s++) {
                    if (costs[s] > 0) {
                        // A separator goes before every cost except the first, which is detected
                        // by the entry still equalling the bare label. A result reads: the label,
                        // then 'name  3/10', two spaces, 'name  5/2'.
                        if (!GameCanvas.entries[i].equals("需要:")) {
                            GameCanvas.entries[i] = GameCanvas.entries[i] + "  ";
                        }
                        GameCanvas.entries[i] = GameCanvas.entries[i] + GameTextStrings.oreNames[s] + "  " + costs[s] + "/" + GameState.ores[s];
                    }
                }
            } else {
                // Maxed weapons show a hint string instead of costs.
                GameCanvas.entries[i] = GameTextStrings.hintTexts[3];
            }
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws each upgrade row with icon, weapon name, and current level with an arrow to the next
     * (or a max label), plus the cost entry as the second line. A timed message box is drawn while
     * messageTimer runs. paintUpgradeDetail draws this list under its panel.
     */
    private void paintUpgradeList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[4], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawString((GameCanvas.listCursor + 1) + "/" + GameCanvas.listCount, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
        g.setColor(0xFFE15A);
        g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
        GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
            GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
            GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
            g.setClip(panelX + 16, GameCanvas.rowY + 4, 16, 16);
            // The base weapon icon is column 4 of the first strip; weapon i uses column i - 1 of
            // the third strip.
            if (i == 0) {
                g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 64, GameCanvas.rowY + 4, 20);
            } else {
                g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (i - 1 << 4), GameCanvas.rowY + 4 - 32, 20);
            }
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.setColor(0x646045);
            g.drawString(GameTextStrings.weaponNames[i], panelX + 36, GameCanvas.rowY + GameCanvas.textBaseline, 20);
            if (GameState.weaponLevels[i] < Assets.maxLevels[i]) {
                g.drawString("Lv " + GameState.weaponLevels[i], panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
                // The arrow's x follows the measured width of the name and level text together,
                // plus a 4 pixel gap.
                int arrowX = panelX + 44 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i] + "Lv " + GameState.weaponLevels[i]);
                g.fillTriangle(arrowX, GameCanvas.rowY + 8, arrowX, GameCanvas.rowY + 16, arrowX + 7, GameCanvas.rowY + 12);
                g.drawString((GameState.weaponLevels[i] + 1) + "", arrowX + 9, GameCanvas.rowY + GameCanvas.textBaseline, 20);
            } else {
                g.drawString("Lv MAX", panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
            }
            GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
        }
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        if (messageTimer > 0) {
            GraphicsUtil.drawMessage(g, message);
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Up and down move the cursor. Confirm either shows a max-level message for 15 updates or
     * opens the detail screen at once. Back clears the message and fades to state 41.
     */
    private void handleUpgradeListKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // up
                if (GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 5: case 10: // confirm
                // A weapon at its maximum level gets the hint message instead of the detail
                // screen.
                if (GameState.weaponLevels[GameCanvas.listCursor] == Assets.maxLevels[GameCanvas.listCursor]) {
                    messageTimer = 15;
                    message = GameTextStrings.hintTexts[3];
                    break;
                }
                nextState = 14;
                enterState();
                break;
            case 8: // down
                if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 11: // back
                messageTimer = 0;
                nextState = 41;
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Weapon upgrade detail (state 14) ---
    private void loadUpgradeCosts() {
        // Sets the inset detail panel and loads the costs of the weapon under the list cursor.
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        costs = GameBalance.upgradeCosts(GameCanvas.listCursor);
    }

    /**
     * Draws the upgrade list full screen underneath, then the inset detail panel. The panel shows
     * weapon icon and name, level and attack power now and at the next level, and each nonzero
     * cost placed before the owned amount. Sets allAffordable for handleUpgradeDetailKey.
     */
    private void paintUpgradeDetail(Graphics g) {
        // Captured before the panel fields are widened, so titleY is the inset panel's top, set by
        // loadUpgradeCosts and restored at the end of every paint.
        int titleY = this.panelY;
        GameCanvas.font.stringWidth("88");
        panelWidth = screenWidth;
        panelHeight = screenHeight;
        panelX = screenOriginX;
        panelY = screenOriginY;
        paintUpgradeList(g);
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[4], panelX + 24, titleY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, titleY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        int nameY = titleY + GameCanvas.lineHeight;
        g.setClip(panelX + 16, nameY + 2, 16, 16);
        if (GameCanvas.listCursor == 0) {
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 64, nameY + 2, 20);
        } else {
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (GameCanvas.listCursor - 1 << 4), nameY + 2 - 32, 20);
        }
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x2F4758);
        g.drawString(GameTextStrings.weaponNames[GameCanvas.listCursor], panelX + 36, nameY + GameCanvas.textBaseline, 20);
        int levelY = nameY + GameCanvas.lineHeight;
        g.drawString("Lv  " + GameState.weaponLevels[GameCanvas.listCursor], panelX + 16, levelY + GameCanvas.textBaseline, 20);
        int levelArrowX = panelX + 18 + GameCanvas.font.stringWidth("Lv  " + GameState.weaponLevels[GameCanvas.listCursor]);
        g.fillTriangle(levelArrowX, levelY + GameCanvas.textBaseline + 2, levelArrowX, levelY + GameCanvas.textBaseline + 10, levelArrowX + 7, levelY + GameCanvas.textBaseline + 6);
        g.drawString((GameState.weaponLevels[GameCanvas.listCursor] + 1) + "", levelArrowX + 9, levelY + GameCanvas.textBaseline, 20);
        int powerY = levelY + GameCanvas.lineHeight;
        // GameState.weaponPower gives the power for the current level here and for the next level
        // after the arrow.
        g.drawString(GameTextStrings.statNames[1] + "  " + GameState.weaponPower(GameCanvas.listCursor, GameState.weaponLevels[GameCanvas.listCursor]), panelX + 16, powerY + GameCanvas.textBaseline, 20);
        int powerArrowX = panelX + 18 + GameCanvas.font.stringWidth(GameTextStrings.statNames[1] + "  " + GameState.weaponPower(GameCanvas.listCursor, GameState.weaponLevels[GameCanvas.listCursor]));
        g.fillTriangle(powerArrowX, powerY + GameCanvas.textBaseline + 2, powerArrowX, powerY + GameCanvas.textBaseline + 10, powerArrowX + 7, powerY + GameCanvas.textBaseline + 6);
        g.drawString(GameState.weaponPower(GameCanvas.listCursor, GameState.weaponLevels[GameCanvas.listCursor] + 1) + "", powerArrowX + 9, powerY + GameCanvas.textBaseline, 20);
        int needY = powerY + GameCanvas.lineHeight;
        g.drawString("需要:", panelX + 16, needY + GameCanvas.textBaseline, 20);
        int costRow = needY + GameCanvas.lineHeight;
        allAffordable = true;
        for (short i = 0; i < 9; i++) {
            if (costs[i] > 0) {
                g.setClip(panelX + 8, costRow + GameCanvas.textBaseline, 16, 16);
                g.drawImage(ImageCache.images[GameCanvas.resourceIconId], panelX + 8 - (i << 4), costRow + GameCanvas.textBaseline, 20);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString(GameTextStrings.oreNames[i], panelX + 28, costRow + GameCanvas.textBaseline, 20);
                g.drawString("/" + GameState.ores[i], panelX + panelWidth - 8, costRow + GameCanvas.textBaseline, 24);
                if (costs[i] > GameState.ores[i]) {
                    allAffordable = false;
                    g.setColor(0xFF0000);
                    // The cost is placed left of the '/owned' text by subtracting that text's
                    // width from the right edge.
                    g.drawString(costs[i] + "", panelX + panelWidth - 8 - GameCanvas.font.stringWidth("/" + GameState.ores[i]), costRow + GameCanvas.textBaseline, 24);
                    g.setColor(0x2F4758);
                } else {
                    g.drawString(costs[i] + "", panelX + panelWidth - 8 - GameCanvas.font.stringWidth("/" + GameState.ores[i]), costRow + GameCanvas.textBaseline, 24);
                }
                costRow += GameCanvas.lineHeight;
            }
        }
    }

    /**
     * Confirm, when the last paint showed every cost covered, spends the costs, raises the weapon
     * level and rebuilds the list. Otherwise it sets a shortage message for 15 updates. Either
     * way, and also on back, it returns to the list at once with the cursor kept.
     */
    private void handleUpgradeDetailKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 5: case 10: // confirm
                if (allAffordable) {
                    for (int i = 8; i >= 0; i--) {
                        if (costs[i] > 0) {
                            GameState.spendOres(i, costs[i]);
                        }
                    }
                    GameState.weaponLevels[GameCanvas.listCursor]++;
                    // Rebuilds the entries so the row shows the costs for the new level;
                    // enterState below rebuilds them again on entry to state 8.
                    initUpgradeList();
                } else {
                    messageTimer = 15;
                    message = GameTextStrings.hintTexts[2];
                }
                nextState = 8;
                enterState();
                break;
            case 11: // back
                nextState = 8;
                enterState();
                break;
            default:
                break;
        }
    }

    // --- Defense upgrade panel (state 10) ---
    private void paintDefensePanel(Graphics g) {
        // Same layout as the ship panel, for the defence level, with levels up to 8 and cost rows
        // spaced by lineHeight. It also draws the fade overlay.
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[5], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        // Below 7 it shows the next level number, at 7 the next step is labelled as the maximum,
        // and from 8 on only the maximum is shown. Costs appear only below 8.
        if (GameState.defenceLevel < 7) {
            g.drawString("Lv " + GameState.defenceLevel, panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
            int triX = panelX + 18 + GameCanvas.font.stringWidth("Lv " + GameState.defenceLevel);
            g.fillTriangle(triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1), triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 8, triX + 7, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 4);
            g.drawString((GameState.defenceLevel + 1) + "", triX + 9, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        } else if (GameState.defenceLevel == 7) {
            g.drawString("Lv " + GameState.defenceLevel, panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
            int triX = panelX + 18 + GameCanvas.font.stringWidth("Lv " + GameState.defenceLevel);
            g.fillTriangle(triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1), triX, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 8, triX + 7, panelY + (GameCanvas.lineHeight << 1) + 6 + (GameCanvas.fontHeight - 8 >> 1) + 4);
            g.drawString("Lv Max", triX + 9, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        } else {
            g.drawString("Lv Max", panelX + 16, panelY + (GameCanvas.lineHeight << 1) + 6, 20);
        }
        if (GameState.defenceLevel < 8) {
            g.drawString("需要:", panelX + 16, panelY + GameCanvas.lineHeight * 3 + 6, 20);
            int costRow = panelY + (GameCanvas.lineHeight << 2) + 6;
            allAffordable = true;
            for (short i = 0; i < 9; i++) {
                if (costs[i] > 0) {
                    g.setClip(panelX + 16, costRow, 16, 16);
                    g.drawImage(ImageCache.images[GameCanvas.resourceIconId], panelX + 16 - (i << 4), costRow, 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString(GameTextStrings.oreNames[i], panelX + 36, costRow, 20);
                    g.drawString("/" + GameState.ores[i], panelX + (panelWidth * 3 >> 2), costRow, 20);
                    if (costs[i] > GameState.ores[i]) {
                        allAffordable = false;
                        g.setColor(0xFF0000);
                    }
                    g.drawString(costs[i] + "", panelX + (panelWidth * 3 >> 2), costRow, 24);
                    g.setColor(0x2F4758);
                    costRow += GameCanvas.lineHeight;
                }
            }
            if (allAffordable) {
                g.drawString("是", panelX + 36, costRow, 20);
                g.drawString("否", panelX + 36, costRow + GameCanvas.lineHeight, 20);
                g.drawImage(ImageCache.images[GameCanvas.cursorIconId], panelX + 16, costRow + 2 + (choiceIndex * GameCanvas.lineHeight), 20);
            } else {
                g.drawString(GameTextStrings.hintTexts[2], panelX + 16, costRow, 20);
            }
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Mirrors handleShipKey with 8 as the top level. It ignores keys during a fade, and reaching
     * the top level only disables confirm.
     */
    private void handleDefenseKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // toggle up
                if (allAffordable) choiceIndex = (choiceIndex + 1) % 2;
                break;
            case 5: case 10: // commit upgrade
                if (GameState.defenceLevel < 8) {
                    if (allAffordable) {
                        if (choiceIndex == 0) {
                            for (int i = 8; i >= 0; i--) {
                                if (costs[i] > 0) GameState.spendOres(i, costs[i]);
                            }
                            GameState.defenceLevel++;
                            costs = GameBalance.defenceUpgradeCosts();
                            if (GameState.defenceLevel == 8) {
                                nextState = 41;
                                transitionTimer = 2;
                            }
                        } else {
                            nextState = 41;
                            transitionTimer = 2;
                        }
                    } else {
                        nextState = 41;
                        transitionTimer = 2;
                    }
                }
                break;
            case 8: // toggle down
                if (allAffordable) choiceIndex = (choiceIndex + 1) % 2;
                break;
            case 11: // back
                nextState = 41;
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Ammo buy list (state 13) ---
    private void initBuyList() {
        // Builds the ammo buy list, one row per unlocked weapon without the base weapon. Row i is
        // weapon i + 1, and its entry lists the per-unit ore costs. Returning from the buy detail
        // keeps the cursor.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        GameCanvas.listCount = GameState.unlockedWeapons;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        if (previousState != 7) {
            GameCanvas.listCursor = 0;
            GameCanvas.firstVisible = 0;
        }
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            costs = GameBalance.buyCosts(i + 1);
            GameCanvas.entries[i] = "需要:";
            for (short s = 0; s < 9; s++) {
                if (costs[s] > 0) {
                    if (!GameCanvas.entries[i].equals("需要:")) {
                        GameCanvas.entries[i] = GameCanvas.entries[i] + "  ";
                    }
                    GameCanvas.entries[i] = GameCanvas.entries[i] + GameTextStrings.oreNames[s] + "  " + costs[s] + "/" + GameState.ores[s];
                }
            }
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws each weapon row with icon, name and ammo count, marked as maximum from 99 upward, plus
     * its cost entry.
     */
    private void paintBuyList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[7], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        // Dividers
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawString((GameCanvas.listCursor + 1) + "/" + GameState.unlockedWeapons, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
        g.setColor(0xFFE15A);
        g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
        GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
            GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
            GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
            g.setClip(panelX + 16, GameCanvas.rowY + 4, 16, 16);
            // Weapon i + 1 uses column i + 2 of the second icon strip.
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (32 + (i << 4)), GameCanvas.rowY + 4 - 16, 20);
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.setColor(0x646045);
            g.drawString(GameTextStrings.weaponNames[i + 1], panelX + 36, GameCanvas.rowY + GameCanvas.textBaseline, 20);
            if (GameState.ammo[i + 1] < 99) {
                g.drawString(GameState.ammo[i + 1] + "", panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i + 1]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
            } else {
                g.drawString(GameState.ammo[i + 1] + "(Max)", panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i + 1]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
            }
            GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
        }
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Confirm opens the buy detail at once, but only while the weapon's ammo is below 99. Back
     * fades to state 41.
     */
    private void handleBuyListKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // up
                if (GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 5: case 10: // confirm
                if (GameState.ammo[GameCanvas.listCursor + 1] < 99) {
                    nextState = 7;
                    enterState();
                }
                break;
            case 8: // down
                if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 11: // back
                nextState = 41;
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Ammo buy detail (state 7) ---
    private void loadBuyCosts() {
        // Sets the inset panel, starts the quantity at 1 and loads the per-unit costs for weapon
        // listCursor + 1.
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        buyCount = 1;
        costs = GameBalance.buyCosts(GameCanvas.listCursor + 1);
    }

    /**
     * Draws the buy list underneath, then the weapon's owned ammo and the chosen quantity with
     * arrows on both sides. Each cost is multiplied by the quantity and shown against owned ore,
     * red where short, followed by a shortfall hint or a prompt. Sets allAffordable for the
     * confirm key.
     */
    private void paintBuyDetail(Graphics g) {
        int titleY = this.panelY;
        // Width of two digits; the left arrow is placed past it so it clears the quantity.
        int countWidth = GameCanvas.font.stringWidth("88");
        panelWidth = screenWidth;
        panelHeight = screenHeight;
        panelX = screenOriginX;
        panelY = screenOriginY;
        paintBuyList(g);
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[9], panelX + 24, titleY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, titleY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        int nameY = titleY + GameCanvas.lineHeight;
        g.setClip(panelX + 16, nameY + 2, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 32 - (GameCanvas.listCursor << 4), nameY + 2 - 16, 20);
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x2F4758);
        g.drawString(GameTextStrings.weaponNames[GameCanvas.listCursor + 1], panelX + 36, nameY + GameCanvas.textBaseline, 20);
        int ownedY = nameY + GameCanvas.lineHeight;
        g.drawString("持有:", panelX + 16, ownedY + GameCanvas.textBaseline, 20);
        g.drawString("" + GameState.ammo[GameCanvas.listCursor + 1], panelX + panelWidth - 24, ownedY + GameCanvas.textBaseline, 24);
        int amountY = ownedY + GameCanvas.lineHeight;
        g.drawString("数量:", panelX + 16, amountY + GameCanvas.textBaseline, 20);
        g.drawString("" + buyCount, panelX + panelWidth - 24, amountY + GameCanvas.textBaseline, 24);
        // Arrows around the amount
        g.fillTriangle(panelX + panelWidth - 16, amountY + 9, panelX + panelWidth - 22, amountY + 6, panelX + panelWidth - 22, amountY + 13);
        g.fillTriangle(panelX + panelWidth - 26 - countWidth, amountY + 6, panelX + panelWidth - 26 - countWidth, amountY + 13, panelX + panelWidth - 32 - countWidth, amountY + 9);
        int needY = amountY + GameCanvas.lineHeight;
        g.drawString("需要:", panelX + 16, needY + GameCanvas.textBaseline, 20);
        int costRow = needY + GameCanvas.lineHeight;
        allAffordable = true;
        for (short i = 0; i < 9; i++) {
            if (costs[i] > 0) {
                g.setClip(panelX + 16, costRow + GameCanvas.textBaseline, 16, 16);
                g.drawImage(ImageCache.images[GameCanvas.resourceIconId], panelX + 16 - (i << 4), costRow + GameCanvas.textBaseline, 20);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString(GameTextStrings.oreNames[i], panelX + 36, costRow + GameCanvas.textBaseline, 20);
                g.drawString("/" + GameState.ores[i], panelX + panelWidth - 16, costRow + GameCanvas.textBaseline, 24);
                // A cost of 4 per unit with quantity 3 needs 12; owning 10 turns it red and clears
                // allAffordable.
                if (costs[i] * buyCount > GameState.ores[i]) {
                    allAffordable = false;
                    g.setColor(0xFF0000);
                    g.drawString(costs[i] * buyCount + "", panelX + panelWidth - 16 - GameCanvas.font.stringWidth("/" + GameState.ores[i]), costRow + GameCanvas.textBaseline, 24);
                    g.setColor(0x2F4758);
                } else {
                    g.drawString(costs[i] * buyCount + "", panelX + panelWidth - 16 - GameCanvas.font.stringWidth("/" + GameState.ores[i]), costRow + GameCanvas.textBaseline, 24);
                }
                costRow += GameCanvas.lineHeight;
            }
        }
        if (!allAffordable) {
            g.setColor(0xFF0000);
            g.drawString(GameTextStrings.hintTexts[2], panelX + 16, costRow + GameCanvas.textBaseline, 20);
            g.setColor(0x2F4758);
        } else {
            g.drawString(GameTextStrings.promptTexts[9], panelX + 16, costRow + GameCanvas.textBaseline, 20);
        }
    }

    /**
     * Left and right change the quantity, from 1 up to the amount that fills ammo to 99. Confirm
     * buys if the last paint showed every cost covered, then returns to the list either way, as
     * back does.
     */
    private void handleBuyDetailKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 4: // fewer
                if (buyCount > 1) {
                    buyCount--;
                }
                break;
            case 5: case 10: // buy
                if (allAffordable) {
                    for (int i = 8; i >= 0; i--) {
                        if (costs[i] > 0) {
                            // Charges the per-unit cost times the quantity, the same product paint
                            // compared.
                            GameState.spendOres(i, costs[i] * buyCount);
                        }
                    }
                    GameState.ammo[GameCanvas.listCursor + 1] += buyCount;
                }
                nextState = 13;
                enterState();
                break;
            case 6: // more
                // Stops once ammo plus quantity reaches 99: with 95 owned, the quantity climbs to
                // 4.
                if (buyCount + GameState.ammo[GameCanvas.listCursor + 1] < 99) {
                    buyCount++;
                }
                break;
            case 11: // back
                nextState = 13;
                enterState();
                break;
            default:
                break;
        }
    }

    // --- Weapon select (state 12) ---
    private void initWeaponSelect() {
        // Builds the weapon choice list of unlocked weapons, weapon i + 1 on row i, each entry
        // showing owned ammo. The cursor always starts at the top.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        GameCanvas.listCount = GameState.unlockedWeapons;
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        GameCanvas.listCursor = 0;
        GameCanvas.firstVisible = 0;
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            GameCanvas.entries[i] = "持有: " + GameState.ammo[i + 1];
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws each weapon row with icon, name and level or a max label, plus the ammo entry as the
     * second line.
     */
    private void paintWeaponSelect(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[6], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawString((GameCanvas.listCursor + 1) + "/" + GameState.unlockedWeapons, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
        g.setColor(0xFFE15A);
        g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
        GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
            GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
            GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
            g.setClip(panelX + 16, GameCanvas.rowY + 4, 16, 16);
            g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - 32 - (i << 4), GameCanvas.rowY + 4 - 16, 20);
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.setColor(0x646045);
            g.drawString(GameTextStrings.weaponNames[i + 1], panelX + 36, GameCanvas.rowY + GameCanvas.textBaseline, 20);
            if (GameState.weaponLevels[i + 1] < Assets.maxLevels[i + 1]) {
                g.drawString("Lv " + GameState.weaponLevels[i + 1], panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i + 1]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
            } else {
                g.drawString("Lv MAX", panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.weaponNames[i + 1]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
            }
            GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
        }
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Confirm makes the weapon under the cursor the selected one and fades out. Both confirm and
     * back go to state 41 when the menu was opened from service, and to the main menu otherwise.
     */
    private void handleWeaponSelectKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // up
                if (GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 5: case 10: // select weapon
                // Stored 1-based, because the status screen treats 0 as no selected weapon.
                GameState.selectedWeapon = (byte)(GameCanvas.listCursor + 1);
                if (fromService) {
                    nextState = 41;
                } else {
                    nextState = 0;
                }
                transitionTimer = 2;
                break;
            case 8: // down
                if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 11: // back
                if (fromService) {
                    nextState = 41;
                } else {
                    nextState = 0;
                }
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Gem merge list (state 9) ---
    private void initMaterialList() {
        // Collects inventory slots whose gem can be merged upward, five for one, and builds a
        // sentence for each from a template with the source and result gem names. filteredIndices
        // maps list rows to inventory slots and is used by the paint, key and detail code.
        GameCanvas.listFont = GameCanvas.font;
        GameCanvas.listPadX = 8;
        GameCanvas.listOffsetY = GameCanvas.lineHeight << 1;
        GameCanvas.listWidth = panelWidth - 16;
        GameCanvas.listHeight = panelHeight - (GameCanvas.lineHeight * 3);
        GameCanvas.rowHeight = (byte)(GameCanvas.lineHeight << 1);
        GameCanvas.listCount = 0;
        // Collect gems that can be merged into the next grade
        GameCanvas.filteredIndices = new int[GameState.itemCount];
        for (int i = 0; i < GameState.itemCount; i++) {
            // Gems come in groups of five ids, with id % 5 as the level. Ids 4, 9, 14 and 19, the
            // last of each group, are left out because they have no next grade, and so are slots
            // holding fewer than five units.
            if (GameState.itemIds[i] >= 0 && GameState.itemIds[i] <= 18 && GameState.itemIds[i] != 4 && GameState.itemIds[i] != 9 && GameState.itemIds[i] != 14 && GameState.itemCounts[i] >= 5) {
                GameCanvas.filteredIndices[GameCanvas.listCount] = i;
                GameCanvas.listCount++;
            }
        }
        GameCanvas.visibleRows = (byte)(GameCanvas.listHeight / GameCanvas.rowHeight);
        GameCanvas.marqueeStep = 2;
        GameCanvas.listInsetY = GameCanvas.listHeight - (GameCanvas.visibleRows * GameCanvas.rowHeight) >> 1;
        GameCanvas.scrollBarWidth = 6;
        GameCanvas.scrollBarHeight = GameCanvas.listHeight - (GameCanvas.listInsetY << 1);
        GameCanvas.listCursor = 0;
        GameCanvas.firstVisible = 0;
        GameCanvas.textMaxWidth = GameCanvas.listWidth - GameCanvas.scrollBarWidth - 24;
        GameCanvas.charLimits = new int[GameCanvas.listCount];
        GameCanvas.entries = new String[GameCanvas.listCount];
        for (int i = GameCanvas.listCount - 1; i >= 0; i--) {
            String source = GameTextStrings.gemNames[GameState.itemIds[GameCanvas.filteredIndices[i]]];
            String result = GameTextStrings.gemNames[GameState.itemIds[GameCanvas.filteredIndices[i]] + 1];
            StringBuffer buffer = new StringBuffer("5\u4e2a%k2%\u53ef\u4ee5\u5408\u62101\u4e2a%k3%\u3002");
            // Replace %k2% with the source gem and %k3% with the result gem
            int pos = 0;
            while (pos < buffer.length()) {
                // Parses '%k' followed by digits. end stops on the character after the digits,
                // taken as the closing '%', so deleting from pos to pos + end + 1 removes the
                // whole token: 4 characters for '%k2%'.
                if (buffer.charAt(pos) == '%' && buffer.charAt(pos + 1) == 'k') {
                    int end = 2;
                    int placeholder = 0;
                    for (; pos + end < buffer.length() && Character.isDigit(buffer.charAt(pos + end)); end++) {
                        placeholder = placeholder * 10 + Character.digit(buffer.charAt(pos + end), 10);
                    }
                    if (placeholder == 2) {
                        buffer.delete(pos, pos + end + 1);
                        buffer.insert(pos, source);
                        // pos is not advanced after a substitution, so scanning resumes at the
                        // first character of the inserted name.
                        continue;
                    }
                    if (placeholder == 3) {
                        buffer.delete(pos, pos + end + 1);
                        buffer.insert(pos, result);
                        continue;
                    }
                }
                // Any other character, or an unknown placeholder number, just moves the scan on by
                // one.
                pos++;
            }
            GameCanvas.entries[i] = buffer.toString();
            if (GameCanvas.listFont.stringWidth(GameCanvas.entries[i]) > GameCanvas.textMaxWidth) {
                GameCanvas.charLimits[i] = 1;
                while (GameCanvas.listFont.stringWidth(GameCanvas.entries[i].substring(0, GameCanvas.charLimits[i]).concat("...")) <= GameCanvas.textMaxWidth) {
                    GameCanvas.charLimits[i]++;
                }
                GameCanvas.charLimits[i]--;
            } else {
                GameCanvas.charLimits[i] = 0;
            }
        }
    }

    /**
     * Draws the merge list, or a placeholder when nothing qualifies. Each row shows the gem icon,
     * the kind name, its level and an arrow to the next level, with the template sentence as the
     * second line. The timed message and the fade are drawn last.
     */
    private void paintMaterialList(Graphics g) {
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[11], panelX + 24, panelY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, panelY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        g.setColor(0x2F4758);
        g.drawLine(panelX + 2, panelY + (GameCanvas.lineHeight << 1), panelX + panelWidth - 2, panelY + (GameCanvas.lineHeight << 1));
        g.drawLine(panelX + 2, panelY + panelHeight - GameCanvas.lineHeight, panelX + panelWidth - 2, panelY + panelHeight - GameCanvas.lineHeight);
        GameCanvas.drawSoftKeys(g, GameCanvas.selectKeyId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        GameCanvas.drawSoftKeys(g, GameCanvas.backId, panelX + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        if (GameCanvas.listCount == 0) {
            // The second-to-last gem name entry is the message shown when no gem qualifies.
            g.drawString(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 2], panelX + (panelWidth >> 1), panelY + (GameCanvas.lineHeight << 1) + (panelHeight - 56 >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawString((GameCanvas.listCursor + 1) + "/" + GameCanvas.listCount, panelX + panelWidth - 16, panelY + GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
            g.setColor(0xFFE15A);
            g.fillRect(panelX + GameCanvas.listPadX, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (GameCanvas.listCursor - GameCanvas.firstVisible) * GameCanvas.rowHeight, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 4, GameCanvas.rowHeight);
            GameCanvas.lastVisible = Math.min(GameCanvas.firstVisible + GameCanvas.visibleRows, GameCanvas.listCount);
            for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; i++) {
                GameCanvas.rowY = panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY + (i - GameCanvas.firstVisible) * GameCanvas.rowHeight;
                GraphicsUtil.drawTiledFrame(g, GameCanvas.rowFrameId, panelX + GameCanvas.listPadX + 2, GameCanvas.rowY + 2, GameCanvas.listWidth - GameCanvas.scrollBarWidth - 8, GameCanvas.rowHeight - 4);
                g.setClip(panelX + 16, GameCanvas.rowY + 4, 16, 16);
                // The icon column is the gem kind, id / 5.
                g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (GameState.itemIds[GameCanvas.filteredIndices[i]] / 5 << 4), GameCanvas.rowY + 4, 20);
                g.setColor(0x646045);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                // Kind names are read from the end of the name table: third from the end, minus
                // the kind number id / 5.
                g.drawString(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 3 - GameState.itemIds[GameCanvas.filteredIndices[i]] / 5], panelX + 36, GameCanvas.rowY + GameCanvas.textBaseline, 20);
                // Levels are shown 1-based: id 7 is kind 1 at level 7 % 5 + 1 = 3, with 4 after
                // the arrow.
                g.drawString("Lv " + (GameState.itemIds[GameCanvas.filteredIndices[i]] % 5 + 1), panelX + 40 + GameCanvas.font.stringWidth(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 3 - GameState.itemIds[GameCanvas.filteredIndices[i]] / 5]), GameCanvas.rowY + GameCanvas.textBaseline, 20);
                int arrowX = panelX + 44 + GameCanvas.font.stringWidth(GameTextStrings.gemNames[GameTextStrings.gemNames.length - 3 - GameState.itemIds[GameCanvas.filteredIndices[i]] / 5] + "Lv " + (GameState.itemIds[GameCanvas.filteredIndices[i]] % 5 + 1));
                g.fillTriangle(arrowX, GameCanvas.rowY + 8, arrowX, GameCanvas.rowY + 16, arrowX + 7, GameCanvas.rowY + 12);
                g.drawString((GameState.itemIds[GameCanvas.filteredIndices[i]] % 5 + 2) + "", arrowX + 9, GameCanvas.rowY + GameCanvas.textBaseline, 20);
                GameCanvas.drawMenuItem(g, panelX + 16, GameCanvas.rowY + GameCanvas.lineHeight, i);
            }
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            GraphicsUtil.drawProgressBar(g, panelX + panelWidth - GameCanvas.listPadX - GameCanvas.scrollBarWidth, panelY + GameCanvas.listOffsetY + GameCanvas.listInsetY, GameCanvas.scrollBarWidth, GameCanvas.scrollBarHeight, GameCanvas.firstVisible, GameCanvas.lastVisible, GameCanvas.listCount);
        }
        if (messageTimer > 0) {
            GraphicsUtil.drawMessage(g, message);
        }
        if (transitionTimer != 0) {
            GraphicsUtil.setClipRect(g, 0, 0, 240, 320, 0, transitionTimer);
        }
    }

    /**
     * Confirm opens the merge detail at once when the list has rows. Back fades to state 41.
     */
    private void handleMaterialListKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 2: // up
                if (GameCanvas.listCursor > 0) {
                    GameCanvas.listCursor--;
                    if (GameCanvas.listCursor > 0) {
                        GameCanvas.firstVisible = Math.min(GameCanvas.firstVisible, GameCanvas.listCursor - 1);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 5: case 10: // confirm
                if (GameCanvas.listCount > 0) {
                    nextState = 15;
                    enterState();
                }
                break;
            case 8: // down
                if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                    GameCanvas.listCursor++;
                    if (GameCanvas.listCursor < GameCanvas.listCount - 1) {
                        GameCanvas.firstVisible = Math.max(GameCanvas.firstVisible, GameCanvas.listCursor - GameCanvas.visibleRows + 2);
                    }
                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 11: // back
                nextState = 41;
                transitionTimer = 2;
                break;
            default:
                break;
        }
    }

    // --- Gem merge detail (state 15) ---
    private void loadMaterialCosts() {
        // Sets the inset panel and starts the merge quantity at 1.
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        buyCount = 1;
        costs = GameBalance.upgradeCosts(GameCanvas.listCursor);
    }

    /**
     * Draws the merge list underneath, then the result gem's icon and name and the quantity with
     * arrows. Below that it shows the source gem with the needed count, five per result, against
     * the count held in that slot.
     */
    private void paintMaterialDetail(Graphics g) {
        int titleY = this.panelY;
        int countWidth = GameCanvas.font.stringWidth("88");
        panelWidth = screenWidth;
        panelHeight = screenHeight;
        panelX = screenOriginX;
        panelY = screenOriginY;
        paintMaterialList(g);
        panelWidth = screenWidth - 32;
        panelHeight = screenHeight - (GameCanvas.lineHeight * 3);
        panelX = screenOriginX + 16;
        panelY = screenOriginY + (GameCanvas.lineHeight << 1);
        GraphicsUtil.drawTiledFrame(g, GameCanvas.ui1Id, panelX, panelY, panelWidth, panelHeight);
        g.setFont(GameCanvas.font);
        GraphicsUtil.drawOutlinedText(g, GameTextStrings.infoLabels[12], panelX + 24, titleY - (GameCanvas.lineHeight - 20 >> 1) + GameCanvas.textBaseline, 20, 0xFFFFFF, 0x646045);
        g.drawImage(ImageCache.images[GameCanvas.menu3Id], panelX + 9, titleY - (GameCanvas.lineHeight - 20 >> 1) + 7, 20);
        int nameY = titleY + GameCanvas.lineHeight;
        g.setClip(panelX + 16, nameY + 2, 16, 16);
        g.drawImage(ImageCache.images[GameCanvas.iconId], panelX + 16 - (GameState.itemIds[GameCanvas.filteredIndices[GameCanvas.listCursor]] / 5 << 4), nameY + 2, 20);
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x2F4758);
        g.drawString(GameTextStrings.gemNames[GameState.itemIds[GameCanvas.filteredIndices[GameCanvas.listCursor]] + 1], panelX + 36, nameY + GameCanvas.textBaseline, 20);
        int amountY = nameY + GameCanvas.lineHeight;
        g.drawString("数量:", panelX + 16, amountY + GameCanvas.textBaseline, 20);
        g.drawString("" + buyCount, panelX + panelWidth - 24, amountY + GameCanvas.textBaseline, 24);
        // Arrows around the amount
        g.fillTriangle(panelX + panelWidth - 16, amountY + 9, panelX + panelWidth - 22, amountY + 6, panelX + panelWidth - 22, amountY + 13);
        g.fillTriangle(panelX + panelWidth - 26 - countWidth, amountY + 6, panelX + panelWidth - 26 - countWidth, amountY + 13, panelX + panelWidth - 32 - countWidth, amountY + 9);
        int needY = amountY + GameCanvas.lineHeight;
        g.drawString("需要:", panelX + 16, needY + GameCanvas.textBaseline, 20);
        int sourceY = needY + GameCanvas.lineHeight;
        g.drawString(GameTextStrings.gemNames[GameState.itemIds[GameCanvas.filteredIndices[GameCanvas.listCursor]]], panelX + 16, sourceY + GameCanvas.textBaseline, 20);
        // Quantity 3 shows 15 against the slot's count.
        g.drawString(buyCount * 5 + "/" + GameState.itemCounts[GameCanvas.filteredIndices[GameCanvas.listCursor]], panelX + panelWidth - 16, sourceY + GameCanvas.textBaseline, 24);
        int promptY = sourceY + GameCanvas.lineHeight;
        g.drawString(GameTextStrings.promptTexts[9], panelX + 16, promptY + GameCanvas.textBaseline, 20);
    }

    /**
     * Left and right set how many results to make, from 1 up to a fifth of the slot's count.
     * Confirm adds that many of the next grade, removes five times as many of the source and
     * returns to the rebuilt list. Back returns without any change.
     */
    private void handleMaterialDetailKey(int key) {
        if (transitionTimer != 0) return;
        switch (key) {
            case 4: // fewer
                if (buyCount > 1) {
                    buyCount--;
                }
                break;
            case 5: case 10: // merge
                // The result id is the source id plus 1, the next level of the same kind.
                GameState.addItem((short) (GameState.itemIds[GameCanvas.filteredIndices[GameCanvas.listCursor]] + 1), buyCount);
                GameState.removeItem(GameState.itemIds[GameCanvas.filteredIndices[GameCanvas.listCursor]], buyCount * 5);
                nextState = 9;
                enterState();
                break;
            case 6: // more
                // Holding 17 allows at most 17 / 5 = 3 results.
                if (buyCount < GameState.itemCounts[GameCanvas.filteredIndices[GameCanvas.listCursor]] / 5) {
                    buyCount++;
                }
                break;
            case 11: // back
                nextState = 9;
                enterState();
                break;
            default:
                break;
        }
    }

    // --- Public entry points ---
    public void show() {
        // Opens the menu. previousState -1 marks a fresh open, so entering state 0 skips the
        // fade-in, and the main cursor returns to the first tab. The state entered is whatever
        // nextState holds.
        previousState = -1;
        mainCursor = 0;
        enterState();
    }

    /**
     * Advances the timers once per frame: the message countdown and the fade. A fade-out started
     * at 2 reaches 1 on the next call. That frees the cached image of the screen being left and
     * either hands control to the owner for state 41 or enters nextState. A fade-in counts up from
     * -2 to 0.
     */
    public void update() {
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (transitionTimer > 0) {
            transitionTimer--;
            if (transitionTimer == 1) {
                // Free images of the screen being left
                if (previousState == 1) {
                    ImageCache.releaseSlot(headImage);
                    headImage = -1;
                } else if (previousState == 3) {
                    ImageCache.releaseSlot(mineralImage);
                    mineralImage = -1;
                }
                if (nextState == 41) {
                    host.state = 41;
                    // Sets the owner's state timer to -2, returns without entering a menu state,
                    // and clears both entry flags for the next open.
                    GameCanvas.stateTimer = -2;
                    fromPlay = false;
                    fromService = false;
                    return;
                }
                // enterState resets transitionTimer, usually to -2 for a fade-in.
                enterState();
            }
        } else if (transitionTimer < 0) {
            transitionTimer++;
        }
    }

    /**
     * Paints the owner's background for the main menu, or when the menu area is smaller than 240
     * by 320, then draws the screen for previousState, the current state, over it.
     */
    public void paint(Graphics g) {
        if (previousState == 0 || screenWidth < 240 || screenHeight < 320) {
            host.paintBackground(g);
        }
        switch (previousState) {
            case 0:
                paintMainMenu(g);
                break;
            case 1:
                paintStatus(g);
                break;
            case 2:
                paintOreList(g);
                break;
            case 3:
                paintItemList(g);
                break;
            case 4:
                paintMailList(g);
                break;
            case 5:
                paintSettingsList(g);
                break;
            case 6:
                paintItemDetail(g);
                break;
            case 7:
                paintBuyDetail(g);
                break;
            case 8:
                paintUpgradeList(g);
                break;
            case 9:
                paintMaterialList(g);
                break;
            case 10:
                paintDefensePanel(g);
                break;
            case 11:
                paintShipPanel(g);
                break;
            case 12:
                paintWeaponSelect(g);
                break;
            case 13:
                paintBuyList(g);
                break;
            case 14:
                paintUpgradeDetail(g);
                break;
            case 15:
                paintMaterialDetail(g);
                break;
            case 16:
                paintSettingsPanel(g);
                break;
            default:
                break;
        }
    }

    /**
     * Routes a key to the handler of the current screen. Most handlers drop keys while a fade is
     * running.
     */
    public void keyPressed(int key) {
        switch (previousState) {
            case 0:
                handleMainKey(key);
                break;
            case 1:
                handleStatusKey(key);
                break;
            case 2:
                handleOreKey(key);
                break;
            case 3:
                handleItemKey(key);
                break;
            case 4:
                handleMailKey(key);
                break;
            case 5:
                handleSettingsListKey(key);
                break;
            case 6:
                handleItemDetailKey(key);
                break;
            case 7:
                handleBuyDetailKey(key);
                break;
            case 8:
                handleUpgradeListKey(key);
                break;
            case 9:
                handleMaterialListKey(key);
                break;
            case 10:
                handleDefenseKey(key);
                break;
            case 11:
                handleShipKey(key);
                break;
            case 12:
                handleWeaponSelectKey(key);
                break;
            case 13:
                handleBuyListKey(key);
                break;
            case 14:
                handleUpgradeDetailKey(key);
                break;
            case 15:
                handleMaterialDetailKey(key);
                break;
            case 16:
                handleSettingsKey(key);
                break;
            default:
                break;
        }
    }
}
