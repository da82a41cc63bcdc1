package com.lorravel.jaipur.net.server;

import com.lorravel.jaipur.ai.BotClient;
import com.lorravel.jaipur.ai.BotRunner;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.server.FullGameState;
import com.lorravel.jaipur.game.server.GameStarter;
import com.lorravel.jaipur.game.server.InvalidActionException;
import com.lorravel.jaipur.net.message.ActionMessage;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.GameStateMessage;
import com.lorravel.jaipur.net.message.WireMessage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that handles communication between players and applies actions in the order they were
 * received.
 *
 */
public class GameController implements Runnable, Closeable {

  private static final Logger logger = LoggerFactory.getLogger(GameController.class.getSimpleName());
  // queue for input messages
  public final EventBus inBus = EventBus.builder().build();
  // queue for output messages
  public final EventBus outBus = EventBus.builder().build();

  // the game state that we are controlling
  private final FullGameState gameState;
  // bot to use
  private final BotClient bot;
  /**
   * Null for online controllers; whether it is null decides between feeding the bot and posting on
   * outBus.
   */
  private final BotRunner botRunner;
  // id of local player
  private final int localPlayerId;
  // amount of time the bot should wait before performing an action
  // only used to make the bot respond a bit slower in order that the player actually sees what's
  // going on
  private long botDelayTime = 500L;

  /**
   * Create a local controller for the given player that plays against a bot.
   */
  private GameController(int localPlayerId, @Nonnull BotClient bot) {
    // localPlayerId must be set first because getOtherPlayerId reads it when the BotRunner is
    // built.
    this.localPlayerId = localPlayerId;
    this.bot = Objects.requireNonNull(bot);
    this.botRunner = new BotRunner(bot, getOtherPlayerId());
    this.gameState = createGame();
  }

  /**
   * Create a side for a remote game. Both player have a copy of the full game state and publish
   * it to opponent as a side effect.
   *
   * @param localPlayerId id of local side (either {@link Receiver#ONE} or {@link Receiver#TWO})
   */
  private GameController(int localPlayerId, @Nonnull FullGameState gameState) {
    // No bot here; the opponent's actions arrive as WireMessages on inBus.
    this.localPlayerId = localPlayerId;
    this.gameState = Objects.requireNonNull(gameState);
    bot = null;
    botRunner = null;
  }

  /**
   * Create a controller for a local game that uses the given bot.
   *
   * @param localPlayerId {@link Receiver#ONE} or {@link Receiver#TWO}
   * @param bot bot
   */
  public static GameController withBot(int localPlayerId, @Nonnull BotClient bot) {
    return new GameController(localPlayerId, bot);
  }

  /**
   * Controller for online game with a newly created game state.
   */
  public static GameController forOnline(int localPlayerId) {
    return forOnline(localPlayerId, createGame());
  }

  /**
   * Controller for online game with a predetermined game state.
   */
  public static GameController forOnline(int localPlayerId, @Nonnull FullGameState gameState) {
    return new GameController(localPlayerId, gameState);
  }

  private static FullGameState createGame() {
    return GameStarter.createNewGameState();
  }

  /**
   * The isRegistered guards keep a repeated run from registering twice on either bus, which
   * EventBus rejects.
   */
  @Override public void run() {
    // default event bus
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // register for input messages
    if (!inBus.isRegistered(this)) {
      inBus.register(this);
    }
    // start the game cycle
    this.resumeGame();
  }

  /**
   * Unregisters from both buses so no more events reach this controller after closing.
   */
  @Override public void close() throws IOException {
    EventBus.getDefault().unregister(this);
    inBus.unregister(this);
  }

  /**
   * Check for winner and execute endGame if there is one
   */
  private void checkForWinner() {
    // check for game over
    Integer winner = gameState.checkForWin();
    // checkForWin returns null while the game continues.
    if (winner != null) {
      notifyEndGame();
      restartGame();
    }
  }

