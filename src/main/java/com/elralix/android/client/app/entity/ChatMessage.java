/*
 * Holds one chat message read from JSON, with submit_time and source_id mapped onto camel-case
 * fields; two messages count as equal when their ids match, whatever their text, type or time.
 */
package com.elralix.android.client.app.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

/**
 * One chat message between the user and a device (sourceId).
 */
public class ChatMessage {

    public enum Type {
        INCOMING, OUTGOING
    }

    public long id;
    public Type type;
    @JsonProperty("submit_time")
    public DateTime submitTime;
    public String text;
    @JsonProperty("source_id")
    public int sourceId;

    public DateTime getSubmitTime() {
        return submitTime;
    }

    public String getText() {
        return text;
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * Only id is compared, so copies of one message with differing fields still match in sets and
     * lists; hashCode hashes id alone to agree with this.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChatMessage && ((ChatMessage) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
