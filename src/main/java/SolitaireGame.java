/*
 * Runs one solitaire board. The constructor builds the sections and move list from a "<name>.def"
 * layout file, and startGame then shuffles, optionally loads a tutorial and sets up the round.
 * Each update tick lays out the sections, advances the cards and steers the cursor sprite toward
 * the selected pile. Once nothing is moving, the tick does one thing in this order: runs one
 * pending action, advances a tutorial message, rebuilds the temporary action list when dirty, or
 * handles input. Three preallocated Action pools are shared: the pendingActions FIFO, the
 * temporary actions list and the capped undo stack. render draws the static board into boardImage,
 * and paint blits that image and then draws the moving cards, timer, score and held cards over it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SolitaireGame
{
  /**
   * Fills the fixed pools: 20 moves, 150 pending actions, 150 temporary actions and 128 undo
   * entries. The queue methods overwrite these Action objects in place instead of allocating. Game
   * types 4 and 7 set CardGame.gameSpeed to 1; all others set it to 5. The layout is loaded before
   * the board image and cursor sprite are created.
   */
  SolitaireGame(int game)
  {
    for (int i = 0; i < moves.length; i++) moves[i] = new Move();
    messages = new Message[20];
    pendingActions = new Action[150];
    for (int i = 0; i < pendingActions.length; i++) pendingActions[i] = new Action();
    actions = new Action[150];
    for (int i = 0; i < actions.length; i++) actions[i] = new Action();
    actionStack = new Action[128];
    for (int i = 0; i < actionStack.length; i++) actionStack[i] = new Action();
    heldCards = new Slot();
    backupCards = new Slot();
    maxPileY = CardGame.screenHeight;
    moveCount = 0;
    pendingHead = 0;
    pendingTail = 0;
    stackCount = 0;
    CardGame.gameSpeed = 5;
    if (game == 4 || game == 7) CardGame.gameSpeed = 1;
    gameType = game;
    loadLayout(game);
    try
    {
      boardImage = Image.createImage(CardGame.screenWidth, CardGame.screenHeight);
    }
    catch (Exception e)
    {
    }

    animator = new Sprite(1);

    cursorCol = -1;
    cursorRow = -1;
    cursorIndex = -1;
    messageCount = 0;
    messageIndex = 0;
    finished = false;
    completed = false;
    lastTapTime = -1;
    keyHoldState = 0;
  }



  SdkString getGameName(int type)
  {
    switch (type)
    {
    case 0:
      return new SdkString("klondike");
    case 1:
      return new SdkString("pyramid");
    case 2:
      return new SdkString("yukon");
    case 3:
      return new SdkString("golf");
    case 4:
      return new SdkString("freecell");
    case 5:
      return new SdkString("wasp");
    case 6:
      return new SdkString("peaks");
    case 7:
      return new SdkString("canfield");
    case 8:
      return new SdkString("spider");
    case 9:
      return new SdkString("eliminator");
    case 10:
      return new SdkString("easthaven");
    case 11:
      return new SdkString("baker");
    }
    return null;
  }



  void loadLayout(int game)
  {
    Section section = null;
    ThemeLoader loader = new ThemeLoader();
    // The layout is read from "<game name>.def". Inside a MOVES block, Move entries are parsed
    // until the closing "}", and moveCount restarts at 0 for each block.
    loader.open(new SdkString(getGameName(game).toString() + ".def"));
    while (!loader.atEnd())
    {
      loader.nextLine();
      if (loader.accept(new SdkString("MOVES")))
      {
        loader.expect(new SdkString("{"), true);
        moveCount = 0;
        while (!loader.accept(new SdkString("}")))
        {
          moves[moveCount++].parse(this, loader);
        }
      }
      if (loader.accept(new SdkString("GROUP")))
      {
        // The group token selects the section class. The section's index decides its slot in
        // columns, so a later group with the same index replaces the earlier one.
        switch (CardGame.measureText(loader.readText(), 0))
        {
        case 0:
          section = new Stock();
          break;
        case 1:
          section = new Tableau();
          break;
        case 2:
          section = new Deck();
          break;
        case 3:
          section = new ReserveRule();
          break;
        case 4:
          section = new Waste();
          break;
        case 5:
          section = new Reserve();
          break;
        case 6:
          section = new Cells();
          break;
        case 7:
          section = new Bank();
        }
        section.board = this;
        section.parse(loader);
        columns[section.index] = section;
      }
    }
  }

  void startGame(boolean withTutorial)
  {
    // The shuffle comes before the tutorial because loadTutorial swaps fixed cards into the
    // shuffled deck. The sections are reset only after that, so they are dealt from the final
    // order.
    deck.shuffle(gameType);
    if (withTutorial) loadTutorial();
    for (int i = 0; i < columns.length; i++)
      if (columns[i] != null) columns[i].reset();
    switch (gameType)
    {
    case 1:
    case 6:
      // Types 1 and 6 start on the bottom row of section 5. The others start at column 4, row 0,
      // and keep cursorIndex as it was, which is -1 after construction.
      cursorCol = 5;
      cursorRow = (columns[5].slotCount - 1);
      cursorIndex = 0;
      break;
    default:
      cursorCol = 4;
      cursorRow = 0;
    }
    setupRound();
  }

  void setupRound()
  {
    if (gameType == 0)
    {
      // stockMode 1 draws three cards per round, and any other value draws one.
      cardsPerRound = (stockMode == 1 ? 3 : 1);
      // Mode 2 clears the deck limit and moves four columns down 10 pixels. Each call adds another
      // 10; it runs once per game, from startGame or restartGame on a new SolitaireGame.
      if (stockMode == 2)
      {
        ((Deck)columns[2]).limit = 0;
        columns[2].y += 10;
        columns[2].layout();
        columns[1].y += 10;
        columns[1].layout();
        columns[0].y += 10;
        columns[0].layout();
        columns[4].y += 10;
        columns[4].layout();
      }
    }
    if (gameType == 7)
      cardsPerRound = (stockMode2 == 1 ? 3 : 1);
    if (columns[1] != null)
      ((Tableau)columns[1]).refreshSlots();
    // When no tutorial messages are loaded, the deck reserves 36 cards for types 1, 3 and 6 and 72
    // for type 9.
    if (!hasMessages())
    {
      if ((gameType == 1) || (gameType == 3) || (gameType == 6)) deck.reserve(36);
      if (gameType == 9) deck.reserve(72);
    }
    // moveSelection snaps the sprite straight onto the cursor. Timer state 3 then keeps
    // stepAnimation waiting until no card is animating, and updateDrag hides the cursor while it
    // is in that state.
    moveSelection(cursorCol, cursorRow, cursorIndex);
    stateStep = 0;
    phaseStep = 0;
    animator.timer = 3;
    markDirty();
    render();
  }

  /**
   * Deals the next n cards of the deck onto pile slot of section column, face down.
   */
  void place(int column, int slot, int n)
  {
    // Dealing stops early when the deck runs out, so fewer than n cards may land. Each card
    // records its destination in fromCol and fromRow, which drops and undo use later.
    for (int i = 0; i < n && deck.next < deck.size; i++)
    {
      Peg peg = deck.pegs[deck.next++];
      peg.state = 0;
      peg.fromCol = column;
      peg.fromRow = slot;
      columns[column].slots[slot].push(peg);
    }
  }

  void restartGame()
  {
    // The overlay restores the saved game state before setupRound repositions the cursor and
    // redraws the board.
    CardGame.overlay.restoreGame();
    setupRound();
  }

  void moveSelection(int col, int row, int index)
  {
    // Unlike update, which only changes the sprite's target so that it glides, this sets both the
    // position and the target, so the cursor jumps. Speed 64 is the fast value that queued action
    // type 7 also restores.
    columns[col].moveTo(row, index, animator.targetX, animator.targetY);
    animator.x = (animator.targetX = columns[col].lastX);
    animator.y = (animator.targetY = columns[col].lastY);
    animator.speed = 64;
  }

  boolean isIdle()
  {
    // The board counts as idle only when no card is animating, the sprite sits on its target and
    // the pending queue is empty.
    for (int i = 0; i < deck.size; i++)
    {
      if (deck.pegs[i].isAnimating()) return false;
    }
    if ((animator.x != animator.targetX) || (animator.y != animator.targetY) || (pendingHead < pendingTail))
    {
      return false;
    }
    return true;
  }



  void update(int delta)
  {
    checkDebugWin();
    // elapsedTime is the time played. It feeds the timer display, the 300-unit key hold and the
    // 400-unit double tap, and a lower value is a better result.
    elapsedTime += delta;
    // Layout and adjust run on every tick for every section before any card moves, so the pile
    // positions reflect the latest slot contents.
    for (int i = 0; i < columns.length; i++)
      if (columns[i] != null)
      {
        columns[i].layout();
        columns[i].adjust(maxPileY);
      }
    boolean isAnimating = false;
    for (int i = 0; i < deck.size; i++) {
      Peg peg = deck.pegs[i];
      peg.update(delta);
      if (peg.isAnimating())
      {
        isAnimating = true;
        markDirty();
      }
    }
    // phaseStep becomes 1 on the first tick after setupRound. Until then, paint draws only the
    // sections and skips the timer, score and held cards.
    phaseStep = 1;
    columns[cursorCol].moveTo(cursorRow, cursorIndex, animator.targetX, animator.targetY);
    animator.targetX = columns[cursorCol].lastX;
    animator.targetY = columns[cursorCol].lastY;
    // Nothing below this runs unless stepAnimation returns true. The early return after it also
    // holds everything back while any card is still moving.
    if (stepAnimation(delta, isAnimating))
    {
      if (isAnimating) return;
      if (pendingHead < pendingTail)
      {
        // Only one pending action runs per tick. applyAction returns false only for a type 10 wait
        // whose arg1 time has not yet passed, so the head stays on that entry until the wait ends.
        if (applyAction(pendingActions[pendingHead], delta))
        {
          pendingHead++;
          if (pendingHead == pendingTail) markDirty();
        }
        return;
      }
      // With the queue drained, both indices go back to 0, so the next batch of queued actions
      // fills the array from the start again.
      pendingHead = (pendingTail = 0);
      if (messageIndex < messageCount)
      {
        if (messages[messageIndex].advance(delta)) messageIndex++;
        return;
      }
      // Being here means every tutorial message has been shown. The intro is marked as seen, and
      // the game switches to state 7.
      if (hasMessages())
      {
        CardGame.introShown[gameType] = true;
        CardGame.setState(7);
        return;
      }
      if (dirty)
      {
        dirty = false;
        // Replaying the moves rebuilds the temporary action list, which handleInput then checks
        // for a loss, an auto-finish or a commit.
        replayMoves();
      }

      if (!finished) handleInput();
    }
  }

  void updateColumns(int phase)
  {
    // Each section animates in the given phase. paint calls this with 0 and then 1, so the
    // tutorial's drawBefore layer falls between the two.
    for (int i = 0; i < columns.length; i++)
    {
      Section column = columns[i];
      if (column != null) {
        column.animate(phase);
      }
    }
  }



  void render()
  {
    Graphics saved = CardGame.graphics;
    // Drawing is redirected into the off-screen board image and then pointed back at the saved
    // Graphics, so later drawing goes to the screen again.
    CardGame.graphics = boardImage.getGraphics();
    CardGame.spriteSheets[5].draw();
    SpriteSheet sprite = CardGame.spriteSheets[6];
    // Sheet 6 holds 12 equal rows, one per game type in reverse order. Type 0 uses row 11 and type
    // 11 uses row 0. The row is centred horizontally, and its bottom edge sits 24 pixels above the
    // screen's bottom.
    int rowHeight = sprite.height / 12;
    sprite.drawRegion(0, rowHeight * (11 - gameType), sprite.width, rowHeight, CardGame.screenWidth - sprite.width >> 1, CardGame.screenHeight - rowHeight - 4 - 20, 0);
    for (int i = 0; i < columns.length; i++)
    {
      Section column = columns[i];
      if (column != null) column.draw();
    }
    if (!hasMessages()) drawButtons();
    CardGame.graphics = saved;
  }

  void drawButtons()
  {
    if (gameType == 9)
    {
      // Game type 9 draws this panel lower, at y 53, and the others draw it at the top-left
      // corner. stockMode 2 in type 0 adds a second panel at the top-right.
      CardGame.drawPanel(0, 53, 48, 16, 0, 6);
    } else
    {
      CardGame.drawPanel(0, 0, 48, 16, 0, 6);
    }
    if ((gameType == 0) && (stockMode == 2))
    {
      CardGame.drawPanel(CardGame.screenWidth - 48, 0, 48, 16, 0, 6);
    }
  }



  void paint()
  {
    for (int i = 0; i < deck.size; i++)
    {
      Peg peg = deck.pegs[i];
      // A held (snapped) card gets steps 2. A moving card or one in state 2 gets 1, and any other
      // card gets 0. Before the first update (phaseStep 0), every card that is not held gets 0.
      if ((phaseStep == 0) && (!peg.snapped)) {
        peg.steps = 0;
      } else if (peg.snapped)
      {
        peg.steps = 2;
      } else {
        if ((peg.isAnimating()) || (peg.state == 2)) {
          peg.steps = 1;
        }
        else peg.steps = 0;
      }
    }
    // Anchor 20 is TOP|LEFT, so the whole pre-rendered board covers the screen from its origin.
    CardGame.graphics.drawImage(boardImage, 0, 0, 20);
    if (columns[2] != null)
    {
      ((Deck)columns[2]).drawHighlight();
    }



    updateColumns(0);




    if (messageIndex < messageCount) messages[messageIndex].drawBefore();
    updateColumns(1);
    if (phaseStep != 1) return;
    updateDrag();
    if (!hasMessages())
    {
      CardGame.drawTimer(elapsedTime);
    }

    if ((gameType == 0) && (stockMode == 2))
    {
      Section col = columns[0];
      // The score starts at -50 and gains 5 for each card in section 0. For example, 10 cards give
      // 0, and all 52 give 210.
      int points = -50;
      for (int i = 0; i < col.slotCount; i++) points += col.slots[i].size * 5;
      CardGame.drawVegasScore(points);
    }

    if (messageIndex < messageCount) { messages[messageIndex].drawAfter();
    }
  }

  void handleInput()
  {
    // These checks come before any key handling in this order: intro not yet seen, win, loss
    // (replayMoves produced no temporary actions), then the auto-finish or commit state.
    if (!CardGame.introShown[gameType])
    {
      CardGame.setState(9);
      return;
    }
    if (isCompleted())
    {
      completed = true;
      CardGame.clearPendingScreen();
      CardGame.bestScores[gameType] += 1;
      // The record keeps the shortest time, with 0 meaning none has been stored yet.
      if ((CardGame.bestTimes[gameType] == 0) || (elapsedTime < CardGame.bestTimes[gameType])) CardGame.bestTimes[gameType] = elapsedTime;
      CardGame.onIdle();
      CardGame.onTableAction(CardGame.currentTheme().winSoundId);
      CardGame.setState(6);
      return;
    }
    if (isTempEmpty())
    {
      completed = true;
      CardGame.clearPendingScreen();
      CardGame.onIdle();
      CardGame.onTableAction(CardGame.currentTheme().loseSoundId);
      CardGame.setState(5);
      return;
    }
    switch (stateStep)
    {
    case 0:
      if (isAutoFinishable())
      {
        CardGame.setState(10);
        return;
      }
      break;
    case 1:
      commitTempActions();
      return;
    }

    int key = -1;
    // Key 131072 undoes a move and key 128 commits the temporary actions. Each consumes its key
    // and ends the tick.
    if (CardGame.isKeyDown(131072))
    {
      CardGame.clearKey(131072);
      undo();
      return;
    }
    if (CardGame.isKeyDown(128))
    {
      CardGame.clearKey(128);
      commitTempActions();
      return;
    }
    // Among the direction and select keys, 4 is checked first, then 8, 1 and 16, so only one is
    // handled per tick. Any key other than 16 cancels a pending double tap.
    if (CardGame.isKeyDown(4))
      key = 4;
    else if (CardGame.isKeyDown(8))
      key = 8;
    else if (CardGame.isKeyDown(1))
      key = 1;
    else if (CardGame.isKeyDown(16))
      key = 16;
    if (key != -1)
    {
      CardGame.resetInput();
      if (key != 16) lastTapTime = -1;
    }

    Section section = columns[cursorCol];
    // Key 2 has a hold state. The first press records the time and is passed on to activate like
    // any other key. While it stays down, every tick returns here, and after 300 time units the
    // section's autoMove runs once.
    switch (keyHoldState)
    {
    case 0:
      if (CardGame.isKeyDown(2))
      {
        keyHoldState = 1;
        keyHoldTime = elapsedTime;
        key = 2;
      }
      break;
    case 1:
      if (!CardGame.isKeyDown(2))
      {
        keyHoldState = 0;
      }
      else if (elapsedTime - keyHoldTime >= 300)
      {
        section.autoMove();
        CardGame.resetInput();
        keyHoldState = 0;
      }

      return;
    }

    if (key == 16)
    {
      // a second tap on the same spot shortly after the first tries an automatic move
      if ((lastTapTime != -1) && (cursorCol == lastTapCol) && (cursorRow == lastTapRow) && (elapsedTime - lastTapTime <= 400) && (heldCards.size == 1) && (tryAutoMove()))
      {


        lastTapTime = -1;
        return;
      }
      lastTapTime = elapsedTime;
      lastTapCol = cursorCol;
      lastTapRow = cursorRow;
      if (hasSelection())
      {
        Peg peg = heldCards.peek();
        // Tapping the pile the held cards came from puts them back there.
        if ((peg.fromCol == cursorCol) && (peg.fromRow == cursorRow))
        {
          dropCards(false);

        }
        else if (!section.tryMove(false, false))
        {
          queueAction(7, 18);
          queueTempAction(0, peg.fromCol, peg.fromRow);
          dropCards(false);
          queueAction(7, 64);
        }

      }
      else
      {
        section.selectCard();
      }
      return;
    }
    if (key == -1) return;
    columns[cursorCol].activate(key);
  }

  boolean hasSelection()
  {
    // Holding cards counts as a selection only when the held slot reports itself valid.
    return heldCards.isValid();
  }

  void pickUp(Peg peg)
  {
    // Picking up a card marks it as snapped, so paint gives it steps 2. It also switches the
    // cursor sprite to animation 1, the held-card look.
    heldCards.push(peg);
    peg.snapped = true;
    animator.setAnimation(1);
  }

  void dropCards(boolean immediately)
  {
    // An immediate drop lands the cards at the sprite's position now. Otherwise the drop is queued
    // between a slow-down and a speed restore, so it happens in order after the actions already
    // pending.
    if (immediately)
    {
      heldCards.dropAt(animator.x, animator.y);
    }
    else
    {
      queueAction(7, 18);
      queueAction(3);
      queueAction(7, 64);
    }
  }

  void queueAction(int type)
  {
    queueAction(type, -1, -1, -1, -1);
  }

  void queueAction(int type, int arg1)
  {
    queueAction(type, arg1, -1, -1, -1);
  }

  /**
   * This three-argument form appends to pendingActions through queueAction. The temporary list is
   * filled by the other queueTempAction forms and by queueTempAction2.
   */
  void queueTempAction(int type, int arg1, int arg2)
  {
    queueAction(type, arg1, arg2, -1, -1);
  }

  void queueAction(int type, int arg1, int arg2, int arg3)
  {
    queueAction(type, arg1, arg2, arg3, -1);
  }

  void queueAction(int type, int arg1, int arg2, int arg3, int arg4)
  {
    // The action goes in at pendingTail, and elapsed restarts at 0 so a type 10 wait counts its
    // time from when it first runs.
    Action action = pendingActions[pendingTail];
    action.type = type;
    action.arg1 = arg1;
    action.arg2 = arg2;
    action.arg3 = arg3;
    action.arg4 = arg4;
    action.elapsed = 0;

    pendingTail += 1;
  }

  void queueTempAction(int type)
  {
    queueTempAction(type, -1, -1, -1, -1);
  }

  void queueTempAction(int type, int arg1)
  {
    queueTempAction(type, arg1, -1, -1, -1);
  }

  void queueTempAction2(int type, int arg1, int arg2)
  {
    queueTempAction(type, arg1, arg2, -1, -1);
  }

  void queueTempAction(int type, int arg1, int arg2, int arg3)
  {
    queueTempAction(type, arg1, arg2, arg3, -1);
  }

  void queueTempAction(int type, int arg1, int arg2, int arg3, int arg4)
  {
    // The temporary list is cleared by replayMoves and copied into the pending queue by
    // commitTempActions.
    Action action = actions[actionCount];
    action.type = type;
    action.arg1 = arg1;
    action.arg2 = arg2;
    action.arg3 = arg3;
    action.arg4 = arg4;
    action.elapsed = 0;

    actionCount += 1;
  }

  void pushUndo(int type)
  {
    pushUndo(type, -1, -1, -1, -1, -1);
  }

  void pushUndo(int type, int arg1)
  {
    pushUndo(type, arg1, -1, -1, -1, -1);
  }

  void pushUndo(int type, int arg1, int arg2, int arg3)
  {
    pushUndo(type, arg1, arg2, arg3, -1, -1);
  }

  void pushUndo(int type, int arg1, int arg2, int arg3, int arg4, int arg5)
  {
    // when full, the oldest entry is dropped
    if (stackCount == 128)
    {
      // After the shift, slots 126 and 127 would hold the same object. The new Action breaks that
      // sharing before the newest entry is written.
      for (int i = 0; i < stackCount - 1; i++) actionStack[i] = actionStack[i + 1];
      stackCount -= 1;
      actionStack[stackCount] = new Action();
    }
    Action action = actionStack[stackCount];
    action.type = type;
    action.arg1 = arg1;
    action.arg2 = arg2;
    action.arg3 = arg3;
    action.arg4 = arg4;
    action.arg5 = arg5;
    stackCount += 1;
  }

  boolean applyAction(Action action, int delta)
  {
    action.elapsed += delta;
    try
    {
      // Cursor targets come from the action, but types 2, 4, 5, 6, 11 and 15 act on
      // columns[cursorCol]. They therefore depend on an earlier type 0 or 1 action having moved
      // the cursor.
      switch (action.type)
      {
      case 0:
        cursorCol = action.arg1;
        cursorRow = action.arg2;
        cursorIndex = action.arg3;
        break;
      case 1:
        cursorCol = action.arg1;
        cursorRow = action.arg2;
        cursorIndex = action.arg3;
        moveSelection(cursorCol, cursorRow, cursorIndex);
        break;
      case 2:
        for (int i = 0; i < action.arg1; i++)
        {
          columns[cursorCol].deal();
        }
        break;
      case 3:
        heldCards.dropAt(animator.x, animator.y);
        break;
      case 7:
        animator.speed = action.arg1;
        break;
      case 4:
        columns[cursorCol].placeCards(action.arg1, action.arg2, action.arg3 , action.arg4 == 1);
        break;
      case 5:
        columns[cursorCol].tryMove(action.arg1 == 1, action.arg2 == 1);
        break;
      case 6:
        columns[cursorCol].finish();
        break;
      case 10:
        // A type 10 entry waits until its own elapsed time reaches arg1 milliseconds' worth of
        // delta. Once the game is finished, it ends at once.
        if (finished) return true;
        return action.elapsed >= action.arg1;
      case 11:
        Query query = new Query();
        query.mode = 4;
        if ((!columns[cursorCol].tryPlace(query, true)) && (((columns[2] != null) && (columns[cursorCol].canAccept(2, -1))) || ((columns[1] != null) && (columns[cursorCol].canAccept(1, -1))) || ((columns[3] != null) && (columns[cursorCol].canAccept(3, -1))) || ((columns[6] != null) && (columns[cursorCol].canAccept(6, -1))))) {
        }
        break;
      case 12:
        ((Reserve)columns[5]).restart();
        break;
      case 14:
        columns[action.arg1].slots[action.arg2].top().state = 1;
        break;
      case 15:
        columns[cursorCol].selectCard();
        break;
      case 16:
        columns[action.arg1].slots[action.arg2].top().startReveal();
        break;
      }

      // Any exception counts as the action being done, so a failing action is skipped and never
      // stalls the queue.
      return true; } catch (Exception ex) {
    }
    return true;
  }

  void undo()
  {
    if (stackCount <= 0) return;
    // The undo entry is removed before its effects are queued. When cards are held, a queued
    // return to their origin and a drop come first, so the board is restored with nothing in hand.
    Action action = actionStack[--stackCount];
    queueAction(7, 18);
    if (hasSelection())
    {
      Peg peg = heldCards.peek();
      queueTempAction(0, peg.fromCol, peg.fromRow);
      queueAction(3);
    }
    switch (action.type)
    {
    case 0:
      int curCol = cursorCol;
      int curRow = cursorRow;
      // placeCards is run on section arg4 with the cursor moved to arg4 and arg5, and the cursor
      // is then put back. Only the cards move; the player's selection does not.
      cursorCol = action.arg4;
      cursorRow = action.arg5;
      columns[cursorCol].placeCards(action.arg1, action.arg2, action.arg3, true);
      cursorCol = curCol;
      cursorRow = curRow;
      if (columns[cursorCol].isDone()) queueAction(11);
      break;
    case 1:
      queueAction(6);
      break;
    case 2:
      clearTemp();
      // Bit 16 of arg2 means the top card of the target pile has to go face down again. The mask
      // leaves the plain column number in arg2.
      boolean hideTop = action.arg2 >> 16 == 1;
      action.arg2 &= 65535;
      if (hideTop) columns[action.arg2].slots[action.arg3].top().state = 0;
      queueTempAction(0, action.arg4, action.arg5);
      // The deal is replayed as arg1 single-card deals from the pile at arg4 and arg5, and then
      // tryMove runs from arg2 and arg3.
      for (int i = 0; i < action.arg1; i++) queueAction(2, 1);
      queueTempAction(0, action.arg2, action.arg3);
      queueAction(5, 1);
      break;
    case 4:
      columns[4].takeFrom(action.arg1);
      break;
    case 5:
      // The card that refilled a pile from the reserve goes back to section 3's single slot before
      // the deal sequence is replayed.
      Peg fromPeg = columns[4].slots[action.arg3].pop();
      columns[3].slots[0].push(fromPeg);
      fromPeg.fromCol = 3;
      fromPeg.fromRow = 0;
      queueTempAction(0, action.arg4, action.arg5);
      queueAction(2, action.arg1);
      queueTempAction(0, action.arg2, action.arg3);
      queueAction(5, 1);
      break;
    case 3:
      // bit 17: a reserve card was moved in to fill the emptied slot
      if (action.arg2 >> 17 == 1)
      {
        Peg peg = columns[4].slots[action.arg3].pop();
        columns[3].slots[0].push(peg);
        peg.fromCol = 3;
        peg.fromRow = 0;
      }
      // bit 16: the card left on top of the source was turned face up
      boolean hideSource = (action.arg2 >> 16 & 0x1) == 1;
      action.arg2 &= 65535;
      // Turning the revealed card face down comes before the return, so the card coming back
      // covers a face-down card. For example, arg1 = 1, arg2 = 65540 and arg3 = 2 pop the top of
      // section 0 slot 1 back onto section 4 slot 2 and hide the card beneath it.
      if (hideSource) columns[action.arg2].slots[action.arg3].top().state = 0;
      animator.timer = 2;
      fromPeg = columns[action.arg1 >> 16].slots[action.arg1 & 0xFFFF].pop();
      columns[action.arg2].slots[action.arg3].push(fromPeg);
      fromPeg.fromCol = action.arg2;
      fromPeg.fromRow = action.arg3;
      if (action.arg4 != -1)
      {
        Peg other = columns[action.arg1 >> 16].slots[action.arg1 & 0xFFFF].pop();
        columns[action.arg4].slots[action.arg5].push(other);
        other.fromCol = action.arg4;
        other.fromRow = action.arg5;
      }
      // After the cards move back, the reserve section refreshes its rows while active and its
      // cells if the cursor is on it, so its view matches the restored piles.
      clearTemp();
      if (columns[5] != null)
      {
        Reserve reserve = (Reserve)columns[5];
        if (reserve.active) reserve.refreshRows();
        if (cursorCol == 5) reserve.refreshCells();
      }
      break;
    }
    markDirty();
    queueAction(7, 64);
  }

  Action peekUndo()
  {
    // This reads the newest undo entry without removing it. It needs at least one entry, and
    // tryAutoMove calls it right after pushUndo to add flag bits.
    return actionStack[stackCount - 1];
  }

  void clearTemp()
  {
    backupCards.clear(1);
    backupCards.size = 0;
  }

  void resetPhase()
  {
    animator.timer = 1;
  }

  boolean stepAnimation(int delta, boolean isAnimating)
  {
    try
    {
      // Timer states work as follows. 0 shows the held or idle cursor look. 1 plays animation
      // frames once and then returns to 0, which resetPhase triggers. 2 and 3 return false while
      // cards move, which holds up the whole of update.
      switch (animator.timer)
      {
      case 0:
        if (hasSelection())
          animator.setAnimation(1);
        else
          animator.setAnimation(0);
        break;
      case 1:
        animator.advanceFrame(2, delta);
        if (animator.isAtLastFrame()) animator.timer = 0;
        break;
      case 2:
      case 3:
        animator.setAnimation(0);
        if (!isAnimating)
          animator.timer = 0;
        else {
          return false;
        }break;
      }

      return !animator.moveTowardTarget(delta);
    }
    catch (Exception ex) {
    }
    return true;
  }

  void updateDrag()
  {
    // While a tutorial message with a duration is shown and its timer is 0, nothing is drawn here.
    // The cursor and held cards are drawn only in game state 4 and not while the timer is in state
    // 3.
    if ((messageIndex < messageCount) && (messages[messageIndex].duration > 0) && (messages[messageIndex].timer == 0))
    {
      return;
    }
    if (CardGame.state != 4) return;
    if (animator.timer == 3) return;
    if (heldCards.size > 0)
    {
      animator.drawRange(1, 1, false);
      Peg peg = heldCards.top();
      if (heldCards.size > 1)
      {
        // When more than one card is held, a card face is drawn behind the top card to suggest a
        // stack.
        CardGame.drawCardFace(0, 0, (animator.x >> 8) + 6 + 2, (animator.y >> 8) + 10 + 2);
      }





      // Positions carry 8 fraction bits. 1536 is 6 << 8 and 2560 is 10 << 8, the offsets
      // Slot.dropAt uses; the card drawn behind sits 2 pixels further right and down.
      peg.drawAt(animator.x + 1536, animator.y + 2560);
      animator.drawRange(0, 0, false);
    }
    else
      animator.draw();
  }

  void markDirty()
  {
    dirty = true;
  }

  void replayMoves()
  {
    // The temporary list is rebuilt from scratch. The moves are played in order, and the first
    // move whose play returns true stops the rest.
    actionCount = 0;
    for (int i = 0; i < moveCount; i++)
    {
      if (moves[i].play()) break;
    }
  }

  void commitTempActions()
  {
    // handleInput runs only after update has reset both queue indices, so this starts the pending
    // queue empty. Any held card is sent back to its origin first, and then the temporary actions
    // follow in their original order.
    pendingTail = 0;
    if (hasSelection())
    {
      Peg peg = heldCards.peek();
      queueAction(7, 18);
      queueTempAction(0, peg.fromCol, peg.fromRow);
      queueAction(3);
      queueAction(7, 64);
    }
    clearTemp();
    for (int i = 0; i < actionCount; i++)
    {
      Action action = actions[i];
      queueAction(action.type, action.arg1, action.arg2, action.arg3, action.arg4);
    }

    actionCount = 0;
  }

  boolean isTempEmpty()
  {
    // An empty temporary list after replayMoves is what handleInput treats as a lost game.
    return actionCount == 0;
  }

  boolean isCompleted()
  {
    // This is a one-shot flag set by checkDebugWin: it reports completion once and then clears itself.
    if (debugAutoWin)
    {
      debugAutoWin = false;
      return true;
    }
    switch (gameType)
    {
    case 3:
    case 9:
      // Types 3 and 9 finish when section 4 is done, and type 6 when section 5 is done.
      return columns[4].isDone();
    case 6:
      return columns[5].isDone();
    }



    // Game types not listed above count as completed when holdsAllCards on column 0 returns true.
    return ((Stock)columns[0]).holdsAllCards();
  }

  void loadTutorial()
  {
    try
    {
      ThemeLoader loader = new ThemeLoader();
      // The tutorial file is "<game name>.tutorial". It holds a CARDS block that fixes card
      // positions, followed by MSG entries. An exception at any point ends loading and keeps what
      // was read so far.
      loader.open(new SdkString(getGameName(gameType).toString() + ".tutorial"));
      loader.expect(new SdkString("CARDS"), true);
      loader.expect(new SdkString("{"), true);
      // Every card's dirty flag is cleared first, so afterwards only the cards the tutorial placed
      // are marked.
      for (int r = 0; r < deck.size; r++) { deck.pegs[r].dirty = false;
      }
      while (!loader.accept(new SdkString("}")))
      {
        int index = loader.readInt();
        loader.readToken();
        int rank = CardGame.measureText(loader.token, 6);
        loader.readToken();
        int suit = CardGame.measureText(loader.token, 7);
        int pos;
        // A non-negative index moves the card from deck.slotIndex into that deck position. A
        // negative index uses findCard instead and is negated, so "-5" fills position 5.
        if (index >= 0)
        {
          pos = deck.slotIndex(rank, suit);
        }
        else
        {
          pos = deck.findCard(rank, suit, true);
          index = -index;
        }
        deck.swap(pos, index);
        deck.pegs[index].dirty = true;
      }
      messageCount = 0;
      while (!loader.atEnd())
      {
        if (loader.accept(new SdkString("MSG")))
        {
          Message msg = new Message();
          msg.parse(this, loader);
          messages[messageCount++] = msg;
        }
      }

      // For types other than 2, 4, 5, 8 and 11, every section moves up 22 pixels but no higher
      // than y 2, which leaves room for the tutorial message. The per-type offsets below fine-tune
      // particular sections after that shift.
      if ((gameType != 2) && (gameType != 5) && (gameType != 8) && (gameType != 11) && (gameType != 4))
        for (int i = 0; i < columns.length; i++)
        {
          Section column = columns[i];
          if (column != null)
          {
            column.y -= 22;
            if (column.y < 2) column.y = 2;
          }
        }
      if (gameType == 0)
      {
        columns[4].y += 8;
      }
      if (gameType == 4)
      {
        columns[4].y -= 17;
        columns[0].y -= 18;
        columns[6].y -= 18;
      }
      if (gameType == 11)
      {
        columns[7].y -= 5;
      }
      if (gameType == 7)
      {
        columns[3].y -= 2;
        columns[4].y += 24;
        columns[1].y += 24;
      }
      if (gameType == 10)
      {
        columns[4].y += 24;
      }
      if ((gameType == 1) || (gameType == 6))
      {
        columns[5].y -= 18;
      }
      if (gameType == 9)
      {
        columns[4].y += 22;
      }
    } catch (Exception e) {
    }
  }

  boolean hasMessages() { return messageCount != 0; }



  void autoPlay()
  {
    Section tableau = columns[4];
    // The tableau tries to take from sections 7, 3, 6, 2, 1 and then 0, stopping at the first
    // canTake that succeeds. Only sections 7, 3 and 6 are null-checked first.
    if (((columns[7] != null) && (tableau.canTake(7))) || ((columns[3] != null) && (tableau.canTake(3))) || ((columns[6] != null) && (tableau.canTake(6))) || (tableau.canTake(2))) return;
    if (tableau.canTake(1))
    {
      return;
    }

    tableau.canTake(0);
  }

  boolean canMoveTo(int targetCol, int idx, int defaultRow)
  {
    // targetRow is an output: it holds the accepted slot only when this returns true. Passing idx
    // -1 scans for the first slot whose placeRule accepts the held cards.
    targetRow = defaultRow;
    Section target = columns[targetCol];
    if (target == null) return false;
    if (idx == -1)
    {
      for (idx = 0; idx < target.slotCount; idx++)
      {
        if (target.placeRule.accepts(heldCards, target.slots[idx])) break;
      }
    }
    else
    {
      if (!target.placeRule.accepts(heldCards, target.slots[idx])) return false;
    }
    Peg peg = heldCards.top();
    // idx equal to slotCount means no slot accepted the cards. The card's own origin slot is also
    // rejected.
    if ((idx < target.slotCount) && ((peg.fromCol != targetCol) || (peg.fromRow != idx)))
    {
      targetRow = idx;
      return true;
    }
    return false;
  }

  boolean tryAutoMove()
  {
    // An automatic move applies only to a single held card that came from the pile under the
    // cursor, not from section 0, and not in types 1, 3, 6 or 9.
    if (heldCards.size != 1) return false;
    Peg peg = heldCards.top();
    if ((peg.fromCol != cursorCol) || (peg.fromRow != cursorRow)) return false;
    if (peg.fromCol == 0) return false;
    int defaultRow = 0;
    if ((gameType == 1) || (gameType == 6) || (gameType == 3) || (gameType == 9)) return false;
    Section foundations = columns[0];
    int targetCol = -1;
    // When section 0 has exactly four slots, only the slot given by the card's row is tried;
    // otherwise every slot is scanned. Section 4 comes next, then 7 and 6.
    if (canMoveTo(0, foundations.slotCount == 4 ? peg.row : -1, defaultRow))
    {
      targetCol = 0;
    }
    else if (canMoveTo(4, -1, defaultRow)) targetCol = 4;
    else if (canMoveTo(7, -1, defaultRow))
    {
      targetCol = 7;
    }
    else {
      if (canMoveTo(6, -1, defaultRow)) targetCol = 6; else
        return false;
    }
    int toRow = targetRow;
    // The held card is released at the sprite before it is moved directly, so it no longer counts
    // as held when it joins the target pile.
    heldCards.dropAt(animator.x, animator.y);
    // target column in the high 16 bits, target row in the low 16 bits
    pushUndo(3, targetCol << 16 | toRow, peg.fromCol, peg.fromRow);
    columns[peg.fromCol].slots[peg.fromRow].remove(peg);
    columns[targetCol].slots[toRow].push(peg);
    Slot src = columns[peg.fromCol].slots[peg.fromRow];
    if ((src.size > 0) && (src.top().state == 0))
    {
      // The reveal of the source's face-down top card is queued, and bit 16 is then set on the
      // undo entry. Setting the flag afterwards keeps the queued action's column number free of
      // the flag.
      Action action = peekUndo();
      queueTempAction(16, action.arg2, action.arg3);
      action.arg2 |= 65536;
    }
    peg.fromCol = targetCol;
    peg.fromRow = toRow;
    peg.boosted = true;
    // When the emptied pile was refilled from the reserve, the refill card is also marked boosted,
    // and bit 17 tells undo to return it.
    if (afterMove(cursorCol, cursorRow))
    {
      src.top().boosted = true;
      peekUndo().arg2 |= 131072;
    }
    // The cursor moves to whatever row findTarget returns on its section. When there is none,
    // section 4 tries autoPlay, section 1 queues action 11 if it cannot take from section 2, and
    // section 7 refreshes its bank.
    int row = columns[cursorCol].findTarget(cursorRow);
    if (row != -1)
    {
      cursorRow = row;
    }
    else if (cursorCol == 4)
    {
      autoPlay();
    }
    else if (cursorCol == 1)
    {
      if (!columns[1].canTake(2))
      {
        queueAction(11);
      }
    }
    else if (cursorCol == 7)
    {
      ((Bank)columns[cursorCol]).refreshBank();
    }

    markDirty();
    CardGame.onTableAction(0);
    return true;
  }

  /**
   * After cards left pile srcRow of section srcCol: in Canfield a tableau pile left empty takes
   * the reserve's top card (true when it did), and in Spider and Wasp a completed run goes to the
   * foundations.
   */
  boolean afterMove(int srcCol, int srcRow)
  {
    Slot src = columns[srcCol].slots[srcRow];
    // The refill applies only in type 7, only for section 4 piles left empty, and only while
    // section 3's single slot still has a card.
    boolean refill = (gameType == 7) && (srcCol == 4) && (src.size == 0) && (columns[3].slots[0].size > 0);
    if (refill)
    {
      Peg reservePeg = columns[3].slots[0].pop();
      src.push(reservePeg);
      reservePeg.fromCol = 4;
      reservePeg.fromRow = srcRow;
    }
    if (gameType == 8 || gameType == 5) ((Stock)columns[0]).takeRuns();
    return refill;
  }

  boolean isAutoFinishable()
  {
    // Sections 2, 1 and 3 must be done before finishing automatically. Types 1, 3, 5, 6, 7, 8 and
    // 9 never qualify.
    if ((columns[2] != null) && (!columns[2].isDone())) return false;
    if ((columns[1] != null) && (!columns[1].isDone())) return false;
    if ((columns[3] != null) && (!columns[3].isDone())) return false;
    if ((gameType == 3) || (gameType == 1) || (gameType == 6) || (gameType == 9) || (gameType == 7) || (gameType == 5) || (gameType == 8)) return false;
    Section col = columns[4];
    int finishMask = 0;
    switch (gameType)
    {
    case 0:
    case 2:
    case 4:
    case 10:
    case 11:
      finishMask = 64;
    }

    // Each non-empty pile in section 4, and in section 7 when it exists, must report isLocked for
    // the game to offer auto-finish.
    for (int i = 0; i < col.slotCount; i++)
    {
      Slot slot = col.slots[i];
      if (slot.size != 0)
      {
        if (((finishMask & 0x2000) != 0) && (!slot.isOpen(true))) return false;
        if (((finishMask & 0x40) != 0) && (!slot.isLocked())) return false;
      }
    }
    Section bank = columns[7];
    if (bank != null)
    {
      for (int i = 0; i < bank.slotCount; i++)
      {
        Slot slot = bank.slots[i];
        if ((slot.size != 0) && (!slot.isLocked())) return false;
      }
    }
    return true;
  }

  void checkDebugWin()
  {
    // This runs only when the debug win is enabled and a key is down. A fresh press of key 256 sets
    // debugAutoWin.
    if ((CardGame.hasKeyPressed()) && (debugWinEnabled)) debugAutoWin = CardGame.isKeyNewlyPressed(256);
  }

  /**
   * Indexed by the index each section declares in the layout file. The code casts index 0 to
   * Stock, 1 to Tableau, 2 to Deck, 5 to Reserve and 7 to Bank.
   */
  Section[] columns = new Section[8];
  Slot deck = new Slot();
  int gameType;
  Move[] moves = new Move[20];
  int moveCount;
  Message[] messages;
  int messageCount;
  int messageIndex;
  Action[] actions;
  int actionCount;
  Action[] pendingActions;
  /**
   * Actions between pendingHead and pendingTail are still waiting, and update runs them front to
   * back, one per tick.
   */
  int pendingHead;
  int pendingTail;
  Action[] actionStack;
  /**
   * Number of undo entries, capped at 128 by pushUndo.
   */
  int stackCount;
  /**
   * 0 lets handleInput check for an auto-finish, and 1 makes it commit the temporary actions
   * instead of reading keys.
   */
  int stateStep;
  Sprite animator;
  int phaseStep;
  int cursorCol;
  int cursorRow;
  int cursorIndex;
  Slot heldCards;
  Slot backupCards;
  int elapsedTime;
  int maxPileY;
  /**
   * 1 draws three cards per round in type 0. 2 clears the deck limit, lowers four sections and
   * shows the score panel.
   */
  int stockMode;
  int stockMode2;
  int gameOption;
  int cardsPerRound;
  boolean finished;
  boolean completed;
  /**
   * -1 means no tap is waiting for a double-tap. Otherwise it holds the time of the last select
   * tap at lastTapCol and lastTapRow.
   */
  int lastTapTime;
  int lastTapCol;
  int lastTapRow;
  /**
   * 0 means key 2 is up, and 1 means it is held since keyHoldTime.
   */
  int keyHoldState;
  int keyHoldTime;
  boolean dirty;
  Image boardImage;
  public static int[] levelFlags = { 2, 2, 2, 2, 2, 0 };
  int targetRow;
  private static boolean debugAutoWin = false;
  public static boolean debugWinEnabled = false;
}
