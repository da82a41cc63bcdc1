/*
 * Runs GameServerStandIn on a daemon thread in this JVM at a free loopback port, starts
 * JaipurClient as a child java process with the same classpath, and talks to it through its
 * standard input and output. readState splits the client's output into printed states, each ending
 * at its "Your hand: " line, and the test checks turn numbers, help output and camel counts in
 * them. stopClient destroys the client process after each test if it was started.
 */
package com.lorravel.jaipur.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorravel.jaipur.net.server.GameServerStandIn;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The client plays through its socket against the game server stand-in, which runs here. The
 * client runs from its own main in a separate JVM, since it only ends with the game or with
 * System.exit.
 */
public class JaipurClientTest {

    /**
     * Kept in a field so stopClient can end the process even when an assertion fails partway
     * through.
     */
    private Process client;

    @After
    public void stopClient() throws InterruptedException {
        if (client != null) {
            client.destroy();
            client.waitFor();
        }
    }

    @Test(timeout = 30000)
    public void takesTheCamelsAndSeesTheBotsMoveComeBack() throws Exception {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        final int port;
        // Port 0 asks the system for a free port; the probe socket is closed at once so the server
        // can bind that port.
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            port = probe.getLocalPort();
        }
        // The server is started and confirmed listening before the client process is launched.
        startServer(port);
        // The child runs the same java binary and classpath as the test JVM, with host and port as
        // arguments; redirectErrorStream merges stderr into the output read below.
        client = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), JaipurClient.class.getName(),
                loopback.getHostAddress(), String.valueOf(port)).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(client.getInputStream()));
        final Writer in = new OutputStreamWriter(client.getOutputStream());

        final List<String> first = readState(out);
        // Entries 2 and 3 of a state hold the turn id and whose turn it is; entries 5 and 9 hold
        // the market and the hand, where camels are counted.
        assertEquals("Turn id: 1", first.get(2));
        assertEquals("Your turn: true", first.get(3));
        final int marketCamels = count("camel", first.get(5));
        final int handCamels = count("camel", first.get(9));

        // An empty line, an amount that is not a digit and an unknown card each print the help.
        in.write("\ns l x\nt x\np\n");
        in.flush();
        // All three help banners appear within one printed state, the one ending at the next "Your
        // hand: " line.
        assertEquals(3, Collections.frequency(readState(out), "======= Help ======="));

        // After "c" the hand holds its own camels plus all of the market's, as the count below
        // checks.
        in.write("c\n");
        in.flush();
        final List<String> afterMove = readState(out);
        assertTrue(afterMove.get(0), afterMove.get(0).startsWith("Sending action:"));
        assertEquals("Turn id: 2", afterMove.get(2));
        assertEquals("Your turn: false", afterMove.get(3));
        assertEquals(handCamels + marketCamels, count("camel", afterMove.get(9)));

        // The bot's reply arrives unprompted as the next state, turn 3, back on the client's turn.
        final List<String> afterBot = readState(out);
        assertEquals("Opponents turn, just skipping.", afterBot.get(0));
        assertEquals("Turn id: 3", afterBot.get(2));
        assertEquals("Your turn: true", afterBot.get(3));

        // The end of input ends the client.
        in.close();
        // A bounded wait, so a client that ignores the end of input fails here rather than at the
        // 30-second test timeout.
        assertTrue(client.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
    }

    /**
     * Starts the stand-in on the given port and waits until it listens.
     */
    private static void startServer(int port) throws InterruptedException {
        // System.out is redirected for the whole JVM while the server starts, so its "listening"
        // message can be polled from the buffer.
        final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        System.setOut(new PrintStream(serverOut, true));
        try {
            final Thread server = new Thread(() -> {
                try {
                    GameServerStandIn.main(new String[] {String.valueOf(port)});
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            // A daemon thread doesn't keep the JVM alive after the tests finish.
            server.setDaemon(true);
            server.start();
            // Polls every 10 ms; a server thread that has died fails the test instead of looping
            // until the timeout.
            while (!serverOut.toString().contains("listening")) {
                assertTrue(server.isAlive());
                Thread.sleep(10);
            }
        } finally {
            // Restored even when waiting fails, so later output reaches the console again.
            System.setOut(stdout);
        }
    }

    /**
     * Lines up to and including the next printed hand, which ends each printed state.
     */
    private static List<String> readState(BufferedReader out) throws IOException {
        final List<String> lines = new ArrayList<>();
        String line;
        do {
            line = out.readLine();
            // A null line means the client closed its output, so the lines read so far are shown
            // in the failure message.
            assertTrue("Client ended early: " + lines, line != null);
            lines.add(line);
        } while (!line.startsWith("Your hand: "));
        return lines;
    }

    private static int count(String word, String line) {
        // A limit of -1 keeps trailing empty parts, so a match at the end of the line still
        // counts: "camel camel" splits into 3 parts, giving 2.
        return line.split(word, -1).length - 1;
    }
}
