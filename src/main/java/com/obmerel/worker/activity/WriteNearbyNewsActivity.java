/*
 * Lets the user write a post with a title, body text and up to five pictures, then sends it to the
 * news-commit endpoint. The static isjob picks the mode: 2 is a question, 1 is a recruitment
 * notice, and any other value is a plain post. The mode sets the screen title, the hints and the
 * shared-preference keys that hold the unsent draft. Pictures come from the camera or the gallery
 * through onActivityResult and are compressed. UpLoadNewsImage then uploads each one on
 * mThreadFactory, fills the first free of five URL/bitmap slots and reports to the UI thread
 * through MyHandler with what 1101 or 1102. Submitting encrypts the text fields and joins the slot
 * URLs; an ok reply clears the draft and closes the screen.
 */
package com.obmerel.worker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.impl.NearbyAskNews;
import com.obmerel.worker.bean.NearbyNewsBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写新鲜事
 */
public  class WriteNearbyNewsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Mode read by initView, onClick, savetext and toSubmitNews. It is static, so a caller must
	 * set it before this activity starts, and the value outlives the activity.
	 */
	public static int isjob=0;
	private TextView mSubmit;
	private EditText mTitleEdit;
	private EditText mContentEdit;
	private ImageView mBack;

	  private ImageView            mImageViewAdd;
	    private RelativeLayout mImageLy1;
	    private RelativeLayout mImageLy2;
	    private RelativeLayout mImageLy3;
	    private RelativeLayout mImageLy4;
	    private RelativeLayout mImageLy5;
	    private RelativeLayout       mImageLyAdd;
	    private ImageView               mImageView1;
	    private ImageView               mImageView2;
	    private ImageView               mImageView3;
	    private ImageView               mImageView4;
	    private ImageView               mImageView5;
	/**
	 * Latest picture, decoded and compressed in onActivityResult, then handed to a new
	 * UpLoadNewsImage.
	 */
	private Bitmap                  mphoto;

	    /**
	     * Bitmap for slot 1, paired with mImageUrl1. The upload worker sets both together and the
	     * matching cancel button clears both together.
	     */
	    private Bitmap                 mImageBitmap1;
	    private Bitmap                 mImageBitmap2;
	    private Bitmap                 mImageBitmap3;
	    private Bitmap                 mImageBitmap4;
	    private Bitmap                 mImageBitmap5;
	private CustomProgressDialog mProgressDialog;
	    private Dialog                   mPictureDialog;
	 private CustomDialog mCustomDialog;
	 //保存可能是异常退出前的编辑的内容
	    public static String edittitlecache="";
	    public static String edittextcache="";
	    //这些由于网络等永速传回的url
	    private String mImageUrl;
	    /**
	     * Server URL for slot 1; non-null means the slot is taken. The worker always fills the
	     * lowest empty slot, but the user can empty slots in any order.
	     */
	    private String mImageUrl1;
	    private String mImageUrl2;
	    private String mImageUrl3;
	    private String mImageUrl4;
	    private String mImageUrl5;
	    
	    /**
	     * Recreated in each onCreate on the main thread, so messages from the upload worker are
	     * handled on the main looper where views may be touched.
	     */
	    private static MyHandler handler;
		/**
		 * Same request code for the camera and the gallery, so onActivityResult handles both in
		 * one case.
		 */
		private final short CROP = 4;   	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_news);
		handler = new MyHandler();
		initView();
	}

	/**
	 * Binds the views and listeners, then loads the default draft keys into both fields. Modes 1
	 * and 2 then overwrite both fields from their own keys, so the default draft only stays
	 * visible in mode 0.
	 */
	private void initView()
	{
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		mSubmit = (TextView) findViewById(R.id.activity_writenews_submit);
		mSubmit.setOnClickListener(this);

		mTitleEdit = (EditText) findViewById(R.id.activity_writenews_edit_title);
		edittitlecache= Utils.getShareStringConfig("newseditcachetitle");
		mTitleEdit.setText(edittitlecache);
		
		mContentEdit = (EditText) findViewById(R.id.activity_writenews_edit_content);
		edittextcache= Utils.getShareStringConfig("newseditcachetext");
		mContentEdit.setText(edittextcache);
		Button savebtn= (Button) findViewById(R.id.news_save_edit_btn);
		savebtn.setOnClickListener(this);
		
		mImageLy1 = (RelativeLayout) findViewById(R.id.news_image1_ly);
        mImageLy2 = (RelativeLayout) findViewById(R.id.news_image2_ly);
        mImageLy3 = (RelativeLayout) findViewById(R.id.news_image3_ly);
        mImageLy4 = (RelativeLayout) findViewById(R.id.news_image4_ly);
        mImageLy5 = (RelativeLayout) findViewById(R.id.news_image5_ly);
        mImageLyAdd = (RelativeLayout) findViewById(R.id.news_imageadd_ly);
        mImageView1 = (ImageView) findViewById(R.id.news_image1);
        mImageView2 = (ImageView) findViewById(R.id.news_image2);
        mImageView3 = (ImageView) findViewById(R.id.news_image3);
        mImageView4 = (ImageView) findViewById(R.id.news_image4);
        mImageView5 = (ImageView) findViewById(R.id.news_image5);
        mImageViewAdd = (ImageView) findViewById(R.id.news_imageadd);

        ((ImageView) findViewById(R.id.news_image1_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.news_image2_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.news_image3_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.news_image4_cancel)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.news_image5_cancel)).setOnClickListener(this);

        mImageViewAdd.setOnClickListener(this);
        
        
        // Mode 2 swaps the title and hints for a question and loads the question draft. Mode 1
        // does the same for a recruitment notice, whose content hint lists the expected lines.
        if(isjob==2)//提问
        {
        	setCusTitle("提问");
        	
        	mTitleEdit.setHint("请输入提问标题(最多50字)");
        	mContentEdit.setHint("请输入提问内容(最多2000字)");
            edittitlecache= Utils.getShareStringConfig("asknewseditcachetitle");
            mTitleEdit.setText(edittitlecache);
            edittextcache= Utils.getShareStringConfig("asknewseditcachetext");
            mContentEdit.setText(edittextcache);
        }else if(isjob==1)
        {
        	setCusTitle("发布新的招聘启事");

        	mTitleEdit.setHint("请输入招聘启事的标题(最多50字)");
        	mContentEdit.setHint("请按格式输入招聘启事信息(最多2000字)\n\n\n"+
        		"职位名称\n单位名称\n招聘人数\n职位说明和要求\n上班地点\n其他信息\n联系邮箱或电话");
            edittitlecache= Utils.getShareStringConfig("jobnewseditcachetitle");
            mTitleEdit.setText(edittitlecache);
            edittextcache= Utils.getShareStringConfig("jobnewseditcachetext");
            mContentEdit.setText(edittextcache);
        }
	}
	

    /**
     * Shows each slot whose URL is non-null. It never hides a slot; the cancel cases in onClick do
     * that. Clearing the background removes the placeholder drawable so only the bitmap shows.
     * Runs on the main thread after each successful upload.
     */
    private void SetImageAndShow()
    {
        if(mImageUrl1 != null)
        {
            mImageView1.setBackgroundDrawable(null);
            mImageView1.setImageBitmap(mImageBitmap1);
            mImageLy1.setVisibility(View.VISIBLE);        
        }
        
        if(mImageUrl2 != null)
        {
            mImageView2.setBackgroundDrawable(null);
            mImageView2.setImageBitmap(mImageBitmap2);
            mImageLy2.setVisibility(View.VISIBLE);
        }
        
        if(mImageUrl3 != null)
        {
            mImageView3.setBackgroundDrawable(null);
            mImageView3.setImageBitmap(mImageBitmap3);
            mImageLy3.setVisibility(View.VISIBLE);
        }
        if(mImageUrl4 != null)
        {
            mImageView4.setBackgroundDrawable(null);
            mImageView4.setImageBitmap(mImageBitmap4);
            mImageLy4.setVisibility(View.VISIBLE);
        }
        if(mImageUrl5 != null)
        {
            mImageView5.setBackgroundDrawable(null);
            mImageView5.setImageBitmap(mImageBitmap5);
            mImageLy5.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Builds a new bottom-anchored chooser dialog on every call and keeps it in mPictureDialog, so
     * the paizhao, xuanqu and quxiao cases can dismiss it. needvideo shows or hides the video
     * button; the add-image case passes false.
     */
    private void selectPicture(final boolean needvideo)
    {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_choose_vedioorpic, null);
        mPictureDialog = new Dialog(this, R.style.ImageDialog);
        mPictureDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mPictureDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge; the animation
        // style plays as it opens.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPictureDialog.onWindowAttributesChanged(wl);
        mPictureDialog.setCanceledOnTouchOutside(true);
        
        ((Button) layout.findViewById(R.id.paizhao)).setOnClickListener(this);

        ((Button) layout.findViewById(R.id.xuanqu)).setOnClickListener(this);
        
        View videoBtnLine=layout.findViewById(R.id.xuanquvideoline);
        Button videoBtn=(Button)layout.findViewById(R.id.xuanquvideo);
        videoBtn.setOnClickListener(this);
        ((Button) layout.findViewById(R.id.quxiao)).setOnClickListener(this);
        
        if(needvideo)
        {
            videoBtnLine.setVisibility(View.VISIBLE);
            videoBtn.setVisibility(View.VISIBLE);
        }else
        {
            videoBtnLine.setVisibility(View.GONE);
            videoBtn.setVisibility(View.GONE);            
        }

        mPictureDialog.show();
    }
    
	// 拍照获取图片
	private void takePhoto() 
	{
		// The camera is launched only if the second call, with false, returns true. Otherwise
		// nothing happens and the user has to tap again.
		checkNeedPermission(105, true);
        if(checkNeedPermission(105, false))
        {
    		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		String adir=null;
    		try
    		{
    			// Prefers the external cache when storage is mounted. getExternalCacheDir can
    			// return null, and the resulting exception is caught, so adir stays null and the
    			// internal cache is used.
    			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
    			{
    				adir=getExternalCacheDir().getAbsolutePath();
    			}
    		}catch(Exception e)
    		{
    			
    		}
    		if(adir==null)
    		{
    			adir= getCacheDir().getAbsolutePath();
    		}
    		// Names the file after the current milliseconds, e.g. 1234567.jpg, so each shot gets
    		// its own file.
    		File tmpfile = new File(adir,  String.valueOf(System.currentTimeMillis()) + ".jpg");
    		Uri imageUri = Uri.fromFile(tmpfile);
    		
    		// Stores the plain file path before imageUri may be replaced by a content Uri, so
    		// onActivityResult can still decode the file directly.
    		mImageUrl=imageUri.getPath();

    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
    		{
    			imageUri = FileProvider.getUriForFile(this.getApplicationContext(),
    				    "com.obmerel.worker.fileprovider", tmpfile);
    			openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
    			openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
            }
    		
    		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    		// With EXTRA_OUTPUT the camera writes to the file and usually returns no data Uri, so
    		// onActivityResult takes its decodeFile branch.
    		startActivityForResult(openCameraIntent, CROP);
        }      
	}
	
	  /**
	   * Opens the gallery for images. mImageUrl is set up as for the camera, but a pick that
	   * returns a data Uri is read from that Uri, so the prepared path is only used when the
	   * result has no data.
	   */
	  private void selphotos()
	  {
		  
	        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
    		String adir=null;
    		try
    		{
    			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
    			{
    				adir=getExternalCacheDir().getAbsolutePath();
    			}
    		}catch(Exception e)
    		{
    			
    		}
    		if(adir==null)
    		{
    			adir= getCacheDir().getAbsolutePath();
    		}
    		File tmpfile = new File(adir,  String.valueOf(System.currentTimeMillis()) + ".jpg");
    		Uri imageUri = Uri.fromFile(tmpfile);
    		
    		mImageUrl=imageUri.getPath();
	        
	        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	        startActivityForResult(openAlbumIntent, CROP);
	   }
	  
	  
      /**
       * Queues the upload and then deletes the temporary file; the bitmap is already in memory, so
       * the worker no longer needs the file. After a gallery pick the path names a file that was
       * never written, so exists() is false and nothing is deleted.
       */
      private void upLoadImageview()
      {
    	  mThreadFactory.execute(new UpLoadNewsImage(mphoto));
          File file = new File(mImageUrl);
          if(file.exists() && file.isFile()) 
          {  
              file.delete( );  
          }  
      }
      
      
      /**
       * Bucket and sub-directory passed to Utils.upLoadNewsImage as the upload destination.
       */
      private String msubdir="/news/d1_";
      private String mbucket="iplcpicd";
	/**
	 * Any result code other than RESULT_OK, including the user backing out, shows the permission
	 * toast. On success the progress dialog is created once, reused, and dismissed later by
	 * MyHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (RESULT_OK == resultCode) 
		{
			switch (requestCode) 
			{
			case CROP:
				// Gallery picks return a data Uri; camera shots normally return none and fall
				// through to decoding the saved file.
				if(data!=null && data.getData()!=null)
				{
					Uri imageUri = data.getData();
					mphoto = Utils.getBitmapFromUri(WriteNearbyNewsActivity.this, imageUri);
				}else
				{
		            ILog.d("mImageUrl",mImageUrl);
					mphoto=BitmapFactory.decodeFile(mImageUrl);
				}
				if(mProgressDialog==null)
				{
					mProgressDialog = new CustomProgressDialog(this);
				}
				mProgressDialog.show("正在上传图片");
				  // Passes the picture through Utils.compress with 1000 before upload.
				  // UpLoadNewsImage treats a null bitmap as unreadable and answers with 1102.
				  mphoto=Utils.compress(mphoto,1000);	
				 upLoadImageview();
				break;       
			}
		} else {
			Utils.showLongToast("如无法选择，请在应用“权限管理”中允许本应用的“相机”使用");
		}
	}	
	/**
	 * Written by the upload worker and read by MyHandler for the 1102 failure toast.
	 */
	private String erroruptip="";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			backclick();
			break;
		case R.id.activity_writenews_submit:
			// Submit checks run in order and stop at the first failure: body empty, title empty,
			// title over 50 chars, body over 2000 chars, no network. Lengths count Java chars, so
			// a 51-character title is rejected before the network is checked.
			if(Utils.isEmpty(mContentEdit.getText().toString()))
			{
				Utils.showToast("内容不能为空");
			}else if(Utils.isEmpty(mTitleEdit.getText().toString()))
			{
				Utils.showToast("标题不能为空");
			}
			else if(mTitleEdit.getText().toString().length()>50)
			{
				Utils.showToast("标题不能超过50个字");
			}else if(mContentEdit.getText().toString().length()>2000)
			{
				Utils.showToast("内容不能超过2000个字");
			}
			else if(Utils.isNetworkAvailable())
			{
				toSubmitNews();
			}else
			{
				Utils.showToast("请检查当前网络状态");
			}
			
			break;
		 // Manual save; writes the same mode-specific keys as savetext.
		 case R.id.news_save_edit_btn:
			 edittitlecache= mTitleEdit.getText().toString();
			 edittextcache= mContentEdit.getText().toString();
	            if(isjob==2)//提问
	            {
	                Utils.putShareStringConfig("asknewseditcachetitle", edittitlecache);
	                Utils.putShareStringConfig("asknewseditcachetext", edittextcache);
	            }else if(isjob==1)
	            {
	                Utils.putShareStringConfig("jobnewseditcachetitle", edittitlecache);
	                Utils.putShareStringConfig("jobnewseditcachetext", edittextcache);
	            }else
	            {
	                Utils.putShareStringConfig("newseditcachetitle", edittitlecache);
	                Utils.putShareStringConfig("newseditcachetext", edittextcache);
	            }


             Utils.showToast("已保存，防止丢失");
             break;
		// Emptying a slot frees it for reuse. With slots 1 to 3 filled, cancelling slot 2 means
		// the next upload lands in slot 2, not slot 4.
		case R.id.news_image1_cancel:
			if(mImageUrl1 != null)
	        {
	            mImageUrl1 = null;
	            mImageBitmap1 = null;
	            mImageLy1.setVisibility(View.GONE);
	        }
			break;
		case R.id.news_image2_cancel:
			if(mImageUrl2 != null)
	        {
	            mImageUrl2 = null;
	            mImageBitmap2 = null;
	            mImageLy2.setVisibility(View.GONE);
	        }
			break;
		case R.id.news_image3_cancel:
			if(mImageUrl3 != null)
	        {
	            mImageUrl3 = null;
	            mImageBitmap3 = null;
	            mImageLy3.setVisibility(View.GONE);
	        }
			 break;
		case R.id.news_image4_cancel:
			if(mImageUrl4 != null)
	        {
	            mImageUrl4 = null;
	            mImageBitmap4 = null;
	            mImageLy4.setVisibility(View.GONE);
	        }
			 break;
		case R.id.news_image5_cancel:
			if(mImageUrl5 != null)
	        {
	            mImageUrl5 = null;
	            mImageBitmap5 = null;
	            mImageLy5.setVisibility(View.GONE);                
	        }
			 break;
		// Refuses to open the chooser only when all five slots are filled; the return leaves
		// onClick at once.
		case R.id.news_imageadd:
	        if(mImageUrl1 != null && mImageUrl2 != null
	                && mImageUrl3 != null && mImageUrl4 != null && mImageUrl5 != null )
	        {
	            Utils.showLongToast("最多只能上传5张图片");
	            return;
	        }
			selectPicture(false);
			 break;

		// Saves the draft before handing control to the gallery, matching the toast, so the text
		// can be restored if this activity is recreated.
		case R.id.xuanqu:
	        mPictureDialog.dismiss();
	        savetext();
            Utils.showToast("文字已保存，防止丢失");
	        selphotos();
	    break;
		case R.id.paizhao:
	        mPictureDialog.dismiss();
	        savetext();
            Utils.showToast("文字已保存，防止丢失");
            takePhoto();
	    break;
		case R.id.quxiao:
	        mPictureDialog.dismiss();
		    break;
		default:
			break;
		}
	}

	private String imageurl="";
	/**
	 * Builds the post and sends it. savetext runs first, so the draft stays in preferences if the
	 * request fails.
	 */
	private void toSubmitNews() 
	{
        savetext();
		// Builds the key in a 50-byte buffer; Utils.utfToString with length 16 turns the first 16
		// bytes into the key string. The same key and IV string are used for every encrypted field
		// below.
		final byte keyBytes[] = new byte[50];
		keyBytes[0] = (byte) 'K';
		keyBytes[1] = (byte) 'E';
		keyBytes[2] = (byte) 'Y';
		keyBytes[3] = (byte) '_';
		keyBytes[4] = (byte) 'P';
		keyBytes[5] = (byte) 'L';
		keyBytes[6] = (byte) 'A';
		keyBytes[7] = (byte) 'C';
		keyBytes[8] = (byte) 'E';
		keyBytes[9] = (byte) 'H';
		keyBytes[10] = (byte) 'O';
		keyBytes[11] = (byte) 'L';
		keyBytes[12] = (byte) 'D';
		keyBytes[13] = (byte) 'E';
		keyBytes[14] = (byte) 'R';
		keyBytes[15] = (byte) '_';
		keyBytes[16] = (byte) 0x00;
		String keyStr= Utils.utfToString(keyBytes, 16);
		HttpResParams params = new HttpResParams();
		// uuid and token are sent as read from preferences; only the content fields go through
		// encStrToStr.
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("text", Utils.encStrToStr(mContentEdit.getText().toString(), keyStr, "YOUR_IV_16_BYTES"));
		params.put("title", Utils.encStrToStr(mTitleEdit.getText().toString(), keyStr, "YOUR_IV_16_BYTES"));
		// Reset on each submit, then each non-null slot URL is appended in slot order with a
		// trailing ";". With slots 1 and 3 filled the value is "url1;url3;". The field is kept for
		// the bean built in onSuccess.
		imageurl="";
        if(mImageUrl1 != null)
        {
            imageurl+=mImageUrl1+";";
        }
        
        if(mImageUrl2 != null)
        {
            imageurl+=mImageUrl2+";";
        }
        
        if(mImageUrl3 != null)
        {
        	imageurl+=mImageUrl3+";";
        }
        if(mImageUrl4 != null)
        {
        	imageurl+=mImageUrl4+";";
        }
        if(mImageUrl5 != null)
        {
        	imageurl+=mImageUrl5+";";
        }

		params.put("imageurl",Utils.encStrToStr(imageurl, keyStr, "YOUR_IV_16_BYTES"));
		// Drops a query part only when the stored head string has exactly one '?'. "h.jpg?v=2"
		// becomes "h.jpg", but "a?b?c" gives three parts and is sent whole. "a?" splits to one
		// element because trailing empty strings are dropped, so it is also sent whole.
		String headstr=Utils.getShareString(FinalNameString.HEAD_KEY);
		if(headstr.length()>0)
		{
			String headstrarr[]=headstr.split("\\?");
			if(headstrarr.length==2)
			{
				headstr=headstrarr[0];
			}
		}
		//添加头像和昵称
		params.put("u_head",Utils.encStrToStr(headstr, keyStr, "YOUR_IV_16_BYTES"));
		params.put("u_nickname",Utils.encStrToStr(Utils.getShareString(FinalNameString.NAME_KEY), keyStr, "YOUR_IV_16_BYTES"));
		// Location comes from MainActivity's static fields; addr is the city and street joined by
		// one space.
		if(!Utils.isEmpty(MainActivity.mlocstreet))
		{
			params.put("lon", MainActivity.lon+"");
			params.put("lat", MainActivity.lat+"");
			params.put("addr",Utils.encStrToStr(MainActivity.mcitystr+" "+MainActivity.mlocstreet, keyStr, "YOUR_IV_16_BYTES"));
		}else
		{
			params.put("lon", MainActivity.lon+"");
			params.put("lat", MainActivity.lat+"");
			params.put("addr",Utils.encStrToStr(MainActivity.mcitystr+" "+MainActivity.mlocstreet, keyStr, "YOUR_IV_16_BYTES"));
		}
	    // isjob is only sent for modes 1 and 2; the plain mode sends no isjob field.
	    if(isjob==2)//提问
	    {
		    params.put("isjob","2");
	    }else if(isjob==1)
	    {
		    params.put("isjob","1");
	    }
		// Callbacks run through mHttpUtil; onStart shows the dialog that onFinish dismisses.
		mHttpUtil.post(ConstantUtils.getNewsCommit(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
						ILog.d("onStart", "onStart");
						if (mProgressDialog == null) {
							mProgressDialog = new CustomProgressDialog(WriteNearbyNewsActivity.this);
						}
						mProgressDialog.show("正在提交");
					}

					@Override
					public void onFinish() {
						ILog.d("onFinish", "onFinish");
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ILog.d("onFailure", content);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						// The reply counts as success when "ok" appears in its first 9 characters.
						// The new id is parsed from the characters at index 2 up to 20. If that
						// text is not an integer, Integer.valueOf throws, the empty catch skips
						// the bean and the draft clearing, and toSuicide still closes the screen.
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.showLongToast("提交成功");
							try
							{
								NearbyNewsBean newsbean=new NearbyNewsBean();
								newsbean.newsid= Integer.valueOf(Utils.getsafesubstr(content, 2, 20));
								newsbean.lat=MainActivity.lat;
								newsbean.lon=MainActivity.lon;
								newsbean.setAddr(MainActivity.mlocstreet);
								newsbean.setmTitle(mTitleEdit.getText().toString());
								newsbean.setmContent(mContentEdit.getText().toString());
								newsbean.setmPicUrl(imageurl);
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String datetmp = sDateFormat.format(new java.util.Date());
								
								newsbean.setmTime(datetmp);
								newsbean.setU_head(Utils.getShareString(FinalNameString.HEAD_KEY));
								newsbean.setU_nickname(Utils.getShareString(FinalNameString.NAME_KEY));
								newsbean.setUuid(Utils.getShareString(FinalNameString.USER_ID_KEY));
								
					            // Clears the mode's draft. Only question mode also puts the new
					            // bean at the top of NearbyAskNews.mNewsData and invalidates its
					            // adapter.
					            edittitlecache="";
					            edittextcache="";
					            if(isjob==2)//提问
					            {
					                Utils.putShareStringConfig("asknewseditcachetitle", edittitlecache);
					                Utils.putShareStringConfig("asknewseditcachetext", edittextcache);
									NearbyAskNews.mNewsData.add(0, newsbean);
									NearbyAskNews.mAdapter.notifyDataSetInvalidated();
					            }else if(isjob==1)
					            {
					                Utils.putShareStringConfig("jobnewseditcachetitle", edittitlecache);
					                Utils.putShareStringConfig("jobnewseditcachetext", edittextcache);
					            }else
					            {
					                Utils.putShareStringConfig("newseditcachetitle", edittitlecache);
					                Utils.putShareStringConfig("newseditcachetext", edittextcache);
					            }
							}catch(Exception e)
							{
								
							}
							
							toSuicide();
						} else {
							// Shows the server text from index 7 up to 50 after the failure
							// prefix.
							Utils.showLongToast("提交失败，"+ Utils.getsafesubstr(content, 7, 50));
						}
					}
				});
	}

	/**
	 * Runs on the main thread. 1101 dismisses the progress dialog, toasts and redraws the slots;
	 * 1102 dismisses it and shows erroruptip. The try blocks swallow errors such as a null dialog
	 * or views of a closed activity.
	 */
	public class MyHandler extends Handler
	  {
	        @Override
	        public void handleMessage(Message msg)
	        {
	          if (msg.what == 1101)
	          {
	            try
	            {
	              mProgressDialog.dismiss();
	              Utils.showToast("上传成功");        
	              SetImageAndShow();
	            }catch(Exception e)
	            {
	              
	            }
	          }else if(msg.what==1102)
	          {
	            try
	            {
	              mProgressDialog.dismiss();
	            }catch(Exception e)
	            {
	              
	            }
	            Utils.showLongToast("图片上传失败，请重新选择（原因："+WriteNearbyNewsActivity.this.erroruptip+"）");
	          }
	        }
	    }      
    
	    /**
	     * Runnable for mThreadFactory that uploads one bitmap off the UI thread. It writes the
	     * slot fields and erroruptip from the worker, and the UI reads them only after its message
	     * arrives.
	     */
	    class UpLoadNewsImage implements Runnable {
	        private Bitmap bitmap;
	        public UpLoadNewsImage(Bitmap photo)
	        {
	            bitmap = photo;
	        }

	        @Override
	        public void run()
	        {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	          // baos is never null here, so only the bitmap decides the branch; a null bitmap sets
	          // the unreadable-picture reason and sends 1102.
	          if(bitmap != null && baos != null)
	          {
	            // Encodes at JPEG quality 100; size reduction already happened in Utils.compress.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	            String tokenstr=Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
	            // The stored token is passed through Utils.TonStrToStr before it is sent with the
	            // upload.
	            tokenstr= Utils.TonStrToStr(tokenstr);
	            WriteNearbyNewsActivity.this.erroruptip="";
	            
	            
                String upImageRes=Utils.upLoadNewsImage(baos.toByteArray(), 
                        Utils.getShareString(FinalNameString.USER_ID_KEY),
                        tokenstr,mbucket,msubdir);

                // An upload counts as failed when "error" appears in the first 9 characters. The
                // text from index 7 up to 60 becomes the reason shown by MyHandler.
                if(Utils.getsafesubstr(upImageRes, 0, 9).contains("error"))
                {
                    WriteNearbyNewsActivity.this.erroruptip=Utils.getsafesubstr(upImageRes, 7, 60);

                    Message msg = new Message();
                    msg.what = 1102;
                    handler.sendMessage(msg);
                }else
                {

                    // Any other reply is taken as the picture URL and stored in the lowest empty
                    // slot. If all five are full, the URL and bitmap are dropped but 1101 is still
                    // sent.
                    if(mImageUrl1 == null)
                    {
                        mImageUrl1 = upImageRes;   
                        mImageBitmap1 = bitmap;
                    }else if(mImageUrl2 == null)
                    {
                        mImageUrl2 = upImageRes;     
                        mImageBitmap2 = bitmap;
                    }else if(mImageUrl3 == null)
                    {
                        mImageUrl3 = upImageRes;    
                        mImageBitmap3 = bitmap;
                    }else if(mImageUrl4 == null)
                    {
                        mImageUrl4 = upImageRes;    
                        mImageBitmap4 = bitmap;
                    }else if(mImageUrl5 == null)
                    {
                        mImageUrl5 = upImageRes;    
                        mImageBitmap5 = bitmap;
                    }

                    Message msg = new Message();
                    msg.what = 1101;
                    handler.sendMessage(msg);
                }

	          }else
	          {
	            WriteNearbyNewsActivity.this.erroruptip="图片无法读取";
	            Message msg = new Message();
	            msg.what = 1102;
	            handler.sendMessage(msg);
	          }
	          
	        }

	        
	    }

    /**
     * Copies both fields into the static caches and the mode's preference keys. It runs before
     * submit, before picking a picture, on back, and in onStart when the activity was in the
     * background.
     */
    public void savetext()
    {
        edittitlecache= mTitleEdit.getText().toString();
        edittextcache= mContentEdit.getText().toString();
         if(isjob==2)//提问
         {
             Utils.putShareStringConfig("asknewseditcachetitle", edittitlecache);
             Utils.putShareStringConfig("asknewseditcachetext", edittextcache);
         }else if(isjob==1)
         {
             Utils.putShareStringConfig("jobnewseditcachetitle", edittitlecache);
             Utils.putShareStringConfig("jobnewseditcachetext", edittextcache);
         }else
         {
             
             Utils.putShareStringConfig("newseditcachetitle", edittitlecache);
             Utils.putShareStringConfig("newseditcachetext", edittextcache);
         }
        
    }

    /**
     * Saves first, so the draft is kept whichever way the user leaves. The screen closes at once
     * only when title, body and all five slots are empty; otherwise a confirm dialog appears,
     * whose cancel button only dismisses it.
     */
    public void backclick()
    {
       savetext();
                 
        if(edittextcache.length()<=0 && edittitlecache.length()<=0 &&
                mImageUrl1==null && mImageUrl2==null && mImageUrl3==null && mImageUrl4==null && mImageUrl5==null  )
        {
            toSuicide();        	
        }else
        {
            mCustomDialog = new CustomDialog(WriteNearbyNewsActivity.this);
            View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_cancel: {
					mCustomDialog.mBuilder.dismiss();
				}
					break;
				case R.id.custom_dialog_ensure:
					toSuicide();
					break;
				default:
					break;
				}
			}
		};
		mCustomDialog.setContent("确定返回吗？", listener,listener);
        }
    }

    /**
     * The back key is consumed by returning true and routed to backclick; every other key goes to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backclick();
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
    /**
     * When the inherited mIsBackground flag is set, saves the current text again as the activity
     * returns to view.
     */
    protected void onStart() {  
        super.onStart();  
        if(mIsBackground)
        {
            savetext();
        }
    } 

}
