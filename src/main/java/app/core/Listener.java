package app.core;

public interface Listener extends ClassDescriptor {
}
