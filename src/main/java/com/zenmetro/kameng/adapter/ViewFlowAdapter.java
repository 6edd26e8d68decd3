/*
 * Feeds an endlessly repeating list of images to an adapter-driven view. getCount reports
 * Integer.MAX_VALUE so the host can keep scrolling, and every position is folded back onto the
 * Remark list with position % size. getView inflates or reuses a row, sizes its image to the
 * screen, then either loads the item's image URL and routes taps on it to an optional
 * OnBrandClickListener, or shows a placeholder when there is no data. setItems swaps the list and
 * triggers a redraw.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnBrandClickListener;
import com.zenmetro.kameng.model.Remark;
import com.zenmetro.kameng.utils.ImageLoaderUtils;
import com.zenmetro.kameng.utils.ScreenUtils;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {

	/**
	 * notifyDataSetChanged makes the host view rebuild its visible rows from the new list.
	 */
	public void setItems(List<Remark> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private Context context;
	private List<Remark> items;
	private OnBrandClickListener listener = null;

	public ViewFlowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list looks unbounded; real items repeat through the modulo in getItem and getView.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Requires a non-null, non-empty list; with 3 items, position 7 returns items.get(1).
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.viewflow_image_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgView);
			// Sizing happens only on inflation, so reused views keep it: a 1080 px wide screen
			// gives a 324 px tall image.
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
			lp.width = ScreenUtils.getScreenWidth(context);
			lp.height = (int) (lp.width * 0.3);
			holder.imageView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (items != null && items.size() > 0) {
			// Declared final so the click listener below can capture it.
			final Remark remark = items.get(position % items.size());
			ImageLoaderUtils.loadImage(context, holder.imageView,
					remark.getImageUrl());
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBrandClick(remark);
					}
				}
			});
		} else {
			// The placeholder cycles through the array; with its single entry every position shows
			// the same image.
			holder.imageView.setImageResource(placeholderImages[position
					% placeholderImages.length]);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}

	// 无数据时显示的图片资源ID
	int[] placeholderImages = {
			R.drawable.ic_image_loading
	};

}
