/*
 * Static factories that start a new builder and apply one setting, a class, a load source or a
 * transform, casting the result back to this type.
 */
package app.core;

public class RequestBuilder extends RequestOptionsBase {

    public static RequestBuilder fromClass(Class clazz) {
        return (RequestBuilder) new RequestBuilder().withClass(clazz);
    }

    public static RequestBuilder fromSource(LoadSource source) {
        return (RequestBuilder) new RequestBuilder().withSource(source);
    }

    public static RequestBuilder fromRequest(RequestTransform request) {
        return (RequestBuilder) new RequestBuilder().withTransform(request);
    }
}
