/*
 * Checks the two persisted event counters. ClientSeqCounter hands out sequence numbers by
 * reserving blocks in SharedPreferences, and DroppedEventsCounter keeps a count of dropped events
 * with reset and a floor at zero.
 */
package ai.peltaria.sdk.events

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun clientSeqCounterReservesBlocksAndNeverRepeatsAcrossARestart() {
        ClientSeqCounter.init(context)
        val first = (1..3).map { ClientSeqCounter.next() }
        // A fresh store starts numbering at 1.
        assertEquals(listOf(1L, 2L, 3L), first)
        val prefs = context.getSharedPreferences("peltaria_client_seq", Context.MODE_PRIVATE)
        // The first number reserves a block of 100 with one write; the next ones write nothing.
        assertEquals(101L, prefs.getLong("client_seq", 0))

        // A restart re-reads the stored ceiling: numbers continue after the reserved block.
        ClientSeqCounter.init(context)
        // After the restart numbering resumes at 102, past the stored 101, and 202 is stored: the
        // new number plus 100.
        assertEquals(102L, ClientSeqCounter.next())
        assertEquals(202L, prefs.getLong("client_seq", 0))
    }

    @Test
    fun droppedEventsCounterCountsResetsAndClampsAtZero() {
        DroppedEventsCounter.init(context)
        // Clears any count left from earlier runs first.
        DroppedEventsCounter.getAndReset()
        DroppedEventsCounter.increment(3)
        // Zero and negative increments are ignored, so the count stays 3.
        DroppedEventsCounter.increment(0)
        DroppedEventsCounter.increment(-2)
        assertEquals(3, DroppedEventsCounter.peek())
        // Subtracting more than the count stops at 0 instead of going negative.
        DroppedEventsCounter.subtract(5)
        assertEquals(0, DroppedEventsCounter.peek())
        DroppedEventsCounter.increment(2)
        // getAndReset returns the count and leaves 0 behind.
        assertEquals(2, DroppedEventsCounter.getAndReset())
        assertEquals(0, DroppedEventsCounter.peek())
    }
}
