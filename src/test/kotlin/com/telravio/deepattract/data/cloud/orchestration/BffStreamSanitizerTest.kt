/*
 * Checks that the streaming filters hold back text that spans chunk boundaries: the reply filter
 * stops at a marker split across two appends, and the thought filter removes a parenthesised
 * fragment, or a dangling start of one on flush.
 */
package com.telravio.deepattract.data.cloud.orchestration

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BffStreamSanitizerTest {

    @Test
    fun replyFilterStopsAtMarkerSplitAcrossChunks() {
        val filter = BffStreamSanitizer.ReplyStreamFilter()
        filter.append("先约她喝咖啡。\n---SUGG")
        // append returns the whole filtered text so far; after the marker, later appends leave it
        // unchanged.
        assertEquals("先约她喝咖啡。", filter.append("ESTIONS\n1. 约时间"))
        assertTrue(filter.wasSuppressed())
        assertEquals("先约她喝咖啡。", filter.append("2. 更多"))
    }

    @Test
    fun thoughtFilterRemovesLeakedStrategyAcrossChunks() {
        val filter = BffStreamSanitizer.ThoughtStreamFilter()
        filter.append("她在试探你（软")
        assertEquals("她在试探你", filter.append("广）"))
        val cut = BffStreamSanitizer.ThoughtStreamFilter()
        cut.append("她很在意你，软")
        // flush drops the trailing partial fragment that the filter was holding back.
        assertEquals("她很在意你，", cut.flush())
    }
}
