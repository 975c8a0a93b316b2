/*
 * Loads remote images into one ImageView off the UI thread, using two static caches keyed by URL
 * and shared by all loaders: soft references for setImage and strong references for setFocusImage.
 * Each call first serves a cached bitmap directly. Otherwise it creates a Handler on the calling
 * thread and queues a task on the image pool that rechecks the cache, downloads and decodes the
 * bitmap, caches it and posts it back. delKey lets callers trigger a background sweep of soft
 * entries whose bitmaps were reclaimed.
 */
package com.privilin.cnrvideo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
    private static final int HARD_CACHE_CAPACITY = 10;

    private static int SWEEP_THRESHOLD = 200;

    /**
     * Prevents a second sweep from being queued while one is still pending or running; Police
     * resets it in finally.
     */
    private static boolean isDeling = false;
    /**
     * 软引用缓存
     */
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
    /**
     * Entries here are held strongly and nothing in this class removes them, so focus images stay
     * cached for the life of the process.
     */
    private final static ConcurrentHashMap<String, Bitmap> imageCacheFocus = new ConcurrentHashMap<String, Bitmap>(5);

    private final ImageView imageView;

    public AsyncImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * 从网络加载图片
     * 
     * @param imageUrl
     */
    private Bitmap loadBitmapFromUrl(String imageUrl) {
    	// Returns the decoded bitmap, or null when the URL is malformed, the connection or read
    	// fails, or decoding fails; the stream and connection are closed in finally on every path.
    	InputStream inputStream= null;
    	HttpURLConnection conn= null;
        try {
            String strUrl = imageUrl;
            LogUtil.i("ImageLoader", "strUrl:" + strUrl);
            URL url = new URL(strUrl);
            // 打开连接
             conn = (HttpURLConnection) url.openConnection();
            // 设置允许从httpUrlConnection读入
            conn.setDoInput(true);
            // Only the connect step is bounded, at five seconds.
            conn.setConnectTimeout(5 * 1000);
            conn.connect();
            // 获取服务器返回的数据流
            inputStream= conn.getInputStream();
            System.out.println("url=" + strUrl + "  inputStream.lenth=" + inputStream.toString().length());
            // The whole body is buffered in memory in 1024-byte reads, so Tools.readBitMap
            // receives a complete in-memory stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int j = 0;
            while ((j = inputStream.read(b, 0, b.length)) > 0)
              baos.write(b, 0, j);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            System.out.println("is.lenth=" + is.toString().length());
            Bitmap bm = Tools.readBitMap(is);
            return bm;
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }finally{
       	 if (inputStream!= null) {
	            try {
	            	inputStream.close();
	            } catch (IOException e) {
	                LogUtil.printStackTrace(e);
	            }
          }
       	 if (conn!= null) conn.disconnect();
       }
        return null;
    }

    /**
     * Same flow as setImage but against the strong-reference cache, so a hit can never have been
     * reclaimed.
     */
    public void setFocusImage(final String imageUrl) {
        if (imageCacheFocus.containsKey(imageUrl)) {

            Bitmap cachedImage = imageCacheFocus.get(imageUrl);
            if (cachedImage != null) {
                imageView.setImageBitmap(cachedImage);
                return;
            }
        }
        // The Handler binds to the calling thread's Looper, so these methods must be called from a
        // thread that has one, normally the UI thread, where handleMessage then runs.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // The view's tag must be set to an object whose string is the URL before the call;
                // a reply is applied only if the tag still names this URL, so a view reused for
                // another URL meanwhile is not overwritten by the old result.
                if (imageUrl.equals(imageView.getTag().toString())) {
                    if (msg.obj != null) {
                        Bitmap bm = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bm);
                    }
                }
            }
        };
        ImageThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
            @Override
            public void run() {

                // Rechecked on the worker because another queued task may have loaded the same URL
                // since the caller's check.
                if (imageCacheFocus.containsKey(imageUrl)) {

                    Bitmap cachedImage = imageCacheFocus.get(imageUrl);
                    if (cachedImage != null) {
                        handler.sendMessage(handler.obtainMessage(0, cachedImage));
                        return;
                    }
                }
                final Bitmap bitmap = loadBitmapFromUrl(imageUrl);
                if (bitmap != null) {
                    // 添加图片到缓存
                	imageCacheFocus.put(imageUrl, bitmap);
                }
                // A null bitmap is still posted; handleMessage ignores it, so the view keeps its
                // current image when loading fails.
                handler.sendMessage(handler.obtainMessage(0, bitmap));
            }
        });
    }

    public void setImage(final String imageUrl) {
        if (imageCache.containsKey(imageUrl)) {

            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            // A soft reference whose bitmap was reclaimed falls through to a fresh download, and
            // the new entry replaces the stale one.
            if (softReference.get() != null) {
                // 设置图片
                imageView.setImageBitmap(softReference.get());
                return;
            }
        }
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (imageUrl.equals(imageView.getTag().toString())) {
                    if (msg.obj != null) {
                        Bitmap bm = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bm);
                    }
                }
            }
        };
        ImageThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
            @Override
            public void run() {

                if (imageCache.containsKey(imageUrl)) {

                    SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
                    if (softReference.get() != null) {
                        handler.sendMessage(handler.obtainMessage(0, softReference.get()));
                        return;
                    }
                }
                final Bitmap bitmap = loadBitmapFromUrl(imageUrl);
                if (bitmap != null) {
                    // 添加图片到缓存
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                }
                handler.sendMessage(handler.obtainMessage(0, bitmap));
            }
        });
    }

    /**
     * 图片加载完成后callBack
     * 
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    public static void delKey() {
        // A sweep is queued only when the soft cache holds more than 200 entries and no sweep is
        // pending.
        if (imageCache != null && imageCache.size() > SWEEP_THRESHOLD && !isDeling) {
            isDeling = true;
            ImageThreadPoolWrap.getThreadPool().executeTask(new Police());

        }
    }

    /**
     * Submitted to the image pool as a task, so run executes on a pool thread; it removes each
     * entry whose soft reference has been cleared and leaves live bitmaps in place.
     */
    private static class Police extends Thread {
        @Override
        public void run() {
            try {
                if (imageCache != null && imageCache.size() > SWEEP_THRESHOLD) {
                    // ConcurrentHashMap's key enumeration is weakly consistent, so removing
                    // entries while iterating does not throw.
                    Enumeration<String> e = imageCache.keys();
                    while (e.hasMoreElements()) {
                        String url = e.nextElement();
                        if (url != null && imageCache.containsKey(url)) {
                            SoftReference<Bitmap> softReference = imageCache.get(url);
                            if (softReference != null && softReference.get() == null) {
                                imageCache.remove(url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
            } finally {
                // Reset in finally so later delKey calls can sweep again even if this pass failed.
                isDeling = false;
            }
        }
    }
}
