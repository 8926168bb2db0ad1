/*
 * Runs a remote-controlled TV search screen with a text box, a live suggestion list, a history row
 * and a results grid. Typed text passes an input filter, and a watcher then asks TvApi for
 * suggestions. Submitting text by button, IME search key, suggestion row or history entry goes
 * through startSearch. startSearch sets the keyword, records history, and shows cached results or
 * a loading state. Result updates arrive as get_search_cache broadcasts that the receiver matches
 * against the current keyword, and the searching flag lets onRefresh start only one refresh at a
 * time. When no search word is passed in, recommendations fill the grid instead, and all keyboard
 * show/hide work runs as tasks posted to a main-thread handler.
 */
package com.sysato.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.service.types.SearchResult;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.cache.SearchCache;
import com.sysato.tv.helper.tracking.TrackingReporter;
import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.PlayLink;
import com.sysato.tv.models.api.ApiSearchRecommend;
import com.sysato.tv.models.api.SearchRecommendModel;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.view.SearchResultView;
import com.sysato.tv.view.item.SearchResultItemView;
import com.sysato.tv.view.layout.SearchLayout;
import com.sysato.tvboy.R;
import com.bravovio.util.DeviceUtils;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseVideoPlayActivity implements SearchResultView.RefreshListener {

    public static final String TAG = SearchActivity.class.getCanonicalName();
    private final String videoUrlFormat = "truecolor-kankan://videos/%d";
    /**
     * Stays 0 until createContentView picks a mode, and startSearch always switches it to
     * MODE_SEARCH. Only MODE_RECOMMEND enables click tracking in reportRecSearchVideo.
     */
    private int mode = 0;
    private static final int MODE_RECOMMEND = 1001;
    private static final int MODE_SEARCH = 1002;
    private SearchLayout searchLayout;
    private TextView searchButton;
    private RecyclerView recommendList;
    private SearchResultView resultView;
    private SuggestionAdapter suggestionAdapter;
    private AutoCompleteTextView searchInput;
    private SearchResult.SearchItem selectedItem;
    /**
     * Last text sent to autoComplete. The click handlers set it before calling setText so the
     * watcher sees equal text and sends no suggestion request for a value chosen from a list.
     */
    private String lastQuery;
    /**
     * The submitted search term. It stays null while recommendations are shown, and the error
     * retry uses that to choose what to reload. The cache receiver only displays broadcasts whose
     * word equals it, and startSearch ignores a submission equal to it.
     */
    private String keyword;

    private int selectedIndex = 0;
    /**
     * Highlighted row in the suggestion list. The key handler moves it, and onBindViewHolder
     * clamps it back into 0..count-1.
     */
    private int focusIndex = 0;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a refresh started by onRefresh is pending. The receiver and startSearch clear it.
     */
    private boolean searching;
    /**
     * Extras carry the word and a success flag. A broadcast for a different word leaves the grid
     * alone, so a late result for an older query cannot overwrite the current one.
     */
    private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sysato.tv.intent.action.get_search_cache".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String word = bundle.getString("search_word");
                    if (word != null && word.equals(keyword)) {
                        if (bundle.getBoolean("success", false)) {
                            resultView.setData(SearchCache.getResults(getApplicationContext(), word), SearchCache.getTotal(word));
                        } else {
                            resultView.showError();
                        }
                    }
                }
                // This is cleared for every cache broadcast, matching or not, so that onRefresh
                // can start the next refresh.
                searching = false;
                // Hides the keyboard one second later. The task does nothing unless keyboardShown
                // is set.
                handler.postDelayed(hideKeyboardTask, 1000l);
            }
        }
    };

    /**
     * An empty or missing words array leaves the previous suggestions in place. New suggestions
     * open the list only while keyboardShown is true; otherwise the adapter is updated but the
     * list stays hidden.
     */
    private ResponseCallback suggestionCallback = new ResponseCallback() {

        @Override
        public void onResponse(ApiResponse response) {
            if (response != null && response.data instanceof ApiSearchRecommend) {
                ApiSearchRecommend apiResult = (ApiSearchRecommend) response.data;
                if (apiResult.words != null && apiResult.words.length > 0) {
                    suggestionAdapter.setItems(apiResult.words);
                    if (!recommendList.isShown() && keyboardShown)
                        recommendList.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Only a SearchRecommendModel with status "success" is shown. A null response, another data
     * type or any other status switches the grid to its error view, whose click retries.
     */
    private ResponseCallback recommendCallback = new ResponseCallback() {

        @Override
        public void onResponse(ApiResponse response) {
            if (response != null && response.data instanceof SearchRecommendModel) {
                SearchRecommendModel model = (SearchRecommendModel) response.data;
                if (model.status.equals("success")) {
                    List<SearchRecommendModel.SearchRecommendItem> recommendItems = model.items;
                    showRecommendations(recommendItems);
                    return;
                }
            }
            resultView.showError();
        }
    };
    /**
     * Full converted recommendation list, not capped at six. reportRecSearchVideo looks up a
     * clicked item here by reference.
     */
    ArrayList<SearchResult.SearchItem> items;

    /**
     * Copies title and cover and builds the url from the id. A null source gives a null entry,
     * which is still added to the list.
     */
    private SearchResult.SearchItem toSearchItem(SearchRecommendModel.SearchRecommendItem src) {
        if (src == null) {
            return null;
        }
        SearchResult.SearchItem dest = new SearchResult.SearchItem();
        dest.title = src.title;
        dest.imageUrl = src.cover;
        dest.url = String.format(videoUrlFormat, src.id);
        return dest;
    }

    private Runnable showKeyboardTask = new Runnable() {

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, 0);
            searchInput.requestFocus();
        }
    };
    /**
     * Set only by toggleKeyboardTask and cleared only by hideKeyboardTask. It decides whether the
     * hide task acts and whether arriving suggestions open the list.
     */
    private boolean keyboardShown = false;
    private Runnable hideKeyboardTask = new Runnable() {

        @Override
        public void run() {
            if (keyboardShown) {
                keyboardShown = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    };
    /**
     * Requests focus on the search box before toggling the input method, so the keyboard attaches
     * to it. Sets keyboardShown so a later hide task will act.
     */
    private Runnable toggleKeyboardTask = new Runnable() {

        @Override
        public void run() {
            keyboardShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            searchInput.requestFocus();
            imm.toggleSoftInput(0, 0);
        }
    };
    /**
     * Only IME_ACTION_SEARCH is consumed. Any other action returns false and keeps the default
     * editor handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean eventConsumed = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    startSearch();
                    eventConsumed = true;
                    break;
            }
            return eventConsumed;
        }
    };
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The background swaps between the empty and filled drawables on every edit, including
            // when the text is cleared.
            if (s != null) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    searchInput.setBackgroundResource(R.drawable.search_edit_bg);
                } else {
                    searchInput.setBackgroundResource(R.drawable.search_edit_bg_selected);
                    Log.e("Avery", text + ":" + lastQuery);
                    // Skips the request when the text equals the last text sent for suggestions.
                    // startSearch resets lastQuery after a search so the same text can be
                    // requested again.
                    if (!text.equals(lastQuery)) {
                        requestSuggestions(text);
                    }
                }
            }
        }
    };
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startSearch();
        }
    };

    /**
     * Retry after an error. With no keyword it reloads recommendations; otherwise it asks
     * SearchCache for the keyword's results and discards the returned list.
     */
    private View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resultView.showLoading();
            if (TextUtils.isEmpty(keyword)) {
                TvApi.searchRecommend(recommendCallback);
            } else {
                SearchCache.getResults(getApplicationContext(), keyword);
            }
        }
    };

    // Rejects input containing punctuation, and a lone space.
    public static void installInputFilter(final EditText input) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern is compiled on each call and covers both ASCII and full-width
                // punctuation.
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(source.toString());
                // Returning "" drops the whole inserted chunk, not just the punctuation. Example:
                // pasting "ab!" inserts nothing.
                if (matcher.find())
                    return "";

                // Only a space inserted on its own is dropped; "a b" pasted at once contains no
                // punctuation and passes.
                if (source.equals(" "))
                    return "";

                // Null tells the framework to accept the source unchanged.
                return null;
            }
        };
        input.setFilters(new InputFilter[]{filter});
    }

    /**
     * Reports only in recommend mode. The position is found by reference identity in items.
     * Example: clicking the third recommendation stops the loop with index 2. The video id comes
     * from the url's last path segment, built by toSearchItem.
     */
    private void reportRecSearchVideo(SearchResult.SearchItem item) {
        if (mode == MODE_RECOMMEND) {
            int index = -1;
            for (SearchResult.SearchItem searchItem : items) {
                index++;
                if (searchItem == item) {
                    break;
                }
            }
            selectedIndex = index;
            TrackingReporter.postSearchSuggestionClick(
                    TrackingReporter.buildVideoTrack(this, "rec_search_video", Integer.parseInt(Uri.parse(item.url).getLastPathSegment()), selectedIndex).toJSONString());
        }
    }

    /**
     * A null list changes nothing, so the loading state stays up. The grid gets at most six
     * entries: 10 items show the first six with a total of 6, 4 items show all four with a total
     * of 4, and 0 items show the empty view.
     */
    private void showRecommendations(List<SearchRecommendModel.SearchRecommendItem> recommendItems) {
        if (recommendItems != null) {
            int size = recommendItems.size();
            items = new ArrayList<SearchResult.SearchItem>(size);
            for (int i = 0; i < size; i++) {
                items.add(toSearchItem(recommendItems.get(i)));
            }
            if (0 < items.size()) {
                if (items.size() > 6) {
                    resultView.setData(items.subList(0, 6), 6);
                } else
                    resultView.setData(items, items.size());
            } else {
                resultView.showEmpty();
            }
        }
    }

    private void requestSuggestions(String keyword) {
        // Recorded before the request so the watcher will not ask again for identical text.
        lastQuery = keyword;
        TvApi.autoComplete(keyword, suggestionCallback);
    }

    private void refreshResults() {
        // The outcome is handled by cacheReceiver, which clears searching.
        SearchCache.refresh(getApplicationContext(), keyword);
    }

    private void loadRecommendations() {
        resultView.showLoading();
        TvApi.searchRecommend(recommendCallback);
    }

    /**
     * Registered in createContentView and unregistered in releaseResources, so the receiver lives
     * as long as the screen.
     */
    private void registerCacheReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sysato.tv.intent.action.get_search_cache");
        registerReceiver(cacheReceiver, intentFilter);
    }

    /**
     * Every widget comes from SearchLayout. bringToFront draws the suggestion list above the views
     * it overlaps.
     */
    private void initViews() {
        searchLayout = new SearchLayout(this);
        searchInput = searchLayout.searchEdit;
        recommendList = searchLayout.autoCompleteList;
        recommendList.bringToFront();
        searchButton = searchLayout.searchButton;
        resultView = searchLayout.recommendView;
    }

    /**
     * Does nothing for empty text or text equal to the current keyword. Example: submitting "abc"
     * twice runs only once until another word is searched. Cached results show at once; otherwise
     * the grid shows loading until onRefresh and the receiver deliver results.
     */
    private void startSearch() {
        String keyword = searchInput.getEditableText().toString();
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(this.keyword)) {
            // Clearing this lets the next onRefresh start a cache refresh for the new keyword.
            searching = false;
            mode = MODE_SEARCH;
            this.keyword = keyword;
            ContentCache.addSearchHistory(keyword);
            refreshHistory();
            lastQuery = "";
            ArrayList<SearchResult.SearchItem> items = SearchCache.getResults(getApplicationContext(), keyword);
            searchLayout.showSearchResultTitle();
            if (items == null || items.size() == 0) {
                resultView.showLoading();
            } else {
                resultView.setData(SearchCache.getResults(getApplicationContext(), keyword), SearchCache.getTotal(keyword));
            }
            // The keyboard is hidden after a delay, and the suggestion list is closed right away.
            handler.postDelayed(hideKeyboardTask, 1000l);
            recommendList.setVisibility(View.GONE);
            recommendList.clearFocus();
        }
    }

    private void refreshHistory() {
        searchLayout.setHistory(ContentCache.getSearchHistory());
    }

    /**
     * Views are built before the receiver is registered and listeners attached, because every step
     * uses the layout's widgets. searchWord is the optional search_word extra.
     */
    @Override
    protected View createContentView(Bundle savedInstanceState) {
        String searchWord = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                searchWord = bundle.getString("search_word");
            }
        }
        initViews();
        registerCacheReceiver();
        searchButton.setOnClickListener(searchClickListener);
        searchInput.addTextChangedListener(inputWatcher);
        installInputFilter(searchInput);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setThreshold(1);
        suggestionAdapter = new SuggestionAdapter(this);
        recommendList.setLayoutManager(new LinearLayoutManager(this));
        recommendList.setAdapter(suggestionAdapter);
        recommendList.setVisibility(View.GONE);
        String channel = DeviceUtils.getChannel(getApplicationContext());
        if (TextUtils.isEmpty(searchWord)&&!channel.equals("Copyright")) {
            mode = MODE_RECOMMEND;
            loadRecommendations();
        } else {
            mode = MODE_SEARCH;
            searchInput.setText(searchWord);
            startSearch();
            // Entering with a word hides the keyboard at once, not after the usual delay.
            handler.post(hideKeyboardTask);
        }


        resultView.setNotify(this);
        resultView.setItemClickListener(itemClickListener);
        resultView.setErrorClickListener(errorClickListener);
        searchLayout.setHistoryItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the history text. lastQuery is set before setText so no suggestion
                // request is sent for it. The column is reset to 0 and the search runs, unless the
                // text is already the current keyword.
                if (v.getTag() != null) {
                    String history = (String) v.getTag();
                    searchInput.setSelected(true);
                    searchInput.setCursorVisible(true);
                    lastQuery = history;
                    searchInput.setText(history);
                    searchInput.setSelection(history.length());
                    recommendList.setVisibility(View.GONE);
                    recommendList.clearFocus();
                    lastQuery = history;
                    v.setSelected(false);
                    searchLayout.currentColumn = 0;
                    startSearch();
                }
            }
        });
        searchLayout.setHistory(ContentCache.getSearchHistory());
        return searchLayout;
    }

    /**
     * Only ACTION_DOWN is handled; every other action returns false. Back closes the suggestion
     * list first, then steps results back a page, and only then finishes the activity.
     */
    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean consumed = false;
        resultView.hasPreviousPage();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (recommendList.isShown()) {
                        recommendList.clearFocus();
                        focusIndex = 0;
                        recommendList.setVisibility(View.GONE);
                        searchInput.setSelected(true);
                        searchInput.setCursorVisible(true);
                    } else if (resultView.hasPreviousPage()) {
                        resultView.reset();
                    } else {
                        finish();
                    }
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    searchLayout.KeyLeft();
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    searchLayout.KeyRight();
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and Down move focusIndex and rebind the rows so the highlight follows.
                    // Down past the last row is clamped on rebind. Example: with 4 rows, focus 3
                    // plus Down gives 4, which becomes 3 again.
                    if (recommendList.isShown() && recommendList.isFocused()) {
                        --focusIndex;
                        // Moving above the first row hands focus back to the input, toggles the
                        // keyboard and puts the cursor at the end of the text.
                        if (focusIndex < 0) {
                            recommendList.clearFocus();
                            searchInput.setSelected(true);
                            searchInput.requestFocus();
                            handler.post(toggleKeyboardTask);
                            searchInput.setCursorVisible(true);
                            searchInput.setSelection(searchInput.getEditableText().length());
                            focusIndex = 0;
                        }
                        suggestionAdapter.notifyDataSetChanged();
                        consumed = true;
                    } else {
                        searchLayout.KeyTop();
                        // If Up lands on the search box, the keyboard is toggled open.
                        if (searchLayout.getCurrentView() instanceof AutoCompleteTextView) {
                            handler.post(toggleKeyboardTask);
                        }
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (recommendList.isShown()) {
                        if (recommendList.isFocused()) {
                            ++focusIndex;
                        } else {
                            // The first Down moves focus into the list at row 0 and takes the
                            // selection and cursor off the input.
                            recommendList.requestFocus();
                            searchInput.setSelected(false);
                            searchInput.setCursorVisible(false);
                            focusIndex = 0;
                        }
                        suggestionAdapter.notifyDataSetChanged();
                        consumed = true;
                    } else {
                        searchLayout.KeyBottom();
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (recommendList != null && recommendList.isShown()) {
                        if (recommendList.isFocused()) {
                            // Clicks the child at focusIndex, which runs the click listener set in
                            // onBindViewHolder and searches that suggestion.
                            recommendList.getChildAt(focusIndex).callOnClick();
                        } else {
                            handler.post(toggleKeyboardTask);
                        }
                        consumed = true;
                    } else {
                        // Without an open list, Enter depends on the focused view. The input
                        // toggles the keyboard, the results grid clicks its current item, any
                        // other view is clicked and the keyboard hidden, and no view just consumes
                        // the key.
                        View selectedView = searchLayout.getCurrentView();
                        if (selectedView instanceof AutoCompleteTextView) {
                            handler.post(toggleKeyboardTask);
                            consumed = true;
                        } else if (selectedView instanceof SearchResultView) {
                            if (resultView.getCurrentView() != null) {
                                resultView.getCurrentView().callOnClick();
                            }
                            consumed = true;
                        } else if (selectedView != null) {
                            selectedView.performClick();
                            handler.post(hideKeyboardTask);
                            consumed = true;
                        } else {
                            consumed = true;
                        }
                    }
                    break;
                // Volume keys are marked consumed and do nothing here.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    consumed = true;
                    break;
                // Starts playback directly only when the focused result's url parses to a
                // PlayLink. unlockType is cleared before playVideo; other link types do nothing.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    View selectedView = searchLayout.getCurrentView();
                    if (selectedView instanceof SearchResultItemView) {
                        SearchResult.SearchItem item = (SearchResult.SearchItem) selectedView.getTag();
                        if (item != null) {
                            ActionItem actionItem = LinkParser.parseString(item.url);
                            if (actionItem != null && actionItem instanceof PlayLink) {
                                PlayLink playLink = (PlayLink) actionItem;
                                unlockType = null;
                                playVideo(selectedView, playLink.videoId, playLink.episode);
                            }
                        }
                    }
                    consumed = true;
                    break;
            }
        }
        return consumed;
    }

    @Override
    protected void releaseResources() {
        // Matches the registration in registerCacheReceiver.
        unregisterSafely(cacheReceiver);
    }

    /**
     * The tag holds the SearchItem. The item is stored before the report is posted because
     * selectRunnable reads selectedItem when it runs, after the click returns.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchResult.SearchItem item = (SearchResult.SearchItem) view.getTag();
            if (item != null) {
                showLoading(item.url);
                selectedItem = item;
                handler.post(selectRunnable);
            }
        }
    };

    public Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            reportRecSearchVideo(selectedItem);
        }
    };

    /**
     * Called by resultView for more data. The flag prevents a second refresh until the receiver or
     * a new search clears it.
     */
    @Override
    public void onRefresh() {
        if (!searching) {
            searching = true;
            resultView.showLoading();
            refreshResults();
        }
    }

    @Override
    public void onDone() {
    }

    /**
     * Shows at most six suggestion strings in rows built in code. The highlight follows the
     * activity's focusIndex and list focus rather than adapter state.
     */
    private class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        private class SuggestionViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public SuggestionViewHolder(TextView itemView) {
                super(itemView);
                this.textView = itemView;
            }
        }

        private String[] items;
        private Context context;


        public SuggestionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return null == items ? 0 : items.length;
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            TextView textView = new TextView(context);
            return new SuggestionViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
            final TextView textView = holder.textView;
            textView.setTextSize(15.0f);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(20, 30, 0, 30);
            textView.setText(items[position]);

            // Clamping keeps focusIndex inside the row range before it is compared with positions.
            // An empty adapter binds no rows, so this never runs with count 0.
            if (focusIndex >= getItemCount()) {
                focusIndex = getItemCount() - 1;
            }
            if (focusIndex < 0) {
                focusIndex = 0;
            }

            textView.setTextColor(Color.WHITE);
            // A row is highlighted only while the list itself has focus, so no row is highlighted
            // while the input has focus.
            if (recommendList.isFocused() && position == focusIndex) {
                textView.setBackgroundColor(getResources().getColor(R.color.launcher_top_item_stroke_color));
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.search_hint_text_bg));
            }
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchInput.setSelected(true);
                    searchInput.setCursorVisible(true);
                    lastQuery = items[position];
                    searchInput.setText(items[position]);
                    recommendList.setVisibility(View.GONE);
                    recommendList.clearFocus();
                    lastQuery = items[position];
                    startSearch();
                }
            });
        }

        public void setItems(String[] items) {
            // Caller passes a non-empty array. Longer arrays are cut to six: 9 words keep the
            // first six.
            this.items = items;

            if (items.length > 6) {
                this.items = Arrays.copyOf(items, 6);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultView.hasPreviousPage();
    }
}
