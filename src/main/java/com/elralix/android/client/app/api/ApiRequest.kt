/*
 * Sends the request object itself to a web service over OkHttp and decodes the reply into
 * resultClass. loadDataFromNetwork picks a HEAD call when this is a HeadersRequest and otherwise a
 * form POST built from this object's own JSON fields. A successful reply becomes T, and a failed
 * one becomes an ApiException. setApiUrl and setOkHttpClient must be called before loading:
 * okHttpClient is lateinit, and a null apiUrl would be written into the URL as the text "null".
 */
package com.elralix.android.client.app.api

import core.ApiException
import okhttp3.FormBody
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request as HttpRequest
import okhttp3.Response as HttpResponse
import app.core.JsonHelper
import app.core.Logger
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.elralix.android.client.app.api.response.ErrorResponse
import com.elralix.android.client.app.api.response.HeadersResponse
import java.io.IOException
import java.net.MalformedURLException

/**
 * resultClass and appType carry field-level JsonIgnore so they are not sent when toParams
 * serializes this object.
 */
abstract class ApiRequest<T> @JvmOverloads constructor(
    private val path: String,
    @field:JsonIgnore private val resultClass: Class<T>,
    @field:JsonIgnore var appType: AppType? = null
) : NetRequest<T> {
    @JsonIgnore
    private var apiUrl: String? = null

    private lateinit var okHttpClient: HttpClient

    fun setApiUrl(apiUrl: String) {
        this.apiUrl = apiUrl
    }

    fun setOkHttpClient(okHttpClient: HttpClient) {
        this.okHttpClient = okHttpClient
    }

    /**
     * getResultType reads as a bean getter, so JsonIgnore keeps a "resultType" entry out of the
     * parameters.
     */
    @JsonIgnore
    override fun getResultType(): Class<T> = resultClass

    private fun createHeadersRequest(): HttpRequest {
        // The HEAD URL uses the raw path, while createRequest rewrites the path through appType.
        val fullPath = "$apiUrl/$path"
        Logger.log("Call head for $fullPath")
        return HttpRequest.Builder().url(fullPath).head().build()
    }

    private fun createRequest(request: Any): HttpRequest {
        // With FSM and path "task/list" the URL ends in "/fsm/task/list". A null appType counts as
        // DEFAULT and leaves the path unchanged.
        val fullPath = "$apiUrl/${(appType ?: AppType.DEFAULT).processPath(path)}"
        val objectMapper = JsonHelper.mapper
        val params = toParams(request, objectMapper)

        val formBuilder = FormBody.Builder()
        for ((key, value) in params) {
            formBuilder.add(key, value)
        }

        Logger.log("Call web service $fullPath with params $params")

        return HttpRequest.Builder().url(fullPath)
            .header("Content-Type", "application/json; charset=utf-8")
            .post(formBuilder.build())
            .build()
    }

    private fun parseHeadersResponse(response: HttpResponse): T {
        @Suppress("UNCHECKED_CAST")
        return if (response.isSuccessful) {
            // The cast is unchecked because T is HeadersResponse only when this is a
            // HeadersRequest.
            HeadersResponse(response.headers) as T
        } else {
            // No body is read here, so the exception carries the status and parameters of a
            // freshly built ErrorResponse.
            val errorResponse = ErrorResponse()
            throw ApiException(response.request.url.toString(),
                errorResponse.status, errorResponse.parameters)
        }
    }

    private fun parseResponse(response: HttpResponse): T {
        return if (response.isSuccessful) {
            JsonHelper.mapper.readValue(response.body?.charStream(), resultClass)
        } else {
            // Error bodies must be ErrorResponse JSON. If Jackson cannot parse one, it throws its
            // own IOException subclass, which loadDataFromNetwork logs and rethrows.
            val errorResponse = JsonHelper.mapper.readValue(response.body?.charStream(), ErrorResponse::class.java)
            throw ApiException(response.request.url.toString(),
                errorResponse.status, errorResponse.parameters)
        }
    }

    // Flattens the request's JSON fields into string parameters, skipping nulls.
    private fun toParams(obj: Any, objectMapper: ObjectMapper): Map<String, String> {
        val tree = objectMapper.valueToTree<JsonNode>(obj)
        val fields: Iterator<MutableMap.MutableEntry<String?, JsonNode?>?> = tree!!.fields()
        val map = HashMap<String, String>()
        while (fields.hasNext()) {
            val (key, jsonValue) = fields.next()!!
            if (jsonValue!!.isNull) continue
            // Text nodes keep their raw text and every other node is written as JSON. For example,
            // "abc" gives abc, 5 gives 5, and an object gives text such as {"a":1}.
            val value = if (jsonValue.isTextual) jsonValue.textValue() else objectMapper.writeValueAsString(jsonValue)
            map[key!!] = value
        }
        return map
    }

    override fun loadDataFromNetwork(): T {
        return try {
            if (this is HeadersRequest) {
                val request = createHeadersRequest()
                parseHeadersResponse(okHttpClient.newCall(request).execute())
            } else {
                // This object is serialized itself, so subclass properties such as hash, from and
                // to become form fields.
                val request = createRequest(this)
                parseResponse(okHttpClient.newCall(request).execute())
            }
        } catch (e: MalformedURLException) {
            Logger.logError(e, "Unable to create URL ($apiUrl)")
            throw e
        } catch (e: IOException) {
            Logger.logError(e, "Unable to download content. URL: $apiUrl}")
            throw e
        }
    }

    override fun toString(): String {
        return "ApiRequest{" +
                "path='" + path + '\'' +
                ", appType=" + appType +
                '}'
    }
}
