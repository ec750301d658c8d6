/*
 * Sends payloads by wrapping each one in an EncodedPayload that also carries the fixed client,
 * tag, retry policy and config. It then hands that object to the dispatcher together with an error
 * callback. send passes a callback that discards errors, so failures reported through it are
 * dropped silently. Use sendWithCallback to observe them.
 */
package app.core;

final class RequestSender implements RequestSink {
    private final HttpClient client;
    private final String tag;
    private final Config config;
    private final RetryPolicy2 retryPolicy;
    private final Dispatcher executor;

    RequestSender(HttpClient client, String tag, Config config, RetryPolicy2 retryPolicy, Dispatcher executor) {
        this.client = client;
        this.tag = tag;
        this.config = config;
        this.retryPolicy = retryPolicy;
        this.executor = executor;
    }

    private static void ignoreError(Exception exception) {
    }

    @Override
    public void send(Payload payload) {
        sendWithCallback(payload, RequestSender::ignoreError);
    }

    @Override
    public void sendWithCallback(Payload payload, ErrorCallback errorCallback) {
        // Each call builds a new EncodedPayload, while the five fixed fields are shared by all
        // sends.
        executor.dispatch(EncodedPayload.builder()
                .setClient(client)
                .setPayload(payload)
                .setTag(tag)
                .setRetryPolicy(retryPolicy)
                .setConfig(config)
                .build(), errorCallback);
    }

    HttpClient getClient() {
        return client;
    }
}
