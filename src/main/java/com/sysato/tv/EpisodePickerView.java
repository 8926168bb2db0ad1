/*
 * Provides a three-column picker on PlayerOptionsView's shared fields: episodes, then sources,
 * then definitions. focusColumn (0, 1 or 2) decides which picker gets D-pad keys. selectItem moves
 * focus one column right and reports the choice to the listener. animateIn moves focus one column
 * left, or dismisses from the first column. The episode column exists only when the video has
 * episodes; otherwise focus starts on sources. setVideoSite supplies the chosen episode's sources
 * from outside.
 */
package com.sysato.tv;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tvboy.R;

public class EpisodePickerView extends PlayerOptionsView
{
    /**
     * Downloads of this video, keyed by episodeId when the video lists episodes, else by episode
     * position; filled only when the episode column exists.
     */
    private SparseArray<DownloadInfo> downloadInfos;

    public EpisodePickerView(Context context, VideoInfo videoInfo, int selectedIndex)
    {
        super(context);

        // No sources are known until setVideoSite runs, so both later columns start at index 0 and
        // definitions start unavailable.
        videoSite = null;
        sourceIndex = 0;

        sourceAdapter = new SourceAdapter(context);
        sourceAdapter.setSelectEnabled(false);
        sourceList.setOptionAdapter(sourceAdapter);

        definitionIndex = 0;

        definitionAdapter = new DefinitionAdapter(context);
        definitionAdapter.setAvailable(false);
        definitionAdapter.setSelectEnabled(false);
        definitionList.setOptionAdapter(definitionAdapter);

        this.videoInfo = videoInfo;
        episodeIndex = selectedIndex;
        // With one or more episodes, focus starts on episodes and downloads are fetched per
        // episode; otherwise there is no episode adapter and downloadInfo is fetched for the whole
        // video.
        if (videoInfo.episodesCount >= 1)
        {
            episodeAdapter = new LocalEpisodeAdapter(context);
            episodeAdapter.setFocusEnabled(true);
            episodeAdapter.setSelectedIndex(episodeIndex);
            episodeAdapter.setSelectEnabled(false);
            episodeList.setOptionAdapter(episodeAdapter);

            focusColumn = 0;

            // query downloads
            downloadInfos = VideoDao.getDownloadsByVideo(videoInfo.id);
        }
        else
        {
            episodeAdapter = null;

            sourceAdapter.setFocusEnabled(true);
            focusColumn = 1;

            // query download
            downloadInfo = VideoDao.getDownload(videoInfo.id);
        }

        requestLayout();
    }

    /**
     * Steps focus left: from definitions (2) back to sources (1), or from sources back to episodes
     * (0), clearing downloadInfo and greying out definitions. From column 0, or from column 1 with
     * no episode column, the view dismisses.
     */
    private void animateIn()
    {
        if (focusColumn == 2)
        {
            focusColumn = 1;

            sourceAdapter.setFocusEnabled(true);
            sourceAdapter.setSelectEnabled(false);
            definitionAdapter.setFocusEnabled(false);
        }
        else if (focusColumn == 1 && episodeAdapter != null)
        {
            focusColumn = 0;
            downloadInfo = null;

            episodeAdapter.setFocusEnabled(true);
            episodeAdapter.setSelectEnabled(false);
            sourceAdapter.setFocusEnabled(false);
            sourceAdapter.setSelectEnabled(false);
            definitionAdapter.setAvailable(false);

            sourceAdapter.notifyDataSetChanged();
        }
        else
        {
            dismiss();
        }
    }

