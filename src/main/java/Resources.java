/**
 * The full-version check. It answers false in every run; only a test may set it.
 */
class Resources
{
  static int mode;
  private static boolean fullVersion;

  static boolean isFullVersion()
  {
    return fullVersion;
  }

  /** For tests only: nothing in the program calls it. */
  static void setFullVersion(boolean full)
  {
    fullVersion = full;
  }

  /**
   * A second back request of the menus; nothing asks for one, so it is always false.
   */
  static boolean isMuted()
  {
    return false;
  }

  /**
   * The full version's extra main-menu item: reloads the text banks of the current language.
   */
  static void reload()
  {
    if (!isFullVersion()) return;
    TextEngine.loadTextBank(1);
    TextEngine.loadTextBank(2);
  }
}
