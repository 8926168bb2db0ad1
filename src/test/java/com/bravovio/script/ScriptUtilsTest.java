/*
 * Runs a Lua site script through ScriptUtils and checks how each field of the table returned by
 * get_urls lands in a ScriptResult. It also checks how an unresolved segment URL is fetched later
 * through get_segment_url, and what error message a broken script leaves behind. The flags given
 * to setOptions reach the script as o.ssl and o.cache.
 */
package com.bravovio.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class ScriptUtilsTest {
    // a site script as the backend serves it (contract: /work/notes/script-contract.md)
    private static final String SCRIPT =
            "function get_urls(o)\n"
            + "  local opts = tostring(o.ssl) .. '-' .. tostring(o.cache)\n"
            + "  return { suffix = 'flv', headers = { Referer = 'http://site.example/' },\n"
            + "    segments = { { url = 'http://cdn.example/' .. opts .. '/0.flv', duration = 12.5, bytes = 1000,\n"
            + "                   backup = { 'http://mirror.example/0.flv' } },\n"
            + "                 { url = '{{PENDING}}', duration = '7' } } }\n"
            + "end\n"
            + "function get_segment_url(n) return 'http://cdn.example/late/' .. n .. '.flv' end\n";

    @Test
    public void scriptGivesUrlsDurationsHeadersAndLateSegmentUrls() {
        ScriptUtils.setOptions(true, false);
        ScriptResult result = ScriptUtils.getScript(SCRIPT, false);

        assertNotNull(ScriptUtils.getErrorMessage(), result);
        // the ssl and cache options reach the script in their own places
        assertEquals("http://cdn.example/true-false/0.flv", result.urls[0]);
        assertEquals("{{PENDING}}", result.urls[1]);
        // Durations come back in milliseconds: 12.5 gives 12500, and the string '7' is converted
        // as well, giving 7000.
        assertArrayEquals(new int[] {12500, 7000}, result.durations);
        assertEquals("flv", result.format);
        assertArrayEquals(new String[] {"Referer", "http://site.example/"}, result.headers);
        // The second segment has no bytes field, so its size reads as 0; it has no backup either,
        // so its backupUrls entry below is null.
        assertArrayEquals(new int[] {1000, 0}, result.segmentSizes);
        assertEquals(Arrays.asList("http://mirror.example/0.flv"), Arrays.asList(result.backupUrls[0]));
        assertNull(result.backupUrls[1]);

        // Segment index 1 reaches the script as n = 2, as the returned URL shows, and the answer
        // is also written back into result.urls.
        assertEquals("http://cdn.example/late/2.flv", ScriptUtils.getSegmentUrl(result, 1));
        assertEquals("http://cdn.example/late/2.flv", result.urls[1]);
        ScriptUtils.releaseScriptInfo(result);
        // After releaseScriptInfo the result can no longer resolve a segment, so the same call now
        // returns null.
        assertNull(ScriptUtils.getSegmentUrl(result, 1));
    }

    @Test
    public void brokenScriptGivesNoResultAndTellsWhy() {
        // An empty segments table is rejected with a fixed message, while the syntax error below
        // only has to leave some message.
        assertNull(ScriptUtils.getScript("function get_urls(o) return { segments = {} } end", true));
        assertEquals("get_urls returned no segments", ScriptUtils.getErrorMessage());
        assertNull(ScriptUtils.getScript("function get_urls(", true));
        assertNotNull(ScriptUtils.getErrorMessage());
    }
}
