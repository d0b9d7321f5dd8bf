package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class PullMessagesWithStreamingResponseVM {

    private List<BaseCrawlerMessage> messages = new ArrayList<>();

    public List<BaseCrawlerMessage> getMessages() {
        return messages;
    }

    public PullMessagesWithStreamingResponseVM setMessages(List<BaseCrawlerMessage> messages) {
        this.messages = messages;
        return this;
    }
}
