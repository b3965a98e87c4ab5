/*
 * Models one priced work item: its name, unit, unit price and quantity. Static helpers work over a
 * linked list of these items, computing totals, finding or merging items by name, and converting
 * to and from a JSON array keyed "WorkItem", "WorkUnits", "Pric" and "Num". The writer and the
 * reader use the same keys, so each reads what the other writes.
 */
package com.obmerel.worker.bean;

import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceItem {
	private String mWorkItem="";
	/**计量单位，个，套*/
	private String mWorkUnits="";
	/**个数*/
	private double mNum=0.0;
	/**单价*/
	private double mPric;
	/**
	 * PriceDataBean.makeTempPriceJsonStr resets this public flag to false when serialising.
	 */
	public boolean isNewAdd=false;
	public double getmNum() {
		return mNum;
	}
	public void setmNum(double mNum) {
		this.mNum = mNum;
	}
	public void setmNumString(String mNum) {
		// Double.valueOf throws NumberFormatException for non-numeric text and
		// NullPointerException for null.
		this.mNum = Double.valueOf(mNum);
	}
	public String getmWorkItemName() {
		return mWorkItem;
	}
	public void setmWorkItemName(String mWorkItem) {
		// The blank test uses the stripped copy, but the stored name is the argument unchanged;
		// blank input keeps the previous name.
		String dest = Utils.replaceBlank(mWorkItem);
		if (dest.length() > 0)
			this.mWorkItem = mWorkItem;
	}
	public String getmWorkUnits() {
		return mWorkUnits;
	}
	public void setmWorkUnits(String mWorkUnits) {
		this.mWorkUnits = mWorkUnits;
	}
	public double getmPric() {
		return mPric;
	}
	public void setmPric(double mPric) {
		this.setmPric(Utils.getNumStyle(mPric));
	}
	public void setmPric(String mPric) {
		try {
			// Any failure while formatting or parsing stores 0 instead of throwing.
			this.mPric = Double.parseDouble(Utils.getNumStyleIsString(mPric));
		} catch (Exception e) {
			this.mPric = 0;
		}
	}
	public String getPricItem(){
		return mWorkItem +"-"+mWorkUnits+"-"+mPric;
	}
	
	public String toShow(){
		// The placeholder name is shown on its own. Otherwise name A, price 5.0, unit X and
		// quantity 2.0 give "A( 5.0元/X)  共2.0X"; the quantity part is omitted when it is 0 or
		// less.
		if(getmWorkItemName().equals("添加新单价")){
			return getmWorkItemName();

		}else{
		return getmWorkItemName()+"( "+getmPric()
				+"元/"+getmWorkUnits()+")  "+((getmNum()>0)?("共"+getmNum()+getmWorkUnits()):"");
		}
	}
	public static double countPriceWithPriceItem(PriceItem pitem){	
		return (pitem.getmPric()*pitem.getmNum());
	}
	
	public static double countAllPriceDetailItemTotal(LinkedList<PriceItem> mPriceDetailList){
		double totalPrice=0;
		for (int i = 0; i <mPriceDetailList.size(); i++) {
			// Sums price times quantity, and an empty list gives 0. Example: items (3.0 × 2) and
			// (1.5 × 4) give 12.0.
			totalPrice+=mPriceDetailList.get(i).getmPric()*mPriceDetailList.get(i).getmNum();
		}
		return totalPrice;
	}
	/**检查此次添加的项目是否重复*/
	public static boolean checkRepeatPriceItemName(LinkedList<PriceItem> mPriceDetailList,String pricename){
		// The name comparison is exact; an empty name never counts as a repeat.
		if(pricename.length()==0) return false;
		for (int i = 0; i <mPriceDetailList.size(); i++) {
			if(mPriceDetailList.get(i).getmWorkItemName().equals(pricename)){
				return true;
			}
		}
		return false;
	}
	
public static PriceItem getRepeatPriceItemByName(LinkedList<PriceItem> mPriceDetailList,String pricename){
		
	if(pricename.length()==0) return null;
		for (int i = 0; i <mPriceDetailList.size(); i++) {
			if(mPriceDetailList.get(i).getmWorkItemName().equals(pricename)){
				return mPriceDetailList.get(i);
			}
		}
		return null;
	}
	/**在已有项目上增加数量*/
	public static boolean addNumToRepeatPriceDetailItem(LinkedList<PriceItem> mPriceDetailList,
			String pricename,double price,String priceunit,double num){
		if(pricename.length()==0) return false;
		for (int i = 0; i <mPriceDetailList.size(); i++) {
			// A match needs the same name, an exactly equal price and the same unit. Only the
			// first match gets the quantity added; false means nothing changed.
			if(mPriceDetailList.get(i).getmWorkItemName().equals(pricename)
					&&mPriceDetailList.get(i).getmPric()==price
					&&mPriceDetailList.get(i).getmWorkUnits().equals(priceunit)){
				mPriceDetailList.get(i).setmNum(mPriceDetailList.get(i).getmNum()+num);
				return true;
			}
		}
		return false;
	}
	
	/**将报价详单list转换成jsonstr字符串*/
	public static String getAllPriceDetailItemJsonStr(LinkedList<PriceItem> mPriceDetailList){
		String jsonStr="";
		try {
			JSONArray root=new JSONArray();		 	
			JSONArray array=new JSONArray();
			for (int j = 0; j < mPriceDetailList.size(); j++) {
				JSONObject item=new JSONObject();
				item.put("WorkItem", mPriceDetailList.get(j).getmWorkItemName());
				item.put("WorkUnits", mPriceDetailList.get(j).getmWorkUnits());
				item.put("Pric", mPriceDetailList.get(j).getmPric());
				item.put("Num", mPriceDetailList.get(j).getmNum());
				array.put(item);
			}
			// Returns only the flat item array: an empty list gives "[]" and a failure gives "".
			jsonStr=array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	/**将报价json字符串转换成pricedetaillist*/
	public static boolean parseAllPriceItemJsonStr( LinkedList<PriceItem> detaillist, String mPriceDetailJsonStr){
		JSONArray pricedetailitemarr;		
		try {
			// An empty string returns false and leaves the list untouched. Otherwise the list is
			// cleared first, so a JSON error partway through leaves only the earlier items and
			// returns false.
			if(mPriceDetailJsonStr.length() > 0){
			detaillist.clear();
			ILog.e("一口价说明", mPriceDetailJsonStr);
			pricedetailitemarr = new JSONArray(mPriceDetailJsonStr);
			JSONObject itemob;
			PriceItem priceitem;
			for (int k = 0; k < pricedetailitemarr.length(); k++) {
				itemob=(JSONObject) pricedetailitemarr.get(k);
				priceitem=new PriceItem();
				priceitem.setmWorkItemName(itemob.getString("WorkItem"));
				priceitem.setmWorkUnits(itemob.getString("WorkUnits"));
				priceitem.setmPric(itemob.getDouble("Pric"));
				priceitem.setmNum(itemob.getDouble("Num"));
				detaillist.add(priceitem);
			}
			return true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
