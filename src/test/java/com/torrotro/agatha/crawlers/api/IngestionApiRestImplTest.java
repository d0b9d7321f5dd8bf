package com.torrotro.agatha.crawlers.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.logging.AgathaLogger;
import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.EnvironmentVariables;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class IngestionApiRestImplTest {

    @Rule
    public final EnvironmentVariables environmentVariables = new EnvironmentVariables();
    @Rule
    public final RestoreSystemProperties systemProperties = new RestoreSystemProperties();

    private final ObjectMapper mapper = new ObjectMapper();
    private final MockWebServer server = new MockWebServer();
    private IngestionApiRestImpl api;

    @Before
    public void setUp() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(sslContext.getSocketFactory(), false);
        server.start();
        environmentVariables.set("XLINSIGHT_TENANT_ID", "tenant-1");
        environmentVariables.set("XLINSIGHT_API_USERNAME", "crawler");
        environmentVariables.set("XLINSIGHT_API_PASSWORD", "secret");
        environmentVariables.set("XLINSIGHT_INGESTION_REST_HOST", "localhost");
        environmentVariables.set("XLINSIGHT_INGESTION_REST_PORT", String.valueOf(server.getPort()));
        environmentVariables.set("http_proxy", null);
        environmentVariables.set("https_proxy", null);
        System.setProperty("javax.net.ssl.trustStore", "stubs/localhost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        api = new IngestionApiRestImpl(mapper);
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
        server.shutdown();
    }

    private void answer(String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(body));
        }
    }

    /**
     * Takes the next request, checks that it is a POST of JSON to the path with the configured
     * credentials, and answers its body.
     */
    private String takeBody(String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        assertEquals("POST " + path + " HTTP/1.1", request.getRequestLine());
        assertEquals("Basic " + Base64.getEncoder().encodeToString("crawler:secret".getBytes()), request.getHeader("Authorization"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        return request.getBody().readUtf8();
    }

    @Test
    public void exchangesMessages() throws Exception {
        answer("", "{\"messages\": [{\"messageId\": \"m-1\", \"probeId\": 7}]}", "");
        api.pushUMMessage(new PushCrawlerUMMessagesRequestVM().setPluginId("plugin"));
        assertEquals("m-1", api.pullUMMessage("plugin", "network-1").getMessages().get(0).getMessageId());
        api.ackUmMessages(new AckUmMessagesVM().setMessageIds(List.of("m-1")));

        assertEquals("plugin", mapper.readTree(takeBody("/api/crawler/push-um-messages")).get("pluginId").asText());
        JsonNode pull = mapper.readTree(takeBody("/api/crawler/pull-um-messages"));
        assertEquals(List.of(1, "tenant-1", "plugin", "network-1"), List.of(pull.get("n").asInt(),
                pull.get("tenantId").asText(), pull.get("pluginId").asText(), pull.get("networkId").asText()));
        assertEquals("[\"m-1\"]", mapper.readTree(takeBody("/api/crawler/ack-um-messages")).get("messageIds").toString());
    }

    @Test
    public void callsThatReturnNothingDoNotHoldPoolConnections() throws Exception {
        answer("{}", "{}", "{}", "{}", "{}", "{}", "{}", "{}", "{}");
        api.ackUmMessages(new AckUmMessagesVM());
        long start = System.nanoTime();
        for (int i = 0; i < 8; i++) {
            api.ackUmMessages(new AckUmMessagesVM());
        }
        // An unread response entity keeps its connection for a second, so eight calls on the
        // pool's four connections would take two seconds.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
    }

    @Test
    public void errorStatusesFailTheCall() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("{}"));
        assertThrows(IllegalStateException.class, () -> api.pushUMMessage(new PushCrawlerUMMessagesRequestVM()));
        assertThrows(IllegalStateException.class, () -> api.pushUMData(Map.of("id", "a-1")));
    }

    @Test
    public void refusesAServerCertificateOutsideTheTrustStore() throws Exception {
        api.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
        api = new IngestionApiRestImpl(mapper);
        answer("{}");
        assertThrows(IllegalStateException.class, () -> api.pushUMMessage(new PushCrawlerUMMessagesRequestVM()));
    }

    @Test
    public void acknowledgementEqualityLeavesDataSourceOut() {
        AckUmMessagesVM ack = new AckUmMessagesVM().setPluginId("plugin").setMessageIds(List.of("m-1"));
        AckUmMessagesVM other = new AckUmMessagesVM().setPluginId("plugin").setMessageIds(List.of("m-1"));
        assertEquals(ack.setDataSourceId("a"), other.setDataSourceId("b"));
        assertNotEquals(ack, other.setMessageIds(List.of("m-2")));
    }

    @Test
    public void pushesDataAndStreamsTheReaderAfterThePayload() throws Exception {
        answer("{\"received\": 1}", "{\"received\": 3}");
        assertEquals(1, api.pushUMData(Map.of("id", "a-1")).getReceived());
        assertEquals(3, api.pushUMDataAsSource(Map.of("id", "a-1"), new StringReader("{\"id\":\"é-2\"}")).getReceived());

        assertEquals("{\"id\":\"a-1\"}", takeBody("/api/crawler/push-um-data-with-streaming"));
        assertEquals("{\"id\":\"a-1\"}{\"id\":\"é-2\"}", takeBody("/api/crawler/push-um-data-with-streaming"));
    }

    @Test
    public void pushesProbeStatus() throws Exception {
        answer("");
        api.pushProbeUmStatus(new PushProbeUMStatusRequestVM().setProbeId(7L).setSuccess(true));

        JsonNode status = mapper.readTree(takeBody("/api/crawler/push-probe-um-status"));
        assertEquals("7 true", status.get("probeId") + " " + status.get("success"));
    }

    @Test
    public void checksWhichArtefactsAreKnown() throws Exception {
        answer("{\"knownArtefactIds\": [\"a-1\"]}");
        assertEquals(List.of("a-1"), api.checkWhichUMArtefactsAreKnown(new CheckWhichUMArtefactsAreKnownRequestVM()
                .setArtefactIds(List.of("a-1", "a-2"))).getKnownArtefactIds());

        assertEquals("[\"a-1\",\"a-2\"]", mapper.readTree(takeBody("/api/crawler/check-which-um-artefacts-are-known"))
                .get("artefactIds").toString());
    }

    @Test
    public void loggerReportsMessagesAtOrAboveItsLevel() throws Exception {
        AbstractCrawler crawler = new AbstractCrawler(api) {
        };
        AgathaLogger logger = AgathaLogger.getLogger(crawler, getClass());
        logger.error("not reported while reporting is off");
        assertEquals(0, server.getRequestCount());

        answer("", "", "");
        logger.setLogReportingEnabled(true).setCurrentLogReportLevel(LogReportLevel.INFO);
        logger.setDataSourceDetails("plugin", "network-1", "source-1");
        logger.info("took {} of {}", 2, 3);
        logger.warn("slow");
        logger.error("failed {}", "twice");
        logger.debug("below the level");

        for (String expected : List.of("INFO took 2 of 3", "WARNING slow", "ERROR failed twice")) {
            JsonNode log = mapper.readTree(takeBody("/api/crawler/report-crawler-log"));
            assertEquals("tenant-1 plugin network-1 source-1 " + expected, String.join(" ", log.get("tenantId").asText(),
                    log.get("pluginId").asText(), log.get("networkId").asText(), log.get("dataSourceId").asText(),
                    log.get("logLevel").asText(), log.get("logContent").asText()));
        }
        assertEquals(3, server.getRequestCount());
    }
}
