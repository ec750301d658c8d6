/*
 * Defines three levels with lowercase names: premium, basic and none.
 */
package com.elralix.android.client.app.entity.user

enum class GisPackage {

  premium, basic, none;
}
