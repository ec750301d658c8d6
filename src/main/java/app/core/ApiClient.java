package app.core;

import com.elralix.android.client.app.api.ApiRequest;

/**
 * Sends API requests off the main thread and hands each result to its callback on the main
 * thread. The session hash fills every authorized request that has none.
 */
public interface ApiClient {

    String getSessionKey();

    default String getSessionId() {
        return getSessionKey();
    }

    default String sessionId() {
        return getSessionKey();
    }

    default String getSessionHash() {
        return getSessionKey();
    }

    default String sessionHash() {
        return getSessionKey();
    }

    default String getHash() {
        return getSessionKey();
    }

    default String getSession() {
        return getSessionKey();
    }

    void setSession(String hash);

    /** The base URL of gateway requests. */
    void setBaseUrl(String url);

    void send(ApiRequest<?> request, ApiCallback<?> callback);

    default void execute(ApiRequest<?> request, ApiCallback<?> callback) {
        send(request, callback);
    }

    default void sendRequest(ApiRequest<?> request, ApiCallback<?> callback) {
        send(request, callback);
    }

    /**
     * Sends the request unless one with the same tag is pending; then the pending one answers
     * this callback instead.
     */
    void executeTagged(ApiRequest<?> request, ApiCallback<?> callback, String tag);

    default void getUiConfig(ApiRequest<?> request, ApiCallback<?> callback) {
        send(request, callback);
    }

    /**
     * Hands the pending request of that result type to the callback (onRequestAggregated), or
     * tells it that none is pending (onRequestNotFound).
     */
    void subscribe(Class<?> resultType, ApiCallback<?> callback);

    /** The pending request of that result type finishes without calling its callback. */
    void unsubscribe(Class<?> resultType);

    default boolean isAuthorized() {
        String session = getSessionKey();
        return session != null && !session.isEmpty();
    }

    default void registerAuthType(Class<?> resultType, ApiCallback<?> callback) {
        subscribe(resultType, callback);
    }

    /** Pending requests finish without calling their callbacks. */
    void cancelRequests();
}
