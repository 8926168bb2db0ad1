package com.sysato.tv.view;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.db.VideoDb.HistoryRecord;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A history row titles each record with how far it was watched (hours and minutes, minutes, or
 * finished), from format strings that take the numbers the row computes.
 */
@RunWith(testsupport.AppTestRunner.class)
public class RecordRowViewTest {

    private static HistoryRecord record(String title, int lastPosition) {
        HistoryRecord record = new HistoryRecord();
        record.showTitle = title;
        record.lastPosition = lastPosition;
        return record;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void titlesShowHowFarEachVideoWasWatched() {
        RecordRowView row = new RecordRowView(RuntimeEnvironment.getApplication());
        row.setData(Arrays.asList(record("Alpha", 3600000), record("Beta", 125000), record("Gamma", -1)));

        StringBuilder texts = new StringBuilder();
        collectTexts(row, texts);
        // 3,600,000 ms is one hour and one started minute; 125,000 ms is three started minutes.
        assertTrue(texts.toString(), texts.indexOf("Alpha (watched 1 h 1 min)") >= 0);
        assertTrue(texts.toString(), texts.indexOf("Beta (watched 3 min)") >= 0);
        assertTrue(texts.toString(), texts.indexOf("Gamma (finished)") >= 0);
    }
}
