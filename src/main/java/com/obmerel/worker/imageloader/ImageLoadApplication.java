/*
 * Configures the Universal Image Loader singleton and loads remote images into ImageView widgets,
 * with a fallback drawable. The constructor must run before any download, because it initializes
 * the loader the other methods use. downLoadImage splits a URL at '?' into an address and a query
 * that serves as the download sign. downLoadNetImage passes that sign to ImageLoadSign, then
 * starts an asynchronous display whose listener puts either the bitmap or the fallback resource
 * into the view.
 */
package com.obmerel.worker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.obmerel.worker.R;
import com.obmerel.worker.utils.ILog;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadApplication {
	private Context context;
	private ImageLoader imageLoader;
	public ImageLoadApplication(Context context){
		this.context=context;
        // Loader work runs two steps below normal thread priority. The memory cache keeps one size
        // per image, disk cache files are named by the MD5 hash of the URI, and the newest queued
        // request is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new ImageLoadSign.SignedDownloader(context))
                .build();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);
        mDisplayImage();
	}
	/**
	 * Builds new options on each call: the timg drawable for an empty URI or a failure, a 1000 ms
	 * delay before loading, memory and disk caching, power-of-two downsampling and ARGB_8888
	 * bitmaps. new Handler() binds to the calling thread's Looper, so the caller must be on a
	 * thread that has one, such as the main thread.
	 */
	public static DisplayImageOptions mDisplayImage(){
       DisplayImageOptions options = new DisplayImageOptions.Builder()
      .showImageForEmptyUri(R.drawable.timg)
      .showImageOnFail(R.drawable.timg)
      .resetViewBeforeLoading(false)
      .delayBeforeLoading(1000)
      .cacheInMemory(true)
      .cacheOnDisc(true)
      .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
      .bitmapConfig(Bitmap.Config.ARGB_8888)
      .displayer(new SimpleBitmapDisplayer())
      .handler(new Handler())
      .build();
       return options;
	}
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	public void downLoadImage(ImageView aicon,String url,int resId ) {
		if(url!=null&&url.length()>0){
		String [] urlpath=url.split("\\?");
		if( urlpath.length==2&&urlpath[0].length()>0){
		ILog.e("picurl", urlpath[0]+urlpath[1]);
		downLoadNetImage( aicon, urlpath[0], urlpath[1], resId);
		}else if(urlpath.length==1&&urlpath[0].length()>0){
			ILog.e("picurl", urlpath[0]);
			downLoadNetImage( aicon, urlpath[0], "", resId);
		}else{
			aicon.setImageResource(resId);
		}
		}else{
			aicon.setImageResource(resId);
		}
	}
	public void downLoadNetImage(final ImageView aicon,String url,String sign,final int resId) {
		if(url==null){
			if(resId>0){
		         aicon.setImageResource(resId);
			}
		}else{
		try {
			// A null sign throws NullPointerException here, and the catch below turns that into
			// the fallback resource.
			if(sign.length()>0){
				ImageLoadSign.setSIGN(sign);
			}else{
				ImageLoadSign.setSIGN("");
			}
		imageLoader.displayImage(url, aicon, mDisplayImage(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "开始下载");
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				ILog.e("ImageLoadingListener", "下载失败");
				if(resId>0){
			         aicon.setImageResource(resId);
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ILog.e("ImageLoadingListener", "完成下载");
				aicon.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "取消下载");
			}
		});
		} catch (Exception e) {
			if(resId>0){
		         aicon.setImageResource(resId);
			}
			ILog.e("ImageLoadingListener", "下载错误");
		}
		}
	}
}
