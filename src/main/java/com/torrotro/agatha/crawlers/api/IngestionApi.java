/*
 * Defines the crawler's calls to the ingestion service: pull, push and acknowledge UM messages,
 * push UM data, report probe status and crawler logs, and ask which UM artefacts are already
 * known. Every call except shutdown may throw IOException, and shutdown takes no input.
 */
package com.torrotro.agatha.crawlers.api;

import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownResponseVM;
import com.torrotro.impact.api.PullMessagesWithStreamingResponseVM;
import com.torrotro.impact.api.PushCrawlerUMDataResponseVM;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;
import com.torrotro.impact.api.ReportCrawlerLogMessageRequestVM;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public interface IngestionApi {
    PullMessagesWithStreamingResponseVM pullUMMessage(String pluginId, String networkId) throws IOException;

    void pushUMMessage(PushCrawlerUMMessagesRequestVM messages) throws IOException;

    void ackUmMessages(AckUmMessagesVM acks) throws IOException;

    PushCrawlerUMDataResponseVM pushUMData(Map<String, Object> payload) throws IOException;

    /**
     * Same result as pushUMData, but the request body is built from the payload plus what is read
     * from the reader, and the implementation streams it in chunks.
     */
    PushCrawlerUMDataResponseVM pushUMDataAsSource(Map<String, Object> payload, Reader reader) throws IOException;

    void pushProbeUmStatus(PushProbeUMStatusRequestVM pushProbeUMStatusRequestVM) throws IOException;

    CheckWhichUMArtefactsAreKnownResponseVM checkWhichUMArtefactsAreKnown(CheckWhichUMArtefactsAreKnownRequestVM request) throws IOException;

    void reportCrawlerLog(ReportCrawlerLogMessageRequestVM request) throws IOException;

    void shutdown();
}
