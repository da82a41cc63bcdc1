package com.lorravel.jaipur.net.server;

import com.lorravel.jaipur.ai.HeuristicBot;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.net.message.ActionMessage;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.GameStateMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the game server that the text client
 * {@link com.lorravel.jaipur.net.client.JaipurClient} talks to; it is a plain replacement, not a
 * real server. It listens on the loopback address only and hosts one game at a time: the client is
 * player 1 of a {@link GameController#withBot} game against the {@link HeuristicBot}. Each state
 * for player 1 goes out as a serialized {@link GameState}, and each {@link Action} read comes in
 * as player 1's {@link ActionMessage}. When the game is over the last state is sent and the
 * connection closed.
 */
public class GameServerStandIn {

  private static final Logger logger = LoggerFactory.getLogger(GameServerStandIn.class.getSimpleName());

  private final Socket socket;
  private final ObjectOutputStream out;

  private GameServerStandIn(Socket socket) throws IOException {
    this.socket = socket;
    out = new ObjectOutputStream(socket.getOutputStream());
    out.flush();
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("Usage: java GameServerStandIn <port number>");
      System.exit(1);
    }
    try (ServerSocket serverSocket =
        new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
      System.out.println("Game server stand-in listening on " + serverSocket.getLocalSocketAddress());
      // One game at a time, since the controller and this class share EventBus.getDefault().
      while (true) {
        try (Socket socket = serverSocket.accept()) {
          new GameServerStandIn(socket).play();
        } catch (IOException | ClassNotFoundException e) {
          logger.info("Connection ended [" + e + "].");
        }
      }
    }
  }

  /**
   * Runs one game until the connection ends, either closed here at the end of the game or by the
   * client.
   */
  private void play() throws IOException, ClassNotFoundException {
    GameController controller = GameController.withBot(1, new HeuristicBot());
    EventBus.getDefault().register(this);
    try {
      // Sends the first state; the client's stream header only comes with its first action.
      controller.run();
      ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      while (true) {
        controller.inBus.post(new ActionMessage(1, (Action) in.readObject()));
      }
    } finally {
      EventBus.getDefault().unregister(this);
      controller.close();
    }
  }

  /**
   * A state whose deck or token stacks have run out is published before the controller ends the
   * game; it is left out, so that the client is not asked for a move, and the end's last state
   * follows.
   */
  @Subscribe public void onGameState(GameStateMessage event) {
    GameState state = event.getGameState();
    if (state.cardRemaining > 0 && !state.trader.isGameOver()) {
      send(state);
    }
  }

  @Subscribe public void onEndGame(EndGameMessage event) {
    send(event.getFinalGameState());
    try {
      socket.close();
    } catch (IOException e) {
      logger.warn("Failed to close the connection.", e);
    }
  }

  /**
   * Called from the controller's threads, so one state is written at a time.
   */
  private synchronized void send(GameState gameState) {
    try {
      out.writeObject(gameState);
      out.flush();
    } catch (IOException e) {
      logger.warn("Failed to send the game state.", e);
    }
  }
}
