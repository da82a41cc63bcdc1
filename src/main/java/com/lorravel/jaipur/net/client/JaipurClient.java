/*
 * Console client for the game. It connects to a server over a socket, reads each GameState object
 * the server sends and prints it. When a state says it is this player's turn, it reads command
 * lines from standard input until one parses into an Action, then writes that action back. The
 * console loop and onReceive both write and print the shared gameState field. The client stops
 * when a state reports the game is no longer running or input ends, and it exits with status 1 on
 * connection failures.
 */
package com.lorravel.jaipur.net.client;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.BonusToken;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Hand;
import com.lorravel.jaipur.game.Trader;
import com.lorravel.jaipur.net.message.GameStateMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class implements a very simple text based client for the game.
 */
public class JaipurClient {
    /**
     * Read from the socket by the console loop, one state after each change in the game.
     */
    private GameState gameState;

    /**
     * Exactly two arguments are expected, host then port; a non-numeric port makes
     * Integer.parseInt throw NumberFormatException before any connection is attempted.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println(
                    "Usage: java JaipurClient <host name> <port number>");
            System.exit(1);
        }

        String hostname = args[0];
        int portNumber = Integer.parseInt(args[1]);

        (new JaipurClient()).runClient(hostname, portNumber);
    }

    private void runClient(String hostname, int portNumber) {
        // All resources are closed when the loop ends, which also closes System.in.
        try (
            Socket socket = new Socket(hostname, portNumber);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            BufferedReader stdIn = new BufferedReader(
                    new InputStreamReader(System.in));
        ) {
            System.out.println("Client connected.");

            // Runs until the game is over, the input ends, System.exit or an uncaught exception;
            // every other path ends back at waiting for a turn.
            while (true) {
                // Wait until it is our turn.
                while (true) {
                    // Blocks until the server writes the next object; every received state is
                    // printed, including those for the opponent's turn, so the player can follow
                    // the game.
                    gameState = (GameState) in.readObject();
                    printGameState(gameState);
                    // The last state of a finished game ends the client.
                    if (!gameState.gameRunning) {
                        return;
                    }
                    // Only a state marked as our own turn leads on to reading input; otherwise the
                    // inner loop reads the next state.
                    if (gameState.isOwnTurn) {
                        break;
                    }
                    System.out.println("Opponents turn, just skipping.");
                }

                String userInput;
                // Reads lines until one yields an action or the input ends.
                while ((userInput = stdIn.readLine()) != null) {
                    Action action;
                    try {
                        // An empty line makes charAt(0) throw StringIndexOutOfBoundsException,
                        // which the outer catch turns into a help message.
                        final char actionCode = userInput.charAt(0);
                        switch (actionCode) {
                            // Here continue applies to the enclosing read loop, so printing and
                            // the unsupported trade command both read another line without sending
                            // anything.
                            case 'p': // Print.
                                printGameState(gameState);
                                continue;
                            case 'd': // Trade.
                                System.out.println("Action [" + actionCode + "] is not supported yet.");
                                continue;
                            case 't': // Take a card.
                                try {
                                    // Commands are space-separated single characters, so the card
                                    // letter sits at index 2, e.g. "t d" gives 'd', which means
                                    // diamond.
                                    final Card cardType = parseCard(userInput.charAt(2));
                                    action = Action.newTakeSingleCardAction(cardType);
                                } catch(StringIndexOutOfBoundsException se) {
                                    printHelp();
                                    continue;
                                }
                                break;
                            case 's': // Sell card.
                                try {
                                    final Card cardType = parseCard(userInput.charAt(2));
                                    // The amount is the single character at index 4, e.g. "s c 3"
                                    // sells 3 cloth; amounts above 9 cannot be written, and a
                                    // non-digit throws NumberFormatException, handled by the outer
                                    // catch.
                                    final int cardAmount = parseAmount(userInput.charAt(4));
                                    action = Action.newSellCardsAction(cardType, cardAmount);
                                } catch(StringIndexOutOfBoundsException se) {
                                    printHelp();
                                    continue;
                                }
                                break;
                            case 'c': // Take camels.
                                // Taking camels reads no options, so any line starting with 'c',
                                // such as "camels", sends this action.
                                action = Action.newTakeCamelsAction();
                                break;
                            default: {
                                System.out.println("Action [" + actionCode + "] is not supported.");
                                printHelp();
                                continue;
                            }
                        }

                        System.out.println("Sending action:" + action);
                        // flush pushes the buffered object stream to the server; without it the
                        // client could wait for a state the server never sends because it has not
                        // yet received the action.
                        out.writeObject(action);
                        out.flush();
                        // Leaves the read loop once an action has been sent.
                        break;
                    } catch (final BadInputException | StringIndexOutOfBoundsException
                            | NumberFormatException e) {
                        // Unknown card type, empty line or an amount that is not a digit: print
                        // the help and read the next line.
                        printHelp();
                    }
                }
                // The end of input ends the client, since no action can follow.
                if (userInput == null) {
                    return;
                }
            }
        } catch (UnknownHostException e) {
            // This catch must stay before the IOException one, because UnknownHostException is a
            // subclass of IOException and would otherwise be unreachable.
            System.err.println("Don't know about host " + hostname);
            System.exit(1);
        } catch (IOException | ClassNotFoundException e) {
            System.err.println("Couldn't get I/O for the connection to " +
                    hostname);
            System.exit(1);
        }
    }

    /**
     * Event-bus handler that replaces the same gameState field the console loop assigns and prints
     * the new state in the same format.
     */
    @Subscribe
    public void onReceive(final GameStateMessage event) {
        gameState = event.getGameState();
        printGameState(gameState);
    }

