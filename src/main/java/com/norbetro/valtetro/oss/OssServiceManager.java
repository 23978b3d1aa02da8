/*
 * Hands out OSS clients cached per device uuid and uses them for resumable object downloads and
 * presigned object URLs. getInstance and getOss each create a YdOss for an unknown uuid while
 * holding a lock on the shared map, so later calls for that uuid reuse the same client. A
 * resumable download first asks for the object's size with a head request and stores it in the
 * length field. It then requests the byte range from the given offset to the end, writes it into
 * the local file at that offset, and reports progress against the stored size. Presigned URLs come
 * either from the cached client or from credentials read back through SPUtil.
 */
package com.norbetro.valtetro.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.norbetro.valtetro.utils.URLHelper;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OssServiceManager {
	public static final String TAG = "OssServiceManager";
	/**
	 * Lazily created singleton shared by all callers; getInstance creates it without locking.
	 */
	private static OssServiceManager ossServiceManager;
	/**
	 * Context from the latest getInstance call; getUrl2 uses it to read the stored credentials.
	 */
	private static Context CTX;
	private static String mOSSUuid;

	private static OSSFederationToken ossToken = null;
	/**
	 * Total object size from the latest successful head request, passed to onProgress as the
	 * total; it is 0 until one succeeds on this instance.
	 */
	private long length;

	//按uuid缓存的OSS实例
	private static Map<String, YdOss> ossMap = new HashMap<>();

	/**
	 * 记录OSS使用的uuid
	 */
	public static void initProviderAndOss(final String uuid) {
		mOSSUuid = uuid;
	}

	/**
	 * 直接回调成功
	 */
	public static void initialize(Context mContext, String uuid, OssGetTokenCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public static OssServiceManager getInstance(Context context, String uuid) {

		// Each call replaces the stored context, so getUrl2 uses whichever context came last.
		CTX = context;
		if (ossServiceManager == null) {
			ossServiceManager = new OssServiceManager();
		}
		synchronized (ossMap) {
			if (!ossMap.containsKey(uuid)) {
				YdOss ydOss = new YdOss(uuid);
				ossMap.put(uuid, ydOss);
			}
		}
		return ossServiceManager;
	}

	/**
	 * Returns the same client for a uuid on every call; an unseen uuid also gets a new YdOss here,
	 * so callers need not go through getInstance first.
	 */
	public OSS getOss(String uuid) {
		synchronized (ossMap) {
			YdOss ydOss = ossMap.get(uuid);
			if (ydOss == null) {
				ydOss = new YdOss(uuid);
				ossMap.put(uuid, ydOss);
			}
			return ydOss.oss;
		}
	}


	/**
	 * OSS 断点下载
	 *
	 * @param oss               oss对象
	 * @param OSS_BUCKET_NAME   OSS_BUCKET_NAME
	 * @param OSS_FILE_NAME     文件名称
	 * @param length            下载起始位置
	 * @param path              下载路径
	 * @param ossDownloadCallBack 回调
	 */
	public void downloadBreakPoint(final OSS oss, final String OSS_BUCKET_NAME, final String OSS_FILE_NAME, final int length, final String path, final OssDownloadCallBack ossDownloadCallBack) {
		GetObjectRequest get = new GetObjectRequest(OSS_BUCKET_NAME, OSS_FILE_NAME);
		// A range from the start offset to -1 requests everything from that byte to the end of the
		// object, so offset 1000 on a 5000-byte object fetches bytes 1000 to 4999.
		get.setRange(new Range(length, -1));

		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				//设置下载路径及下载文件的名字
				File file = new File(path);
				//获取文件大小
				result.getMetadata().getContentLength();
				//起始位置
				long downloadedLength = length;
				InputStream inputStream = result.getObjectContent();
				byte[] buffer = new byte[2048];
				RandomAccessFile randomAccessFile = null;

				try {
					MyLogger.ddLog(TAG).i("file is exists: " + file.exists());
					if (!file.exists()) {
						file.createNewFile();
					}
					// Mode rwd writes content through to the device on each write. The seek places
					// new bytes after the part already saved, so the file must already hold the
					// earlier bytes for the result to be whole.
					randomAccessFile = new RandomAccessFile(file, "rwd");
					randomAccessFile.seek(downloadedLength);
					while (true) {
						int len = inputStream.read(buffer);
						if (len == -1) {
							break;
						}
						MyLogger.ddLog(TAG).i(downloadedLength + "");
						randomAccessFile.write(buffer, 0, len);
						downloadedLength += len;
						// The total is the field set by downloadBreakPointAfterGetLength, not this
						// response's own content length; calling this method directly uses
						// whatever that field already holds.
						ossDownloadCallBack.onProgress(downloadedLength, OssServiceManager.this.length);
					}
					randomAccessFile.close();
					// onSuccess fires only after the stream has ended and the file has been
					// closed.
					ossDownloadCallBack.onSuccess();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					ossDownloadCallBack.onFailure();
				} catch (Exception e) {
					e.printStackTrace();
					ossDownloadCallBack.onFailure();
				} finally {
					// Closing again in finally covers the early exits through the catch blocks;
					// close errors are ignored.
					try {
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
					} catch (IOException ignored) {
					}
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException ignored) {
					}
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}

				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				// Client and service errors are logged differently, but both end in onFailure with
				// no detail passed on.
				ossDownloadCallBack.onFailure();
			}
		});

	}


	/**
	 * 先获取文件大小
	 *
	 * @param uuid              设备uuid
	 * @param OSS_BUCKET_NAME   OSS bucket名字
	 * @param OSS_FILE_NAME     文件名称
	 * @param length            下载起始下标
	 * @param path              下载路径
	 * @param ossDownloadCallBack 回调
	 */
	public void downloadBreakPointAfterGetLength(final String uuid, final String OSS_BUCKET_NAME, final String OSS_FILE_NAME, final int length, final String path, final OssDownloadCallBack ossDownloadCallBack) {
		// The head request fetches only metadata, which gives the object size before any bytes are
		// downloaded.
		HeadObjectRequest head = new HeadObjectRequest(OSS_BUCKET_NAME, OSS_FILE_NAME);
		getOss(uuid).asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
			@Override
			public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
				MyLogger.ddLog(TAG).i("headObject_object Size: " + result.getMetadata().getContentLength());
				MyLogger.ddLog(TAG).i("headObject_object Content Type: " + result.getMetadata().getContentType());
				OssServiceManager.this.length = result.getMetadata().getContentLength();

				// Here length is the method's start-offset parameter, which shadows the field
				// inside this callback; the field is only reached through OssServiceManager.this.
				OssServiceManager.this.downloadBreakPoint(getOss(uuid), OSS_BUCKET_NAME, OSS_FILE_NAME, length, path, ossDownloadCallBack);
			}

			@Override
			public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}

				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				ossDownloadCallBack.onFailure();
			}
		});
	}

	//OSS下载回调
	public interface OssDownloadCallBack {

		void onSuccess();

		void onException(String errorCode);

		void onFailure();

		void onProgress(long downloadedLength, long length);
	}



	/**
	 * Signs a URL valid for 60 * 60 = 3600 seconds and returns null if signing throws.
	 */
	public String getUrl(String uuid, String bucket, String pic) {
		String object = null;
		try {
			object = this.getOss(uuid).presignConstrainedObjectURL(bucket, pic, 60 * 60);
		} catch (Exception e) {
			MyLogger.ddLog(TAG).i(e.toString());
		}
		return object;
	}

	/**
	 * Signs on a new thread because the uuid's credential provider can make a blocking HTTP call.
	 * It then posts either the URL or an error with code -1 to the main looper, so callbacks run
	 * on the UI thread.
	 */
	public void getUrl(final String uuid, final String bucket, final String pic, final GetUrlCallback callback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Handler handler = new Handler(Looper.getMainLooper());
				try {
					final String object = OssServiceManager.this.getOss(uuid).presignConstrainedObjectURL(bucket, pic, 60 * 60);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(object);
						}
					});
				} catch (final Exception e) {
					MyLogger.ddLog(TAG).i(e.toString());
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(-1, e.toString());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Builds the URL from the values saved under AccessKeyId, AccessKeySecret, SecurityToken and
	 * Expiration, not from an OSS client. Each read falls back to a fixed default string when its
	 * key is absent, and the method returns null if building fails.
	 */
	public URL getUrl2(String OSS_BUCKET_NAME , String OSS_FILE_NAME){
		URL url= null;
		try {
			url = new URLHelper().generatePresignedUrl((String) SPUtil.getInstance(CTX).get("AccessKeyId", "ak"),
					(String) SPUtil.getInstance(CTX).get("AccessKeySecret", "sk"),
					(String) SPUtil.getInstance(CTX).get("SecurityToken", "token"),
					(String) SPUtil.getInstance(CTX).get("Expiration", "expiration"),
					OSS_BUCKET_NAME,
					OSS_FILE_NAME
			);
		} catch (Exception e) {
			MyLogger.ddLog("OssServiceManager").i(e.toString());
		}
		return url;
	}



	/**
	 * 获取OSStoken的回调
	 */
	public interface OssGetTokenCallback {
		//成功
		void onSuccess();

		//出错
		void onError(int errorCode, String msg);
	}

	public interface GetUrlCallback {
		//成功
		void onSuccess(String url);

		//出错
		void onError(int errorCode, String msg);
	}
}
