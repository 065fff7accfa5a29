/*
 * Lets the user edit a share message and post it, with an image and URL, to Twitter or Facebook
 * through ShareSDK. initData fills the fields, title, edit text and image preview from the
 * launching intent. onCreate then overwrites the fields and edit text from any saved state. A
 * TextWatcher keeps the text within NAME_MAX_COUNT units as counted by calculateLength and
 * refreshes the counter. The send button checks the network and non-empty text, builds the
 * platform's share parameters and finishes; the platform callbacks post SHARE_* codes that
 * handleUiMessage turns into toasts for error and cancel.
 */
package com.renvemex.livevideo.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.NetworkUtil;

import java.util.HashMap;

public class ShareEditPageActivity extends BaseWorkerFragmentActivity implements View.OnClickListener,
        PlatformActionListener {

    /**
     * Twitter:1 Facebook:2
     */
    public static final int SHARE_TWITTER = 1;
    public static final int SHARE_FACEBOOK = 2;
    private TextView backImage;
    private TextView sendImage;
    /**
     * Holds SHARE_TWITTER or SHARE_FACEBOOK; any other value, including 0 when no extra was given,
     * gives the generic title, and the send button then shares nothing before finishing.
     */
    private int shareType;
    private String shareImgPath;
    private String shareText;
    private String shareUrl;
    private TextView mTitleText;
    private EditText mEdittext;
    private TextView content_num;
    private ImageView shareImg;
    private ImageView clearImg;
    // 用户评论最大字数
    private static final int NAME_MAX_COUNT = 140;
    /**
     * Message codes posted by the PlatformActionListener callbacks and matched in handleUiMessage;
     * they reuse the values 1 and 2 of the type constants but only serve as message codes.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_ERROR = 2;
    private static final int SHARE_CANCEL = 3;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed edit text rather than the intent's text, so a recreated activity shows
        // what the user had typed.
        outState.putString("shareText", mEdittext.getText().toString().trim());
        outState.putInt("shareType", shareType);
        outState.putString("shareImgPath", shareImgPath);
        outState.putString("shareUrl", shareUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_eidt);
        findWidget();
        initData();
        // This restore runs after initData, so saved values replace those read from the intent;
        // the title and preview image are not set again here, and setText fires the watcher so the
        // counter is refreshed.
        if (savedInstanceState != null) {
            shareText = savedInstanceState.getString("shareText");
            shareType = savedInstanceState.getInt("shareType");
            shareImgPath = savedInstanceState.getString("shareImgPath");
            shareUrl = savedInstanceState.getString("shareUrl");
            mEdittext.setText(shareText);
        }
    }

    private void findWidget() {
        backImage = (TextView) findViewById(R.id.common_title_bar_back_img);
        backImage.setOnClickListener(this);

        sendImage = (TextView) findViewById(R.id.common_title_bar_back_right);
        sendImage.setVisibility(View.VISIBLE);
        sendImage.setText(R.string.umeng_send);
        sendImage.setOnClickListener(this);

        mTitleText = (TextView) findViewById(R.id.common_title_bar_back_title);

        mEdittext = (EditText) findViewById(R.id.share_edit_edittext);
        // The watcher is attached before initData sets the prefilled text, so that text is also
        // counted and trimmed.
        mEdittext.addTextChangedListener(nameTextWatcher);

        content_num = (TextView) findViewById(R.id.share_edit_content_num);

        clearImg = (ImageView) findViewById(R.id.share_edit_content_clear);
        clearImg.setOnClickListener(this);

        shareImg = (ImageView) findViewById(R.id.share_edit_img);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("shareType")) {
            shareType = intent.getIntExtra("shareType", SHARE_TWITTER);
        }

        if (intent.hasExtra("shareImgPath")) {
            shareImgPath = intent.getStringExtra("shareImgPath");
        }

        if (intent.hasExtra("shareText")) {
            shareText = intent.getStringExtra("shareText");
        }
        if (intent.hasExtra("shareUrl")) {
            shareUrl = intent.getStringExtra("shareUrl");
        }

        if(shareType == SHARE_TWITTER){
            mTitleText.setText(R.string.share_to_twitter);
        }else if(shareType == SHARE_FACEBOOK){
            mTitleText.setText(R.string.share_to_facebook);
        }else{
            mTitleText.setText(R.string.share_to);
        }

        mEdittext.setText(shareText);
        mEdittext.setSelection(shareText.length());
        // The preview is shown only when the file exists; otherwise sending falls back to a
        // bundled image.
        if (FileUtil.isExist(shareImgPath)) {
            shareImg.setImageBitmap(BitmapFactory.decodeFile(shareImgPath));
        }

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // Success shows no toast; the "has been sent" toast is shown when sending instead.
            case SHARE_SUCCESS:
                break;
            case SHARE_ERROR:
                showToast(R.string.share_error);
                break;
            case SHARE_CANCEL:
                showToast(R.string.share_cancel);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_edit_content_clear:
                mEdittext.setText("");
                break;
            case R.id.common_title_bar_back_img:// 返回
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method is active for the edit text,
                // before the activity closes.
                if (im.isActive(mEdittext)) {
                    im.hideSoftInputFromWindow(mEdittext.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.common_title_bar_back_right:// 分享

                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive(mEdittext)) {
                    imm.hideSoftInputFromWindow(mEdittext.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }

                // Without a network the break leaves the activity open, so the typed text is kept.
                if (!NetworkUtil.isNetworkConected(this)) {
                    this.showToast(R.string.network_isnot_available);
                    break;
                }
                // Trimming makes text of only spaces count as empty.
                String shareContent = mEdittext.getText().toString().trim();
                if (TextUtils.isEmpty(shareContent)) {
                    this.showToast(R.string.share_text_is_empty);
                    break;
                } else {
                    if (shareType == SHARE_TWITTER) {

                        // Registering this activity as the listener is what routes onComplete,
                        // onError and onCancel back here.
                        ShareSDK.initSDK(this);
                        Platform twitter = ShareSDK.getPlatform(this, Twitter.NAME);
                        twitter.setPlatformActionListener(this);
                        Twitter.ShareParams sp = new Twitter.ShareParams();
                        // The URL is appended to the text after one space and is also passed on
                        // its own through setUrl.
                        sp.setText(shareContent+" "+shareUrl);
                        // Share params take a file path, so when there is no image file a bundled
                        // drawable (the English variant when Define.IS_FOREIGN_VERSION is set) is
                        // decoded, written to ShareUtil.SINA_WEIBO_DEFAULT_IMG_PATH and that path
                        // is used.
                        if (!FileUtil.isExist(shareImgPath)) {
                            CompressBitmapUtil.saveBitmap(ShareUtil.SINA_WEIBO_DEFAULT_IMG_PATH,
                                    BitmapFactory.decodeResource(getResources(),
                                            Define.IS_FOREIGN_VERSION ? R.drawable.share_weibo_image_en : R.drawable.share_weibo_image));
                            sp.setImagePath(ShareUtil.SINA_WEIBO_DEFAULT_IMG_PATH);
                        } else {
                            sp.setImagePath(shareImgPath);
                        }
                        sp.setUrl(shareUrl);
                        twitter.share(sp);
                        // The "has been sent" toast appears only when isAuthValid reports a valid
                        // authorization.
                        if (twitter.isAuthValid()) {
                            showToast(R.string.share_has_send);
                        }
                    } else if (shareType == SHARE_FACEBOOK) {

                        ShareSDK.initSDK(this);
                        Platform fb = ShareSDK.getPlatform(this, Facebook.NAME);
                        fb.setPlatformActionListener(this);
                        Facebook.ShareParams sp = new Facebook.ShareParams();
                        sp.setText(shareContent+" "+shareUrl);
                        // Same default-image substitution as the Twitter branch.
                        if (!FileUtil.isExist(shareImgPath)) {
                            CompressBitmapUtil.saveBitmap(ShareUtil.SINA_WEIBO_DEFAULT_IMG_PATH,
                                    BitmapFactory.decodeResource(getResources(),
                                            Define.IS_FOREIGN_VERSION ? R.drawable.share_weibo_image_en : R.drawable.share_weibo_image));
                            sp.setImagePath(ShareUtil.SINA_WEIBO_DEFAULT_IMG_PATH);
                        } else {
                            sp.setImagePath(shareImgPath);
                        }
                        sp.setUrl(shareUrl);
                        fb.share(sp);
                        if (fb.isAuthValid()) {
                            showToast(R.string.share_has_send);
                        }
                    }

                    // finish runs right after share() returns, for both platforms and for any
                    // other shareType, without waiting for a callback.
                    finish();

                }
                break;
        }
    }

    /**
     * No background messages are handled.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    /**
     * Counts characters with codes 1 to 126 as half a unit and all others as one, so
     * NAME_MAX_COUNT of 140 allows 280 ASCII characters or 140 non-ASCII ones.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up: "abc" gives 1.5 and returns 2, and "中a" gives 1 + 0.5 and
        // also returns 2.
        return Math.round(len);
    }

    /**
     * Trims the whole text after each change, because a single character always counts as 1 after
     * rounding and a per-character count would be wrong.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selection is read before editing because the trimming loop deletes backwards
            // from it.
            editStart = mEdittext.getSelectionStart();
            editEnd = mEdittext.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            mEdittext.removeTextChangedListener(nameTextWatcher);
            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > NAME_MAX_COUNT && editStart != 0) {// 当输入字符个数超过限制的大小时，进行截断操作
                // Each pass removes the character before the cursor, plus any selected span. For
                // example, typing "x" after 280 ASCII characters gives a length of 140.5, rounded
                // to 141, so delete(280, 281) removes the "x" and the length falls back to 140.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            // The counter shows the rounded current length and the limit through the
            // viewpager_indicator format string.
            CharSequence text = getString(R.string.viewpager_indicator,
                    calculateLength(s.toString()), NAME_MAX_COUNT);
            content_num.setText(text);
            // Puts the cursor back where trimming stopped, since deletions may have moved it.
            mEdittext.setSelection(editStart);

            // 恢复监听器
            mEdittext.addTextChangedListener(nameTextWatcher);

        }
    };

    /**
     * Each of the three callbacks only posts a message code, so any toast is shown by
     * handleUiMessage rather than here.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
        sendEmptyUiMessage(SHARE_CANCEL);
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        // Posts the success code, which handleUiMessage ignores.
        sendEmptyUiMessage(SHARE_SUCCESS);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        sendEmptyUiMessage(SHARE_ERROR);
    }
}