    /**
     * Maps one lowercase letter to a card type; note 's' is spice and 'v' is silver. Any other
     * character throws BadInputException, so null is never returned.
     */
    private Card parseCard(final char input) throws BadInputException {
        Card cardType = null;
        switch (input) {
            case 'l':
                cardType = Card.leather;
                break;
            case 's':
                cardType = Card.spice;
                break;
            case 'c':
                cardType = Card.cloth;
                break;
            case 'v':
                cardType = Card.silver;
                break;
            case 'g':
                cardType = Card.gold;
                break;
            case 'd':
                cardType = Card.diamond;
                break;
            case 'm':
                cardType = Card.camel;
                break;
            default:
                // Caught in the read loop, which then prints the help and reads the next line.
                throw new BadInputException();
        }
        return cardType;
    }

    private int parseAmount(final char input) {
        // Parses one character as a decimal digit, e.g. '7' gives 7; letters or signs throw
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(input));
    }

    private static void printHelp() {
        System.out.println("======= Help =======");
        System.out.println("Provide actions in a form: <action> <options>");
        System.out.println("Supported actions:");
        System.out.println("\tt - take a card followed by a card type (i.e. \"t d\").");
        System.out.println("\td - trade with the market -- not supported :D");
        System.out.println("\tc - take all camels. No options.");
        System.out.println("\ts - sell cards to trader followed by a card and then amount (i.e. \"s c 3\").");
        System.out.println("\tp - reprint current game state. No options.");
        System.out.println();
        System.out.println("Card types: l-leather, c-cloth, s-spice, v-silver, g-gold, d-diamond, m-camel");
    }

    /**
     * Prints a snapshot of the state fields; the market and the hand share the printHand format.
     */
    private static void printGameState(final GameState gs) {
        System.out.println("====================================");
        System.out.println("Turn id: " + gs.turnId);
        System.out.println("Your turn: " + gs.isOwnTurn);
        System.out.println("Opponent has " + gs.opponentHandSize + " cards and " + gs.opponentCamels +" camels.");
        System.out.println("Table cards: " + printHand(gs.market));
        System.out.println(printTrader(gs.trader));
        System.out.println("Bonus tokens: " + printBonusTokens(gs));
        System.out.println("Your victory points: " + gs.victoryPoints);
        System.out.println("Your hand: " + printHand(gs.hand));
    }

    private static String printTrader(final Trader trader) {
        final StringBuilder sb = new StringBuilder("Trader: ");
        // Each entry is written as "card-count ,", following the map's iteration order, so the
        // line ends with a trailing separator.
        final Map<Card, Integer> remainingTokenCounts = trader.getRemainingTokenCounts();
        for (Map.Entry<Card, Integer> entry : remainingTokenCounts.entrySet()) {
            sb.append(entry.getKey()).append("-").append(entry.getValue()).append(" ,");
        }
        return sb.toString();
    }

    private static String printBonusTokens(final GameState gs) {
        final Map<BonusToken, Integer> tokens = gs.bonusTokens;
        // Only the THREE, FOUR and FIVE bonus tokens are shown; string concatenation renders a
        // count missing from the map as "null".
        return BonusToken.THREE + "-" +  tokens.get(BonusToken.THREE)+ " ," + BonusToken.FOUR + "-" + tokens.get(BonusToken.FOUR) + " ," + BonusToken.FIVE + "-" + tokens.get(BonusToken.FIVE) + ".";
    }

    private static String printHand(final Hand hand) {
        // The card count prefixes the list, e.g. a hand with leather and gold prints "[2] leather,
        // gold, ".
        final StringBuilder sb = new StringBuilder("[" + hand.size() + "] ");
        for (Card card : hand.getCards()) {
            sb.append(card).append(", ");
        }
        return sb.toString();
    }

    /**
     * Checked exception that carries no data; parseCard throws it and the read loop catches it to
     * reject an unknown card letter.
     */
    private class BadInputException extends Exception {
    }
}
