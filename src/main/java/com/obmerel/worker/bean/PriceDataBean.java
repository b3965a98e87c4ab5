/*
 * Holds a worker's price lists, one per work category. The constructors rebuild parallel lists of
 * category names and IDs from space-separated strings in shared storage, give each category its
 * own linked list of price items, and fill those lists from a JSON price string. Names, IDs and
 * item lists share one index, so a group index means the same category in every list. In
 * price-activity mode every group ends with a placeholder item: parsing inserts before it and
 * serialising leaves it out. parsePriceNetData stores fresh server data and re-parses it, while
 * getPriceJsonStr turns the in-memory lists back into the same JSON shape.
 */
package com.obmerel.worker.bean;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceDataBean {
	/**
	 * Read from shared storage in initData and overwritten by parsePriceNetData; this class only
	 * stores it.
	 */
	private int mPriceLevel;
	private int mPriceCheck;
	private List<String> mWorkIDList;
	private List<String> mWorkNameList;
	/**
	 * Holds one list per entry of mWorkNameList, in the same order; initChildList replaces it
	 * wholesale on each non-empty parse.
	 */
	private List<LinkedList<PriceItem>> mPriceItemListList;
	private String mPriceJsonStr;
	
	/**
	 * Selects placeholder handling in initChildList, parsePriceJsonStr and makeTempPriceJsonStr.
	 */
	private boolean mIsPriceActivity;
	
	public boolean ismIsPriceActivity() {
		return mIsPriceActivity;
	}

	public void setmIsPriceActivity(boolean mIsPriceActivity) {
		this.mIsPriceActivity = mIsPriceActivity;
	}

	public String getmPriceJsonStr() {
		return mPriceJsonStr;
	}
	public void setmPriceJsonStr(String mPriceJsonStr) {
		this.mPriceJsonStr = mPriceJsonStr;
	}
	public List<String> getmWorkLists() {
		return mWorkNameList;
	}
	public void setmWorkLists(List<String> mWorkLists) {
		this.mWorkNameList = mWorkLists;
	}
	public List<LinkedList<PriceItem>> getmPriceItemListList() {
		return mPriceItemListList;
	}
	public PriceItem getPriceItem(int grouppos,int childpos){
		// An index past the end of either level yields null rather than an exception.
		if(grouppos>=mPriceItemListList.size()){
			return null;
		}
		if(childpos>=mPriceItemListList.get(grouppos).size()){
			return null;
		}
		else{
			return mPriceItemListList.get(grouppos).get(childpos);
		}
	}
	public void setmPriceItemListList(List<LinkedList<PriceItem>> mChildLists) {
		this.mPriceItemListList = mChildLists;
	}
	public int getmPriceLevel() {
		return mPriceLevel;
	}
	public void setmPriceLevel(int mPriceLevel) {
		this.mPriceLevel = mPriceLevel;
	}
	
	public int getmPriceCheck() {
		return mPriceCheck;
	}
	public void setmPriceCheck(int mPriceCheck) {
		this.mPriceCheck = mPriceCheck;
	}
	public PriceDataBean(boolean isPriceActivity){
		mIsPriceActivity=isPriceActivity;
		initData();
	}
	/**
	 * initData parses the stored price data first. A non-empty jsonstr then rebuilds the groups
	 * and replaces it, while an empty one leaves the stored prices in place.
	 */
	public PriceDataBean(String jsonstr){
		mIsPriceActivity=false;
		initData();
		parsePriceJsonStr(jsonstr);
	}
	public LinkedList<PriceItem> getPriceItemListByWorkID(String workid){
		// IDs are compared as integers, so "07" and "7" match; entries with an empty ID are
		// skipped.
		int workID=Integer.valueOf(workid);
		for (int i = 0; i < mWorkIDList.size(); i++) {
			if(Utils.isEmpty(mWorkIDList.get(i))){
				continue;
			}
			int mworkid=Integer.valueOf(mWorkIDList.get(i));
			if(workID==mworkid){
				return  mPriceItemListList.get(i);
			}
		}
		// Never out of range, since initData always appends at least one group.
		return mPriceItemListList.get(mPriceItemListList.size()-1);
	}
	private void initChildList(){
		mPriceItemListList=new ArrayList<LinkedList<PriceItem>>();
		// Example: three names in price-activity mode give three lists that each hold just the
		// placeholder; otherwise they give three empty lists.
		for (int i = 0; i < mWorkNameList.size(); i++) {
			LinkedList<PriceItem> linke=new LinkedList<PriceItem>();
			if(mIsPriceActivity){
			PriceItem pricItem=new PriceItem();
			pricItem.setmWorkItemName("添加新单价");
			linke.add(pricItem);
			}
			mPriceItemListList.add(linke);
		}
	}
	private void initData(){
		mPriceLevel=(int)Utils.getShareLong(FinalNameString.USER_PRICELEVEL_KEY);
		mPriceJsonStr=Utils.getShareString(FinalNameString.USER_PRICEJSON_KEY);
		mWorkIDList=new ArrayList<String>();
		
		// Names and IDs are paired by position. The loop stops once IDs run out, and an empty name
		// also drops the ID at the same position, so the two lists stay aligned.
		String proids[]=Utils.getShareString(FinalNameString.USER_PRO_ID_KEY).split(" ");
		
		mWorkNameList=new ArrayList<String>();
		String pros[]=Utils.getShareString(FinalNameString.USER_PRO_KEY).split(" ");
		
		for (int i = 0; i < pros.length; i++) {
			if(i>=proids.length){
				break;
			}else{
			
			if(Utils.isEmpty(pros[i])){
				continue;
			}
			mWorkNameList.add(pros[i]);
			mWorkIDList.add(proids[i]);
			}
		}
		
		// A second name/ID key pair is appended after the first, with the same pairing rules.
		String unproids[]=Utils.getShareString(FinalNameString.USER_HOB_ID_KEY).split(" ");
		
		String unpros[]=Utils.getShareString(FinalNameString.USER_HOB_KEY).split(" ");
		
		
		for (int i = 0; i < unpros.length; i++) {
			if(i>=unproids.length){
				break;
			}else{
			
			if(Utils.isEmpty(unpros[i])){
				continue;
			}
			mWorkNameList.add(unpros[i]);
			mWorkIDList.add(unproids[i]);

			}
		}
		// A final group with ID "100" is always appended, so lookups that match no ID fall back to
		// it.
		mWorkNameList.add("其他");
		mWorkIDList.add("100");
		initChildList();
		parsePriceJsonStr(mPriceJsonStr);
	}
	private void parsePriceJsonStr( String pricedata){
		JSONArray workarr;		
		try {
			// An empty string leaves the current groups untouched. A non-empty string first resets
			// every group, dropping items added since the last parse.
			if(pricedata.length() > 0){
			initChildList();
			workarr = new JSONArray(pricedata);
			JSONObject workprice;
			JSONArray workpriceitem;
			JSONObject itemob;
			PriceItem priceitem;
			
			for (int j = 0; j < workarr.length(); j++) {		
				 workprice = (JSONObject)workarr.get(j);	
				 String workname=workprice.getString("name");
				 String s=workprice.getString("workid");
				 // Expected shape: an array of objects with "name", "workid" and an "item" array
				 // of objects with "WorkItem", "WorkUnits" and "Pric". Entries with an empty name
				 // or ID are skipped.
				 if(Utils.isEmpty(s)||Utils.isEmpty(workname)){
					continue;
				 }
				 int workID = Integer.valueOf(workprice.getString("workid"));
				
				 workpriceitem =(JSONArray) workprice.get("item");
		     
			// Only the first group with the same numeric ID receives the items; an entry whose ID
			// matches no group is dropped.
			for (int i = 0; i < mWorkIDList.size(); i++) {
				if(Utils.isEmpty(mWorkIDList.get(i))){
					continue;
				}
				int mworkid=Integer.valueOf(mWorkIDList.get(i));
				if(mworkid==workID){
				for (int k = 0; k < workpriceitem.length(); k++) {
					itemob=(JSONObject) workpriceitem.get(k);
					priceitem=new PriceItem();
					priceitem.setmWorkItemName(itemob.getString("WorkItem"));
					priceitem.setmWorkUnits(itemob.getString("WorkUnits"));
					priceitem.setmPric(itemob.getDouble("Pric"));
					ILog.e("提交价格消息", itemob.getDouble("Pric")+"");
					int countnum = mPriceItemListList.get(i).size();
					// Inserting at size minus one keeps the placeholder as the last element of the
					// group.
					if(mIsPriceActivity){
					mPriceItemListList.get(i).add(countnum-1, priceitem);
					}else{
					mPriceItemListList.get(i).add(priceitem);	
					}
				}
				
				break; 
				}
				
				}		
			}	
			}
			
		} catch (JSONException e) {
			// A malformed element stops parsing at that point, leaving the groups filled up to it.
			e.printStackTrace();
		}
	}
	/**
	 * Only the first array element is used; an empty array returns without changing anything. On a
	 * JSON error the stored price string is kept while fields read before the error keep their new
	 * values.
	 */
	public void parsePriceNetData(String netdata){
		String pricedata="";
		if(netdata != null){	
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(netdata);
				ILog.e("getPrice", netdata);
				if(jsonArray.length()<=0){
					return;
				}
				JSONObject priceob=jsonArray.getJSONObject(0);
				
				mPriceLevel=priceob.getInt("pricelevel");
				mPriceCheck=priceob.getInt("pricecheck");
				pricedata=priceob.getString("pricedata");
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Reached only after a full read; this persists the new string and rebuilds the groups
			// from it.
			setPriceJsonStr(pricedata);
		}
		
	}
	public boolean verifyPriceHadSet(){
		// Returns false as soon as any group holds fewer than two items; in price-activity mode
		// the placeholder counts as one of them.
		for (int i = 0; i < mWorkNameList.size(); i++) {
			if(mIsPriceActivity){
				if(mPriceItemListList.get(i).size()<2){
					return false;
				}
			}else{
			if(  mPriceItemListList.get(i).size()<2){
				return false;
				}
			}
		}
		return true;
	}
	
	public String makeTempPriceJsonStr(){
		String jsonStr="";
		try {
			JSONArray root=new JSONArray();
			for (int i = 0; i < mWorkNameList.size(); i++) {
			// Groups with an empty name or ID are left out, so the output can have fewer entries
			// than there are groups.
			if(Utils.isEmpty(mWorkNameList.get(i))||Utils.isEmpty(mWorkIDList.get(i))){
				continue;
			}
			  JSONObject workprice=new JSONObject();
			  workprice.put("name", mWorkNameList.get(i));
			  workprice.put("workid", mWorkIDList.get(i));
			  JSONArray array=new JSONArray();
			  int count=mPriceItemListList.get(i).size();
			  // Drops the last element, the placeholder, in price-activity mode.
			  if(mIsPriceActivity){
				  count-=1;
			  }
			for (int j = 0; j < count; j++) {
				JSONObject item=new JSONObject();
				// Serialising clears isNewAdd on every written item as a side effect.
				mPriceItemListList.get(i).get(j).isNewAdd=false;
				item.put("WorkItem", mPriceItemListList.get(i).get(j).getmWorkItemName());
				item.put("WorkUnits", mPriceItemListList.get(i).get(j).getmWorkUnits());
				item.put("Pric", mPriceItemListList.get(i).get(j).getmPric());
				array.put(item);
			}
			workprice.put("item", array);
			root.put(workprice);
			}
			jsonStr=root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	public String getPriceJsonStr(){
		// Rebuilds the cached string from the current lists but does not write it to shared
		// storage.
		mPriceJsonStr=makeTempPriceJsonStr();
		return mPriceJsonStr;
	}
	private void setPriceJsonStr(String jsonstr){
		// The string is cached and persisted before re-parsing. Re-parsing rebuilds all groups,
		// which discards unsaved in-memory edits.
		mPriceJsonStr=jsonstr;
		Utils.putShareString(FinalNameString.USER_PRICEJSON_KEY, mPriceJsonStr);
		parsePriceJsonStr(jsonstr);		
	}
	
}
