/*
 * Audio effect for 16-bit samples that removes long silent stretches and keeps a padding of
 * silence on each side. queueInput runs a three-state machine. State 0 passes loud audio through
 * until silence starts. State 1 collects silence up to the maximum length and writes it out
 * unchanged if sound returns sooner. State 2 drops further silence but keeps its latest
 * padding-sized tail. Buffer sizes come from the input format in onFlush, so a flush must run
 * after configuration and before input.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Skips silent stretches of 16-bit audio, keeping a configurable amount of padding around them.
 */
public final class SilenceTrimmer extends AudioEffectBase {
    /**
     * Silence kept on each side of a trimmed stretch, in microseconds.
     */
    private final long paddingUs;
    /**
     * Silence shorter than this passes through unchanged; this value also sets the size of
     * trimBuffer.
     */
    private final long maxSilenceUs;
    /**
     * A sample whose absolute value is at most this counts as silent.
     */
    private final short silenceThreshold;
    /**
     * Selects the handler in queueInput: 0 trims leading silence, 1 collects pending silence, 2
     * drops silence.
     */
    private int state;
    private boolean enabled;
    /**
     * Frames removed since the last flush.
     */
    private long skippedFrames;
    /**
     * Padding length in bytes, always a whole number of frames.
     */
    private int paddingSize;
    private byte[] trimBuffer;
    /**
     * Number of bytes of trimBuffer filled so far while in state 1.
     */
    private int bufferIndex;
    /**
     * Holds the most recent padding-sized tail of dropped silence, which is written before the
     * next loud audio.
     */
    private byte[] paddingBuffer;
    private int frameSize;
    /**
     * Set once any non-empty output is written; it decides whether the leading padding is written
     * or counted as skipped.
     */
    private boolean outputWritten;

    public SilenceTrimmer() {
        // Example: at 44,100 Hz these defaults give 6,615 frames of maximum silence and 882 frames
        // of padding.
        this(150000L, 20000L, (short) 1024);
    }

