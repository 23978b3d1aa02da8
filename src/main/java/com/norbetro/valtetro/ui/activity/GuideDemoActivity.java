/*
 * Shows a guide overlay that points at the iv_sendMs button, and holds helpers that flip images
 * with 3D rotations. onCreate looks up the views and hides the overlay, reads the status bar
 * height, then starts a background thread that measures iv_sendMs after a delay and hands the
 * result to setGuideLocation on the UI thread. setGuideLocation places ll_guide over the button
 * using the measured location, rect and statusBarHeight, then shows the overlay. Tapping rl_guide
 * hides it again. applyRotation, DisplayNextView and SwapViews form a two-phase flip that shares
 * mIndex, mStartAnimView and the centre fields.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.LetterSpacingTextView;
import com.norbetro.valtetro.view.Rotate3dAnimation;

import java.util.Timer;
import java.util.TimerTask;

public class GuideDemoActivity extends AppCompatActivity implements View.OnClickListener{
	private ImageView iv_sendMs;
	private RelativeLayout rl_guide;
	private LinearLayout ll_guide;
	/**
	 * xLocation and yLocation hold iv_sendMs's screen coordinates, copied from location once it
	 * has been measured.
	 */
	private float xLocation;
	private float yLocation;
	private int[] location = new int[2];
	/**
	 * Holds iv_sendMs's layout bounds relative to its parent. Only rect.top is read later, as the
	 * margin offset and the padding.
	 */
	private Rect rect = new Rect();
	/**
	 * Stays 0 if the platform has no status_bar_height resource.
	 */
	private int statusBarHeight;
	LetterSpacingTextView lstv_pwd;
	
	FrameLayout mFm;
	ImageView mImageView1 = null;
	ImageView mImageView2 = null;
	
	int mDuration = 500;
	float mCenterX = 0.0f;
	float mCenterY = 0.0f;
	ImageView mStartAnimView = null;
	/**
	 * Counts completed flips. Its parity picks which image SwapViews shows next.
	 */
	int mIndex = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_demo);
		initView();
		getstatusBarHeight();
		measureGuideLocation();
		initListener();
	}
	private void initView() {
		iv_sendMs = (ImageView) findViewById(R.id.iv_sendMs);
		rl_guide = (RelativeLayout) findViewById(R.id.rl_guide);
		// The overlay stays hidden until setGuideLocation has positioned ll_guide.
		rl_guide.setVisibility(View.GONE);
		ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
		lstv_pwd = (LetterSpacingTextView) findViewById(R.id.lstv_pwd);
		mFm = (FrameLayout) findViewById(R.id.fm);
		mImageView1 = (ImageView) findViewById(R.id.iv_1);
		mImageView2 = (ImageView) findViewById(R.id.iv_2);
		// Starts hidden so that only iv_1 is on screen. SwapViews alternates the two images.
		mImageView2.setVisibility(View.INVISIBLE);
		mCenterX = mImageView1.getWidth()/2;
		mCenterY = mImageView1.getHeight()/2;
		mStartAnimView = mImageView1;
		
		iv_sendMs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lstv_pwd.setText("123456");
			}
		});

	}
	
	
	/**
	 * Flips iv_1 with a 1000 ms rotation, and its end listener plays the reverse 1000 ms rotation.
	 * The timer starts this pair every 2000 ms, which is exactly the length of both halves
	 * together.
	 */
	private void rotateAnimHorizon() {
		final float centerX = mImageView1.getWidth() / 2.0f;
		final float centerY = mImageView1.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180,
				centerX, centerY, 0, true);
		rotation.setDuration(1000);
		
		rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//第二阶段，变为第二界面，翻转内容
				Rotate3dAnimation rotation2 = new Rotate3dAnimation(180, 0,
						centerX, centerY, 0, true);
				rotation2.setDuration(1000);
				mImageView1.startAnimation(rotation2);
			}
		});
		
		// A Timer runs its tasks on a background thread, so the animation is started through
		// runOnUiThread.
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mImageView1.startAnimation(rotation);
					}
				});
			}
		};
		
		// The first run happens immediately and later runs follow every 2000 ms. The same rotation
		// object is restarted on each tick.
		new Timer().scheduleAtFixedRate(timerTask, 0, 2000);
	}
	
	
	/**
	 * First phase of a flip: it rotates v from start to end around (mCenterX, mCenterY), speeding
	 * up as it goes. setFillAfter keeps the final angle visible until DisplayNextView swaps the
	 * images.
	 */
	private void applyRotation(View v, float start, float end) {
		float centerX = mCenterX;
		float centerY = mCenterY;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0.0f, true);
		// 设置动画时间
		rotation.setDuration(mDuration);
		// 是否填充动画之外的区域，即停留在最后等待开始
		rotation.setFillAfter(true);
		// 设置动画插入器，比如：AccelerateInterpolator，DecelerateInterpolator，LinearInterpolator
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		// 开始第一阶段动画
		v.startAnimation(rotation);
	}
	
	
	private final class DisplayNextView implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// The swap is posted to mFm rather than done inside the callback, so it runs on the UI
			// thread after the current animation callback has returned.
			mFm.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		
		/**
		 * Second phase: it hides both images and advances mIndex. An even index shows iv_1 and an
		 * odd one shows iv_2. For example, mIndex going 0→1 shows iv_2, and 1→2 shows iv_1. The
		 * chosen image then rotates from -90 to 0 while slowing down.
		 */
		public void run() {
			mImageView1.setVisibility(View.GONE);
			mImageView2.setVisibility(View.GONE);
			mIndex++;
			if (mIndex % 2 == 0) {
				mStartAnimView = mImageView1;
			} else {
				mStartAnimView = mImageView2;
			}
			mStartAnimView.setVisibility(View.VISIBLE);
			mStartAnimView.requestFocus();
			//第二阶段动画
			Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, mCenterX,
					mCenterY, 0, false);
			rotation.setDuration(mDuration);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mStartAnimView.startAnimation(rotation);
		}
	}
	
	
	/**
	 * 获取状态栏高度
	 */
	private void getstatusBarHeight() {
		// getIdentifier returns 0 when no such resource exists, and the check below then leaves
		// statusBarHeight at 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			System.out.println("hxy:statusBarHeight"+statusBarHeight);
		}
	}
	
	private void measureGuideLocation() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Waits one second so that layout has normally placed iv_sendMs. Coordinates
					// read before layout would all be 0.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// getLocationOnScreen fills location with absolute x and y, including the status
				// bar. The getLeft/getTop values are relative to the parent.
				iv_sendMs.getLocationOnScreen(location);
				rect.left = iv_sendMs.getLeft();
				rect.top = iv_sendMs.getTop();
				rect.right = iv_sendMs.getRight();
				rect.bottom = iv_sendMs.getBottom();
				xLocation = location[0];
				yLocation = location[1];
				System.out.println("hxy:xLocation:"+xLocation+"yLocation:"+yLocation);
				System.out.println("hxy:rect.left:"+rect.left+"rect.top:"+rect.top+"rect.right"+rect.right+"rect.bottom"+rect.bottom);
				// setGuideLocation changes layout params, so it is sent back to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setGuideLocation();
					}
				});
			}
		}).start();
	}
	
	private void initListener() {
		rl_guide.setOnClickListener(this);
	}
	
	
	private void setGuideLocation() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_guide.getLayoutParams();
		// Margin plus padding lands the content of ll_guide at the button's position. For example,
		// with xLocation 100, yLocation 300, statusBarHeight 60 and rect.top 20, the margins are
		// (80, 220). With padding 20 this puts the content at (100, 240), the button's position
		// below the status bar.
		layoutParams.setMargins((int)xLocation-rect.top, (int)yLocation-statusBarHeight-rect.top, 0, 0);
		ll_guide.setLayoutParams(layoutParams);
		ll_guide.setPadding(rect.top, rect.top, rect.top, rect.top);
		// VISIBLE shows both views in the layout with the new margins and padding.
		rl_guide.setVisibility(View.VISIBLE);
		ll_guide.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only rl_guide is registered with this listener. Tapping anywhere on the overlay
		// dismisses it.
		switch (v.getId()) {
		case R.id.rl_guide:
			rl_guide.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

}
