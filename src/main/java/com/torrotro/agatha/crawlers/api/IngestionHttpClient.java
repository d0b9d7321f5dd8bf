/*
 * Sends authenticated HTTPS requests to the ingestion service with Akka HTTP and turns the
 * asynchronous replies into blocking results. The constructor sets up four things: the actor
 * system and materializer (held in static fields), optional proxy pool settings read from the
 * http_proxy and https_proxy environment variables, and a TLS 1.2 context. Every request then
 * passes through createRequest, which adds basic credentials from AgathaConfiguration. request and
 * syncRequest collect the whole body into one ByteString, while the ReturnsResponse variants keep
 * the response and drain its body. checkStatus turns any failure status into
 * IllegalStateException.
 */
package com.torrotro.agatha.crawlers.api;

import akka.actor.ActorSystem;
import akka.http.javadsl.ClientTransport;
import akka.http.javadsl.Http;
import akka.http.javadsl.HttpsConnectionContext;
import akka.http.javadsl.model.HttpRequest;
import akka.http.javadsl.model.HttpResponse;
import akka.http.javadsl.model.headers.BasicHttpCredentials;
import akka.http.javadsl.model.headers.HttpCredentials;
import akka.http.javadsl.settings.ConnectionPoolSettings;
import akka.stream.ActorMaterializer;
import akka.stream.Materializer;
import akka.util.ByteString;

import com.typesafe.sslconfig.akka.AkkaSSLConfig;
import com.torrotro.agatha.AgathaConfiguration;

