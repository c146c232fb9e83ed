package com.alderel.recharegeable.market.ImageManager.Worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.alderel.recharegeable.market.ImageManager.Cache.ImageCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A simple subclass of {@link BitmapResizer} that fetches and resizes images
 * fetched from a URL.
 */
public class ImageFetcher extends BitmapResizer{	   
	private static final String TAG = "ImageFetcher";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Prefix put in front of any URL that does not start with "http".
	 */
	public static String imageUrl = "";
	/**
	 * Static counters, shared by all instances and used only for logging.
	 */
	private static int httpCacheHit = 0;
	private static int networkSmallFileHit = 0;
	private static int networkLargeFileHit = 0;
	private static int networkLargeFileHitFailed = 0;
	
    /**
     * Initialize providing a target image width and height.
     * 
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /**
     * Initialize providing a single target image size (used for both width
     * and height);
     * 
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * dummy constructor
     * @param context
     */
    public ImageFetcher(Context context) {
    	super(context, -1, -1);
	}

    
    
    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background thread.
     * 
     * @param data
     *            The data to load the bitmap, in this case, a regular http URL
     * @return The downloaded and resized bitmap
     */
    private Bitmap processBitmap(String data) {
    	Log.d(TAG, "processBitmap - " + data);
    	final String key = BitmapIDFactory.idMaker(data);

        Bitmap bitmap = null;
    	
        /**
         * try Http DiskCache */
        ImageCache ic = mBitmapCache;
        if (ic!=null) {
        	// First tries a file already in the HTTP disk cache, decoded to the target size.
        	bitmap = decodeSampledBitmapFromFile(mScaleMode, ic.getFilePathFromHttpCache(key), mImageWidth, mImageHeight);
		}
    	
        if ( bitmap == null ) {
        	/**
        	 * httpCache Miss, download into the http cache */
        	Log.d(TAG, "processBitmap, not found in http cache, downloading...");
        	
        	// output stream into the http cache
        	final FileOutputStream fos = ic != null ? ic.add(data) : null;
        	
        	// With no cache stream nothing is downloaded, and null is returned.
        	if( fos != null) {
				DownloadResult result= downloadUrlToStream(data, fos);
				
				// The file must be complete and closed before it is decoded by path below.
				try {
        			fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
        		// Small downloads come back already decoded. Larger ones have to be read back from
        		// the cached file.
        		if( result.success ) {
        			if( result.bitmap != null ) {
        				// remember the bitmap http cache missed
            			bitmap = result.bitmap;
            			networkSmallFileHit++;
            			Log.d(TAG, "network Small File Hit: "+networkSmallFileHit);
            		}else {
            			// after downloadUrlToStream(), the stream(fos) has been flushed, is finished
            			bitmap = decodeSampledBitmapFromFile(mScaleMode, ic.getFilePathFromHttpCache(key), mImageWidth, mImageHeight);
						if( bitmap != null ) {
							networkLargeFileHit++;
	            			Log.d(TAG, "network Large File Hit: "+networkLargeFileHit);
						}else {
							networkLargeFileHitFailed++;
	            			Log.e(TAG, "network Large File Hit Failed: "+networkLargeFileHitFailed);
						}
            		}
				}else {
					// if download failed, delete the file
        			ic.delete(data);
				}
        	}
		}else {
        	httpCacheHit++;
        	Log.d(TAG, "Http cache hit: "+httpCacheHit);
		}        
    	
        return bitmap;
    }
    

	/** 
	 * @see com.alderel.recharegeable.market.ImageManager.Worker.BitmapAsync#processBitmap(java.lang.Object)
	 */
	@Override
	public Bitmap processBitmap(Object data) {
		// String.valueOf turns a null key into the string "null".
		return this.processBitmap(String.valueOf(data));
	}

    /**
     * Downloads the url into the given stream; small images are also decoded
     * directly from the downloaded data.
     */
    public DownloadResult downloadUrlToStream(String urlString, OutputStream outputStream) {
    	long begin = System.currentTimeMillis();
        disableConnectionReuseIfNecessary();
        
        if (!urlString.startsWith("http")) {
			urlString = imageUrl+urlString;		
		}
        
        Log.d(TAG, "downloading : "+urlString);
        
        DownloadResult result = new DownloadResult();

        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            
            int length = 0;
            
            // reset() only works if no more than IO_BUFFER_SIZE bytes have been read since this
            // mark.
            in.mark(IO_BUFFER_SIZE);	//set a mark here for resetting the stream
            
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            
            int total = 0, bytesOver16K = 0;
            
            /* 
             * downloading flow
             */
            while ((length = in.read()) != -1) {
                out.write(length);
                total ++;
                if( total > IO_BUFFER_SIZE*2 ) {
                	bytesOver16K ++;
                }
            }
            // Set only after the whole body has been copied and flushed. Any IOException leaves it
            // false.
            out.flush();
            result.success = true;
            
            gamecenterLogExt("下载图片|"+total+"|"+(System.currentTimeMillis()-begin));

			// For example, a 5000-byte image stays within the mark limit, so reset rewinds it and
			// it is decoded from memory. A 20000-byte image does not, so bitmap stays null and the
			// caller decodes the file instead.
			if( total <= IO_BUFFER_SIZE ) {
				// small file, not over 8192: still inside the marked buffer, decode from the stream
				in.reset();
    			result.bitmap = decodeSampledBitmapFromStream(mScaleMode, in, mImageWidth, mImageHeight);
			}
            
        } catch (IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
            gamecenterLogExt("下载图片|失败|"+(System.currentTimeMillis()-begin));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                // Closing out also closes outputStream, before the caller's own flush and close.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            } catch (final Exception e ) {
            }
        }
        
        return result;
    }
    
    /** No-op logging hook. */
    public static void gamecenterLogExt( String outPut ) {
    }
    /**
     * Disables HTTP keep-alive on releases before Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        // Sets a process-wide system property, so it affects every HttpURLConnection in the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * success means the whole body was copied. bitmap is set only for bodies of at most
     * IO_BUFFER_SIZE bytes.
     */
    private class DownloadResult {
    	boolean success = false;
    	Bitmap bitmap = null;
    }
}
