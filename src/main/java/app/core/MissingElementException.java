package app.core;

import java.util.NoSuchElementException;

/**
 * A final NoSuchElementException subtype that carries only a message.
 */
public final class MissingElementException extends NoSuchElementException {
    public MissingElementException(String str) {
        super(str);
    }
}
