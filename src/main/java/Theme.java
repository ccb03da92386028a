/**
 * One THEME entry of themes.game: its sheets, colours, offsets and sound ids.
 *
 * <h3>Format</h3>
 * <pre>
 *   THEME name
 *   SHEET index file     # CardGame.spriteSheets[index] is "/mgi" + file + ".png"
 *   ICON row             # the theme's preview card (a row of allcards)
 *   LAYOUT n             # 4: main-menu backdrop from sheet 15
 *   TEXTCOLOR n          # small-font index of the win screen: 0 black, 1 red, 2 white, 3 yellow
 *   TITLEOFFSET n        # pixels from the win title's top to its text
 *   MUSIC id  MENUMUSIC id  WIN id  LOSE id   # sound ids
 *   END
 * </pre>
 */
class Theme
{
  SdkString name;
  /**
   * A SHEET index must be in 0..15.
   */
  String[] sheets = new String[16];
  int icon;
  int layoutStyle;
  int textColor;
  int titleOffset;
  int musicId;
  int menuMusicId;
  int winSoundId;
  int loseSoundId;

  Theme(SdkString name)
  {
    this.name = name;
  }

  /**
   * Reads the rest of the entry, up to END.
   */
  void load(ThemeLoader loader)
  {
    // END or the end of the data ends the entry.
    while (!loader.atEnd() && !loader.accept(new SdkString("END")))
    {
      String key = loader.readText().toString();
      if (key.equals("SHEET"))
      {
        // SHEET is the only key with two values: an index and a file name.
        int index = loader.readInt();
        sheets[index] = loader.readText().toString();
        continue;
      }
      // Every other key, even an unknown one, takes one integer; a non-numeric value throws
      // NumberFormatException.
      int value = loader.readInt();
      if (key.equals("ICON")) icon = value;
      else if (key.equals("LAYOUT")) layoutStyle = value;
      else if (key.equals("TEXTCOLOR")) textColor = value;
      else if (key.equals("TITLEOFFSET")) titleOffset = value;
      else if (key.equals("MUSIC")) musicId = value;
      else if (key.equals("MENUMUSIC")) menuMusicId = value;
      else if (key.equals("WIN")) winSoundId = value;
      else if (key.equals("LOSE")) loseSoundId = value;
    }
  }

  /**
   * Makes this theme current: loads its sheets. reset is false when the options return to the
   * pause menu, whose backdrop is then drawn again; on the main menu the theme's music starts.
   */
  void apply(int index, int previousIndex, boolean reset)
  {
    for (int i = 0; i < sheets.length; i++)
    {
      // Only the sheets this theme names are replaced; the other slots keep what they held.
      if (sheets[i] != null) CardGame.spriteSheets[i] = GameUtil.loadSpriteSheet(sheets[i]);
    }
    if (!reset && CardGame.currentScreen != null && MenuScreen.screenId != -1)
    {
      CardGame.cardTable.drawBackground();
    }
    // The music restarts only in state 3 and only when the theme really changed.
    if (reset && CardGame.state == 3 && index != previousIndex)
    {
      CardGame.onMenuAction(musicId);
    }
  }

  /**
   * Called on the outgoing theme before the next is applied: frees its sheets.
   */
  void releaseSheets()
  {
    for (int i = 0; i < sheets.length; i++)
    {
      // Only the slots this theme set are cleared.
      if (sheets[i] != null) CardGame.spriteSheets[i] = null;
    }
  }

  int getIcon()
  {
    return icon;
  }
}
