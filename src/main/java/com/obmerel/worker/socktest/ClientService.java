/*
 * Runs as a foreground Android service that keeps one TCP connection to the order server, sends
 * worker packets built by ProtocolFactory, and turns server packets into changes to three shared
 * order lists (Messages, SubscribeOrders, RecruitOrders) plus handler messages and notifications.
 * Clients bind to get a SockBinder; connectSock starts a thread that connects and then starts
 * ServerListenThread, which splits the byte stream into packets and dispatches them. Static flags
 * set the order of a session: the server's 0x00 reply sets isSrvOk, which lets sendRequest write
 * at all and triggers the WorkerVerify packet, and the 0x07 reply to that sets isTokenVerified.
 * Order details are fetched over HTTP by PostThread4 threads, and closeSock resets the session
 * flags and tells each list's handler to refresh. A timer relaunches the app through its welcome
 * screen every 30 seconds when the main activity is gone and the stored check values allow it.
 */
package com.obmerel.worker.socktest;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.start.WelcomeActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClientService extends Service {

	public final static int UUID = 121323;
	private static int FLAG = 800;
	/**
	 * PLA and PAS are fixed arguments of the WorkerVerify packet that requestData builds.
	 */
	private final static String PLA = "1";
	private final static String PAS = "1234";
	
	
	/**
	 * connService sets the socket and its two streams together; closeSock closes all three.
	 */
	private Socket socket;
	private InputStream sockIn;
	private OutputStream sockOut;
	private Handler handler;
	private TimerTask task;
	private Timer timer;
	/**
	 * A new listener is created for each successful connection and runs only while connected is
	 * true.
	 */
	private ServerListenThread receiverThread;
	
	/**
	 * True only between the server's 0x00 reply with value 1 and the next closeSock; while it is
	 * false, sendRequest drops every packet without notice.
	 */
	public static boolean isSrvOk=false;
	/**
	 * Set by the 0x07 reply with value 1 and cleared by closeSock; location reports in requestData
	 * are skipped until it is set.
	 */
	public static boolean isTokenVerified=false;
	
	/**
	 * Set by the connection thread after connService succeeds and cleared by closeSock;
	 * ServerListenThread loops only while it is true, and startConnService opens no second socket
	 * while it is set.
	 */
	public static boolean connected = false;
	/**
	 * Packet for the next sendRequest; each requestData case writes it just before calling
	 * sendRequest.
	 */
	private byte[] sendData;

	/**
	 * True while a connection attempt thread is running; cleared when that thread finishes and by
	 * closeSock.
	 */
	public static boolean isConnecting = false;
	/**
	 * Last close reason: 1 when no WorkerVerify packet could be built; other values come from
	 * stopclose in ServerListenThread.
	 */
	public static int closesockflag = 0;
	
	/**
	 * Counts startConnService calls that passed the credential check, whether or not the
	 * connection succeeded.
	 */
	public int connectCount=0;
	/**
	 * 1 when the OTHERMSGNoSY preference held "1" at onCreate; with it, packets whose no-tip value
	 * is "2" raise no notification.
	 */
	public static int othermsgnosy=0;
	
	/**
	 * Incremented for each new-order packet that is not a price increase.
	 */
	public static int misscount=1;
	
	/**
	 * Builds the ongoing notification, which opens MainActivity when tapped, and makes the service
	 * a foreground service with it. The same id 273 is passed to notify and startForeground, so
	 * both refer to one notification. Utils.mContext must already be set, since the intent, the
	 * pending intent and the sound URI all use it.
	 */
	@SuppressLint("NewApi") private void creatServiceNotification() {
	        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setClass(Utils.mContext, MainActivity.class);
	        PendingIntent pendingintent = PendingIntent.getActivity(Utils.mContext, 0, notificationIntent, 0);
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	         Notification.Builder notificationBuilder=null;
	         
	         Utils.isMIUI();
	         
	     notificationBuilder = new Notification.Builder(this).setTicker(getString(R.string.app_name))
					.setAutoCancel(false)
					.setSound(Uri.parse("android.resource://" +  Utils.mContext.getPackageName() + "/" + R.raw.flash))
					
					.setContentTitle("小钉修修师傅[订单接收器]")
				 .setContentText("正在实时监测订单消息,请勿关闭")
				 .setContentIntent(pendingintent).setSmallIcon(R.drawable.logo)
				 .setWhen(System.currentTimeMillis());
	     
	     // Channels exist only from API 26; there the notification must carry a channel id, and
	     // the channel's sound and importance take over from the builder's.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	     String CHANNEL_ID = "xiuservice";
	    	     NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "小钉修修订单通知服务", NotificationManager.IMPORTANCE_HIGH);
	    	 	mChannel.enableLights(false);
	    		mChannel.enableVibration(false);
	    		mChannel.setShowBadge(true);
	    		mChannel.setSound(Uri.parse("android.resource://" +  Utils.mContext.getPackageName() + "/" + R.raw.flash), Notification.AUDIO_ATTRIBUTES_DEFAULT);
	    		mNotificationManager.createNotificationChannel(mChannel);
	    		notificationBuilder.setChannelId(CHANNEL_ID);
	    }
	     Notification ntf=notificationBuilder.build();
	     
	     

	  mNotificationManager.notify(273, ntf);
	    startForeground(273, ntf);
	}
	
	  /**
	   * Called on the main thread by the timer's handler. It relaunches the app through
	   * WelcomeActivity only when MainActivity reports it is not alive, CHECK_RES is "1" and
	   * ONCE_CHECK_RES is neither "2" nor "3"; for example, CHECK_RES "1" with ONCE_CHECK_RES "3"
	   * does nothing.
	   */
	  public void restartMyapp()
	   {
	        if( !MainActivity.ismainlive&&Utils.getShareString(FinalNameString.CHECK_RES).equals("1")&&!Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3")&&!Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2"))
	        {
	        	MainActivity.ismainautostart=true;
	            Intent newIntent = new Intent(getBaseContext(), WelcomeActivity.class);
	            // Starting an activity from the application context, which is not an activity,
	            // requires FLAG_ACTIVITY_NEW_TASK.
	            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            getApplication().startActivity(newIntent);
	        }
	    }
	
	/**
	 * Reads the OTHERMSGNoSY preference only here, so a later change to it takes effect only when
	 * the service is created again. The restart check first runs 30 seconds after creation.
	 */
	@Override
	public void onCreate() {
		ILog.d("ClientService", "onCreate");
		if(Utils.getShareString(FinalNameString.OTHERMSGNoSY).equals("1"))
		{
			othermsgnosy=1;
		}else
		{
			othermsgnosy=0;
		}
		super.onCreate();
		
		// Created here on the main thread, so its messages run restartMyapp on the main looper
		// rather than on the Timer's background thread.
		handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		
	    		restartMyapp();
	    	}
	    };
	    // Every 30 seconds, check whether the app has to be brought back up
	    task =new TimerTask() {
	    	@Override
	    	public void run() {
	    		Message message = new Message();      
	            message.what = 1;      
	            handler.sendMessage(message);    
	    	}
	    };
	    timer = new Timer();
	    timer.schedule(task, 30000, 30000);
	}
	
		
	/**
	 * The default implementation calls onStart, which raises the foreground notification, and
	 * returns a sticky start mode.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ILog.d("ClientService", "onStartCommand");
		return super.onStartCommand(intent, 1, startId);
	}
	/**
	 * Runs for each start request, so the notification is rebuilt and posted again under the same
	 * id on every start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		this.creatServiceNotification();
		super.onStart(intent, startId);
	}
	
	private void onStop()
	{
		stopForeground(true);
	}
	
	/**
	 * Binder returned from onBind; its IService methods all act on this service's single socket
	 * and its static flags.
	 */
	public class SockBinder extends Binder implements IService
	{

		@Override
		public void connectSock() {
			startConnService();
		}
		

		@Override
		public void closeSocket() {
			try {
				closeSock();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void addHandler(Handler mHandler) {
			
		}
		/**
		 * Like every packet, the heartbeat is dropped by sendRequest until isSrvOk is true.
		 */
		@Override
		public void heartbeat() {
			sendData = ProtocolFactory.createHeat();
			sendRequest();
		}
		@Override
		public void toCheck() {
			check();
		}


		protected double LON2;
		protected double LAT2;
		
		/**
		 * Builds one packet for the given protocol with the current MainActivity coordinates and
		 * hands it to sendRequest. USER_ID_KEY must hold a decimal integer, or parseInt throws.
		 * RobeOrder, UserPortUpdate, LDDropOrder and LDQuerenOrder read fields of requestOrder, so
		 * they need a non-null order; WorkerReportLoc accepts null and then sends 0 as the
		 * receiver id; WorkerVerify and UserExit ignore it. Any other protocol sends nothing.
		 */
		@Override
		public void requestData(Protocol protocol, OrderBean requestOrder) {
			int MYWUID=Integer
					.parseInt(Utils.getShareString(FinalNameString.USER_ID_KEY));
			switch (protocol) {
			case RobeOrder:
				ILog.d("requestData", "RobeAnOrder");
				ILog.d("抢单信息", "UID经度"+MainActivity.lon+","+MainActivity.lat+","+requestOrder.getmOrderUidString()+","+requestOrder.getmOrderIDString()+","+MYWUID);
				sendData = ProtocolFactory
						.createTakeOrder(MYWUID, MainActivity.lon, MainActivity.lat, (int)requestOrder.getmOrderUid(), requestOrder);
				sendRequest();
				break;
				
			case WorkerVerify:
				ILog.d("requestData", "UserVerify");
				// The worker level falls back to "0" when W_LEVER_NUM is empty.
				sendData = ProtocolFactory.createWorkerVerify(MYWUID, MainActivity.lon,	MainActivity.lat, 0, PAS, PLA, Utils.isEmpty(Utils.getShareString(FinalNameString.W_LEVER_NUM))?"0":Utils.getShareString(FinalNameString.W_LEVER_NUM), Utils.getShareString(FinalNameString.START_LEVEL));
				if(sendData!=null)
				{
				sendRequest();
				}else
				{
					// A null packet from createWorkerVerify ends the session: reason 1 is recorded
					// and closeSocket resets the session flags.
					closesockflag = 1;  this.closeSocket();
				}
				break;
			case WorkerReportLoc:
				// Location reports go out only after the server has accepted WorkerVerify.
				if(isTokenVerified){
					ILog.d("requestData", "Coords");
					int recvid=0;
					if(requestOrder!=null)
					recvid=(int) requestOrder.getmOrderUid();
					sendData = ProtocolFactory.createCoords(MYWUID, MainActivity.lon, MainActivity.lat, recvid);
					sendRequest();
				}
				break;
			case UserExit:
				ILog.d("requestData", "UserPortUpdate");
				sendData = ProtocolFactory.createExit(MYWUID, 0, 0, 0);
				sendRequest();
				break;
			case UserPortUpdate:
				ILog.d("requestData", "UserPortUpdate");
				sendData = ProtocolFactory.userPortUpdate(MYWUID, MainActivity.lon, MainActivity.lat, (int)requestOrder.getmOrderUid(),(int)requestOrder.getmOrderID());
				sendRequest();
				break;
			case LDDropOrder:
				sendData = ProtocolFactory.createLDDropOrder(MYWUID, MainActivity.lon, MainActivity.lat, (int)requestOrder.getmOrderUid(),requestOrder);
				sendRequest();
				break;
			case LDQuerenOrder:
				sendData = ProtocolFactory.createLDQuerenOrder(MYWUID, MainActivity.lon, MainActivity.lat, (int)requestOrder.getmOrderUid(),requestOrder);
				sendRequest();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each bind gets a new SockBinder; they all share this service's socket.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		ILog.d("ClientService", "onBind");
		return new SockBinder();
	}
	/**
	 * The system calls this once every client has unbound, so the connection is closed as soon as
	 * no client is left. Returning true asks the system to call onRebind when a client binds
	 * again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
        ILog.d("ClientService", "onUnbind");
        if(connected)
        {
        	try {
				closeSock();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return true;
	}

	/**
	 * Closes the input stream, the output stream and then the socket, skipping any that were never
	 * opened. It then resets connected, isSrvOk, isConnecting and isTokenVerified, so a later
	 * connectSock starts a new session from the 0x00 reply. Each list handler that exists then
	 * gets what=1 to refresh.
	 */
	private void closeSock() throws IOException {
		if (sockIn != null)
			sockIn.close();
		if (sockOut != null)
			sockOut.close();
		if (socket != null)
			socket.close();
		
			connected = false;
			socket = null;
			isSrvOk = false;
			isConnecting = false;
			isTokenVerified=false;

			Message msg2 = new Message();
		    msg2.what =1;
		    if(Messages.handler!=null)
		    Messages.handler.sendMessage(msg2);
		    
		    
			Message msg3 = new Message();
		    msg3.what =1;
		    if(SubscribeOrders.handler!=null)
		    SubscribeOrders.handler.sendMessage(msg3);
		    
		    Message msg4 = new Message();
		    msg4.what =1;
		    if(RecruitOrders.handler!=null)
		    RecruitOrders.handler.sendMessage(msg4);
		    
			
		
		return;
	}
	@Override
	public void onDestroy() {
		ILog.d("ClientService", "onDestroy");
		
		super.onDestroy();
	}

	
	/**
	 * Writes the current packet on a new thread, so callers, the main thread among them, never
	 * block on the socket. Failures go to Messages.handler as what codes: 1002 when the output
	 * stream is null, 1003 for an empty packet and 1004 when the write throws.
	 */
	private void sendRequest() {
		if(!isSrvOk)
		{
			return;
		}else
		{
		final byte[] sendData = this.sendData; // this request's packet: the next request overwrites the field
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (sendData.length > 0) {
						if(sockOut!=null)
						{
						// Writes hold the service's monitor, so packets from concurrent sender
						// threads never interleave on the stream.
						synchronized (ClientService.this) {
						sockOut.write(sendData);
						sockOut.flush();
						}
						}else
						{
							Message msg = new Message();       
		                      msg.what = 1002;  
		                      Messages.handler.sendMessage(msg); 
						}
					} else {
						Message msg = new Message();       
                        msg.what = 1003;  
                        Messages.handler.sendMessage(msg); 
					}
				} catch (IOException e) {
					Message msg = new Message();       
                    msg.what = 1004;  
                    Messages.handler.sendMessage(msg); 
					e.printStackTrace();
				}
			}

		}).start();
		}
	}
	
	/**
	 * Does nothing unless both the stored token and the user id are non-empty. Otherwise it counts
	 * the attempt and connects on a background thread, because Android forbids network I/O on the
	 * main thread; on success it marks the service connected and starts a fresh
	 * ServerListenThread. When already connected it only logs, and isConnecting is cleared in
	 * every outcome.
	 */
	private void startConnService() {
		if(Utils.isEmpty(Utils.getShareString(FinalNameString.USER_TOKEN_KEY))||Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY)))
		{
			return;
		}

		isConnecting = true;
		connectCount++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					if (connService()) {
						connected = true;
						 receiverThread = new ServerListenThread();
						 receiverThread.start();
						 ILog.d("startConnService()", "连接成功");
                                     
					} else {
						ILog.d("startConnService()", "连接失败");
					}

				} else {
					ILog.d("startConnService()", "已经连接");
				}
				isConnecting = false;
			}
		}).start();
	}
	/**
	 * Sends WorkerVerify through the binder stored in MainActivity.mIService, so nothing is sent
	 * while that field is null. It runs when the server answers the connection with a 0x00 reply
	 * of value 1.
	 */
	public void check(){

		ILog.d("WorkerVerify", "正在连接通讯服务器");
		if(MainActivity.mIService!=null){
			MainActivity.mIService.requestData(Protocol.WorkerVerify,null);
		}
	}
	/**
	 * Opens a new socket to the configured host and port and keeps its streams in the fields.
	 * connect is called without a timeout, so the thread waits as long as the platform allows. On
	 * failure it logs and returns false, and the unconnected socket stays in the field.
	 */
	private boolean connService() {
		socket = new Socket();
		SocketAddress addr = new InetSocketAddress(ConstantUtils.COMMSRV_HOST, ConstantUtils.PORT);

		try {
			socket.connect(addr);
			sockOut = socket.getOutputStream();
			sockIn = socket.getInputStream();
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
    private Handler timehandler2;
    private Runnable run2;
    /**
     * Fetches one order's current state over HTTP, merges it into the shared order lists and tells
     * the list handlers what changed. A failed fetch stores the order id and timeout flag in
     * failedpostorderid and failedistimeout, so the no-argument constructor can build a retry
     * thread for that order.
     */
    public static class PostThread4 extends Thread{
    	private long postorderid;
    	
		/**
		 * Records this thread's order as the last failed one and sends what=502 to all three list
		 * handlers.
		 */
		public void sendFailedToMessageUI() {
			failedpostorderid=postorderid;
			failedistimeout=istimeout;
			
			Message msg = new Message();       
			msg.what = 502; 
			Messages.handler.sendMessage(msg); 
			
			Message msg2 = new Message();       
            msg2.what = msg.what;   
            SubscribeOrders.handler.sendMessage(msg2);   
            
            Message msg3 = new Message();       
            msg3.what = msg.what;   
            RecruitOrders.handler.sendMessage(msg3);      
		}
    	/**
    	 * Rebuilds the last failed request from the static fields; when no fetch has failed yet
    	 * the id is 0 and run does nothing.
    	 */
    	public PostThread4(){
    		this.postorderid=failedpostorderid;
    		this.istimeout=failedistimeout;
    	}
    	private boolean istimeout=false;
    	public static long failedpostorderid=0;
    	public static boolean failedistimeout=false;
    	/**
    	 * Only orderid and isstimeout are kept; the worker id and token sent in the request are
    	 * read from shared preferences when run executes.
    	 */
    	public PostThread4(String wuid,String uuid,long orderid,boolean isstimeout)
		{
	    	this.postorderid=orderid;
			this.istimeout=isstimeout;
		}
	    		/**
	    		 * Does nothing for an order id of 0 or less. A status other than 200 or an
	    		 * exception marks an attempt failed and leads to the next attempt, a body with
	    		 * "error" in its first nine characters ends the loop at once as a failure, and any
	    		 * other 200 body ends it as a success.
	    		 */
	    		public void run() {
	    			if (postorderid>0) {
	    				boolean failedpost=false;
	    				// Up to two attempts, the second one after a short pause
	    				for(int i=0;i<2;i++)
	    				{
	    					if(i==1)
	        				{
	        					try {
	        						Thread.sleep(6000);
	        					} catch (InterruptedException e) {
	        						e.printStackTrace();
	        					}
	        				}
	    					
	        				
	    				// A new client, request and form body are built for each attempt.
	    				HttpClient httpClient = new DefaultHttpClient();
	    						String url = ConstantUtils.getWorkOrder();
	    						HttpPost httpPost = new HttpPost(url);
	    						String tokenstr = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
        					tokenstr=Utils.TonStrToStr(tokenstr);
	    						String postwuid = Utils.getShareString(FinalNameString.USER_ID_KEY);
	    						NameValuePair pair1 = new BasicNameValuePair("wuid",
	    								postwuid);
	    						NameValuePair pair3 = new BasicNameValuePair("order_id",
	    								String.valueOf(postorderid));
	    						NameValuePair pair4  = new
	                                    BasicNameValuePair("token", tokenstr);
	    						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	    						pairs.add(pair1);
	    						pairs.add(pair3);
	    						pairs.add(pair4);

	    						try {
	    							HttpEntity requestEntity = new UrlEncodedFormEntity(
	    									pairs);
	    							httpPost.setEntity(requestEntity);
	    							try {
	    								HttpResponse response = httpClient.execute(httpPost);
	    									if (response.getStatusLine().getStatusCode() == 200) {
	    										failedpost=false;
	    										 HttpEntity entity = response.getEntity();
	    										BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
	    										String result=reader.readLine();
	    										ILog.d("result", result+"");
	    										// Only the first line of the body is read, and only
	    										// its first nine characters are searched for
	    										// "error".
	    										String reftmp=Utils.getsafesubstr(result,0,9);
	    										if(reftmp.contains("error"))
	    										{
	    										 failedpost=true;
	    										 break;
	    										}else
	    										{
	    											boolean isCancel=false;
	    											boolean isPayok=false;
	    											double payprice=0;
	    											// The order is looked up in Messages, then
	    											// SubscribeOrders, then RecruitOrders; the first
	    											// list holding the id wins.
	    											OrderBean ordermessage=OrderBean.getByOrderId(Messages.getmOrders(),postorderid);
	    											if(ordermessage==null)
	    											{
	    												ordermessage=OrderBean.getByOrderId(SubscribeOrders.getmOrders(), postorderid);
	    											}
	    											if(ordermessage==null)
	    											{
	    												ordermessage=OrderBean.getByOrderId(RecruitOrders.getmOrders(), postorderid);
	    											}
	    											
	    											if(ordermessage!=null)
	    											{
	    												// The old values are saved before analysisJson
	    												// overwrites the bean, so the checks below can
	    												// compare each state before and after.
	    												String oldldstate=ordermessage.getLdstate();
	        											int oldstate=ordermessage.getmOrderState();
	        											int oldcancelstate =ordermessage.getmOrderCancelState();
	        											JSONArray arr=new JSONArray(result);
	        											// An empty array leaves the bean as it was, except
	        											// that a timed-out fetch moves an order still in
	        											// state -1 to state 8.
	        											if(arr.length()==0)
	        											{
	        												if(istimeout&&oldstate==-1)
		        											{
		        												ordermessage.setmOrderState(8);
		        											}
	        											}else
	        											{
	    											JSONObject jb=(JSONObject)arr.get(0);
	    											ordermessage.analysisJson(jb);
	    											// State 5 turning into 6 counts as payment and takes
	    											// the new price as payprice; a price of 88.5 later
	    											// becomes 88 in arg1.
	    											if(oldstate==5&&ordermessage.getmOrderState()==6)
	    											{
	    												payprice=ordermessage.getmOrderPrice();
	    												isPayok=true;
	    												ILog.e("isPayok", "true");
	    											}
	    											
	    											// A cancel state rising from 0 to any positive value
	    											// counts as a cancellation.
	    											if(oldcancelstate==0&&ordermessage.getmOrderCancelState()>0)
	    											{
	    												isCancel=true;
	    											}
	    											// When the server has just moved the order from -1
	    											// to 0 but this fetch was made as a timeout, the
	    											// local state is forced to 8 instead.
	    											if(oldstate==-1&&ordermessage.getmOrderState()==0)
	    											{
	    												if(istimeout)
	    												{
	    													ordermessage.setmOrderState(8);	
	    												}
	    											}
	    											// An order going from -1 with ldstate "1" to state 1
	    											// with ldstate "0" closes the confirm dialog only if
	    											// that dialog shows the same order id; a dialog for
	    											// another order stays open.
	    											if(oldstate==-1&&oldldstate.equals("1")&&ordermessage.getmOrderState()==1&&ordermessage.getLdstate().equals("0"))
	    											{
	    												if(MainActivity.mCustomDialogMessageQuerenDlg!=null)
	    												{
	    													boolean needclose=false;
	    													needclose=MainActivity.mCustomDialogMessageQuerenDlg.morderbean!=null;
	    													needclose=needclose&&MainActivity.mCustomDialogMessageQuerenDlg.morderbean.getmOrderID()==ordermessage.getmOrderID();
	    													if(needclose)
		    												{
	    													MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg();
	    													}
	    												}
	    											}
	    											
	    											
	    											
	    											
	    										}	
	    											}else
	    											{
	    												// An order not held locally is built from the first
	    												// array element and put at the front of one list:
	    												// RecruitOrders when its content contains 【招工】,
	    												// otherwise SubscribeOrders for subscribe orders and
	    												// Messages for the rest. A new order already in
	    												// state 6, or with a cancel state above 0, is
	    												// reported as paid or cancelled.
	    												JSONArray arr=new JSONArray(result);
		        											if(arr.length()>0)
		        											{
		        											JSONObject jb=(JSONObject)arr.get(0);
	    											OrderBean tmpOrder=new OrderBean();
	    											tmpOrder.analysisJson(jb);
	    											if(tmpOrder.getmOrderContent().contains("【招工】"))
	    											{
	    												RecruitOrders.getmOrders().add(0, tmpOrder);
	    											}else
	    											{
	    											if(tmpOrder.isSubScribeOrder())
	    											{
	    												SubscribeOrders.getmOrders().add(0, tmpOrder);
	    											}else
	    											{
	    												Messages.getmOrders().add(0, tmpOrder);
	    											}
	    											}
	    											if(tmpOrder.getmOrderState()==6)
	    											{
	    												payprice=tmpOrder.getmOrderPrice();
	    												isPayok=true;
	    											}
	    											if(tmpOrder.getmOrderCancelState()>0)
	    											{
	    												isCancel=true;
	    											}
		        											}
	    											}
	    											
	    											// The code starts at 1 (refresh), becomes 302 on
	    											// cancellation and 301 on payment; payment wins when
	    											// both hold. For Messages, arg1 carries the price
	    											// only for an order that was already held and is not
	    											// a subscribe order; such an order paid at 120.9
	    											// gives what 301 and arg1 120.
	    											Message msg = new Message();
	    								            msg.what = 1;
	    								            if(isCancel)
	    								            msg.what = 302;
	    								            if(isPayok)
	    								            {
	    								            msg.what = 301;
	    								            if(ordermessage!=null)
													if(!ordermessage.isSubScribeOrder())
													{
														if(isPayok)
														{
	    								            	msg.arg1=(int) payprice;
														}
													}
	    								            }
	    								            Messages.handler.sendMessage(msg);
	    								            
	    								            
	    								            // SubscribeOrders and RecruitOrders get the same
	    								            // code, but their arg1 carries the price only for a
	    								            // held subscribe order and is 0 otherwise.
	    								            Message msg2 = new Message();
	    								            msg2.what = msg.what;
	    								            msg2.arg1=0;
	                 								if(isPayok)
	                 								{
	                 									if(ordermessage!=null)
	            										if(ordermessage.isSubScribeOrder())
            											{
	            											payprice=0;
	            											if(isPayok)
																payprice=ordermessage.getmOrderPrice();
	            											msg2.arg1=(int) payprice;
	            											}
	                 								}
	               								     SubscribeOrders.handler.sendMessage(msg2);   
	               								     
	               								     Message msg3 = new Message();     
	               						            msg3.what = msg.what;
	               						            msg3.arg1=0;
	               						         if(isPayok)
               								{
	               						          if(ordermessage!=null)
        											if(ordermessage.isSubScribeOrder())
        											{
        												payprice=0;
        												if(isPayok)
        													payprice=ordermessage.getmOrderPrice();
        											    msg3.arg1=(int) payprice;
        											}
               								}
                                                RecruitOrders.handler.sendMessage(msg3);   
	               						         failedpost=false;
	    											break;
	    										}
	    								}
	    								// Reached only when the status was not 200, so this
	    								// attempt counts as failed and the loop goes on while an
	    								// attempt is left.
	    								failedpost=true;
	    							} catch (Exception e) {
	    								failedpost=true;
	    								e.printStackTrace();
	    							}
	    						} catch (Exception e) {
	    							failedpost=true;
	    							e.printStackTrace();

	    						}
	    				}
	    				// Only the outcome of the last attempt decides whether the failure message
	    				// goes out.
	    				if(failedpost)
	    				{
	    					sendFailedToMessageUI();
	    				}
	    				}
	    		}
    }

	/**
	 * Reads the socket while connected is true, rebuilds packets from the byte stream and hands
	 * each one to processProData. Error exits go through stopclose, which records a reason in
	 * closesockflag and runs closeSock.
	 */
	private class ServerListenThread extends Thread {
		/**
		 * R is the key byte expected at index 2 of a reply; P is the first byte that marks a
		 * packet as a reply.
		 */
		private final static int R=0x72;
		private final static int P=0x70;
		private final static int N=0x6e;
		/**
		 * Raw read buffer; one read fills at most its 2048 bytes.
		 */
		private byte[] receiveDatabuf=new byte[2048];
		/**
		 * Bytes of the packet being handled; run replaces it with each split packet before calling
		 * processProData, which reads the field directly.
		 */
		private byte[] receiveData = null;
		private int lenght = 0;
		private String rest = ""; // the start of a packet whose "\r\r" has not been read yet
		private boolean startflagok=false;
		
		
		
		/**
		 * True only for key R with value 1, the success marker of a reply.
		 */
		private boolean getRes(byte key,byte values) {
			boolean b = false;
			if (R == key) {
				if (values ==0x01)
					b = true;
			}
			return b;
		}

		/**
		 * Returns the value byte as a signed int when the key is R, else -1; a byte of 0xEC
		 * therefore gives -20.
		 */
		private int getResValue(byte key,byte values) {
			int b=-1;
			if (R == key) {
				b=values;
			}
			return b;
		}
		/**
		 * Parses an order from the packet, starting at offset 4, and returns its id; returns 0
		 * when the key is not R or the parse throws.
		 */
		private long getResValueOrderId(byte key,byte values,byte[] b) {
			
			if (R == key) {
				 try
				 {
					 OrderBean ordertmp=SocketUtils.getInstantiation().ResolveOrder(b, 4);
					 return ordertmp.getmOrderID();
					}catch(Exception e)
					{
						
					}
			}
			return 0;
		}
		/**
		 * Handles replies by the type at index 1 and the result at indexes 2 and 3; run passes
		 * only packets of at least 4 bytes, so those indexes exist. Type 0x00 with success sets
		 * isSrvOk and starts WorkerVerify, 0x07 carries the verification result, and 0x04 with
		 * result -20 resets the named order to state 0. Types 0x06, 0x08 and all others are
		 * ignored.
		 */
		private void processProReturnData()
		{
			switch (receiveData[1]) {
			case 0x00:
				if(getRes(receiveData[2],receiveData[3]))
				{
					isSrvOk=true;
					// check must come after isSrvOk is set, or sendRequest would drop the
					// WorkerVerify packet.
					check();
				}
				break;
			case 0x04:
				int resval=getResValue(receiveData[2],receiveData[3]);
				long orderidtmp=0;
				// For result -20 the order id is parsed from the packet body and searched for in
				// Messages, SubscribeOrders and RecruitOrders, in that order; an unknown id
				// changes nothing.
				if(resval==-20)
				{
					orderidtmp=getResValueOrderId(receiveData[2],receiveData[3],receiveData);
					if(orderidtmp>0){
					OrderBean ordermessage=OrderBean.getByOrderId(Messages.getmOrders(),orderidtmp);
					if(ordermessage==null)
					{
					ordermessage=OrderBean.getByOrderId(SubscribeOrders.getmOrders(), orderidtmp);
					}
					if(ordermessage==null)
					{
						ordermessage=OrderBean.getByOrderId(RecruitOrders.getmOrders(), orderidtmp);
					}
					if(ordermessage!=null)
					{
						ordermessage.setmOrderState(0);
						
						
					
		                
					
		                Message msg4 = new Message();       
		                msg4.what = 207;
		                Messages.handler.sendMessage(msg4);  
		                
		                Message msg5 = new Message();       
		                msg5.what = 207;
		                SubscribeOrders.handler.sendMessage(msg5); 
		                
		                Message msg6 = new Message();       
		                msg6.what = 207;
		                RecruitOrders.handler.sendMessage(msg6); 
						
					}
					}
				}
				break;
			case 0x08:
				break;
			case 0x06:
				break;
			case 0x07:
				if(getRes(receiveData[2],receiveData[3]))
				{
					int resval2=101;
				// what=101 tells each list handler that the session is verified.
				isTokenVerified=true;
				ILog.d("WorkerVerify", "连接服务器成功");
				Message msg = new Message();       
	           msg.what = resval2;   
	            Messages.handler.sendMessage(msg);  
	            
	            Message msg2 = new Message();       
	           msg2.what = resval2;   
	            SubscribeOrders.handler.sendMessage(msg2); 
				
	            Message msg3 = new Message();       
	           msg3.what = resval2;   
	            RecruitOrders.handler.sendMessage(msg3); 
				
				
				}else
				{
                     // A rejected verification clears all stored preferences, closes the app's
                     // activities and ends the process.
                     Utils.clearSpData();
					isTokenVerified=false;
					BaseActivity.mApplication.exit();
					System.exit(0);
					ILog.d("WorkerVerify", "连接服务器失败");
				}
				break;
			default:
				break;
			}
		}
		/**
		 * Dispatches one packet by its first two bytes read as a short protocol type; a first byte
		 * of P sends it to processProReturnData before any type is matched. New orders and price
		 * increases share one path, while grab results, reassignments and direct orders start a
		 * PostThread4 to fetch the details over HTTP.
		 */
		private void processProData() {
			
			boolean ischangeprice=false;
			// Price-increase packets are decoded like new orders; this flag makes that path update
			// the held order's price instead of adding one.
			if(Protocol.AddShiOrderPrice.p_type==SocketUtils.ByteToShort(receiveData, 0))
			{
				ischangeprice=true;
			}
			
			if(receiveData[0]==P)
			{
				processProReturnData();
			}else if(Protocol.PlaceAnOrder.p_type==SocketUtils.ByteToShort(receiveData, 0)||ischangeprice)
			{
				ILog.d("data-lenght:", receiveData.length+"");
				System.out.println("data-lenght:"+lenght);
				ProtocolBean protocolBean = SocketUtils.getInstantiation().ResolveData(receiveData);
				String orderContent = protocolBean.getMorderDataBean().getmOrderContent();
				String orderAddress = protocolBean.getMorderDataBean().getmOrderAddress();
				int userid = protocolBean.getSelfuid();
				long orderId = protocolBean.getMorderDataBean().getmOrderID();
				String workitemID=protocolBean.getMorderDataBean().getmWorkItemID();
				double ulon=protocolBean.getLon();
				double ulat=protocolBean.getLat();
				System.out.println("data_content:"+orderAddress+orderContent+userid+orderId);
				int subscribetype=protocolBean.getMorderDataBean().getSubscribetype();
				OrderBean newordermsg=null;
				if(!ischangeprice)
				{
					misscount++;
				}
				// Content containing 【招工】 goes to RecruitOrders; otherwise subscribetype 0 goes to
				// Messages and any other value to SubscribeOrders. Each list takes orders only
				// while its receivestate is true.
				if(orderContent.contains("【招工】"))
				{
					if(RecruitOrders.receivestate)
					{
						newordermsg=OrderBean.addOrderData(RecruitOrders.getmOrders(), orderAddress, orderContent,userid,orderId,ulon, ulat,workitemID);
						// When addOrderData returns null, the order with this id is looked up in
						// the same list instead.
						if(newordermsg==null)
						{
							// A price increase copies the new price onto the held order, stores
							// its id in needtipaddshiorderid, sends 501 to that list's handler and
							// may notify; the same steps repeat below for Messages and
							// SubscribeOrders.
							if(ischangeprice)
							{
								OrderBean oldfoundbean=OrderBean.getByOrderId(RecruitOrders.getmOrders(), orderId);
								if(oldfoundbean!=null)
								{
									oldfoundbean.setmOrderPrice(protocolBean.getMorderDataBean().getmOrderPrice());
									RecruitOrders.needtipaddshiorderid=orderId;
									Message msg = new Message();       
					                msg.what = 501; 
					                RecruitOrders.handler.sendMessage(msg); 

									Message newMesMsg = new Message();
									newMesMsg.what = 202;
									MainActivity.handler.sendMessage(newMesMsg);
									// No notification when the packet's no-tip value is "1", or
									// when it is "2" and othermsgnosy is 1; any other value shows
									// one.
									if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
									Utils.creatMesNotification("用户加价10元",oldfoundbean. getmOrderContent());
									}
								}
							}else
							{
							// A repeated order packet for an order held in state 8 reopens it in
							// state 0, refreshes the lists and announces the reassignment; in any
							// other state it is ignored.
							OrderBean oldfoundbean=OrderBean.getByOrderId(RecruitOrders.getmOrders(), orderId);
							if(oldfoundbean!=null&&oldfoundbean.getmOrderState()==8)
							{
								oldfoundbean.setmOrderState(0);
								
								Message msg3 = new Message();       
				                msg3.what = 1;   
				                Messages.handler.sendMessage(msg3);  
								
								Message msg4 = new Message();       
				                msg4.what = 1;
				                SubscribeOrders.handler.sendMessage(msg4);  
				                
				                Message msg5 = new Message();       
				                msg5.what =1;
				                RecruitOrders.handler.sendMessage(msg5);  
				                if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
				                Utils.creatMesNotification("重新派单"+oldfoundbean.getmOrderAddress(),oldfoundbean.getmOrderContent());
				                }
							}
							}
							return;
						}
						if(subscribetype==0)
						{
						newordermsg.setmOrderState(protocolBean.getMorderDataBean().getmOrderState());
						}else
						{
							newordermsg.setmOrderState(protocolBean.getMorderDataBean().getmOrderState());
							newordermsg.setSubscribetime(protocolBean.getMorderDataBean().getSubscribetime());
							newordermsg.setSubscribetype(protocolBean.getMorderDataBean().getSubscribetype());
						}
						
						Message msg = new Message();       
		                // MainActivity gets 202 for recruit orders, 302 for ordinary orders and
		                // 201 for subscribe orders.
		                msg.what = 202; 
		                MainActivity.handler.sendMessage(msg); 
					}
				}else
				{
				if(subscribetype==0){
					if(Messages.receivestate)
					{
						newordermsg=OrderBean.addOrderData(Messages.getmOrders(), orderAddress, orderContent,userid,orderId,ulon, ulat,workitemID);
						if(newordermsg==null)
						{
							if(ischangeprice)
							{
								OrderBean oldfoundbean=OrderBean.getByOrderId(Messages.getmOrders(), orderId);
								if(oldfoundbean!=null)
								{
									oldfoundbean.setmOrderPrice(protocolBean.getMorderDataBean().getmOrderPrice());
									Messages.needtipaddshiorderid=orderId;
									Message msg = new Message();       
					                msg.what = 501; 
					                Messages.handler.sendMessage(msg); 

									Message newMesMsg = new Message();
									newMesMsg.what = 302;
									MainActivity.handler.sendMessage(newMesMsg);
									if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
									Utils.creatMesNotification("用户加价10元",oldfoundbean. getmOrderContent());
									}
								}
							}else
							{
							OrderBean oldfoundbean=OrderBean.getByOrderId(Messages.getmOrders(), orderId);
							if(oldfoundbean!=null&&oldfoundbean.getmOrderState()==8)
							{
								oldfoundbean.setmOrderState(0);
								
								Message msg3 = new Message();       
				                msg3.what = 1;   
				                Messages.handler.sendMessage(msg3);  
								
								Message msg4 = new Message();       
				                msg4.what = 1;
				                SubscribeOrders.handler.sendMessage(msg4);  
				                
				                Message msg5 = new Message();       
				                msg5.what =1;
				                RecruitOrders.handler.sendMessage(msg5);  
				                if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
				                Utils.creatMesNotification("重新派单"+oldfoundbean.getmOrderAddress(),oldfoundbean.getmOrderContent());
				                }
							}
							}
							return;
						}
						newordermsg.setmOrderState(protocolBean.getMorderDataBean().getmOrderState());
						Message msg = new Message();       
		                msg.what = 302; 
		                MainActivity.handler.sendMessage(msg); 
					}
				}else
				{
					if(SubscribeOrders.receivestate)
					{
						newordermsg=OrderBean.addOrderData(SubscribeOrders.getmOrders(), orderAddress, orderContent,userid,orderId,ulon, ulat,workitemID);
						if(newordermsg==null)
						{
							if(ischangeprice)
							{
								OrderBean oldfoundbean=OrderBean.getByOrderId(SubscribeOrders.getmOrders(), orderId);
								if(oldfoundbean!=null)
								{
									oldfoundbean.setmOrderPrice(protocolBean.getMorderDataBean().getmOrderPrice());
									SubscribeOrders.needtipaddshiorderid=orderId;
									Message msg = new Message();       
					                msg.what = 501; 
									SubscribeOrders.handler.sendMessage(msg); 

									Message newMesMsg = new Message();
									newMesMsg.what = 201;
									MainActivity.handler.sendMessage(newMesMsg);
									if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
									Utils.creatMesNotification("用户加价10元",oldfoundbean.getmOrderContent());
									}
								}
							}else
							{
							OrderBean oldfoundbean=OrderBean.getByOrderId(SubscribeOrders.getmOrders(), orderId);
							if(oldfoundbean!=null&&oldfoundbean.getmOrderState()==8)
							{
								oldfoundbean.setmOrderState(0);
								
								Message msg3 = new Message();       
				                msg3.what = 1;   
				                Messages.handler.sendMessage(msg3);  
								
								Message msg4 = new Message();       
				                msg4.what = 1;
				                SubscribeOrders.handler.sendMessage(msg4);  
				                
				                if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
				                Utils.creatMesNotification("重新派单"+oldfoundbean.getmOrderAddress(),oldfoundbean.getmOrderContent());
				                }
							}
							}
							return;
						}
						newordermsg.setmOrderState(protocolBean.getMorderDataBean().getmOrderState());
						newordermsg.setSubscribetime(protocolBean.getMorderDataBean().getSubscribetime());
						newordermsg.setSubscribetype(protocolBean.getMorderDataBean().getSubscribetype());
						Message msg = new Message();       
		                msg.what = 201; 
		                MainActivity.handler.sendMessage(msg); 
					}
				}
				
				}		
				
				// Only a newly added order reaches here: the fixed-price flag is copied, and price
				// and price detail come from the packet only when the flag is 1.
				if(newordermsg!=null)
				{
					newordermsg.setmIsFixedPrice(protocolBean.getMorderDataBean().getmIsFixedPrice());
					if(newordermsg.getmIsFixedPrice()==1)
					{
						newordermsg.setmOrderPrice(protocolBean.getMorderDataBean().getmOrderPrice());
						newordermsg.setmOrderPriceDetail(protocolBean.getMorderDataBean().getmOrderPriceDetail());
					}
					Message msg3 = new Message();       
		            msg3.what = 1;   
		            Messages.handler.sendMessage(msg3);  
					
					Message msg4 = new Message();       
		            msg4.what = 1;
		            SubscribeOrders.handler.sendMessage(msg4);  
		            
		            Message msg5 = new Message();       
		            msg5.what =1;
		            RecruitOrders.handler.sendMessage(msg5);  
				
	                if(!protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")&&!(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1)){
				Utils.creatMesNotification(newordermsg.getmOrderAddress(),newordermsg.getmOrderContent());
	                }
				}
			}
			else if(Protocol.PlaceBuyOrder.p_type==SocketUtils.ByteToShort(receiveData, 0))
			{
				ProtocolBean protocolBean = SocketUtils.getInstantiation().ResolveData(receiveData);
				// A bounty order raises a notification only, under the same no-tip rule; no list
				// changes.
				if(protocolBean.getMorderDataBean().getmNoTipVolum().equals("1")||(protocolBean.getMorderDataBean().getmNoTipVolum().equals("2")&&othermsgnosy==1))
				{
					
				}else{
				
				Utils.creatMesNotification("在您的附近，请及时抢单","新悬赏订单");
				}
			}else if(Protocol.RobeOrderResSuccess.p_type==SocketUtils.ByteToShort(receiveData, 0))
			{
				if(timehandler2!=null)
					{
						timehandler2.removeCallbacks(run2);
						timehandler2=null;
						run2=null;
					}
				// The order id from the success packet is fetched by PostThread4 with istimeout
				// false, which merges the server's state into the lists.
				ProtocolBean protocolBean= SocketUtils.getInstantiation().ResolveData(receiveData);
				int userid = protocolBean.getSelfuid();
				long orderId = protocolBean.getMorderDataBean().getmOrderID(); 
				PostThread4 postThread4=new PostThread4(Utils.getShareString(FinalNameString.USER_ID_KEY),userid+"", orderId,false);
				postThread4.start();
			}else if(Protocol.RobeOrderResFailed.p_type==SocketUtils.ByteToShort(receiveData, 0)||Protocol.CancelCallingOrder.p_type==SocketUtils.ByteToShort(receiveData, 0))
			{
                if(timehandler2!=null)
                {
                	timehandler2.removeCallbacks(run2);
					timehandler2=null;
					run2=null;
                }
                
				// A cancellation sets cancel state 1 and a failed grab sets state 8; either way
				// the id is cleared from any needtipaddshiorderid that holds it, and all lists
				// refresh even when the order is not found.
				ProtocolBean protocolBean= SocketUtils.getInstantiation().ResolveData(receiveData);
				ILog.d("抢单失败协议", "抢单失败");

				

				OrderBean ordermessage=OrderBean.getByOrderId(Messages.getmOrders(), protocolBean.getMorderDataBean().getmOrderID());
				if(ordermessage==null)
				{
					ordermessage=OrderBean.getByOrderId(SubscribeOrders.getmOrders(), protocolBean.getMorderDataBean().getmOrderID());
				}
				if(ordermessage==null)
				{
					ordermessage=OrderBean.getByOrderId(RecruitOrders.getmOrders(), protocolBean.getMorderDataBean().getmOrderID());
				}
				if(ordermessage!=null)
				{
				if(Protocol.CancelCallingOrder.p_type==SocketUtils.ByteToShort(receiveData, 0))
				{
				ordermessage.setmOrderCancelState(1);
				}else
				{
					ordermessage.setmOrderState(8);
				}
				if(SubscribeOrders.needtipaddshiorderid==ordermessage.getmOrderID())
				{
				SubscribeOrders.needtipaddshiorderid=0;
				}
				
				if(RecruitOrders.needtipaddshiorderid==ordermessage.getmOrderID())
				{
				RecruitOrders.needtipaddshiorderid=0;
				}
				
				if(Messages.needtipaddshiorderid==ordermessage.getmOrderID())
				{
				Messages.needtipaddshiorderid=0;
				}
				}
				
				Message msg3 = new Message();       
	            msg3.what = 1;   
	            Messages.handler.sendMessage(msg3);  
				
				Message msg4 = new Message();       
	            msg4.what = 1;
	            SubscribeOrders.handler.sendMessage(msg4);  
	            
	            Message msg5 = new Message();       
	            msg5.what =1;
	            RecruitOrders.handler.sendMessage(msg5); 
				
				ILog.d("抢单失败返回数据", protocolBean.toString());
				
				}else if(Protocol.WorkPortUpdate.p_type==SocketUtils.ByteToShort(receiveData, 0))
				{
					ILog.d("WorkPortUpdate", "================WorkPortUpdate==================");
					ProtocolBean protocolBean = SocketUtils.getInstantiation().ResolveData(receiveData);
					protocolBean.getSelfuid();
					long orderId = protocolBean.getMorderDataBean().getmOrderID(); 
					// The order named in the packet is fetched again over HTTP and merged by
					// PostThread4.
					PostThread4 postThread4=new PostThread4("","", orderId,false);
					postThread4.start();
				}else if(Protocol.AftersalesNotify.p_type==SocketUtils.ByteToShort(receiveData, 0))
				{
					ILog.d("WorkPortUpdate", "================AftersalesNotify==================");
					ProtocolBean protocolBean = SocketUtils.getInstantiation().ResolveData(receiveData);
					// State 1 adds one to aftersalescount and sends 102 with a notification; state
					// 5 removes one, floored at 0 (a count of 0 stays 0), and sends 103; any other
					// state sends a plain refresh of 1.
					long astate=protocolBean.getMorderDataBean().getAftersalesstate();
					Message msg3 = new Message();       
		            msg3.what =1;
		            if(astate==1)
		            {
		            	Messages.aftersalescount++;
		            	 msg3.what = 102;
		            	Utils.creatNotification("有客户申请订单售后，在已完成订单查看处理",protocolBean.getMorderDataBean().getmOrderContent());
 
						ILog.e("messageNotification", protocolBean.getMorderDataBean().getmOrderContent());
		            }else if(astate==5)
		            {
		            	Messages.aftersalescount--;
		            	if(Messages.aftersalescount<0)
		            		Messages.aftersalescount=0;
		            	 msg3.what = 103;
		            }
		            
		            Messages.handler.sendMessage(msg3);  
					
					Message msg4 = new Message();       
		            msg4.what =msg3.what;
		            SubscribeOrders.handler.sendMessage(msg4);  
		            
		            Message msg5 = new Message();       
		            msg5.what =msg3.what;
		            RecruitOrders.handler.sendMessage(msg5); 
		            
				}else if(Protocol.OnceCreateOrderNotify.p_type==SocketUtils.ByteToShort(receiveData, 0))
				{
					ILog.d("OnceCreateOrderNotify", "================OnceCreateOrderNotify==================");
					ProtocolBean protocolBean = SocketUtils.getInstantiation().ResolveData(receiveData);
					
					String orderContent = protocolBean.getMorderDataBean().getmOrderContent();
					String orderAddress = protocolBean.getMorderDataBean().getmOrderAddress();
					int userid = protocolBean.getSelfuid();
					long orderId = protocolBean.getMorderDataBean().getmOrderID();
					String workitemID=protocolBean.getMorderDataBean().getmWorkItemID();
					double ulon=protocolBean.getLon();
					double ulat=protocolBean.getLat();
					
					// A direct order is added to SubscribeOrders whatever its receivestate, in
					// state 1. Code 201 then goes to four handlers, the details are fetched over
					// HTTP and a notification is shown; a null from addOrderData skips all of
					// this.
					OrderBean newordermsg=OrderBean.addOrderData(SubscribeOrders.getmOrders(), orderAddress, orderContent,userid,orderId,ulon, ulat,workitemID);

							if(newordermsg!=null)
							{
								newordermsg.setSubscribetime(protocolBean.getMorderDataBean().getSubscribetime());
								newordermsg.setSubscribetype(protocolBean.getMorderDataBean().getSubscribetype());
								newordermsg.setmOrderState(1);
								
								Message msg = new Message();
					            msg.what =201;
					             Messages.handler.sendMessage(msg);
					             
					             Message msg2 = new Message();
					            msg2.what =201;
					             MainActivity.handler.sendMessage(msg2);
					             
					             Message msg3 = new Message();
					             msg3.what =201;
					             SubscribeOrders.handler.sendMessage(msg3);
					             
					             Message msg4 = new Message();
					             msg4.what =201;
					             RecruitOrders.handler.sendMessage(msg4);
					             
					             PostThread4 postThread4=new PostThread4(Utils.getShareString(FinalNameString.USER_ID_KEY),userid+"", orderId,false);
									postThread4.start();
									
									Utils.creatMesNotification("有用户给您直接下单","指定师傅下单");
								
								
					             
							}
				}
	}

	/**
	 * Records the close reason and closes the connection. Reasons set by run: 2 end of stream, 3
	 * input shut down, 4 length check, 5 read error.
	 */
	public void stopclose(int flag){
		lenght=0;
		ClientService.closesockflag = flag;
		try {
			closeSock();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		/**
		 * Clears the buffer, then reads until connected turns false or an error exit breaks the
		 * loop.
		 */
		@Override 
		public void run() {  
			super.run();  
			lenght=0;
			Arrays.fill(receiveDatabuf, (byte) 0);
			while (connected) { 
				if(socket==null)
				{
					continue;
				}else if(socket.isInputShutdown())
				{
					stopclose(3);
					break;
				}
				int reslen=0;
				Arrays.fill(receiveDatabuf, (byte) 0);
				try {
					// A blocking read; when closeSock closes the socket from another thread, the
					// read throws, so the loop leaves through this path with what=1009 and reason
					// 5.
					reslen=sockIn.read(receiveDatabuf);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();       
	                msg.what = 1009; 
	                Messages.handler.sendMessage(msg);  
					stopclose(5);
					break;
				}
				if(reslen>0)
				{
					lenght=reslen;
			   if(lenght<=2048)
			   {
				   
			   // Only the bytes actually read are copied, so stale buffer contents never reach the
			   // parser.
			   receiveData = Arrays.copyOf(receiveDatabuf, lenght);  
				ILog.d("ServerListenThread", "lenght:"+lenght);
				try {
					if(lenght>0){
						// One read may carry several packets separated by "\r\r"; the piece after the last one is
						// kept until a later read completes it
						String reslines=rest+new String(receiveData, 0, receiveData.length, "ISO-8859-1");
						// ISO-8859-1 maps each byte to one char and back unchanged, so binary
						// fields survive the round trip. With limit -1, split keeps a trailing
						// empty piece: "AB\r\rCD" gives ["AB", "CD"], so CD waits in rest, while
						// "CDEF\r\r" gives ["CDEF", ""] and rest becomes empty.
						String[] prodatas=reslines.split("\r\r", -1);
						rest=prodatas[prodatas.length-1];
						// The held tail is blanked so that the loop below skips it.
						prodatas[prodatas.length-1]="";
						for(String prodata :prodatas)
							 {
								 // Pieces under 4 bytes, the blank tail among them, are skipped,
								 // since processProReturnData reads indexes up to 3.
								 if(prodata.length()>=4)
								 {
								receiveData=prodata.getBytes("ISO-8859-1");
								processProData();
								 }
							 }
					}
				} catch (Exception e) {
					// A failure while handling one read sends 1005 and keeps the connection;
					// packets after the failing one in that read are not handled.
					e.printStackTrace();
					Message msg = new Message();       
                    msg.what = 1005; 
                    Messages.handler.sendMessage(msg); 
				}
			   }else
			   {
				   stopclose(4);
				   break;
			   }
				}else if(reslen<0)
				{
					// A negative count means the server closed its side of the stream.
					stopclose(2);
					break;
				}
			}
	}
	}
	
}
