/*
 * Tests run in name order on one game, each starting where the last left off. They cover the deal,
 * dropping by alternating colour and one rank down, an empty pile taking only a king, foundations
 * reached by double fire and by holding DOWN, and undo of moves and flips. Also covered are the
 * suggested move, the draw-three and Vegas options changed through the pause menu, the pause menu
 * after an interrupt, a loss with a fresh deal, and a finished win. The helpers place the cursor,
 * walk menus and pick pause menu items.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Klondike from the menu, on deals the program makes; positions are arranged from the dealt cards. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KlondikeTest extends Cards
{
  /** Empties the pile onto the stock, face down */
  static void empty(int col, int row)
  {
    // Each card is set to state 0, the value the deal check reads as face down.
    while (pile(col, row).size > 0) { Peg p = pile(col, row).pop(); p.state = 0; pile(2, 0).push(p); }
  }

  /** The cursor to that pile (as the arrows leave it), then fire */
  static void fireAt(int col, int row)
  {
    g().cursorCol = col;
    g().cursorRow = row;
    g().cursorIndex = -1;
    // moveSelection follows the three fields so the selection matches them before FIRE; index -1
    // stands for the pile's top card, as in move elsewhere.
    g().moveSelection(col, row, -1);
    key(Emu.FIRE);
  }

  static void menu(int down)
  {
    // The 15 frames on either side let the menu settle, so the DOWN presses count from its first
    // item and the next screen is up on return.
    Emu.frames(15);
    Emu.press(Emu.DOWN, down);
    Emu.press(Emu.FIRE);
    Emu.frames(15);
  }

  static void toGame(int type)
  {
    Emu.state(3);
    // From the main menu (state 3), menu(0) opens Play, menu(1) takes its second item, the game
    // list, and menu(type) picks the game by its place among the twelve.
    menu(0);
    menu(1);
    menu(type);
    Emu.state(9);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(4);
    settle();
  }

  @Test
  public void a_dealPickDropAndRefuse() throws Exception
  {
    Emu.start();
    // The three presses take the program from state 12 on to the main menu state that toGame waits
    // for.
    Emu.state(12);
    Emu.press(Emu.SOFT_LEFT);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.press(Emu.FIRE);
    toGame(0);
    for (int i = 0; i < 7; i++)
    {
      assertEquals(i + 1, pile(4, i).size);
      for (int j = 0; j <= i; j++) assertEquals(j == i, pile(4, i).pegs[j].state != 0);
    }
    // 24 = 52 - 28, the 1 + 2 + ... + 7 cards dealt to the tableau.
    assertEquals(24, pile(2, 0).size);
    Emu.press(Emu.RIGHT);
    assertEquals(1, g().cursorRow);
    put(4, 0, "8H");
    put(4, 1, "9S");
    put(4, 2, "9H");
    fireAt(4, 0);
    assertEquals(1, g().heldCards.size);
    fireAt(4, 2);
    assertEquals("same colour refused", "8H", top(4, 0));
    fireAt(4, 0);
    fireAt(4, 1);
    assertEquals("8H", top(4, 1));
    empty(4, 0);
    Emu.press(Emu.UP);
    g().cursorRow = 1;
    // size - 2 points at 9S under 8H on pile 1, so FIRE lifts both.
    g().cursorIndex = pile(4, 1).size - 2;
    settle();
    Emu.press(Emu.FIRE);
    assertEquals("a face-up run is picked", 2, g().heldCards.size);
    fireAt(4, 0);
    assertEquals("only a king fills an empty pile", 0, pile(4, 0).size);
    put(4, 6, "KD");
    fireAt(4, 6);
    fireAt(4, 0);
    assertEquals("KD", top(4, 0));
  }

  @Test
  public void b_foundationsDoubleFireHoldAndUndo()
  {
    put(4, 3, "2S");
    put(4, 3, "AS");
    fireAt(4, 3);
    // fireAt already picked AS from pile 3; this second FIRE, with the cursor unmoved, is the
    // double fire.
    Emu.press(Emu.FIRE);
    settle();
    assertEquals("double fire sends the ace up", "AS", top(0, 0));
    put(4, 4, "2H");
    fireAt(4, 4);
    fireAt(0, 0);
    assertEquals("hearts don't follow spades", "AS", top(0, 0));
    put(4, 4, "3S");
    fireAt(4, 4);
    fireAt(0, 0);
    assertEquals("3S skips 2S: refused", "AS", top(0, 0));
    for (String c : new String[] {"-4S", "-AH", "-AC", "-AD"}) put(2, 0, c);
    at(4, 3, -1);
    settle();
    Emu.hold(Emu.DOWN, 25);
    settle();
    assertEquals("holding down sweeps 2S and 3S up", "3S", top(0, 0));
    key(Emu.UNDO);
    assertEquals("2S", top(0, 0));
    assertEquals("3S", top(4, 4));
  }

  @Test
  public void c_undoOfAFlipAndTheSuggestedMove()
  {
    empty(4, 5);
    put(4, 5, "-4C");
    put(4, 5, "6H");
    put(4, 6, "7C");
    fireAt(4, 5);
    fireAt(4, 6);
    assertEquals("6H", top(4, 6));
    assertTrue("the uncovered card turns up", PickRule.isFaceUp(pile(4, 5).top()));
    key(Emu.UNDO);
    assertEquals("6H", top(4, 5));
    assertFalse(PickRule.isFaceUp(pile(4, 5).pegs[0]));
    put(4, 0, "AD");
    key(Emu.HINT);
    // AD lay on the KD left on pile 0 by the first test; the hinted move takes it away and leaves
    // KD on top.
    assertEquals("the suggested move sends AD up", "KD", top(4, 0));
  }

  /** The pause menu: right soft, then the item (Continue, Options, Help, Restart, Main menu, Exit) */
  static void pause(int item)
  {
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    assertEquals(6, MenuScreen.screenId);
    menu(item);
  }

  /** Options > Klondike to the value (0 Draw 1, 1 Draw 3, 2 Vegas), back, and Restart, Yes */
  static void klondikeOption(int value)
  {
    pause(1);
    assertEquals(3, MenuScreen.screenId);
    // Three DOWNs from the first options row reach the Klondike row.
    Emu.press(Emu.DOWN, 3);
    while (CardGame.savedStockMode != value) Emu.press(Emu.RIGHT);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    // Back on the pause menu the selection is still on Options (1), so two DOWNs reach Restart
    // (3); screen 11 asks, and item 0 answers Yes.
    menu(2);
    assertEquals(11, MenuScreen.screenId);
    menu(0);
    Emu.state(4);
    settle();
  }

  @Test
  public void d_drawThreeAndTheWasteTurnsOver()
  {
    klondikeOption(1);
    assertEquals(24, pile(2, 0).size);
    fireAt(2, 0);
    assertEquals(3, pile(1, 0).size);
    // Eight turns of three take all 24 to the waste; the next FIRE on the empty stock turns the
    // waste back.
    for (int i = 0; i < 7; i++) fireAt(2, 0);
    assertEquals(24, pile(1, 0).size);
    fireAt(2, 0);
    assertEquals("the waste turns over", 24, pile(2, 0).size);
    key(Emu.UNDO);
    assertEquals(24, pile(1, 0).size);
  }

  @Test
  public void e_vegasDealsOnePass()
  {
    klondikeOption(2);
    put(4, 0, "AS"); // a move left after the pass: without it about one deal in 18 has none and is lost
    int n = pile(2, 0).size;
    // n + 1 fires: n turn one card each, and the last finds the stock empty and, in Vegas, does
    // not turn the waste over.
    for (int i = 0; i <= n; i++) fireAt(2, 0);
    assertEquals(n, pile(1, 0).size);
    assertEquals(0, pile(2, 0).size);
  }

  @Test
  public void f_pauseMenuContinueAfterAnInterruptHelpAndMainMenu()
  {
    SolitaireGame game = g();
    pause(0);
    assertEquals(-1, MenuScreen.screenId);
    CMIDlet.instance.pauseApp();
    CMIDlet.instance.startApp();
    assertEquals("an interrupt opens the pause menu", 6, MenuScreen.screenId);
    menu(0);
    Emu.frames(10);
    assertEquals("one Continue returns to the game", -1, MenuScreen.screenId);
    pause(2);
    assertEquals("help", 4, MenuScreen.screenId);
    Emu.press(Emu.SOFT_RIGHT);
    // From Help (2), menu(2) goes two down to Main menu (4).
    menu(2);
    assertEquals("return to the main menu?", 8, MenuScreen.screenId);
    menu(0);
    Emu.state(3);
    menu(0);
    assertEquals("Play offers Continue", 131, CardGame.cardTable.items[0]);
    menu(0);
    Emu.state(4);
    assertSame(game, g());
  }

  @Test
  public void g_noMoveLeftLosesAndOffersANewDeal()
  {
    SolitaireGame game = g();
    jam("2S");
    lost();
    // After the loss a new game object is dealt; pile 6 again holds 7 cards.
    assertNotSame(game, g());
    assertEquals(7, pile(4, 6).size);
  }

  @Test
  public void h_allFaceUpFinishesByItselfToTheWin()
  {
    settle();
    for (int s = 0; s < 4; s++)
      for (int r = 0; r < 13; r++) put(r < 11 ? 0 : 4, s, "A23456789TJQK".charAt(r < 11 ? r : 23 - r) + "" + "SHCD".charAt(s));
    Emu.state(10);
    Emu.press(Emu.SOFT_LEFT);
    // The finishing moves run over frames, so the loop waits in blocks of 100 frames, at most
    // 1000, and stops once the state leaves 4.
    for (int i = 0; i < 10 && CardGame.state == 4; i++) Emu.frames(100);
    assertEquals(6, CardGame.state);
    assertEquals(1, CardGame.bestScores[0]);
    assertEquals(g().elapsedTime, CardGame.bestTimes[0]);
    Emu.press(Emu.FIRE);
    Emu.state(3);
  }
}
