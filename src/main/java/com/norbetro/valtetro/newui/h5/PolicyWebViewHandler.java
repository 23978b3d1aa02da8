/*
 * Configures the title bar of a policy web page screen and downloads the linked document into the
 * public Downloads folder. onCreate reads the download URL and an optional file name from the
 * launching intent. It then wires the title bar so the left icon finishes the activity and the
 * right text starts downloadPDFFile. That method checks that the target path stays inside
 * Downloads, copies the HTTP response body to it on an AsyncTask, and reports the outcome with a
 * toast.
 */
package com.norbetro.valtetro.newui.h5;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.valtetro.rnsdk.utils.Logger;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.newui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.TextUtils;

public class PolicyWebViewHandler extends AbstractWebViewHandler {

	private static final String TAG = "PolicyWebViewHandler";

	public BaseActivity mActivity;

	protected WebView mWebView;
	protected CustomTitlebar mTitleBar;
	/**
	 * Set in onCreate from the intent extra; when it is null or empty, the download button does
	 * nothing.
	 */
	private String mDownloadUrl;
	/**
	 * Optional name for the saved file; when it is empty, the last path segment of the URL is used
	 * instead.
	 */
	private String mFileName;

	public PolicyWebViewHandler(BaseActivity activity, CustomTitlebar mTitleBar, WebView mWebView) {
		this.mActivity = activity;
		this.mWebView = mWebView;
		this.mTitleBar = mTitleBar;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onCreate(Intent intent) {
		this.mDownloadUrl = intent.getStringExtra("downloadUrl");
		this.mFileName = intent.getStringExtra("fileName");

		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
			@Override
			public void performAction(View view) {
				switch (view.getId()) {
					case R.id.iv_left:
						mActivity.finish();
						break;
					case R.id.tv_right:
						if(!TextUtils.isEmpty(mDownloadUrl)){
							String fileName = "";
							String[] split = mDownloadUrl.split("/");
							if(split != null && split.length > 0){
								fileName = split[split.length - 1];
							}
							//下载policy
							downloadPDFFile(mDownloadUrl,
									TextUtils.isEmpty(mFileName) ? TextUtils.isEmpty(fileName)? "default" : fileName
											: mFileName
							);
						}
						break;
				}
			}
		});
		mTitleBar.setRightTvClickable(true);
		mTitleBar.setTvRight("下载");
		mTitleBar.setTvRightTextColor(Color.parseColor("#333333"));

		mActivity.setSysStatusBarColor();
		this.mWebView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public void onResume() {

	}

	@Override
	public String getJavascriptInterfaceName() {
		return "Android";
	}

	/**
	 * The path joins the external storage root, Downloads and the given name without cleaning the
	 * name, so containment is checked before any network work starts.
	 */
	public void downloadPDFFile(final String downloadUrl, String fileName) {
		final File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
				+ Environment.DIRECTORY_DOWNLOADS);
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
				+ Environment.DIRECTORY_DOWNLOADS + File.separator + fileName;
		Logger.getInstance().i(TAG, "downloadPDFFile", downloadUrl, fileName, path);
		// A name such as ../x.pdf canonicalises outside Downloads, and the method returns here
		// with no toast and no download.
		if (!isInsideDirectory(downloadDir, new File(path))) {
			return;
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPostExecute(String o) {
				super.onPostExecute(o);
				// The toast names the path only when the result is the saved path.
				if (path.equals(o)) {
					Toast.makeText(mActivity, "下载完成" + path, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(String... strings) {
				InputStream input = null;
				OutputStream output = null;
				HttpURLConnection connection = null;
				try {
					// strings[0] is the URL and strings[1] is the target path, in the order they
					// are passed to execute.
					URL url = new URL(strings[0]);
					connection = (HttpURLConnection) url.openConnection();
					connection.connect();
					// expect HTTP 200 OK, so we don't mistakenly save error report
					// instead of the file
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// This message differs from path, so onPostExecute shows the failure
						// toast.
						return "Server returned HTTP " + connection.getResponseCode()
								+ " " + connection.getResponseMessage();
					}

					connection.getContentLength();

					// download the file
					File saveFile = new File(strings[1]);
					// Creates the Downloads folder when it is missing so that FileOutputStream can
					// open the file.
					if (!saveFile.exists() && !saveFile.getParentFile().exists()) {
						saveFile.getParentFile().mkdirs();
					}
					input = connection.getInputStream();
					output = new FileOutputStream(saveFile);

					// Copies the body in 4096-byte chunks until read returns -1 at the end of the
					// stream.
					byte data[] = new byte[4096];
					int count;
					while ((count = input.read(data)) != -1) {
						// stop if the task was cancelled
						if (isCancelled()) {
							input.close();
							// After cancel, AsyncTask calls onCancelled rather than onPostExecute,
							// so no toast appears.
							return null;
						}
						output.write(data, 0, count);
					}
				} catch (Exception e) {
					// The exception text differs from path, so it leads to the failure toast.
					return e.toString();
				} finally {
					// Closes the streams before disconnecting; close errors are dropped because
					// the result is already decided.
					try {
						if (output != null)
							output.close();
						if (input != null)
							input.close();
					} catch (IOException ignored) {
					}

					if (connection != null)
						connection.disconnect();
				}
				// Returning the path itself is the success signal that onPostExecute compares
				// against.
				return strings[1];
			}
		}.execute(downloadUrl, path);
	}

	/**
	 * Appending the separator stops a sibling such as Downloads2 from matching by prefix, and
	 * canonical paths resolve .. and symbolic links. An empty file name gives the directory
	 * itself, whose canonical path lacks the trailing separator, so it is rejected. A resolution
	 * failure counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
