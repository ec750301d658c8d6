/*
 * Holds a condition sentinel and casts values to ListNode, unwrapping NodeWrapper.
 */
package app.core

internal val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

internal fun Any.toNode(): ListNode = (this as? NodeWrapper)?.node ?: this as ListNode
