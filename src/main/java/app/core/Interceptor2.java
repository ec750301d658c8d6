package app.core;

public interface Interceptor2 {

    public interface Chain {
        Call call();

        Connection getConnection();

        Request getRequest();

        Response proceed(Request request);
    }

    Response intercept(Chain chain);
}
