import static org.junit.Assert.*;
import org.junit.Test;

public class WaspTest extends Cards
{
  @Test
  public void dealSuitBuildingEmptyPilesAndTheStock() throws Exception
  {
    start(5);
    assertEquals(3, pile(2, 0).size);
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 7; j++) assertEquals(i > 3 || j > 2, PickRule.isFaceUp(pile(4, i).pegs[j]));
    lay(4, 4, 6, "8H", "2C");
    lay(4, 5, 6, "9H");
    lay(4, 3, 6, "9D");
    move(4, 4, 0, 4, 5);
    assertEquals("by suit, with the cards on it", 3, pile(4, 5).size);
    move(4, 5, 1, 4, 3);
    assertEquals("another suit refused", "9D", top(4, 3));
    lay(4, 2, 6);
    move(4, 5, 2, 4, 2);
    assertEquals("an empty pile takes any card", "2C", top(4, 2));
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(0, pile(2, 0).size);
    assertEquals(2, pile(4, 2).size);
    assertEquals(8, pile(4, 0).size);
  }
}
