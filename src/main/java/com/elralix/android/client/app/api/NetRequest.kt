package com.elralix.android.client.app.api

/**
 * Implementations block the calling thread until the response is parsed or an exception is thrown.
 */
interface NetRequest<T> {
    fun getResultType(): Class<T>

    /**
     * @return Deserialized object.
     * @throws IOException If request is not succeed for any reason.
     */
    fun loadDataFromNetwork(): T
}
