/*
 * Moves files between the app and the cloud blob store: getDownloadUrl asks the service for a
 * link, the two downloadFile overloads fetch a URL into a File or a byte array with an optional
 * CRC check, and uploadFile asks the service where to store a file before handing it to the Qiniu
 * or AWS path. Downloads and AWS uploads share one lazily built AsyncHttpClient. Requests are
 * tagged by URL or by the bucket/filename key so cancelDownload and cancelUpload can find them.
 * Two maps keyed by those strings hold per-request state: a CRC outcome per download and a cancel
 * flag per Qiniu upload.
 */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ACFileManager extends ACBaseManager implements ACFileMgr {

	/**
	 * Built on first use by either downloadFile overload or by uploadFileToAws, then reused, so
	 * headers set on it carry over to later requests.
	 */
	AsyncHttpClient client;

	/**
	 * Built on the first Qiniu upload; cancelUpload uses its presence to choose a cancel path.
	 */
	UploadManager uploadManager;

	/**
	 * Maps an upload key to a cancel flag: cancelUpload sets it true, the Qiniu cancellation
	 * signal polls it, and uploadFile resets a key already present to false.
	 */
	Map<String, Boolean> uploadCancelledMap = new HashMap<String, Boolean>();
	/**
	 * Keyed by download URL: set true when a download starts, set false on a CRC mismatch, and
	 * read before success is delivered.
	 */
	Map<String, Boolean> isCrcSuccess = new HashMap<String, Boolean>();
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this manager.
	 */
	Handler handler = new Handler();

	public ACFileManager() {
		super("zc-blobstore", 1, false);
	}

	/**
	 * Sends a getDownloadUrl request with bucket, name and expireTime; the listener passes the
	 * reply's downloadUrl string to callback.
	 */
	public void getDownloadUrl(ACFileInfo fileInfo, long expireTime,
			final PayloadCallback<String> callback) {
		ACMsg req = ACMsg.getACMsg("");
		req.setName("getDownloadUrl");
		req.put("bucket", fileInfo.getBucket());
		req.put("name", fileInfo.getFilename());
		req.put("expireTime", expireTime);
		sendReq(req, callback, new ACMsgListener() {
			@Override
			public void finish(ACMsg msg) {
				String downloadUrl = msg.getString("downloadUrl");
				callback.success(downloadUrl);
			}
		});
	}

	public void downloadFile(File file, final String url, final int crc,
			final ProgressCallback progressCallback, final VoidCallback callback) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		// Marks the URL as passing before the request starts, so onSuccess delivers unless
		// onCrcMessage has already set the flag to false.
		isCrcSuccess.put(url,true);
		client.get(AC.context, url, new RangeFileAsyncHttpResponseHandler(file) {

			// Tagging by URL lets cancelDownload(url) find this request.
			@Override
			public Object getTag() {
				return url;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
					File file) {
				callback.error(new ACException(statusCode, e));
			}

			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				if (isCrcSuccess.get(url)){
					callback.success();
				}
			}

			@Override
			public void onCrcMessage(int message) {
				// A crc of zero or below skips the check; otherwise a mismatch reports
				// CHECK_CRC_FAILURE and flags the URL so a later onSuccess stays silent.
				if (crc > 0 && crc != message) {
					callback.error(new ACException(ACException.CHECK_CRC_FAILURE,
							"check crc failed"));
					isCrcSuccess.put(url,false);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (progressCallback != null) {
					// Rounds the percentage to two decimals with US symbols so Double.valueOf can
					// parse it; e.g. 512 of 2048 bytes gives "25.00", then 25.0.
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					progressCallback.progress(Double.valueOf(df
							.format((float) bytesWritten * 100 / totalSize)));
				}
			}

		});
	}

	/**
	 * Same flow as the File overload, but delivers the body as a byte array; the CRC flag, tag and
	 * progress formatting work the same way.
	 */
	public void downloadFile(final String url, final int crc, final ProgressCallback progressCallback,
			final PayloadCallback<byte[]> callback){
		if (client == null){
			client = new AsyncHttpClient();
		}
		isCrcSuccess.put(url,true);
		client.get(AC.context,url, new AsyncHttpResponseHandler() {
			@Override
			public Object getTag() {
				return url;
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				if (isCrcSuccess.get(url)){
					callback.success(bytes);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (progressCallback != null) {
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					progressCallback.progress(Double.valueOf(df
							.format((float) bytesWritten * 100 / totalSize)));
				}
			}

			@Override
			public void onCrcMessage(int message) {
				if (crc > 0 && crc != message) {
					callback.error(new ACException(ACException.CHECK_CRC_FAILURE,
							"check crc failed"));
					isCrcSuccess.put(url,false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				callback.error(new ACException(statusCode, throwable));
			}
		});
	}

	/**
	 * Cancels every request tagged with this URL; it needs client to exist already, from an
	 * earlier download or AWS upload.
	 */
	public void cancelDownload(String url) {
		client.cancelRequestsByTAG(url, true);
	}

	/**
	 * Validates the input, then sends an uploadFileInfo request whose reply supplies storeType and
	 * uptoken, and routes to the matching uploader.
	 */
	public void uploadFile(final ACFileInfo fileInfo,
			final ProgressCallback progressCallback, final VoidCallback callback) {
		if (!AC.accountMgr().isLogin()) {
			callback.error(new ACException(ACException.NO_LOGIN, "no login"));
			return;
		}
		if (fileInfo.getData() == null && fileInfo.getFile() == null) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS, "no input data"));
			return;
		}

		// A source that is present but empty fails, e.g. a non-null zero-length byte array is
		// rejected even when a File is also set.
		if (fileInfo.getData() != null && fileInfo.getData().length == 0
				|| fileInfo.getFile() != null && fileInfo.getFile().length() == 0) {
			callback.error(new ACException(ACException.INVALID_PARAMETERS, "file or data size is zero"));
			return;
		}
		String key = getUploadKey(fileInfo);
		// A key left true by an earlier cancelUpload would make the Qiniu cancellation signal
		// report this new upload as cancelled, so it is reset; keys never cancelled stay absent.
		if (uploadCancelledMap.containsKey(key)) {
			uploadCancelledMap.put(key, false);
		}
		ACMsg req = ACMsg.getACMsg("");
		req.setName("uploadFileInfo");
		req.put("bucket", fileInfo.getBucket());
		req.put("name", fileInfo.getFilename());
		req.put("acl", fileInfo.getACL().toObject());
		// The AWS path also reads isPublic, for the x-amz-acl header.
		if (fileInfo.isPublic()) {
			req.put("accessType", "public");
		} else {
			req.put("accessType", "private");
		}
		sendReq(req, callback, new ACMsgListener() {
			@Override
			public void finish(ACMsg msg) {
				String storeType = msg.getString("storeType");
				String token = msg.getString("uptoken");
				// The token is a Qiniu upload token or, for aws, the URL that uploadFileToAws PUTs
				// to; any other storeType starts no upload.
				if (storeType.equals("qiniu")) {
					uploadFileToQiniu(token, fileInfo, progressCallback, callback);
				} else if (storeType.equals("aws")) {
					uploadFileToAws(token, fileInfo, progressCallback, callback);
				}
			}
		});
	}

	/**
	 * Uploads through Qiniu under the bucket/filename key; progress and completion reach the
	 * caller through handler.
	 */
	public void uploadFileToQiniu(String token, final ACFileInfo fileInfo,
			final ProgressCallback progressCallback, final VoidCallback callback) {
		uploadManager = (uploadManager == null) ? new UploadManager() : uploadManager;
		UploadOptions options = new UploadOptions(null, null, true, new UpProgressHandler() {
			@Override
			public void progress(String s, final double percent) {
				if (progressCallback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Qiniu reports a fraction, so it is scaled by 100; e.g. 0.4567
							// becomes "45.67", then 45.67.
							DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							progressCallback.progress(Double.valueOf(df
									.format(percent * 100)));
						}
					});
				}
			}
		}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				// Qiniu polls this; it is true only when cancelUpload stored true for the
				// recomputed key.
				String key = getUploadKey(fileInfo);
				return uploadCancelledMap.containsKey(key) &&
						uploadCancelledMap.get(key);
			}
		});
		UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
			@Override
			public void complete(String s, final ResponseInfo responseInfo, JSONObject jsonObject) {
				// Any non-OK response becomes INTERNAL_ERROR carrying the ResponseInfo error text.
				if (responseInfo.isOK()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.success();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.error(new ACException(ACException.INTERNAL_ERROR, responseInfo.error));
						}
					});
				}
			}
		};
		// In-memory data is used when both data and File are set, the same order the AWS path
		// follows.
		if (fileInfo.getData() != null) {
			uploadManager.put(fileInfo.getData(), getUploadKey(fileInfo), token,
					upCompletionHandler, options);
		} else if (fileInfo.getFile() != null) {
			uploadManager.put(fileInfo.getFile(), getUploadKey(fileInfo), token,
					upCompletionHandler, options);
		}
	}

	/**
	 * The url is the uptoken returned for aws; the body is sent as a parameter named data for
	 * bytes or file for a File.
	 */
	public void uploadFileToAws(String url, final ACFileInfo fileInfo,
			final ProgressCallback progressCallback, final VoidCallback callback) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		RequestParams params = new RequestParams();
		if (fileInfo.getData() != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(fileInfo.getData());
			params.put("data", in);
		} else if (fileInfo.getFile() != null) {
			try {
				params.put("file", fileInfo.getFile());
			} catch (FileNotFoundException e) {
				callback.error(new ACException(ACException.INTERNAL_ERROR, e));
				return;
			}
		}
		// The client is shared, so a header set for an earlier public upload would otherwise carry
		// over to a private one; it is removed for private files.
		if (fileInfo.isPublic()) {
			client.addHeader("x-amz-acl", "public-read");
		} else {
			client.removeHeader("x-amz-acl");
		}
		client.put(AC.context,url, params, new AsyncHttpResponseHandler() {
			@Override
			public Object getTag() {
				// Tagging with the upload key lets cancelUpload cancel this PUT.
				return getUploadKey(fileInfo);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (progressCallback != null) {
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					progressCallback.progress(Double.valueOf(df
							.format((float) bytesWritten * 100 / totalSize)));
				}
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				callback.success();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				callback.error(new ACException(statusCode, throwable));
			}
		});
	}

	public void cancelUpload(ACFileInfo fileInfo) {
		// Once any Qiniu upload has made uploadManager, cancel sets the flag map, and also cancels
		// an upload that went to AWS.
		if (uploadManager != null) {
			uploadCancelledMap.put(getUploadKey(fileInfo), true);
			if (client != null) {
				client.cancelRequestsByTAG(getUploadKey(fileInfo), true);
			}
		} else {
			// Without uploadManager no Qiniu upload has started, so only the tagged request on
			// client is cancelled.
			client.cancelRequestsByTAG(getUploadKey(fileInfo), true);
		}
	}

	/**
	 * Joins bucket and filename, e.g. photos and a.png give photos/a.png; the result tags AWS
	 * uploads, keys cancel flags and names Qiniu objects.
	 */
	private String getUploadKey(ACFileInfo fileInfo) {
		return fileInfo.getBucket() + "/" + fileInfo.getFilename();
	}

}
