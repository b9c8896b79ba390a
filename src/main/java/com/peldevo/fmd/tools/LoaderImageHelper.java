/*
 * Loads Drawables for list positions from three tiers in order: a memory cache of soft references,
 * an image file in the image directory when the SD card is present, and finally a download that is
 * decoded to a requested size and saved to that directory. Disk reads and downloads run on a fixed
 * pool of five threads, and results come back through Handlers bound to the Looper of the thread
 * that built each Handler, so listener callbacks run on that thread. The loadImage(Integer, ...)
 * entry point starts its own thread, which blocks while lock() is in effect and, after unlock(),
 * only loads positions inside the window set by setLoadLimit unless restore() was called. The
 * cache map and the in-flight urls set are shared by every load method, and the loadImage path
 * also shares a single listener field.
 */
package com.peldevo.fmd.tools;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LoaderImageHelper {
    /**
     * Monitor that loader threads wait on while mAllowLoad is false; unlock() notifies it.
     */
    private  Object lock = new Object();
    /**
     * Read by loader threads outside the monitor, so volatile makes a change made by lock(),
     * unlock() or restore() visible to them.
     */
    private volatile boolean mAllowLoad = true;
    /**
     * True until lock() is called, and true again after restore(); while it is true the position
     * window is ignored and every request loads.
     */
    private boolean firstLoad = true;
    /**
     * Inclusive position window used after lock(): with 3 and 8, positions 3 through 8 load and
     * position 9 is dropped with no callback.
     */
    private int mStartLoadLimit = 0;
    private int mStopLoadLimit = 0;
    /**
     * Listener read by mSuccessHandler and mErrorHandler; each loadImage(String, ...) call
     * overwrites it, so results still pending from earlier calls are delivered to the newest
     * listener.
     */
    OnImageLoadListener mImageLoadListener;
    /**
     * Soft references let the garbage collector reclaim Drawables under memory pressure; keys are
     * the file path a Drawable was read from or saved to, or the url when saving gave no path.
     */
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * Urls being loaded; only startService with two positions reads it, to refuse a url already in
     * the set.
     */
    private Set<String> urls = Collections.synchronizedSet(new HashSet<String>());
    private static final int POOL_SIZE = 5;
    /**
     * Runs the disk reads and downloads, at most five at once, with the rest queued.
     */
    private ExecutorService executorService;
    /**
     * Only the most recent Callable submitted through runInPool, which is the only one cancelPool
     * can reach.
     */
    private Future<String> future;
    private String tag;

    /**
     * Must run on a thread with a Looper, because the Handler fields are created during
     * construction and a Handler built with no arguments binds to the current thread's Looper.
     */
    public LoaderImageHelper(String msg){
        tag = msg;
        executorService = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * A window whose start exceeds its stop is ignored and the previous window stays, so
     * setLoadLimit(8, 3) changes nothing.
     */
    public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
        if (startLoadLimit <= stopLoadLimit) {
            mStartLoadLimit = startLoadLimit;
            mStopLoadLimit = stopLoadLimit;
        }
    }

    /**
     * Re-enables loading and returns to first-load mode, so later requests load whatever their
     * position; it wakes no waiting thread, which only unlock() does.
     */
    public void restore() {
        mAllowLoad = true;
        firstLoad = true;
    }

    /**
     * Pauses loaders started by loadImage(Integer, ...): new ones wait on lock, and leaving
     * first-load mode means that once resumed only positions inside the window load.
     */
    public void lock() {
        mAllowLoad = false;
        firstLoad = false;
    }

    /**
     * Resumes loading and wakes every thread waiting on lock; firstLoad stays as lock() left it.
     */
    public void unlock() {
        mAllowLoad = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Starts a new thread per call rather than using the pool, always asking for size 800. The
     * position must not be null, because comparing it with the window unboxes it.
     */
    public void loadImage(Integer position, final String mImageUrl, final OnImageLoadListener listener) {
        new Thread(new Runnable() {
                @Override
                public void run() {
                    // The wait sits inside synchronized (lock) because Object.wait needs the
                    // monitor; an interrupt just ends the wait, and the flag checks below decide
                    // whether to load.
                    synchronized (lock) {
                        if (!mAllowLoad) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (mAllowLoad && firstLoad) {
                        loadImage(mImageUrl, 800, position, listener);
                    }
                    LKLog.i("mAllowLoad is " + mAllowLoad + " mStartLoadLimit is " + mStartLoadLimit + " mStopLoadLimit is " + mStopLoadLimit);
                    // After lock(), only positions inside the inclusive window load; any other
                    // request ends here without a callback to the listener.
                    if (mAllowLoad && !firstLoad && position <= mStopLoadLimit && position >= mStartLoadLimit) {
                        loadImage(mImageUrl, 800, position, listener);
                    }
                }
            }).start();
    }

    /**
     * Returns null when the key has no entry or its Drawable has been reclaimed; the key must
     * match how a load stored it, usually a file path.
     */
    public Drawable getImageCacheDrawable(String url) {
        Drawable drawable = null;
        SoftReference<Drawable> softReference = imageCache.get(url);
        if (softReference != null) {
            drawable = softReference.get();
        }
        return  drawable;
    }

    public void runInPool(Runnable cmd) {
        executorService.execute(cmd);
    }

    /**
     * Replaces the stored future, so an earlier Callable can no longer be cancelled through
     * cancelPool.
     */
    public void runInPool(Callable<String> cmd) {
        future = executorService.submit(cmd);
    }

    /**
     * cancel(true) interrupts the task if it is already running, and the logged result is false
     * when it had already finished or been cancelled; work submitted as a Runnable is out of its
     * reach.
     */
    public void cancelPool() {
        if (future != null) {
            boolean cancelResult = future.cancel(true);
            LKLog.i("cancelPool is " + cancelResult);
        }
    }

    /**
     * Queued and running tasks still finish, but the pool rejects later submissions, so a later
     * load call throws RejectedExecutionException from runInPool.
     */
    public void shutdownPool() {
        executorService.shutdown();
    }

    /**
     * Replaces the shared listener before anything else, even when the url is empty. Results go
     * through mSuccessHandler and mErrorHandler, built at construction, so this method can be
     * called from the plain thread started by loadImage(Integer, ...).
     */
    public void loadImage(final String url, final int requiredSize, final int position, final OnImageLoadListener onImageLoadListener) {
        mImageLoadListener = onImageLoadListener;
        if(url == null || "".equals(url)) {
            return;
        }
        // Added before loading; mSuccessHandler later removes the delivered path, and nothing here
        // removes the url on error.
        urls.add(url);
        try {
            final SoftReference<Drawable> softReference = imageCache.get(url);
            final String imageDirectory = ViewUtil.getImageDirectory();
            String imageName;
            // A url inside the image directory is already a local file and keeps its name; any
            // other gets the size as a prefix, so if getImageName gave "a.jpg" at size 800 the
            // name would be "800a.jpg".
            if (url.indexOf(imageDirectory) != -1) {
                imageName = ViewUtil.getImageName(url);
            } else {
                imageName = requiredSize + ViewUtil.getImageName(url);
            }
            String binName;
            // A name that already contains ".bin" anywhere is used as is; otherwise the suffix is
            // appended, giving "800a.jpg.bin" for the example above.
            if (imageName.indexOf(".bin") != -1) {
                binName = imageName;
            } else {
                binName = imageName + ".bin";
            }
            // On a memory hit the result is still posted through mSuccessHandler, so the callback
            // runs on the handler's Looper thread and never inside this call.
            if (softReference != null && softReference.get() != null) {
                final Drawable drawable = softReference.get();
                // Reports the requested url as the path, so mSuccessHandler removes exactly this
                // url from urls.
                final Message message = mSuccessHandler.obtainMessage(0, new ImageResult(drawable, url, position));
                mSuccessHandler.sendMessage(message);
            } else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDirectory + binName)) {
                final String s = binName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        String path = imageDirectory + s;
                        Drawable drawable = null;
                        try {
                            drawable = BitmapDrawable.createFromPath(path);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (drawable != null) {
                            // Cached under the file path rather than the requested url, so a later
                            // call with the same remote url misses the memory tier and reads the
                            // file again.
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = mSuccessHandler.obtainMessage(0, new ImageResult(drawable, path, position));
                            mSuccessHandler.sendMessage(message);
                        } else {
                            // Error results carry the requested url and the position so onError
                            // can report both.
                            Message message = mErrorHandler.obtainMessage(0, new ImageResult(drawable, url, position));
                            mErrorHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                LKLog.i("loadImageFromUrl");
                final String s = imageName;
                // Download: submitted as a Callable, so cancelPool can cancel it while it is the
                // latest such submission; the returned string is not read here.
                runInPool(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        Drawable drawable = loadImageFromUrl(url, requiredSize);
                        if (drawable != null) {
                            String path = null;
                            // Without an SD card, or when saving returns null, the Drawable is
                            // cached and reported under the url instead of a file path.
                            if (ViewUtil.isSdCardExist()) {
                                path = ViewUtil.saveImageFile(imageDirectory, BitmapUtil.drawableToBitmap(drawable), s);
                            }
                            if (path == null) {
                                path = url;
                            }
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            // Reports the saved path, which mSuccessHandler removes from urls;
                            // when it differs from the requested url, that url stays in the set.
                            Message message = mSuccessHandler.obtainMessage(0, new ImageResult(drawable, path, position));
                            mSuccessHandler.sendMessage(message);
                        } else {
                            Message message = mErrorHandler.obtainMessage(0, new ImageResult(drawable, url, position));
                            mErrorHandler.sendMessage(message);
                        }
                        return "true";
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            // Only catches an OutOfMemoryError raised on the calling thread while choosing a tier
            // or posting; the pooled tasks run outside this try.
            error.printStackTrace();
        }
    }

    /**
     * Like loadImage(String, ...) but reports to the given listener through Handlers built on each
     * call, so the caller needs a Looper thread. It neither records nor checks the url in urls,
     * and callbacks take the position from the arguments rather than the message.
     */
    public void startService(final String url, final int requiredSize, final int position, final OnImageLoadListener onImageLoadListener) {
        try {
            if (url == null || "".equals(url)) {
                return;
            }
            final Handler sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (onImageLoadListener != null) {
                        ImageResult result = (ImageResult) msg.obj;
                        onImageLoadListener.onImageLoad(result.drawable, result.path, position);
                    }
                }
            };

            final Handler eHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Error messages carry the url as a plain string, so toString returns it
                    // unchanged.
                    String result = msg.obj.toString();
                    if (onImageLoadListener != null) {
                        onImageLoadListener.onError(result, position);
                    }
                }
            };

            final SoftReference<Drawable> softReference = imageCache.get(url);
            final String imageDirectory = ViewUtil.getImageDirectory();
            String imageName;
            if (url.indexOf(imageDirectory) != -1) {
                imageName = ViewUtil.getImageName(url);
            } else {
                imageName = requiredSize + ViewUtil.getImageName(url);
            }
            if (softReference != null && softReference.get() != null) {
                final Drawable drawable = softReference.get();
                final Message message = sHandler.obtainMessage(0, new ImageResult(drawable, url));
                sHandler.sendMessage(message);
            } else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDirectory + imageName)) {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        String path = imageDirectory + s;
                        Drawable drawable = null;
                        try {
                            drawable = BitmapDrawable.createFromPath(path);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (drawable != null) {
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                final String s = imageName;
                // Submitted as a Runnable, so cancelPool cannot cancel this download.
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = loadImageFromUrl(url, requiredSize);
                        if (drawable != null) {
                            String path = null;
                            if (ViewUtil.isSdCardExist()) {
                                path = ViewUtil.saveImageFile(imageDirectory, BitmapUtil.drawableToBitmap(drawable), s);
                            }
                            if (path == null) {
                                path = url;
                            }
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Records the url in urls but never checks it, so repeated calls all load. Handlers are built
     * per call, so the caller needs a Looper thread.
     */
    public void startSynchronizedService(final String url, final int requiredSize, final int position, final OnImageLoadListener onImageLoadListener) {
        if (url == null || "".equals(url)) {
            return;
        }
        urls.add(url);
        try {
            final Handler sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (onImageLoadListener != null) {
                        ImageResult result = (ImageResult) msg.obj;
                        // Removes the requested url rather than the delivered path, and only when
                        // a listener exists; the error handler leaves the url in the set.
                        urls.remove(url);
                        onImageLoadListener.onImageLoad(result.drawable, result.path, position);
                    }
                }
            };

            final Handler eHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String result = msg.obj.toString();
                    if (onImageLoadListener != null) {
                        onImageLoadListener.onError(result, position);
                    }
                }
            };

            final SoftReference<Drawable> softReference = imageCache.get(url);
            final String imageDirectory = ViewUtil.getImageDirectory();
            String imageName;
            if (url.indexOf(imageDirectory) != -1) {
                // 当图片本身在本地，不重复生成
                imageName = ViewUtil.getImageName(url);
            } else {
                imageName = requiredSize + ViewUtil.getImageName(url);
            }

            if (softReference != null && softReference.get() != null) {
                final Drawable drawable = softReference.get();
                final Message message = sHandler.obtainMessage(0, new ImageResult(drawable, url));
                sHandler.sendMessage(message);
            } else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDirectory + imageName + ".bin")) {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        String path = imageDirectory + s + ".bin";
                        Drawable drawable = null;
                        try {
                            drawable = BitmapDrawable.createFromPath(path);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (drawable != null) {
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = loadImageFromUrl(url, requiredSize);
                        if (drawable != null) {
                            String path = null;
                            if (ViewUtil.isSdCardExist()) {
                                path = ViewUtil.saveImageFile(imageDirectory, BitmapUtil.drawableToBitmap(drawable), s);
                            }
                            if (path == null) {
                                path = url;
                            }
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Same three tiers as startService with one position, but reports two positions, taken from
     * the arguments, to an OnHierarchyImageLoadListener; urls is neither read nor written.
     */
    public void startSynchronizedService(final String url, final int requiredSize, final int position1, final int position2, final OnHierarchyImageLoadListener onHierarchyImageLoadListener) {
        try {
            if (url == null || "".equals(url)) {
                return;
            }
            final Handler sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (onHierarchyImageLoadListener != null) {
                        ImageResult result = (ImageResult) msg.obj;
                        onHierarchyImageLoadListener.onImageLoad(result.drawable, result.path, position1, position2);
                    }
                }
            };

            final Handler eHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String result = msg.obj.toString();
                    if (onHierarchyImageLoadListener != null) {
                        onHierarchyImageLoadListener.onError(result, position1, position2);
                    }
                }
            };

            final SoftReference<Drawable> softReference = imageCache.get(url);
            final String imageDirectory = ViewUtil.getImageDirectory();
            String imageName;
            if (url.indexOf(imageDirectory) != -1) {
                imageName = ViewUtil.getImageName(url);
            } else {
                imageName = requiredSize + ViewUtil.getImageName(url);
            }

            if (softReference != null && softReference.get() != null) {
                final Drawable drawable = softReference.get();
                final Message message = sHandler.obtainMessage(0, new ImageResult(drawable, url));
                sHandler.sendMessage(message);
            } else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDirectory + imageName)) {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        String path = imageDirectory + s;
                        Drawable drawable = null;
                        try {
                            drawable = BitmapDrawable.createFromPath(path);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (drawable != null) {
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = loadImageFromUrl(url, requiredSize);
                        if (drawable != null) {
                            String path = null;
                            if (ViewUtil.isSdCardExist()) {
                                path = ViewUtil.saveImageFile(imageDirectory, BitmapUtil.drawableToBitmap(drawable), s);
                            }
                            if (path == null) {
                                path = url;
                            }
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Refuses a url already in urls, so while a load for it is pending, further calls return with
     * no callback at all.
     */
    public void startService(final String url, final int requiredSize, final int position1, final int position2, final OnHierarchyImageLoadListener onHierarchyImageLoadListener) {
        if(url == null || "".equals(url) || urls.contains(url)) {
            return;
        }
        urls.add(url);
        try {
            final Handler sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (onHierarchyImageLoadListener != null) {
                        ImageResult result = (ImageResult) msg.obj;
                        // The url is removed when the success handler runs with a listener, and
                        // by the error handler, so a failed url can be asked for again.
                        urls.remove(url);
                        onHierarchyImageLoadListener.onImageLoad(result.drawable, result.path, position1, position2);
                    }
                }
            };

            final Handler eHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String result = msg.obj.toString();
                    // Released before the listener check, so a failed url is freed even when no
                    // listener was given.
                    urls.remove(url);
                    if (onHierarchyImageLoadListener != null) {
                        onHierarchyImageLoadListener.onError(result, position1, position2);
                    }
                }
            };

            final SoftReference<Drawable> softReference = imageCache.get(url);
            final String imageDirectory = ViewUtil.getImageDirectory();
            String imageName;
            if (url.indexOf(imageDirectory) != -1) {
                imageName = ViewUtil.getImageName(url);
            } else {
                imageName = requiredSize + ViewUtil.getImageName(url);
            }

            // A memory hit also goes through sHandler, which frees the url in urls before calling
            // the listener.
            if (softReference != null && softReference.get() != null) {
                final Drawable drawable = softReference.get();
                final Message message = sHandler.obtainMessage(0, new ImageResult(drawable, url));
                sHandler.sendMessage(message);
            } else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDirectory + imageName)) {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        String path = imageDirectory + s;
                        Drawable drawable = null;
                        try {
                            drawable = BitmapDrawable.createFromPath(path);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        if (drawable != null) {
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                final String s = imageName;
                runInPool(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = loadImageFromUrl(url, requiredSize);
                        if (drawable != null) {
                            String path = null;
                            if (ViewUtil.isSdCardExist()) {
                                path = ViewUtil.saveImageFile(imageDirectory, BitmapUtil.drawableToBitmap(drawable), s);
                            }
                            if (path == null) {
                                path = url;
                            }
                            imageCache.put(path, new SoftReference<Drawable>(drawable));
                            Message message = sHandler.obtainMessage(0, new ImageResult(drawable, path));
                            sHandler.sendMessage(message);
                        } else {
                            Message message = eHandler.obtainMessage(0, url);
                            eHandler.sendMessage(message);
                        }
                    }
                });
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns null on any Throwable, such as a malformed url, a network failure or an
     * OutOfMemoryError while decoding, and a null from decodeImage passes straight through; the
     * finally closes the stream in every case.
     */
    private Drawable loadImageFromUrl(String url, int requiredSize) {
        Drawable drawable;
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            byte[] bytes = getBytes(is);
            drawable = BitmapUtil.decodeImage(bytes, requiredSize);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Reads the whole stream into memory in chunks of at most 1024 bytes until read returns -1; a
     * 2500-byte stream might take reads of 1024, 1024 and 452 before the -1. The caller keeps the
     * stream and closes it.
     */
    private byte[] getBytes(InputStream is) throws IOException {
        byte b[];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            b = new byte[1024];
            while (true) {
                int len = is.read(b, 0, 1024);
                if (len == -1) {
                    break;
                }
                baos.write(b, 0, len);
                baos.flush();
            }
            b = baos.toByteArray();
        } finally {
            baos.close();
        }
        return b;
    }

    /**
     * Created during construction on that thread's Looper; reads mImageLoadListener at delivery
     * time and removes the delivered path from urls only when a listener is set.
     */
    final Handler mSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mImageLoadListener != null) {
                ImageResult result = (ImageResult) msg.obj;
                String url = result.path;
                int pos = result.pos;
                urls.remove(url);
                mImageLoadListener.onImageLoad(result.drawable, result.path, pos);
            }
        }
    };

    /**
     * Reports the url and position from the message; unlike mSuccessHandler it leaves urls
     * untouched.
     */
    final Handler mErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageResult result = (ImageResult) msg.obj;
            String url = result.path;
            int pos = result.pos;
            if (mImageLoadListener != null) {
                mImageLoadListener.onError(url, pos);
            }
        }
    };

    /**
     * On success the url argument is the file path the Drawable was read from or saved to, or the
     * requested url for a memory hit or when no path was saved.
     */
    public interface OnImageLoadListener {
        void onImageLoad(Drawable aBitmap, String url, int position);
        void onError(String url, int position);
    }

    /**
     * Same callbacks as OnImageLoadListener, with both positions passed back unchanged from the
     * request.
     */
    public interface OnHierarchyImageLoadListener {
        void onImageLoad(Drawable aBitmap, String url, int position1, int position2);
        void onError(String url, int position1, int position2);
    }

    /**
     * Payload passed from worker threads to the handlers; the two-argument form leaves pos at 0
     * and is only used by the per-call handlers, which take positions from their own arguments.
     */
    class ImageResult {
        public Drawable drawable = null;
        public String path = null;
        public int pos;
        public ImageResult(Drawable drawable, String path){
            this.drawable = drawable;
            this.path = path;
        }

        public ImageResult(Drawable drawable, String path, int pos){
            this.drawable = drawable;
            this.path = path;
            this.pos = pos;
        }
    }
}
