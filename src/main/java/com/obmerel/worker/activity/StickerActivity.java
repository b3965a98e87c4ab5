/*
 * Claims a sticker or uploads a sticker photo through a web page, depending on the static
 * entrystate (0 or 3) that the caller sets before starting the activity. initView POSTs the user
 * id, token and freef=1 to the matching page and exposes the activity to page scripts as
 * "buttonlistner". The page calls putstickerinfo or upstickerphoto, and these post messages to the
 * static StickerHandler. The photo path runs camera, then crop, then a background UpLoadIcon
 * upload, then a handler post of the returned URL. mImageUrl and cropUri carry state between the
 * camera and crop results, and Utils.stickerstate decides whether the back button may leave.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.util.EncodingUtils;

public class StickerActivity extends BaseActivity implements OnClickListener{
	
	private WebView mWeb ;
	private ImageView mBack;
	private Context mContext;
	protected View view;
	protected CustomProgressDialog mProgressDialog;
	
	/**
	 * Static and replaced on each onCreate; because it is built on the main thread, messages from
	 * the JavaScript bridge thread and from UpLoadIcon run their work on the UI thread.
	 */
	public static StickerHandler handler;
	private String erroruptip;
	/**
	 * Written by the upload thread just before it sends message 4, which reads it.
	 */
	public String mphotourl;
	private StringBuilder postData;
	/**
	 * Read in initView and tipback; 0 selects the free-claim page and 3 the photo page, while any
	 * other value leaves the title unset and the URL empty.
	 */
	public static int entrystate = 0;

	/**
	 * These three fields are set only after putstickerinfo's length checks pass, and message 0
	 * reads them when posting.
	 */
	private String mstickaddress = "";
	private String mstickmanifesto = "";
	private String mgiveupexplain = "";
	private String mpaytype = "";
	private Bitmap mphoto ;
	private String mImageUrl;
	/**
	 * The crop input URI, kept so that a non-OK crop result can still read an image from it.
	 */
	private Uri cropUri;
	/**
	 * Set by upLoadImageAndShow before the upload thread starts, then passed to Utils.upLoadImage.
	 */
	private String mUrlFile;
	private String mItemFile;
	private CustomDialog mCustomDialog16;
	private CustomDialog mCustomDialog18;
	private OnClickListener mDialoglistner16;
	private OnClickListener mDialoglistner18;
	
	
	/**
	 * Request codes: CROP marks the camera capture result, CROP_PICTURE the crop result.
	 */
	private final short CROP = 4;
	private final short CROP_PICTURE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitcker);

		// Created before initView so that page callbacks always find a handler to post to.
		handler = new StickerHandler();
		initView();

	}
	
	 //拍照
	private void takePhoto(){      
        // The capture file goes in the external cache when storage is mounted, else in the
        // internal cache, and is named with the current millisecond time plus ".jpg".
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String adir = null;  
        // Any exception here, such as a null external cache dir, leaves adir null so the internal
        // cache is used.
        try {  
            boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(Environment  
                    .getExternalStorageState());  
            if (isSDPresent) {  
                adir = this.getExternalCacheDir().getAbsolutePath();  
            }  
        } catch (Exception e) {    
        }     
        if (adir == null) {  
        	adir = this.getCacheDir().getAbsolutePath();  
        }  
        Uri uri = Uri.fromFile(new File(adir,  
                String.valueOf(System.currentTimeMillis()) + ".jpg"));  
        // Keeps the plain filesystem path, which onActivityResult later uses both for the capture
        // file and for the path+"t.jpg" copy.
        mImageUrl = uri.getPath();  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.worker.fileprovider", new File(mImageUrl));
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        this.startActivityForResult(openCameraIntent, CROP);
    }
	
	
	//这个方法是根据startactivity开启的activity后者系统内部activity的返回值来进行后续操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(RESULT_OK==resultCode){
			switch (requestCode) {
			case CROP:
				File tmpfile ;
				// If the camera returns a data URI, that image is saved as mImageUrl+"t.jpg" (for
				// example ".../123.jpg" becomes ".../123.jpgt.jpg"); otherwise the file the camera
				// wrote at mImageUrl is cropped.
				if (data != null && data.getData() != null) {
					data.getData();
					Bitmap stickbitmap = Utils.getBitmapFromUri(this, data.getData()) ;
					Utils.saveBitmap(mImageUrl+"t.jpg", stickbitmap);
					tmpfile = new File(mImageUrl+"t.jpg");
				}else {
					ILog.d("mImageUrl", mImageUrl);
					tmpfile = new File(mImageUrl);
				}

				Uri uri = Uri.fromFile(tmpfile);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.worker.fileprovider", tmpfile);
				}

				cropUri = uri ;
				//return-data 为true时,会直接返回bitmap数据;为false时，不会直接返回数据

				cropImage(uri, 320, 320, CROP_PICTURE);
				break;
			case CROP_PICTURE:
			{
				if (data != null) {

					// The temporary "t.jpg" copy is no longer needed once cropping returns.
					File file = new File(mImageUrl+"t.jpg");
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					Bundle extra = data.getExtras();
					if (extra != null) {
						// Because cropImage sets return-data, the cropped bitmap arrives in the
						// "data" extra; Utils.compress with 350 is applied before upload.
						mphoto = (Bitmap) extra.get("data");
						mphoto = Utils.compress(mphoto,350);
						upLoadImageAndShow(mphoto);
					}
				}
				break ;
			}
			default:
				break ;

			}
		}else {
			//结果不是 RESULT_OK 时，裁剪结果改从 cropUri 读取
			switch (requestCode) {
				case CROP_PICTURE:
				{
					// A cancelled crop does nothing; any other non-OK result reads the crop input
					// at cropUri and scales it with zoomBitmap to 350x350.
					if (RESULT_CANCELED != resultCode) {
						if (cropUri != null) {
							Bitmap bt = Utils.getBitmapFromUri(this, cropUri);
							File file = new File(mImageUrl+"t.jpg");
							if (file.exists() && file.isFile()) {
								file.delete();
							}
							Bitmap b = Utils.zoomBitmap(bt, 350, 350);
							if (null == b) {
								Utils.showLongToast("图片可能太小");
							}else {
								mphoto = b ;
								upLoadImageAndShow(mphoto);
							}
							// Cleared so that a later result cannot reuse the same source image.
							cropUri = null ;
						}

					}
					break ;
				}
				default:

					// Any non-OK result for another request, including a cancelled camera, shows
					// the camera-permission hint.
					Utils.showLongToast("如无法选择，请在应用“权限管理”中允许本应用的“相机”使用");
					break ;

			}

		}
	}


	/**
	 * Sets the upload target fields (here "wipicd" and "/shenhe/stickerphoto"), shows the progress
	 * dialog and runs UpLoadIcon on mThreadFactory with the mphoto field, not the photo argument.
	 */
	private void upLoadImageAndShow(Bitmap photo) {
		String dstr = "d" ;
		mUrlFile = "wipic"+dstr ;
		mItemFile = "/shenhe/stickerphoto" ;

		mProgressDialog.show("正在上传");
		mThreadFactory.execute(new UpLoadIcon(mphoto));
	}

	
	 /**
	  * Builds the system crop intent with a 1:1 aspect, the given output size and return-data
	  * true, so that the bitmap comes back in the result extras.
	  */
	 public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", outputX);
	        intent.putExtra("outputY", outputY);
	        intent.putExtra("outputFormat", "JPEG");
	        intent.putExtra("noFaceDetection", true);
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, requestCode);
	    }

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		if (entrystate==0) {
			setCusTitle("认领专属定制车贴");
		}else if (entrystate==3) {
			setCusTitle("拍照上传车贴升级双V认证");
		}
		
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
        mWeb = (WebView)findViewById(R.id.sticker_web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAppCacheEnabled(false);
        // Registers this activity under the script name "buttonlistner", so the page can call the
        // two @JavascriptInterface methods.
        mWeb.addJavascriptInterface(this, "buttonlistner");
        if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
		}
        // Stays visible until onPageFinished dismisses it.
        mProgressDialog.show("正在加载");
        mWeb.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.showToast("当前网络不可用");
            }
        	
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            //返回值是true的时候代表WebView不加载网页内容。
	            if (url.contains("http://www.sticker-portal.example")) {
	                Intent intent = new Intent();
	                intent.setAction("android.intent.action.VIEW");
	                Uri content_url = Uri.parse(url);
	                intent.setData(content_url);
	                startActivity(intent);
	                return true;
	            }
	            return false;
	        }
	        
	        @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	
                super.onPageStarted(view, url, favicon);
            }
	        
	        @Override
            public void onPageFinished(WebView view, String url) {
                //加载完成
	        	mProgressDialog.dismiss();
                
                super.onPageFinished(view, url);
            }
	        
         });
		
		String freef ;
		String weburl = "" ;
		if (entrystate == 0) {
			weburl = ConstantUtils.getFreeGetSticker();
		}else if (entrystate == 3) {
			weburl = ConstantUtils.getTakePhotoSticker();
		}
        
		freef = "1";
        postData = new StringBuilder();
		// The stored token goes through Utils.TonStrToStr before it is sent.
		String tostr = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
		tostr = Utils.TonStrToStr(tostr);

		// Produces a body like "wuid=<id>&token=<t>&freef=1" with no URL encoding, sent as UTF-8
		// bytes.
		postData.append("wuid=")
				.append(Utils.getShareString(FinalNameString.USER_ID_KEY))
				.append("&token=").append(tostr).append("&freef=")
				.append(freef);
        mWeb.postUrl(weburl, EncodingUtils.getBytes(postData.toString().trim(), "UTF-8"));
	}
	
	/**
	 * Called by the page on a non-UI thread. Checks run in order (address length 5 to 150, then
	 * manifesto length 5 to 60), and the first failure shows a toast and returns without storing
	 * anything; for example, a 4-character address stops at the first check. A paytype of "-1"
	 * shows a give-up confirmation, any other value the final-submit warning.
	 */
	@JavascriptInterface  
    public void putstickerinfo(String stickaddress, String stickmanifesto, String paytype) {  
		if (stickaddress.length() < 5) {
			Utils.showToast("收货地址文字太少啦");
			return ;
		}else if (stickaddress.length() > 150) {
			Utils.showToast("收货地址不能超过50字");
			return ;
		}else if (stickmanifesto.length() < 5) {
			Utils.showToast("服务宣言文字太少啦");
			return ;
		}else if (stickmanifesto.length() > 60) {
			Utils.showToast("服务宣言不能超过20字");
			return ;
		}

		mstickaddress = stickaddress ;
		mstickmanifesto = stickmanifesto ;
		mpaytype = paytype ;
		
		mCustomDialog18 = new CustomDialog(StickerActivity.this);
		mDialoglistner18 = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomDialog18.mBuilder.dismiss();
				switch (v.getId()) {

				// Only the ensure button triggers submission through message 0; every button
				// dismisses the dialog first.
				case R.id.custom_dialog_ensure:
				{		
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
					break;

				default:
					break;
				}
				
			}
			
		};
		if (mpaytype.equals("-1")) {
			mCustomDialog18.setContentCancel("是否放弃车贴认领？", mDialoglistner18, mDialoglistner18);
		}else {
			mCustomDialog18.setContentSure("所填内容提交后不得修改!\n请保证所填信息的正确性",mDialoglistner18, mDialoglistner18);
		}
       
    }  
	
	/**
	 * Posts message 3 so that the camera is started from the handler rather than the bridge
	 * thread.
	 */
	@JavascriptInterface  
    public void upstickerphoto() {  
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
    }  
	
	/**
	 * Decides whether back may leave. With entrystate 0 and stickerstate 0, or entrystate 3 and
	 * stickerstate 4 or 5, it shows a notice and stays; otherwise it calls toSuicide. Any other
	 * entrystate does nothing.
	 */
	private void tipback() {
		if (entrystate == 0) {
			if (Utils.stickerstate == 0) {
				
				mCustomDialog16 = new CustomDialog(StickerActivity.this);
				mDialoglistner16 = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCustomDialog16.mBuilder.dismiss();
						switch (v.getId()) {

						default:
							break;
						}
						
					}
					
				};
				mCustomDialog16.setContentOk("只有认领车贴后才可以接单哦",mDialoglistner16, mDialoglistner16);
			}else {
				toSuicide() ;
			}
			
		}else if (entrystate == 3) {
			if (Utils.stickerstate==5 || Utils.stickerstate ==4) {
				mCustomDialog16 = new CustomDialog(StickerActivity.this);
				mDialoglistner16 = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCustomDialog16.mBuilder.dismiss();
						switch (v.getId()) {
							
						default:
							break;
						}
						
					}
					
				};
				mCustomDialog16.setContentOk("只有拍照上传车贴照片后才可以接单哦",mDialoglistner16, mDialoglistner16);
			}else {
				toSuicide() ;
			}
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.base_title_back:
			tipback();
		break;
		
		default:
			break;
		}
	}
	
	/**
	 * The back key always goes to tipback and is consumed by returning true; other keys use the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
        switch (keyCode) {
        
        case KeyEvent.KEYCODE_BACK:
		    tipback() ;
		    break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
	}

	/**
	 * Runs off the UI thread. It JPEG-encodes the bitmap at quality 100 and uploads it with the
	 * user id, the converted token, mUrlFile and mItemFile, then reports the outcome to the
	 * handler.
	 */
	class UpLoadIcon implements Runnable {

		private Bitmap bitmap;

		public UpLoadIcon(Bitmap photo) {

			bitmap = photo;
		}

		@Override
		public void run() {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (bitmap != null) {
				if (baos != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					String tokenstr = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
					tokenstr = Utils.TonStrToStr(tokenstr) ;
					String upImageRes = Utils
							.upLoadImage(
									baos.toByteArray(),
									Utils.getShareString(FinalNameString.USER_ID_KEY),
									tokenstr, mUrlFile, mItemFile);
					// A response whose first nine characters contain "error" counts as failure,
					// and characters 8 to 60 become the tip for message 101; any other response is
					// taken whole as the photo URL.
					if (Utils.getsafesubstr(upImageRes, 0, 9)
							.contains("error")) {
						erroruptip = Utils.getsafesubstr(upImageRes, 8,60);
						Message errorMsg = new Message();
						errorMsg.what = 101;
						handler.sendMessage(errorMsg);
					} else {
						mphotourl = upImageRes;
						Message successMsg = new Message();
						successMsg.what = 4;
						handler.sendMessage(successMsg);
					}

				}

			} else {
				// A null bitmap reports failure through the same message 101 path.
				erroruptip = "图片无法读取";
				Message errorMsg = new Message();
				errorMsg.what = 101;
				handler.sendMessage(errorMsg);
			}
		}

	}

	/**
	 * Dispatches on msg.what: 0 submits the sticker info, 3 opens the camera, 4 submits the
	 * uploaded photo URL and 101 shows the upload error.
	 */
	public class StickerHandler extends Handler {
		public void handleMessage(Message msg) {
			
			if (msg.what==0) {
				mProgressDialog.show("正在提交");
				HttpResParams params = new HttpResParams();
				params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));    
				params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("address", mstickaddress);
				params.put("manifesto", mstickmanifesto);
				params.put("paytype", mpaytype);
				params.put("version", Utils.getVersion());
	
				// On success, "error" in the first nine characters shows the text from index 7;
				// "ok" sets stickerstate to 1, shows the text from index 2 and finishes the
				// activity; any other reply only dismisses the dialog.
				mHttpUtil.post(ConstantUtils.getStickerData(), params,new StringHttpResListener() {
	
					@Override
					public void onStart() {
					}
	
					@Override
					public void onFinish() {
						mProgressDialog.dismiss() ;
					}
	
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						mProgressDialog.dismiss() ;
						Utils.showToast("网络异常，请稍后再试") ;
				}
	
					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.dismiss();
						ILog.d("onSuccess", content);
						if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
							Utils.getsafesubstr(content, 7,content.length());
							Utils.showLongToast(Utils.getsafesubstr(content,7, 50));
						} else if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.stickerstate = 1 ;
							Utils.showLongToast(Utils.getsafesubstr(content,2, 50));
							toSuicide() ;
						}
				}
				});
			}else if (msg.what == 3) {
				takePhoto();
			}else if (msg.what == 4) {
				mProgressDialog.dismiss();
				HttpResParams params = new HttpResParams();
				params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));    
				params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("photourl", mphotourl);
				params.put("version", Utils.getVersion());
	
				// Sends the URL from UpLoadIcon with the raw stored token, then handles the reply
				// like message 0.
				mHttpUtil.post(ConstantUtils.getStickerData(), params,new StringHttpResListener() {
	
					@Override
					public void onStart() {
						mProgressDialog.show("正在提交");
					}
	
					@Override
					public void onFinish() {
						mProgressDialog.dismiss() ;
					}
	
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						mProgressDialog.dismiss() ;
						Utils.showToast("网络异常，请稍后再试") ;
				}
	
					@Override
					public void onSuccess(int statusCode, String content) {
						mProgressDialog.dismiss();
						ILog.d("onSuccess", content);
						// Only "error21" counts as an error here; "ok" sets stickerstate to 2,
						// which lets tipback leave freely, and then finishes the activity.
						if (Utils.getsafesubstr(content, 0, 9).contains("error21")) {
							Utils.getsafesubstr(content, 7,content.length());
							Utils.showLongToast(Utils.getsafesubstr(content,7, 50));
						} else if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.stickerstate = 2 ;
							Utils.showLongToast(Utils.getsafesubstr(content,2, 50));
							toSuicide() ;
						}
				}
				});
			}else if (msg.what == 101) {
				mProgressDialog.dismiss();
				// Shows the erroruptip text set by UpLoadIcon, which is either part of the server
				// reply or the unreadable-image notice.
				Utils.showLongToast("图片设置失败，请重新选择（错误码：" + erroruptip + "）");
			}
				
		}
	}
}
