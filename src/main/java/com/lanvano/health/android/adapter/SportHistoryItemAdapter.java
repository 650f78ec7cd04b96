/*
 * Binds one flat list of SportsReult, in which date headers and records sit side by side, to a
 * RecyclerView. getItemViewType reads each entry's step to pick the holder type.
 * onCreateViewHolder inflates the matching row and wires clicks on record rows only, and
 * onBindViewHolder fills the row from the same entry. The list is held by reference and read on
 * every call, so a change shows only after the adapter is notified. A click reports the adapter
 * position, which indexes that same list with headers included.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sports history list. An entry whose step is -1 is a date header (today, yesterday or
 * dd/MM/yyyy of its start time); every other entry is one record, showing its sport, start time,
 * distance (for sports that cover ground) or duration, and calories. Only records are clickable.
 */
public class SportHistoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and tested again in onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    private final List<SportsReult> mList;
    private final ItemOnClickListener mListener;

    public SportHistoryItemAdapter(Context context, List<SportsReult> list, ItemOnClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A step of -1 marks a header entry; any other value, zero included, is a record.
        return mList.get(position).getStep() == -1 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.item_sport_history_head, parent, false));
        }
        final ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.item_sport_history, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind, so it stays
                // correct after rows above are inserted or moved. It is NO_POSITION (-1) while the
                // row is being removed, and passing that on would make the listener index the list
                // out of range.
                if (mListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onClickListener(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SportsReult item = mList.get(position);
        // A header only shows its date text, so binding stops here.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).tvDate.setText(getDateString(item.getStartTime()));
            return;
        }
        // Calories below are cut by integer division, so 2350 shows as "2 kcal".
        ItemHolder itemHolder = (ItemHolder) holder;
        SportNameAndIcon nameAndIcon = Constant.getSportMode(item.getSportsState());
        itemHolder.ivIcon.setImageResource(nameAndIcon.iconId);
        itemHolder.tvName.setText(nameAndIcon.name);
        itemHolder.tvTime.setText(DateUtils.getSystemDataAHm(item.getStartTime()));
        SportsMode mode = item.getSportsState();
        // Only these four modes show distance; every other mode falls to the duration branch.
        if (mode == SportsMode.WALK || mode == SportsMode.RUNNING
                || mode == SportsMode.RIDING || mode == SportsMode.MOUNTAINEERING) {
            // Distance is stored in metres: 5234 shows as "5.23 km".
            itemHolder.tvValue.setText(String.format(Locale.ENGLISH, "%.2f ", item.getDistance() / 1000f)
                    + mContext.getString(R.string.km));
        } else {
            // Duration is stored in seconds: 3725 shows as "01:02:05".
            int duration = item.getDuration();
            // Hours are not capped at 24: 90000 seconds shows as "25:00:00".
            itemHolder.tvValue.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    duration / 3600, duration / 60 % 60, duration % 60));
        }
        // Calories are stored in thousandths of a kcal, as on the record screen.
        itemHolder.tvCalorie.setText(item.getCalorie() / 1000 + " " + mContext.getString(R.string.kcal));
    }

    /**
     * Compares DateUtils' text for the record's day with its text for today and for yesterday, so
     * the labels need only equal strings. Anything else falls back to day/month/four-digit year,
     * with English digits.
     */
    private String getDateString(long time) {
        String date = DateUtils.getSystemDataATime(time);
        if (date.equals(DateUtils.getSystemDataATime())) {
            return mContext.getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return mContext.getString(R.string.yesterday);
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Receives the adapter position, which indexes the list given to the constructor, headers
     * included.
     */
    public interface ItemOnClickListener {
        void onClickListener(int position);
    }

    /**
     * Header row: date text only, with no click handler.
     */
    static class HeadHolder extends RecyclerView.ViewHolder {
        GillsansTextView tvDate;

        HeadHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.sport_history_date_tv);
        }
    }

    /**
     * Record row. Its views are looked up once here rather than on every bind.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        GillsansTextView tvName, tvTime, tvValue, tvCalorie;

        ItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.sport_history_icon_iv);
            tvName = itemView.findViewById(R.id.sport_history_name_tv);
            tvTime = itemView.findViewById(R.id.sport_history_time_tv);
            tvValue = itemView.findViewById(R.id.sport_history_value_tv);
            tvCalorie = itemView.findViewById(R.id.sport_history_calorie_tv);
        }
    }
}
