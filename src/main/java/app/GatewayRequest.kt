package app

/**
 * Marks a request to the user gateway: ApiClientImpl sends it to the base URL set with
 * setBaseUrl, not to the API URL.
 */
interface GatewayRequest
