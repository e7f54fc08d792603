/* Stand-in for the CDD API server: answers the node's calls from a data file, on localhost. */
package cdd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.mortbay.util.ajax.JSON;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Arguments: PORT (0 picks a free one) and DATAFILE, such as stubs/cdd-data.json. */
public final class CDDServer {
    private final Map<?, ?> m_data;
    /** The CSV of each export started, under "vault/export". */
    private final Map<String, String> m_exports = new HashMap<String, String>();
    /** The exports whose progress was asked for: from then on they are finished. */
    private final Set<String> m_polled = new HashSet<String>();

    private CDDServer(Map<?, ?> data) {
        m_data = data;
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        CDDServer cdd = new CDDServer((Map<?, ?>) JSON.parse(Files.readString(Paths.get(dataFile))));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v1/", cdd::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("CDD API stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Unknown tokens answer 401, what is not there 404, malformed requests 400. */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        try {
            body = answer(exchange);
        } catch (RuntimeException e) {
            status = e instanceof SecurityException ? 401 : e instanceof NoSuchElementException ? 404 : 400;
            body = JSON.toString(Map.of("error", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(HttpExchange exchange) throws IOException {
        Object[] vaults = (Object[]) ((Map<?, ?>) m_data.get("tokens")).get(exchange.getRequestHeaders().getFirst("X-CDD-Token"));
        if (vaults == null) throw new SecurityException("Missing or unknown API token");
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(8);
        if (call.equals("GET vaults")) return idsAndNames("vaults", "id", Arrays.asList(vaults));
        if (!call.matches("\\w+ vaults/-?\\d+/.+")) throw new NoSuchElementException("Not found");
        String[] path = call.split("[ /]");
        long vault = Long.parseLong(path[2]);
        if (!Arrays.asList(vaults).contains(vault)) throw new NoSuchElementException("Vault " + vault + " not found");
        if (call.matches("GET vaults/\\d+/(searches|projects|data_sets)")) return idsAndNames(path[3], "vault", List.of(vault));
        if (call.matches("POST vaults/\\d+/exports")) return startExport(vault, exchange.getRequestURI().getRawQuery());
        if (!call.matches("GET vaults/\\d+/exports/\\d+(/progress)?")) throw new NoSuchElementException("Not found");
        String export = vault + "/" + path[4];
        if (!m_exports.containsKey(export)) throw new NoSuchElementException("Export " + path[4] + " not found");
        if (path.length == 6) {
            return JSON.toString(Map.of("id", Long.parseLong(path[4]), "status", m_polled.add(export) ? "started" : "finished"));
        }
        exchange.getResponseHeaders().set("Content-Type", "text/csv");
        return m_exports.get(export);
    }

    private Stream<Map<?, ?>> table(String name) {
        return Arrays.stream((Object[]) m_data.get(name)).map(entry -> (Map<?, ?>) entry);
    }

    /** The id and name of each entry of the table whose field holds one of the values. */
    private String idsAndNames(String table, String field, List<?> values) {
        return JSON.toString(table(table).filter(entry -> values.contains(entry.get(field)))
            .map(entry -> Map.of("id", entry.get("id"), "name", entry.get("name"))).toArray());
    }

    /** Makes the CSV: the search's fields, then each molecule of the vault in a requested project or data set. */
    private String startExport(long vault, String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String param : query.split("&")) {
            params.put(param.replaceAll("=.*", ""), param.replaceAll("^[^=]*=?", ""));
        }
        long search = Long.parseLong(params.get("search"));
        Object[] fields = (Object[]) table("searches").filter(s -> s.get("id").equals(search) && s.get("vault").equals(vault))
            .findFirst().orElseThrow(() -> new NoSuchElementException("Saved search " + search + " not found")).get("fields");
        StringBuilder csv = new StringBuilder();
        try (CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT)) {
            printer.printRecord(fields);
            for (Map<?, ?> molecule : (Iterable<Map<?, ?>>) table("molecules")::iterator) {
                if (molecule.get("vault").equals(vault) && (inAny(molecule.get("projects"), params.get("projects"))
                        || inAny(molecule.get("data_sets"), params.get("data_sets")))) {
                    printer.printRecord(Arrays.stream(fields).map(molecule::get).toArray());
                }
            }
        }
        long id = m_exports.size() + 1;
        m_exports.put(vault + "/" + id, csv.toString());
        return JSON.toString(Map.of("id", id, "status", "started"));
    }

    /** Whether one of the IDs is in the comma-separated list. */
    private static boolean inAny(Object ids, String commaSeparated) {
        return Arrays.stream((Object[]) ids).anyMatch(id -> ("," + commaSeparated + ",").contains("," + id + ","));
    }
}
