/*
 * Keeps one shared, process-wide set of wallet and withdrawal display values as strings, reached
 * through getInstance. Callers set fields from their data and read them back for display.
 */
package com.obmerel.worker.bean;

import com.obmerel.worker.utils.Utils;

import java.io.Serializable;

public class WalletBean  implements Serializable{
	/**
	 * Every string field starts empty rather than null, and cardtype starts at "0".
	 */
	private String balance="";
	private String fetchstate="";
	private String fetchflag="";
	private String fetchbtnstr="";
	private String fetchnum="";
	private String fetchtip="";
	private String fetcheststr="";
	private String param="";
	/**问题回显**/
	private String fetchresult="";
	
	
	private String cardtype="0";
	/**
	 * Volatile so that the double-checked lock in getInstance never hands a partly built instance
	 * to another thread.
	 */
	private static volatile WalletBean singleton = null;
	 
	  private WalletBean() {}
	 
	   public  String getCardtype() {
		return cardtype;
	}
	public  void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public static WalletBean getInstance() {
	      // The first check avoids locking once the instance exists. The second check, under the
	      // lock, stops two threads that both saw null from each creating one.
	      if (singleton == null) {  
	            synchronized (WalletBean.class) {
	          if (singleton == null) {  
	              singleton = new WalletBean();  
	          }  
	            }  
	         }  
	      return singleton;  
	   }
	 
		public String getFetchresult() {
			return fetchresult;
	 }
	 
		public  void setFetchresult(String fetchresult) {
			this.fetchresult = fetchresult;
			
	 }
 
	public  String getBalance() {
		return balance;
	}
	public  void setBalance(String balance) {
		// Both balance and fetchnum pass through Utils.getNumStyleIsString before they are stored,
		// so their getters return the formatted text.
		this.balance = Utils.getNumStyleIsString(balance);
	}
	public  String getFetchstate() {
		return fetchstate;
	}
	public  void setFetchstate(String fetchstate) {
		this.fetchstate = fetchstate;
	}
	public  String getFetchflag() {
		return fetchflag;
	}
	public  void setFetchflag(String fetchflag) {
		this.fetchflag = fetchflag;
	}
	public  String getFetchbtnstr() {
		return fetchbtnstr;
	}
	public  void setFetchbtnstr(String fetchbtnstr) {
		this.fetchbtnstr = fetchbtnstr;
	}
	public  String getFetchnum() {
		return fetchnum;
	}
	public  void setFetchnum(String fetchnum) {
		this.fetchnum =Utils.getNumStyleIsString( fetchnum);
	}
	public  String getFetchtip() {
		return fetchtip;
	}
	public  void setFetchtip(String fetchtip) {
		this.fetchtip = fetchtip;
	}
	
	
	
	public  String getFetcheststr() {
		return fetcheststr;
	}
	public  void setFetcheststr(String fetcheststr) {
		this.fetcheststr = fetcheststr;
	}
	
	
	public  String getParam() {
		return param;
	}
	public  void setParam(String param) {
		this.param = param;
	}
	@Override
	public String toString() {
		// Leaves out fetchresult and cardtype.
		return "WalletBean [balance=" + balance + ", fetchstate=" + fetchstate
				+ ", fetchflag=" + fetchflag + ", fetchbtnstr=" + fetchbtnstr
				+ ", fetchnum=" + fetchnum + ", fetchtip=" + fetchtip
				+ ", fetcheststr=" + fetcheststr + ", param=" + param + "]";
	}
	
	
	
	
}
