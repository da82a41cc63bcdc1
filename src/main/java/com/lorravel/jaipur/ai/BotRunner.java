/*
 * Wraps one BotClient for a driver: process hands the bot the latest GameState, and getAction then
 * asks it for a move and logs the result at debug level. process must run before getAction for the
 * move to reflect that state.
 */
package com.lorravel.jaipur.ai;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.GameState;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BotRunner implements Runnable, Closeable {

    /**
     * Named by the simple class name rather than the fully qualified one.
     */
    public static final Logger logger = LoggerFactory.getLogger(BotRunner.class.getSimpleName());

    private final BotClient bot;

    private final int botId;

    public BotRunner(BotClient bot, int botId) {
        this.bot = bot;
        this.botId = botId;
    }

    public void process(GameState gameState) {

        bot.updateGameState(gameState);
    }

    public Action getAction() {

        Action action = bot.getNextMove();

        logger.debug("Received message. Generated response [{}].", action);
        return action;
    }

    @Override
    public void run() {
        logger.info("Starting bot runner with [{}].", bot.getName());
    }

    @Override
    public void close() throws IOException {

    }
}
