package com.torrotro.impact.api;

/**
 * How many artefacts the ingestion API took in from one push.
 */
public class PushCrawlerUMDataResponseVM {

    private int received;

    public int getReceived() {
        return received;
    }

    public PushCrawlerUMDataResponseVM setReceived(int received) {
        this.received = received;
        return this;
    }
}
