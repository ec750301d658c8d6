package app.core

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

/**
 * When each app event (check-in, session renewal, service-config check, tracker registration...)
 * last happened, so a step runs at most once per period; a step marked done (markDone, isRecent)
 * is kept apart from its logged event. Kept in shared preferences once
 * ClientApplication has called init, else in memory only.
 */
object Analytics {
    private val times = HashMap<String, Long>()
    private const val DONE = "done:"
    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("analytics_events", Context.MODE_PRIVATE)
    }

    /** Loads the tag's last time, so later checks read it from memory. */
    @JvmStatic
    @Synchronized
    fun register(tag: String) {
        if (!times.containsKey(tag)) {
            times[tag] = prefs?.getLong(tag, 0L) ?: 0L
        }
    }

    /** Records that the event happened now; a step done under the same tag (markDone) is due again. */
    @JvmStatic
    @Synchronized
    fun logEvent(tag: String) {
        record(tag, System.currentTimeMillis())
        record(DONE + tag, 0L)
    }

    @Synchronized
    private fun record(tag: String, time: Long) {
        times[tag] = time
        prefs?.edit()?.putLong(tag, time)?.apply()
    }

    @JvmStatic
    fun mark(tag: String) = record(tag, System.currentTimeMillis())

    /** Records that the step was done now; isRecent reads it. */
    @JvmStatic
    fun markDone(tag: String) = record(DONE + tag, System.currentTimeMillis())

    /** True when the event was recorded less than amount units ago; never-seen tags give false. */
    @JvmStatic
    @Synchronized
    fun happenedWithin(unit: TimeUnit, amount: Long, tag: String?): Boolean {
        if (tag == null) return false
        register(tag)
        val last = times[tag] ?: 0L
        return last > 0L && System.currentTimeMillis() - last < unit.toMillis(amount)
    }

    @JvmStatic
    fun isRecent(unit: TimeUnit, amount: Long, tag: String?): Boolean = happenedWithin(unit, amount, DONE + tag)

    @JvmStatic
    fun isWithin(unit: TimeUnit, amount: Long, tag: String?): Boolean = happenedWithin(unit, amount, tag)
}
