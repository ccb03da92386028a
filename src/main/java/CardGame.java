/*
 * Runs a solitaire game as one static controller: it holds the shared game, menu, theme, font and
 * input state, and advances a state machine in updateFrame once per frame with the elapsed delta.
 * The constructor selects state 0, whose first frame runs initGame to load sprites, menus and
 * themes and then move to state 12. State 12 loads languages and fonts, then leads to the sound
 * prompt (1), splash (2), main menu (3), play (4) and the panel states 5 to 11 that paint over the
 * running game. Keys are read as bits of pressedKeys compared against keyState, and every text
 * helper depends on setFont having set the current font and fontLineHeight first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class CardGame {
   static Graphics graphics;
   public static int screenWidth;
   public static int screenHeight;
   private static SdkString versionText;
   static CMIDlet midlet;
   /**
    * Key bits from the previous check: a key counts as newly pressed only while its bit is set in
    * pressedKeys and clear here.
    */
   static int keyState;
   /**
    * Bitmask of keys held down; bits 1 and 2 move the language selection, 32 confirms, and 16 and
    * 64 leave panels or decline.
    */
   static int pressedKeys = 0;
   static short langCode;
   static int frameCounter;
   /**
    * Sum of the frame deltas since the last setState; the splash in state 2 ends once it reaches
    * 4000.
    */
   static int stateTicks;
   /**
    * Selects the updateFrame case; 100, set by requestExit, has no case there, so nothing is
    * updated or drawn in it.
    */
   static int state;
   static int previousState = -1;
   static CardGame instance;
   /**
    * Slots filled by index in loadResources; drawing helpers read fixed slots, such as 0 for cards
    * and 4 for UI parts.
    */
   static Sprite[] sprites = new Sprite[31];
   static SpriteSheet[] spriteSheets = new SpriteSheet[31];
   /**
    * Null while no game exists; states 5 to 11 paint it and need it non-null.
    */
   static SolitaireGame currentScreen;
   static AnimSet[] animSets;
   static int cardWidth = 6;
   static int gameSpeed;
   static TextMeasurer textMeasurer;
   static Overlay overlay;
   static int tickCounter;
   static Object currentFontImage;
   static int fontLineHeight;
   static Object[] menuFonts;
   static Object[] smallFonts;
   static int fontKind;
   static int smallFontHeight;
   static int menuFontHeight;
   public static MenuScreen cardTable;
   /**
    * 1 lets onMenuAction play, 2 lets onTableAction play, 0 lets neither.
    */
   static int soundMode;
   /**
    * Values below themeCount select that theme; a value equal to themeCount means a random theme
    * on each selectTheme.
    */
   static int themeIndex;
   static int defaultGameType;
   static int savedStockMode;
   static int savedStockMode2;
   static int savedGameOption;
   /**
    * These three arrays are indexed by game type, 0 to 11.
    */
   static boolean[] introShown = new boolean[12];
   static int[] bestTimes = new int[12];
   static int[] bestScores = new int[12];
   /**
    * Game type of a game to resume through openSavedScreen, or -1 for none.
    */
   static int pendingScreenId;
   /**
    * Set by centerTitle below the title image; the win screen in state 6 lays out its lines from
    * it.
    */
   static int titleY;
   static boolean replayAfterTutorial;
   /**
    * Filled in file order by loadThemes; only the first themeCount entries are used.
    */
   static Theme[] themes = new Theme[10];
   static int currentThemeIndex;
   static int themeCount;
   static SdkString appVersion;

   /**
    * State 0 makes the first updateFrame call run initGame.
    */
   CardGame() {
      midlet = CMIDlet.instance;
      instance = this;
      setState(0);
   }

   static boolean hasKeyPressed() {
      return pressedKeys != 0;
   }

   static boolean isKeyDown(int key) {
      return (pressedKeys & key) != 0;
   }

   /**
    * True only on the first check after the key went down, so a held key acts once.
    */
   static boolean isKeyNewlyPressed(int key) {
      return (pressedKeys & key) != 0 && (keyState & key) == 0;
   }

   static void clearKey(int key) {
      pressedKeys &= ~key;
   }

   static void resetInput() {
      pressedKeys = 0;
      keyState = 0;
      GameUtil.pendingKey = 0;
   }

   /**
    * Zeroes stateTicks and all input, so a key held to leave one state is not seen by the next;
    * overlay must already exist before entering state 5 or 6.
    */
   static void setState(int newState) {
      previousState = state;
      state = newState;
      stateTicks = 0;
      resetInput();
      if(newState == 6 || newState == 5) {
         overlay.reset();
      }

   }

   /**
    * Default settings and cleared records are set before loadResources and loadThemes, which read
    * themeIndex; ends in the language state 12.
    */
   void initGame() {
      soundMode = 1;
      themeIndex = 6;
      defaultGameType = 0;
      savedStockMode = 0;
      savedStockMode2 = 0;
      savedGameOption = 0;

      for(int index = 0; index < 12; ++index) {
         introShown[index] = false;
         bestTimes[index] = 0;
         bestScores[index] = 0;
      }

      pendingScreenId = -1;
      currentScreen = null;

      for(int index = 0; index < 31; ++index) {
         spriteSheets[index] = null;
      }

      currentThemeIndex = -1;
      this.loadResources();
      appVersion = new SdkString(midlet.getAppProperty("MIDlet-Version"));
      if(appVersion == null) {
         appVersion = new SdkString("0.0");
      }

      frameCounter = 0;
      setState(12);
   }

   static void requestExit() {
      onIdle();
      overlay.reset();
      setState(100);
   }

   /**
    * overlay is null-checked because an interrupt can arrive before loadResources created it.
    */
   void resetAfterInterrupt() {
      resetInput();
      Sound.pause();
      if(overlay != null) {
         overlay.reset();
      }

   }

   /**
    * In play with no menu open, opens menu screen 6 in phase 2 as a pause menu; sound resumes only
    * while neither that screen nor a paused menu is showing.
    */
   void updateScreen() {
      if(state == 4 && cardTable != null) {
         if(MenuScreen.screenId == -1) {
            cardTable.openScreen(6);
            cardTable.setPhase(2);
         }
      }

      if(cardTable != null) {
         if(MenuScreen.screenId != 6 && !cardTable.hasPausedMenu()) {
            Sound.resume();
         }
      }

   }

   /**
    * Each image gets its own font object but all share the glyph data read from the one data file;
    * an image that fails to load leaves a null slot.
    */
   private Object[] loadFontImages(String[] fileNames, SdkString data) {
      Object[] fonts = new Object[fileNames.length];
      byte[] bytes = GameUtil.loadBytes(data);

      for(int index = 0; index < fileNames.length; ++index) {
         try {
            // The leading "/" reads the image from the root of the application resources.
            fonts[index] = TextEngine.createFont(Image.createImage(new StringBuffer().append("/").append(fileNames[index]).toString()), bytes);
         } catch (IOException ex) {
            fonts[index] = null;
            ex.printStackTrace();
         }
      }

      return fonts;
   }

   /**
    * Sprite sheets and animations are loaded before the Sprite objects that use them, and
    * cardTable before loadThemes fills its theme items.
    */
   void loadResources() {
      spriteSheets[0] = GameUtil.loadSpriteSheet("allcards");
      spriteSheets[2] = GameUtil.loadSpriteSheet("hand");
      spriteSheets[3] = GameUtil.loadSpriteSheet("highlight");
      spriteSheets[4] = GameUtil.loadSpriteSheet("ui");
      spriteSheets[9] = GameUtil.loadSpriteSheet("menucards");
      spriteSheets[10] = GameUtil.loadSpriteSheet("menupage");
      spriteSheets[11] = GameUtil.loadSpriteSheet("menucursor");
      spriteSheets[12] = GameUtil.loadSpriteSheet("splash");
      GameUtil.loadAnimations("anims.bin");
      sprites[0] = new Sprite(1);
      sprites[1] = new Sprite(2);
      sprites[2] = new Sprite(11);
      GameUtil.finishLoading();
      this.afterLoadHook();
      textMeasurer = new TextMeasurer();
      cardTable = new MenuScreen();
      overlay = new Overlay();
      overlay.init();
      this.loadThemes();
   }

   void afterLoadHook() {
   }

   /**
    * Table sounds play only in soundMode 2 and not once the game is finished or showing messages.
    */
   static void onTableAction(int soundId) {
      if(soundMode == 2) {
         if(currentScreen == null || !currentScreen.finished && !currentScreen.hasMessages()) {
            Sound.play(soundId, false);
         }
      }
   }

   /**
    * Unlike onTableAction this plays only in soundMode 1, and passes true rather than false to
    * Sound.play.
    */
   public static void onMenuAction(int soundId) {
      if(soundMode == 1) {
         Sound.play(soundId, true);
      }
   }

   static void onIdle() {
   }

   static void showMainMenu() {
      openMainMenu(true);
   }

   /**
    * The cursor is placed on the first item 110 of screen 0, or on item 0 when none is found,
    * before the theme music starts and state 3 runs the menu.
    */
   static void openMainMenu(boolean reset) {
      if(reset) {
         currentScreen = null;
      }

      cardTable.openScreen(-1);
      int index = 0;

      for(int i = 0; i < cardTable.screenItems[0].length; ++i) {
         if(cardTable.screenItems[0][i] == 110) {
            index = i;
            break;
         }
      }

      cardTable.openScreenAt(0, index);
      cardTable.render();
      onMenuAction(currentTheme().musicId);
      Sound.resume();
      setState(3);
   }

   /**
    * delta is added to both frameCounter and stateTicks before the state case runs, so timing
    * checks see this frame included.
    */
   void updateFrame(int delta) {
      frameCounter += delta;
      stateTicks += delta;
      switch(state) {
      case 0:
         this.initGame();
         break;
      case 1:
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         this.setFont(1, 2);
         SdkString text = getText(166);
         // Flags 576 are 512 plus 64, which centres the wrapped prompt both vertically and
         // horizontally on the screen.
         drawTextPage(text, 1, TextEngine.wrapText(text, null, screenWidth, (short)10), 0, 0, 0, screenWidth, screenHeight, 576);
         // Flag 256 makes y the bottom edge, so both labels sit on the screen's bottom line; 288
         // adds 32 to right-align the second against screenWidth - 3.
         drawTextAt(146, 3, screenHeight, 256);
         drawTextAt(147, screenWidth - 3, screenHeight, 288);
         // Key 32 chooses play with sound, key 64 without; soundMode selects which of onMenuAction
         // and onTableAction may play.
         if(isKeyDown(32)) {
            soundMode = 1;
            overlay.dismiss();
            setState(2);
            Sound.setEnabled(true);
         } else if(isKeyDown(64)) {
            soundMode = 0;
            overlay.dismiss();
            setState(2);
            Sound.setEnabled(false);
         }
         break;
      case 2:
         spriteSheets[12].draw();
         if(stateTicks >= 4000 || hasKeyPressed()) {
            showMainMenu();
         }
         break;
      case 3:
         cardTable.update(delta);
         cardTable.render();
         break;
      case 4:
         // While a menu screen is open it is updated and drawn instead of the game, so the game
         // stays frozen behind it.
         if(MenuScreen.screenId != -1) {
            cardTable.update(delta);
            cardTable.render();
         } else if(state == 4) {
            currentScreen.update(delta);
            currentScreen.paint();
            // A pause request opens pause menu 6 unless the game is showing messages; key 64 while
            // messages show ends the game through state 8.
            if(GameUtil.pauseRequested()) {
               if(!currentScreen.hasMessages()) {
                  cardTable.openScreen(6);
                  cardTable.setPhase(2);
               }
            } else if(isKeyDown(64)) {
               if(currentScreen.hasMessages()) {
                  setState(8);
               } else {
                  cardTable.openScreen(6);
                  cardTable.setPhase(2);
               }
            } else if(!currentScreen.hasMessages()) {
               drawBackIcon();
            }
         }
         break;
      case 5:
         currentScreen.paint();
         drawPanelDefault(23, -1, 0, 3, 0);
         drawBanner(1, 30, 0, 3);
         if(isKeyNewlyPressed(16) || isKeyDown(64)) {
            setState(11);
            cardTable.openScreen(12);
         }
         break;
      case 6:
         currentScreen.paint();
         centerTitle();
         this.setFont(1, currentTheme().textColor);
         drawTextAt(25, screenWidth >> 1, titleY, 64);
         // Builds "label: time" from the game's elapsed time; the best-time line below uses
         // bestTimes for the same game type, one font line lower.
         String scoreLine = new StringBuffer().append(getText(26).toString()).append(": ").append(formatTime(currentScreen.elapsedTime)).toString();
         char[] chars = new char[scoreLine.length()];
         scoreLine.getChars(0, chars.length, chars, 0);
         drawText(new SdkString(chars, 0, chars.length), screenWidth >> 1, titleY + getFontHeight(1), 64);
         String bestLine = new StringBuffer().append(getText(27).toString()).append(": ").append(formatTime(bestTimes[currentScreen.gameType])).toString();
         char[] chars2 = new char[bestLine.length()];
         bestLine.getChars(0, chars2.length, chars2, 0);
         drawText(new SdkString(chars2, 0, chars2.length), screenWidth >> 1, titleY + 2 * getFontHeight(1), 64);
         drawBanner(1, 30, 0, 3);
         if(isKeyNewlyPressed(16) || isKeyDown(64)) {
            showMainMenu();
         }
         break;
      case 7:
         currentScreen.paint();
         drawPanelDefault(31, -1, 0, 3, 0);
         drawBanner(1, 30, 0, 3);
         if(isKeyNewlyPressed(16) || isKeyDown(64)) {
            setState(8);
         }
         break;
      case 8:
         // replayAfterTutorial is set only when a game was started from the intro panel; it then
         // deals the same game type again.
         if(replayAfterTutorial) {
            openScreen(currentScreen.gameType, false);
         } else {
            showMainMenu();
         }
         break;
      case 9:
         // Intro panel: key 32 marks the intro as shown and restarts the same game with the
         // tutorial; since state is still 9, openScreen sets replayAfterTutorial, and key 64 marks
         // it shown and just continues.
         currentScreen.paint();
         drawPanelDefault(160, -1, 0, 3, 2);
         if(isKeyDown(32)) {
            introShown[currentScreen.gameType] = true;
            openScreen(currentScreen.gameType, true);
            setState(4);
         } else if(isKeyDown(64)) {
            introShown[currentScreen.gameType] = true;
            setState(4);
         }
         break;
      case 10:
         currentScreen.paint();
         // The answer is handed to the game through stateStep, 1 for key 32 and 2 for key 64.
         drawPanelDefault(32, -1, 0, 3, 2);
         if(isKeyDown(32)) {
            currentScreen.stateStep = 1;
            setState(4);
         } else if(isKeyDown(64)) {
            currentScreen.stateStep = 2;
            setState(4);
         }
         break;
      case 11:
         // The game is painted first so the menu drawn by cardTable appears over it.
         currentScreen.paint();
         cardTable.update(delta);
         cardTable.render();
         break;
      case 12:
         this.updateLanguageMenu();
      }

   }

   private void loadLanguages() {
      TextEngine.init(CMIDlet.instance);
      // The language count comes from the text header, and each font set's line height is measured
      // with its first font.
      languageCount = TextEngine.loadHeader(GameUtil.loadBytes(new SdkString("hdr")));
      menuFonts = this.loadFontImages(this.menuFontFiles, new SdkString("font_menu.rff"));
      TextEngine.setFont(menuFonts[0]);
      menuFontHeight = TextEngine.getFontHeight();
      smallFonts = this.loadFontImages(this.smallFontFiles, new SdkString("font_small.rff"));
      TextEngine.setFont(smallFonts[0]);
      smallFontHeight = TextEngine.getFontHeight();
      selectedLanguage = readSavedLanguage();
      // resolveLanguage may return a negative code; -1 - code turns it back into an index, so -3
      // preselects language 2.
      selectedLanguage = TextEngine.resolveLanguage(selectedLanguage);
      // A negative value encodes the language to preselect; the language menu is shown then.
      if(selectedLanguage >= 0) {
         this.languageSaved = true;
      } else {
         this.languageSaved = false;
         selectedLanguage = -1 - selectedLanguage;
      }

      TextEngine.setLanguage(selectedLanguage);
      // With a stored language the menu is skipped and play goes straight to the sound prompt.
      if(this.languageSaved) {
         startGameWithLanguage();
         setState(1);
      }

   }

   /**
    * Returns the first byte of record 1, or -1 when the store does not exist or cannot be read.
    */
   private static int readSavedLanguage() {
      byte savedLanguage = -1;

      try {
         RecordStore store = RecordStore.openRecordStore("sol_lang", false);
         try {
            savedLanguage = store.getRecord(1)[0];
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException ex) {
      }

      return savedLanguage;
   }

   /**
    * Deleting the store first leaves a fresh store whose first added record gets id 1, the record
    * readSavedLanguage reads.
    */
   private static void saveLanguage() {
      try {
         RecordStore.deleteRecordStore("sol_lang");
      } catch (RecordStoreException ex) {
      }

      byte[] data = new byte[1];
      data[0] = (byte)TextEngine.getLanguage();

      try {
         RecordStore store = RecordStore.openRecordStore("sol_lang", true);
         try {
            store.addRecord(data, 0, data.length);
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException ex) {
      }

   }

   /**
    * Text banks are loaded after the language is set; screen 23 gets one item 151 per language
    * before initItems builds the menu items.
    */
   public static void startGameWithLanguage() {
      saveLanguage();
      TextEngine.loadTextBank(1);
      TextEngine.loadTextBank(2);
      updateVersionText();
      cardTable.screenItems[23] = new int[languageCount];

      for(int index = 0; index < languageCount; ++index) {
         cardTable.screenItems[23][index] = 151;
      }

      cardTable.initItems();
   }

   /**
    * The first call in state 12 only loads; input and the menu start on the next frame, unless a
    * stored language already moved on to state 1.
    */
   private void updateLanguageMenu() {
      if(!initialized) {
         this.loadLanguages();
         initialized = true;
      } else {
         this.handleLanguageInput();
         this.drawLanguageMenu();
      }

   }

   /**
    * Up and down clamp the selection to 0 .. languageCount - 1; key 32 confirms.
    */
   private void handleLanguageInput() {
      if(isKeyNewlyPressed(1)) {
         selectedLanguage = Math.max(0, selectedLanguage - 1);
      }

      if(isKeyNewlyPressed(2)) {
         selectedLanguage = Math.min(languageCount - 1, selectedLanguage + 1);
      }

      if(isKeyNewlyPressed(32)) {
         this.confirmLanguage();
      }

   }

   private void confirmLanguage() {
      TextEngine.setLanguage(selectedLanguage);
      startGameWithLanguage();
      setState(1);
   }

   /**
    * The selected row gets a white bar with text in menu font 0, the others use font 2; rows step
    * by font height plus 2 from one eighth of the screen height.
    */
   private void drawLanguageMenu() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      this.setFont(0, 2);
      int lineHeight = this.getFontHeight(0) + 2;
      int rowY = screenHeight >> 3;

      for(int index = 0; index < languageCount; ++index) {
         SdkString label = TextEngine.getLanguageName(index, 0, this.emptyText);
         if(index == selectedLanguage) {
            this.setFont(0, 0);
            graphics.fillRect(5, rowY, screenWidth - 10, lineHeight);
         } else {
            this.setFont(0, 2);
         }

         this.drawText(label, screenWidth >> 1, rowY, 64);
         rowY += lineHeight;
      }

      this.setFont(0, 2);
      // Flag 256 anchors the label by its bottom edge at the screen's bottom.
      this.drawText(new SdkString("OK"), 2, screenHeight, 256);
   }

   static void drawTableIcon(int x, int y) {
      sprites[0].drawFrame(0, x, y);
   }

   /**
    * Cards are 28 by 43 cells in the card sheet, so row 2, column 3 is taken from (84, 86).
    */
   static void drawCardFace(int row, int col, int x, int y) {
      spriteSheets[0].drawRegion(col * 28, row * 43, 28, 43, x, y, 0);
   }

   static void drawSlot(int x, int y) {
      spriteSheets[0].drawRegion(56, 559, 28, 5, x, y, 0);
   }

   static void drawCardSlot(int x, int y) {
      spriteSheets[0].drawRegion(84, 559, 28, 43, x, y, 0);
   }

   /**
    * The highlight image is drawn over the card, 4 pixels left and 6 up, with its rightmost 2
    * columns left out.
    */
   static void drawHighlightedCard(int row, int col, int x, int y) {
      SpriteSheet highlight = spriteSheets[3];
      drawCardFace(row, col, x, y);
      highlight.drawRegion(0, 0, highlight.width - 2, highlight.height, x - 4, y - 6, 0);
   }

   /**
    * The slot images come from sheet 14 in 28-pixel columns: 0 empty, 28 blank, 56 + col * 28 for
    * stacks, and a 56-wide foundation image at 168.
    */
   static void drawEmptySlot(int x, int y) {
      spriteSheets[14].drawRegion(0, 0, 28, 43, x, y, 0);
   }

   static void drawFoundationSlot(int x, int y) {
      spriteSheets[14].drawRegion(168, 0, 56, 43, x, y, 0);
   }

   static void drawStackSlot(int col, int x, int y) {
      spriteSheets[14].drawRegion(56 + col * 28, 0, 28, 43, x, y, 0);
   }

   static void drawBlankSlot(int x, int y) {
      spriteSheets[14].drawRegion(28, 0, 28, 43, x, y, 0);
   }

   /**
    * Sprite frames for this helper start at frame 6.
    */
   static void drawSpriteAt(int frame, int x, int y) {
      sprites[0].drawFrame(6 + frame, x, y);
   }

   /**
    * Zero shows text 180 instead of a time; otherwise 3725000 ms gives 3725 s, 1 hour and 125 s,
    * so "1:02:05", while 65000 gives "01:05"; hours are never padded.
    */
   static String formatTime(int ms) {
      if(ms == 0) {
         return getText(180).toString();
      } else {
         int seconds = ms / 1000;
         int hours = seconds / 3600;
         int rem = seconds % 3600;
         int minutes = rem / 60;
         int secs = rem % 60;
         StringBuffer buffer = new StringBuffer("");
         if(hours > 0) {
            buffer.append(hours);
            buffer.append(":");
         }

         if(minutes < 10) {
            buffer.append("0");
         }

         buffer.append(minutes);
         buffer.append(":");
         if(secs < 10) {
            buffer.append("0");
         }

         buffer.append(secs);
         return buffer.toString();
      }
   }

   /**
    * Flags 576 centre the amount both ways on (screenWidth - 24, 8).
    */
   static void drawVegasScore(int score) {
      setFont(1, 3);
      drawText(new SdkString(new StringBuffer().append(Integer.toString(score)).append(" $").toString()), screenWidth - 24, 8, 576);
   }

   /**
    * The colon stays at textX: minutes and hours end at it with flag 544 (right and vertical
    * centre), seconds start two pixels after it; game type 9 moves the timer 53 pixels down.
    */
   static void drawTimer(int ms) {
      int textX = 24;
      int textY = 8;
      if(currentScreen.gameType == 9) {
         textY += 53;
      }

      int seconds = ms / 1000;
      int hours = seconds / 3600;
      int rem = seconds % 3600;
      int minutes = rem / 60;
      int secs = rem % 60;
      StringBuffer buffer = new StringBuffer();
      if(secs < 10) {
         buffer.append("0");
      }

      buffer.append(secs);
      StringBuffer buffer2 = new StringBuffer();
      if(hours > 0) {
         buffer2.append(hours);
         buffer2.append(":");
         if(minutes < 10) {
            buffer2.append("0");
         }

         buffer2.append(minutes);
         // With hours shown the colon moves right by 3, 5 from ten hours and 10 from a hundred
         // hours, leaving room for the longer left part.
         textX += 3;
         if(hours >= 10) {
            textX += 2;
         }

         if(hours >= 100) {
            textX += 5;
         }
      } else {
         if(minutes < 10) {
            buffer2.append("0");
         }

         buffer2.append(minutes);
      }

      setFont(1, 3);
      drawText(new SdkString(buffer2.toString()), textX - 1, textY, 544);
      drawText(new SdkString(buffer.toString()), textX + 2, textY, 512);
      drawText(new SdkString(":"), textX, textY, 512);
   }

   static void drawPointer(int x, int y) {
      spriteSheets[4].drawRegion(11, 0, 5, 6, x, y, 0);
   }

   /**
    * Draws the 20 by 13 UI part in the bottom-right corner of the screen.
    */
   static void drawCursor() {
      spriteSheets[4].drawRegion(16, 0, 20, 13, screenWidth - 20, screenHeight - 13, 0);
   }

   static void drawIconLeft(int x, int y, int transform) {
      drawIconSmall(x, y, 0, transform);
   }

   static void drawIconSmall(int x, int y, int offset, int transform) {
      spriteSheets[4].drawRegion(36, 0, 17, 11, x, y, transform);
   }

   static void drawIconRight(int x, int y, int transform) {
      drawIconRightSmall(x, y, 0, transform);
   }

   static void drawIconRightSmall(int x, int y, int offset, int transform) {
      spriteSheets[4].drawRegion(53, 0, 8, 13, x, y, transform);
   }

   /**
    * Draws the 11 by 7 UI part at the right edge, one pixel above the bottom.
    */
   static void drawBackIcon() {
      spriteSheets[4].drawRegion(0, 0, 11, 7, screenWidth - 11, screenHeight - 8, 0);
   }

   static void drawColoredLine(int x1, int y1, int x2, int y2, int color) {
      graphics.setColor(color);
      graphics.drawLine(x1, y1, x2, y2);
   }

   static void fillTranslucentRect(int x, int y, int width, int height, int color, int alpha) {
      // alpha ranges 0..15 and is scaled to the 0..255 ARGB alpha byte
      int argb = color | alpha * 255 / 15 << 24;
      int pixelCount = width * height;
      // A pixel array of width * height is built on each call and drawn with alpha processing on.
      int[] pixels = new int[pixelCount];

      for(int index = 0; index < pixelCount; ++index) {
         pixels[index] = argb;
      }

      graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
   }

   /**
    * Draws a frame with cut corners: straight edges stop 2 pixels short of each corner, a single
    * pixel marks each inner corner, and the inside is filled translucent at the given alpha in
    * three pieces around those pixels.
    */
   static void drawPanel(int x, int y, int width, int height, int color, int alpha) {
      int borderColor = 14724660;
      drawColoredLine(x, y + 2, x, y + height - 3, borderColor);
      drawColoredLine(x + width - 1, y + 2, x + width - 1, y + height - 3, borderColor);
      drawColoredLine(x + 2, y, x + width - 3, y, borderColor);
      drawColoredLine(x + 1, y + 1, x + 1, y + 1, borderColor);
      graphics.setColor(color);
      fillTranslucentRect(x + 2, y + 1, width - 4, 1, color, alpha);
      drawColoredLine(x + width - 2, y + 1, x + width - 2, y + 1, borderColor);
      drawColoredLine(x + 1, y + height - 2, x + 1, y + height - 2, borderColor);
      graphics.setColor(color);
      fillTranslucentRect(x + 2, y + height - 2, width - 4, 1, color, alpha);
      drawColoredLine(x + width - 2, y + height - 2, x + width - 2, y + height - 2, borderColor);
      drawColoredLine(x + 2, y + height - 1, x + width - 3, y + height - 1, borderColor);
      graphics.setColor(color);
      fillTranslucentRect(x + 1, y + 2, width - 2, height - 4, color, alpha);
   }

   /**
    * Same outline as drawPanel, but filled opaque with fillRect.
    */
   static void drawPanelPlain(int x, int y, int width, int height, int color) {
      int borderColor = 14724660;
      drawColoredLine(x, y + 2, x, y + height - 3, borderColor);
      drawColoredLine(x + width - 1, y + 2, x + width - 1, y + height - 3, borderColor);
      drawColoredLine(x + 2, y, x + width - 3, y, borderColor);
      drawColoredLine(x + 1, y + 1, x + 1, y + 1, borderColor);
      graphics.setColor(color);
      graphics.fillRect(x + 2, y + 1, width - 4, 1);
      drawColoredLine(x + width - 2, y + 1, x + width - 2, y + 1, borderColor);
      drawColoredLine(x + 1, y + height - 2, x + 1, y + height - 2, borderColor);
      graphics.setColor(color);
      graphics.fillRect(x + 2, y + height - 2, width - 4, 1);
      drawColoredLine(x + width - 2, y + height - 2, x + width - 2, y + height - 2, borderColor);
      drawColoredLine(x + 2, y + height - 1, x + width - 3, y + height - 1, borderColor);
      graphics.setColor(color);
      graphics.fillRect(x + 1, y + 2, width - 2, height - 4);
   }

   static void drawPanelDefault(int textId, int markerTextId, int color, int fontIndex, int mode) {
      drawMenuPanel(textId, markerTextId, color, fontIndex, mode, true);
   }

   /**
    * Valid after drawMenuPanel: true while the last drawn page did not reach the text's last line.
    */
   static boolean hasMorePagesLeft() {
      return hasMorePages && pageOffset + pageItemsDrawn < pageCount;
   }

   static void advancePage() {
      pageOffset += pageItemsDrawn;
   }

   /**
    * Sizes the panel to the wrapped lines left from pageOffset and places it right above the
    * 16-pixel banner row; panel texts page only when the whole text plus one line and the banner
    * exceed the screen.
    */
   static void drawMenuPanel(int textId, int markerTextId, int color, int fontIndex, int mode, boolean withLeftBanner) {
      int panelWidth = screenWidth - 8;
      setFont(1, fontIndex);
      SdkString text = getText(textId);
      short[] breaks = TextEngine.wrapText(text, null, panelWidth, (short)10);
      pageCount = breaks[0];
      int lineHeight = getFontHeight(1);
      int panelHeight = (pageCount - pageOffset) * lineHeight;
      if(markerTextId >= 0) {
         panelHeight += lineHeight;
      }

      panelHeight += 6;
      // For screenHeight 208, 12-pixel lines and 20 lines, 21 * 12 + 16 = 268 is too tall, so
      // paging starts and the height 246 is cut to 191.
      if((1 + pageCount) * lineHeight + 16 > screenHeight) {
         if(panelHeight + 16 > screenHeight) {
            panelHeight = screenHeight - 16 - 1;
         }

         hasMorePages = true;
      } else {
         hasMorePages = false;
         // A text that fits always restarts at its first line.
         pageOffset = 0;
      }

      int panelX = 1;
      int panelY = screenHeight - 16 - 1 - panelHeight;
      if(mode == 1) {
         drawPanelPlain(panelX, panelY, panelWidth + 6, panelHeight, 0);
      } else {
         drawPanel(panelX, panelY, panelWidth + 6, panelHeight, color, 8);
      }

      int textX = panelX + 1 + 2;
      int textY = panelY + 2 + 1;
      int textHeight = panelHeight - 6;
      // On the first page of a paged text one line less is given to the text; with 191 this leaves
      // 173, so 14 lines of 12 pixels are drawn.
      if(hasMorePages && pageOffset == 0) {
         textHeight -= lineHeight;
      }

      if(markerTextId >= 0) {
         setFont(1, 3);
         drawTextAt(markerTextId, textX, textY, 0);
         setFont(1, fontIndex);
         textY += lineHeight;
         textHeight -= lineHeight;
      }

      // Text is centred vertically; modes 0 and 2 also centre each line, mode 1 keeps it
      // left-aligned in font 2 on the opaque black panel.
      int flags = 512;
      if(mode == 0 || mode == 2) {
         flags |= 64;
      }

      if(mode == 1) {
         setFont(1, 2);
      }

      pageItemsDrawn = drawTextPage(text, 1, breaks, pageOffset, textX, textY, panelWidth, textHeight, flags);
      if(hasMorePages && pageItemsDrawn + pageOffset < pageCount) {
         // The ellipsis is placed at x 5 and y (pageItemsDrawn + 1) * lineHeight + 1 in screen
         // coordinates.
         drawText(ellipsisText, 5, (pageItemsDrawn + 1) * lineHeight + 1, 0);
      }

      // Mode 0 draws no banners, mode 1 draws texts 148 (when withLeftBanner) and 149, and mode 2
      // draws texts 144 and 145.
      switch(mode) {
      case 0:
         return;
      case 1:
         if(withLeftBanner) {
            drawBanner(0, 148, color, fontIndex);
         }

         drawBanner(1, 149, color, fontIndex);
         break;
      case 2:
         drawBanner(0, 144, color, fontIndex);
         drawBanner(1, 145, color, fontIndex);
      }

   }

   /**
    * Side 0 puts a 48 by 16 box at the bottom-left, any other side at the bottom-right, with the
    * text centred in it; a textId of 0 or less draws nothing.
    */
   static void drawBanner(int side, int textId, int color, int fontIndex) {
      if(textId > 0) {
         SdkString text = getText(textId);
         int x = 0;
         int y = screenHeight - 16;
         if(side != 0) {
            x = screenWidth - 48;
         }

         setFont(1, fontIndex);
         drawPanel(x, y, 48, 16, color, 8);
         drawText(text, x + 24, y + 8, 576);
      }

   }

   /**
    * Centres the image in sprite sheet slot 13 and then moves titleY by the theme's titleOffset,
    * so the lines in state 6 follow the theme.
    */
   static void centerTitle() {
      SpriteSheet title = spriteSheets[13];
      int x = screenWidth - title.width >> 1;
      titleY = screenHeight - title.height >> 1;
      title.drawRegion(0, 0, title.width, title.height, x, titleY, 0);
      titleY += currentTheme().titleOffset;
   }

   static SdkString asText(SdkString text) {
      return text;
   }

   /**
    * Kind 0 picks a menu font and kind 1 a small font, clamping too large an index to the last
    * font; other kinds only change fontKind.
    */
   static void setFont(int kind, int index) {
      fontKind = kind;
      switch(kind) {
      case 0:
         if(index >= menuFonts.length) {
            index = menuFonts.length - 1;
         }

         currentFontImage = menuFonts[index];
         fontLineHeight = menuFontHeight;
         break;
      case 1:
         if(index >= smallFonts.length) {
            index = smallFonts.length - 1;
         }

         currentFontImage = smallFonts[index];
         fontLineHeight = smallFontHeight;
      }

      TextEngine.setFont(currentFontImage);
   }

   static int getFontHeight(int kind) {
      switch(kind) {
      case 0:
         return menuFontHeight;
      case 1:
         return smallFontHeight;
      default:
         return 0;
      }
   }

   /**
    * Flag 64 centres on x and 32 right-aligns; 256 puts y at the bottom and 512 centres vertically
    * one pixel lower; e.g. a 40-wide text at x 100 with flag 64 starts at 80.
    */
   static void drawText(SdkString text, int x, int y, int flags) {
      int width = TextEngine.getTextWidth(text);
      if(flags != 0) {
         if((flags & 64) != 0) {
            x -= width >> 1;
         } else if((flags & 32) != 0) {
            x -= width - 1;
         }

         if((flags & 256) != 0) {
            y -= fontLineHeight;
         } else if((flags & 512) != 0) {
            y -= fontLineHeight >> 1;
            ++y;
         }
      }

      // The drawn horizontal extent is kept in lastTextLeft and lastTextRight for later use.
      lastTextLeft = x;
      lastTextRight = x + width;
      // Anchor 20 is TOP|LEFT, since the alignment was already applied to x and y above.
      TextEngine.drawText(text, x, y, 20);
   }

   /**
    * Text 167 is the version text made by updateVersionText, and is null until that has run.
    */
   static SdkString getText(int textId) {
      return textId == 167?versionText:TextEngine.getText(textId, null);
   }

   static SdkString getUpperText(int textId) {
      char[] chars = TextEngine.getText(textId, null).toString().toUpperCase().toCharArray();
      return new SdkString(chars, 0, chars.length);
   }

   static void drawTextAt(int textId, int x, int y, int flags) {
      drawText(getText(textId), x, y, flags);
   }

   /**
    * Effect 3 applies to this one draw only; finally restores effect 0 even if drawing throws, and
    * the text is drawn one line lower.
    */
   public static void drawTextHighlighted(SdkString text, int x, int y, int flags) {
      TextEngine.setTextEffect(3);

      try {
         drawText(text, x, y + fontLineHeight, flags);
      } finally {
         TextEngine.setTextEffect(0);
      }

   }

   /**
    * Draws the lines that fit in height starting at startLine and returns their count; with 10
    * lines, startLine 6 and room for 5, it draws 4.
    */
   static int drawTextPage(SdkString text, int style, short[] breaks, int startLine, int x, int y, int width, int height, int flags) {
      if(breaks == null) {
         breaks = TextEngine.wrapText(text, null, width, (short)10);
      }

      // breaks[0] holds the line count, followed by the start offset of each line
      short lineTotal = breaks[0];
      int linesFit = height / fontLineHeight;
      int linesToDraw = startLine + linesFit <= lineTotal?linesFit:lineTotal - startLine;
      // Flag 512 centres the drawn lines in the height and 256 puts them at its bottom; per line,
      // 64 centres and 32 right-aligns within width.
      if((flags & 512) != 0) {
         y += height - linesToDraw * fontLineHeight >> 1;
      } else if((flags & 256) != 0) {
         y += height - linesToDraw * fontLineHeight;
      }

      for(int line = startLine; line < startLine + linesToDraw; ++line) {
         short lineStart = breaks[line + 1];
         int lineLength = breaks[line + 2] - breaks[line + 1];
         int lineX = x;
         int lineWidth = TextEngine.getSubstringWidth(text, lineStart, lineLength);
         if((flags & 64) != 0) {
            lineX += width - lineWidth >> 1;
         } else if((flags & 32) != 0) {
            lineX += width - lineWidth;
         }

         TextEngine.drawSubstring(text, lineStart, lineLength, lineX, y, 20);
         y += fontLineHeight;
      }

      return linesToDraw;
   }

   static int measureText(SdkString word, int table) {
      return textMeasurer.measure(word, table);
   }

   /**
    * withTutorial false restores the saved variant values; withTutorial true starts from defaults
    * and sets replayAfterTutorial when coming from the intro state 9.
    */
   static void openScreen(int gameType, boolean withTutorial) {
      currentScreen = null;
      cardTable.openScreen(-1);
      currentScreen = new SolitaireGame(gameType);
      if(!withTutorial) {
         currentScreen.stockMode = savedStockMode;
         currentScreen.stockMode2 = savedStockMode2;
         currentScreen.gameOption = savedGameOption;
      } else {
         currentScreen.stockMode = 0;
         currentScreen.stockMode2 = 0;
         currentScreen.gameOption = 1;
         replayAfterTutorial = state == 9;
      }

      currentScreen.startGame(withTutorial);
      clearPendingScreen();
      onMenuAction(currentTheme().musicId);
      setState(4);
   }

   /**
    * pendingScreenId must be a valid game type here; the game is restored with restartGame rather
    * than dealt with startGame.
    */
   static void openSavedScreen() {
      currentScreen = null;
      cardTable.openScreen(-1);
      currentScreen = new SolitaireGame(pendingScreenId);
      currentScreen.restartGame();
      clearPendingScreen();
      onMenuAction(currentTheme().musicId);
      setState(4);
   }

   static void clearPendingScreen() {
      pendingScreenId = -1;
   }

   /**
    * True only while a game exists and is neither completed nor showing messages.
    */
   static boolean isPlaying() {
      return currentScreen != null && !currentScreen.completed && !currentScreen.hasMessages();
   }

   /**
    * introShown is kept, so intros stay skipped after a stats reset.
    */
   static void resetCardStats() {
      for(int index = 0; index < 12; ++index) {
         bestTimes[index] = 0;
         bestScores[index] = 0;
      }

   }

   /**
    * Every line starting with THEME begins a theme named by the rest of the line, and Theme.load
    * reads its settings from the following lines.
    */
   static void loadThemes() {
      ThemeLoader loader = new ThemeLoader();
      loader.open(new SdkString("themes.game"));
      themeCount = 0;

      while(!loader.atEnd()) {
         loader.nextLine();
         if(loader.accept(new SdkString("THEME"))) {
            Theme theme = new Theme(loader.readText());
            theme.load(loader);
            themes[themeCount++] = theme;
         }
      }

      // themeIndex may equal themeCount, the random choice, but no more.
      if(themeIndex > themeCount) {
         themeIndex = themeCount;
      }

      // The theme menu gets item 135 per theme plus a final 136 for random, e.g. {135, 135, 135,
      // 135, 136} for four themes.
      cardTable.screenItems[21] = new int[themeCount + 1];

      for(int index = 0; index < themeCount; ++index) {
         cardTable.screenItems[21][index] = 135;
      }

      cardTable.screenItems[21][themeCount] = 136;
      selectTheme(true);
   }

   static void selectTheme(boolean reset) {
      int previousIndex = currentThemeIndex;
      // a theme index equal to the theme count picks a random theme
      currentThemeIndex = themeIndex < themeCount?themeIndex:GameUtil.random(0, themeCount - 1);
      if(themeIndex == themeCount && currentThemeIndex == previousIndex) {
         ++currentThemeIndex;
         currentThemeIndex %= themeCount;
      }

      themes[currentThemeIndex].apply(currentThemeIndex, previousIndex, reset);
   }

   /**
    * Needs a prior selectTheme, because currentThemeIndex starts at -1.
    */
   public static Theme currentTheme() {
      return themes[currentThemeIndex];
   }

   /**
    * The template must contain '~'; a template "v~" gives "v1.0.0" when the version property is
    * missing.
    */
   public static void updateVersionText() {
      SdkString template = TextEngine.getText(167, null);
      String version = midlet.getAppProperty("MIDlet-Version");
      if(version == null) {
         version = "1.0.0";
      }

      // the '~' in the template is replaced by the version
      versionText = new SdkString(template.getLength() + version.length(), 0);
      int tildeIndex = template.indexOf(new SdkString("~"), 0);
      versionText.append2(template.substring(0, tildeIndex));
      versionText.appendString(version);
      versionText.append2(template.substring(tildeIndex + 1, template.getLength()));
   }

   /**
    * Horizontal extent of the text drawn last by drawText.
    */
   static int lastTextLeft;
   static int lastTextRight;
   /**
    * The array order is the font index for setFont; small font 3 is read from the yellow image.
    */
   String[] menuFontFiles = {"fontmenu_black.png", "fontmenu_red.png", "fontmenu_white.png"};
   String[] smallFontFiles = {"fontsmall_black.png", "fontsmall_red.png", "fontsmall_white.png", "fontsmall_yellow.png"};
   /**
    * Index of the language highlighted in the menu and passed to TextEngine.setLanguage.
    */
   public static int selectedLanguage = -1;
   public static int languageCount;
   /**
    * True when the stored language was valid, so the language menu is skipped.
    */
   private boolean languageSaved = false;
   private SdkString emptyText = new SdkString();
   /**
    * Paging state shared by drawMenuPanel, hasMorePagesLeft and advancePage; pageOffset is the
    * first line shown.
    */
   private static short pageCount;
   private static boolean hasMorePages = false;
   private static int pageOffset = 0;
   private static int pageItemsDrawn = 0;
   private static SdkString ellipsisText = new SdkString("...");
   /**
    * Set once the first state-12 frame has loaded languages and fonts.
    */
   private static boolean initialized = false;
}
