/*
 * Builder for EventBatch that wraps an instance held by MessageBuilder. The read methods pass
 * through to that instance. The write methods first clear the isBuilt state and then call
 * EventBatch's static mutators. Both constructors start from the shared default batch.
 */
package app.telemetry;

import java.util.Collections;
import java.util.List;

public final class EventBatchBuilder extends MessageBuilder<EventBatch, EventBatchBuilder> implements MessageLiteOrBuilder {
    public EventBatchBuilder() {
        super(EventBatch.getDefaultInstanceForEvents());
    }

    /**
     * The marker argument is ignored, so this constructor behaves like the no-argument one.
     */
    public EventBatchBuilder(ConstructorMarker constructorMarker) {
        super(EventBatch.getDefaultInstanceForEvents());
    }

    public final int getEventCount() {
        return ((EventBatch) this.instance).getEventCount();
    }

    public final Event getEvent(int i) {
        return ((EventBatch) this.instance).getEvent(i);
    }

    public final EventBatchBuilder setEvent(int i, EventBuilder eventBuilder) {
        // Once build has marked the instance as built, ensureMutable runs before any write and the
        // flag is reset. The same step guards clearTags below.
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        EventBatch eventBatch = (EventBatch) this.instance;
        // The event builder is built here, so the batch stores a finished Event and not the
        // builder itself.
        Event event = (Event) eventBuilder.build();
        EventBatch.setEventAt(eventBatch, i, event);
        return this;
    }

    public final List<Tag> getTagsList() {
        // Read-only view: callers must use the builder's methods to change the tags.
        return Collections.unmodifiableList(((EventBatch) this.instance).getTagsList());
    }

    public final EventBatchBuilder clearTags() {
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        EventBatch.clearTags((EventBatch) this.instance);
        return this;
    }
}