  /**
   * Subscribe to events from players. Action message will come from players in the game.
   *
   * @param event message from player with an action to apply
   */
  @Subscribe(threadMode = ThreadMode.ASYNC) public void onActionEvent(ActionMessage event) {
    // The exact class check stops WireMessages, which EventBus also delivers here through event
    // inheritance, from being applied twice.
    if (event.getClass() == ActionMessage.class) {
      applyAction(event);
      // send current state of the game to players
      publishCurrentGameState(event);
      // check for game over
      checkForWinner();

      // potentially run a bot and pass it's action to the processing
      if (shouldRunBot()) {
        // Delay is measured from before the bot thinks, so its computing time counts toward the
        // wait.
        long botStartTime = System.currentTimeMillis();
        Action botAction = botRunner.getAction();
        // ensure that bot waits \delta_t for synchronizing with the flow
        long additionalDelay = getBotDelay() - (System.currentTimeMillis() - botStartTime);
        // Example: delay 500 ms, bot took 120 ms, so it sleeps 380 ms; if the bot took 470 ms, the
        // 30 ms left is at most 50 and no sleep happens.
        if (additionalDelay > 50) {
          try {
            // If interrupted, the bot action goes ahead without the remaining delay.
            Thread.sleep(additionalDelay);
          } catch (InterruptedException e) {
            // suppress quietly
          }
        }
        // avoid passing null actions
        if (botAction != null) {
          // Recursive call on the same thread, so the bot's action goes through the same apply,
          // publish and win check as a player action.
          onActionEvent(new ActionMessage(getOtherPlayerId(), botAction));
        }
      }
    }
  }

  private boolean shouldRunBot() {
    return (botRunner != null) && !gameState.isGameOver();
  }

  private long getBotDelay() {
    return botDelayTime;
  }

  /**
   * Handle event coming in from opponent.
   *
   * @param event message with the action just performed.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC) public void onWireEvent(WireMessage event) {
    // Log a null event and drop it without touching the game state.
    if (event == null) {
      logger.warn("Received null WireMessage. Potential bug?");
    } else {
      // Opponent actions are not posted to outBus again, so they are never echoed back.
      applyAction(event);
      publishCurrentGameStateToLocal();
      checkForWinner();
    }
  }

  /**
   * Apply action to game state.
   *
   * @param event event to process to get the Action from
   */
  private void applyAction(ActionMessage event) {
    logger.debug("Received event [" + event + "]");
    // player who performed the action
    int currentPlayer = event.getPlayerId();
    // apply action to game state
    Action action = event.getAction();
    logger.trace("Received action [" + action + "] from player [" + currentPlayer + "].");
    try {
      // An invalid action is only logged; callers still publish the state and check for a winner
      // afterwards.
      gameState.applyAction(currentPlayer, action);
    } catch (InvalidActionException e) {
      logger.debug("Tried to apply invalid action!", e);
    }
  }

  /**
   * Log the winner of the game. The game state itself is not reset here.
   */
  private void restartGame() {
    logger.info("Player [" + gameState.checkForWin() + "] won. Resetting the game state.");
  }

  private void resumeGame() {
    logger.debug("Resume game: sending current game state.");
    // A null action means nothing goes to outBus; only the local player and the bot get the state.
    publishCurrentGameState(null);
  }

  /**
   * Notify the local player that game is over.
   */
  private void notifyEndGame() {
    // Only the local player is notified; the remote side sees the end through its own winner
    // check.
    EndGameMessage message = new EndGameMessage(localPlayerId,
        gameState.getEndGameNotifyFor(localPlayerId),
        gameState.getGameStateViewForPlayer(localPlayerId));
    EventBus.getDefault().post(message);
  }

  /**
   * Create a GameStateMessage for the local player, and post it on the default bus.
   */
  private void publishCurrentGameStateToLocal() {
    GameStateMessage message =
        new GameStateMessage(localPlayerId, gameState.getGameStateViewForPlayer(localPlayerId));

    EventBus.getDefault().post(message);
  }

  /**
   * Publish the current game state to the local player, and to the bot or, using the output bus,
   * to the remote player.
   *
   * @param action action that was just applied and resulted in the current game state
   */
  private void publishCurrentGameState(ActionMessage action) {
    logger.debug("Sending GameState to both players.");

    publishCurrentGameStateToLocal();

    // if playing against bot, don't send the full state to the bot - pass game state view instead
    if (botRunner != null) {
      // The bot gets only the other player's view, so it cannot see hidden information.
      botRunner.process(gameState.getGameStateViewForPlayer(getOtherPlayerId()));
    } else if (action != null){
      // create state with full info for other player
      gameState.checkForWin();
      // Sends the action together with the full state so the remote controller receives both.
      outBus.post(new WireMessage(action.getPlayerId(), action.getAction(), gameState));
    }
  }

  /**
   * Get ID of the remote player (the one that is not local).
   */
  private int getOtherPlayerId() {
    // Ids are 1 and 2: 3 - 1 = 2 and 3 - 2 = 1; other ids give meaningless results.
    return 3 - localPlayerId;
  }
}
