/*
 * Shows the sport records whose start time falls within a rolling window from now back six days,
 * newest first, with a date header before each day's records. onResume calls queryDataByWeek, so
 * the list reloads every time the screen returns to the foreground. getSportList runs raw SQL
 * through LitePal's DataSupport and turns each row into a SportsReult, inserting a header entry
 * marked by step -1 whenever the day changes. The resulting list is kept in the list field, and
 * onClickListener indexes into that same list, headers included, to open SportsRecorderActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.SportHistoryItemAdapter;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportsHistoryActivity extends BaseActivity implements View.OnClickListener, SportHistoryItemAdapter.ItemOnClickListener {
    RecyclerView mRecyclerView;
    GillsansTextView tvNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_history);
        setStatusBarHeight();
        initTitleBar(R.string.all_records);
        mRecyclerView = findViewById(R.id.sporthistory_list);
        tvNodata = findViewById(R.id.tv_nodata);
        LinearLayoutManager recyclerManager = new LinearLayoutManager(this);
        recyclerManager.setOrientation(LinearLayoutManager.VERTICAL);
        // onClick below has an empty body, so this listener does nothing.
        mRecyclerView.setOnClickListener(this);
        mRecyclerView.setLayoutManager(recyclerManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryDataByWeek();
    }


    /**
     * Requeries and replaces the adapter, then shows either the list or the no-data text.
     */
    private void queryDataByWeek() {
        SportHistoryItemAdapter sportHistoryItemAdapter = null;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            // The start keeps the current time of day, so the window is six times 24 hours, not
            // whole days. At 15:00 on the 10th it starts at 15:00 on the 4th, and records from
            // earlier on the 4th are left out.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            long startTime = calendar.getTimeInMillis();

            list = getSportList(startTime,endTime);
            // On ParseException the adapter stays null and list keeps its previous value, which is
            // null on the first resume.
            sportHistoryItemAdapter = new SportHistoryItemAdapter(this, list, this);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mRecyclerView.setAdapter(sportHistoryItemAdapter);
        // A null or empty list hides the recycler and shows tv_nodata.
        if (list != null && list.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both bounds are inclusive epoch milliseconds compared with the starttime column. Rows come
     * back newest first, and the returned list interleaves header entries with real records.
     */
    public static List<SportsReult> getSportList(long startTime, long endTime) throws ParseException {
        List<SportsReult> sportsReultList = new ArrayList<SportsReult>();

        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sportsresultitem WHERE starttime>=? AND " +
                "starttime<=? ORDER BY starttime desc", String.valueOf(startTime), String.valueOf(endTime));
        DebugLogger.d("SportsHistoryActivity", "startTime:" + DateUtils.getSystemDataATimeHMS(startTime) + ";" +
                        "endTime:" + DateUtils.getSystemDataATimeHMS(endTime) + ";");

        // Holds the day of the previous row. Rows are sorted by starttime, so one day's rows are
        // adjacent and a header is added only when the day string changes.
        String date = "";
        while (cursor.moveToNext()) {
            int avgheartrate = cursor.getInt(cursor.getColumnIndex("averageheartrate"));
            int averagepace = cursor.getInt(cursor.getColumnIndex("averagepace"));
            float averagespeed = cursor.getFloat(cursor.getColumnIndex("averagespeed"));
            int calorie = cursor.getInt(cursor.getColumnIndex("calorie"));
            int distance = cursor.getInt(cursor.getColumnIndex("distance"));
            long starttime = cursor.getLong(cursor.getColumnIndex("starttime"));
            long endtime = cursor.getLong(cursor.getColumnIndex("endtime"));
            int maxheartrate = cursor.getInt(cursor.getColumnIndex("maxheartrate"));
            // minit becomes the duration and sportminit the sports time; the names differ from the
            // setters.
            int minit = cursor.getInt(cursor.getColumnIndex("minit"));
            int mode = cursor.getInt(cursor.getColumnIndex("mode"));
            int sportminit = cursor.getInt(cursor.getColumnIndex("sportminit"));
            int stepnum = cursor.getInt(cursor.getColumnIndex("stepnum"));
            String latlon = cursor.getString(cursor.getColumnIndex("latlon"));


            String currentDate = DateUtils.getSystemDataATime(starttime);
            DebugLogger.d("SportsHistoryActivity", "date="+ currentDate);
            // A step count of -1 marks a date header entry
            if (!date.equals(currentDate)) {
                SportsReult sportsTotal = new SportsReult();
                // A header carries only step -1 and the start time of the first record under it.
                sportsTotal.setStep(-1);
                sportsTotal.setStartTime(starttime);
                sportsReultList.add(sportsTotal);
            }

            date = currentDate;
            SportsReult sportsResult = new SportsReult();
            sportsResult.setAvgHeart(avgheartrate);
            sportsResult.setSpeed(averagespeed);
            // averagepace is narrowed to short, so values outside the short range wrap around.
            sportsResult.setPi((short) averagepace);
            sportsResult.setCalorie(calorie);
            sportsResult.setDistance(distance);
            sportsResult.setStartTime(starttime);
            sportsResult.setEndTime(endtime);
            sportsResult.setMaxHeart(maxheartrate);
            sportsResult.setDuration(minit);
            // mode is stored as a SportsMode ordinal. A stored value outside values() throws
            // ArrayIndexOutOfBoundsException and ends the whole query.
            sportsResult.setSportsState(SportsMode.values()[mode]);
            sportsResult.setSportsTime(sportminit);
            sportsResult.setStep(stepnum);
            sportsResult.setLatlon(latlon);

            sportsReultList.add(sportsResult);
        }
        cursor.close();
        return sportsReultList;
    }

    /**
     * Shared between queryDataByWeek, which fills it, and onClickListener, which reads it by
     * adapter position.
     */
    List<SportsReult> list;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onClickListener(int position) {
        // The adapter's position maps one-to-one onto this list, so the passed SportsReult may be
        // a header entry if the adapter reports a click on one.
        SportsReult sportsReult = list.get(position);
        Intent intent = new Intent(this, SportsRecorderActivity.class);
        intent.putExtra("SportsResult", sportsReult);
        startActivity(intent);
    }
}