    private void selectItem()
    {
        // Acts on the focused column. Episodes: highlight the choice, look up its download, move
        // to sources and report the current source. Sources: with a video site, move to
        // definitions reset to 0. Definitions: highlight and report the click.
        if (focusColumn == 0)
        {
            // clicked episode
            // update the selected color
            episodeIndex = episodeAdapter.selectedIndex;
            episodeAdapter.setFocusEnabled(false);
            episodeAdapter.setSelectEnabled(true);
            episodeAdapter.setHighlightIndex(episodeIndex);
            if (videoInfo.episodes != null)
            {
                // Uses the same keying as the episode row titles: episodeId when episodes are
                // listed, else position.
                downloadInfo = downloadInfos.get(videoInfo.episodes[episodeIndex].episodeId);
            }
            else
            {
                downloadInfo = downloadInfos.get(episodeIndex);
            }

            // update the column focus
            focusColumn = 1;

            // update the source adapter states
            sourceAdapter.setFocusEnabled(true);
            sourceAdapter.setSelectEnabled(false);
            sourceAdapter.setSelectedIndex(sourceAdapter.selectedIndex);

            definitionAdapter.setAvailable(true);

            // notify the listener of the selected source
            if (listener != null)
            {
                listener.onSourceSelect(sourceAdapter.selectedIndex);
            }
        }
        else if (focusColumn == 1)
        {
            // clicked source
            if (videoSite == null)
            {
                // no video site, report the episode
                if (listener != null)
                {
                    // With no source list yet, onSourceClick receives the episode index rather
                    // than a source index.
                    listener.onSourceClick(episodeIndex);
                }
            }
            else
            {
                // update the column focus
                focusColumn = 2;

                // update the source selected index
                sourceIndex = sourceAdapter.selectedIndex;
                sourceAdapter.setHighlightIndex(sourceIndex);
                sourceAdapter.setFocusEnabled(false);
                sourceAdapter.setSelectEnabled(true);

                // reset the definition selected index
                definitionIndex = 0;
                definitionAdapter.setHighlightIndex(definitionIndex);
                definitionAdapter.setSelectedIndex(definitionIndex);
                definitionAdapter.setFocusEnabled(true);
                definitionAdapter.setSelectEnabled(false);

                // notify the listener of the selected definition
                if (listener != null)
                {
                    listener.onDefinitionSelect(definitionIndex);
                }
            }
        }
        else
        {
            // clicked definition
            definitionIndex = definitionAdapter.selectedIndex;
            definitionAdapter.setHighlightIndex(definitionIndex);
            definitionAdapter.setFocusEnabled(false);
            definitionAdapter.setSelectEnabled(true);

            // notify the listener of the chosen definition
            if (listener != null)
            {
                listener.onDefinitionClick(definitionIndex);
            }
        }
    }

    @Override
    protected void onShown()
    {
        // notify the listener of the current episode
        if (episodeAdapter != null && listener != null)
        {
            listener.onEpisodeSelect(episodeIndex);
        }
    }

    /**
     * True once the sources of the chosen episode are known.
     */
    public boolean hasVideoSite()
    {
        return videoSite != null;
    }

    /**
     * Resets the source index and offsets the source list by activeIndex. Definitions are enabled
     * here only if focus is already on sources; otherwise the episode step in selectItem enables
     * them.
     */
    public void setVideoSite(int activeIndex, VideoSite videoSite)
    {
        this.videoSite = videoSite;
        sourceIndex = 0;

        sourceAdapter.setOffset(activeIndex);

        if (focusColumn == 1)
        {
            definitionAdapter.setAvailable(true);
        }
    }

