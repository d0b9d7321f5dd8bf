package com.torrotro.agatha.crawlers.exceptions;

public class CrawlerWorkException extends Exception {

    public CrawlerWorkException(String message) {
        super(message);
    }
}
