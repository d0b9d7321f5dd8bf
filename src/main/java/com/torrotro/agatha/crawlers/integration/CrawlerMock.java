/*
 * Test hooks a crawler exposes: bounded runs, its JSON mapper, mock shutdown, and
 * mockRetryQueueDelayedUntil, whose default does nothing.
 */
package com.torrotro.agatha.crawlers.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

public interface CrawlerMock {
    void runLimited(int limit) throws CrawlerWorkException;

    ObjectMapper getMapper();

    void shutdownMock();

    default void mockRetryQueueDelayedUntil() {
    }
}
