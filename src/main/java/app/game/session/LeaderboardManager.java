/*
 * Queues leader boards, submits their scores one at a time, and applies store purchases to the
 * session. onInit fills the queue with every PlayerStat, and queueBoard adds single boards, with
 * pendingBoards keeping duplicates out. When logged in, update takes boards from the front until
 * one has a non-zero value and passes it to submitScore, waiting at least ten seconds of TurnState
 * time between submissions. applyAction updates lives, spending stats and owned cosmetics or
 * customisations under a lock shared by every instance, then refreshes menus and saves the game.
 */
package app.game.session;

import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.avatar.Variant;
import app.callback.TriggerListener;
import app.creature.CharacterType;
import entity.CharacterBase;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.stats.type.StatisticType;
import app.store2.Product;
import app.util.Marker;
import app.util.log.Log2;
import statistics.PlayerStat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * onStart and onPreSave from SessionListener are not defined here and are left to subclasses.
 */
public abstract class LeaderboardManager implements SessionListener, TriggerListener {

  /**
   * Static, so applyAction calls on any instances are serialised against each other.
   */
  private static final Marker saveLock = new Marker();

  private volatile boolean loggedIn = false;
  private volatile boolean leaderboardsReady = false;

  /**
   * Starts at -1, so the first submission waits until the TurnState clock reaches 9999 ms.
   */
  private volatile long lastUpdateTime = -1;
  /**
   * Mirrors boardQueue for duplicate checks. A board leaves it once dequeued, so it can be queued
   * again afterwards.
   */
  private final Set<PlayerStat> pendingBoards = new HashSet<>();
  private final List<PlayerStat> boardQueue = new ArrayList<>();
  /**
   * Checked only by queueBoard; onInit and update do not look at it.
   */
  private final boolean enabled;

