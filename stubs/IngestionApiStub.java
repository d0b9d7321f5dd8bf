// Stand-in for the ingestion REST API, which can't be had here: serves the crawler endpoints over
// HTTPS on 127.0.0.1 with the self-signed key stubs/localhost.p12, keeping its state in memory.
// Run from the project root: java -cp "$(cat target/classpath.txt)" stubs/IngestionApiStub.java PORT

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Checks each request's Basic credentials against the XLINSIGHT_API_USERNAME and
 * XLINSIGHT_API_PASSWORD environment variables, then handles requests one at a time under a single
 * lock. Messages are queued per tenantId/pluginId and stay queued after a pull until an ack names
 * their messageId. Any object with an "id" field in a streamed data push is counted as a known
 * artefact.
 */
public class IngestionApiStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, List<ObjectNode>> QUEUES = new HashMap<>();
    private static final Set<String> KNOWN_ARTEFACT_IDS = new HashSet<>();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/crawler/", IngestionApiStub::handle);
        server.start();
        System.out.println("Ingestion API stand-in listening on https://127.0.0.1:" + args[0]);
    }

    private static synchronized void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String expected = "Basic " + Base64.getEncoder().encodeToString((System.getenv("XLINSIGHT_API_USERNAME")
                    + ":" + System.getenv("XLINSIGHT_API_PASSWORD")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                System.out.println(path + ": 401");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            Iterator<JsonNode> values = MAPPER.readerFor(JsonNode.class).readValues(exchange.getRequestBody());
            JsonNode request = values.next();
            ObjectNode answer = MAPPER.createObjectNode();
            List<ObjectNode> queue = QUEUES.computeIfAbsent(request.path("tenantId").asText() + "/"
                    + request.path("pluginId").asText(), key -> new ArrayList<>());
            switch (path.substring("/api/crawler/".length())) {
                case "push-um-messages":
                    for (JsonNode message : request.path("messages")) {
                        queue.add(((ObjectNode) message).put("messageId", UUID.randomUUID().toString()));
                    }
                    System.out.println(path + ": queued " + request.path("messages").size());
                    break;
                case "pull-um-messages":
                    ArrayNode messages = answer.putArray("messages");
                    for (ObjectNode message : queue) {
                        String networkId = message.path("dataSourceDetails").path("networkId").asText("");
                        if (messages.size() < request.path("n").asInt()
                                && (networkId.isEmpty() || networkId.equals(request.path("networkId").asText("")))) {
                            messages.add(message);
                        }
                    }
                    System.out.println(path + ": handed on " + messages.size());
                    break;
                case "ack-um-messages":
                    Set<String> acked = new HashSet<>();
                    request.path("messageIds").forEach(id -> acked.add(id.asText()));
                    queue.removeIf(message -> acked.contains(message.path("messageId").asText()));
                    System.out.println(path + ": acknowledged " + acked);
                    break;
                case "push-um-data-with-streaming":
                    int received = 0;
                    for (JsonNode value = request; value != null; value = values.hasNext() ? values.next() : null) {
                        for (JsonNode artefact : value.findParents("id")) {
                            KNOWN_ARTEFACT_IDS.add(artefact.get("id").asText());
                            received++;
                        }
                    }
                    answer.put("received", received);
                    System.out.println(path + ": received " + received);
                    break;
                case "check-which-um-artefacts-are-known":
                    ArrayNode known = answer.putArray("knownArtefactIds");
                    request.path("artefactIds").forEach(id -> {
                        if (KNOWN_ARTEFACT_IDS.contains(id.asText())) {
                            known.add(id);
                        }
                    });
                    System.out.println(path + ": known " + known);
                    break;
                case "push-probe-um-status":
                    System.out.println(path + ": probe " + request.path("probeId") + " success="
                            + request.path("success") + " " + request.path("message").asText());
                    break;
                case "report-crawler-log":
                    System.out.println(path + ": " + request.path("logLevel").asText() + " " + request.path("logContent").asText());
                    break;
                default:
                    System.out.println(path + ": 404");
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] body = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            System.out.println(exchange.getRequestURI().getPath() + ": failed: " + e);
        }
    }
}
