/*
 * Defines two space characters: a non-breaking space (U+00A0) and a plain space.
 */
package com.elralix.android.client.app.entity

const val NON_BREAKING_SPACE = "\u00A0"

const val BREAKING_SPACE = " "
