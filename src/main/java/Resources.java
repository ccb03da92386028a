/**
 * The full-version check. It answers false in every run.
 */
class Resources
{
  static int mode;

  static boolean isFullVersion()
  {
    return false;
  }

  /**
   * A second back request of the menus; nothing asks for one, so it is always false.
   */
  static boolean isBackRequested()
  {
    return false;
  }

  /**
   * The full version's extra main-menu item: reloads the text banks of the current language.
   */
  static void reload()
  {
    // Both text banks are reloaded, one after the other, in the current language.
    TextEngine.loadTextBank(1);
    TextEngine.loadTextBank(2);
  }
}
