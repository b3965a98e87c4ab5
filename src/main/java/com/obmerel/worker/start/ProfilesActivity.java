/*
 * Collects a worker's profile and submits it for review: name, ID number, mailing address, service
 * statement, profession, and a set of images (head, hand-held ID, ID front, certificate, business
 * licence and up to five work photos). At start it either fetches the saved profile from the
 * server or shows what shared preferences already hold. An image pick runs in this order: a tap
 * sets SET_PIC_STATE, selectPicture opens a bottom dialog, the camera, gallery or video result
 * returns to onActivityResult, and upLoadImageAndShow picks the upload field names for that slot.
 * A background HttpUpLoadImage then posts the JPEG and reports through the static MyHandler, which
 * shows mphoto in the matching view. Uploaded URLs go to shared preferences, or to mUrls for work
 * photos, and upLoadMessage checks the form and posts everything. The static flag and haschanged
 * are shared with other screens and decide what may be edited and when leaving needs confirmation.
 */
package com.obmerel.worker.start;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.WorkImageAdapter;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProfilesActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Replaced on every onCreate; the upload thread and onActivityResult post to it with what
	 * codes 1101 (upload done), 1102 (upload failed), 1103, 1104 (video too large) and 1105 (video
	 * unreadable).
	 */
	static public MyHandler handler;

	/**
	 * Kept index-aligned with mUrls for the work-photo grid: an upload appends the URL on the
	 * worker thread before sending 1101, and SetImageAndShow then appends the bitmap, so both
	 * lists grow by one per photo.
	 */
	private List<Bitmap> mBitmaps;
	private List<String> mUrls;//上传工作图片的Url
	private ImageView mBack;
	private GridView mWorkGrid;
	private TextView mWorkItem;
	private Button mTakePhotoBtn;
	private Button mPhotosBtn;
	private Button mVideoBtn;
	private Button mCancelSelect;
	private TextView mUpLoadBtn;			 //保存按钮
	private String mUid;					 //用户ID
	private WorkImageAdapter mAdapter;
	private CustomProgressDialog mDialog;	// 自定义进度条
	/**
	 * Temp file path for the current pick; the camera writes here, upLoadImageAndShow saves the
	 * processed bitmap here and directupLoadImageview deletes it, while the path plus "t.jpg"
	 * serves as a crop source or video thumbnail.
	 */
	private String mImageUrl;				//  图片存储路劲
	private String mSmallHeadImageUrl;		//  头像缩略图存储路劲
	private String mSmallHeadFileName;	 	// 头像缩略图文件名称
	private EditText mName;				 	//名称
	private EditText signtextedit;

	private String mSign;
	/**
	 * mUrlFile and mItemFile are set by upLoadImageAndShow just before the upload is queued, and
	 * the worker thread reads them when it runs.
	 */
	private String mUrlFile;			//  网络请求提交时名称
	private String mItemFile;			//  网络请求提交时数据来源标识
	private String mVideoUpfile; 		//  视频名称

	/**
	 * Slot the current pick belongs to; it is read again on the upload thread and in
	 * SetImageAndShow, so changing it before an upload finishes sends the URL and the preview to
	 * the new slot.
	 */
	private short SET_PIC_STATE;   		// 图片添加状态用于区分
	private final short IDENTITY = 1;
	private final short HEAD = 2;
	private final short WORKING = 3;
	private final short APTITUDE = 7; //证书
	private final short CHARTER = 8; //营业执照
	private final short FRONTIDCARD=9;//身份证正面
	/**
	 * Request code for camera and gallery results; CROP_PICTURE is the code for results from the
	 * crop screen.
	 */
	private final short CROP = 4; 
	private final short CROP_PICTURE = 5;
	private final short REQUEST_WORK_ITEM = 6;

	private final short SEL_VIDEO = 7;
	/**
	 * Bitmap that is uploaded and previewed; the upload task takes it when queued, but
	 * SetImageAndShow reads the field only when message 1101 arrives.
	 */
	private Bitmap mphoto;				 //裁剪切图像
	private ImageView mCancelIden;
	private View mVideoBtnline;
	private ImageView mIdentityView;	 //身份证头像
	private Dialog mPictureDialog;
	private ImageView mHeadImage;			//新头像
	private ImageView mCancelHead;			//取消头像
	private TextView mailaddr;//邮寄地址
	private EditText editIdcard;//身份证号码
	private ImageView frontIdCard;//身份证正面


	/**
	 * Set by image uploads, by the clear buttons and by the field comparison in upLoadMessage, and
	 * reset in onCreate; when true, leaving the screen asks for confirmation.
	 */
	public static boolean haschanged = false;
	/**
	 * Not assigned in this class; when it is 1, both ID images cannot be replaced, the name is not
	 * focusable, the ID number length check is skipped and saving asks for confirmation first.
	 */
	static public int flag = 0;//0：未提交状态，1：已提交状态
	private CustomDialog mCustomDialog;
	private View.OnClickListener mDialoglistner;
	private LinearLayout front_idcard_ly,handheld_idcard_ly;//身份证正反面外框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lists must exist before initGridView hands them to the adapter, and initMessage must
		// run after initView because it fills the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_profiles);
		mUid = Utils.getShareString(FinalNameString.USER_ID_KEY);
		mBitmaps = new ArrayList<Bitmap>();
		mUrls = new ArrayList<String>();
		initView();
		initGridView();
		initMessage();
		handler = new MyHandler();
		CategoryActivity.clearData();
		haschanged = false;
	}
	private RelativeLayout youji_ly;
	private TextView front_idcardlabel,front_idcardtiplabel;
	private RelativeLayout card_front_up_ly;
	private void initMessage() {
		Intent intent = getIntent();
		// With DOWN_MESSAGE true the profile is fetched first and showMessage runs after the
		// reply; otherwise the form is filled straight from shared preferences.
		if(intent.getBooleanExtra(FinalNameString.DOWN_MESSAGE, false)){
			downMessage();
		}else{
			showMessage();
		}
	}
	private String erroruptip = "";

	/**
	 * Returns true only when flag is 1 and at least one of these holds: Messages has a non-null
	 * isHaveDoingOrder, SubscribeOrders or RecruitOrders has a positive CountDoingOrder, or
	 * isHaveRobingOrder is non-null for Messages or SubscribeOrders. The title back button then
	 * leaves without asking.
	 */
	private boolean notcanChange(){
		boolean haverob=false;
		if (OrderBean.isHaveRobingOrder(Messages.getmOrders()) == null
				&& OrderBean.isHaveRobingOrder(SubscribeOrders.getmOrders())== null) {
			haverob = false;
		} else {
			haverob = true;
		}
		if(flag==1
				&& (OrderBean.isHaveDoingOrder(Messages.getmOrders()) != null
				|| OrderBean.CountDoingOrder(SubscribeOrders.getmOrders()) >0 
				|| OrderBean.CountDoingOrder(RecruitOrders.getmOrders()) >0 || haverob)){
			return true;
		}else{
			return false;
		}
	}
	
	private void initView() {
		mBack = (ImageView)findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle("提交个人资料待审核");
		mWorkItem = (TextView)findViewById(R.id.et_option_cate);
		mWorkItem.setOnClickListener(this);
		mName = (EditText)findViewById(R.id.et_name); 
		mIdentityView = (ImageView)findViewById(R.id.iv_card_front);
		mIdentityView.setOnClickListener(this);
		mCancelIden = (ImageView)findViewById(R.id.iv_shangchuan);
		mCancelIden.setOnClickListener(this);
		mHeadImage = (ImageView)findViewById(R.id.iv_00);
		mHeadImage.setOnClickListener(this);
		mCancelHead = (ImageView)findViewById(R.id.frame_head_cancel);
		// Drawable alpha runs from 0 to 255, so 100 leaves the cancel overlay partly see-through
		// over the head image.
		mCancelHead.getBackground().setAlpha(100);
		mCancelHead.setOnClickListener(this);
		mUpLoadBtn = (TextView)findViewById(R.id.tv_save);
		mUpLoadBtn.setOnClickListener(this);
		aptitude_upLoading = (ImageView)findViewById(R.id.iv_shangchuan_aptitude);
		aptitude_upLoading.setOnClickListener(this);
		idcard_upupLoading = (ImageView)findViewById(R.id.iv_shangchuan_front);
		idcard_upupLoading.setOnClickListener(this);
		front_idcard_ly=(LinearLayout)findViewById(R.id.front_idcard_ly);
		mailaddr = (TextView)findViewById(R.id.et_mailaddr);
		handheld_idcard_ly=(LinearLayout)findViewById(R.id.handheld_idcard_ly);
		front_idcardlabel=(TextView)findViewById(R.id.front_idcardlabel);
		front_idcardtiplabel =(TextView)findViewById(R.id.front_idcardtiplabel);
		card_front_up_ly=(RelativeLayout)findViewById(R.id.iv_card_front_up_ly);
		editIdcard=(EditText)findViewById(R.id.edit_idcard);
		frontIdCard=(ImageView)findViewById(R.id.iv_card_front_up);
		frontIdCard.setOnClickListener(this);
		youji_ly=(RelativeLayout)findViewById(R.id.tv_mailaddrlabel_ly);
		// The mailing address row is shown only when the Youji preference is exactly "1".
		if(Utils.getShareString(FinalNameString.Youji).equals("1")){
			youji_ly.setVisibility(View.VISIBLE);
		}else{
			youji_ly.setVisibility(View.GONE);
		}
		// isMustcardpic still holds its initial false here, so when flag isn't 1 the ID-front
		// label, tip and upload box and the hand-held block are hidden. downMessage and an error99
		// submit reply run this same visibility logic again later.
		if(flag==1){
			front_idcard_ly.setVisibility(View.GONE);
			handheld_idcard_ly.setVisibility(View.GONE);
		}else{
			if(isMustcardpic){
				front_idcardtiplabel.setVisibility(View.VISIBLE);
				front_idcardlabel.setVisibility(View.VISIBLE);
				card_front_up_ly.setVisibility(View.VISIBLE);
				front_idcard_ly.setVisibility(View.VISIBLE);
				handheld_idcard_ly.setVisibility(View.VISIBLE);
			}
			else{
				front_idcardtiplabel.setVisibility(View.GONE);
				front_idcardlabel.setVisibility(View.GONE);
				card_front_up_ly.setVisibility(View.GONE);
				handheld_idcard_ly.setVisibility(View.GONE);
				front_idcard_ly.setVisibility(View.VISIBLE);
			}
		}
		aptitude_ly=(LinearLayout)findViewById(R.id.aptitude_ly);
		charter= (ImageView)findViewById(R.id.iv_shangchuan_charter);
		charter.setOnClickListener(this);
		companyName=(EditText)findViewById(R.id.company_name);
		aptitudeIv=(ImageView)findViewById(R.id.aptitude_front);
		aptitudeIv.setOnClickListener(this);
		charterIV=(ImageView)findViewById(R.id.charter_front);
		charterIV.setOnClickListener(this);
		aptitudeName=(EditText)findViewById(R.id.aptitude_name);
		signtextedit=(EditText)findViewById(R.id.signtextedit);
		company_clear = (TextView)findViewById(R.id.company_clear);
		company_clear.setOnClickListener(this);
		aptitude_clear = (TextView)findViewById(R.id.aptitude_clear);
		aptitude_clear.setOnClickListener(this);

		text_uppic_desc =(TextView)findViewById(R.id.text_uppic_desc);
		// With Utils.upvideo equal to 1 the hint also mentions video, matching the video button
		// that selectPicture then offers for work photos.
		if(Utils.upvideo==1){
			text_uppic_desc.setText("*请上传专业工种审核图或视频(最多5个)，每种工种至少一个，将展示在您的主页");
		}
	}
	private TextView text_uppic_desc;
	private LinearLayout aptitude_ly;
	private ImageView aptitude_upLoading,idcard_upupLoading,charter;
	private EditText companyName,aptitudeName;
	private ImageView aptitudeIv,charterIV;
	private TextView aptitude_clear,company_clear;
	private void initGridView() {
		mWorkGrid = (GridView)findViewById(R.id.noScrollgridview);
		// mBitmaps and mUrls are created in onCreate before this runs, and the grid's click
		// handler decides when a new work photo may be added.
		mAdapter = new WorkImageAdapter(this,mBitmaps,mUrls);
		mWorkGrid.setAdapter(mAdapter);
		mWorkGrid.setOnItemClickListener(this);
	}
	/**
	 * The dialog is built once and reused on later calls; it spans the full width, and its y is
	 * set to the display height so it sits at the bottom. The video button shows only when
	 * needvideo is true and Utils.upvideo is 1, and only the work-photo grid passes true.
	 */
	private void selectPicture(boolean needvideo) {
		if (mPictureDialog == null) {
			final View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_choose_vedioorpic,null);
			mPictureDialog = new Dialog(this,R.style.ImageDialog);
			mPictureDialog.setContentView(layout,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mPictureDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mPictureDialog.onWindowAttributesChanged(wl);
			mPictureDialog.setCanceledOnTouchOutside(true);
			mTakePhotoBtn = (Button) layout.findViewById(R.id.paizhao);
			mTakePhotoBtn.setOnClickListener(this);
			mPhotosBtn = (Button) layout.findViewById(R.id.xuanqu);
			mPhotosBtn.setOnClickListener(this);
			mVideoBtnline =  layout.findViewById(R.id.xuanquvideoline);
			mVideoBtn = (Button) layout.findViewById(R.id.xuanquvideo);
			mVideoBtn.setOnClickListener(this);
			mCancelSelect = (Button) layout.findViewById(R.id.quxiao);
			mCancelSelect.setOnClickListener(this);
		}
		if(Utils.upvideo==1&&needvideo){
			mVideoBtnline.setVisibility(View.VISIBLE);
			mVideoBtn.setVisibility(View.VISIBLE);
		}else{
			mVideoBtnline.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
		}
		mPictureDialog.show();
	}
	/**
	 * Splits USER_OTHERWORK on spaces and keeps only tokens longer than three characters that
	 * start with "1|", dropping that prefix and adding a trailing space. For example "1|Tiler
	 * 0|Paint 1|x" gives "Tiler ", because "1|x" has only three characters.
	 */
	public String getOtherWorkPro() {
		String tmpstr = "";
		String otherwork = Utils.getShareString(FinalNameString.USER_OTHERWORK);
		if (!Utils.isEmpty(otherwork)) {
			String[] split = otherwork.split(" ");
			for (int i = 0; i < split.length; i++) {
				String textstr = split[i];
				if(textstr.length()>3){
					if(textstr.substring(0, 2).equals("1|")){
						tmpstr += textstr.substring(2)+" ";
					}
				}
			}
			return tmpstr;
		}
		return tmpstr;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Leaves at once when notcanChange is true or nothing changed; otherwise leaving only
		// happens after the user confirms in the discard dialog.
		if(id == R.id.base_title_back){

			if(notcanChange()){
				toSuicide();
			}else{
				if(!haschanged){
					toSuicide();
				}else{
					mCustomDialog = new CustomDialog(this);
					mDialoglistner = new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								mCustomDialog.mBuilder.dismiss();
								toSuicide();
								break;

							default:
								break;
							}
						}
					};
					mCustomDialog.setContentGiveup("返回会清除修改内容?",mDialoglistner,mDialoglistner);
				}
			}

		}else if(id == R.id.et_option_cate ){
			Intent intent = new Intent(this,CategoryActivity.class);
			startActivityForResult(intent, REQUEST_WORK_ITEM);
		}else if(id == R.id.iv_shangchuan ||id == R.id.iv_card_front){
			/**手持身份证照不能重新上传*/
			if(flag==1){
				Utils.showToast("不能重新上传身份证信息");
			}else{
				SET_PIC_STATE = IDENTITY;
				selectPicture(false);
			}
		}else if(id == R.id.iv_00){
			// A new head can only be picked while the cancel overlay is hidden, so an existing
			// head must be cleared first.
			if(mCancelHead.getVisibility()!=View.VISIBLE){
				SET_PIC_STATE = HEAD;
				selectPicture(false);
			}
		}else if(id == R.id.frame_head_cancel){
			// Removing HEAD_KEY means upLoadMessage rejects the form until a new head is uploaded.
			mHeadImage.setImageBitmap(null);
			mHeadImage.setBackgroundResource(R.drawable.idcard_back);
			mCancelHead.setVisibility(View.INVISIBLE);
			Utils.clearAssignSpData(FinalNameString.HEAD_KEY);
		}else if(id == R.id.tv_save){
			//已提交状态
			if(flag==1){
				// The ensure button calls upLoadMessage; cancel only closes the dialog, so nothing
				// is sent.
				mCustomDialog = new CustomDialog(this);
				mDialoglistner = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.custom_dialog_cancel:
							mCustomDialog.mBuilder.dismiss();
							break;
						case R.id.custom_dialog_ensure:
							mCustomDialog.mBuilder.dismiss();
							upLoadMessage();
							break;
						default:
							break;
						}
					}
				};
				mCustomDialog.setContent("资料未审核通过之前将不能接单\n您确定要提交审核资料吗？",mDialoglistner,mDialoglistner);				
			}else{
				upLoadMessage();
			}
		}else if(id == R.id.paizhao){
			takePhoto();

		}else if(id == R.id.xuanqu){
			photos();

		}else if(id == R.id.xuanquvideo){
			selvideo();
		}else if(id == R.id.quxiao){
			mPictureDialog.dismiss();
		}else if(id == R.id.iv_shangchuan_front||id == R.id.iv_card_front_up){
			//身份证正面照不能重新上传
			if(flag==1){
				Utils.showToast("不能重新上传身份证信息");
			}else{
				SET_PIC_STATE = FRONTIDCARD;
				selectPicture(false);
			}
		}else if(id == R.id.iv_shangchuan_aptitude||id == R.id.aptitude_front){
			SET_PIC_STATE = APTITUDE;
			selectPicture(false);
		}else if(id == R.id.iv_shangchuan_charter||id == R.id.charter_front){
			SET_PIC_STATE = CHARTER;
			selectPicture(false);
		}else if(id == R.id.company_clear){
			// Empty strings replace the stored URL and name; upLoadMessage then sends the empty
			// values through encStrToStr like any other.
			Utils.putShareString(FinalNameString.companylicence_url,"");
			Utils.putShareString(FinalNameString.companyname,"");
			haschanged = true;
			companyName.setText("");
			charterIV.setImageBitmap(null);
		}else if(id == R.id.aptitude_clear){
			Utils.putShareString(FinalNameString.certificate_url,"");
			Utils.putShareString(FinalNameString.certificatename,"");
			haschanged = true;
			aptitudeName.setText("");
			aptitudeIv.setImageBitmap(null);
		}

	}
	// 拍照
	private void takePhoto() {
		// Called first with true and then with false, and the camera opens only when the second
		// call returns true.
		checkNeedPermission(105,true);
		if (checkNeedPermission(105,false)) {
			videoPath = null;
			//创建拍照图片等到的Intent的意图对象
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String adir = null;
			try {
				// The external cache is tried when storage is mounted; any exception there, such
				// as a null from getExternalCacheDir, is swallowed, and the internal cache is used
				// instead.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					adir = getExternalCacheDir().getAbsolutePath();
				}
			} catch (Exception e) {
			}
			if (adir == null) {
				adir = getCacheDir().getAbsolutePath();
			}

			//以当前时间命名临时图片
			File tmpfile = new File(adir,
					System.currentTimeMillis() + ".jpg");

			Uri imageUri = Uri.fromFile(tmpfile);
			mImageUrl = imageUri.getPath();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(getApplicationContext(),
						"com.obmerel.worker.fileprovider", tmpfile);
				openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			//指定照片保存的路径
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			//开启拍照图片的意图
			startActivityForResult(openCameraIntent, CROP);
			mPictureDialog.dismiss();
		} 
	}
	// 选取
	private void photos() { 
		videoPath = null;
		//创建选取图片的Intent的意图对象
		Intent openAlbumIntent = new Intent(
				Intent.ACTION_PICK);
		String adir = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				adir = getExternalCacheDir().getAbsolutePath();
			}
		} catch (Exception e) {
		}

		if (adir == null) {
			adir = getCacheDir().getAbsolutePath();
		}
		mSmallHeadFileName = "";
		mSmallHeadImageUrl = "";
		//用于框选图片的File对象
		File tmpfile = new File(adir,
				System.currentTimeMillis() + ".jpg");
		Uri imageUri = Uri.fromFile(tmpfile);
		mImageUrl = imageUri.getPath();

		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		//开启选取图片的意图
		startActivityForResult(openAlbumIntent, CROP);
		mPictureDialog.dismiss();
	}
	// 选取视频
	private void selvideo() { 
		videoPath = null;
		Intent openAlbumIntent = new Intent(
				Intent.ACTION_PICK);
		String adir = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				adir = getExternalCacheDir().getAbsolutePath();
			}
		} catch (Exception e) {
		}
		if (adir == null) {
			adir = getCacheDir().getAbsolutePath();
		}
		mSmallHeadFileName = "";
		mSmallHeadImageUrl = "";

		File tmpfile = new File(adir,
				System.currentTimeMillis() + ".mp4.jpg");
		Uri imageUri = Uri.fromFile(tmpfile);
		mImageUrl = imageUri.getPath();

		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"video/*");
		startActivityForResult(openAlbumIntent, SEL_VIDEO);
		mPictureDialog.dismiss();
	}
	/* 
	 * 读取图片属性：旋转的角度 
	 * @param path 图片绝对路径 
	 * @return degree旋转的角度
	 */ 
	public static int readPictureDegree(String path) { 
		int degree  = 0; 
		try { 
			ExifInterface exifInterface = new ExifInterface(path); 
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
			switch (orientation) { 
			case ExifInterface.ORIENTATION_ROTATE_90: 
				degree = 90; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_180: 
				degree = 180; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_270: 
				degree = 270; 
				break; 
			} 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 

		return degree; 
	} 
	/* 
	 * 旋转图片 
	 * @param angle 
	 * @param bitmap 
	 * @return Bitmap 
	 */ 
	public static Bitmap rotaingImageView(int angle ,Bitmap bitmap) { 

		//旋转图片 动作 
		Bitmap returnBm = null; 
		Matrix matrix = new Matrix(); 
		matrix.postRotate(angle); 

		// 创建新的图片 
		try {
			returnBm = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bitmap;
		}
		if (bitmap != returnBm) {
			bitmap.recycle();
		}
		return returnBm; 
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		//可以根据多个请求代码来作相应的操作
		if (RESULT_OK == resultCode) {

			switch (requestCode) {
			// The crop screen was asked for return-data, so the cropped bitmap arrives in the
			// "data" extra; the "t.jpg" crop source is deleted first because it is no longer
			// needed.
			case CROP_PICTURE:
			{
				if(data != null){
					File file = new File(mImageUrl+"t.jpg");
					if(file.exists() && file.isFile()){
						file.delete();
					}
					Bundle extra = data.getExtras();
					if(extra != null){
						mphoto = (Bitmap) extra.get("data");
						float phw=640;
						mphoto = Utils.compress(mphoto,phw);
						upLoadImageAndShow(mphoto);
					}
				}
			}
			break;
			case REQUEST_WORK_ITEM:
			{
				// Category selection is stored in preferences by the other screen, so the label is
				// rebuilt from USER_PRO_KEY plus the "1|" entries of other work.
				String tmpstr = getOtherWorkPro();
				mWorkItem.setText(Utils.getShareString(FinalNameString.USER_PRO_KEY)+tmpstr);
			}
			break;
			case SEL_VIDEO:
				// The file path comes from the MediaStore DATA column of the picked URI, and the
				// size from available() on a fresh stream.
				if(data != null){
					Uri selectedVideo = data.getData();
					String[] filePathColumn = { MediaStore.Video.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String avpath = cursor.getString(columnIndex);
					cursor.close();
					int vfsize = 0;
					try {
						File file = new File(avpath);
						FileInputStream fis = new FileInputStream(file);
						vfsize = fis.available();
						fis.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}catch (IOException e1) {
						e1.printStackTrace();
					}					
					//视频不能大于15M
					if(vfsize>15728640){
						videoPath = null;

						Message msg = new Message();
						msg.what = 1104;
						handler.sendMessage(msg);
					}else if(vfsize>0){
						// Only an accepted clip keeps videoPath. Its first frame is saved as
						// "t.jpg" and sent to the square 640 crop, with cropUri and the launch
						// time recorded for the fallback in the not-OK branch.
						videoPath = avpath;
						android.media.MediaMetadataRetriever media = new MediaMetadataRetriever();
						media.setDataSource(videoPath); 
						Bitmap photo = media.getFrameAtTime();
						try {
							media.release();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Utils.saveBitmap(mImageUrl+"t.jpg",photo);					
						File tmpfile = new File(mImageUrl+"t.jpg");
						Uri uri = Uri.fromFile(tmpfile);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(getApplicationContext(),
									"com.obmerel.worker.fileprovider", tmpfile);
						}
						cropUri = uri;
						mcropopentime = System.currentTimeMillis();
						cropImage(uri,640,640,CROP_PICTURE);
					}else{
						videoPath = null;
						Message msg = new Message();
						msg.what = 1105;
						handler.sendMessage(msg);
					}
				}
				break;
			case CROP:
			{
				boolean ismiui=false;
				if(Utils.isMIUI()){
					ismiui=true;
				}
				//为true时不进入裁剪，直接使用所选图片
				boolean coversdk=true;
				if (Build.VERSION.SDK_INT >= 26 && !ismiui) {
				}
				// The hand-held ID, certificate, licence and ID front slots set this flag, so
				// their bitmap passes through Utils.drawTextToBitmap after compression; head and
				// work photos skip that step.
				boolean needdrawtext=false;
				if(SET_PIC_STATE == IDENTITY||SET_PIC_STATE == APTITUDE||SET_PIC_STATE == CHARTER||SET_PIC_STATE == FRONTIDCARD){//身份证正面 证书图片 运营执照 添加备份
					needdrawtext=true;
				}
				if(!coversdk && !needdrawtext){


					File tmpfile ;
					if (data != null) {
						Uri uri = data.getData();
						Bitmap aphoto = Utils.getBitmapFromUri(this,data.getData());
						Utils.saveBitmap(mImageUrl+"t.jpg", aphoto);
						tmpfile = new File(mImageUrl+"t.jpg");
					}else{
						ILog.d("mImageUrl", mImageUrl);
						tmpfile = new File(mImageUrl);
					}

					Uri uri = Uri.fromFile(tmpfile);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(getApplicationContext(),
								"com.obmerel.worker.fileprovider", tmpfile);
					}
					cropUri = uri;
					mcropopentime = System.currentTimeMillis();
					cropImage(uri,640,640,CROP_PICTURE);
					break;
				}else{
					{
						// A non-null intent means a gallery pick, decoded from its URI. With no
						// intent the camera has written to mImageUrl through EXTRA_OUTPUT, so the
						// file is decoded and turned by its EXIF angle, a step only the camera
						// path takes.
						if (data != null) {
							mphoto = Utils.getBitmapFromUri(this,data.getData());
						}else{
							ILog.d("mImageUrl", mImageUrl);
							mphoto = BitmapFactory.decodeFile(mImageUrl);
							int degree = readPictureDegree(mImageUrl);
							if (degree > 0) {
								mphoto = rotaingImageView(degree, mphoto);
							}
						}
						// 640 is handed to Utils.compress for every slot, and the result becomes
						// mphoto, which upLoadImageAndShow saves and the upload task sends.
						float phw=640;
						mphoto=Utils.compress(mphoto,phw);
						if(needdrawtext){
							mphoto=Utils.drawTextToBitmap(this,mphoto,"");					
						}
						upLoadImageAndShow(mphoto);
					}
				}
				break;
			}
			default:
				break;
			}
		} else {
			switch (requestCode) {
			//如果是直接从相册获取
			case CROP_PICTURE:
			{
				// When the crop screen returns not-OK, the source image is still used if the
				// result code isn't 0 (RESULT_CANCELED) or if it came back within 500 ms of
				// launch. For example, a return 300 ms after cropImage sets needup.
				boolean needup=false;
				long cropendtime = System.currentTimeMillis();
				if(cropendtime-mcropopentime<500){
					needup=true;
				}
				// The uncropped source at cropUri is scaled to 640x640 and uploaded, and cropUri
				// is then cleared, so one crop launch allows at most one fallback.
				if (cropUri != null && (resultCode!=0||needup)) {				
					Bitmap aphoto=Utils.getBitmapFromUri(this,cropUri);
					File file = new File(mImageUrl+"t.jpg");
					if(file.exists() && file.isFile()){
						file.delete();
					}
					Bitmap aphotozoom = Utils.zoomBitmap(aphoto,640,640);
					if(aphotozoom==null){
						Utils.showLongToast("图片可能太小");
					}else{
						mphoto=aphotozoom;
						upLoadImageAndShow(aphotozoom);
					}
					cropUri = null;			
				}
				break;
			}
			default:
				// Every other not-OK result, including a cancelled camera, gallery or category
				// screen, shows a hint about granting camera permission.
				Utils.showLongToast("如无法选择，请在应用“权限管理”中允许本应用的“相机”使用");break;
			}
		}

	}
	/**
	 * Both fields are set just before each cropImage call and are read only in the not-OK
	 * CROP_PICTURE branch.
	 */
	private Uri cropUri;
	private long mcropopentime = 0;


	/************************************上传文字与上传视频添加*************************************************************************************/

	private String videoPath;			// 视频路径
	private void upLoadVideo(final String sign) {
	}
	/**
	 * Created on the main thread in onCreate, so the no-argument Handler uses the main looper and
	 * every message here runs on the UI thread.
	 */
	public class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1101){
				// Exceptions are swallowed so that a late message, for example one arriving after
				// the activity is gone, cannot crash the app.
				try{
					mDialog.dismiss();
					SetImageAndShow();
				}catch(Exception e){
					
				}
			}else if(msg.what == 1102){
				try{
					mDialog.dismiss();
				}catch(Exception e){
					
				}

				// erroruptip is only ever appended to in this class, so the code shown includes
				// text from every failed upload so far.
				Utils.showLongToast("图片设置失败，请重新选择（错误码："+erroruptip+"）");
			}else if(msg.what == 1103){
				upLoadVideo(mSign);
			}else if(msg.what == 1104){
				Utils.showLongToast("请您在手机中编辑、裁短一下,视频不能大于15M");
			}else if(msg.what == 1105){

				Utils.showLongToast("视频无法打开,请选择其他图片或视频");
			}
		}		
	}


	/**
	 * Every caller assigns mphoto first and passes that same bitmap, which matters because
	 * directupLoadImageview uploads the field, not this parameter. The bitmap is saved to
	 * mImageUrl before the slot picks the field names, and a SET_PIC_STATE matching no case leaves
	 * nothing uploaded.
	 */
	private void upLoadImageAndShow(final Bitmap photo) {
		haschanged = true;
		Utils.saveBitmap(mImageUrl, photo);
		String dstr = "d";
		switch(SET_PIC_STATE){	
		case IDENTITY:
			mUrlFile = "wkeypic"+dstr;
			mItemFile = "/shenhe/identity";
			directupLoadImageview();
			break;
		case HEAD:
			mUrlFile = "wipic"+dstr;
			mItemFile = "/shenhe/realhead";
			float phw=70;
			Utils.compress(photo,phw);
			// Only the head slot records a small-image path, formed by adding "_60.jpg" to
			// mImageUrl.
			mSmallHeadImageUrl =mImageUrl+"_60.jpg";
			directupLoadImageview();
			break;
		case WORKING:
			mUrlFile = "wipic"+dstr;
			mItemFile = "/shenhe/01_device1_";
			directupLoadImageview();
			break;
		case APTITUDE:
			mUrlFile = "wkeypic"+dstr;
			mItemFile = "/shenhe/certificate";
			directupLoadImageview();
			break;
		case CHARTER:
			mUrlFile = "wkeypic"+dstr;
			mItemFile = "/shenhe/company";
			directupLoadImageview();
			break;

		case FRONTIDCARD:
			mUrlFile = "wkeypic"+dstr;
			mItemFile = "/shenhe/identityfront";
			directupLoadImageview();
			break;
		}
	}



	/** 设置图片和提示缩略图下载完毕*/
	private void SetImageAndShow(){

		// Runs when message 1101 arrives and reads SET_PIC_STATE at that moment; clearing the
		// background drawable stops the placeholder from showing behind the new image.
		switch(SET_PIC_STATE){

		case IDENTITY:
			mIdentityView.setBackgroundDrawable(null);
			mIdentityView.setImageBitmap(mphoto);
			break;
		case HEAD:
			mHeadImage.setBackgroundDrawable(null);
			mHeadImage.setImageBitmap(mphoto);
			mCancelHead.setVisibility(View.VISIBLE);
			break;
		case WORKING:
			// The matching URL was added to mUrls on the upload thread before 1101 was sent, so
			// the two lists stay aligned.
			mBitmaps.add(mphoto);
			mAdapter.notifyDataSetChanged();
			break;
		case APTITUDE:
			aptitudeIv.setBackgroundDrawable(null);
			aptitudeIv.setImageBitmap(mphoto);
			break;
		case CHARTER:
			charterIV.setBackgroundDrawable(null);
			charterIV.setImageBitmap(mphoto);
			break;
		case FRONTIDCARD:	/**身份证正面照*/
			frontIdCard.setBackgroundDrawable(null);
			frontIdCard.setImageBitmap(mphoto);
			break;
		}
	}

	/**
	 * The task receives the in-memory bitmap when queued on mThreadFactory, so deleting the temp
	 * file right after queueing does not affect what gets sent.
	 */
	private void directupLoadImageview(){
		if(mDialog == null){
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在上传图片");
		mThreadFactory.execute(new HttpUpLoadImage(mphoto));
		File file = new File(mImageUrl);
		if(file.exists() && file.isFile()){
			file.delete();
		}
	}
	/**
	 * Runs off the main thread: it encodes the bitmap as quality-100 JPEG, passes the stored token
	 * through Utils.TonStrToStr, and uploads with the user ID and the current field names.
	 */
	class HttpUpLoadImage implements Runnable{
		private Bitmap bitmap;
		public HttpUpLoadImage(Bitmap photo) {
			this.bitmap = photo;
		}

		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(bitmap != null && baos != null){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String tokenstr = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
				tokenstr = Utils.TonStrToStr(tokenstr);
				final String upImageRes = Utils.upLoadImage(baos.toByteArray(),Utils.getShareString(FinalNameString.USER_ID_KEY), tokenstr, mUrlFile, mItemFile);						
				// A reply counts as failed when the text Utils.getsafesubstr returns for positions
				// 0 and 9 contains "error"; the part for 8 to 60 is kept for the 1102 toast.
				if(Utils.getsafesubstr(upImageRes,0,9).contains("error")){
					erroruptip+=Utils.getsafesubstr(upImageRes,8,60);
					Message msg = new Message();
					msg.what = 1102;
					handler.sendMessage(msg);
				}else{					
					// On success the returned string is stored under the slot's preference key,
					// except for work photos, whose URL goes into mUrls; 1101 is sent only after
					// that store.
					switch(SET_PIC_STATE){
					case IDENTITY:
						Utils.putShareString(FinalNameString.IDENTITY, upImageRes);
						break;
					case HEAD:
						Utils.putShareString(FinalNameString.HEAD_KEY, upImageRes);
						break;
					case WORKING:
						mUrls.add(upImageRes);
						break;
					case APTITUDE:
						Utils.putShareString(FinalNameString.certificate_url, upImageRes);
						break;
					case CHARTER:
						Utils.putShareString(FinalNameString.companylicence_url, upImageRes);
						break;	
					case FRONTIDCARD:
						Utils.putShareString(FinalNameString.identityfront_url, upImageRes);
						break;
					}
					Message msg = new Message();
					msg.what = 1101;
					handler.sendMessage(msg);
				}
			}
		}

	}
	private void upLoadSmallHeadImage(final String sign) {

	}

	/**
	 * Launches the system crop action with a 1:1 aspect and the given output size. With
	 * return-data true the result comes back as the "data" extra that the CROP_PICTURE branch
	 * reads, and the grant flags let the crop app open content URIs on Android 7 and later.
	 */
	public void cropImage(Uri uri ,int outputX ,int outputY ,int requestCode){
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
		intent.putExtra("noFaceDetection", true); //no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/************************************上传文字与上传视频添加*************************************************************************************/


	/** 服务端下载 */
	private void downMessage() {

		if(mDialog == null){
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在加载");
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(ConstantUtils.getWorkCheckInfo(), params, new StringHttpResListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				mDialog.dismiss();
				Utils.showLongToast("网络异常，请稍后再试");
				toSuicide();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("onSuccess", content);
				if(Utils.getsafesubstr(content, 0, 9).contains("error")){
					toSuicide();
					Utils.showLongToast("数据返回错误"+content);
				}else{
					String tmparrstr = "";    
					byte[] strarr2=new byte[50];
					Integer tmpintint=0;
					// tmpintint counts the bytes written, and that count, not the array's 50, is
					// the length Utils.utfToString converts, so the trailing 0 is left out.
					strarr2[tmpintint++]='K';
					strarr2[tmpintint++]='E';
					strarr2[tmpintint++]='Y';
					strarr2[tmpintint++]='_';
					strarr2[tmpintint++]='P';
					strarr2[tmpintint++]='L';
					strarr2[tmpintint++]='A';
					strarr2[tmpintint++]='C';
					strarr2[tmpintint++]='E';
					strarr2[tmpintint++]='H';
					strarr2[tmpintint++]='O';
					strarr2[tmpintint++]='L';
					strarr2[tmpintint++]='D';
					strarr2[tmpintint++]='E';
					strarr2[tmpintint++]='R';
					strarr2[tmpintint++]='1';
					strarr2[tmpintint]=0;
					tmparrstr = Utils.utfToString(strarr2, tmpintint);

					try {
						// The reply is a JSON array whose first object holds every field;
						// getString throws for a missing key, which lands in the catch below, so
						// nothing from the object after that key is stored.
						final JSONObject object = new JSONArray(content).getJSONObject(0);
						Utils.putShareString(FinalNameString.HEAD_KEY, object.getString("head"));
						Utils.putShareString(FinalNameString.W_PICTURE, object.getString("w_picture"));
						Utils.putShareString(FinalNameString.USER_OTHERWORK, object.getString("otherwork"));
						Utils.putShareString(FinalNameString.USER_PRO_KEY, object.getString("profession"));
						Utils.putShareString(FinalNameString.USER_PRO_ID_KEY, object.getString("profession_id"));
						Utils.putShareString(FinalNameString.USER_HOB_KEY, object.getString("unprofession"));
						Utils.putShareString(FinalNameString.USER_HOB_ID_KEY, object.getString("unprofession_id"));
						Utils.putShareString(FinalNameString.CHECK_CAUSE, object.getString("cause"));

						// Name, both ID images, ID number, licence and certificate are passed
						// through Utils.decStrToStrNopad with the string built above before
						// storing; the other fields are stored as received.
						Utils.putShareString(FinalNameString.NAME_KEY, Utils.decStrToStrNopad(object.getString("name"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.IDENTITY, Utils.decStrToStrNopad(object.getString("identity"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.identityfront_url, Utils.decStrToStrNopad(object.getString("identityfront"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.identitynum, Utils.decStrToStrNopad(object.getString("identitynum"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.companylicence_url, Utils.decStrToStrNopad(object.getString("companylicence"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.certificate_url, Utils.decStrToStrNopad(object.getString("certificate"),tmparrstr,"PLACEHOLDER_IV16"));
						Utils.putShareString(FinalNameString.companyname, object.getString("companyname"));
						Utils.putShareString(FinalNameString.signtext, object.getString("signtext"));
						Utils.putShareString(FinalNameString.certificatename, object.getString("certificatename"));
						Utils.putShareString(FinalNameString.address, object.getString("address"));
						if(flag==1){
							front_idcard_ly.setVisibility(View.GONE);
							handheld_idcard_ly.setVisibility(View.GONE);
						}else{
							// Outside the submitted state the ID images become required exactly
							// when ali_antifraud_num is "99", and the same visibility block as in
							// initView is applied again.
							if(object.getString("ali_antifraud_num").equals("99")){
								isMustcardpic=true;
							}else{
								isMustcardpic=false;
							}

							if(isMustcardpic){
								front_idcardtiplabel.setVisibility(View.VISIBLE);
								front_idcardlabel.setVisibility(View.VISIBLE);
								card_front_up_ly.setVisibility(View.VISIBLE);
								front_idcard_ly.setVisibility(View.VISIBLE);
								handheld_idcard_ly.setVisibility(View.VISIBLE);
							}else{
								front_idcardtiplabel.setVisibility(View.GONE);
								front_idcardlabel.setVisibility(View.GONE);
								card_front_up_ly.setVisibility(View.GONE);
								handheld_idcard_ly.setVisibility(View.GONE);
								front_idcard_ly.setVisibility(View.VISIBLE);
							}
						}
						boolean isexaminres = false;
						if(getIntent().getBooleanExtra("examinres", false)){
							isexaminres = true;
						}
						// With flag 1 and no examinres extra, a once_checkstate of "2" (toast says
						// under review) or "3" (failure cause passed along) moves to
						// ExaminingActivity and finishes this screen; any other state shows the
						// form.
						String once_checkstate = object.getString("once_checkstate");
						if(flag==1&&!isexaminres&&(once_checkstate.equals("2")||once_checkstate.equals("3"))){
							if(once_checkstate.equals("2")){
								Utils.showLongToast("正在审核中");
							}
							Intent intent = new Intent(ProfilesActivity.this,ExaminingActivity.class);
							if(once_checkstate.equals("3")){
								intent.putExtra(FinalNameString.CHECK_CAUSE, "审核失败\n"+object.getString("cause"));
							}
							startActivity(intent);
							toSuicide();
						}else{
							mDialog.dismiss();
							showMessage();
						}
					} catch (Exception e) {
						Utils.showLongToast("网络异常，请稍后再试");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** 显示下载数据*/
	private void showMessage() {
		String tmpstr = getOtherWorkPro();
		mWorkItem.setText(Utils.getShareString(FinalNameString.USER_PRO_KEY)+tmpstr);

		// Once submitted, the name cannot be edited, although it is still filled in below.
		if(flag==1){
			mName.setFocusable(false);
		}
		mName.setText(Utils.getShareString(FinalNameString.USER_NAME_KEY));
		companyName.setText(Utils.getShareString(FinalNameString.companyname));
		signtextedit.setText(Utils.getShareString(FinalNameString.signtext));
		editIdcard.setText(Utils.getShareString(FinalNameString.identitynum));
		mailaddr.setText(Utils.getShareString(FinalNameString.address));
		aptitudeName.setText(Utils.getShareString(FinalNameString.certificatename));
		String 	tempstr=Utils.getShareString(FinalNameString.identityfront_url);//身份证正面

		if(!Utils.isEmpty(tempstr)){
			String[] split = tempstr.split("\\?");
			if(split.length==2){
				frontIdCard.setBackgroundDrawable(null);
				downImage(split[0],split[1],frontIdCard);
			}
		}
		tempstr=Utils.getShareString(FinalNameString.companylicence_url);//营业执照
		if(!Utils.isEmpty(tempstr)){
			String[] split = tempstr.split("\\?");
			if(split.length==2){
				charterIV.setBackgroundDrawable(null);
				downImage(split[0],split[1],charterIV);
			}
		}
		tempstr=Utils.getShareString(FinalNameString.certificate_url);//从业证书
		if(!Utils.isEmpty(tempstr)){
			String[] split = tempstr.split("\\?");
			if(split.length==2){
				aptitudeIv.setBackgroundDrawable(null);
				downImage(split[0],split[1],aptitudeIv);
			}
		}
		tempstr=Utils.getShareString(FinalNameString.IDENTITY);//手持身份证
		if(!Utils.isEmpty(tempstr)){
			String[] split = tempstr.split("\\?");
			if(split.length==2){
				mIdentityView.setBackgroundDrawable(null);
				downImage(split[0],split[1],mIdentityView);
			}
		}

		tempstr = Utils.getShareString(FinalNameString.HEAD_KEY);
		if(!Utils.isEmpty(tempstr)){
			String[] split = tempstr.split("\\?");
			if(split.length==2){
				downImage(split[0],split[1],mHeadImage);
			}
		}
		// Each work entry in the comma-separated W_PICTURE adds its URL without the sign, together
		// with one shared placeholder bitmap. WorkImageAdapter.downsign is overwritten on each
		// pass, so it ends up holding the last entry's sign.
		Bitmap rawBitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.xuanzhuankuang);
		WorkImageAdapter.defaultbtmap = rawBitmap;
		String wurlstr = Utils.getShareString(FinalNameString.W_PICTURE);
		if(!Utils.isEmpty(wurlstr)){		
			String[] splitarr = wurlstr.split(",");
			for(String s:splitarr){
				String[] urlarr = s.split("\\?");
				if(urlarr.length==2){
					mUrls.add(urlarr[0]);
					WorkImageAdapter.downsign = urlarr[1];
					mBitmaps.add(rawBitmap);
				}
			}
		}
		mAdapter.notifyDataSetInvalidated();
	}
	/**
	 * An empty URL loads nothing; the sign is set globally on ImageLoadSign just before each
	 * display call, and a failed or cancelled load clears the view.
	 */
	private void downImage(String surl,String strsign,final ImageView icon) {
		if(surl.length()!=0){
			ImageLoadSign.setSIGN(strsign);
			mImageLoader.displayImage(surl,icon, ImageLoadApplication.mDisplayImage(),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					ILog.e("ImageLoadingListener", "开始下载");
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
					ILog.e("ImageLoadingListener", "完成下载");
					icon.setImageBitmap(loadedBitmap);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ILog.e("ImageLoadingListener", "取消下载");
					icon.setImageBitmap(null);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ILog.e("ImageLoadingListener", "下载失败");
					icon.setImageBitmap(null);
				}
			});
		}

	}
	/**
	 * Stays false unless downMessage sees ali_antifraud_num "99" or a submission returns error99;
	 * when true and flag isn't 1, both ID images must be uploaded before saving.
	 */
	private boolean isMustcardpic = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A tap triggers a pick only on the cell at index mBitmaps.size(), and index 5 is
		// excluded. With five work photos the count and the position are both 5, so no sixth can
		// be added. SET_PIC_STATE is set after show() because the dialog does not block.
		if(position!=5&&mBitmaps.size()==position){
			selectPicture(true);
			SET_PIC_STATE = WORKING;
		}
	}
	/**
	 * 点击 保存按钮检测信息输入
	 */
	public void upLoadMessage() {

		// Each text field is compared with its stored value, so an edit made only in a field still
		// counts as a change before the checks below.
		if(!signtextedit.getText().toString().equals(Utils.getShareString(FinalNameString.signtext))){
			haschanged = true;
		}
		if(!companyName.getText().toString().equals(Utils.getShareString(FinalNameString.companyname))){
			haschanged = true;
		}
		if(!editIdcard.getText().toString().equals(Utils.getShareString(FinalNameString.identitynum))){
			haschanged = true;
		}
		if(!mailaddr.getText().toString().equals(Utils.getShareString(FinalNameString.address))){
			haschanged = true;
		}
		if(!mName.getText().toString().equals(Utils.getShareString(FinalNameString.USER_NAME_KEY))){
			haschanged = true;
		}
		if(!aptitudeName.getText().toString().equals(Utils.getShareString(FinalNameString.certificatename))){
			haschanged = true;
		}
		// Checks run in order and only the first failure shows a toast. A submitted profile, or
		// one whose CHECK_RES is "3", is refused when nothing changed.
		if (flag == 1&& (!haschanged)) {
			Utils.showToast("没有修改数据");
			
		}else
		if(Utils.getShareString(FinalNameString.CHECK_RES).equals("3")&& (!haschanged)){
			Utils.showToast("没有修改数据");
		}else if(Utils.isEmpty(mName.getText().toString())){
			Utils.showToast("名字不能为空");
			//添加手持身份证的检测
		}else if(isMustcardpic&&flag!=1&&Utils.isEmpty(Utils.getShareString(FinalNameString.IDENTITY))){
			Utils.showToast("手持身份证没有上传");
			///添加身份证正面的检测
		}else if(isMustcardpic&&flag!=1&&Utils.isEmpty(Utils.getShareString(FinalNameString.identityfront_url))){
			Utils.showToast("身份证正面照没有上传");
			///添加身份证号码的判定
		}else if(flag!=1&&editIdcard.getText().toString().length()<10){
			Utils.showToast("身份证号不正确");
		}else if(Utils.isEmpty(mWorkItem.getText().toString())){
			Utils.showToast("选择专业工种");
		}else {
			Log.e("上传头像",Utils.getShareString(FinalNameString.HEAD_KEY));
			if(Utils.isEmpty(Utils.getShareString(FinalNameString.HEAD_KEY) )){
				Utils.showToast("头像没有上传");
			}else if(Utils.isEmpty(signtextedit.getText().toString())){
				Utils.showToast("请填写服务宣言");
			}else{
				// The statement and address are saved locally before the request, so they persist
				// even if sending fails.
				Utils.putShareString(FinalNameString.signtext, signtextedit.getText().toString());
				Utils.putShareString(FinalNameString.address, mailaddr.getText().toString());
				if(mDialog == null){
					mDialog = new CustomProgressDialog(this);
				}
				mDialog.show("正在提交");


				// Built the same way as in downMessage, with its own contents, and passed as the
				// second argument to every encStrToStr call below.
				String tmparrstr = "";    
				byte[] strarr2=new byte[50];
				Integer tmpintint=0;
				strarr2[tmpintint++]='K';
				strarr2[tmpintint++]='E';
				strarr2[tmpintint++]='Y';
				strarr2[tmpintint++]='_';
				strarr2[tmpintint++]='P';
				strarr2[tmpintint++]='L';
				strarr2[tmpintint++]='A';
				strarr2[tmpintint++]='C';
				strarr2[tmpintint++]='E';
				strarr2[tmpintint++]='H';
				strarr2[tmpintint++]='O';
				strarr2[tmpintint++]='L';
				strarr2[tmpintint++]='D';
				strarr2[tmpintint++]='E';
				strarr2[tmpintint++]='R';
				strarr2[tmpintint++]='2';
				strarr2[tmpintint]=0;
				tmparrstr = Utils.utfToString(strarr2, tmpintint);



				HttpResParams params = new HttpResParams();
				params.put("wuid", mUid);
				params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				params.put("name",Utils.encStrToStr(mName.getText().toString(),tmparrstr,"PLACEHOLDER_IV16"));
				String tempstr=Utils.getShareString(FinalNameString.identityfront_url);//身份证正面
				// The "?sign" suffix is removed so only the URL part is sent; a value with no "?"
				// is sent whole, and String.split never returns null.
				String[] split = tempstr.split("\\?");
				if(split!=null&&split.length==2){
					tempstr=split[0];
				}
				params.put("identityfront",Utils.encStrToStr(tempstr,tmparrstr,"PLACEHOLDER_IV16"));
				params.put("identitynum",Utils.encStrToStr(editIdcard.getText().toString(),tmparrstr,"PLACEHOLDER_IV16"));
				String identityurl=Utils.getShareString(FinalNameString.IDENTITY);
				split = identityurl.split("\\?");
				if(split!=null&&split.length==2){
					identityurl=split[0];
				}
				params.put("identity",Utils.encStrToStr(identityurl,tmparrstr,"PLACEHOLDER_IV16"));
				tempstr=Utils.getShareString(FinalNameString.companylicence_url);//营业执照
				split = tempstr.split("\\?");
				if(split!=null&&split.length==2){
					tempstr=split[0];
				}
				params.put("profession", Utils.getShareString(FinalNameString.USER_PRO_KEY));
				params.put("profession_id", Utils.getShareString(FinalNameString.USER_PRO_ID_KEY));
				params.put("unprofession", Utils.getShareString(FinalNameString.USER_HOB_KEY));
				params.put("unprofession_id", Utils.getShareString(FinalNameString.USER_HOB_ID_KEY));
				params.put("otherwork", Utils.getShareString(FinalNameString.USER_OTHERWORK));
				params.put("companylicence",Utils.encStrToStr(tempstr,tmparrstr,"PLACEHOLDER_IV16"));
				params.put("companyname",Utils.encStrToStr(companyName.getText().toString(),tmparrstr,"PLACEHOLDER_IV16"));
				params.put("signtext",signtextedit.getText().toString());
				params.put("dimei", Utils.get_device_imei(getBaseContext()));
				params.put("mailaddr", mailaddr.getText().toString());
				params.put("version", Utils.getVersion());
				tempstr=Utils.getShareString(FinalNameString.certificate_url);//证书
				split = tempstr.split("\\?");
				if(split!=null&&split.length==2){
					tempstr=split[0];
				}
				params.put("certificate",Utils.encStrToStr(tempstr,tmparrstr,"PLACEHOLDER_IV16"));
				params.put("certificatename",Utils.encStrToStr(aptitudeName.getText().toString(),tmparrstr,"PLACEHOLDER_IV16"));
				String headurl = Utils.getShareString(FinalNameString.HEAD_KEY);
				split = headurl.split("\\?");
				if(split!=null&&split.length==2){
					headurl=split[0];
				}
				params.put("head",Utils.encStrToStr(headurl,tmparrstr,"PLACEHOLDER_IV16"));
				// Work URLs are joined with commas and no trailing comma, so ["a","b","c"] gives
				// "a,b,c" and an empty list sends "".
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < mUrls.size(); i++) {
					builder.append(mUrls.get(i));
					if(i!=mUrls.size()-1){
						builder.append(",");
					}
				}
				params.put("working",builder.toString());


				mHttpUtil.post(ConstantUtils.getWorkSendExam(), params, new StringHttpResListener(){
					@Override
					public void onStart() {}

					@Override
					public void onFinish() {}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mDialog.dismiss();
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						mDialog.dismiss();

						ILog.d("onSuccess", content);
						// The "ok" check comes first: it marks ONCE_CHECK_RES "2", moves CHECK_RES
						// from "3" or "0" to "2", and hands over to ExaminingActivity.
						if(Utils.getsafesubstr(content, 0, 9).contains("ok")){
							Utils.putShareBoolean(FinalNameString.shared_pengyouquan, false);
							Utils.putShareString(FinalNameString.ONCE_CHECK_RES, "2");
							Utils.putShareString(FinalNameString.signtext, signtextedit.getText().toString());
							if(Utils.getShareString(FinalNameString.CHECK_RES).equals("3")){
								Utils.putShareString(FinalNameString.CHECK_RES, "2");
							}else if(Utils.getShareString(FinalNameString.CHECK_RES).equals("0")){
								Utils.putShareString(FinalNameString.CHECK_RES, "2");
							}
							startActivity(new Intent(ProfilesActivity.this,ExaminingActivity.class));
							toSuicide();
						}else if(Utils.getsafesubstr(content, 0, 9).contains("error99")){
							isMustcardpic = true;
							if(isMustcardpic){
								front_idcardtiplabel.setVisibility(View.VISIBLE);
								front_idcardlabel.setVisibility(View.VISIBLE);
								card_front_up_ly.setVisibility(View.VISIBLE);
								front_idcard_ly.setVisibility(View.VISIBLE);
								handheld_idcard_ly.setVisibility(View.VISIBLE);
							}
							Utils.showLongToast(Utils.getsafesubstr(content,8,60));
						}else{
							Utils.showLongToast(Utils.getsafesubstr(content,8,60));
						}
					}
				});
			}}
	}


	/**对返回键进行监听 主要是重写该方法*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title back button this doesn't consult notcanChange; it only asks when
		// haschanged is true, and returning true consumes the back key in both cases.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(haschanged){
				mCustomDialog = new CustomDialog(this);
				mDialoglistner = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.custom_dialog_cancel:
							mCustomDialog.mBuilder.dismiss();
							break;
						case R.id.custom_dialog_ensure:
							mCustomDialog.mBuilder.dismiss();
							toSuicide();
							break;

						default:
							break;
						}
					}
				};
				mCustomDialog.setContentGiveup("返回会清除修改内容?",mDialoglistner,mDialoglistner);

			}else{
				toSuicide();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
