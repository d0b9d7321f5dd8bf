package com.torrotro.impact.api;

public class CrawlerJobMetadata {

    private boolean incremental;
    private long runTimestamp;

    public boolean isIncremental() {
        return incremental;
    }

    public CrawlerJobMetadata setIncremental(boolean incremental) {
        this.incremental = incremental;
        return this;
    }

    public long getRunTimestamp() {
        return runTimestamp;
    }

    public CrawlerJobMetadata setRunTimestamp(long runTimestamp) {
        this.runTimestamp = runTimestamp;
        return this;
    }
}