  public LeaderboardManager(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void onInit(GameSession2<?> session) {
    // pendingBoards is not cleared, but as a set it gains no duplicates when every board is
    // re-added.
    boardQueue.clear();

    for (PlayerStat board : PlayerStat.values()) {
      boardQueue.add(board);
      pendingBoards.add(board);
    }
  }

  /**
   * Submits the next queued leader board whose statistic has a value.
   */
  @Override
  public void update(GameSession2<?> session, long elapsed) {
    if (!isLoggedIn()) {
      return;
    }

    if (pendingBoards.isEmpty()) {
      return;
    }

    // At most one submission per ten seconds: with lastUpdateTime 50000, calls return until the
    // clock reaches 60000.
    if (session.getEphemeralStore().getTimeMillis() < lastUpdateTime + 10 * 1000) {
      return;
    }

    // Hardcore boards qualify only while the player has no recorded deaths.
    boolean allowHardcoreBoard =
        session.getPlayerState().get(StatisticType.PLAYER_DEATHS) == 0;

    long value = -1;

    outer:
    while (true) {
      // find next leader board

      PlayerStat nextBoard = null;

      while (!boardQueue.isEmpty() && nextBoard == null) {
        nextBoard = boardQueue.remove(0);
        pendingBoards.remove(nextBoard); // no longer queuing board

        // ignore this board if it's limited to allow hardcore
        if (nextBoard.isHardcore() && !allowHardcoreBoard) {
          // Restarting the outer loop resets nextBoard to null. The skipped board has already left
          // both collections, so it is dropped until queued again.
          continue outer;
        }

        // skip leader boards with no recorded value
        value = session.getPlayerState().get(nextBoard.getStatistic());
        if (value == 0) {
          continue outer;
        }
      }

      // The queue ran out without a board that had both a non-zero value and eligibility.
      if (null == nextBoard) {
        return;
      }

      Log2.infoWith("Updating leader board: " + nextBoard.getLabel() + " with " + value, this);

      submitScore(nextBoard, value);
      // Set only after an actual submission, so skipped boards do not start the ten-second wait.
      lastUpdateTime = session.getEphemeralStore().getTimeMillis();
      return;
    }
  }

  protected abstract void dispatchAction(GameSession2<?> session, Product product);

  protected abstract void displayAllBoards();

  protected abstract void displayBoard(PlayerStat board);

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public boolean isLeaderboardsReady() {
    return leaderboardsReady;
  }

  public abstract void onLogin(GameSession2<?> session);

  public abstract void onLogout(GameSession2<?> session);

  @Override
  public void onSave(GameSession2<?> session) {
  }

  /**
   * Applies the purchase immediately; handleDispatchedAction below instead hands it to the
   * subclass's dispatchAction.
   */
  public void handleAction(GameSession2<?> session, Product product) {
    session.getChatState().getRewardMenu().show();
    applyAction(session, product);
  }

  public void handleDispatchedAction(GameSession2<?> session, Product product) {
    session.getChatState().getRewardMenu().show();
    dispatchAction(session, product);
  }

  /**
   * Stat and store changes run under saveLock. The menu refresh, saveGame and finishPurchase run
   * after the lock is released, and saveGame does nothing outside GAME_PLAY.
   */
  protected final void applyAction(GameSession2<?> session, Product product) { //@formatter:off
    synchronized (saveLock) {
      if (product.isLifeProduct()) {
        CharacterBase player = session.getItemState().getPlayerEntity();
        CharacterStat key = product.getRewardType();

        // The player's target stat grows only when a player entity exists; the stored reference
        // below is updated either way.
        if (player != null) {
          final GameDataRegistry multipler = player.getStats();
          multipler.putTarget(multipler.getTarget(key).add(product.getLifeCount()));
        }

        // check if store modifies a character reference
        if (CharacterStat.EXTRA_GAME_LIFE == key) {
          @SuppressWarnings("unchecked")
          List<RangedValue> characterRef = session.getDatabaseState().getRemoteResources()
              .get(CharacterType.PLAYER.getValue());

          RangedValue lifeRef = null;

          for (int i = 0; i < characterRef.size(); i++) {
            RangedValue next = characterRef.get(i);

            if (CharacterStat.EXTRA_GAME_LIFE.getKey().equals(next.getKey())) {
              lifeRef = next;
              break;
            }
          }

          // Created from the product's life count when the player has no such entry; otherwise the
          // count is added to the existing one.
          if (lifeRef == null) {
            lifeRef = new RangedValue( // @formatter:off
                CharacterStat.EXTRA_GAME_LIFE,  product.getLifeCount(),
                0, 0, 9999999
            ); //@formatter:on
          } else {
            lifeRef = lifeRef.add(product.getLifeCount());
          }

          // The player's list of remote resources is replaced by a list holding only lifeRef.
          List<RangedValue> updatedRefs = new ArrayList<>();
          updatedRefs.add(lifeRef);
          session.getDatabaseState().getRemoteResources().replace(CharacterType.PLAYER.getValue(), updatedRefs);
        }
      }

      if (product.isDonation()) {
        // The dollar cost is added to the product's category stat, and the StatTracker is saved
        // straight away.
        session.getPlayerState().add(product.getCategory(), product.getDollarCost());
        session.getPlayerState().onSave(session);
      }

      // A product that is both recurring and a sale takes only this branch because of the else-if
      // below.
      if (product.isRecurring()) {
        LayeredItem customProduct = (LayeredItem) product;
        session.getAssetCache().addOwnedCosmetic(customProduct);
        session.getAssetCache().activateCosmetic(customProduct);

        List<Variant> refs = session.getDatabaseState().getCosmetics().get();
        boolean isRetail = false;
        if (refs != null) {
          search: for (int i = 0; i < refs.size(); i++) {
            if (customProduct.getId2().equals(refs.get(i).getKey())) {
              isRetail = true;
              break search;
            }
          }
        } else {
          refs = new ArrayList<>();
        }

        // The id is appended only when no stored Variant has it; the store is then cleared and
        // refilled with the whole list.
        if (!isRetail) {
          refs.add(Variant.obtain(customProduct.getId2(), false, 0)); //@formatter:off
          session.getDatabaseState().getCosmetics().clear();
          session.getDatabaseState().getCosmetics().put(refs);
        }
      } else if (product.isSale()) {
        SlotItem customProduct = (SlotItem) product;
        session.getAssetCache().addOwnedCustomization(customProduct);
        session.getAssetCache().setActiveCustomization(customProduct);

        List<Variant> refs = session.getDatabaseState().getCustomizations().get();
        boolean isRetail = false;
        if (refs != null) {
          search: for (int i = 0; i < refs.size(); i++) {
            if (customProduct.getId3().equals(refs.get(i).getKey())) {
              isRetail = true;
              break search;
            }
          }
        } else {
          refs = new ArrayList<>();
        }

        if (!isRetail) {
          refs.add(Variant.obtain(customProduct.getId3(), false, 0)); //@formatter:off
          session.getDatabaseState().getCustomizations().clear();
          session.getDatabaseState().getCustomizations().put(refs);
        }
      }
    }

    // Extra lives are redrawn only while the game-over menu is showing.
    if (session.getChatState().getGameOverMenu().isVisible()) {
      session.getChatState().getGameOverMenu().updateExtraLives();
    }

    // refresh all associated menus
    session.getChatState().refresh();

    session.saveGame();

    session.getChatState().getRewardMenu().finishPurchase(true);
  } // @formatter:on

  public void setLoggedIn(boolean isLoggedIn) {
    this.loggedIn = isLoggedIn;
  }

  public void setLeaderboardsReady(boolean areLeaderboardsReady) {
    this.leaderboardsReady = areLeaderboardsReady;
  }

  public void showAllLeaderboards() {
    // Display requests are dropped with a warning while not logged in; showLeaderboard below
    // behaves the same.
    if (!isLoggedIn()) {
      Log2.warnWith("Ignoring show all leaderboards, not logged in.", this);
      return;
    }

    Log2.infoWith("Displaying all leader boards", this);
    displayAllBoards();
  }

  public void showLeaderboard(PlayerStat board) {
    if (!isLoggedIn()) {
      Log2.warnWith("Ignoring show leaderboard for '" + board.getLabel() + "', not logged in.",
          this);
      return;
    }

    Log2.infoWith("Displaying leader board: " + board.getLabel(), this);
    displayBoard(board);
  }

  public void queueBoard(PlayerStat board) {
    // Ignored when disabled or when the board is already waiting; otherwise it goes to the end of
    // the queue.
    if (!enabled) {
      return;
    }

    if (pendingBoards.contains(board)) {
      return;
    }

    pendingBoards.add(board);
    boardQueue.add(board);
  }

  protected abstract void submitScore(PlayerStat board, long value);
}
