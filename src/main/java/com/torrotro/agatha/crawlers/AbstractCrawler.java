package com.torrotro.agatha.crawlers;

import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.api.IngestionApi;

/**
 * Base of every crawler: holds the ingestion API the crawler talks to.
 */
public abstract class AbstractCrawler {

    private final IngestionApi ingestionApi;

    protected AbstractCrawler(IngestionApi ingestionApi) {
        this.ingestionApi = ingestionApi;
    }

    public IngestionApi getIngestionApi() {
        return ingestionApi;
    }

    public String getTenantId() {
        return AgathaConfiguration.getTenantId();
    }
}
