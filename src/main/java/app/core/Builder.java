/*
 * Mutable builder over a Timeline message kept in the inherited message field, starting from
 * Timeline.defaultInstance. Each mutator calls ensureMutable first, then hands the cast message to
 * a static Timeline method and returns this for chaining. The getters read the same message
 * without calling ensureMutable.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class Builder extends GeneratedBuilderBase implements ProtoMessageOrBuilder {
    Builder(BuilderParent builderParent) {
        super(Timeline.defaultInstance);
    }

    public final Builder addElement(Element element) {
        // ensureMutable must come before the static Timeline call in every mutator here; keep that
        // order when adding new setters.
        ensureMutable();
        Timeline.addElement((Timeline) message, element);
        return this;
    }

    public final Builder clearElements() {
        ensureMutable();
        Timeline.clearElements((Timeline) message);
        return this;
    }

    public final Builder removeElement(int index) {
        ensureMutable();
        // index is passed straight through with no bounds check here, so range handling is left to
        // Timeline.removeElement.
        Timeline.removeElement((Timeline) message, index);
        return this;
    }

    public final Builder setName(String name) {
        ensureMutable();
        Timeline.setName((Timeline) message, name);
        return this;
    }

    public final Builder setElementFromBuilder(int index, ElementBuilder elemBuilder) {
        ensureMutable();
        // The element builder is built once, at this call, and the resulting Element replaces the
        // one at index.
        Timeline.setElement((Timeline) message, index, (Element) elemBuilder.build());
        return this;
    }

    public final Builder setElement(int index, Element element) {
        ensureMutable();
        Timeline.setElement((Timeline) message, index, element);
        return this;
    }

    public final Builder setStartTime(long startTime) {
        ensureMutable();
        Timeline.setStartTime((Timeline) message, startTime);
        return this;
    }

    public final Builder setEndTime(long endTime) {
        ensureMutable();
        Timeline.setEndTime((Timeline) message, endTime);
        return this;
    }

    public final Element getElementAt(int index) {
        return ((Timeline) message).getElementAt(index);
    }

    public final String getName() {
        return ((Timeline) message).getName();
    }


    public final List getElementsList() {
        // Callers get a read-only wrapper, so elements can only be changed through the builder's
        // mutators.
        return Collections.unmodifiableList(((Timeline) message).getElementsList());
    }

    public final boolean hasName() {
        return ((Timeline) message).hasName();
    }

    public final int getElementCount() {
        return ((Timeline) message).getElementCount();
    }

    public final long getStartTime() {
        return ((Timeline) message).getStartTime();
    }

    public final long getEndTime() {
        return ((Timeline) message).getEndTime();
    }

    /**
     * values is a raw Iterable and goes to Timeline.addAllElements as given, with no element type
     * check here.
     */
    public final Builder addAllElements(Iterable values) {
        ensureMutable();
        Timeline.addAllElements((Timeline) message, values);
        return this;
    }

    public final Builder addElementFromBuilder(ElementBuilder elemBuilder) {
        ensureMutable();
        Timeline.addElement((Timeline) message, (Element) elemBuilder.build());
        return this;
    }
}
