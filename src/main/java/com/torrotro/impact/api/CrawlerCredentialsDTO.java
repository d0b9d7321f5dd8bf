package com.torrotro.impact.api;

public class CrawlerCredentialsDTO {
}
