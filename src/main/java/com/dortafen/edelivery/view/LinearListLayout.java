/*
 * Non-scrolling vertical list that turns every row of a BaseAdapter into a child view. setAdapter
 * and the adapter's data-change observer both rebuild all children, while notifyItemAddedOrRemoved
 * updates them in place by comparing stored items position by position. Every child carries a
 * ViewHolder tag with its position and item, which the shared click and long-click handlers read
 * to call the item listeners. mSubViewList mirrors the child order so children can be matched to
 * rows.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dortafen.edelivery.R;

import java.util.ArrayList;
import java.util.List;

public class LinearListLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	private BaseAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private LinearLayout.LayoutParams layoutParams;
	private List<View> mSubViewList = new ArrayList<>();
	/**
	 * Applied as the bottom margin of every row except the last, so it only separates rows.
	 */
	private int dividerHeight = 0;//divider height by pixel
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public LinearListLayout(Context context) {
		this(context, null);
	}

	public LinearListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearListLayout);
			dividerHeight = typedArray.getDimensionPixelSize(R.styleable.LinearListLayout_dividerHeight, 0);
			typedArray.recycle();
		}

		init();
	}


	private void init() {
		this.setOrientation(VERTICAL);
		// One params object is shared by all rows except the last.
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, dividerHeight);
	}

	/**
	 * Any previous adapter's observer is unregistered first so that adapter stops rebuilding this
	 * layout. Passing null leaves the current children in place. Item listeners are attached only
	 * if they were set before this call or before the next rebuild.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);

			this.removeAllViews();
			mSubViewList.clear();

			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, null, this);
				mSubViewList.add(view);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.position = i;
				viewHolder.itemObject = mAdapter.getItem(i);
				view.setTag(viewHolder);

				if (mOnItemClickListener != null) {
					view.setOnClickListener(this);
				}

				if (mOnItemLongClickListener != null) {
					view.setOnLongClickListener(this);
				}

				// The last row is added without the margin params, so no gap follows it.
				if (i >= mAdapter.getCount() - 1) {
					this.addView(view);
				} else {
					this.addView(view, layoutParams);
				}
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made to it affect later in-place updates.
	 */
	public List<View> getSubViewList() {
		return mSubViewList;
	}

	@Override
	public void onClick(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		mOnItemClickListener.onItemClick(this, view, viewHolder.position, mAdapter.getItemId(viewHolder.position));
	}

	@Override
	public boolean onLongClick(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		mOnItemLongClickListener.onItemLongClick(this, view, viewHolder.position, mAdapter.getItemId(viewHolder.position));
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * Runs when the adapter calls notifyDataSetChanged and rebuilds every row from scratch, as
	 * setAdapter does.
	 */
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			LinearListLayout.this.removeAllViews();
			mSubViewList.clear();

			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, null, LinearListLayout.this);
				mSubViewList.add(view);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.position = i;
				viewHolder.itemObject = mAdapter.getItem(i);
				view.setTag(viewHolder);

				if (mOnItemClickListener != null) {
					view.setOnClickListener(LinearListLayout.this);
				}

				if (mOnItemLongClickListener != null) {
					view.setOnLongClickListener(LinearListLayout.this);
				}

				if (i >= mAdapter.getCount() - 1) {
					LinearListLayout.this.addView(view);
				} else {
					LinearListLayout.this.addView(view, layoutParams);
				}
			}
		}
	}

	/**
	 * for add and remove view
	 */
	public void notifyItemAddedOrRemoved() {
		// Requires an adapter to be set. Example: children exist for items A, B, C and the adapter
		// now holds A, C. Position 0 matches and is kept. Position 1 holds B against C, so its
		// view is replaced by a new one for C. Position 2 is past the adapter count, so the
		// surplus view is removed.
		int maxCount = Math.max(mAdapter.getCount(), mSubViewList.size());
		for (int i = 0; i < maxCount; i++) {
			if (i < mAdapter.getCount()) {
				// A new view is built for every position, even one that is then kept.
				View view = mAdapter.getView(i, null, this);
				if (i < mSubViewList.size()) {
					//check if the view is changed
					ViewHolder oldViewHolder = (ViewHolder) mSubViewList.get(i).getTag();
					// Matching uses equals on the stored items, so a row whose item compares equal
					// keeps its old view and old tag.
					if (oldViewHolder.itemObject.equals(mAdapter.getItem(i))) {
						continue;
					} else {
						this.removeViewAt(i);
						mSubViewList.remove(i);
						mSubViewList.add(i, view);
					}
				} else {
					mSubViewList.add(view);
				}

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.position = i;
				viewHolder.itemObject = mAdapter.getItem(i);
				view.setTag(viewHolder);

				if (mOnItemClickListener != null) {
					view.setOnClickListener(this);
				}

				if (mOnItemLongClickListener != null) {
					view.setOnLongClickListener(this);
				}

				if (i >= mAdapter.getCount() - 1) {
					// Exactly i children precede this slot here, because earlier positions were
					// kept, replaced or appended in order.
					this.addView(view, i);
				} else {
					this.addView(view, i, layoutParams);
				}
			} else {
				// surplus views always sit right after the kept ones
				mSubViewList.remove(mAdapter.getCount());
				this.removeViewAt(mAdapter.getCount());
			}
		}
	}


	/**
	 * Tag set on each row: position is the row index at build time, and itemObject is the adapter
	 * item used for the equals check.
	 */
	public class ViewHolder {
		public int position;
		public Object itemObject;
	}


	public interface OnItemClickListener {
		void onItemClick(View parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(View parent, View view, int position, long id);
	}
}
