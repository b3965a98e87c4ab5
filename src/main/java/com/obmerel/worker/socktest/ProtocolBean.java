/*
 * Holds one packet decoded by SocketUtils.ResolveData. That is the protocol type, sender id,
 * longitude, latitude and receiver id from the 26-byte header, plus the key/value body parsed into
 * an OrderBean. The class has only getters, setters and a toString.
 */
package com.obmerel.worker.socktest;

import com.obmerel.worker.bean.OrderBean;

public class ProtocolBean {
   /**
    * Compared against Protocol p_type values; it is read from the first two header bytes,
    * little-endian.
    */
   private short protonum;
   private int selfuid;
   private OrderBean morderDataBean;
   private int recvuid;
   private double lon,lat;
   		
public short getProtonum() {
	return protonum;
}
public void setProtonum(short protonum) {
	this.protonum = protonum;
}
public int getSelfuid() {
	return selfuid;
}
public void setSelfuid(int selfuid) {
	this.selfuid = selfuid;
}
public OrderBean getMorderDataBean() {
	return morderDataBean;
}
public void setMorderDataBean(OrderBean morderDataBean) {
	this.morderDataBean = morderDataBean;
}
public double getLon() {
	return lon;
}
public void setLon(double lon) {
	this.lon = lon;
}
public double getLat() {
	return lat;
}
public void setLat(double lat) {
	this.lat = lat;
}

public int getRecvuid() {
	return recvuid;
}
public void setRecvuid(int recvuid) {
	this.recvuid = recvuid;
}

@Override
public String toString() {
	return "ProtocolBean [protonum=" + protonum + ", selfuid=" + selfuid
			+ ", lon=" + lon + ", lat=" + lat + ", recvuid=" + recvuid
			+ ", morderDataBean=" + morderDataBean + "]";
}

}
