// Stand-in for the game's server, which can't be had here: the rates service that NetServices asks
// and the file service that FileHelper downloads from, both on this machine only. Start it with
// `java stubs/gameserver/GameServer.java [files folder]` (default stubs/files).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rates on TCP port 36487: one request line "game_rate|deviceId|login|package|score|?!|!|!?|" is
 * answered by one line "rates|" + "place|name|score|" for the top rows and then the asking
 * device's own row + "?!|!|!?|". The best score of each device is kept per package, with its latest
 * login. Files of the files folder are served over HTTP on port 36488.
 */
public class GameServer {
    public static final int RATES_PORT = 36487;
    public static final int FILES_PORT = 36488;
    static final int TOP_ROWS = 10;
    static final String MARKER = "?!|!|!?|";

    /**
     * Rows by package, then by device id.
     */
    private final Map<String, Map<String, Row>> rates = new HashMap<>();

    static class Row {
        String login;
        int score;
    }

    public static void main(String[] args) throws IOException {
        File files = new File(args.length > 0 ? args[0] : "stubs/files");
        start(files);
        System.out.println("Rates on 127.0.0.1:" + RATES_PORT + ", files of " + files + " on http://127.0.0.1:" + FILES_PORT + "/");
    }

    /**
     * Opens both ports on the loopback address and serves them on threads of their own.
     */
    public static GameServer start(final File filesDir) throws IOException {
        final GameServer server = new GameServer();
        final ServerSocket ratesSocket = new ServerSocket(RATES_PORT, 50, InetAddress.getLoopbackAddress());
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FILES_PORT), 0);
        } catch (IOException e) {
            ratesSocket.close();
            throw e;
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(filesDir, exchange.getRequestURI().getPath().substring(1));
                if (!file.isFile() || !file.getParentFile().equals(filesDir)) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] content = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, content.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(content);
                    }
                }
                exchange.close();
            }
        });
        http.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try (Socket socket = ratesSocket.accept()) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                        writer.println(server.answer(reader.readLine()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "rates").start();
        return server;
    }

    /**
     * Keeps the request's score if it is the device's best and answers with the rows; a line that
     * is no rates request gets "error".
     */
    synchronized String answer(String request) {
        String[] fields = request == null ? new String[0] : request.split("\\|", -1);
        int score;
        try {
            if (fields.length < 5 || !fields[0].equals("game_rate")) {
                return "error";
            }
            score = Integer.parseInt(fields[4]);
        } catch (NumberFormatException e) {
            return "error";
        }
        String deviceId = fields[1];
        Map<String, Row> rows = rates.get(fields[3]);
        if (rows == null) {
            rows = new HashMap<>();
            rates.put(fields[3], rows);
        }
        Row own = rows.get(deviceId);
        if (own == null) {
            own = new Row();
            own.score = score;
            rows.put(deviceId, own);
        }
        own.login = fields[2];
        own.score = Math.max(own.score, score);

        List<Row> sorted = new ArrayList<>(rows.values());
        Collections.sort(sorted, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Integer.compare(b.score, a.score);
            }
        });
        StringBuilder answer = new StringBuilder("rates|");
        for (int i = 0; i < Math.min(TOP_ROWS, sorted.size()); i++) {
            appendRow(answer, sorted.get(i), sorted);
        }
        appendRow(answer, own, sorted);
        return answer.append(MARKER).toString();
    }

    /**
     * A row's place is one more than the number of better scores, so equal scores share a place.
     */
    private static void appendRow(StringBuilder answer, Row row, List<Row> sorted) {
        int place = 1;
        for (Row other : sorted) {
            if (other.score > row.score) place++;
        }
        answer.append(place).append('|').append(row.login).append('|').append(row.score).append('|');
    }
}
