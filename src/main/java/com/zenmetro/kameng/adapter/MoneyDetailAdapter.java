/*
 * Lists account transactions followed by a load-more footer. Each row is coloured by its state:
 * rows whose state equals the income label get one mark and colour, and every other state gets
 * another. The stored time is parsed as a full date-time and shown as month-day and hour-minute,
 * falling back to the raw text if parsing fails. setItems and setLoadState both redraw the whole
 * list.
 */
package com.zenmetro.kameng.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.AccountInfo;
import com.zenmetro.kameng.view.LoadMoreViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MoneyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = "HoeProductRecyclerViewAdapter";

    /**
     * Null until setItems, which makes the list show no rows, not even the footer.
     */
    private List<AccountInfo> items;

    private int loadState = 0;

    @Override
    public int getItemCount() {
        // One extra row for the footer, so ten transactions give eleven rows.
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * The last position is the footer (type 1); all earlier positions are transactions (type 0).
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项为加载更多的底部视图
        return (position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_moneydetail, parent,
                    false);
            holder = new MoneyDetailViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_load_more_layout, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MoneyDetailViewHolder) {
            final AccountInfo item = items.get(position);
            // Only an exact match with the income label takes the first branch; any other state
            // text is shown with the expense mark and colour.
            if (item.getState().equals("收入")) {
                ((MoneyDetailViewHolder) holder).stateText.setText("收");
                ((MoneyDetailViewHolder) holder).stateText.setTextColor(Color.parseColor("#FF9000"));
                ((MoneyDetailViewHolder) holder).stateView.setBackgroundColor(Color.parseColor("#FF9000"));
                ((MoneyDetailViewHolder) holder).typeText.setTextColor(Color.parseColor("#FF9000"));
            } else {
                ((MoneyDetailViewHolder) holder).stateView.setBackgroundColor(Color.parseColor("#1E8AD5"));
                ((MoneyDetailViewHolder) holder).stateText.setText("支");
                ((MoneyDetailViewHolder) holder).stateText.setTextColor(Color.parseColor("#1E8AD5"));
                ((MoneyDetailViewHolder) holder).typeText.setTextColor(Color.parseColor("#1E8AD5"));

            }
            ((MoneyDetailViewHolder) holder).moneyText.setText(item.getMoney());
            ((MoneyDetailViewHolder) holder).typeText.setText(item.getTradeType());
            // The raw time text is kept so it can be shown unchanged when it does not match
            // parseFormat.
            String str_date = item.getAddTime();

            try {
                // A successful parse is re-printed through displayFormat, which drops the year and
                // seconds and puts two spaces between date and time.
                Date date = parseFormat.parse(str_date);
                ((MoneyDetailViewHolder) holder).dateText.setText(displayFormat.format(date));
            } catch (ParseException e) {
                ((MoneyDetailViewHolder) holder).dateText.setText(str_date);
                e.printStackTrace();
            }
        } else {
            // Footer text and progress bar follow loadState (0 idle, 1 loading, 2 all loaded);
            // other values leave the footer as last bound.
            switch (loadState) {
                case 0:
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("上拉加载更多...");
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("正在加载更多数据...");
                    break;
                case 2:
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("已加载全部");
                    break;
            }
        }
    }

    public static class MoneyDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;

        private TextView contentText;

        private TextView moneyText;

        private TextView dateText;

        private TextView stateText;

        private View parentView;
        private View stateView;

        public MoneyDetailViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parentView);
            stateView = view.findViewById(R.id.stateView);
            stateText = (TextView) view.findViewById(R.id.state);
            typeText = (TextView) view.findViewById(R.id.type);
            moneyText = (TextView) view.findViewById(R.id.money);
            contentText = (TextView) view.findViewById(R.id.content);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }

    /**
     * One formatter shared by every bind. SimpleDateFormat keeps internal state, so it should only
     * be used from the thread that binds rows.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd  HH:mm");

    /**
     * Parses addTime before it is displayed; text that does not fit this pattern takes the
     * raw-text fallback.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

    /**
     * 设置列表数据
     */
    public void setItems(List<AccountInfo> items) {
        // Replaces the transaction list and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置加载更多的状态
     * 0 显示“上拉加载更多...”
     * 1 显示“正在加载更多数据...”
     * 2 显示“已加载全部”
     */
    public void setLoadState(int loadState) {
        // Redraws the whole list so the footer shows the new state.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

}
