/*
 * Implements the ingestion calls as HTTPS POSTs with JSON bodies. Each method serializes its
 * argument with the shared ObjectMapper, targets a fixed /api/crawler path built by
 * IngestionHttpClient.ingestionUrl, and sends it through the one client created in the
 * constructor. Methods that return a view model read the whole response body as UTF-8 and
 * deserialize it. The void ones only check the status and drain the body. Failure statuses,
 * interruptions and transport errors reach callers as IllegalStateException from the client, so
 * the declared IOException here comes from Jackson.
 */
package com.torrotro.agatha.crawlers.api;

import akka.http.javadsl.model.ContentTypes;
import akka.http.javadsl.model.HttpEntities;
import akka.http.javadsl.model.HttpEntity;
import akka.http.javadsl.model.HttpRequest;
import akka.stream.javadsl.StreamConverters;
import akka.util.ByteString;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.AgathaConfiguration;
import com.torrotro.agatha.crawlers.CrawlerInputStream;
import com.torrotro.impact.api.AckUmMessagesVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownRequestVM;
import com.torrotro.impact.api.CheckWhichUMArtefactsAreKnownResponseVM;
import com.torrotro.impact.api.PullMessagesWithStreamingRequestVM;
import com.torrotro.impact.api.PullMessagesWithStreamingResponseVM;
import com.torrotro.impact.api.PushCrawlerUMDataResponseVM;
import com.torrotro.impact.api.PushCrawlerUMMessagesRequestVM;
import com.torrotro.impact.api.PushProbeUMStatusRequestVM;
import com.torrotro.impact.api.ReportCrawlerLogMessageRequestVM;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class IngestionApiRestImpl implements IngestionApi {

    private final ObjectMapper mapper;
    private final IngestionHttpClient httpClient;

    /**
     * Each instance builds its own IngestionHttpClient, which creates a new actor system. Call
     * shutdown when the instance is no longer needed.
     */
    public IngestionApiRestImpl(ObjectMapper mapper) {
        this.mapper = mapper;
        this.httpClient = new IngestionHttpClient();
    }

    public PullMessagesWithStreamingResponseVM pullUMMessage(String pluginId, String networkId) throws IOException {
        // Asks for one message for the given plugin and network. The N field is always 1, and the
        // tenant comes from AgathaConfiguration.
        PullMessagesWithStreamingRequestVM vm = new PullMessagesWithStreamingRequestVM()
                .setN(1)
                .setPluginId(pluginId)
                .setTenantId(AgathaConfiguration.getTenantId())
                .setNetworkId(networkId);
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/pull-um-messages"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(vm));
        ByteString byteString = httpClient.syncRequest(httpRequest);
        // syncRequest has already rejected failure statuses, so only a successful response body is
        // parsed here.
        return mapper.readValue(byteString.utf8String(), PullMessagesWithStreamingResponseVM.class);
    }

    public void pushUMMessage(PushCrawlerUMMessagesRequestVM messages) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/push-um-messages"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(messages));
        // The returned response is ignored. Success means only that no exception was thrown.
        httpClient.syncRequestReturnsResponse(httpRequest);
    }

    public void ackUmMessages(AckUmMessagesVM acks) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/ack-um-messages"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(acks));
        httpClient.syncRequestReturnsResponse(httpRequest);
    }

    public PushCrawlerUMDataResponseVM pushUMData(Map<String, Object> payload) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/push-um-data-with-streaming"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(payload));
        ByteString byteString = httpClient.syncRequest(httpRequest);
        return mapper.readValue(byteString.utf8String(), PushCrawlerUMDataResponseVM.class);
    }

    public PushCrawlerUMDataResponseVM pushUMDataAsSource(Map<String, Object> payload, Reader reader) throws IOException {
        // The payload is serialized up front, while the reader's content is pulled only when the
        // stream runs.
        String json = mapper.writeValueAsString(payload);
        // The lambda is a factory, so a new CrawlerInputStream is opened each time the source is
        // materialized. The entity is chunked because its length is not known in advance.
        HttpEntity.Chunked chunked = HttpEntities.create(ContentTypes.APPLICATION_JSON, StreamConverters.fromInputStream(() -> new CrawlerInputStream(json, reader)));
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/push-um-data-with-streaming"))
                .withEntity(chunked);
        ByteString byteString = httpClient.syncRequest(httpRequest);
        return mapper.readValue(byteString.utf8String(), PushCrawlerUMDataResponseVM.class);
    }

    public void pushProbeUmStatus(PushProbeUMStatusRequestVM pushProbeUMStatusRequestVM) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/push-probe-um-status"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(pushProbeUMStatusRequestVM));
        httpClient.syncRequestReturnsResponse(httpRequest);
    }

    public CheckWhichUMArtefactsAreKnownResponseVM checkWhichUMArtefactsAreKnown(CheckWhichUMArtefactsAreKnownRequestVM request) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/check-which-um-artefacts-are-known"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(request)
                );
        ByteString byteString = httpClient.syncRequest(httpRequest);
        return mapper.readValue(byteString.utf8String(), CheckWhichUMArtefactsAreKnownResponseVM.class);
    }

    public void reportCrawlerLog(ReportCrawlerLogMessageRequestVM request) throws IOException {
        HttpRequest httpRequest = HttpRequest
                .POST(IngestionHttpClient.ingestionUrl("/api/crawler/report-crawler-log"))
                .withEntity(ContentTypes.APPLICATION_JSON, mapper.writeValueAsBytes(request)
                );
        httpClient.syncRequestReturnsResponse(httpRequest);
    }

    public void shutdown() {
        // Terminates the actor system that IngestionHttpClient keeps in a static field. After
        // this, clients built on that system can no longer send requests.
        IngestionHttpClient.shutdown();
    }
}