    public SilenceTrimmer(long maxSilenceUs, long paddingUs, short silenceThreshold) {
        // Padding must not exceed the maximum silence, because fillPaddingBuffer copies a
        // padding-sized tail out of a full trimBuffer.
        Arguments.check(paddingUs <= maxSilenceUs);
        this.maxSilenceUs = maxSilenceUs;
        this.paddingUs = paddingUs;
        this.silenceThreshold = silenceThreshold;
        trimBuffer = LongArrayUtils.EMPTY_BYTES;
        paddingBuffer = LongArrayUtils.EMPTY_BYTES;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getSkippedFrames() {
        return skippedFrames;
    }

    @Override
    public AudioEffect.Format onConfigure(AudioEffect.Format inputAudioFormat) throws AudioEffect.UnsupportedFormatException {
        // Any other encoding is rejected before the enabled check, so it fails even when trimming
        // is off.
        if (inputAudioFormat.encoding != 2) {
            throw new AudioEffect.UnsupportedFormatException(inputAudioFormat);
        }
        return !enabled ? AudioEffect.Format.NONE : inputAudioFormat;
    }

    @Override
    protected void onFlush() {
        if (enabled) {
            // Sizes depend on the input format, so they are recomputed on every flush, and the
            // arrays are reallocated only when a size changes. Example: 4-byte frames at 44,100 Hz
            // give a 26,460-byte trimBuffer and 3,528 bytes of padding.
            frameSize = inputFormat.bytesPerFrame;
            int maxBufferSize = usToFrames(maxSilenceUs) * frameSize;
            if (trimBuffer.length != maxBufferSize) {
                trimBuffer = new byte[maxBufferSize];
            }
            paddingSize = usToFrames(paddingUs) * frameSize;
            if (paddingBuffer.length != paddingSize) {
                paddingBuffer = new byte[paddingSize];
            }
        }
        // Each flush starts over in state 0, with no skipped frames and an empty trimBuffer.
        state = 0;
        skippedFrames = 0L;
        bufferIndex = 0;
        outputWritten = false;
    }

    @Override
    protected void onEndOfStream() {
        // Silence still held here is shorter than the maximum, because a full buffer is always
        // handled in state 1, so it is written out in full.
        if (bufferIndex > 0) {
            writeOutput(trimBuffer, bufferIndex);
        }
        // When nothing was ever written, one padding's worth of frames is added on top of what
        // state 1 counted.
        if (!outputWritten) {
            skippedFrames += paddingSize / frameSize;
        }
    }

    @Override
    protected void onReset() {
        // Reset disables trimming and releases the buffers; setEnabled and a new flush are needed
        // before trimming works again.
        enabled = false;
        paddingSize = 0;
        trimBuffer = LongArrayUtils.EMPTY_BYTES;
        paddingBuffer = LongArrayUtils.EMPTY_BYTES;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Stops early once hasPendingOutput reports true, and leaves the rest of the input for a
        // later call.
        while (inputBuffer.hasRemaining() && !hasPendingOutput()) {
            switch (state) {
                case 0:
                    trimLeadingSilence(inputBuffer);
                    break;
                case 1:
                    processPendingSilence(inputBuffer);
                    break;
                case 2:
                    outputTrimmedAudio(inputBuffer);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Looks at no more than one trimBuffer length of input. Everything up to the end of the last
     * loud frame is output, and the trailing silence stays in the input for state 1. Example: if
     * the window is all silent, lastLoudIndex equals the position, so nothing is output and the
     * state becomes 1.
     */
    private void trimLeadingSilence(ByteBuffer inputBuffer) {
        int limit = inputBuffer.limit();
        ((Buffer) inputBuffer).limit(Math.min(limit, inputBuffer.position() + trimBuffer.length));
        int lastLoudIndex = findLastLoudIndex(inputBuffer);
        if (lastLoudIndex == inputBuffer.position()) {
            state = 1;
        } else {
            ((Buffer) inputBuffer).limit(lastLoudIndex);
            appendToOutput(inputBuffer);
        }
        ((Buffer) inputBuffer).limit(limit);
    }

    /**
     * Copies silence into trimBuffer until sound returns or the buffer fills. Example: with a
     * 100-byte buffer, 40 bytes already held and 30 silent bytes before a loud one, 30 < 60, so
     * the 40 held bytes are written and the state returns to 0 with the 30 bytes still in the
     * input.
     */
    private void processPendingSilence(ByteBuffer inputBuffer) {
        int limit = inputBuffer.limit();
        int firstLoudIndex = findFirstLoudIndex(inputBuffer);
        int silenceBytes = firstLoudIndex - inputBuffer.position();
        // This is the space left in trimBuffer, not the padding size.
        int paddingBytes = trimBuffer.length - bufferIndex;
        if (firstLoudIndex < limit && silenceBytes < paddingBytes) {
            writeOutput(trimBuffer, bufferIndex);
            bufferIndex = 0;
            state = 0;
        } else {
            int bytesToCopy = Math.min(silenceBytes, paddingBytes);
            ((Buffer) inputBuffer).limit(inputBuffer.position() + bytesToCopy);
            inputBuffer.get(trimBuffer, bufferIndex, bytesToCopy);
            bufferIndex += bytesToCopy;
            // A full buffer means the silence reached the maximum length. The first padding is
            // written, but only if earlier output exists. The middle is counted as skipped, and
            // the last padding is kept for state 2. Example: with a 100-byte buffer, 20-byte
            // padding, 4-byte frames and earlier output, 20 bytes are written and (100 - 40) / 4 =
            // 15 frames are skipped.
            if (bufferIndex == trimBuffer.length) {
                if (outputWritten) {
                    writeOutput(trimBuffer, paddingSize);
                    skippedFrames += (bufferIndex - paddingSize * 2) / frameSize;
                } else {
                    // With no earlier output, the leading padding is not written, so it is counted
                    // as skipped along with the middle.
                    skippedFrames += (bufferIndex - paddingSize) / frameSize;
                }
                // The input's limit equals its position here, so the whole padding is taken from
                // the end of trimBuffer.
                fillPaddingBuffer(inputBuffer, trimBuffer, bufferIndex);
                bufferIndex = 0;
                state = 2;
            }
            ((Buffer) inputBuffer).limit(limit);
        }
    }

    /**
     * Counts silence up to the next loud frame as skipped while keeping its latest padding-sized
     * tail. Once sound is found, the held padding is written and the state returns to 0.
     */
    private void outputTrimmedAudio(ByteBuffer inputBuffer) {
        int limit = inputBuffer.limit();
        int firstLoudIndex = findFirstLoudIndex(inputBuffer);
        ((Buffer) inputBuffer).limit(firstLoudIndex);
        skippedFrames += inputBuffer.remaining() / frameSize;
        fillPaddingBuffer(inputBuffer, paddingBuffer, paddingSize);
        // Without sound, firstLoudIndex equals the old limit, so the limit needs no restoring and
        // the state stays 2.
        if (firstLoudIndex < limit) {
            writeOutput(paddingBuffer, paddingSize);
            state = 0;
            ((Buffer) inputBuffer).limit(limit);
        }
    }

    /**
     * Keeps the last paddingSize bytes of the stream. It takes as much as it can from the end of
     * the input and fills the front from the end of buffer's first bufferSize bytes, leaving the
     * input fully consumed. Example: with padding 20 and 8 bytes remaining, 12 bytes come from
     * buffer and then 8 from the input. When buffer is paddingBuffer itself, arraycopy handles the
     * overlapping shift.
     */
    private void fillPaddingBuffer(ByteBuffer inputBuffer, byte[] buffer, int bufferSize) {
        int fromInputBufferSize = Math.min(inputBuffer.remaining(), paddingSize);
        int fromBufferSize = paddingSize - fromInputBufferSize;
        System.arraycopy(buffer, bufferSize - fromBufferSize, paddingBuffer, 0, fromBufferSize);
        ((Buffer) inputBuffer).position(inputBuffer.limit() - fromInputBufferSize);
        inputBuffer.get(paddingBuffer, fromBufferSize, fromInputBufferSize);
    }

    private void appendToOutput(ByteBuffer loudAudio) {
        int loudBytes = loudAudio.remaining();
        ((Buffer) replaceOutputBuffer(loudBytes).put(loudAudio)).flip();
        if (loudBytes > 0) {
            outputWritten = true;
        }
    }

    private void writeOutput(byte[] data, int count) {
        ((Buffer) replaceOutputBuffer(count).put(data, 0, count)).flip();
        if (count > 0) {
            outputWritten = true;
        }
    }

    /**
     * Scans samples backwards two bytes at a time and returns the end of the frame holding the
     * last loud sample, or the position if every sample is silent. Example: with frameSize 4, a
     * loud sample at index 10 gives 4 * (10 / 4) + 4 = 12.
     */
    private int findLastLoudIndex(ByteBuffer buffer) {
        for (int i = buffer.limit() - 2; i >= buffer.position(); i -= 2) {
            if (Math.abs(buffer.getShort(i)) > silenceThreshold) {
                return frameSize * (i / frameSize) + frameSize;
            }
        }
        return buffer.position();
    }

    /**
     * Returns the start of the frame holding the first loud sample, or the limit if every sample
     * is silent; with frameSize 4, a loud sample at index 10 gives 8.
     */
    private int findFirstLoudIndex(ByteBuffer buffer) {
        for (int i = buffer.position(); i < buffer.limit(); i += 2) {
            if (Math.abs(buffer.getShort(i)) > silenceThreshold) {
                return frameSize * (i / frameSize);
            }
        }
        return buffer.limit();
    }

    /**
     * Multiplies in long before dividing and then truncates; for example, 20,000 microseconds at
     * 48,000 Hz gives 960 frames.
     */
    private int usToFrames(long durationUs) {
        return (int) (durationUs * inputFormat.sampleRate / 1000000);
    }
}
