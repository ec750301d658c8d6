/*
 * Turns an in-memory byte array into loadable data through a pluggable converter. The loader
 * accepts every byte array and builds load data that pairs a cache key over the array with a
 * fetcher holding the array and the loader's converter. Two factories supply converters, one
 * wrapping the bytes as a ByteBuffer and one as an InputStream, so one loader class serves both
 * data types. The fetcher converts synchronously inside loadData, and its cleanup and cancel do
 * nothing.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteArrayLoader implements DataLoader {
    private final DataConverter converter;

    public ByteArrayLoader(DataConverter converter2) {
        converter = converter2;
    }

    @Override
    public boolean handles(Object model) {
        // The cast requires a byte-array model; any other type throws ClassCastException.
        return canHandle((byte[]) model);
    }

    @Override
    public DataLoader.LoadData createLoadData(Object model, int width, int height, LoadOptions options) {
        return buildLoadData((byte[]) model, width, height, options);
    }

    private static class ByteArrayFetcher implements Fetcher {
        private final byte[] data;
        private final DataConverter converter;

        ByteArrayFetcher(byte[] data2, DataConverter converter2) {
            data = data2;
            converter = converter2;
        }

        @Override
        public Class getDataClass() {
            return converter.getDataClass();
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public DataOrigin getDataSource() {
            return DataOrigin.LOCAL;
        }

        @Override
        public void loadData(LoadPriority priority, Fetcher.Callback callback) {
            // Conversion runs on the calling thread, and the callback fires before loadData
            // returns.
            callback.onDataReady(converter.convert(data));
        }
    }

    public static class ByteBufferFactory implements DataLoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new ByteArrayLoader(new DataConverter() {
                @Override
                public Class getDataClass() {
                    return ByteBuffer.class;
                }

                @Override
                public ByteBuffer convert(byte[] model) {
                    // ByteBuffer.wrap shares the array rather than copying it, so later writes to
                    // the array show through the buffer.
                    return ByteBuffer.wrap(model);
                }
            });
        }
    }

    public static class StreamFactory implements DataLoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new ByteArrayLoader(new DataConverter() {
                @Override
                public Class getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream convert(byte[] model) {
                    return new ByteArrayInputStream(model);
                }
            });
        }
    }

    public boolean canHandle(byte[] model) {
        // Accepts every byte array, including an empty one, so this loader never declines a
        // byte-array model.
        return true;
    }

    public DataLoader.LoadData buildLoadData(byte[] model, int width, int height, LoadOptions options) {
        // Each call creates a new fetcher that shares this loader's converter.
        return new DataLoader.LoadData(new CacheKey(model), new ByteArrayFetcher(model, converter));
    }

    public interface DataConverter {
        Class getDataClass();

        Object convert(byte[] bArr);
    }
}
