package com.torrotro.agatha.crawlers.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.com.torrotro.agatha.crawlers.api.IngestionApiMock;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CrawlerCredentialsDTO;
import com.torrotro.impact.api.DataSourceTypeEnum;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.squareup.okhttp.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A crawler's integration test as a crawler author writes it.
 */
public class ExampleCrawlerTest extends BaseCrawlerTest<ExampleCrawlerTest.ExampleCrawler> {

    static class ExampleCrawler extends AbstractCrawler implements CrawlerMock {
        ExampleCrawler() {
            super(null);
        }

        @Override
        public void runLimited(int limit) {
        }

        @Override
        public ObjectMapper getMapper() {
            return new ObjectMapper();
        }

        @Override
        public void shutdownMock() {
        }
    }

    public ExampleCrawlerTest() {
        super(DataSourceTypeEnum.GENERIC);
    }

    @Override
    protected CrawlerCredentialsDTO wrongCredentials() {
        return new CrawlerCredentialsDTO();
    }

    @Override
    protected CrawlerCredentialsDTO multipleCredentials() {
        return new CrawlerCredentialsDTO();
    }

    @Override
    protected CrawlerCredentialsDTO singleCredentials() {
        return new CrawlerCredentialsDTO();
    }

    @Test
    public void buildsRequestsFromTheEnvironmentItSet() {
        environmentVariables.set("XLINSIGHT_NETWORK_ID", "network-1");
        assertEquals(IngestionApiMock.TENANT_ID, AgathaConfiguration.getTenantId());
        assertEquals("admin", AgathaConfiguration.getDefaultApiPassword());

        List<BaseCrawlerMessage> probes = probeRequestMessage("plugin", "source-1", "t").getMessages();
        List<BaseCrawlerMessage> crawls = crawlRequestMessage("plugin", "source-1", "t").getMessages();
        assertEquals(List.of(1, 1), List.of(probes.size(), crawls.size()));
        BaseCrawlerMessage<?> probe = probes.get(0);
        assertEquals("plugin source-1 123 " + IngestionApiMock.TENANT_ID, probe.getPluginId() + " "
                + probe.getDataSourceDetails().getDataSourceId() + " " + probe.getProbeId() + " " + probe.getTenantId());
        BaseCrawlerMessage<?> crawl = crawls.get(0);
        assertTrue(crawl.isLaunch());
        assertEquals("plugin source-1 network-1 " + IngestionApiMock.TENANT_ID, crawl.getPluginId() + " "
                + crawl.getDataSourceDetails().getDataSourceId() + " " + crawl.getDataSourceDetails().getNetworkId()
                + " " + crawl.getTenantId());
    }

    @Test
    public void startsTheEndpointServiceAndCountsStoredKeys() throws Exception {
        mockWebServer.enqueue(new MockResponse().setBody("ok"));
        HttpURLConnection connection = (HttpURLConnection) new URL(getApiEndpoint("http")).openConnection();
        assertEquals(200, connection.getResponseCode());

        Map<String, String> values = new IngestionApiMock().getKeyValueStorage().getValues();
        values.put("/a", "1");
        values.put("/b", "2");
        values.put("other", "3");
        assertEquals(2, calculateKVStorageSize());
        tearDown();
        assertEquals(0, calculateKVStorageSize());
    }
}
