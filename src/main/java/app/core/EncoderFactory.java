/*
 * Creates request senders only for encodings in a fixed supported set. Each sink gets the shared
 * client and dispatcher, plus the caller's transport name, encoding and retry policy. Any other
 * encoding is rejected, and the error message lists the supported set.
 */
package app.core;

import java.util.Set;

final class EncoderFactory implements RequestSinkFactory {

  private final Set<Config>    encodings;
  private final HttpClient            encoderConfig;
  private final Dispatcher eventStoreConfig;

  EncoderFactory(
      Set<Config> encodings,
      HttpClient encoderConfig,
      Dispatcher eventStoreConfig) {
    this.encodings = encodings;
    this.encoderConfig = encoderConfig;
    this.eventStoreConfig = eventStoreConfig;
  }

  @Override
  public RequestSink getSink(
      String transportName, Class payloadType, Config encoding, RetryPolicy2 transform) {
    if (encodings.contains(encoding)) {
      return new RequestSender(
          this.encoderConfig, transportName, encoding, transform, eventStoreConfig);
    }
    throw new IllegalArgumentException(
        String.format(
            "%s is not supported byt this factory. Supported encodings are: %s.",
            encoding, encodings));
  }
}
