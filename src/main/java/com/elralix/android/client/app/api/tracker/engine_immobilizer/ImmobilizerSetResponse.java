/*
 * Empty reply type for the immobilizer set call, with no fields.
 */
package com.elralix.android.client.app.api.tracker.engine_immobilizer;

public class ImmobilizerSetResponse {}