import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngestionHttpClient {

    private static Logger logger = LoggerFactory.getLogger(IngestionHttpClient.class);

    static String HTTP_PROXY_ENV = "http_proxy";
    static String HTTPS_PROXY_ENV = "https_proxy";

    /**
     * Static and reassigned on every constructor call. createRequest, checkStatus and shutdown all
     * use the current value.
     */
    private static ActorSystem actorSystem;
    private static Materializer materializer;
    /**
     * Empty when no usable proxy is configured. In that case requests use Akka's default pool.
     */
    private Optional<ConnectionPoolSettings> connectionPoolSettings;
    private final HttpsConnectionContext httpsConnectionContext;
    /**
     * Built per instance from the configured default API user and password, and attached to every
     * outgoing request.
     */
    private final BasicHttpCredentials httpCredentials =
            HttpCredentials.createBasicHttpCredentials(AgathaConfiguration.getDefaultApiUsername(), AgathaConfiguration.getDefaultApiPassword());

    public IngestionHttpClient() {
        actorSystem = ActorSystem.create("httpClientSystem");
        materializer = ActorMaterializer.create(actorSystem);
        connectionPoolSettings = getConnectionPoolSettings(actorSystem);
        httpsConnectionContext = httpsConnectionContext(actorSystem);
    }

    public ByteString syncRequest(HttpRequest httpRequest) {
        try {
            // Blocks until the body is fully read. A failure status raised by checkStatus inside
            // the future arrives here wrapped in ExecutionException.
            return this.request(httpRequest).toCompletableFuture().get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Execution interrupted", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Execution exception", e);
        }
    }

    public HttpResponse syncRequestReturnsResponse(HttpRequest httpRequest) {
        try {
            // Here checkStatus runs after get(), so a failure status throws its
            // IllegalStateException directly, not wrapped.
            HttpResponse response = checkStatus(this.requestReturnsResponse(httpRequest).toCompletableFuture().get());
            // The body is drained even on success so the connection can be reused. Callers should
            // not read the returned entity.
            response.discardEntityBytes(materializer);
            return response;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Execution interrupted", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Execution exception", e);
        }
    }

    public CompletionStage<HttpResponse> requestReturnsResponse(HttpRequest request) {
        return createRequest(request);
    }


    public CompletionStage<ByteString> request(HttpRequest request) {
        // runFold concatenates every chunk starting from an empty ByteString. An empty body
        // therefore yields ByteString.empty(), and the whole body is held in memory.
        return createRequest(request)
                .thenCompose(response -> checkStatus(response).entity().getDataBytes()
                        .runFold(ByteString.empty(), ByteString::concat, materializer));
    }

    private HttpResponse checkStatus(HttpResponse response) {
        if (response.status().isFailure()) {
            // Draining before throwing releases the connection, which an unread body would
            // otherwise hold.
            response.discardEntityBytes(materializer);
            throw new IllegalStateException("Ingestion API answered " + response.status());
        }
        return response;
    }

    private CompletionStage<HttpResponse> createRequest(HttpRequest request) {
        // With proxy settings, the overload taking pool settings and the actor system log is used;
        // otherwise Akka's default pool applies. Both paths add the basic credentials and the same
        // HTTPS context.
        return connectionPoolSettings
                .map(cp -> Http.get(actorSystem).singleRequest(request.addCredentials(httpCredentials), httpsConnectionContext, cp, actorSystem.log()))
                .orElseGet(() -> Http.get(actorSystem).singleRequest(request.addCredentials(httpCredentials), httpsConnectionContext));

    }

    private static Optional<String> getSafeEnv(String env) {
        try {
            Optional<String> value = Optional.ofNullable(System.getenv(env));
            if (!value.isPresent()) {
                logger.info("No environment variable [{}] defined", env);
            }
            return value;
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    static Optional<ConnectionPoolSettings> getConnectionPoolSettings(ActorSystem actorSystem) {
        Optional<String> proxyConnection = getSafeEnv(HTTP_PROXY_ENV);
        // https_proxy wins when both variables are set, and http_proxy is the fallback.
        proxyConnection = getSafeEnv(HTTPS_PROXY_ENV).isPresent() ? getSafeEnv(HTTPS_PROXY_ENV) : proxyConnection;

        return proxyConnection
                .filter(p -> !p.trim().isEmpty())
                .map(httpProxy -> {
                    try {
                        logger.info("HTTP proxy is going to be used = {}", httpProxy.replaceFirst("//[^@/]*@", "//***@"));
                        URL url = new URL(httpProxy);

                        // Both the credentialed and the plain branch go through
                        // ClientTransport.httpsProxy, which tunnels to the proxy's host and port.
                        ClientTransport ct = Optional.ofNullable(url.getUserInfo())
                                .filter(userInfo -> !userInfo.isEmpty())
                                .flatMap(IngestionHttpClient::extractCredentials)
                                .map(cr -> ClientTransport.httpsProxy(InetSocketAddress.createUnresolved(url.getHost(), url.getPort()), cr))
                                .orElse(ClientTransport.httpsProxy(InetSocketAddress.createUnresolved(url.getHost(), url.getPort())));

                        return ConnectionPoolSettings.create(actorSystem).withTransport(ct);
                    } catch (Exception e) {
                        logger.error("Proxy syntax error format should be like 'http(s)://example.com:3128' message: {}", e.getMessage());
                        // Returning null from map yields an empty Optional, so a malformed proxy
                        // URL falls back to direct connections.
                        return null;
                    }

                });
    }

    private static Optional<HttpCredentials> extractCredentials(String credentials) {
        String[] split = credentials.split(":");
        // Needs exactly a user and a password. Inputs such as "user", "user:" or "user:pa:ss" give
        // no credentials, and the proxy is then used without authentication.
        if (split.length == 2) {
            logger.info("Basic auth for the HTTP(s) proxy, username = {}, password = ***", split[0]);
            return Optional.of(HttpCredentials.createBasicHttpCredentials(split[0], split[1]));
        } else {
            return Optional.empty();
        }
    }

    // Trusts the JVM's trust store (javax.net.ssl.trustStore) and verifies the server's host name
    private static HttpsConnectionContext httpsConnectionContext(ActorSystem system) {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make JSSE use the JVM's default ones.
            context.init(null, null, new SecureRandom());

        } catch (Exception ex) {
            // A failure here aborts the constructor, because every request needs this context.
            throw new IllegalStateException(ex);
        }

        // AkkaSSLConfig supplies ssl-config settings from the actor system's configuration. The
        // empty options leave cipher suites, protocols, client auth and SSL parameters at their
        // defaults.
        return HttpsConnectionContext.https(context, Optional.of(AkkaSSLConfig.get(system)), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }


    public static String ingestionUrl(String url) {
        return "https://" + AgathaConfiguration.getIngestionRestHost() + ":" + AgathaConfiguration.getIngestionRestPort() + url;
    }


    public static void shutdown() {
        // The guard covers the case where no client was ever constructed. terminate runs
        // asynchronously and is not awaited.
        if (actorSystem != null) {
            actorSystem.terminate();
        }
    }
}
