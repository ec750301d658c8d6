package app.core;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor2 {

    public interface Chain {
        Call call();

        Connection getConnection();

        Request getRequest();

        Response proceed(Request request);
    }

    Response intercept(Chain chain);
}
