/*
 * Base for crawler integration tests: it fixes the environment variables a crawler reads, runs a
 * local MockWebServer around each test, and builds probe and crawl request messages. Subclasses
 * supply a data source type and three credential sets. setUp fetches the credentials, then starts
 * the server, whose address getApiEndpoint turns into a base URL. After each test the server is
 * shut down and the ingestion mock's stored values are cleared.
 */
package com.torrotro.agatha.crawlers.integration;

import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.com.torrotro.agatha.crawlers.api.IngestionApiMock;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CrawlerCredentialsDTO;
import com.torrotro.impact.api.CrawlerDataSourceDetails;
import com.torrotro.impact.api.CrawlerJobMetadata;
import com.torrotro.impact.api.DataSourceTypeEnum;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.stream.StreamSupport;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.contrib.java.lang.system.EnvironmentVariables;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C must be both an AbstractCrawler and a CrawlerMock, so tests can drive a crawler through hooks
 * such as runLimited; the crawler field is not assigned in this class.
 */
public abstract class BaseCrawlerTest<C extends AbstractCrawler & CrawlerMock> {

    private static final Logger logger = LoggerFactory.getLogger(BaseCrawlerTest.class);
    public static final String API_PASSWORD_FAIL = "fail!";
    private DataSourceTypeEnum dataSourceType;
    protected MockWebServer mockWebServer;
    protected PushCrawlerUMMessagesRequestVM probeRequest;
    protected PushCrawlerUMMessagesRequestVM crawlRequest;
    protected C crawler;
    private IngestionApiMock ingestionApiMock = new IngestionApiMock();
    protected static final double THROTTLE_FACTOR = 4d;
    protected CrawlerCredentialsDTO singleCredentials;
    protected CrawlerCredentialsDTO multipleCredentials;
    protected CrawlerCredentialsDTO wrongCredentials;

    static {
        // Runs once when the class is initialised, so the property is set before any subclass
        // instance is built.
        System.setProperty("test-mode", "true");
    }

    public BaseCrawlerTest(DataSourceTypeEnum dataSourceType) {
        this.dataSourceType = dataSourceType;
        // The environmentVariables field is already initialised here, because field initialisers
        // run before the constructor body, so the variables are set as each test instance is
        // created, before setUp.
        configureEnv();
    }

    protected C crawler() {
        return crawler;
    }

    /**
     * The request carries the given tenant id, but its single message gets
     * IngestionApiMock.TENANT_ID and probe id 123 from probeMessage, and no network id.
     */
    protected PushCrawlerUMMessagesRequestVM probeRequestMessage(String pluginId, String dataSourceId, String tenantId) {
        return new PushCrawlerUMMessagesRequestVM()
                .setPluginId(pluginId)
                .setDataSourceId(dataSourceId)
                .setTenantId(tenantId)
                .setMessages(Collections.singletonList(probeMessage(new BaseCrawlerMessage<>()
                        .setProbeId(123L), pluginId, dataSourceId)));
    }

    /**
     * Unlike the probe request, the single message takes its tenant and network ids from
     * AgathaConfiguration and is marked for launch.
     */
    protected PushCrawlerUMMessagesRequestVM crawlRequestMessage(String pluginId, String dataSourceId, String tenantId) {
        return new PushCrawlerUMMessagesRequestVM()
                .setPluginId(pluginId)
                .setDataSourceId(dataSourceId)
                .setTenantId(tenantId)
                .setMessages(Collections.singletonList(crawlMessageJson(pluginId, dataSourceId)
                        .setLaunch(true)));
    }

    protected BaseCrawlerMessage crawlMessageJson(String pluginId, String dataSourceId) {
        return new BaseCrawlerMessage<>()
                .setTenantId(AgathaConfiguration.getTenantId())
                .setPluginId(pluginId)
                .setDataSourceDetails(new CrawlerDataSourceDetails()
                        .setDataSourceId(dataSourceId)
                        .setNetworkId(AgathaConfiguration.getNetworkId()))
                .setMetadata(new CrawlerJobMetadata()
                        .setIncremental(false)
                        .setRunTimestamp(System.currentTimeMillis()));
    }



    protected String getApiEndpoint(String protocol) {
        try {
            return new URL(protocol + "://" + mockWebServer.getHostName() + ":" + mockWebServer.getPort() + "/").toString();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Rule
    public final EnvironmentVariables environmentVariables
            = new EnvironmentVariables();
    @Before
    public void setUp() throws IOException, IllegalAccessException, InstantiationException {

        // The credential hooks run before the server is created, so they must not call
        // getApiEndpoint, which would dereference a null mockWebServer.
        singleCredentials = singleCredentials();
        multipleCredentials = multipleCredentials();
        wrongCredentials = wrongCredentials();

        mockWebServer = new MockWebServer();
        mockWebServer.start();
        logger.info("Started mock crawler endpoint service [{}]", dataSourceType.name());
    }


    protected abstract CrawlerCredentialsDTO wrongCredentials();

    protected abstract CrawlerCredentialsDTO multipleCredentials();

    protected abstract CrawlerCredentialsDTO singleCredentials();

    /**
     * Each assert reads the process environment back to confirm the variable took effect; the
     * tenant id is the one IngestionApiMock uses.
     */
    private void configureEnv() {
        environmentVariables.set("XLINSIGHT_TENANT_ID", IngestionApiMock.TENANT_ID);
        environmentVariables.set("XLINSIGHT_API_PASSWORD", "admin");
        environmentVariables.set("XLINSIGHT_CRAWL_YEARS_BACK", "2");
        environmentVariables.set("XLINSIGHT_CRAWLER_RETRY_DELAY_MIN", "0");

        Assert.assertEquals(IngestionApiMock.TENANT_ID, System.getenv("XLINSIGHT_TENANT_ID"));
        Assert.assertEquals("2", System.getenv("XLINSIGHT_CRAWL_YEARS_BACK"));
        Assert.assertEquals("0", System.getenv("XLINSIGHT_CRAWLER_RETRY_DELAY_MIN"));
        Assert.assertEquals("admin", System.getenv("XLINSIGHT_API_PASSWORD"));
    }



    @After
    public void tearDown() throws IOException, InterruptedException {
        mockWebServer.shutdown();
        // Clearing the stored values keeps entries from this test out of calculateKVStorageSize in
        // the next one.
        ingestionApiMock.getKeyValueStorage().getValues().clear();
    }


    /**
     * Fills the given message in place and returns it with its concrete type T; the run timestamp
     * is the current time and incremental is off.
     */
    protected <T extends BaseCrawlerMessage> T probeMessage(T probe, String pluginId, String dataSourceId) {
        probe
                .setTenantId(IngestionApiMock.TENANT_ID)
                .setPluginId(pluginId)
                .setDataSourceDetails(new CrawlerDataSourceDetails()
                        .setDataSourceId(dataSourceId))
                .setMetadata(new CrawlerJobMetadata()
                        .setIncremental(false)
                        .setRunTimestamp(new Date().getTime()));
        return probe;
    }

    protected long calculateKVStorageSize() {
        // Counts, sequentially, every item the ingestion mock's store lists under "/".
        return StreamSupport.stream(this.ingestionApiMock.getKeyValueStorage().list("/").spliterator(), false).count();
    }

    /**
     * Turns the checked MalformedURLException into IllegalArgumentException so callers can build
     * URLs inline without a try block.
     */
    protected URL createSafeUrl(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
