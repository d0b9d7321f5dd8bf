package com.torrotro.impact.api;

public class CrawlerConfig {

    /**
     * A lower number is more severe.
     */
    public enum LogReportLevel {
        ERROR(0), WARNING(1), INFO(2), DEBUG(3);

        private final int number;

        LogReportLevel(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
