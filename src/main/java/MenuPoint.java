/**
 * A point of the main menu: an item's anchor, or the vector from one point to another.
 */
class MenuPoint
{
  int x;
  int y;

  MenuPoint(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * The vector from (x1, y1) to (x2, y2): the direction a main-menu item slides out in and pops up
   * along, in 1/256 px per unit.
   */
  MenuPoint(int x1, int y1, int x2, int y2)
  {
    // E.g. from (10, 20) to (40, 5) gives (30, -15).
    this(x2 - x1, y2 - y1);
  }
}
