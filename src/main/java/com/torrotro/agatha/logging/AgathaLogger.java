/*
 * Wraps an SLF4J logger so each debug, info, warn or error call writes locally and may then also
 * be sent to the crawler's ingestion API as a log report. Sending needs reporting switched on, an
 * ingestion API present on the crawler, and a level whose number is no greater than the
 * threshold's; by default reporting is off and the threshold is ERROR. Reports carry the crawler's
 * tenant id plus the plugin, network and data source ids set through setDataSourceDetails.
 */
package com.torrotro.agatha.logging;

import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;
import com.torrotro.impact.api.ReportCrawlerLogMessageRequestVM;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class AgathaLogger {

    private AbstractCrawler crawler;
    private Logger logger;

    /**
     * These placeholders go into reports until setDataSourceDetails is called.
     */
    private String pluginId = "N/A";
    private String networkId = "";
    private String dataSourceId = "N/A";

    private boolean isLogReportingEnabled = false;
    private LogReportLevel currentLogReportLevel = LogReportLevel.ERROR;


    /**
     * Private, so instances come only from the getLogger factories; each call builds a new logger
     * with its own reporting settings.
     */
    private AgathaLogger(AbstractCrawler crawler, Class<?> loggerName) {
        this.crawler = crawler;
        this.logger = LoggerFactory.getLogger(loggerName);
    }

    private AgathaLogger(AbstractCrawler crawler, String loggerName) {
        this.crawler = crawler;
        this.logger = LoggerFactory.getLogger(loggerName);
    }

    public static AgathaLogger getLogger(AbstractCrawler crawler, Class<?> loggerName) {
        return new AgathaLogger(crawler, loggerName);
    }

    public static AgathaLogger getLogger(AbstractCrawler crawler, String loggerName) {
        return new AgathaLogger(crawler, loggerName);
    }

    private void reportLogToApi(LogReportLevel level, String content) {
        if (isLogReportingEnabled && crawler.getIngestionApi() != null && level.getNumber() <= currentLogReportLevel.getNumber()) {
            try {
                crawler.getIngestionApi().reportCrawlerLog(new ReportCrawlerLogMessageRequestVM()
                        .setTenantId(crawler.getTenantId())
                        .setPluginId(pluginId)
                        .setNetworkId(networkId)
                        .setDataSourceId(dataSourceId)
                        .setLogLevel(level)
                        .setLogContent(content));
            } catch (IOException e) {
                // A failed report surfaces as an unchecked exception from the log call itself,
                // after the local log line has already been written.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Values are stored as given, null included, and used in every later report.
     */
    public void setDataSourceDetails(String pluginId, String networkId, String dataSourceId) {
        this.pluginId = pluginId;
        this.networkId = networkId;
        this.dataSourceId = dataSourceId;
    }

    public void debug(String message) {
        logger.debug(message);
        reportLogToApi(LogReportLevel.DEBUG, message);
    }

    public void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
        // Substitutes the {} placeholders the same way SLF4J does, so "got {} items" with argument
        // 3 is reported as "got 3 items".
        reportLogToApi(LogReportLevel.DEBUG, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void info(String message) {
        logger.info(message);
        reportLogToApi(LogReportLevel.INFO, message);
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
        reportLogToApi(LogReportLevel.INFO, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void warn(String message) {
        logger.warn(message);
        reportLogToApi(LogReportLevel.WARNING, message);
    }

    public void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
        reportLogToApi(LogReportLevel.WARNING, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public void error(String message) {
        logger.error(message);
        reportLogToApi(LogReportLevel.ERROR, message);
    }

    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
        reportLogToApi(LogReportLevel.ERROR, MessageFormatter.arrayFormat(format, arguments).getMessage());
    }

    public boolean isLogReportingEnabled() {
        return isLogReportingEnabled;
    }

    /**
     * Setters return this so configuration chains, e.g. getLogger(crawler,
     * name).setLogReportingEnabled(true).setCurrentLogReportLevel(level).
     */
    public AgathaLogger setLogReportingEnabled(boolean logReportingEnabled) {
        isLogReportingEnabled = logReportingEnabled;
        return this;
    }

    public LogReportLevel getCurrentLogReportLevel() {
        return currentLogReportLevel;
    }

    public AgathaLogger setCurrentLogReportLevel(LogReportLevel currentLogReportLevel) {
        this.currentLogReportLevel = currentLogReportLevel;
        return this;
    }
}
