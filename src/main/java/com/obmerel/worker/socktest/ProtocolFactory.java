/*
 * Builds outgoing socket packets as byte arrays with the shared SocketUtils encoders, all
 * little-endian. Every packet except the 2-byte heartbeat starts with the same 26-byte header. It
 * holds the protocol type at offset 0 (2 bytes), sender id at 2 (4 bytes), longitude at 6 (8
 * bytes), latitude at 14 (8 bytes) and receiver id at 22 (4 bytes), which is the layout
 * SocketUtils.ResolveData reads back. Most packets then append a text body of key and value lines,
 * each ending in a newline, encoded with the platform default charset.
 */
package com.obmerel.worker.socktest;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

public class ProtocolFactory {
	private static SocketUtils socketUtils = SocketUtils.getInstantiation();
    public static byte[] createHeat(){
    	// The heartbeat is the protocol type alone; for example, WokerHeat 23 becomes {0x17,
    	// 0x00}.
    	byte[] b=new byte[2];
        byte[] b1=socketUtils.ShortToByte(Protocol.WokerHeat.p_type);
        System.arraycopy(b1, 0, b, 0, 2);
		return b;
    }
    public static byte[] createCoords(int selfuid,double longitude, double latitude,int recvuid) {
		// Location report: header only, with no body.
		byte[] b = new byte[26];
		byte[] b1 = socketUtils.ShortToByte(Protocol.WorkerReportLoc.p_type);
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(selfuid);
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);
        System.arraycopy(b3, 0, b, 14, 8);
        byte[] b4 = socketUtils.IntToByte(recvuid);
        System.arraycopy(b4, 0, b, 22, 4);
		return b;	
	}
    public static byte[] createTakeOrder(int selfuid,double longitude, double latitude,int recvuid,OrderBean orderDataBean) {
	    // Newlines are stripped from the content and address because newline separates keys from
	    // values. For example, ID 42, content "fix\nsink" and address "Main St" give
	    // "a\n42\nb\nfixsink\nc\nMain St\n". The ID is narrowed to int before formatting.
	    byte[] body=String.format("a\n%d\nb\n%s\nc\n%s\n", (int)orderDataBean.getmOrderID(),orderDataBean.getmOrderContent().replace("\n",""),orderDataBean.getmOrderAddress().replace("\n","")).getBytes();
	    return Order(Protocol.RobeOrder.p_type,selfuid,longitude, latitude,recvuid,body);
    }
    public static byte[] createLDDropOrder(int selfuid,double longitude, double latitude,int recvuid,OrderBean orderDataBean) {
 	    // Drop and confirm bodies carry only the order ID, under key a.
 	    byte[] body=String.format("a\n%d\n", (int)orderDataBean.getmOrderID()).getBytes();
 	    return Order(Protocol.LDDropOrder.p_type,selfuid,longitude, latitude,recvuid,body);
     }
    public static byte[] createLDQuerenOrder(int selfuid,double longitude, double latitude,int recvuid,OrderBean orderDataBean) {
  	    byte[] body=String.format("a\n%d\n", (int)orderDataBean.getmOrderID()).getBytes();
  	    return Order(Protocol.LDQuerenOrder.p_type,selfuid,longitude, latitude,recvuid,body);
      }
    /**
     * Shared builder: the 26-byte header followed by the body at offset 26.
     */
    private static byte[] Order(short protocolType,int selfuid,double longitude, double latitude,int recvuid,byte[] body) {
		// The buffer length counts the body's bytes, so the body starts right after the header and
		// ends at the end of the array.
		byte[] b = new byte[26+body.length];
		byte[] b1 = socketUtils.ShortToByte(protocolType);// 2
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(selfuid);// 4
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);// 8
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);// 8
        System.arraycopy(b3, 0, b, 14, 8);
        byte[] b4 = socketUtils.IntToByte(recvuid);// 4
        System.arraycopy(b4, 0, b, 22, 4);
	    System.arraycopy(body, 0, b, 26, body.length);
		return b;
    }
	public static byte[] createWorkerVerify(int selfuid,double longitude, double latitude,int recvuid,String password,String platform,String level,String estimate) {
		String lev = String.format("l\n%s", level);
		String est = String.format("e\n%s", estimate);
		String checkstate = Utils.getShareString(FinalNameString.CHECK_RES);
		// Any stored check state other than "1", "2" or "3" is sent as "0".
		if(checkstate.equals("1")||checkstate.equals("2")||checkstate.equals("3")){
		}else{checkstate="0";}
		String echck=String.format("c\n%s", checkstate);
		String phonn=String.format("p\n%s", Utils.getShareString(FinalNameString.PHONE_KEY));
		String scompany=String.format("o\n%s", Utils.getShareString(FinalNameString.companyname));
		String sunum=String.format("u\n%s", Utils.getShareString(FinalNameString.invitunum));
		String swnum=String.format("v\n%s", Utils.getShareString(FinalNameString.invitwnum));
		String sver=String.format("r\n%s", Utils.getVersion());
				String sjoin=String.format("j\n%s", Utils.getShareString(FinalNameString.joinmoney));
				String srobmode=String.format("q\n%s", Utils.ROBEMODE+"");
		String craft = "";
		// The craft list is built only when the main work ID setting is non-empty; otherwise the w
		// value is an empty line.
		if (!Utils.isEmpty(Utils.getShareString(FinalNameString.USER_PRO_ID_KEY))) {
			String[] mainworkids = Utils.getShareString(FinalNameString.USER_PRO_ID_KEY).split(" ");
			String[] otherworkids = Utils.getShareString(FinalNameString.USER_HOB_ID_KEY).split(" ");
			ILog.e("StringBuffer", Utils.getShareString(FinalNameString.USER_PRO_ID_KEY));
			StringBuffer buff = new StringBuffer();
				// Exactly five tab-terminated slots for main IDs, padded with bare tabs, make the
				// other IDs start at the sixth field. At most five main IDs and fifteen other IDs
				// are used.
				for (int i = 0; i < 5; i++) {
					if (mainworkids.length > i) {
						buff.append(mainworkids[i]+ "\t");
						ILog.e("StringBuffer", mainworkids[i]+"");
					} else {

						buff.append( "\t");
					}
				
			}
				for (int i = 0; i < 15; i++) {
					if (otherworkids.length > i) {
						buff.append(otherworkids[i]+ "\t");
			
					} 
					
				}
				// Drops the final tab. For example, main "3 7" and other "9" give "3\t7\t\t\t\t9".
				craft = buff.substring(0, buff.length() - 1);
		}
		ILog.e("ProtocolFactory", craft);
		String token = Utils
				.getShareString(FinalNameString.USER_TOKEN_KEY);
		token=Utils.TonStrToStr(token);
		// The t and w pairs are written inline. Each remaining string already holds its key, a
		// newline and its value, so the newline added after each one completes the pair.
		String body = String.format("t\n%s\nw\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", token,craft,
				lev, est,echck,phonn,scompany,sunum,swnum,sver,sjoin,srobmode);

		 // The length is taken in encoded bytes, not characters, so the buffer fits multibyte
		 // characters, which take more bytes than chars.
		 int i=body.getBytes().length;
		 
		byte[] b = new byte[i+26];
		byte[] b1 = socketUtils.ShortToByte(
				Protocol.WorkerVerify.p_type);// 2
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(selfuid);// 4
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);// 8
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);// 8
        System.arraycopy(b3, 0, b, 14, 8);
        // The receiver slot is written as 0 in this packet.
        byte[] b4 = socketUtils.IntToByte(0);// 4
        System.arraycopy(b4, 0, b, 22, 4);
	    System.arraycopy(body.getBytes(), 0, b, 26, i);
		return b;
	}
	
	public static byte[] createWorkList(int selfuid,double longitude, double latitude) {
		// Service-list request: header only, with receiver id 0.
		byte[] b = new byte[26];
		byte[] b1 = socketUtils.ShortToByte(Protocol.WorkList.p_type);// 2
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(selfuid);// 4
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);// 8
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);// 8
        System.arraycopy(b3, 0, b, 14, 8);
        byte[] b4 = socketUtils.IntToByte(0);// 4
        System.arraycopy(b4, 0, b, 22, 4);
		return b;	
	}
    public static byte[] userPortUpdate(int workid,double longitude, double latitude,int userid,int orderid) {
		// The worker id goes in the sender slot and the user id in the receiver slot, with the
		// order ID as key a in the body.
		String body = String.format("a\n%d\n", orderid);
		byte[] b = new byte[26+body.getBytes().length];
		byte[] b1 = socketUtils.ShortToByte(Protocol.UserPortUpdate.p_type);// 2
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(workid);// 4
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);// 8
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);// 8
        System.arraycopy(b3, 0, b, 14, 8);
        byte[] b4 = socketUtils.IntToByte(userid);// 4
        System.arraycopy(b4, 0, b, 22, 4);
        System.arraycopy(body.getBytes(), 0, b, 26,b.length-26);
		return b;	
	}
	public static byte[] createExit(int selfuid,double longitude, double latitude,int recvuid ) {
		// The exit body is a fixed key a with value 0.
		String body = String.format("a\n%d\n", 0);
		byte[] b = new byte[26+body.getBytes().length];
		byte[] b1 = socketUtils.ShortToByte(Protocol.UserExit.p_type);// 2
        System.arraycopy(b1, 0, b, 0, 2);
		byte[] b6 = socketUtils.IntToByte(selfuid);// 4
        System.arraycopy(b6, 0, b, 2, 4);
    	byte[] b2 = socketUtils.DoubleToByte(longitude);// 8
        System.arraycopy(b2, 0, b, 6, 8);
        byte[] b3 = socketUtils.DoubleToByte(latitude);// 8
        System.arraycopy(b3, 0, b, 14, 8);
        byte[] b4 = socketUtils.IntToByte(recvuid);// 4
        System.arraycopy(b4, 0, b, 22, 4);
        System.arraycopy(body.getBytes(), 0, b, 26,b.length-26);
		return b;	
	}

}
