/*
 * Builds the dialog from R.layout.dialog_verify and keeps the current picture code in mImageCode,
 * which is replaced on every redraw. The get-code tap runs onGetCodeClicked, which compares the
 * typed picture code with mImageCode. Only a match sets mCounting, disables the button, starts
 * mTimer and calls GetCode, and the timer's onFinish undoes the first two. OK and cancel only
 * forward to their listeners, and checking the SMS code is left to whoever reads getNumberCode.
 */
package com.norbetro.valtetro.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import java.security.SecureRandom;

/**
 * Two-step verification before a cancellation request: the user first copies a picture code made
 * here, then "获取验证码" asks for an SMS code (GetCode) and counts down before it can be asked
 * again; OK hands over to OKListener, which reads the SMS code with getNumberCode. A wrong picture
 * code goes to ErrorVerifyCode and draws a new picture; tapping the picture also draws a new one.
 */
public class VerifyDialog extends Dialog {

    public interface GetCode {
        void onGetCode();
    }

    public interface OKListener {
        void onOKClicked();
    }

    public interface NOListener {
        void onNOClicked();
    }

    public interface ErrorVerifyCode {
        void onErrorVerifyCode();
    }

    /**
     * Leaves out I, O, 0 and 1; 32 symbols at 4 places give 32^4 = 1,048,576 possible codes.
     */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CODE_LENGTH = 4;

    private final SecureRandom mRandom = new SecureRandom();
    private final EditText mEtImageCode;
    private final ImageView mIvImageCode;
    private final EditText mEtNumberCode;
    private final TextView mTvGetCode;
    private final CountDownTimer mTimer;
    /**
     * Compared with what the user typed, ignoring case; null only until the constructor's first
     * newImageCode.
     */
    private String mImageCode;
    /**
     * True from a matching get-code tap until the timer's onFinish; while it is true, further taps
     * are ignored.
     */
    private boolean mCounting;

    private GetCode mGetCode;
    private OKListener mOkListener;
    private NOListener mNoListener;
    private ErrorVerifyCode mErrorVerifyCode;

    /**
     * @param millisInFuture    how long the get-code button waits before it can be used again
     * @param countDownInterval how often its countdown text is updated
     */
    public VerifyDialog(Context context, String title, String content, long millisInFuture, long countDownInterval) {
        super(context);
        // Must precede setContentView, because requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verify, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves the inflated layout's own background as the
            // only visible frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) view.findViewById(R.id.tv_verify_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_verify_content)).setText(content);
        mEtImageCode = (EditText) view.findViewById(R.id.et_verify_image_code);
        mIvImageCode = (ImageView) view.findViewById(R.id.iv_verify_image_code);
        mEtNumberCode = (EditText) view.findViewById(R.id.et_verify_number_code);
        mTvGetCode = (TextView) view.findViewById(R.id.tv_verify_get_code);

        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are divided by 1000 and truncated, so 5999 ms shows as 5.
                mTvGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                mCounting = false;
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText("获取验证码");
            }
        };

        // Runs after mIvImageCode is found, since it puts the bitmap into that view, so the user
        // sees a code as soon as the dialog opens.
        newImageCode();
        mIvImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newImageCode();
            }
        });
        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClicked();
            }
        });
        view.findViewById(R.id.tv_verify_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onOKClicked();
                }
            }
        });
        view.findViewById(R.id.tv_verify_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoListener != null) {
                    mNoListener.onNOClicked();
                }
            }
        });
    }

    private void onGetCodeClicked() {
        if (mCounting) {
            return;
        }
        String typed = mEtImageCode.getText().toString().trim();
        // Surrounding spaces are trimmed and case is ignored, so "ab3k" matches "AB3K".
        if (!typed.equalsIgnoreCase(mImageCode)) {
            if (mErrorVerifyCode != null) {
                mErrorVerifyCode.onErrorVerifyCode();
            }
            // A miss clears the field and draws a fresh code, so each picture gets one attempt.
            mEtImageCode.setText("");
            newImageCode();
            return;
        }
        // The flag and the disabled button are set before the timer starts; the countdown runs
        // even when no GetCode listener is set.
        mCounting = true;
        mTvGetCode.setEnabled(false);
        mTimer.start();
        if (mGetCode != null) {
            mGetCode.onGetCode();
        }
    }

    /** Draws a new picture code. */
    private void newImageCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
        }
        mImageCode = sb.toString();
        mIvImageCode.setImageBitmap(drawCode(mImageCode));
    }

    private Bitmap drawCode(String code) {
        int width = 192;
        int height = 80;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#EEEEEE"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            // Each channel stays below 150, which keeps the letters darker than the #EEEEEE
            // background.
            paint.setColor(Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150)));
            canvas.save();
            // In the 192 by 80 bitmap the four characters sit at x = 16, 58, 100 and 142 (16 + i *
            // 42), each on baseline 56.
            float x = 16 + i * 42;
            // Each character is turned by -15..14 degrees about its own x at half height; save and
            // restore keep the turns from adding up across characters.
            canvas.rotate(mRandom.nextInt(30) - 15, x, height / 2f);
            canvas.drawText(String.valueOf(code.charAt(i)), x, 56, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        // Four lines in random colours, with channels below 200, are drawn over the characters
        // with their end points anywhere in the bitmap.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(mRandom.nextInt(200), mRandom.nextInt(200), mRandom.nextInt(200)));
            canvas.drawLine(mRandom.nextInt(width), mRandom.nextInt(height), mRandom.nextInt(width), mRandom.nextInt(height), paint);
        }
        return bitmap;
    }

    /** The SMS code typed by the user. */
    public String getNumberCode() {
        // Trimmed; empty when nothing was typed.
        return mEtNumberCode.getText().toString().trim();
    }

    public void setmGetCode(GetCode getCode) {
        mGetCode = getCode;
    }

    public void setmOkListener(OKListener okListener) {
        mOkListener = okListener;
    }

    public void setmNoListener(NOListener noListener) {
        mNoListener = noListener;
    }

    public void setmErrorVerifyCode(ErrorVerifyCode errorVerifyCode) {
        mErrorVerifyCode = errorVerifyCode;
    }

    @Override
    public void dismiss() {
        // Stops the countdown so its callbacks no longer change mTvGetCode after the dialog
        // closes.
        mTimer.cancel();
        super.dismiss();
    }
}
