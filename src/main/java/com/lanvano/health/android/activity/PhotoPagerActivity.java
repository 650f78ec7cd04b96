/*
 * Full-screen pager over a list of photos, in browse or choose mode as set by EXTRA_FLAG. Choose
 * mode takes a serialized PhotoPickerImage list; browse mode takes plain paths and wraps each one.
 * resultList holds the selected paths, seeded from EXTRA_SELECT_LIST and capped at mDefaultCount.
 * onCheckedChanged edits that list, and updateDoneStatus keeps the checkbox and commit label in
 * line with it after each page or selection change. The commit button either returns resultList as
 * "select_result" or, when it shows the save label, downloads the current image; MyHandler then
 * reports the outcome and adds the file to the media store.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.PhotoPagerAdapter;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvano.health.android.view.HackyViewPager;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.morellato.m02.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener,
        View.OnClickListener,
        PhotoPagerAdapter.onPagerItemClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "PhotoPagerActivity";

    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_DEFAULT_COUNT = "default_count";
    public static final String EXTRA_SELECT_LIST = "select_list";
    public static final String EXTRA_FLAG = "_flag";
    public static final String EXTRA_IMAGE_SAVE = "extra_image_save";
    /**
     * 浏览
     */
    public static final int FLAG_BROWSE = 0;
    /**
     * 选择
     */
    public static final int FLAG_CHOOSE = 1;

    /**
     * Cap on selected paths; it defaults to 9 and is replaced by EXTRA_DEFAULT_COUNT.
     */
    private int mDefaultCount = 9;
    private int mFlag = FLAG_BROWSE;
    /**
     * Selected paths in the order chosen. It holds no duplicates, because onCheckedChanged adds
     * only paths it does not already contain.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private HackyViewPager mViewPager;
    private List<PhotoPickerImage> mImages;
    private PhotoPagerAdapter mAdapter;
    private View titleLayout;
    private View selectLayout;
    private Button btnCommit;
    private CheckBox cboxSelect;
    /**
     * When true in browse mode, updateDoneStatus shows the commit button labelled with the save
     * string, and onClick treats that label as a download request.
     */
    private boolean isSvaePhoto = false;
    /**
     * Index of the visible page, kept up to date by onPageSelected and read when saving the
     * current image.
     */
    private int CurrentImagePostion = 0;
    /**
     * Created at the end of onCreate on the main thread, so its messages are handled there. The
     * download callbacks check it for null before sending.
     */
    private MyHandler mHandler = null;
    private GillsansTextView tvSerialNumber; // 照片编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivyt_photo_pager);
        setStatusBarHeight();
        mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
        isSvaePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE, false);
        //如果是选择图片状态
        if (mFlag == FLAG_CHOOSE) {
            mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        } else {//浏览模式
            List<String> paths = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
            if (paths != null) {
                //将图片数据转换成PhotPickerImage
                List<PhotoPickerImage> images = new ArrayList<>();
                for (String p : paths) {
                    // Only a path is known in browse mode, so it fills both text fields and the
                    // third gets 0L.
                    images.add(new PhotoPickerImage(p, p, 0L));
                }
                mImages = images;
            }
        }
        int cIndex = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);
        ArrayList<String> selectList = getIntent().getStringArrayListExtra(EXTRA_SELECT_LIST);
        if (selectList != null && selectList.size() > 0) {
            resultList.addAll(selectList);
        }
        titleLayout = findViewById(R.id.title_layout);
        selectLayout = findViewById(R.id.selected_layout);
        titleLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        tvSerialNumber = findViewById(R.id.serial_number_tv);
        if (mImages != null) {
            // cIndex + 1 is added as numbers before the text join, so index 0 of 5 images shows
            // "1/5".
            tvSerialNumber.setText(cIndex + 1 + "/" + mImages.size());
        }
        btnCommit = findViewById(R.id.commit_btn);
        btnCommit.setOnClickListener(this);
        cboxSelect = findViewById(R.id.selected_cbox);
        cboxSelect.setOnCheckedChangeListener(this);

        if (mFlag == FLAG_BROWSE) {
            btnCommit.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else if (mFlag == FLAG_CHOOSE) {
            btnCommit.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        }

        mViewPager = findViewById(R.id.viewpager);
        mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
        mAdapter.setListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(cIndex);
        CurrentImagePostion = cIndex;
        mViewPager.addOnPageChangeListener(this);
        // updateDoneStatus reads mImages.get(cIndex), so it needs a non-null list and an index
        // inside it.
        updateDoneStatus(cIndex);
        mHandler = new MyHandler();
    }

    /**
     * When any paths are selected, it checks the box only if the current page's path is among
     * them, and passes the count and cap into the button format; for example, 3 chosen with a cap
     * of 9 passes 3 and 9. With nothing selected, it shows the plain done label and unchecks the
     * box. The setChecked calls here can re-enter onCheckedChanged, which then changes nothing
     * because the box already matches resultList.
     */
    private void updateDoneStatus(int cIndex) {
        String path = mImages.get(cIndex).path;
        if (resultList != null && resultList.size() > 0) {
            boolean selected = resultList.contains(path);
            cboxSelect.setChecked(selected);
            int size = resultList.size();
            btnCommit.setText(getString(R.string.mis_action_button_string,
                    getString(R.string.mis_action_done), size, mDefaultCount));
        } else {
            btnCommit.setText(R.string.mis_action_done);
            cboxSelect.setChecked(false);
        }
        //处理纯浏览模式
        if(isSvaePhoto && mFlag == FLAG_BROWSE){
            btnCommit.setVisibility(View.VISIBLE);
            btnCommit.setText(R.string.save);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mImages != null) {
            tvSerialNumber.setText(position + 1 + "/" + mImages.size());
            // Stored only when a list exists, because the save action indexes mImages with it.
            CurrentImagePostion = position;
        }
        updateDoneStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.commit_btn:
                // The action is chosen by comparing the button label with the save string, so the
                // label set in updateDoneStatus decides between downloading and returning the
                // selection.
                String commitText = ((Button) v).getText().toString();
                if (!TextUtils.isEmpty(commitText) && commitText.equals(getString(R.string.save))) {
                    downloadImagePhoto(mImages.get(CurrentImagePostion).path);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", resultList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

        }
    }

    @Override
    public void onItemClick(ViewGroup container, View view, int positon) {
        // Tapping a photo toggles the bars. The selection bar only comes back in choose mode, so
        // browse mode keeps it hidden.
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            if (mFlag == FLAG_CHOOSE) {
                selectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the pager's current item at the moment of the change to find the path.
        int cItem = mViewPager.getCurrentItem();
        String path = mImages.get(cItem).path;
        if (isChecked) {
            if (!resultList.contains(path)) {
                // At the cap the box is unchecked again, which calls this method with false; the
                // path is not in resultList, so nothing more happens. For example, with a cap of 9
                // and 9 already chosen, a tenth check is undone.
                if (resultList.size() < mDefaultCount) {
                    resultList.add(path);
                    updateDoneStatus(cItem);
                } else {
                    cboxSelect.setChecked(false);
                }
            }
        } else {
            if (resultList.contains(path)) {
                resultList.remove(path);
                updateDoneStatus(cItem);
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                ToastUtils.showShort(mContext, R.string.download_success);
                String path = (String) msg.obj;
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), path, null, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + path)));
            } else {
                ToastUtils.showShort(mContext, R.string.download_fail);
            }
        }
    }

    /**
     * Downloads url through DownladManager and turns its callbacks into a Message for mHandler:
     * arg1 0 with the path on success, arg1 1 on failure. The toast and media-store work then run
     * in handleMessage, and progress reports are ignored.
     */
    private void downloadImagePhoto(String url) {
        DownladManager.getInstance(mContext).downloadFile(url, new DownladManager.FileCacheManagerDownLoadListener() {

            @Override
            public void onDownLoadSucceed(String path) { // 下载成功
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = path;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onDownLoadFailure() {// 下载失败
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDonwLoading(int progress) {
            }
        });
    }
}
