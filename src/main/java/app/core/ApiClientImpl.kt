/*
 * Keeps one list of pending calls, shared between the sending thread and the main thread and
 * guarded by locking on the list. send fills in the session hash and the URL, adds the call to the
 * list, and runs loadDataFromNetwork on a shared pool of seven threads. On the main thread it then
 * removes the call and delivers the result to whatever callback the call holds at that moment.
 * executeTagged, subscribe, unsubscribe and cancelRequests only swap or clear that callback, so a
 * call whose callback was cleared still runs, but its result is dropped.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import app.GatewayRequest
import com.elralix.android.client.app.api.ApiRequest
import com.elralix.android.client.app.api.AuthorizedRequest
import com.elralix.android.client.app.storage.PreferenceStorage
import core.ApiException
import okhttp3.OkHttpClient
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs each ApiRequest on a worker thread against the API URL of PreferenceStorage (gateway
 * requests against the base URL) and posts its result to the callback on the main thread.
 */
class ApiClientImpl(private val context: Context) : ApiClient {

    /**
     * Volatile because callers swap or clear the callback while the main thread reads it; a null
     * callback means the result is dropped.
     */
    private class Call(val request: ApiRequest<*>, @Volatile var callback: ApiCallback<*>?, val tag: String?)

    private val preferences = PreferenceStorage(context)
    private val pending = ArrayList<Call>()
    private var session: String? = null
    private var baseUrl: String? = null

    /**
     * A hash set with setSession wins; when none is set or it was set to null, the stored session
     * hash is used.
     */
    override fun getSessionKey(): String? = session ?: preferences.sessionHash

    override fun setSession(hash: String?) {
        session = hash
    }

    override fun setBaseUrl(url: String?) {
        baseUrl = url
    }

    override fun send(request: ApiRequest<*>, callback: ApiCallback<*>?) = send(request, callback, null)

    override fun executeTagged(request: ApiRequest<*>, callback: ApiCallback<*>?, tag: String?) {
        // Calls whose callback was cleared do not count, so after cancelRequests the same tag
        // sends a new request. A match gets this callback in place of its earlier one, which is
        // then never called.
        val call = synchronized(pending) { pending.firstOrNull { it.tag == tag && it.callback != null } }
        if (call == null) send(request, callback, tag) else call.callback = callback
    }

    private fun send(request: ApiRequest<*>, callback: ApiCallback<*>?, tag: String?) {
        // A request that already carries a hash keeps it.
        if (request is AuthorizedRequest<*> && request.hash == null) {
            request.hash = getSessionKey()
        }
        // A gateway request falls back to the API URL when no base URL has been set or it was set
        // to null.
        request.setApiUrl(if (request is GatewayRequest) baseUrl ?: preferences.apiUrl else preferences.apiUrl)
        request.setOkHttpClient(httpClient)
        val call = Call(request, callback, tag)
        // The call is added before its task is queued, so subscribe and cancelRequests can find it
        // right away.
        synchronized(pending) { pending.add(call) }
        executor.execute {
            // runCatching turns any throwable into a failed Result, so an error reaches deliver
            // and does not end the worker task.
            val result = runCatching { request.loadDataFromNetwork() }
            mainHandler.post {
                // Removing the call and reading its callback both happen on the main thread, so a
                // callback swapped in up to this point still receives the result.
                synchronized(pending) { pending.remove(call) }
                @Suppress("UNCHECKED_CAST")
                (call.callback as ApiCallback<Any?>?)?.let { deliver(it, result) }
            }
        }
    }

    private fun deliver(callback: ApiCallback<Any?>, result: Result<Any?>) {
        // Finish comes first: callers clear their loading state there (a "load more" placeholder,
        // a loaded flag) before the result is applied.
        callback.onRequestFinish()
        val error = result.exceptionOrNull()
        // An ApiException goes first to handleError, then to onSessionNotFound for code 217, and
        // otherwise to onRequestFailure. Example: status 217 with handleError returning false ends
        // in onSessionNotFound. Other failures are checked against connectivity, and a
        // non-Exception throwable is wrapped for onUnknownException.
        when {
            error == null -> callback.onSuccess(result.getOrNull())
            error is ApiException -> when {
                callback.handleError(error.status) -> {}
                error.status?.code == SESSION_NOT_FOUND -> callback.onSessionNotFound()
                else -> callback.onRequestFailure()
            }
            !isNetworkAvailable() -> callback.onNetworkUnavailable()
            else -> callback.onUnknownException(error as? Exception ?: RuntimeException(error))
        }
    }

    override fun subscribe(resultType: Class<*>, callback: ApiCallback<*>) {
        val call = synchronized(pending) {
            // When several matching calls are pending, the one added last is taken.
            pending.lastOrNull { it.callback != null && it.request.getResultType() == resultType }
        }
        if (call == null) {
            callback.onRequestNotFound()
        } else {
            call.callback = callback
            callback.onRequestAggregated()
        }
    }

    override fun unsubscribe(resultType: Class<*>) {
        synchronized(pending) {
            // Every matching call loses its callback, but each stays in the list until its network
            // call finishes.
            pending.filter { it.request.getResultType() == resultType }.forEach { it.callback = null }
        }
    }

    override fun cancelRequests() {
        synchronized(pending) { pending.forEach { it.callback = null } }
    }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        // With no connectivity service the device counts as connected, so the error goes to
        // onUnknownException.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected ?: true
    }

    companion object {
        private const val SESSION_NOT_FOUND = 217
        /**
         * Shared by all instances: at most seven requests load at once and any more wait in the
         * pool's queue.
         */
        private val executor = Executors.newFixedThreadPool(7)
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * One client for all requests, with 9-second connect and read timeouts.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(9, TimeUnit.SECONDS)
            .readTimeout(9, TimeUnit.SECONDS)
            .build()
    }
}
