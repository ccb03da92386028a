/*
 * Runs a stack of numbered menu screens drawn over a darkened snapshot of the game or menu.
 * switchScreen loads a screen's list and row states, update reads keys each frame and either
 * animates or moves and acts on the selection, and render draws the result. Screen ids index
 * screenItems (item text ids) and screenFlags (header text and frame column). Opening a nested
 * screen pushes the previous screen and selection onto backStack, and popScreen returns to it.
 * Screen 0, drawn by drawMainMenu, animates through phases 1 to 4, and the static screenId is -1
 * while no menu is shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen {
    /**
     * Id of the screen shown, or -1 when no menu is open; static, so every MenuScreen shares it.
     */
    public static int screenId;
    /**
     * Item list of the current screen, the same array as screenItems[screenId] once switchScreen
     * has run.
     */
    int[] items;
    int selection;
    /**
     * Index of the first of the five visible rows; update keeps selection between scrollTop and
     * scrollTop + 4.
     */
    int scrollTop;
    /**
     * Scroll position of screen 3 saved when an item there is activated, restored when
     * switchScreen reopens screen 3 with an index.
     */
    int savedScroll;
    /**
     * Per screen id, the item text ids, or packed option rows whose low 16 bits name another entry
     * of this table as their value list.
     */
    int[][] screenItems = new int[30][];
    /**
     * Per row of the current screen, the index into that row's value list; cleared by each
     * switchScreen.
     */
    int[] itemStates = new int[20];
    /**
     * Per screen id, the header text id in the high 16 bits, a font choice in bit 0 and the frame
     * column (low 16 bits mod 4); -1 means no header.
     */
    int[] screenFlags = new int[30];
    int originX;
    int originY;
    /**
     * Resting panel top, where phases 0 and 2 leave originY.
     */
    int restY;
    int width;
    int height;
    /**
     * Text id shown by drawTextBox, set by scrollTextBox or drawQuestion; -1 after switchScreen.
     */
    int textId;
    int labelX;
    int labelY;
    int boxWidth;
    int boxHeight;
    boolean showUpArrow;
    boolean showDownArrow;
    /**
     * First wrapped line shown by the text box.
     */
    int pageIndex;
    /**
     * Frame counter value at the last scroll step, used for key repeat in scrollTextBox.
     */
    int lastTick;
    /**
     * Per main-menu item, an extent added to cursorX in animate's left-edge test.
     */
    int[] itemOffsets = new int[6];
    /**
     * Per main-menu item, the resting cursor anchor read by positionCursor.
     */
    MenuPoint[] itemPoints = new MenuPoint[6];
    /**
     * Per main-menu item, the x and y of this point give the slide direction, scaled by progress /
     * 256 in animate.
     */
    MenuPoint[] itemBounds = new MenuPoint[6];
    int pendingGameType;
    boolean pendingTutorial;
    // entries are packed as (screen << 16) | selection
    int[] backStack = new int[20];
    int stackSize;
    /**
     * Animation phase: 0 idle, 1 main menu slides out, 2 panel drops in, 3 panel rises out, 4 main
     * menu slides back.
     */
    int phase;
    int targetScreen;
    int targetIndex;
    /**
     * Time summed since the current phase started; reset by setPhase.
     */
    int progress;
    /**
     * Main-menu slide offset applied to the logo, the item name and the cursor.
     */
    int slideX;
    int slideY;
    /**
     * Slide offset recorded when phase 1 ends, the starting point of the phase 4 slide back.
     */
    int releaseX;
    int releaseY;
    Sprite cursor;
    /**
     * Theme index when screen 3 was opened forward, compared in popScreen to decide whether to
     * reload the theme.
     */
    int savedOption;
    int lastSelection;
    int cursorX;
    int cursorY;
    /**
     * Offscreen snapshot drawn under every framed screen; filled by drawBackground.
     */
    Image background;

    /**
     * Sets up the fixed screen tables and a panel one quarter the width of sprite sheet 10,
     * centred on screen.
     */
    MenuScreen() {
        try {
            // If creation throws, background stays null.
            this.background = Image.createImage(CardGame.screenWidth, CardGame.screenHeight);
        } catch (Exception e) {
        }
        for (int i = 0; i < 30; i++) {
            // Marks every screen as headerless until set below.
            this.screenFlags[i] = -1;
        }
        screenId = -1;
        this.stackSize = 0;
        // Values 5..16 are the game names' text ids; callers subtract 5 to get game types 0..11.
        // Screens 15, 5 and 16 reuse this same array.
        this.screenItems[2] = new int[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // option rows pack (label << 16) | index of the value list
        this.screenItems[3] = new int[]{8060950, 8781845, 8126466, 8323090, 8388627, 8454164, 3, 29};
        this.screenItems[4] = new int[]{120, 122, 118};
        this.screenItems[6] = new int[]{131, 115, 117, 137, 142, 119};
        int[] confirmItems = {144, 145};
        this.screenItems[9] = confirmItems;
        this.screenItems[7] = confirmItems;
        this.screenItems[10] = confirmItems;
        this.screenItems[11] = confirmItems;
        this.screenItems[12] = confirmItems;
        this.screenItems[13] = confirmItems;
        this.screenItems[8] = confirmItems;
        this.screenItems[17] = new int[]{125, 126};
        this.screenItems[22] = new int[]{139, 140};
        this.screenItems[18] = new int[]{152, 153, 154};
        this.screenItems[19] = new int[]{152, 153};
        this.screenItems[20] = new int[]{155, 156, 157};
        this.screenItems[15] = this.screenItems[2];
        this.screenItems[5] = this.screenItems[2];
        this.screenItems[16] = this.screenItems[2];
        this.screenItems[14] = new int[]{118};
        // Each flag is (header text << 16) | bits; 7536643 for screen 3 is (115 << 16) | 3, so
        // header text 115, bit 0 set for the font and frame column 3.
        this.screenFlags[23] = 196609;
        this.screenFlags[1] = 7208961;
        this.screenFlags[2] = 7471105;
        this.screenFlags[16] = 7602176;
        this.screenFlags[3] = 7536643;
        this.screenFlags[4] = 7667714;
        this.screenFlags[5] = 7995394;
        this.screenFlags[14] = 7733249;
        this.screenFlags[15] = 7864320;
        this.screenFlags[7] = 7798787;
        this.screenFlags[8] = 9306113;
        this.screenFlags[11] = 8978433;
        this.screenFlags[12] = 9043969;
        this.screenFlags[6] = 8519681;
        this.screenFlags[9] = 7405571;
        this.screenFlags[10] = 7864323;
        this.screenFlags[13] = 8716291;
        SpriteSheet lMenu = CardGame.spriteSheets[10];
        // Sprite sheet 10 holds four panel frames side by side; drawFrame picks one by column.
        this.width = lMenu.width / 4;
        this.originX = (CardGame.screenWidth - this.width) >> 1;
        // Centres the panel vertically; phases 0 and 2 rest here.
        this.restY = (CardGame.screenHeight - lMenu.height) >> 1;
        this.height = lMenu.height;
    }

    /**
     * Builds the main-menu table, with a sixth item 172 only in the full version; otherwise all
     * per-item arrays shrink to five entries so index and item stay aligned. It must run before
     * any screen opens, since update uses the cursor it creates.
     */
    public void initItems() {
        if (Resources.isFullVersion()) {
            this.screenItems[0] = new int[]{119, 117, 110, 116, 115, 172};
        } else {
            this.screenItems[0] = new int[]{119, 117, 110, 116, 115};
        }
        if (!Resources.isFullVersion()) {
            this.itemOffsets = new int[5];
            this.itemPoints = new MenuPoint[5];
            this.itemBounds = new MenuPoint[5];
        }
        this.itemOffsets[0] = 101;
        this.itemOffsets[1] = 97;
        this.itemOffsets[2] = 95;
        this.itemOffsets[3] = 101;
        this.itemOffsets[4] = 107;
        if (Resources.isFullVersion()) {
            this.itemOffsets[5] = 104;
        }
        this.itemPoints[0] = new MenuPoint(16, 108);
        this.itemPoints[1] = new MenuPoint(33, 92);
        this.itemPoints[2] = new MenuPoint(52, 82);
        this.itemPoints[3] = new MenuPoint(63, 87);
        this.itemPoints[4] = new MenuPoint(87, 99);
        if (Resources.isFullVersion()) {
            this.itemPoints[5] = new MenuPoint(124, 114);
        }
        this.itemBounds[0] = new MenuPoint(5, 263, 1, 164);
        this.itemBounds[1] = new MenuPoint(63, 238, 33, 128);
        this.itemBounds[2] = new MenuPoint(0, 100, 0, 0);
        this.itemBounds[3] = new MenuPoint(102, 227, 132, 117);
        this.itemBounds[4] = new MenuPoint(114, 242, 172, 143);
        if (Resources.isFullVersion()) {
            this.itemBounds[5] = new MenuPoint(114, 242, 172, 143);
        }
        // Cursor sprite drawn on both sides of the selected row.
        this.cursor = new Sprite(2);
    }

    /**
     * Computes the cursor point for a main-menu item; layout styles 4 and 5 raise it by 10 and 8.
     * The selected item is pushed along its bounds direction by shift / 256 of the bounds: with a
     * bounds y of 263 and the default shift 20, cursorY grows by (263 * 20) >> 8 = 20.
     */
    void positionCursor(int index) {
        this.cursorX = this.itemPoints[index].x;
        this.cursorY = this.itemPoints[index].y;
        if (CardGame.themes[CardGame.currentThemeIndex].layoutStyle == 4) {
            this.cursorY -= 10;
        }
        if (CardGame.themes[CardGame.currentThemeIndex].layoutStyle == 5) {
            this.cursorY -= 8;
        }
        if (index == this.selection) {
            int shift = 20;
            if (index == 2) {
                shift = 16;
            }
            if (index == 4) {
                shift = 25;
            }
            this.cursorX += (this.itemBounds[index].x * shift) >> 8;
            this.cursorY += (this.itemBounds[index].y * shift) >> 8;
        }
    }

    /**
     * Enters a phase and restarts its progress; phase 0 snaps panel and slide to rest, phase 4
     * starts the slide back from the release offsets. The closing update(0) computes the new
     * phase's positions without advancing time, and in phase 0 it also reads input.
     */
    void setPhase(int phase) {
        this.phase = phase;
        switch (this.phase) {
            case 0:
                this.slideX = 0;
                this.slideY = 0;
                this.originY = this.restY;
                break;
            case 4:
                this.slideX = this.releaseX;
                this.slideY = this.releaseY;
                break;
        }
        this.progress = 0;
        update(0);
    }

    /**
     * Paints the current menu (state 3) or the game screen into the offscreen image, then darkens
     * it in bands. CardGame.graphics is swapped for the image's graphics and restored at the end
     * so later drawing reaches the screen again.
     */
    void drawBackground() {
        Graphics prev = CardGame.graphics;
        CardGame.graphics = this.background.getGraphics();
        if (CardGame.state == 3) {
            render();
        } else {
            CardGame.currentScreen.paint();
        }
        // Eight bands: with a screen height of 320, h is 40 and the loop fills y = 0, 40, ...,
        // 280.
        int h = CardGame.screenHeight / 8;
        for (int i = 0; i < CardGame.screenHeight; i += h) {
            CardGame.fillTranslucentRect(0, i, CardGame.screenWidth, h, 0, 12);
        }
        CardGame.graphics = prev;
    }

    /**
     * Advances the current phase by delta and changes phase when its end point is reached; the
     * panel moves 2 px per unit of progress, the slide by bounds * progress / 256.
     */
    void animate(int delta) {
        this.progress += delta;
        int lH = CardGame.spriteSheets[10].height;
        int logoH = CardGame.spriteSheets[9].height;
        switch (this.phase) {
            case 1:
                this.slideX = (this.itemBounds[this.selection].x * this.progress) >> 8;
                this.slideY = (this.itemBounds[this.selection].y * this.progress) >> 8;
                positionCursor(this.selection);
                this.cursorX += this.slideX;
                this.cursorY += this.slideY;
                // Phase 1 ends once the moved cursor leaves the screen on any side.
                if (this.cursorX + this.itemOffsets[this.selection] < 0 || this.cursorX >= CardGame.screenWidth || this.cursorY + logoH < 0 || this.cursorY >= CardGame.screenHeight) {
                    // Kept so phase 4 can run the slide back from here.
                    this.releaseX = this.slideX;
                    this.releaseY = this.slideY;
                    // Snapshot taken before openScreen changes screenId, so in state 3 it captures
                    // screen 0 as it looks now.
                    drawBackground();
                    openScreen(this.targetScreen);
                    // openScreen leaves phase 0, so phase 2 is set after it to start the panel
                    // drop.
                    setPhase(2);
                }
                break;
            case 2:
                // Drops from fully above the screen (-lH) to restY; with lH 200 and restY 60 it
                // arrives when progress reaches 130.
                this.originY = (-lH) + (this.progress * 2);
                if (this.originY >= this.restY) {
                    this.originY = this.restY;
                    setPhase(0);
                    return;
                }
                break;
            case 3:
                // Rises 2 px per progress unit until fully above the screen, then switches to the
                // target without pushing and slides the main menu back in phase 4.
                this.originY = this.restY - (this.progress * 2);
                if (this.originY <= (-lH)) {
                    this.originY = -lH;
                    switchScreen(this.targetScreen, this.targetIndex, false);
                    setPhase(4);
                }
                break;
            case 4:
                if (this.slideX != 0) {
                    // Moves back toward zero by the same step as phase 1; once the result turns
                    // positive it is clamped to 0, whichever sign slideX had.
                    int s = this.releaseX - ((this.itemBounds[this.selection].x * this.progress) >> 8);
                    if ((this.slideX < 0 && s > 0) || (this.slideX > 0 && s > 0)) {
                        s = 0;
                    }
                    this.slideX = s;
                }
                if (this.slideY != 0) {
                    int s2 = this.releaseY - ((this.itemBounds[this.selection].y * this.progress) >> 8);
                    if ((this.slideY < 0 && s2 > 0) || (this.slideY > 0 && s2 > 0)) {
                        s2 = 0;
                    }
                    this.slideY = s2;
                }
                // Phase 0 is entered only when both offsets are 0.
                if (this.slideX != 0 || this.slideY != 0) {
                    return;
                }
                setPhase(0);
                return;
            default:
                return;
        }
    }

    /**
     * True when screen 6 sits anywhere in the back stack, found by the screen id in each entry's
     * high 16 bits.
     */
    public boolean hasPausedMenu() {
        for (int i = 0; i < this.stackSize; i++) {
            if ((this.backStack[i] >> 16) == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a back request. Screen 6 closes the menu and restarts menu music; screen 12 leaves
     * through showMainMenu; screen 0 asks the exit question via screen 7; otherwise the top stack
     * entry gives the target screen and selection.
     */
    void popScreen() {
        if (screenId == 6) {
            Sound.stop();
            if (CardGame.soundMode == 1) {
                CardGame.onMenuAction(CardGame.currentTheme().menuMusicId);
            }
            openScreen(-1);
        } else if (screenId == 12) {
            CardGame.showMainMenu();
        } else if (screenId == 0 && !CardGame.isKeyNewlyPressed(64)) {
            // No break, so the last row holding item 119 is selected; its bounds drive the phase 1
            // slide.
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] == 119) {
                    this.selection = i;
                }
            }
            startTransition(7);
        } else if (this.stackSize > 0) {
            this.stackSize--;
            // An entry pushed while no menu was shown gives -1 back here, since (-1 << 16) |
            // selection shifted right by 16 is -1.
            this.targetScreen = this.backStack[this.stackSize] >> 16;
            this.targetIndex = this.backStack[this.stackSize] & 65535;
            if (screenId == 23) {
                // Leaving the language screen applies the selected row as the language index
                // before the game starts.
                TextEngine.setLanguage(this.selection);
                CardGame.startGameWithLanguage();
            }
            if (screenId == 3) {
                CardGame.overlay.close();
                // The theme is reloaded only if it changed since screen 3 was opened forward and
                // the return goes to a root screen; selectTheme gets true for screen 0 and false
                // for the pause screen 6.
                if (CardGame.themeIndex != this.savedOption && (this.targetScreen == 0 || this.targetScreen == 6)) {
                    CardGame.themes[CardGame.currentThemeIndex].releaseSheets();
                    if (this.targetScreen == 6) {
                        CardGame.selectTheme(false);
                    } else {
                        CardGame.selectTheme(true);
                    }
                }
                // Sound stays enabled unless soundMode is 0.
                Sound.setEnabled(CardGame.soundMode != 0);
            }
            // Returning to screen 0 animates: phase 3 raises the panel, and animate then calls
            // switchScreen with the popped target and index.
            if (this.targetScreen == 0) {
                setPhase(3);
            } else {
                switchScreen(this.targetScreen, this.targetIndex, false);
            }
        }
    }

    /**
     * Records the target and starts phase 1; animate opens the target once the slide leaves the
     * screen.
     */
    void startTransition(int screen) {
        this.targetScreen = screen;
        setPhase(1);
    }

    /**
     * Opens a screen at the top of its list and pushes the current one; -1 closes the menu.
     */
    void openScreen(int screen) {
        switchScreen(screen, -1, true);
    }

    /**
     * Like openScreen, with a starting selection.
     */
    void openScreenAt(int screen, int index) {
        switchScreen(screen, index, true);
    }

    /**
     * Makes screen the current one. Screens 0, 6 and 12 are roots that empty the back stack;
     * others push the current screen and selection only when appendStack is set, which popScreen
     * and animate leave false so that going back pushes nothing. The list, selection, scroll and
     * row states are then reset or restored.
     */
    void switchScreen(int screen, int index, boolean appendStack) {
        CardGame.resetInput();
        this.lastSelection = -1;
        if (screen == 6) {
            Sound.pause();
        }
        if (screen == 0 || screen == 6 || screen == 12) {
            this.stackSize = 0;
        } else if (appendStack) {
            this.backStack[this.stackSize++] = (screenId << 16) | this.selection;
        }
        if (screen == 6) {
            // Snapshot taken while screenId is still the old one, so the pause screen is drawn
            // over whatever opened it.
            drawBackground();
        }
        setPhase(0);
        screenId = screen;
        // -1 closes the menu; the early return leaves items and selection as they were.
        if (screenId == -1) {
            this.stackSize = 0;
            return;
        }
        if (screen == 1) {
            // The resume item 131 is offered only while a game is playing or a screen is pending.
            if (CardGame.isPlaying() || CardGame.pendingScreenId != -1) {
                this.screenItems[1] = new int[]{131, 111, 112};
            } else {
                this.screenItems[1] = new int[]{111, 112};
            }
        }
        this.items = this.screenItems[screen];
        this.selection = 0;
        this.scrollTop = 0;
        if (index != -1) {
            this.selection = index;
            if (screen == 3) {
                this.scrollTop = this.savedScroll;
            } else if (this.selection >= 5) {
                this.scrollTop = (this.selection + 1) - 5;
            }
        }
        for (int i = 0; i < this.itemStates.length; i++) {
            this.itemStates[i] = 0;
        }
        // Option rows start from the current settings, in the row order of screenItems[3].
        if (screen == 3) {
            this.itemStates[0] = CardGame.soundMode;
            this.itemStates[1] = CardGame.themeIndex;
            this.itemStates[2] = CardGame.defaultGameType;
            this.itemStates[3] = CardGame.savedStockMode;
            this.itemStates[4] = CardGame.savedStockMode2;
            this.itemStates[5] = CardGame.savedGameOption;
            // Only a forward open records the theme, so returning to screen 3 from a nested screen
            // keeps the comparison against the theme held when options were entered.
            if (appendStack) {
                this.savedOption = CardGame.themeIndex;
            }
        }
        // In state 4 the help screen starts at the running game's type, which is also its row,
        // since row i holds text i + 5.
        if (screen == 5 && CardGame.state == 4) {
            this.selection = CardGame.currentScreen.gameType;
        }
        this.pageIndex = 0;
        this.lastTick = CardGame.frameCounter;
        this.showUpArrow = false;
        this.showDownArrow = false;
        this.textId = -1;
        if (screen == 14) {
            this.labelX = 5;
            this.labelY = 45;
            // Text-box geometry read by drawTextBox and scrollTextBox.
            this.boxWidth = this.width - 10;
            this.boxHeight = (this.height - 45) - 30;
        }
        if (screen == 5) {
            this.labelX = 5;
            this.labelY = 65;
            this.boxWidth = this.width - 10;
            this.boxHeight = (this.height - 95) - 8;
        }
        update(0);
    }

    /**
     * Runs one frame: animates while a phase is active, otherwise moves the selection, scrolls
     * text boxes, changes option values and acts on key 16 or a back request. Screens 0, 16 and 5
     * move with keys 4 and 8, screen 14 ignores both and scrolls through scrollTextBox, others use
     * keys 1 and 2.
     */
    void update(int frameTime) {
        boolean up;
        boolean down;
        if (screenId == -1) {
            return;
        }
        if (this.phase != 0) {
            animate(frameTime);
        } else {
            this.cursor.advanceFrame(0, frameTime);
            if (screenId == 0 || screenId == 16 || screenId == 5) {
                up = CardGame.isKeyNewlyPressed(4);
                down = CardGame.isKeyNewlyPressed(8);
            } else if (screenId == 14) {
                up = false;
                down = false;
            } else {
                up = CardGame.isKeyNewlyPressed(1);
                down = CardGame.isKeyNewlyPressed(2);
            }
            if (screenId == 0) {
                if (up || down) {
                    CardGame.onTableAction(2);
                }
            }
            // Five rows fit, matching the drawing methods' windows.
            int visibleItems = 5;
            if (up && this.screenItems[screenId].length != 0) {
                this.pageIndex = 0;
                this.selection--;
                if (this.selection < 0) {
                    // Wrapping up from the top shows the last page: with 12 items, selection
                    // becomes 11 and scrollTop 7.
                    this.selection = this.screenItems[screenId].length - 1;
                    if (this.screenItems[screenId].length > visibleItems) {
                        this.scrollTop = this.screenItems[screenId].length - visibleItems;
                    }
                } else if (this.selection < this.scrollTop) {
                    this.scrollTop = this.selection;
                }
            }
            if (down && this.screenItems[screenId].length != 0) {
                this.pageIndex = 0;
                this.selection++;
                // Wrapping down past the end returns to the first page.
                if (this.selection == this.screenItems[screenId].length) {
                    this.selection = 0;
                    this.scrollTop = 0;
                } else if (this.selection >= this.scrollTop + visibleItems) {
                    this.scrollTop = (this.selection + 1) - visibleItems;
                }
            }
            switch (screenId) {
                // Help text is picked again each frame from the highlighted game, so moving the
                // selection changes the text after pageIndex was reset by the move.
                case 5:
                    if (this.items[this.selection] == 6) {
                        scrollTextBox(169);
                    } else if (this.items[this.selection] == 8 || this.items[this.selection] == 14 || this.items[this.selection] == 11) {
                        scrollTextBox(170);
                    } else if (this.items[this.selection] == 16) {
                        scrollTextBox(171);
                    } else {
                        scrollTextBox(168);
                    }
                    break;
                case 14:
                    scrollTextBox(167);
                    break;
            }
            // Key 64 or a second back request routes to popScreen instead. Screen 12 always takes
            // this branch, so key 64 never pops it.
            if ((!CardGame.isKeyNewlyPressed(64) && !Resources.isBackRequested()) || screenId == 12) {
                // Screen 14 only scrolls text; it has no rows to act on.
                if (screenId == 14) {
                    return;
                }
                // A row with a nonzero high half is an option row whose value keys 4 and 8 change.
                if (this.items.length > 0 && (this.items[this.selection] >> 16) != 0) {
                    adjustValue();
                }
                // Key 16 activates the row: screen-specific cases come first and return, except
                // screen 3, which saves its scroll and falls through to the item switch.
                if (CardGame.isKeyNewlyPressed(16)) {
                    switch (screenId) {
                        case 2:
                            // Item 9 gives game type 4, started without the tutorial.
                            selectOption(this.items[this.selection] - 5, false);
                            return;
                        case 3:
                            this.savedScroll = this.scrollTop;
                            break;
                        case 7:
                            // Item 144 carries out the question's action; the other row returns
                            // through popScreen.
                            if (this.items[this.selection] == 144) {
                                CardGame.requestExit();
                            } else {
                                popScreen();
                            }
                            return;
                        case 8:
                            if (this.items[this.selection] == 144) {
                                CardGame.overlay.close();
                                CardGame.openMainMenu(false);
                            } else {
                                popScreen();
                            }
                            return;
                        case 9:
                            if (this.items[this.selection] == 144) {
                                CardGame.openScreen(this.pendingGameType, this.pendingTutorial);
                            } else {
                                popScreen();
                            }
                            return;
                        case 10:
                            if (this.items[this.selection] == 144) {
                                Sound.stop();
                                CardGame.openScreen(this.pendingGameType, this.pendingTutorial);
                            } else {
                                popScreen();
                            }
                            return;
                        case 11:
                        case 12:
                            if (this.items[this.selection] == 144) {
                                Sound.stop();
                                CardGame.openScreen(CardGame.currentScreen.gameType, false);
                            } else {
                                popScreen();
                            }
                            return;
                        case 13:
                            if (this.items[this.selection] == 144) {
                                // Screen 13 pops after either choice, resetting stats first only
                                // for 144.
                                CardGame.resetCardStats();
                            }
                            popScreen();
                            return;
                        case 15:
                            selectOption(this.items[this.selection] - 5, true);
                            return;
                    }
                    // Other rows act by the selected item's id; some items check screenId because
                    // screen 0 leaves through startTransition while framed screens open directly.
                    switch (this.items[this.selection]) {
                        case 3:
                            openScreen(23);
                            return;
                        case 29:
                            openScreen(13);
                            return;
                        case 110:
                            startTransition(1);
                            return;
                        case 111:
                            selectOption(CardGame.defaultGameType, false);
                            return;
                        case 112:
                            openScreen(2);
                            return;
                        case 115:
                            if (screenId == 0) {
                                startTransition(3);
                                return;
                            } else {
                                openScreen(3);
                                return;
                            }
                        case 116:
                            startTransition(16);
                            return;
                        case 117:
                            if (screenId == 0) {
                                startTransition(4);
                                return;
                            } else {
                                openScreen(4);
                                return;
                            }
                        case 118:
                            openScreen(14);
                            return;
                        case 119:
                            if (screenId == 0) {
                                startTransition(7);
                                return;
                            } else {
                                openScreen(7);
                                return;
                            }
                        case 120:
                            // In state 3 the game list is offered; otherwise the current game's
                            // type goes to selectOption with the tutorial flag set.
                            if (CardGame.state == 3) {
                                openScreen(15);
                                return;
                            } else {
                                selectOption(CardGame.currentScreen.gameType, true);
                                return;
                            }
                        case 122:
                            openScreen(5);
                            return;
                        case 131:
                            // On screen 1 this returns to the running game (state 4) or opens the
                            // saved screen; on screen 6 menu music restarts when soundMode is 1.
                            // The menu then closes.
                            if (screenId == 1) {
                                if (CardGame.isPlaying()) {
                                    CardGame.setState(4);
                                } else {
                                    CardGame.openSavedScreen();
                                }
                            } else if (screenId == 6) {
                                Sound.stop();
                                if (CardGame.soundMode == 1) {
                                    CardGame.onMenuAction(CardGame.currentTheme().menuMusicId);
                                }
                            }
                            openScreen(-1);
                            return;
                        case 137:
                            openScreen(11);
                            return;
                        case 142:
                            openScreen(8);
                            return;
                        case 172:
                            // Item 172 is listed only in the full version; choosing it sets
                            // Resources.mode to 0 and reloads.
                            if (Resources.isFullVersion()) {
                                Resources.mode = 0;
                                Resources.reload();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            } else {
                popScreen();
            }
        }
    }

    /**
     * Draws the current screen: screen 0 has its own full-screen layout, others draw frame and
     * header first and then content at a screen-specific offset below the panel top.
     */
    void render() {
        if (screenId == -1) {
            return;
        }
        if (screenId == 0) {
            drawMainMenu();
            return;
        }
        drawFrame();
        switch (screenId) {
            case 1:
                drawListAt(45);
                break;
            case 2:
            case 15:
                drawListAt(20);
                break;
            case 3:
                drawItemList();
                break;
            case 4:
                drawListAt(55);
                break;
            case 5:
                drawTitle();
                drawTextBox();
                break;
            case 6:
                drawListAt(25);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                drawQuestion();
                break;
            case 14:
                drawTextBox();
                break;
            case 16:
                drawStatistics();
                break;
            case 23:
                drawLanguageList();
                break;
            default:
                break;
        }
        // The cursor is drawn only while idle, and only when there is a screen to go back to or on
        // the pause screen.
        if (this.phase == 0 && (this.stackSize > 0 || screenId == 6)) {
            CardGame.drawCursor();
        }
    }

    /**
     * Lists language names centred, five at a time from scrollTop, the selected one in font style
     * 1 with cursor sprites at both ends. Names are fetched again on every call.
     */
    private void drawLanguageList() {
        CardGame.setFont(1, 1);
        int y = this.originY + (CardGame.getFontHeight(0) * 2);
        int iconY = y + (CardGame.getFontHeight(0) * 4);
        int iconX = CardGame.screenWidth / 3;
        SdkString[] title = new SdkString[CardGame.languageCount];
        for (int i = 0; i < CardGame.languageCount; i++) {
            title[i] = TextEngine.getLanguageName(i, 0, null);
        }
        for (int j = 0; j < CardGame.languageCount; j++) {
            if (j < this.scrollTop || j >= this.scrollTop + 5) {
                // Rows outside the window draw icons 0 and 1 at one fixed point below the list,
                // the icons drawListAt uses as markers for rows hidden above and below.
                CardGame.drawIconLeft(iconX - 20, iconY, 0);
                CardGame.drawIconLeft(iconX, iconY, 1);
            } else {
                if (j == this.selection) {
                    CardGame.setFont(1, 1);
                } else {
                    CardGame.setFont(1, 0);
                }
                CardGame.drawText(title[j], CardGame.screenWidth >> 1, y, 64);
                int leftX = CardGame.lastTextLeft - 6;
                int rightX = CardGame.lastTextRight + 6;
                if (j == this.selection) {
                    this.cursor.placeAndDraw(leftX, y, false);
                    this.cursor.placeAndDraw(rightX, y, false);
                }
                y += CardGame.getFontHeight(0) - 6;
            }
        }
    }

    /**
     * Draws screen 0 straight to the screen: background sheet by layout style, top and bottom logo
     * strips centred, the main logo, and the selected item's name near the bottom with icons 2 and
     * 0 beside it. Logo and name move with slideX and slideY during phases 1 and 4.
     */
    void drawMainMenu() {
        SpriteSheet lLogo = CardGame.spriteSheets[7];
        SpriteSheet rLogo = CardGame.spriteSheets[8];
        if (CardGame.themes[CardGame.currentThemeIndex].layoutStyle == 4) {
            CardGame.spriteSheets[15].draw();
        } else {
            CardGame.spriteSheets[5].draw();
        }
        lLogo.drawRegion(0, 0, lLogo.width, lLogo.height, (CardGame.screenWidth - lLogo.width) >> 1, 0, 0);
        rLogo.drawRegion(0, 0, rLogo.width, rLogo.height, (CardGame.screenWidth - rLogo.width) >> 1, CardGame.screenHeight - rLogo.height, 0);
        SpriteSheet logo = CardGame.spriteSheets[9];
        // Anchored at its bottom centre at (height + logo height) / 2, so the logo is vertically
        // centred before sliding.
        CardGame.graphics.drawImage(logo.image, (CardGame.screenWidth >> 1) + this.slideX, ((CardGame.screenHeight + logo.image.getHeight()) >> 1) + this.slideY, Graphics.HCENTER | Graphics.BOTTOM);
        CardGame.setFont(0, 2);
        CardGame.drawText(CardGame.getUpperText(this.items[this.selection]), (CardGame.screenWidth >> 1) + this.slideX, (CardGame.screenHeight - (rLogo.height >> 1)) - 14 + this.slideY, 64);
        int leftX = CardGame.lastTextLeft - 10;
        int rightX = CardGame.lastTextRight + 5;
        CardGame.drawIconRight(leftX, (CardGame.screenHeight - (rLogo.height >> 1)) - 9 + this.slideY, 2);
        CardGame.drawIconRight(rightX, (CardGame.screenHeight - (rLogo.height >> 1)) - 9 + this.slideY, 0);
    }

    /**
     * Draws the header text from the high 16 bits twice, at the panel's top left and highlighted
     * near its bottom right; a set bit 0 picks font style 0, a clear one style 1.
     */
    void drawHeader() {
        if (this.screenFlags[screenId] == -1) {
            return;
        }
        int info = this.screenFlags[screenId] >> 16;
        if ((this.screenFlags[screenId] & 1) == 1) {
            CardGame.setFont(0, 0);
        } else {
            CardGame.setFont(0, 1);
        }
        CardGame.drawTextAt(info, this.originX + 7, this.originY + 2, 0);
        CardGame.drawTextHighlighted(CardGame.getText(info), (this.originX + this.width) - 4, (this.originY + this.height) - 28, 0);
    }

    /**
     * Shows the selected game's name between icons 2 and 0; selection + 5 is the row's text id
     * because screens 5 and 16 use the list whose row i holds i + 5.
     */
    void drawTitle() {
        CardGame.setFont(0, 1);
        int y = this.originY + CardGame.getFontHeight(0) + 10;
        CardGame.drawTextAt(this.selection + 5, CardGame.screenWidth >> 1, y, 64);
        int leftX = CardGame.lastTextLeft - 16;
        int rightX = CardGame.lastTextRight + 5;
        CardGame.drawIconRight(leftX, y + 6, 2);
        CardGame.drawIconRight(rightX, y + 6, 0);
    }

    /**
     * Background snapshot first, then the panel, then the header; anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    void drawFrame() {
        CardGame.graphics.drawImage(this.background, 0, 0, 20);
        // Flag 7667714 for screen 4 has low bits 2, so column 2 is drawn; a flag of -1 gives 65535
        // % 4 = 3.
        int column = (this.screenFlags[screenId] & 65535) % 4;
        CardGame.spriteSheets[10].drawRegion(column * this.width, 0, this.width, this.height, this.originX, this.originY, 0);
        drawHeader();
    }

    /**
     * Draws textId from wrapped line pageIndex inside the box set by switchScreen, then the
     * markers chosen by scrollTextBox, which also sets textId during update.
     */
    void drawTextBox() {
        int x = this.originX + this.labelX;
        int y = this.originY + this.labelY;
        CardGame.setFont(1, 0);
        CardGame.drawTextPage(CardGame.getText(this.textId), 1, null, this.pageIndex, x, y, this.boxWidth, this.boxHeight, 64);
        if (this.showUpArrow) {
            CardGame.drawIconLeft((x + (this.boxWidth >> 1)) - 24, (y + this.boxHeight) - 4, 0);
        }
        if (this.showDownArrow) {
            CardGame.drawIconLeft((x + (this.boxWidth >> 1)) - 4, (y + this.boxHeight) - 4, 1);
        }
    }

    /**
     * Draws screen 3's rows: a plain row centred with cursor sprites, an option row as label and
     * value. 8060950 is (123 << 16) | 22, so label 123 sits at the left and entry itemStates[i] of
     * list 22, {139, 140}, at the right.
     */
    void drawItemList() {
        CardGame.setFont(1, 1);
        int y = this.originY + (CardGame.getFontHeight(0) * 2);
        int iconY = y + (CardGame.getFontHeight(0) * 4);
        int iconX = CardGame.screenWidth / 3;
        for (int i = 0; i < this.screenItems[screenId].length; i++) {
            if (i < this.scrollTop || i >= this.scrollTop + 5) {
                CardGame.drawIconLeft(iconX - 20, iconY, 0);
                CardGame.drawIconLeft(iconX, iconY, 1);
            } else {
                if (i == this.selection) {
                    CardGame.setFont(1, 1);
                } else {
                    CardGame.setFont(1, 0);
                }
                int label = this.items[i] >> 16;
                if (label == 0) {
                    CardGame.drawTextAt(this.items[i], CardGame.screenWidth >> 1, y, 64);
                    int leftX = CardGame.lastTextLeft - 6;
                    int rightX = CardGame.lastTextRight + 6;
                    if (i == this.selection) {
                        this.cursor.placeAndDraw(leftX, y, false);
                        this.cursor.placeAndDraw(rightX, y, false);
                    }
                    y += CardGame.getFontHeight(0) - 6;
                } else {
                    CardGame.drawTextAt(label, this.originX + 4, y, 0);
                    int listIndex = this.items[i] & 65535;
                    int valueIndex = this.itemStates[i];
                    int value = this.screenItems[listIndex][valueIndex];
                    // A value of 135 shows the theme's card icon instead of text, its right edge
                    // 10 px inside the frame. The state index is then used as the theme index.
                    if (value == 135) {
                        CardGame.drawCardFace(CardGame.themes[valueIndex].getIcon(), 0, (this.originX + this.width) - 10 - 28, y);
                    } else {
                        CardGame.drawTextAt(value, (this.originX + this.width) - 8, y, 32);
                    }
                    // Icons 2 and 0 bracket the value, using the extent of the last text drawn.
                    int iLeft = CardGame.lastTextLeft - 9;
                    int iRight = CardGame.lastTextRight;
                    if (i == this.selection) {
                        CardGame.drawIconRight(iLeft, y - 1, 2);
                        CardGame.drawIconRight(iRight, y - 1, 0);
                    }
                    y += CardGame.getFontHeight(0) - 8;
                }
            }
        }
    }

    /**
     * Draws a centred list of up to five rows starting offset px below the panel's top text line,
     * with marker 0 above when rows are hidden above and marker 1 below when rows remain below.
     */
    void drawListAt(int offset) {
        int y = (this.originY + CardGame.getFontHeight(0)) + 3 + offset;
        if (this.screenItems[screenId].length > 5 && this.scrollTop > 0) {
            CardGame.drawIconLeft((CardGame.screenWidth >> 1) - 8, (y - CardGame.getFontHeight(0)) + 12, 0);
        }
        for (int i = 0; i < this.screenItems[screenId].length; i++) {
            if (i >= this.scrollTop && i < this.scrollTop + 5) {
                if (i == this.selection) {
                    CardGame.setFont(1, 1);
                } else {
                    CardGame.setFont(1, 0);
                }
                CardGame.drawTextAt(this.items[i], CardGame.screenWidth >> 1, y, 64);
                int leftX = CardGame.lastTextLeft - 6;
                int rightX = CardGame.lastTextRight + 6;
                if (i == this.selection) {
                    this.cursor.placeAndDraw(leftX, y, false);
                    this.cursor.placeAndDraw(rightX, y, false);
                }
                y += CardGame.getFontHeight(0) - 4;
            }
        }
        // With 12 items the lower marker shows while scrollTop is below 7.
        if (this.screenItems[screenId].length > 5 && this.scrollTop < this.screenItems[screenId].length - 5) {
            CardGame.drawIconLeft((CardGame.screenWidth >> 1) - 8, y, 1);
        }
    }

    /**
     * Sets the question text for screens 7 to 13 and draws it across the panel; the answer list
     * then starts 70 px plus 8 per unit of drawTextPage's result lower.
     */
    void drawQuestion() {
        switch (screenId) {
            case 7:
                this.textId = 158;
                break;
            case 8:
                this.textId = 159;
                break;
            case 9:
                this.textId = 161;
                break;
            case 10:
                this.textId = 162;
                break;
            case 11:
                this.textId = 163;
                break;
            case 12:
                this.textId = 164;
                break;
            case 13:
                this.textId = 165;
                break;
        }
        CardGame.setFont(1, 0);
        drawListAt(70 + (CardGame.drawTextPage(CardGame.getText(this.textId), 1, null, 0, this.originX + 10, this.originY + 60, this.width - 20, this.height, 64) * 8));
    }

    /**
     * Draws the game title, then two label and value rows: the best time formatted by
     * CardGame.formatTime and the best score.
     */
    void drawStatistics() {
        drawTitle();
        int y = this.originY + (CardGame.getFontHeight(0) * 2) + 8 + 48;
        CardGame.setFont(1, 0);
        CardGame.drawText(CardGame.getUpperText(27), this.originX + 5, y, 0);
        // The best time and the games won shown are the selected game's.
        CardGame.drawText(new SdkString(CardGame.formatTime(CardGame.bestTimes[this.selection])), (this.originX + this.width) - 5, y, 32);
        int y2 = y + CardGame.getFontHeight(0);
        CardGame.drawText(CardGame.getUpperText(28), this.originX + 5, y2, 0);
        CardGame.drawText(new SdkString(Integer.toString(CardGame.bestScores[this.selection])), (this.originX + this.width) - 5, y2, 32);
    }

    /**
     * Cycles the selected option row's state through its value list, key 4 back and key 8 forward,
     * both wrapping: with a two-entry list, state 1 plus one becomes 0. A change is written at
     * once to the CardGame setting named by the row's label.
     */
    void adjustValue() {
        int max = this.screenItems[this.items[this.selection] & 65535].length;
        boolean changed = false;
        if (CardGame.isKeyNewlyPressed(4)) {
            this.itemStates[this.selection]--;
            if (this.itemStates[this.selection] < 0) {
                this.itemStates[this.selection] = max - 1;
            }
            changed = true;
        }
        if (CardGame.isKeyNewlyPressed(8)) {
            this.itemStates[this.selection]++;
            if (this.itemStates[this.selection] == max) {
                this.itemStates[this.selection] = 0;
            }
            changed = true;
        }
        if (changed) {
            int label = this.items[this.selection] >> 16;
            int listIndex = this.items[this.selection] & 65535;
            int value = this.screenItems[listIndex][this.itemStates[this.selection]];
            switch (label) {
                case 123:
                    // The list's first value is subtracted so the setting equals the state index.
                    // For example, list {139, 140} at index 1 gives value 140 and mode 1.
                    CardGame.soundMode = value - 139;
                    CardGame.onIdle();
                    if (CardGame.soundMode == 2) {
                        CardGame.onTableAction(1);
                    } else if (CardGame.soundMode == 1) {
                        CardGame.onMenuAction(CardGame.currentTheme().menuMusicId);
                    }
                    return;
                case 124:
                    // Game-name texts start at 5, so value 9 sets type 4.
                    CardGame.defaultGameType = value - 5;
                    return;
                case 127:
                    // Value 153 sets mode 1.
                    CardGame.savedStockMode = value - 152;
                    return;
                case 128:
                    CardGame.savedStockMode2 = value - 152;
                    return;
                case 129:
                    CardGame.savedGameOption = value - 155;
                    return;
                case 134:
                    // The theme list's state is the theme index itself.
                    CardGame.themeIndex = this.itemStates[this.selection];
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sets this frame's text, gets its wrapped line count from lines[0] at the box width and
     * decides the markers before moving: up past the first line, down while lines remain below.
     * With 20 lines and 8 fitting, down shows until pageIndex reaches 12. Keys 2 and 1 step one
     * line when newly pressed and repeat every 100 frame-counter units while held.
     */
    void scrollTextBox(int id) {
        this.textId = id;
        CardGame.setFont(1, 0);
        short[] lines = TextEngine.wrapText(CardGame.getText(this.textId), null, this.boxWidth, (short) 10);
        int lineCount = lines[0];
        int displayed = this.boxHeight / CardGame.getFontHeight(1);
        this.showUpArrow = false;
        this.showDownArrow = false;
        if (this.pageIndex >= 1) {
            this.showUpArrow = true;
        }
        if (this.pageIndex + displayed < lineCount) {
            this.showDownArrow = true;
        }
        if (CardGame.isKeyNewlyPressed(2) || (CardGame.isKeyDown(2) && CardGame.frameCounter - this.lastTick >= 100)) {
            if (this.showDownArrow) {
                // Stepping down only while the marker shows stops when the last line reaches the
                // box bottom.
                this.pageIndex++;
            }
            this.lastTick = CardGame.frameCounter;
        }
        if (CardGame.isKeyNewlyPressed(1) || (CardGame.isKeyDown(1) && CardGame.frameCounter - this.lastTick >= 100)) {
            this.pageIndex--;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
            }
            this.lastTick = CardGame.frameCounter;
        }
    }

    /**
     * During a game or pending screen, the choice is parked in pendingGameType and
     * pendingTutorial. Confirm screen 9 or 10 then uses them when 144 is chosen.
     */
    void selectOption(int gameType, boolean withTutorial) {
        this.pendingGameType = gameType;
        this.pendingTutorial = withTutorial;
        if (CardGame.isPlaying() || CardGame.pendingScreenId != -1) {
            if (!withTutorial) {
                openScreen(9);
            } else {
                openScreen(10);
            }
        } else {
            // With no game running or pending, the choice opens at once.
            CardGame.openScreen(gameType, withTutorial);
        }
    }
}
