/*
 * Inline extensions that tell the CLOSED marker apart from a Segment, and fail the cast on CLOSED.
 */
package app.core

@Suppress("NOTHING_TO_INLINE")
internal object SegmentUtils {

    inline fun Any?.unwrap() = this

    inline fun Any?.toSegment(): Segment {
        check(this !== CLOSED) { "Does not contain segment" }
        return this as Segment
    }

    inline fun Any?.isClosed() = this === CLOSED
}