    /**
     * Forwards each selection change to the listener and does nothing without one. A change in the
     * column left of the focused one, such as the episode picker while sources have focus, steps
     * focus back via animateIn.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, int position)
    {
        if (listener != null)
        {
            if (picker == episodeList)
            {
                listener.onEpisodeSelect(episodeAdapter.selectedIndex);
                if (focusColumn == 1)
                {
                    animateIn();
                }
            }
            else if (picker == sourceList)
            {
                listener.onSourceSelect(sourceAdapter.selectedIndex);
                if (focusColumn == 2)
                {
                    animateIn();
                }
            }
            else if (picker == definitionList)
            {
                listener.onDefinitionSelect(definitionAdapter.selectedIndex);
                if (focusColumn == 3)
                {
                    animateIn();
                }
            }
            else if (picker == decodingList)
            {
                listener.onDecodingSelect(decodingAdapter.selectedIndex);
            }
        }
    }

    /**
     * Forwards the click, then calls selectItem only when the clicked picker is in the focused
     * column. The listener may get a second call from selectItem itself.
     */
    @Override
    public void onOptionClicked(OptionPicker picker, int position)
    {
        if (listener != null)
        {
            if (picker == episodeList)
            {
                listener.onEpisodeClick(episodeAdapter.selectedIndex);
                if (focusColumn == 0)
                {
                    selectItem();
                }
            }
            else if (picker == sourceList)
            {
                listener.onSourceClick(sourceAdapter.selectedIndex);
                if (focusColumn == 1)
                {
                    selectItem();
                }
            }
            else if (picker == definitionList)
            {
                listener.onDefinitionClick(definitionAdapter.selectedIndex);
                if (focusColumn == 2)
                {
                    selectItem();
                }
            }
            else if (picker == decodingList)
            {
                listener.onDecodingClick(decodingAdapter.selectedIndex);
                if (focusColumn == 3)
                {
                    selectItem();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys are ignored while the view is detached.
        if (parent == null)
        {
            return false;
        }

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_MENU:
            animateIn();
            return true;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            selectItem();
            return true;
        }

        // Any other key goes to the focused picker.
        if (focusColumn == 0)
        {
            return episodeList.onKeyDown(keyCode, event);
        }
        else if (focusColumn == 1)
        {
            return sourceList.onKeyDown(keyCode, event);
        }
        else if (focusColumn == 2)
        {
            return definitionList.onKeyDown(keyCode, event);
        }

        // The key is consumed when no column matches focusColumn.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (parent == null)
        {
            return false;
        }

        // Key releases go to the picker of the focused column; any other focusColumn value
        // consumes the event.
        switch (focusColumn)
        {
        case 0:
            return episodeList.onKeyUp(keyCode, event);
        case 1:
            return sourceList.onKeyUp(keyCode, event);
        case 2:
            return definitionList.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Renders episode rows and appends a local-download suffix when downloadInfos has an entry for
     * the episode.
     */
    public class LocalEpisodeAdapter extends PlayerOptionsView.EpisodeAdapter
    {
        public LocalEpisodeAdapter(Context context)
        {
            super(context);
        }

        @Override
        public TextItemView bindEpisodeItem(int position, View convertView, ViewGroup parent)
        {
            TextItemView itemView = super.bindEpisodeItem(position, convertView, parent);

            // Three cases: an Episode object shows its title; a missing but enabled row shows a
            // 1-based number (position 0 shows 1); any other row shows the lost-episode text.
            String title;
            VideoInfo.Episode episode = (VideoInfo.Episode) getItem(position);
            if (episode != null)
            {
                title = episode.title;
                if (downloadInfos.get(episode.episodeId) != null)
                {
                    title += context.getString(R.string.download_local);
                }
                itemView.titleView.setText(title);
            }
            else if (isEnabled(position))
            {
                title = context.getString(R.string.play_episode, String.valueOf(position + 1));
                if (downloadInfos.get(position) != null)
                {
                    title += context.getString(R.string.download_local);
                }
                itemView.titleView.setText(title);
            }
            else
            {
                itemView.titleView.setText(R.string.episode_lost);
            }

            return itemView;
        }

        /**
         * Both view paths go through bindEpisodeItem, so picker rows and list rows get the same
         * titles.
         */
        @Override
        public OptionPicker.OptionItemView createItemView(int position, View convertView, ViewGroup parent)
        {
            return bindEpisodeItem(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return bindEpisodeItem(position, convertView, parent);
        }
    }
}
