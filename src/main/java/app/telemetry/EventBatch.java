/*
 * Message type for a batch of events, with headers, tags, user properties, a name, a timestamp and
 * a flag. Every instance starts from shared empty lists, and the static setEventAt and clearTags
 * edit a batch in place for EventBatchBuilder. dynamicMethod answers GeneratedMessage's numbered
 * requests for a default instance, a new instance, a builder or the message layout.
 */
package app.telemetry;

import java.util.List;

public final class EventBatch extends GeneratedMessage<EventBatch, EventBatchBuilder> implements MessageLiteOrBuilder {
    private static final EventBatch DEFAULT_INSTANCE = new EventBatch();
    /**
     * Presence bits: bit 1 is read by hasBitField and bit 2 by hasSource.
     */
    private int bitField;
    private long timestamp;
    private int type;
    private boolean flag;
    private String name = "";
    private ProtobufList<Header> headers = GeneratedMessage.emptyProtobufList();
    private ProtobufList<Event> events = GeneratedMessage.emptyProtobufList();
    private ProtobufList<Tag> tags = GeneratedMessage.emptyProtobufList();
    private String requestTime = "";
    private ProtobufList<Extra> userProperty = GeneratedMessage.emptyProtobufList();

    static {
        GeneratedMessage.registerDefaultInstance(EventBatch.class, DEFAULT_INSTANCE);
    }

    public static EventBatchBuilder newBuilder() {
        return (EventBatchBuilder) DEFAULT_INSTANCE.newBuilderForType();
    }

    public static EventBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same shared default as getDefaultInstance. EventBatchBuilder starts from it.
     */
    public static EventBatch getDefaultInstanceForEvents() {
        return DEFAULT_INSTANCE;
    }

    public static void setEventAt(EventBatch eventBatch, int i, Event event) {
        // rejects a null event
        event.getClass();
        // Lists start as shared, unmodifiable empties, so the first write swaps in a mutable copy.
        // The index must already exist, because set replaces an element and cannot append.
        if (!eventBatch.events.isModifiable()) {
            eventBatch.events = GeneratedMessage.mutableCopy(eventBatch.events);
        }
        eventBatch.events.set(i, event);
    }

    public static void clearTags(EventBatch eventBatch) {
        // Replaces the list with the shared empty list rather than clearing it, so a list that
        // another message shares is not changed.
        eventBatch.tags = GeneratedMessage.emptyProtobufList();
    }

    public final String getName() {
        return this.name;
    }

    public final List<Header> getHeadersList() {
        return this.headers;
    }

    public final int getEventCount() {
        return this.events.size();
    }

    public final Event getEvent(int i) {
        return this.events.get(i);
    }

    public final List<Tag> getTagsList() {
        return this.tags;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    @Override // app.telemetry.GeneratedMessage
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        int ordinal = i - 1;
        if (ordinal != 0) {
            if (ordinal == 2) {
                // The array places the nested message classes Header, Event, Tag and Extra beside
                // their repeated fields for newMessageInfo.
                Object[] objects = {"", "", "", "", "", Header.class, "", Event.class, "", Tag.class, "",
                        "", "", Extra.class};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            if (ordinal == 3) {
                return new EventBatch();
            }
            if (ordinal == 4) {
                return new EventBatchBuilder(null);
            }
            if (ordinal != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
        return (byte) 1;
    }

    public final boolean hasBitField() {
        return (this.bitField & 1) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasSource() {
        return (this.bitField & 2) != 0;
    }
}
