// What a crawler does with the library, run against the ingestion API (or its stand-in in stubs/):
// java -Djavax.net.ssl.trustStore=stubs/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit \
//      -cp "target/classes:$(cat target/classpath.txt)" example/CrawlerExample.java

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.crawlers.api.IngestionApi;
import com.torrotro.agatha.crawlers.api.IngestionApiRestImpl;
import com.torrotro.agatha.logging.AgathaLogger;
import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;
import com.torrotro.impact.api.CrawlerDataSourceDetails;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

public class CrawlerExample {

    static class ExampleCrawler extends AbstractCrawler {
        ExampleCrawler(IngestionApi ingestionApi) {
            super(ingestionApi);
        }
    }

    public static void main(String[] args) throws Exception {
        String tenantId = AgathaConfiguration.getTenantId();
        String networkId = AgathaConfiguration.getNetworkId();
        ExampleCrawler crawler = new ExampleCrawler(new IngestionApiRestImpl(new ObjectMapper()));
        IngestionApi api = crawler.getIngestionApi();
        AgathaLogger log = AgathaLogger.getLogger(crawler, CrawlerExample.class)
                .setLogReportingEnabled(true)
                .setCurrentLogReportLevel(LogReportLevel.INFO);
        log.setDataSourceDetails("example-plugin", networkId, "example-source");
        CrawlerDataSourceDetails details = new CrawlerDataSourceDetails().setDataSourceId("example-source").setNetworkId(networkId);

        api.pushUMMessage(new PushCrawlerUMMessagesRequestVM().setTenantId(tenantId).setPluginId("example-plugin")
                .setMessages(List.of(new BaseCrawlerMessage<>().setProbeId(1L).setDataSourceDetails(details),
                        new BaseCrawlerMessage<>().setLaunch(true).setDataSourceDetails(details))));
        // pullUMMessage hands on one message at a time, and it stays queued until acknowledged.
        for (int i = 0; i < 2; i++) {
            BaseCrawlerMessage<?> message = api.pullUMMessage("example-plugin", networkId).getMessages().get(0);
            System.out.println("pulled " + message.getMessageId() + " probeId=" + message.getProbeId() + " launch=" + message.isLaunch());
            api.ackUmMessages(new AckUmMessagesVM().setTenantId(tenantId).setPluginId("example-plugin")
                    .setNetworkId(networkId).setMessageIds(List.of(message.getMessageId())));
        }
        System.out.println("left after acknowledging: " + api.pullUMMessage("example-plugin", networkId).getMessages().size());

        api.pushProbeUmStatus(new PushProbeUMStatusRequestVM().setTenantId(tenantId).setPluginId("example-plugin")
                .setDataSourceId("example-source").setProbeId(1L).setSuccess(true).setMessage("credentials accepted"));
        System.out.println("pushUMData received " + api.pushUMData(Map.of("artefacts", List.of(Map.of("id", "doc-1")))).getReceived());
        System.out.println("pushUMDataAsSource received " + api.pushUMDataAsSource(Map.of("artefacts", List.of()),
                new StringReader("{\"id\": \"doc-2\"} {\"id\": \"doc-3\"}")).getReceived());
        System.out.println("known " + api.checkWhichUMArtefactsAreKnown(new CheckWhichUMArtefactsAreKnownRequestVM()
                .setTenantId(tenantId).setPluginId("example-plugin").setArtefactIds(List.of("doc-1", "doc-3", "doc-9"))).getKnownArtefactIds());
        log.info("crawled {} artefacts", 3);
        log.debug("not reported at INFO");
        api.shutdown();
    }
}
