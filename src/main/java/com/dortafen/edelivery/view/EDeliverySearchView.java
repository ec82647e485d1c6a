/*
 * Search box that turns a typed query into callbacks and shows matching strings in a result panel
 * supplied from outside. init wires the search icon and the keyboard's search action to the same
 * path: pass the current text to OnSearchButtonClickListener, then hide the keyboard. The result
 * panel must be attached with setSearchResultLayout before showSearchResult, dismissSearResult or
 * item clicks have any effect. That call binds a container, a ListView and a cover view, which are
 * shown and hidden together. A tapped result is reported by looking up its string in the list last
 * passed to showSearchResult.
 */
package com.dortafen.edelivery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.adapter.SearchResultAdapter;
import com.dortafen.edelivery.utils.MyUtil;

import java.util.List;

public class EDeliverySearchView  extends LinearLayout implements AdapterView.OnItemClickListener{
    private Context mContext;
    private ImageView mSearchButton;
    private EditText mSearchEditText;
    private LinearLayout mSearchResultLinearLayout;
    private ListView mSearchResultListView;//search result list
    private SearchResultAdapter mSearchResultAdapter;

    private OnSearchButtonClickListener mOnSearchButtonClickListener;
    private OnSearchResultItemClickListener mOnSearchResultItemClickListener;
    /**
     * Latest list given to showSearchResult; onItemClick maps a row position back to its string
     * through this list.
     */
    private List<String> mSearchResultList;

    /**
     * Overlay shown together with the results; tapping it, like tapping the result container,
     * hides both.
     */
    private View mSearchBarCoverView;

    public EDeliverySearchView(Context context) {
        this(context, null);
    }

    public EDeliverySearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliverySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_search_box, this);
        mSearchButton = linearLayout.findViewById(R.id.search_button);
        mSearchEditText = linearLayout.findViewById(R.id.search_edittext);

        // The cast to Activity in the keyboard hide call requires this view to be created with an
        // Activity context.
        mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSearchButtonClickListener != null) {
                    mOnSearchButtonClickListener.onSearchButtonClick(mSearchEditText.getText().toString());
                }
                MyUtil.hideKeyboard((Activity)mContext);
            }
        });

        // Only IME_ACTION_SEARCH is handled and consumed by returning true; other actions return
        // false so the default editor handling still runs.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mOnSearchButtonClickListener != null) {
                        mOnSearchButtonClickListener.onSearchButtonClick(mSearchEditText.getText().toString());
                    }
                    MyUtil.hideKeyboard((Activity)mContext);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void clear() {
        mSearchEditText.setText("");
    }

    public void setOnSearchButtonClickListener(OnSearchButtonClickListener onSearchButtonClickListener) {
        mOnSearchButtonClickListener = onSearchButtonClickListener;
    }

    /**
     * Looks up the three result views inside the given view rather than inside this widget. If any
     * of them is missing, it returns null and attaches no click handlers, and showSearchResult and
     * dismissSearResult then do nothing because they check the same three fields. The result
     * listener is stored even when null is returned.
     */
    public ListView setSearchResultLayout(View view, OnSearchResultItemClickListener listener) {
        mSearchResultLinearLayout = view.findViewById(R.id.search_result_layout);
        mSearchResultListView = view.findViewById(R.id.search_result_listview);
        mSearchBarCoverView = view.findViewById(R.id.search_cover_view);
        mOnSearchResultItemClickListener = listener;
        if (mSearchResultLinearLayout != null && mSearchResultListView != null && mSearchBarCoverView != null) {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSearchResultLinearLayout.setVisibility(View.GONE);
                    mSearchBarCoverView.setVisibility(View.GONE);
                }
            };
            mSearchResultLinearLayout.setOnClickListener(onClickListener);
            mSearchBarCoverView.setOnClickListener(onClickListener);
            mSearchResultListView.setOnItemClickListener(this);
            return mSearchResultListView;
        } else {
            return null;
        }
    }

    public void showSearchResult(List<String> listData) {
        mSearchResultList = listData;
        // The list is stored before the check, so item clicks use the latest data.
        if (mSearchResultLinearLayout != null && mSearchResultListView != null && mSearchBarCoverView != null) {
            mSearchResultLinearLayout.setVisibility(View.VISIBLE);
            mSearchBarCoverView.setVisibility(View.VISIBLE);
            // The adapter is created on the first call and reused afterwards, receiving the new
            // data through updateListView.
            if (mSearchResultAdapter == null) {
                mSearchResultAdapter = new SearchResultAdapter(getContext(), listData);
                mSearchResultListView.setAdapter(mSearchResultAdapter);
            } else {
                mSearchResultAdapter.updateListView(listData);
            }
        }
    }

    public void dismissSearResult() {
        if (mSearchResultLinearLayout != null && mSearchResultListView != null && mSearchBarCoverView != null) {
            mSearchResultLinearLayout.setVisibility(View.GONE);
            mSearchBarCoverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Panels are hidden only when a result listener is set. The position indexes
        // mSearchResultList, which matches the adapter's rows because both receive the same list
        // in showSearchResult.
        if (mOnSearchResultItemClickListener != null) {
            mOnSearchResultItemClickListener.onSearchResultItemClick(mSearchResultList.get(position));
            mSearchResultLinearLayout.setVisibility(View.GONE);
            mSearchBarCoverView.setVisibility(View.GONE);
        }
    }

    public String getSearchText(){
        return  mSearchEditText.getText().toString();
    }

    /**
     * Same effect as clear, since TextView treats null text as empty.
     */
    public void clearSearchText() {
        mSearchEditText.setText(null);
    }

    public interface OnSearchButtonClickListener {
        void onSearchButtonClick(String searchText);
    }

    public interface OnSearchResultItemClickListener {
        void onSearchResultItemClick(String item);
    }
}
