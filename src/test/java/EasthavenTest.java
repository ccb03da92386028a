import static org.junit.Assert.*;
import org.junit.Test;

public class EasthavenTest extends Cards
{
  @Test
  public void dealRunMovesAndTheStockDealsOntoEveryPile() throws Exception
  {
    start(10);
    assertEquals(31, pile(2, 0).size);
    for (int i = 0; i < 7; i++)
    {
      assertEquals(3, pile(4, i).size);
      for (int j = 0; j < 3; j++) assertEquals(j == 2, PickRule.isFaceUp(pile(4, i).pegs[j]));
    }
    lay(4, 0, 6, "-4C", "8S", "7H", "6C");
    lay(4, 1, 6, "9D");
    lay(4, 2, 6, "9H", "5S");
    lay(4, 3, 6, "TS");
    move(4, 2, 0, 4, 3);
    assertEquals("not a run", "TS", top(4, 3));
    move(4, 0, 1, 4, 1);
    assertEquals("6C", top(4, 1));
    assertTrue(PickRule.isFaceUp(pile(4, 0).top()));
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(24, pile(2, 0).size);
    assertEquals(5, pile(4, 1).size);
    assertTrue(PickRule.isFaceUp(pile(4, 6).top()));
    key(Emu.UNDO);
    assertEquals(31, pile(2, 0).size);
    assertEquals("6C", top(4, 1));
  }
}
