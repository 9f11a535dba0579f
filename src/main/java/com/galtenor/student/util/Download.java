/*
 * Fetches a video URL into a local cache directory on a background AsyncTask, first reusing a
 * cached copy found through shared preferences or by file name in the cache directory. Callers
 * pass an AbstractDownload whose start, progress, success, error and end callbacks run on the UI
 * thread. Callbacks registered for cancellation sit in a list so cancle() can flag them, and the
 * copy loop polls that flag after each buffer. On failure the partial file is deleted and the
 * preference entry removed, while clearCacheVideo wipes the whole directory and all entries.
 */
package com.galtenor.student.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.student.base.MApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Download {

	private static final String TAG = Download.class.getSimpleName();
	
	/**
	 * Holds only callbacks passed with addToCancle true; each is removed again in onPostExecute
	 * when its task finishes.
	 */
	private ArrayList<AbstractDownload> list = new ArrayList<AbstractDownload>();
	
	/**
	 * Carries the outcome from doInBackground to onPostExecute: on success result is the local
	 * file path, on failure it is the path of any partial file that must be deleted.
	 */
	private static class Result {
		public String url;
		public String result;
		public String errorMsg;
		public boolean success;
	}
	
	public static interface IClearCacheVideo {
		public void onStart();
		public void onEnd();
	}
	
	private interface IDownload {
		public void onStart();
		public void onDownload(int progress);
		public void onError(String errorMsg);
		public void onSuccess(String filePath);
		public void onEnd();
		public void onCancle();
		public boolean isCancle();
	}
	
	/**
	 * Default callbacks do nothing; the cancel flag is synchronized because onCancle runs on the
	 * caller's thread while isCancle is polled from the background copy loop.
	 */
	public static abstract class AbstractDownload implements IDownload {
		private boolean isCancle;

		@Override
		public void onStart() {
			// Resetting here lets one callback object be reused for a later download after being
			// cancelled.
			isCancle = false;
		}

		@Override
		public void onDownload(int progress) {
		}

		@Override
		public void onError(String errorMsg) {
		}

		@Override
		public void onSuccess(String filePath) {
		}

		@Override
		public void onEnd() {
		}

		@Override
		public synchronized void onCancle() {
			isCancle = true;
		}
		
		@Override
		public synchronized boolean isCancle() {
			return isCancle;
		}
		
	}
	
	public Download() {
		
	}
	
	/**
	 * Only forgets the registered callbacks; their tasks keep running and a later cancle() will no
	 * longer reach them.
	 */
	public void prepare() {
		list.clear();
	}
	
	/**
	 * Only sets flags; a running copy stops at its next buffer, and tasks that already hit the
	 * cache are not affected.
	 */
	public void cancle() {
		for (AbstractDownload download : list) {
			download.onCancle();
		}
	}
	
	/**
	 * iDownload may be null, in which case no callbacks fire and nothing is registered; every call
	 * starts its own AsyncTask.
	 */
	public void download(final String videoUrl, final boolean addToCancle, final AbstractDownload iDownload) {
		new AsyncTask<String, Integer, Result>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (iDownload != null) {
					iDownload.onStart();
					if (addToCancle) {
						list.add(iDownload);
					}
				}
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (iDownload != null) {
					iDownload.onDownload(values[0]);
				}
			}
			
			@Override
			protected Result doInBackground(String... params) {
				Result result = new Result();
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				InputStream is = null;
				String tmpPath = null;
				HttpClient client = null;
				try {
					String url = params[0];
					assert url != null;
					result.url = url;
					//获得共享参数保存的key
					String	share_key = url.split("\\?")[0];
					String fileName = share_key.substring(share_key.lastIndexOf("/") + 1);
					//共享参数中保存的缓存地址
					String cache = MApplication.videoCacheShare.getString(share_key, "");
					// If a preference entry exists but its file is gone, the directory scan in the
					// else branch is skipped and the video is downloaded again.
					if (!TextUtils.isEmpty(cache)) {
						File cacheVideo = new File(cache);
						if (cacheVideo != null && cacheVideo.isFile() && cacheVideo.exists()) {
							Log.d(TAG, String.format("video with uri: %1$s have cache on path: %2$s", url, cacheVideo.getAbsolutePath()));
							result.success = true;
							result.result = cacheVideo.getAbsolutePath();
							publishProgress(100);
							return result;
						}
					} 
					
					else {
						// Recovers a file whose preference entry was lost by matching its name,
						// then records the path again.
						if (MApplication.cacheVideoDir != null
								&& MApplication.cacheVideoDir.exists()) {
							File[] files = MApplication.cacheVideoDir.listFiles();
							for (File file : files) {
								if (file.exists() && file.isFile()
										&& file.getName().equals(fileName)) {
									result.success = true;
									result.result = file.getAbsolutePath();
									//保存缓存地址
									MApplication.videoCacheShare.putString(share_key, result.result);
									publishProgress(100);
									Log.d(TAG, String.format("SharePrefence Not exist,But Fileexist! : %1$s have cache on path: %2$s", url, result.result));
									return result;
								}
							}

						}
					
					
					}
					Log.d(TAG, String.format("video with uri: %1$s have no cache! Start download Task", url));

					//没有视频缓存 就启动下载任务 文件被删除了就下载
					client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					int status = response.getStatusLine().getStatusCode();
					// Returning here happens before any file is created, so tmpPath is null and
					// onPostExecute deletes nothing but still drops the preference key.
					if (status < 200 || status >= 300) {
						result.success = false;
						result.errorMsg = "network error!";
						return result;
					}
					HttpEntity entity = response.getEntity();
					// Used as the divisor for percent; e.g. len 2048 after one 1024-byte read
					// gives 50. If the length is unknown and negative, percent stays below zero
					// and no progress is published.
					long len = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						File directory = MApplication.cacheVideoDir;
						if (directory == null) {
							Log.d(TAG, "SDCARD is not exist.Can't download video!");
							result.success = false;
							result.errorMsg = "SDCARD is not exist.Can't download video!";
							return result;
						}
						String path = url.split("\\?")[0];
						fileName = path.substring(path.lastIndexOf("/") + 1);
						
						// Any same-named file is replaced, so a stale or partial copy never
						// survives into the new download.
						File file = new File(directory, fileName);
						if (file != null && file.exists()) {
							file.delete();
						}
						file.createNewFile();
						tmpPath = file.getAbsolutePath();
						
						bis = new BufferedInputStream(is);
						fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						
						long total = 0;
						int progress = 0;
						int c = 0;
						byte[] buf = new byte[1024];
						while ((c = bis.read(buf)) != -1) {
							bos.write(buf, 0, c);
							total += c;
							int precent = (int) ((double) total / len * 100);
							//预防过多的更新UI
							if (precent > progress) {
								progress = precent;
								//启动更新
								publishProgress(progress);
							}

							// Returning with result.result set to tmpPath makes onPostExecute
							// delete the partial file; the finally block still closes the streams.
							if (iDownload != null && iDownload.isCancle()) {
								result.success = false;
								result.errorMsg = "download is cancled ,delete the uncomplete video fiel.";
								result.result = tmpPath;
								Log.d(TAG, result.errorMsg);
								return result;
							}
						}
						Log.d(TAG, String.format("Success download video url:%1$s,save path:%2$s", url, tmpPath));
						result.success = true;
						result.result = tmpPath;
						// The path is recorded only after the loop reads to end of stream, so a
						// cut-off copy is never marked as cached.
						MApplication.videoCacheShare.putString(share_key, tmpPath);
					}  else {
						result.success = false;
						result.errorMsg = "network error!";
						result.result = tmpPath;
					}
					return result;
				} catch (ClientProtocolException e11) {
					result.success = false;
					result.errorMsg = e11.getMessage();
					result.result = tmpPath;
					Log.e(TAG, e11.getMessage());
				} catch (IOException e12) {
					result.success = false;
					result.errorMsg = e12.getMessage();
					result.result = tmpPath;
					Log.e(TAG, e12.getMessage());
				} catch (Exception e0) {
					result.success = false;
					result.errorMsg = e0.getMessage();
					result.result = tmpPath;
					Log.e(TAG, e0.getMessage());
				} finally {
					// Runs on every exit, including early returns and cancellation, closing the
					// streams and releasing the HTTP connections.
					try {
						if (bos != null) {
							bos.flush();
							bos.close();
							bos = null;
						}
						if (fos != null) {
							fos.flush();
							fos.close();
							fos = null;
						}
						if (is != null) {
							is.close();
							is = null;
						}
						if (bis != null) {
							bis.close();
							bis = null;
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				list.remove(iDownload);
				if (result.success) {
					if (iDownload != null) {
						iDownload.onSuccess(result.result);
						iDownload.onEnd();
					}
				} else {
					{
						// File deletion is moved to a separate thread to keep disk work off the UI
						// thread.
						if (!TextUtils.isEmpty(result.result)) {
							new Thread() {
								@Override
								public void run() {
									File file = new File(result.result);
									if (file !=null && file.exists()) {
										file.delete();
									}
								}
							}
							.start();
						}
						if (result.url != null) {
							// Dropping the key keeps a later call from trusting a path that failed
							// or was deleted.
							MApplication.videoCacheShare.remove(result.url.split("\\?")[0]);
						}
						if (iDownload != null) {
							iDownload.onError(result.errorMsg);
							iDownload.onEnd();
						}
					}
				}
			}
			
		}.execute(videoUrl);
	}
	
	public static void clearCacheVideo(final IClearCacheVideo iClearCacheVideo) {
		new AsyncTask<Void, Void , Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (iClearCacheVideo != null) {
					iClearCacheVideo.onStart();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is cleared when the directory is null or missing; otherwise the
				// directory and every preference entry go together so none points at a deleted
				// file.
				File file = MApplication.cacheVideoDir;
				if (file !=null && file.exists()) {
					Log.d(TAG, String.format("Start clear video cache on path:%1$s", file.getAbsolutePath()));
					FileUtils.delete(file);
					MApplication.videoCacheShare.clear();
					Log.d(TAG, "Clear video cache success!");
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (iClearCacheVideo != null) {
					iClearCacheVideo.onEnd();
				}
			}
		}.execute();
	}
}
