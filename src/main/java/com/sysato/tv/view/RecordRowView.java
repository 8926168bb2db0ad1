/*
 * Fills a row of up to six poster items from a list of history, favourite or download entries. The
 * entry's type chooses the title text and which click listener is attached. The code uses the
 * inherited items, count, selectedIndex, selected and context. A poster's image is reloaded only
 * when its URL differs from that of the entry it held before.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.view.View;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.view.item.PosterItemView;
import com.sysato.tvboy.R;

import java.util.List;

public class RecordRowView extends ItemRowView {
  private android.view.View.OnClickListener downloadClickListener;
  private android.view.View.OnClickListener favouriteClickListener;
  private android.view.View.OnClickListener recordClickListener;

  public RecordRowView(Context context) {
    super(context);
  }

  /**
   * A negative position shows the finished text. Otherwise milliseconds become whole minutes and
   * hours, and one is added to the minutes: 3,725,000 ms is 62 minutes, shown as 1 hour 3 minutes.
   */
  private String formatDuration(int duration) {
    String dur = null;
    if (duration < 0) {
      dur = context.getString(R.string.play_history_over);
    } else {
      int min = duration / 60000;
      int hour = min / 60;
      min = min % 60 + 1;
      dur =
          hour > 0
              ? context.getString(R.string.play_history_hour_min, hour, min)
              : context.getString(R.string.play_history_min, min);
    }
    return dur;
  }

  @Override
  public void setData(List datas) {
    // Only the first six entries are shown; slots past count are hidden.
    count = datas.size() >= 6 ? 6 : datas.size();
    for (int i = 0; i < 6; i++) {
      PosterItemView view = items[i];
      if (i <= count - 1) {
        Object data = datas.get(i);
        String oldBgUrl = "";
        String newBgUrl = "";
        // The previous tag is kept to compare image URLs, so an unchanged poster is not reloaded.
        Object oldTag = view.getTag();
        if (data instanceof HistoryRecord) {
          HistoryRecord record = (HistoryRecord) data;
          if (record == null) {
            continue;
          }
          view.setTag(record);
          // The old tag is cast to the same type as the new entry, so a slot is expected to keep
          // one entry type across calls.
          oldBgUrl = null != oldTag ? ((HistoryRecord) oldTag).imageUrl : "";
          newBgUrl = record.imageUrl;
          view.setTitle(record.showTitle + formatDuration(record.lastPosition));
          view.setOnClickListener(recordClickListener);
        } else if (data instanceof FavoriteVideo) {
          FavoriteVideo favourite = (FavoriteVideo) data;
          if (favourite == null) {
            continue;
          }
          view.setTag(favourite);
          oldBgUrl = null != oldTag ? ((FavoriteVideo) oldTag).imageUrl : "";
          newBgUrl = favourite.imageUrl;
          view.setTitle(favourite.showTitle);
          view.setOnClickListener(favouriteClickListener);
        } else if (data instanceof DownloadInfo) {
          DownloadInfo dlInfo = (DownloadInfo) data;
          if (dlInfo == null) {
            continue;
          }
          view.setTag(dlInfo);
          oldBgUrl = null != oldTag ? ((DownloadInfo) oldTag).imageUrl : "";
          newBgUrl = dlInfo.imageUrl;
          view.setTitle(new String[] {dlInfo.showTitle, VideoDownloadManager.getStatusText(context, dlInfo)});
          view.setOnClickListener(downloadClickListener);
        }
        // The image is set only when the URL changed; a slot whose tag was cleared compares
        // against the empty string.
        if (!oldBgUrl.equals(newBgUrl)) view.setBgUrl(newBgUrl);
        view.setVisibility(View.VISIBLE);
        // The highlight is toggled only on change, and only on the row's selected index while the
        // row itself is selected.
        if (i == selectedIndex && selected) {
          if (!view.isSelected()) {
            view.setSelected(true);
          }
        } else {
          if (view.isSelected()) view.setSelected(false);
        }
      } else {
        // Clearing the tag makes the next fill of this slot treat its old URL as empty.
        view.setTag(null);
        view.setVisibility(View.GONE);
      }
    }
  }

  public void setDownloadCLickListener(android.view.View.OnClickListener l) {
    this.downloadClickListener = l;
  }

  public void setFavouriteCLickListener(android.view.View.OnClickListener l) {
    this.favouriteClickListener = l;
  }

  public void setRecordCLickListener(android.view.View.OnClickListener l) {
    this.recordClickListener = l;
  }
}
