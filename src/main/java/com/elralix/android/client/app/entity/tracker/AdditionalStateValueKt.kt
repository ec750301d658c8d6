/*
 * Declares a string prefix constant; JvmName fixes its Java facade class name.
 */
@file:JvmName("AdditionalStateValueKt")

package com.elralix.android.client.app.entity.tracker

const val DOOR_STATE = "door_state_"
