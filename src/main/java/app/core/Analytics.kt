package app.core

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

/**
 * When each app event (check-in, session renewal, service-config check, tracker registration...)
 * last happened, so a step runs at most once per period. Kept in shared preferences once
 * ClientApplication has called init, else in memory only.
 */
object Analytics {
    private val times = HashMap<String, Long>()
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

    /** Records that the event happened now. */
    @JvmStatic
    @Synchronized
    fun logEvent(tag: String) {
        val now = System.currentTimeMillis()
        times[tag] = now
        prefs?.edit()?.putLong(tag, now)?.apply()
    }

    @JvmStatic
    fun mark(tag: String) = logEvent(tag)

    @JvmStatic
    fun markDone(tag: String) = logEvent(tag)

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
    fun isRecent(unit: TimeUnit, amount: Long, tag: String?): Boolean = happenedWithin(unit, amount, tag)

    @JvmStatic
    fun isWithin(unit: TimeUnit, amount: Long, tag: String?): Boolean = happenedWithin(unit, amount, tag)
}
