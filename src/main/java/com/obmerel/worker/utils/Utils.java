/*
 * Static helpers shared across the app: preferences, text, date and distance formatting, device
 * queries, toasts and notifications, bitmaps, AES and Base64 wire encodings, and blocking HTTP
 * upload and download. Most helpers read the static mContext, so setContext must run first; it
 * also sets CACHE_PATH, which downloadFile uses. Session values live in the "share" preferences,
 * which the logout and login helpers clear. "config" holds values such as the generated device id,
 * which those helpers never touch.
 */
package com.obmerel.worker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.bean.UpdateMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	/**
	 * Set by setContext; the preference, toast, notification and version helpers dereference it.
	 */
	public static Context mContext;
	/**
	 * Absolute path of the cache dir, empty until setContext runs.
	 */
	public static String CACHE_PATH = "";
	public static int ROBEMODE = 0;
	public static int upchetie = 0;
	public static int upvideo = 0;
	public static int stickerstate = 0;
	public static UpdateMessage mUpdateMessage;

	/** Server values Welcome stores in "share"; a new login keeps them. */
	private static final String[] PLATFORM_KEYS = { "qudao", "jfee", "jointime", "discall", "offlinepay", "youji",
			"czmin", "qianshare", "feetip", "dialpaytip", "joinmoney", "newver" };
	/**
	 * Id for the next notification; notify increments it, so each notification gets its own id and
	 * none replaces an earlier one.
	 */
	private static int mNotifyId = 1000;

	public static void setContext(Context context) {
		mContext = context;
		CACHE_PATH = context.getCacheDir().getAbsolutePath();
	}

	// ---- SharedPreferences: "share" (the worker's session) and "config" (survives a logout)

	private static SharedPreferences share() {
		// MODE_PRIVATE limits the file to this app.
		return mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
	}

	private static SharedPreferences config() {
		return mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getShareString(String key) {
		return share().getString(key, "");
	}

	public static void putShareString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved,
		// unlike apply.
		share().edit().putString(key, value).commit();
	}

	public static long getShareLong(String key) {
		// A missing key reads as 0.
		return share().getLong(key, 0);
	}

	public static void putShareLong(String key, long value) {
		share().edit().putLong(key, value).commit();
	}

	public static boolean getShareBoolean(String key) {
		return share().getBoolean(key, false);
	}

	public static void putShareBoolean(String key, boolean value) {
		share().edit().putBoolean(key, value).commit();
	}

	public static String getShareStringConfig(String key) {
		return config().getString(key, "");
	}

	public static void putShareStringConfig(String key, String value) {
		config().edit().putString(key, value).commit();
	}

	public static boolean getConfigBoolean(String key) {
		// Unlike the share getters, a missing config boolean reads as true.
		return config().getBoolean(key, true);
	}

	public static void putConfigBoolean(String key, boolean value) {
		config().edit().putBoolean(key, value).commit();
	}

	/**
	 * Collects all removals in one editor and commits once, so only the keys in keep survive; an
	 * empty keep list clears everything.
	 */
	private static void clearShareExcept(String... keep) {
		Set<String> kept = new HashSet<String>(Arrays.asList(keep));
		SharedPreferences.Editor editor = share().edit();
		// Removals go through the editor and only apply at commit, so the key set being iterated
		// does not change during the loop.
		for (String key : share().getAll().keySet()) {
			if (!kept.contains(key))
				editor.remove(key);
		}
		editor.commit();
	}

	/** Logout: the worker's data goes, the channel stays. */
	public static void clearSpData() {
		clearShareExcept(FinalNameString.QUDAO);
	}

	/** Login screen: the worker's session goes, the server values Welcome stored stay. */
	public static void deleteShareSpData() {
		clearShareExcept(PLATFORM_KEYS);
	}

	public static void clearAssignSpData(String key) {
		// Removes one key from "share" only.
		share().edit().remove(key).commit();
	}

	// ---- text

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Up to length characters from start, clamped; never null. */
	public static String getsafesubstr(String s, int start, int length) {
		// Null or a non-positive length gives "".
		if (s == null || length <= 0)
			return "";
		// start is clamped to [0, s.length()], so ("abc", 5, 2) gives "" and ("abc", -1, 2) gives
		// "ab".
		int b = Math.max(0, Math.min(start, s.length()));
		// The sum is done in long, so a length near Integer.MAX_VALUE cannot overflow into a
		// negative end index.
		return s.substring(b, (int) Math.min((long) b + length, s.length()));
	}

	/** As getsafesubstr, without cutting a character pair at the right end. */
	public static String getsaferightsubstr(String s, int start, int length) {
		String r = getsafesubstr(s, start, length);
		// A high surrogate at the end means the cut split a pair, so that half is dropped; the
		// result can then be one shorter than length.
		if (r.length() > 0 && Character.isHighSurrogate(r.charAt(r.length() - 1)))
			r = r.substring(0, r.length() - 1);
		return r;
	}

	public static String replaceBlank(String s) {
		// \s removes every whitespace character, not just spaces.
		return s == null ? "" : s.replaceAll("\\s", "");
	}

	public static boolean isPhoneNumber(String s) {
		// Eleven digits starting with 1, then 3 to 9. matches needs the whole string to fit, so
		// spaces or a country code fail.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumeric(String s) {
		// ASCII digits only: no sign or decimal point, and "" is false.
		return s != null && s.matches("\\d+");
	}

	public static boolean isEmail(String s) {
		// The domain part needs at least one dot; \w covers letters, digits and underscore.
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** At most two decimals, no trailing zeros: "12.5", "0". */
	public static String getNumStyle(double d) {
		// valueOf goes through the double's shortest string, so 2.675 rounds HALF_UP to 2.68.
		// stripTrailingZeros turns 12.50 into 12.5, and toPlainString turns 10.00 into "10" rather
		// than 1E+1.
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public static String getNumStyleIsString(String s) {
		try {
			// Null, unparsable text and values BigDecimal cannot hold, such as NaN, all become
			// "0".
			return getNumStyle(Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return "0";
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" without the seconds. */
	public static String getDateNoSec(String date) {
		// Keeps the first 16 characters of the fixed-width format, which ends at the minutes.
		return getsafesubstr(date, 0, 16);
	}

	/** "MM-dd HH:mm". */
	public static String getMonDateNoSec(String date) {
		// Skips the four-digit year and its dash, then keeps 11 characters, month through minutes.
		return getsafesubstr(date, 5, 11);
	}

	public static String getDateNoSecAndYear(String date) {
		return getMonDateNoSec(date);
	}

	/** "yyyy-MM-dd". */
	public static String subDate(String date) {
		return getsafesubstr(date, 0, 10);
	}

	/** "yyyy-MM-dd HH:mm:ss" as epoch seconds; 0 when unreadable. */
	public static long getStringToDate(String date) {
		try {
			// Parsed in the device's default time zone; the milliseconds are divided down to
			// seconds.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Days from date1 to date2. */
	public static long dateDiff(String date1, String date2, String format) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
			// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1;
			// a parse failure also gives 0.
			return (f.parse(date2).getTime() - f.parse(date1).getTime()) / (24L * 3600 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Distance in km. */
	public static double getcomputeDistance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula on a sphere of radius 6371 km; the arguments come longitude first.
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static String computeDistance(double lon1, double lat1, double lon2, double lat2) {
		double km = getcomputeDistance(lon1, lat1, lon2, lat2);
		// Under 1 km the result is whole metres, so 0.4567 km gives "457m"; otherwise it has two
		// decimals, so 2.345 km gives "2.35km".
		return km < 1 ? Math.round(km * 1000) + "m" : getNumStyle(km) + "km";
	}

	public static String computeNearbyDistance(double lon1, double lat1, double lon2, double lat2) {
		return computeDistance(lon1, lat1, lon2, lat2);
	}

	// ---- device

	public static String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** ANDROID_ID, else an id made once and kept in "config". */
	public static String get_device_onlyid(Context context) {
		// ANDROID_ID is used when the system provides one; the stored or new random id is used
		// only when it is empty.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isEmpty(id)) {
			id = getShareStringConfig("deviceid");
			if (isEmpty(id)) {
				// A 32-character hex UUID without dashes, kept in "config" so logouts do not
				// change it.
				id = UUID.randomUUID().toString().replace("-", "");
				putShareStringConfig("deviceid", id);
			}
		}
		return id;
	}

	public static String get_device_imei(Context context) {
		try {
			// getDeviceId throws without the phone-state permission; any exception gives "".
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber() {
		return getShareString(FinalNameString.PHONE_KEY);
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return info != null && info.isConnected();
	}

	public static boolean isGpsEnabled() {
		return ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNotificationEnabled(Context context) {
		// areNotificationsEnabled exists from API 24; before that this reports enabled.
		return Build.VERSION.SDK_INT < 24
				|| ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}

	/**
	 * Each manufacturer check is a case-insensitive equality with Build.MANUFACTURER, so devices
	 * reporting any other name do not match.
	 */
	public static boolean isMIUI() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isemui() {
		return isHuaWei() || "honor".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isHuaWei() {
		return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Reads a &lt;meta-data&gt; value; the channel (UMENG_CHANNEL) is stored as share qudao. */
	public static String getAppMetaData(Context context, String key) {
		// A missing key, missing metadata or a lookup failure leaves "".
		String value = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(key) != null)
				value = ai.metaData.get(key).toString();
		} catch (Exception e) {
		}
		// Whatever key was read, its value, even "", is stored under the channel key in "share".
		putShareString(FinalNameString.QUDAO, value);
		return value;
	}

	public static String getFileRoot(Context context) {
		// Prefers the app's external files dir when storage is mounted, and falls back to the
		// internal files dir when that dir is null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File external = context.getExternalFilesDir(null);
			if (external != null)
				return external.getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	// ---- UI

	public static void showToast(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private static void toast(final String text, final int duration) {
		// Toasts are shown on the main thread, so calls from other threads are posted to a
		// main-looper Handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, text, duration).show();
				}
			});
		}
	}

	public static void creatNotification(String title, String text) {
		// Both notification kinds go through notify and differ only in channel id and name.
		notify("xiunotify", "小钉修修消息", title, text);
	}

	/** A new or changed order. */
	public static void creatMesNotification(String title, String text) {
		notify("xiuorder", "小钉修修订单消息", title, text);
	}

	/**
	 * synchronized guards the mNotifyId increment across threads.
	 */
	private static synchronized void notify(String channelId, String channelName, String title, String text) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(mContext, MainActivity.class);
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// An empty title falls back to the app name.
		Notification.Builder builder = new Notification.Builder(mContext)
				.setContentTitle(isEmpty(title) ? mContext.getString(R.string.app_name) : title).setContentText(text)
				.setSmallIcon(R.drawable.logo).setContentIntent(pi).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND).setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= 26) {
			// Re-creating an existing channel keeps its importance, so the call runs before every
			// post.
			nm.createNotificationChannel(new NotificationChannel(channelId, channelName,
					NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId(channelId);
		}
		// Post-increment: the first notification uses 1000, the next 1001.
		nm.notify(mNotifyId++, builder.build());
	}

	public static void openKeyboard(EditText et, Context context) {
		// Focus comes first, since showSoftInput acts on the focused view.
		et.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/** Sizes the dialog's window to the given parts of the screen. */
	public static void onPrepareDialog(Activity activity, Dialog dialog, double wRatio, double hRatio) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Ratios are of the whole display: 0.8 on a 1080-pixel-wide screen gives 864.
		lp.width = (int) (dm.widthPixels * wRatio);
		lp.height = (int) (dm.heightPixels * hRatio);
		// Setting the attributes back applies the new size to the window.
		dialog.getWindow().setAttributes(lp);
	}

	// ---- bitmaps and files

	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// Decodes at full size; decodeStream returns null when the data is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Scales down so that the longer side is at most maxSide. */
	public static Bitmap compress(Bitmap bitmap, float maxSide) {
		if (bitmap == null)
			return null;
		// 4000x3000 with maxSide 1000 gives scale 0.25, so 1000x750. Images already small enough
		// come back unchanged, as the same object.
		float scale = maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		// Each side is kept at least 1 pixel, so extreme aspect ratios never ask for a zero-size
		// bitmap.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** The image scaled to width x height; null when it is missing or under half that size. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Integer halves: a 200x200 target rejects anything under 100 on either side, while larger
		// images are accepted and scaled down.
		if (bitmap == null || bitmap.getWidth() < width / 2 || bitmap.getHeight() < height / 2)
			return null;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(path);
			// JPEG at maximum quality; it stores no alpha.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			ILog.e("saveBitmap", e.toString());
		}
	}

	/** Writes text (the app's name when empty) in the lower right corner. */
	public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text) {
		if (bitmap == null)
			return null;
		if (isEmpty(text))
			text = context.getString(R.string.app_name);
		// Draws on a mutable ARGB copy, so the passed bitmap is left as it was.
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setAlpha(160);
		// Text size is a twentieth of the width, at least 12: 800 wide gives 40.
		paint.setTextSize(Math.max(12, copy.getWidth() / 20));
		// x right-aligns the measured text 10 pixels from the edge, and y is the baseline 10
		// pixels above the bottom.
		new Canvas(copy).drawText(text, copy.getWidth() - paint.measureText(text) - 10, copy.getHeight() - 10, paint);
		return copy;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect. Recycling happens after compress because
		// a recycled bitmap cannot be compressed.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}

	public static void SavePictureToPhoto(String path, Context context) {
		try {
			// Decodes the file and inserts it into the shared image store with the file name as
			// title; a failure is only logged.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeFile(path), new File(path).getName(), null);
		} catch (Exception e) {
			ILog.e("SavePictureToPhoto", e.toString());
		}
	}

	public static String buildTransaction(String type) {
		// Two calls in the same millisecond return the same string.
		return type + System.currentTimeMillis();
	}

	// ---- wire encodings

	private static byte[] key16(String s) throws Exception {
		// The UTF-8 bytes are zero-padded or truncated to 16, so every key is AES-128 and a longer
		// key loses its tail.
		return Arrays.copyOf(s.getBytes("UTF-8"), 16);
	}

	/** AES-128/CBC, zero padding, Base64. */
	public static String encStrToStr(String plain, String key, String iv) {
		try {
			byte[] p = plain.getBytes("UTF-8");
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16(key), "AES"), new IvParameterSpec(key16(iv)));
			// Zero padding to a multiple of 16: 20 bytes become 32, 16 stay 16, and "" encrypts to
			// "". NO_WRAP keeps the Base64 on one line.
			return Base64.encodeToString(c.doFinal(Arrays.copyOf(p, (p.length + 15) / 16 * 16)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** The reverse of encStrToStr, trailing zero bytes dropped; "" on a failure. */
	public static String decStrToStrNopad(String text, String key, String iv) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(key), "AES"), new IvParameterSpec(key16(iv)));
			// trim strips outer whitespace; DEFAULT decoding also accepts line breaks inside.
			byte[] p = c.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
			int n = p.length;
			// Drops the zero padding; a plain text that itself ended in zero bytes loses them too.
			while (n > 0 && p[n - 1] == 0)
				n--;
			return new String(p, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String utfToString(byte[] bytes, int n) {
		try {
			// Only the first n bytes are read; an n beyond the array throws and gives "".
			return new String(bytes, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String entry_ver_getstr(String a, String b, String c, String key) {
		// Joins three values with newlines and encrypts them, using key as both key and IV.
		return encStrToStr(a + "\n" + b + "\n" + c, key, key);
	}

	public static String entry_res_getstr(String a, String b, String c, String key, String d, String e) {
		// The order is a, b, c, then d and e after key.
		return encStrToStr(a + "\n" + b + "\n" + c + "\n" + d + "\n" + e, key, key);
	}

	public static String getParamsStr(String f1, String f2, String f3, String f4, String f5, String f6) {
		// Six fields joined by newlines, Base64-encoded without encryption.
		return base64Encode(f1 + "\n" + f2 + "\n" + f3 + "\n" + f4 + "\n" + f5 + "\n" + f6);
	}

	public static String base64Encode(String s) {
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String TonStrToStr(String token) {
		// Form-style URL encoding in UTF-8, so a space becomes "+".
		return urlEncode(token);
	}

	public static String encUUUToStr(String id) {
		try {
			// The URL-safe alphabet uses - and _, with no = padding and no line breaks.
			return Base64.encodeToString(id.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// ---- network

	/** Blocking POST of a JPEG; "url?sign" or "errorNN…". */
	public static String upLoadImage(byte[] jpeg, String wuid, String token, String bucket, String dir) {
		// Blocks on network I/O, so the main thread cannot call it.
		return upload(ConstantUtils.getPicUrl(), jpeg, wuid, token, bucket, dir);
	}

	public static String upLoadNewsImage(byte[] jpeg, String wuid, String token, String bucket, String dir) {
		return upload(ConstantUtils.getNewsUpPic(), jpeg, wuid, token, bucket, dir);
	}

	private static String upload(String url, byte[] jpeg, String wuid, String token, String bucket, String dir) {
		try {
			// bucket and dir are URL-encoded; wuid and token are appended as given.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?wuid=" + wuid + "&token=" + token
					+ "&bucket=" + urlEncode(bucket) + "&dir=" + urlEncode(dir)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body is the raw JPEG bytes, not a multipart form.
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			out.write(jpeg);
			out.close();
			// getInputStream throws on HTTP error statuses, which then land in the catch like a
			// network failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8").trim();
		} catch (Exception e) {
			ILog.e("upload", e.toString());
			// Failure is reported in the returned string with an error prefix, so callers check
			// the text instead of catching.
			return "error90网络异常";
		}
	}

	/** Downloads the category file newName into CACHE_PATH, replacing oldName; true on success. */
	public static boolean downloadFile(String newName, String oldName) {
		String base = ConstantUtils.ITEMFILE_BASEURL;
		// Downloads to a .part file first, so a half-written download never takes the final name.
		File tmp = new File(CACHE_PATH, newName + ".part");
		try {
			// Adds a slash only when the base URL lacks one.
			HttpURLConnection conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + newName)
					.openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			// If the rename fails, false is returned and the old file is left as it was.
			if (!tmp.renameTo(new File(CACHE_PATH, newName)))
				return false;
			// The old file is deleted only under a different name, since a same-named file was
			// just replaced by the rename.
			if (!newName.equals(oldName))
				new File(CACHE_PATH, oldName).delete();
			return true;
		} catch (Exception e) {
			ILog.e("downloadFile", e.toString());
			// On any error the partial file is removed and the old file stays.
			tmp.delete();
			return false;
		}
	}
}
