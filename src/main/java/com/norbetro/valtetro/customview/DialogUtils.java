/*
 * Collects dialog text, button labels and callbacks through setters, then builds one of several
 * dialog variants on demand. Each show method inflates its own layout, fills it from the fields as
 * they stand at that moment, hides any view whose text is empty, and wires button clicks to the
 * stored listeners, so setters must run before the show call. Most variants get their dialog from
 * DialogBulid and keep it in mDialog, which isShowing, disMiss, setOnKeyListener() and the
 * clickable phone span all act on later. The two input variants instead create and return their
 * own AlertDialog, which mDialog never refers to.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.CircleCheckBox;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {

    /**
     * The dialog built by the last show variant that uses DialogBulid; null until one of them
     * runs, and replaced on each later call.
     */
    private Dialog mDialog;
    private Context mContext = null;
    private String mTitle = "";
    private String mContent = "";
    /**
     * Only showLogout reads this list, and only its first three entries.
     */
    private List<String> mContents = new LinkedList<>();
    private String mLeftBtnText = "";
    private String mRightBtnText = "";
    /**
     * Only show() reads this text; when it is null or empty the layout's own checkbox label stays.
     */
    private String mCheckBoxText;
    private boolean mShowCheckBox = false;
    /**
     * Passed to TextView.setTextSize, so the value is in scaled pixels; showLogout and
     * showPrivacyPolicies(boolean) leave the layout's title size instead.
     */
    private int mTitleTextSize = 20; /**标题默认字体大小*/
    private int mContentTextSize = 16;/**内容默认字体大小*/
    private CancelListener mCancelListener = null;
    private OKListener mOkListener = null;
    /**
     * Used only by showNew, whose right button dismisses only when this listener returns true.
     */
    private NewOKListener mNewOkListener = null;
    private InputOkListener mInputOkListener = null;//输入框弹窗确认接口
    /**
     * Called by TextClick when the tappable phone suffix in the content is clicked.
     */
    private ContentListener mContentListener = null;
    private CheckBoxListener mCheckBoxListener = null;
    private UserAgreementListener mUserAgreementListener = null;//用户协议监听器
    private PrivacyPolicyListener mPrivacyPolicyListener = null;//隐私政策监听器
    /**
     * Read by show() and showPrivacyPolicies() only, to center the content text.
     */
    private boolean mContentCenter;
    /**
     * When true, show, showNew, showLogout and showPrivacyPolicies() swallow the first Back press
     * and make the dialog non-cancelable.
     */
    private boolean mSetOnKeyListener = false; /**  是否设置不能使用返回键取消 */
    /**
     * Consulted by show, showConfirmWithIcon, showLogout and showPrivacyPolicies(); showTitleBold,
     * showChangeDlg and showPrivacyPolicies(boolean) dismiss after the OK callback whatever this
     * holds.
     */
    private boolean mIsDismiss = true; /** 点击OK后是否自动取消*/

    /**
     * Every show variant inflates with this context, and several cast it to Activity to check
     * isFinishing, so those need an Activity here.
     */
    public DialogUtils(Context context) {
        mContext = context;
    }

    public void setTitle (String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Appends rather than replaces, so calling it twice before showLogout fills two content lines;
     * a fourth entry is never shown.
     */
    public void addContent(String content) {
        mContents.add(content);
    }

    public void setCancelBtnText(String text) {
        mLeftBtnText = text;
    }

    public void setContentCenter(boolean content_center) {
        mContentCenter = content_center;
    }

    public void setOkBtnText(String text) {
        mRightBtnText = text;
    }

    public void setTitleTextSize(int title_size){
        mTitleTextSize = title_size;
    }

    public void setContentTextSize(int content_size){
        mContentTextSize = content_size;
    }

    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    public void setOkListener(OKListener listener) {
        mOkListener = listener;
    }

    public void setNewOkListener(NewOKListener listener) {
        mNewOkListener = listener;
    }

    public void setInputOkListener(InputOkListener inputOkListener) {
        mInputOkListener = inputOkListener;
    }

    public void setContentListener(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        mShowCheckBox = showCheckBox;
    }

    public void setCheckBoxListener(CheckBoxListener listener) {
        mCheckBoxListener = listener;
    }

    /**
     * Only stores the flag; it takes effect at the next show call, unlike the no-argument
     * setOnKeyListener, which acts on the current mDialog at once.
     */
    public void setOnKeyListener(boolean isCan) {
        mSetOnKeyListener = isCan;
    }

    public void setIsDismiss(boolean sIsDismiss){mIsDismiss = sIsDismiss;}

    public void setUserAgreementListener(UserAgreementListener listener) { mUserAgreementListener = listener; }

    public void setPrivacyPolicyListener(PrivacyPolicyListener listener) { mPrivacyPolicyListener = listener; }

    public void setCheckBoxText(String text) {
        mCheckBoxText = text;
    }

    /**
     * General dialog with optional title, content, two buttons and a checkbox row, each hidden
     * when its text or flag is unset.
     */
    public void show() {
        // Returns without building anything if the activity is finishing, so mDialog keeps its
        // previous value, or stays null on a first call.
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        View view = View.inflate(mContext, R.layout.public_dialog, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        LinearLayout llCheckBoxLayout = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        TextView tvCheckBox = (TextView) view.findViewById(R.id.tv_check_box_text);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if(mContext == null) {
            return;
        }
        // The dialog comes from DialogBulid before the views are filled; they are filled
        // afterwards through the inflated view references, which stay valid inside the built
        // dialog.
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false,true);
        // An empty title hides the whole title view, so the content moves up rather than leaving a
        // blank line.
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            if(mContentCenter){
                tvContent.setGravity(Gravity.CENTER);
            }
            tvContent.setText(mContent);
            /*如果内容以客服电话结尾，电话号码可点击*/
            String phone = mContext.getResources().getString(R.string.client_service_phone);
            // The phone text comes from a string resource, so the match follows the current
            // locale's value.
            if(mContent.endsWith(phone)){
                SpannableStringBuilder style=new SpannableStringBuilder(mContent);
                ForegroundColorSpan span8 = new ForegroundColorSpan(Color.BLUE);
                // Both spans cover the last 12 characters of the content; for example a
                // 20-character message gets the span from index 8 to 20.
                style.setSpan(span8, mContent.length() -12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextClick span9 = new TextClick();
                style.setSpan(span9, mContent.length()-12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan;
                // without it TextClick never fires.
                tvContent.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                tvContent.setText(style);
            }
        } else {
            tvContent.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    // The left button always dismisses, with or without a cancel listener.
                    mDialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        // The right button dismisses only when an OK listener is set and mIsDismiss is true; with
        // no listener, a click does nothing at all.
        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOkListener != null) {
                        mOkListener.onOKClicked();
                        if (mIsDismiss) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        if (mShowCheckBox) {
            llCheckBoxLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mCheckBoxText)) {
                tvCheckBox.setText(mCheckBoxText);
            }

            // The listener reads isChecked after the click has already toggled the box, so it
            // receives the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCheckBoxListener != null) {
                        mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                    }
                }
            });
        } else {
            llCheckBoxLayout.setVisibility(View.GONE);
        }

        if(mSetOnKeyListener){
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first Back event is consumed; repeats from a held key return false,
                    // but setCancelable(false) below still keeps them from closing the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
                        return true;// 拦截返回键
                    }else{
                        return false;
                    }
                }
            });
            mDialog.setCancelable(false);
        }
    }

    /**
     * 带图标显示
     * @param icon_id 如果为0，说明不显示
     */
    public void showConfirmWithIcon(int icon_id) {
        // Single-button notice with an optional image above the text; it reads no title, left
        // button, checkbox or Back-key setting.
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        View view = View.inflate(mContext, R.layout.confirm_dialog_with_image_layout, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        ImageView imgIcon = view.findViewById(R.id.img_icon);

        if(mContext == null) {
            return;
        }

        // If mContent is empty, the content view keeps whatever text the layout gives it rather
        // than being hidden.
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false,true);

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOkListener != null) {
                        mOkListener.onOKClicked();
                        if (mIsDismiss) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        // Zero is the sentinel for no icon, which hides the image view; any other value is used as
        // a drawable resource id.
        if (icon_id != 0) {
            imgIcon.setImageResource(icon_id);
        }
        else {
            imgIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout and rules as show(), except that the right button defers the dismiss decision to
     * NewOKListener, the content is never centered and the checkbox text is not set.
     */
    public void showNew() {
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        View view = View.inflate(mContext, R.layout.public_dialog, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        LinearLayout llCheckBoxLayout = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        if(mContext == null) {
            return;
        }

        // Uses the three-argument DialogBulid call, unlike show(), which passes an extra true.
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
            /*如果内容以客服电话结尾，电话号码可点击*/
            String phone = mContext.getResources().getString(R.string.client_service_phone);
            if(mContent.endsWith(phone)){
                SpannableStringBuilder style=new SpannableStringBuilder(mContent);
                ForegroundColorSpan span8 = new ForegroundColorSpan(Color.BLUE);
                style.setSpan(span8, mContent.length() -12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextClick span9 = new TextClick();
                style.setSpan(span9, mContent.length()-12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                tvContent.setText(style);
            }
        } else {
            tvContent.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no NewOKListener set the click is ignored, and a listener returning
                    // false keeps the dialog open, for example so that the caller can reject
                    // input.
                    if (mNewOkListener != null && mNewOkListener.onClicked()) {
                        mDialog.dismiss();
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        if (mShowCheckBox) {
            llCheckBoxLayout.setVisibility(View.VISIBLE);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCheckBoxListener != null) {
                        mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                    }
                }
            });
        } else {
            llCheckBoxLayout.setVisibility(View.GONE);
        }

        if(mSetOnKeyListener){
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
                        return true;// 拦截返回键
                    }else{
                        return false;
                    }
                }
            });
            mDialog.setCancelable(false);
        }
    }

    /**
     * Bottom-anchored dialog whose three content lines come from addContent in call order and
     * whose tick uses the CircleCheckBox view.
     */
    public void showLogout() {
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        View view = View.inflate(mContext, R.layout.logout_dialog, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent1 = (TextView) view.findViewById(R.id.tv_content1);
        TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content2);
        TextView tvContent3 = (TextView) view.findViewById(R.id.tv_content3);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        LinearLayout llCheckBoxLayout = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        final CircleCheckBox checkBox = (CircleCheckBox) view.findViewById(R.id.checkbox);
        if(mContext == null) {
            return;
        }
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false);
        // Moves the window to the bottom edge after DialogBulid has built it.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        // Each index maps to one fixed TextView; with one entry only the first line is set and the
        // other two keep their layout text, while entries past index 2 are skipped.
        for(int i = 0; i < mContents.size(); i++)
        {
            if (i == 0)
                tvContent1.setText(mContents.get(i));
            else if (i == 1)
                tvContent2.setText(mContents.get(i));
            else if (i == 2)
                tvContent3.setText(mContents.get(i));
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOkListener != null) {
                        mOkListener.onOKClicked();
                        if (mIsDismiss) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        if (mShowCheckBox) {
            llCheckBoxLayout.setVisibility(View.VISIBLE);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tick is toggled here by hand before the listener is told, so the
                    // listener receives the state after the flip.
                    if(checkBox.isCheck()){
                        checkBox.setCheck(false);
                    }else {
                        checkBox.setCheck(true);
                    }
                    if (mCheckBoxListener != null) {
                        mCheckBoxListener.onCheckBoxClicked(checkBox.isCheck());
                    }
                }
            });
        } else {
            llCheckBoxLayout.setVisibility(View.GONE);
        }

        if(mSetOnKeyListener){
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
                        return true;// 拦截返回键
                    }else{
                        return false;
                    }
                }
            });
            mDialog.setCancelable(false);
        }
    }

    /**
     * Variant of show() with a bold title; it has no finishing-activity check, never centers the
     * content and installs no Back-key handling.
     */
    public void showTitleBold() {
        View view = View.inflate(mContext, R.layout.public_dialog, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Fake bold is drawn by the paint, so it applies to whatever text is set on the title
        // later.
        tvTitle.getPaint().setFakeBoldText(true);    //字体加粗
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        LinearLayout llCheckBoxLayout = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if(mContext == null) {
            return;
        }
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
            /*如果内容以客服电话结尾，电话号码可点击*/
            if(mContent.endsWith("400-0000-000")){
                SpannableStringBuilder style=new SpannableStringBuilder(mContent);
                ForegroundColorSpan span8 = new ForegroundColorSpan(Color.BLUE);
                style.setSpan(span8, mContent.length() -12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextClick span9 = new TextClick();
                style.setSpan(span9, mContent.length()-12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                tvContent.setText(style);
            }
        } else {
            tvContent.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK callback is followed by an unconditional dismiss; mIsDismiss is not
                    // consulted in this variant.
                    if (mOkListener != null) {
                        mOkListener.onOKClicked();
                        mDialog.dismiss();
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        if (mShowCheckBox) {
            llCheckBoxLayout.setVisibility(View.VISIBLE);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCheckBoxListener != null) {
                        mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                    }
                }
            });
        } else {
            llCheckBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示输入内容弹窗
     * @param hintString 输入框默认显示字符串
     */
    public Dialog showInputDialog(String hintString) {

        //获取dialog布局
        View view = View.inflate(mContext, R.layout.public_input_dialog, null);

        //获取dialog
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();

        //获取dialog对应的window对象
        Window window = dialog.getWindow();

        //设置透明背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Shown before the window is sized and given content, so the width, gravity and view set
        // below apply to a window that already exists.
        dialog.show();

        //window 添加布局
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // The content is attached straight to the window, bypassing the AlertDialog's own layout.
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        //设置弹出时软键盘也弹出来
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Only touches outside are blocked; Back can still cancel this dialog.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        EditText edit_input = (EditText) view.findViewById(R.id.et_input);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) view.findViewById(R.id.tv_right_btn);
        TextView tvErrorDes = (TextView) view.findViewById(R.id.tv_error_des);
        edit_input.setHint(hintString);
        // The clear icon empties the field, which triggers the TextWatcher below and disables the
        // confirm button again.
        view.findViewById(R.id.iv_clear_all).setOnClickListener(v -> edit_input.setText(""));

        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            // Starts disabled so an empty field cannot be confirmed; the TextWatcher enables it
            // once text is entered.
            tv_right_btn.setEnabled(false);
            tv_right_btn.setText(mRightBtnText);
            tv_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entered text is passed without trimming; with no InputOkListener set, a
                    // click does nothing and the dialog stays open.
                    if (mInputOkListener != null) {
                        mInputOkListener.inputOkClicked(edit_input.getText().toString());
                        dialog.dismiss();
                    }
                }
            });
        } else {
            tv_right_btn.setVisibility(ViewGroup.GONE);
        }

        //监听文本变化
        edit_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "   " keeps the button disabled with
                // the disabled background.
                String temp = s.toString();
                if (TextUtils.isEmpty(temp.trim())) {
                    tv_right_btn.setBackgroundResource(R.drawable.disable_common_bottom_bg);
                    tv_right_btn.setEnabled(false);
                } else{
                    tv_right_btn.setBackgroundResource(R.drawable.circle_btn_grey_line);
                    tv_right_btn.setEnabled(true);

                    //校验是否超字数
                    if (!DingUtils.nameLengthIsValid(temp, 20)) {
                        tvErrorDes.setText(mContext.getString(R.string.input_text_limit));
                        tv_right_btn.setBackgroundResource(R.drawable.disable_common_bottom_bg);
                        tv_right_btn.setEnabled(false);
                    }
                    else {
                        tvErrorDes.setText("");
                        tv_right_btn.setBackgroundResource(R.drawable.circle_btn_grey_line);
                        tv_right_btn.setEnabled(true);
                    }
                }
            }
        });

        // Dismissing does not close the keyboard by itself, so it is hidden here using the
        // window's focused view, if any.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //在收键盘时获取当前window中的view
                if (window.getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(window.getCurrentFocus().getWindowToken(), 0);//关闭键盘
                }
            }
        });

        return dialog;
    }

    /**
     * 显示联动输入框编辑弹窗
     * hintString: 输入框初始内容
     */
    public Dialog showInputLinkageDialog(String hintString) {
        // Input dialog whose field starts with the given text rather than a hint; the dialog is
        // returned and is not kept in mDialog.
        View view = View.inflate(mContext, R.layout.linkage_public_input_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Zero spacing on every side stops the AlertDialog from padding the custom view.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明背景
        dialog.show();

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final EditText edit_input = (EditText) view.findViewById(R.id.et_input);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        edit_input.setText(hintString);

        //通过Timer延迟调起软键盘
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread after 998 ms and cancels the timer first, so
        // that thread ends after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) edit_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_input, 0);
            }
        }, 998);

        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        // Unlike showInputDialog, the confirm button is enabled from the start and accepts empty
        // or unchanged text.
        if (!TextUtils.isEmpty(mRightBtnText)) {
            tvRightBtn.setText(mRightBtnText);
            tvRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInputOkListener != null) {
                        mInputOkListener.inputOkClicked(edit_input.getText().toString());
                        dialog.dismiss();
                    }
                }
            });
        } else {
            tvRightBtn.setVisibility(ViewGroup.GONE);
        }

        return dialog;
    }

    /**
     * Shows two images loaded by ImageLoader from the given addresses, with cancel and confirm
     * buttons and no text fields.
     */
    public void showChangeDlg(String openurl, String closeurl) {
        View view = View.inflate(mContext, R.layout.camera_dialog, null);
        final CircleImageView icon1 = (CircleImageView) view.findViewById(R.id.civ_from);
        final CircleImageView icon2 = (CircleImageView) view.findViewById(R.id.civ_to);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);

        ImageLoader.getInstance().displayImage(openurl, icon1);
        ImageLoader.getInstance().displayImage(closeurl, icon2);

        // The handlers refer to mDialog, which is assigned only at the end of this method; they
        // can only fire after that assignment.
        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancelClicked();
                }
                mDialog.dismiss();
            }
        });
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onOKClicked();
                    mDialog.dismiss();
                }
            }
        });
        if(mContext == null) {
            return;
        }
        // No finishing-activity check runs here, and the button labels come from the layout, not
        // from the label fields.
        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false);
    }

    /**
     * 显示隐私政策弹窗
     */
    public void showPrivacyPolicies() {
        // Consent dialog whose confirm button stays disabled until the checkbox is ticked, with
        // separate tappable agreement and policy links.
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        View view = View.inflate(mContext, R.layout.public_dialog_privacy_policies, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) view.findViewById(R.id.tv_right_btn);
        LinearLayout llCheckBoxLayout = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        TextView tvUserAgreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        if (mContext == null) {
            return;
        }

        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false,true);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setTextSize(mTitleTextSize);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            if(mContentCenter){
                tvContent.setGravity(Gravity.CENTER);
            }
            tvContent.setText(mContent);
            /*如果内容以客服电话结尾，电话号码可点击*/
            String phone = mContext.getResources().getString(R.string.client_service_phone);
            if(mContent.endsWith(phone)){
                SpannableStringBuilder style=new SpannableStringBuilder(mContent);
                ForegroundColorSpan span8 = new ForegroundColorSpan(Color.BLUE);
                style.setSpan(span8, mContent.length() -12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextClick span9 = new TextClick();
                style.setSpan(span9, mContent.length()-12, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                tvContent.setText(style);
            }
        } else {
            tvContent.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            tvLeftBtn.setText(mLeftBtnText);
            tvLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            tvLeftBtn.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            tv_right_btn.setText(mRightBtnText);
            // Disabled here, so consent requires a checkbox change to true before the OK listener
            // can run.
            tv_right_btn.setEnabled(false);
            tv_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOkListener != null) {
                        mOkListener.onOKClicked();
                        if (mIsDismiss) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            tv_right_btn.setVisibility(ViewGroup.GONE);
        }

        // Reacts to every checked-state change, including ones set from code, toggling the
        // button's background and enabled state before telling the listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    tv_right_btn.setBackgroundResource(R.drawable.circle_btn_grey_line);
                    tv_right_btn.setEnabled(true);
                }else{
                    tv_right_btn.setBackgroundResource(R.drawable.disable_common_bottom_bg);
                    tv_right_btn.setEnabled(false);
                }
                if (mCheckBoxListener != null) {
                    mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                }
            }
        });

        // The links only notify their listeners; they do not dismiss, so the dialog is still there
        // when the user comes back.
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserAgreementListener != null) {
                    mUserAgreementListener.onClicked();
                }
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyPolicyListener != null) {
                    mPrivacyPolicyListener.onClicked();
                }
            }
        });

        if(mSetOnKeyListener){
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
                        return true;// 拦截返回键
                    }else{
                        return false;
                    }
                }
            });
            mDialog.setCancelable(false);
        }
    }

    /**
     * 显示隐私政策弹窗
     * show_url: 是否显示URL
     */
    public void showPrivacyPolicies(boolean show_url) {
        // Variant that shows mContent either as HTML in a WebView, when show_url is true, or as
        // plain text with the links and WebView hidden.
        View view = View.inflate(mContext, R.layout.dialog_privacy_policies, null);

        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);    //字体加粗

        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        WebView webviewProtocol = (WebView) view.findViewById(R.id.webview_protocol);

        Button button = view.findViewById(R.id.btn_disagree);
        Button btn_agree = view.findViewById(R.id.btn_agree);

        LinearLayout llUserAgreementAndPrivacyPolicy = (LinearLayout) view.findViewById(R.id.ll_user_agreement_and_privacy_policy);
        TextView tvUserAgreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        // In plain-text mode the agree button is given its enabled look at once, but its click
        // handler below still requires the checkbox to be ticked.
        if (!show_url) {
            webviewProtocol.setVisibility(View.GONE);
            llUserAgreementAndPrivacyPolicy.setVisibility(View.GONE);
            btn_agree.setBackgroundResource(R.drawable.login_button_style_enable);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(mContent);
        }
        else {
            tvContent.setVisibility(View.GONE);
        }

        if (mContext == null) {
            return;
        }

        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false,true);
        // Always non-cancelable, so only the two buttons close it.
        mDialog.setCancelable(false);

        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setVisibility(ViewGroup.GONE);
        }

        // HTML is loaded with a null base URL, so relative links in mContent have no base to
        // resolve against; empty content hides the WebView.
        if (show_url && !TextUtils.isEmpty(mContent)) {
            //显示协议
            webviewProtocol.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);
        } else {
            webviewProtocol.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mLeftBtnText)) {
            button.setText(mLeftBtnText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancelClicked();
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            button.setVisibility(ViewGroup.GONE);
        }

        if (!TextUtils.isEmpty(mRightBtnText)) {
            btn_agree.setText(mRightBtnText);
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unticked box shows a toast and keeps the dialog open; a ticked box with
                    // no OK listener also leaves it open.
                    if(checkBox.isChecked()){
                        if (mOkListener != null) {
                            mOkListener.onOKClicked();
                            mDialog.dismiss();
                        }
                    }
                    else {
                        ToastCommon.createToastConfig().ToastShow(mContext, R.drawable.toast_style, -1, mContext.getResources().getString(R.string.please_select_user_agreement_and_privacy_policy));
                    }
                }
            });
        } else {
            btn_agree.setVisibility(ViewGroup.GONE);
        }

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserAgreementListener != null) {
                    mUserAgreementListener.onClicked();
                }
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyPolicyListener != null) {
                    mPrivacyPolicyListener.onClicked();
                }
            }
        });

        // Only the background changes with the tick; the button is never disabled in this variant.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked()){
                    btn_agree.setBackgroundResource(R.drawable.login_button_style_enable);
                }else {
                    btn_agree.setBackgroundResource(R.drawable.login_button_style_disable);
                }
                if (mCheckBoxListener != null) {
                    mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                }
            }
        });
    }

    /**
     * 显示登录页面隐私政策弹窗
     */
    public void showLoginPrivacyPolicy() {
        // Compact consent prompt where any change to the checkbox state both reports it and closes
        // the dialog.
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }

        View view = View.inflate(mContext, R.layout.public_dialog_login_privacy_policy, null);

        TextView tvUserAgreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_login);

        if (mContext == null) {
            return;
        }

        mDialog = DialogBulid.getInstance().buildDialog(mContext,view,false,true);
        // Touching outside closes it without notifying any listener.
        mDialog.setCanceledOnTouchOutside(true);

        // The listener gets the new state and the dialog is dismissed straight after, so one tick
        // answers the prompt.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckBoxListener != null) {
                    mCheckBoxListener.onCheckBoxClicked(checkBox.isChecked());
                }
                mDialog.dismiss();
            }
        });

        //用户协议
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserAgreementListener != null) {
                    mUserAgreementListener.onClicked();
                }
            }
        });

        //隐私政策
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyPolicyListener != null) {
                    mPrivacyPolicyListener.onClicked();
                }
            }
        });
    }

    /**
     * Reports on mDialog only, so it must follow a show variant that assigned mDialog; input
     * dialogs are not covered.
     */
    public boolean isShowing(){
        return mDialog.isShowing();
    }

    /**
     * Dismisses the most recent dialog held in mDialog; dialogs returned by the input variants
     * must be dismissed through the returned object.
     */
    public void disMiss(){
        mDialog.dismiss();
    }

    /**
     * 添加按键监听
     */
    public void setOnKeyListener(){
        // Must run after a show variant has set mDialog, and replaces any Back-key listener that
        // show installed.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event reaching the dialog stores true under this preference key;
                // returning false leaves normal handling, including Back, in place.
                SPUtil.getInstance(mContext).put("home_showing_not_network_dialog",true);
                return false;
            }
        });
    }

    /**
     * Called from a left or cancel button just before the dialog is dismissed.
     */
    public interface CancelListener {
        public void onCancelClicked();
    }

    /**
     * Called from a right or agree button; whether the dialog then closes depends on the variant
     * and on mIsDismiss.
     */
    public interface OKListener {
        public void onOKClicked();
    }

    /**
     * Return true to let showNew dismiss the dialog, false to keep it open.
     */
    public interface NewOKListener {
        public boolean onClicked();
    }

    //输入框弹窗确认接口
    public interface InputOkListener {
        /**
         * Receives the raw text of the input field when the confirm button is pressed.
         */
        public void inputOkClicked(String content);
    }

    /**
     * Notified when the tappable phone suffix in the content text is pressed.
     */
    public interface ContentListener {
        public void onContentClicked();
    }

    /**
     * Receives the checkbox state after the change, in the variants that show a checkbox.
     */
    public interface CheckBoxListener {
        public void onCheckBoxClicked(boolean status);
    }

    /**
     * Notified on taps of the user agreement link; the dialog stays open.
     */
    public interface UserAgreementListener {
        public void onClicked(); //用户协议
    }

    /**
     * Notified on taps of the privacy policy link; the dialog stays open.
     */
    public interface PrivacyPolicyListener {
        public void onClicked(); //隐私政策
    }

    /**
     * Span over the phone suffix of the content; a tap notifies mContentListener and then
     * dismisses mDialog.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if(mContentListener != null){
                mContentListener.onContentClicked();
            }
            mDialog.dismiss();
        }

        /**
         * Because the super method is not called, the span draws no link color or underline; the
         * blue color comes from the separate ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // A transparent background keeps the pressed span from showing a highlight block
            // behind the number.
            ds.setUnderlineText(false);//去掉下划线
            ds.bgColor = mContext.getResources().getColor(R.color.transparent);
        }
    }
}
