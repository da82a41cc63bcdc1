/*
 * Carries what a GameActivity needs to run a game: the game controller, an optional Play Games
 * connection, the mode and the local player id. createAiGame builds a local game against
 * HeuristicBot. createOnlineGameWithLocalServer builds an online one, starting fresh or resuming
 * from a saved encoded state. An instance is placed in the static holder for GameActivity, which
 * takes it and clears the field.
 */
package com.lorravel.tradergame.app;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.lorravel.jaipur.ai.HeuristicBot;
import com.lorravel.jaipur.game.GameMode;
import com.lorravel.jaipur.net.message.WireMessage;
import com.lorravel.jaipur.net.server.GameController;
import com.lorravel.tradergame.app.net.JSONCoder;
import com.lorravel.tradergame.app.net.PlayGamesConnection;
import com.lorravel.tradergame.app.util.Utils;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameStarter {
	private static final Logger logger = LoggerFactory.getLogger(GameStarter.class.getSimpleName());

	public static GameStarter holder;
	public static byte[] dataHolder;

	/**
	 * Backend runner that handles the rules and state of the game.
	 */
	@Nonnull public final GameController server;
	/**
	 * Null for bot games; only the online factory sets it.
	 */
	public final PlayGamesConnection playGamesConnection;
	@Nonnull
	public final GameMode gameMode;

	/**
	 * Player ID which will played locally.
	 */
	public final int localPlayerId;

	private GameStarter(@Nonnull GameController server,
						PlayGamesConnection playGamesConnection,
						@Nonnull GameMode gameMode,
						int localPlayerId) {
		this.server = server;
		this.playGamesConnection = playGamesConnection;
		this.gameMode = gameMode;
		this.localPlayerId = localPlayerId;
	}

	public static GameStarter createAiGame() {
		// Bot games always make the local player id 1 and use EASY mode.
		int localPlayerId = 1;
		GameController server = GameController.withBot(localPlayerId, new HeuristicBot());
		logger.debug("Created game starter with a bot.");
		return new GameStarter(server, null, GameMode.EASY, localPlayerId);
	}

	public static GameStarter createOnlineGameWithLocalServer(GoogleApiClient apiClient,
															  TurnBasedMatch match, byte[] data) {
		int localPlayerId = Utils.getLocalPlayerId(apiClient, match);
		logger.info("Setting local player id to [{}].", localPlayerId);

		GameController server;
		// Non-empty data is deserialized to a string, parsed as a JSON wire message, and its game
		// state seeds the controller; null or empty data starts a new online game.
		if (data!= null && data.length>0) {
			String wireMessageEncoded = Utils.deserialize(data);

			WireMessage wireMessage = new JSONCoder().toWireMessage(wireMessageEncoded);
			server = GameController.forOnline(localPlayerId, wireMessage.getGameState());
		} else {
			server = GameController.forOnline(localPlayerId);
		}

		// The connection is given the controller's inBus and outBus along with the client and
		// match.
		PlayGamesConnection externalConnection = new PlayGamesConnection(apiClient, match, server.inBus, server.outBus);
		return new GameStarter(server, externalConnection, GameMode.ONLINE, localPlayerId);
	}
}
