/*
 * Runs one game screen for the local player. onCreate takes the GameStarter left in
 * GameStarter.holder, or builds a bot game if none is waiting. It then binds the hand, market,
 * trader and turn-token views and loads the card drawables. From onStart to onStop the activity is
 * registered on the default EventBus, and the starter's server and optional Play Games connection
 * run. Taps on market cards and on the trade button become Action objects posted as ActionMessage.
 * GameStateMessage and EndGameMessage events for the local player id come back through
 * updateStateView, which redraws every view from the new state.
 */
package com.lorravel.tradergame.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameMode;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.util.CardUtil;
import com.lorravel.jaipur.net.message.ActionMessage;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.GameStateMessage;
import com.lorravel.tradergame.app.analytics.MetricName;
import com.lorravel.tradergame.app.analytics.TrackerUtils;
import com.lorravel.tradergame.app.bus.Notify;
import com.lorravel.tradergame.app.google.play.Leaderboard;
import com.lorravel.tradergame.app.ui.CardView;
import com.lorravel.tradergame.app.ui.CardViewUtil;
import com.lorravel.tradergame.app.ui.DrawablesCache;
import com.lorravel.tradergame.app.ui.HandView;
import com.lorravel.tradergame.app.ui.Trader;
import com.lorravel.tradergame.app.ui.TurnTokenView;
import com.lorravel.tradergame.app.ui.YourHandView;
import com.lorravel.tradergame.app.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameActivity extends Activity  {

	private static final Logger logger = LoggerFactory.getLogger(Utils.getTagFor(GameActivity.class));

	/**
	 * Replaced by starter.localPlayerId in onCreate; incoming state and end-game messages for any
	 * other id are ignored.
	 */
	private int playerId = 1;
	private GameMode gameMode;
	/**
	 * Cleared by the first EndGameMessage, so the overlay, metrics and leaderboard submission
	 * happen once even if more end messages arrive.
	 */
	private boolean gameRunning = true;
	/**
	 * Set to UPDATING and then UP_TO_DATE around each updateStateView call, so it is STALE only
	 * before the first state arrives.
	 */
	private UIState uiState = UIState.STALE;

	/**
	 * Null until the first GameStateMessage or EndGameMessage; updateTradeButtonText, sendAction
	 * and the trade listener read it, so they need a state to have arrived.
	 */
	private GameState gameState;
	private GameState prevGameState;
	private YourHandView yourHand;
	private HandView oppHand;
	private Trader trader;
	private TurnTokenView turnToken;
	/**
	 * The five market slots, in layout order m_card_1 to m_card_5; updateMarket pairs index i here
	 * with market card i.
	 */
	private final List<CardView> marketCards = new ArrayList<>(5);
	private final Map<Card,Drawable> cardDrawables = new EnumMap<>(Card.class);
	private Drawable emptyCard;
	private Button marketSellButton;
	private TextView helperView1, helperView2, helperView3;

	private GameHelper gameHelper;
	private Tracker tracker;
	private Vibrator vibrator;

	private GameStarter starter;

	/**
	 * Uses the default thread mode, so it runs on the thread that posts the selection change.
	 */
	@Subscribe
	public void onPlayerHandSelectionChanged(Notify.HandCardSelectionChanged event) {
		updateTradeButtonText();
	}

	private void updateTradeButtonText() {
		// Market cards selected minus hand cards selected, capped at the camels owned. With 3
		// market, 1 hand and 4 camels, min(2, 4) = 2 gives "Trade with 2 camels". With 1 market
		// and 3 hand the value is -2, so the button asks for 2 more cards.
		int camelsToUse = Math.min(CardViewUtil.countSelected(marketCards)-yourHand.getSelected().size(), gameState.camels);
		if (camelsToUse==0) {
			marketSellButton.setText("Trade");
		} else if (camelsToUse>0) {
			marketSellButton.setText(String.format("Trade with %d camels", camelsToUse));
		} else {
			int cardsToTrade = -camelsToUse;
			marketSellButton.setText(String.format("Trade. Select %d more card",cardsToTrade));
		}
	}

	private void deselectAllMarketCards() {
		for (CardView card:marketCards) {
			card.deselectCard();
		}
	}

	/**
	 * A camel tap takes the camels at once. Any other tap toggles that card, and a second tap on
	 * the same card within 250 ms takes it as a single card. The trade button shows only while
	 * more than one market card is selected.
	 */
	private final View.OnClickListener marketListener = new View.OnClickListener() {
		// These fields remember the previous tap for the 250 ms double-tap test and are shared by
		// all five market views.
		private View lastSelected = null;
		private long lastTouch = 0;

		@Override
		public void onClick(View view) {
			CardView cardView = (CardView) view;
			Card card = cardView.getCard();
			// Slots emptied by updateMarket carry a null card and ignore taps.
			if (card == null) {
				return;
			}
			boolean isCamel = card == Card.camel;
			if (isCamel) {
				sendAction(Action.newTakeCamelsAction());
				yourHand.deselectAll();
				deselectAllMarketCards();
				// nothing is left selected to trade
				marketSellButton.setVisibility(View.INVISIBLE);
			} else {
				cardView.toggleSelection();

				if (view.equals(lastSelected) && System.currentTimeMillis() - lastTouch < 250) {
					// double click takes a single card
					sendAction(Action.newTakeSingleCardAction(card));
					yourHand.deselectAll();
					deselectAllMarketCards();
				}
				lastTouch = System.currentTimeMillis();
				lastSelected = view;

				// After a double tap both selections were cleared, so the count is 0 and the
				// button hides.
				if (CardViewUtil.countSelected(marketCards)>1) {
					marketSellButton.setVisibility(View.VISIBLE);

					updateTradeButtonText();
				} else {
					marketSellButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * Checks card counts, then card kinds, then hand size, stopping at the first failure with a
	 * toast. On success it gives the selected hand cards plus the needed camels for the selected
	 * market cards.
	 */
	private View.OnClickListener marketTradeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!sameNumberOfCardsIncludingCamels()) {
				Toast.makeText(GameActivity.this, "Trade equal number of cards.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!cardKindsDontOverlap()) {
				Toast.makeText(GameActivity.this, "Can't trade kind for kind.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			int camelsRequired = CardViewUtil.countSelected(marketCards) -
					yourHand.getSelected().size();
			// The net growth of the hand is market selected minus hand selected. For example, 3
			// market, 1 hand and 5 camels give 2, so 2 camels are added and canTakeMore is asked
			// about 2.
			int camelsToUse = Math.min(camelsRequired, gameState.camels);
			if (!gameState.hand.canTakeMore(camelsToUse)) {
				Toast.makeText(GameActivity.this, "Trade will exceed hand size.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			List<Card> cardToGive = new ArrayList<>(yourHand.getSelected());
			for (int i = 0; i < camelsToUse; i++) {
				cardToGive.add(Card.camel);
			}
			sendAction(Action.newTradeCardsAction(cardToGive, CardViewUtil.getSelected(marketCards)));

			marketSellButton.setVisibility(View.INVISIBLE);
			yourHand.deselectAll();
			deselectAllMarketCards();
		}

		// check that the selected market cards and the selected hand cards share no card kind.
		// trading a kind for the same kind is illegal.
		private boolean cardKindsDontOverlap() {
			Set<Card> intersection = CardUtil.getUnique(CardViewUtil.getSelected(marketCards));
			intersection.retainAll(CardUtil.getUnique(yourHand.getSelected()));
			return intersection.isEmpty();
		}

		// Passes when the market count lies between the hand count and the hand count plus the
		// camels owned. With 2 hand cards and 3 camels, 2 to 5 market cards pass.
		private boolean sameNumberOfCardsIncludingCamels() {
			int marketCardSelected = CardViewUtil.countSelected(marketCards);
			int handSelected = yourHand.getSelected().size();
			return marketCardSelected >= handSelected &&
					marketCardSelected <= gameState.camels + handSelected;
		}
	};

	@Override
	public void onBackPressed() {
		// Returns to Landing, clearing activities above it, and then super finishes this screen.
		startActivity(new Intent(this, Landing.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long time = System.currentTimeMillis();
		long startTime = time;
		super.onCreate(savedInstanceState);

		MainApp application = MainApp.getFrom(this);
		tracker = application.getDefaultTracker();
		logger.debug("GAME_ACTIVITY PROFILING: init tracker: 0 ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();

		// holder is a one-shot hand-off: it is taken and cleared, so a later GameActivity with
		// nothing prepared falls back to a new bot game. The setup time metric is sent only for
		// that bot case.
		if (GameStarter.holder!=null) {
			starter = GameStarter.holder;
			GameStarter.holder = null;
		} else {
			long localTime = System.currentTimeMillis();
			starter = GameStarter.createAiGame();
			tracker.send(TrackerUtils.timeSince(localTime, MetricName.gameStarter, MetricName.singlePlayer, MetricName.easy));
		}
		playerId = starter.localPlayerId;
		gameMode = starter.gameMode;
		logger.debug("GAME_ACTIVITY PROFILING: parse starter:" +
                (System.currentTimeMillis() - time) + " ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();

		setContentView(R.layout.fragment_game3);
		View rootView = findViewById(R.id.root_view);
		logger.debug("GAME_ACTIVITY PROFILING: init layout:" + (System.currentTimeMillis() - time) + " ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();
		yourHand = (YourHandView) findViewById(R.id.your_hand);
		oppHand = (HandView) findViewById(R.id.opp_hand);
		trader = new Trader();
		trader.onCreate(this, rootView, yourHand, oppHand);
		turnToken = (TurnTokenView) findViewById(R.id.turn_token);
		marketCards.add((CardView) findViewById(R.id.m_card_1));
		marketCards.add((CardView) findViewById(R.id.m_card_2));
		marketCards.add((CardView) findViewById(R.id.m_card_3));
		marketCards.add((CardView) findViewById(R.id.m_card_4));
		marketCards.add((CardView) findViewById(R.id.m_card_5));
		logger.debug("GAME_ACTIVITY PROFILING: find views 1:" +
                (System.currentTimeMillis() - time) + " ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();

		for (CardView marketCardImageView : marketCards) {
			// All five views share one listener instance, so its double-tap memory spans the whole
			// market.
			marketCardImageView.setOnClickListener(marketListener);
			marketCardImageView.setSelectDisplacement(0, -10);
		}
		marketSellButton = (Button) findViewById(R.id.market_trade_button);
		marketSellButton.setOnClickListener(marketTradeListener);

		emptyCard = DrawablesCache.getEmptyCard(this);
		DrawablesCache.loadCardDrawables(this, cardDrawables);

		helperView1 = (TextView) findViewById(R.id.helper_view_1);
		helperView2 = (TextView) findViewById(R.id.helper_view_2);
		helperView3 = (TextView) findViewById(R.id.helper_view_3);

		logger.debug("GAME_ACTIVITY PROFILING: init views 2:"
                + (System.currentTimeMillis() - time) + " ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();

		gameHelper = MainApp.getGameHelper(this);
		// Play Games popups are pinned to the top of this screen only when the user is signed in.
		if (gameHelper.isSignedIn()) {
			Games.setViewForPopups(gameHelper.getApiClient(), rootView);
			Games.setGravityForPopups(gameHelper.getApiClient(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}

		// sent after field initializations.
		tracker.send(TrackerUtils.timeSince(startTime, MetricName.gameScreen, MetricName.onCreate));
		TrackerUtils.recordTotalLoadTime(tracker, getIntent(), MetricName.gameScreen);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		logger.debug("GAME_ACTIVITY PROFILING: all done:"+
                + (System.currentTimeMillis() - time) + " ms, total:"+ (System.currentTimeMillis()-startTime));
		time = System.currentTimeMillis();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The subscriber registers before the runners start, so a state posted as they start still
		// reaches the handlers.
		EventBus.getDefault().register(this);
		starter.server.run();
		if (starter.playGamesConnection!= null) {
			starter.playGamesConnection.run();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters and closes the runners on every stop; onStart later calls run again on the
		// same starter objects.
		EventBus.getDefault().unregister(this);
		try {
			starter.server.close();
			if (starter.playGamesConnection!= null) {
				starter.playGamesConnection.close();
			}
		} catch (IOException e) {
			logger.error("Failed to stop runners.", e);
		}
	}

	/**
	 * Method called on user action. Checks if it is the users turn.
	 * Sends message to game controller.
	 * @param action Action defining the user move.
	 */
	public void sendAction(Action action) {
		// Actions outside the player's own turn are dropped without notice, but both selections
		// are still cleared.
		if (gameState.isOwnTurn) {
			ActionMessage event = new ActionMessage(playerId, action);
			logger.debug("Sending action ["+event+"].");
			EventBus.getDefault().post(event);
		}
		deselectAllMarketCards();
		yourHand.deselectAll();
	}


	/**
	 * Delivered on the main thread; priority 1 puts it ahead of default-priority subscribers to
	 * the same message.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onGameStateMessage(GameStateMessage event) {
		if (event.getPlayerId()!= playerId)
			return;

		logger.debug("Received event ["+event+"]");

		updateStateView(event.getGameState());
		// Vibrates for 50 ms only online, when the turn passes to this player; the first state has
		// no previous state and never vibrates.
		if (gameState.isOwnTurn && gameMode == GameMode.ONLINE
				&& prevGameState != null && !prevGameState.isOwnTurn) {
			vibrator.vibrate(50);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEndGameMessage(EndGameMessage event) {
		if (event.getPlayer()!= playerId)
			return;

		// The final state is rendered on every end message, even the repeats that skip the block
		// below.
		updateStateView(event.getFinalGameState());

		// show the end game overlay only once
		if (gameRunning) {

			gameRunning = false;

			logger.debug("Received event ["+event+"]");

			// The label is "online" or "single_" plus the lowercase mode name, so EASY gives
			// "single_easy"; the value is the final turnId.
			tracker.send(TrackerUtils.newEvent(MetricName.gameOverStats, MetricName.turns, gameMode == GameMode.ONLINE
					? MetricName.online : "single_" + gameMode.name().toLowerCase(Locale.US),
					event.getFinalGameState().turnId));

			Leaderboard.submitScore(gameHelper, gameMode, event.getFinalGameState().victoryPoints);

			Intent intent = new Intent(this, EndGameOverlayActivity.class)
					.putExtra(EndGameOverlayActivity.NOTIFY_MSG, event.getNotify())
					.putExtra(EndGameOverlayActivity.GAME_MODE_EXTRA, gameMode);
			startActivity(intent);
		}
	}

	/**
	 * Renders the given game state to the UI.
	 *
	 * @param newGameState Game state to be rendered to UI.
	 */
	private void updateStateView(GameState newGameState) {
		uiState = UIState.UPDATING;

		// The old state is kept so the trader and turn token can compare against it; on the first
		// call it is null.
		prevGameState = gameState;
		gameState = newGameState;

		oppHand.updateView(gameState);
		yourHand.updateView(gameState);
		trader.update(gameState, prevGameState);
		turnToken.update(gameState, prevGameState);
		updateMarket(gameState, prevGameState);
		updateHelperViews();

		uiState = UIState.UP_TO_DATE;
	}

	@SuppressLint("SetTextI18n")
	private void updateHelperViews() {
		helperView3.setText("Turn: "+gameState.turnId);
	}

	/**
	 * The parameters shadow the fields of the same names.
	 */
	private void updateMarket(GameState gameState, GameState prevGameState) {

		List<Card> allMarketCards = gameState.market.getCards();
		int i=0;
		// Fills slots from the market list, never past the five views. A 3-card market fills slots
		// 0 to 2.
		for (;i<allMarketCards.size() && i<marketCards.size(); i++) {
			// showing currently active cards
			marketCards.get(i).setImageDrawable(cardDrawables.get(allMarketCards.get(i)));
			marketCards.get(i).setCard(allMarketCards.get(i));
		}

		// Blanks the slots from i through 4, so in that example slots 3 and 4 get the empty image
		// and a null card.
		for (;i<5;i++) {
			// removing remaining cards
			marketCards.get(i).setImageDrawable(emptyCard);
			marketCards.get(i).setCard(null);
		}
	}
}
