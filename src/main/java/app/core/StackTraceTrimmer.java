/*
 * Caps a stack trace at maxLength frames by keeping frames from its start and end and dropping the
 * middle.
 */
package app.core;

public class StackTraceTrimmer implements StackTraceFilter {

    private final int maxLength;

    public StackTraceTrimmer(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maxLength) {
            // Traces that already fit are returned as the same array.
            return stackTrace;
        }
        // With maxLength 5 and 10 frames, firstHalf is 2 and secondHalf is 3. Frames 0 to 2 and
        // then 8 to 9 are kept. The leading part gets the extra frame when maxLength is odd.
        final int firstHalf = maxLength / 2;
        final int secondHalf = maxLength - firstHalf;
        final StackTraceElement[] trimmedTrace = new StackTraceElement[maxLength];

        System.arraycopy(stackTrace, 0, trimmedTrace, 0, secondHalf);
        System.arraycopy(stackTrace, stackTrace.length - firstHalf, trimmedTrace, secondHalf, firstHalf);

        return trimmedTrace;
    }

}
