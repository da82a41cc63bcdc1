/*
 * Chooses uniformly among candidate moves built from the stored GameState: taking camels, taking
 * one of each non-camel card type in the market, and selling each whole non-camel pile in hand.
 * Returns null when it is not its turn or the game is not running.
 */
package com.lorravel.jaipur.ai;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Trader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RandomBot implements BotClient {

    private GameState gameState;

    @Override
    public void updateGameState(GameState gameState) {

        this.gameState = gameState;

    }

    @Override
    public Action getNextMove() {

        if (!gameState.isOwnTurn || !gameState.gameRunning)
            return null;

        List<Action> actions = new ArrayList<>();
        if (gameState.market.getCount(Card.camel) > 0) {
            actions.add(Action.newTakeCamelsAction());
        }
        if (gameState.hand.canTakeMore()) {
            for (Card card : gameState.market.getCardMap().keySet()) {
                if (card != Card.camel) {
                    actions.add(Action.newTakeSingleCardAction(card));
                }
            }
        }
        for (Map.Entry<Card, Integer> entry : gameState.hand.getCardMap().entrySet()) {
            Card card = entry.getKey();
            if (card != Card.camel) {
                // Valuable piles smaller than Trader.MIN_VALUABLE_CARD_SELL are left out; cheap
                // piles are offered at any size.
                if (! (card.isValuable() && entry.getValue() < Trader.MIN_VALUABLE_CARD_SELL)) {
                    actions.add(Action.newSellCardsAction(card, entry.getValue()));
                }
            }
        }

        // An empty candidate list makes nextInt throw IllegalArgumentException.
        int randomIdx = new Random().nextInt(actions.size());
        return actions.get(randomIdx);
    }

    @Override
    public String getName() {
        return "RandomBot";
    }
}
