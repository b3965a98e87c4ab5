/*
 * Converts between Java primitives and little-endian byte arrays for the socket protocol, and
 * decodes received packets. A single eagerly created instance is shared through getInstantiation,
 * which ProtocolFactory uses for encoding. ResolveData reads the 26-byte header at fixed offsets
 * and hands the rest to ResolveOrder, which turns the key/value text lines into an OrderBean.
 */
package com.obmerel.worker.socktest;

import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.utils.ILog;

public class SocketUtils {
    public static final int BUFFER_SIZE = 1024;    
	private SocketUtils(){
	}
	   private static SocketUtils    socketUtils    = new SocketUtils();

	    public static synchronized SocketUtils getInstantiation() {
	        return socketUtils;
	    }
	// values are encoded little-endian
    public byte[] ShortToByte(short s) {
        byte[] b = new byte[2];
        // Low byte first: 23 becomes {0x17, 0x00} and 0x1234 becomes {0x34, 0x12}.
        b[0] = (byte) (s &0xff);
        b[1] = (byte) (s >>8 & 0xff);
        return b;
    }
    
    public static short ByteToShort(byte[] bytes, int curr) {
    	short s=0;
    	// Both bytes are masked before they are combined, so a negative byte does not sign-extend;
    	// {0xFF, 0x00} gives 255, not -1.
    	byte s0 = bytes[curr+0];
    	int s1 = bytes[curr+1];
    	s1 &= 0xff;
    	s1 <<= 8;
    	
    	s = (short)((s0&0xff) | s1);
    	return s;	
    	}  
    
	
    public byte[] IntToByte(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i &0xff);
        b[1] = (byte) (i >>8 & 0xff);
        b[2] = (byte) (i >> 16 & 0xff);
        b[3] = (byte) (i >>24 & 0xff);

        return b;
    }
    
    public int ByteToInt(byte[] bytes, int curr) {
        int    num    = 0;
     	byte b1 = bytes[curr+0];
    	byte b2 = bytes[curr+1];
    	byte b3 = bytes[curr+2];
    	byte b4 = bytes[curr+3];
    	
        // Each byte is masked to 0..255 before shifting; for example, {0x01, 0x02, 0x00, 0x00}
        // gives 0x0201 = 513.
        num = num | (b1 &0xff);
        num = num | (b2 &0xff) <<8;
        num = num | (b3 &0xff) << 16;
        num = num | (b4   &0xff) <<24;

        return num;
    }

  
	public byte[] FloatToByte(float f) {
		return IntToByte(Float.floatToIntBits(f));
	}

	public float ByteToFloat(byte[] b, int byteOffset) {  
        int l;                                          
        // Each OR can sign-extend a negative byte into the higher bits, and the mask after it
        // clears them, keeping only the bytes assembled so far. Only the last byte's sign reaches
        // the top, where it is the real sign bit.
        l = b[0 + byteOffset];                          
        l &= 0xff;                                      
        l |= ((long) b[1 + byteOffset] << 8);           
        l &= 0xffff;                                    
        l |= ((long) b[2 + byteOffset] << 16);          
        l &= 0xffffff;                                  
        l |= ((long) b[3 + byteOffset] << 24);          
        return Float.intBitsToFloat(l);                 
    }
    
    
   public byte[] LongToByte(long s) {
        byte[] b = new byte[8];
        b[0] = (byte) (s &0xff);
        b[1] = (byte) (s >>8 & 0xff);
        b[2] = (byte) (s >> 16 & 0xff);
        b[3] = (byte) (s >>24 & 0xff);
        b[4] = (byte) (s >>32 & 0xff);
        b[5] = (byte) (s >>40 & 0xff);
        b[6] = (byte) (s >>48 & 0xff);
        b[7] = (byte) (s >>56 & 0xff);
        return b;
    }
    
    public long ByteToLong(byte[] bytes,int curr) {
        long    num    = 0;
        // The cast to long comes before the shift, because an int shifted by 32 or more would use
        // the shift count modulo 32.
        num = num | ((long)(bytes[curr+0]   &0xff));
        num = num | ((long)(bytes[curr+1]    &0xff)) <<8;
        num = num | ((long)(bytes[curr+2] &0xff)) << 16;
        num = num | ((long)(bytes[curr+3]    &0xff)) <<24;
        num = num | ((long)(bytes[curr+4]   &0xff)) <<32;
        num = num | ((long)(bytes[curr+5]    &0xff)) <<40;
        num = num | ((long)(bytes[curr+6]   &0xff)) <<48;
        num = num | ((long)(bytes[curr+7]   &0xff)) <<56;

        return num;
    }  

  
    public byte[] DoubleToByte(Double out) {
		// Takes a boxed Double, so the double arguments from ProtocolFactory are autoboxed before
		// the IEEE 754 bits go out as an 8-byte long.
		return LongToByte(Double.doubleToLongBits(out));
	}
    

    public double ByteToDouble(byte[] b, int byteOffset) {  
        long l;                                         

        // Uses the same masking scheme as ByteToFloat, widened to 64 bits.
        l = b[0 + byteOffset];                          
        l &= 0xff;                                      
        l |= ((long) b[1 + byteOffset] << 8);           
        l &= 0xffff;                                    
        l |= ((long) b[2 + byteOffset] << 16);          
        l &= 0xffffff;                                  
        l |= ((long) b[3 + byteOffset] << 24);          
        l &= 0xffffffffl;                               
        l |= ((long) b[4 + byteOffset] << 32);          
        l &= 0xffffffffffl;                             
        l |= ((long) b[5 + byteOffset] << 40);          
        l &= 0xffffffffffffl;                           
        l |= ((long) b[6 + byteOffset] << 48);          
        l &= 0xffffffffffffffl;                         
        l |= ((long) b[7 + byteOffset] << 56);          
        return Double.longBitsToDouble(l);              
    }
	public ProtocolBean ResolveData(byte[] bytes) {
		ProtocolBean bean = new ProtocolBean();
		// The offsets mirror the header ProtocolFactory writes. Input shorter than 26 bytes throws
		// ArrayIndexOutOfBoundsException. Exactly 26 bytes gives an empty body and an OrderBean on
		// which no setter is called.
		bean.setProtonum(ByteToShort(bytes, 0));
		bean.setSelfuid(ByteToInt(bytes, 2));
		bean.setLon(ByteToDouble(bytes, 6));
		bean.setLat(ByteToDouble(bytes, 14));
		bean.setRecvuid(ByteToInt(bytes, 22));
		bean.setMorderDataBean(ResolveOrder(bytes,26));
		return bean;
	}

	/**
	 * The body is "key\nvalue\n" lines. Any line equal to a known key consumes the next line as its
	 * value (an empty last value included), so only a key with no line after it throws.
	 */
	public OrderBean ResolveOrder(byte[] bytes,int offset) {
		OrderBean orderKeyValue = new OrderBean();
		// Decodes with the platform default charset, matching the getBytes calls in
		// ProtocolFactory.
		String str = new String(bytes, offset,bytes.length-offset);
		ILog.d("orderKeyValue", str);
		String[] strs = str.split("\n", -1);
		// The index moves one line at a time, so each value line is also tested as a key. Keys are
		// compared after trim, unknown lines are skipped, and a repeated key overwrites the
		// earlier value.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].trim().equals("a")) {
				orderKeyValue.setmOrderID(Long.valueOf(strs[i + 1].trim()));
			} else if (strs[i].trim().equals("b")) {
				orderKeyValue.setmOrderContent(strs[i + 1].trim());
			} else if (strs[i].trim().equals("c")) {
				orderKeyValue.setmOrderAddress(strs[i + 1].trim());
			} else if (strs[i].trim().equals("w")) {
				orderKeyValue.setmWorkItemID(strs[i + 1].trim());
			} else if (strs[i].trim().equals("h")) {
				orderKeyValue.setAftersalesstateString(strs[i + 1].trim());
			}else if (strs[i].trim().equals("s")) {
				String substimestr=strs[i +1].trim();
				// "1" and "0" set the subscribe type directly; any other text, for example "9:30",
				// is kept as the subscribe time with type 2.
				if(substimestr.equals("1")){
					orderKeyValue.setSubscribetype(1);
				}else if(substimestr.equals("0")){
				orderKeyValue.setSubscribetype(0);
			    }else{
			    orderKeyValue.setSubscribetime(substimestr);
			    orderKeyValue.setSubscribetype(2);}
			}
			else if (strs[i].trim().equals("f")) {
				String pricestr=strs[i +1].trim();
				if(pricestr.length()>0){
				 orderKeyValue.setmOrderPriceString(pricestr);
				 // The fixed-price flag is set only when the bean then reports a price above zero;
				 // an empty f value leaves the price and the flag untouched.
				 if(orderKeyValue.getmOrderPrice()>0){
					 orderKeyValue.setmIsFixedPrice(1);
				 }
				}
			}
			else if (strs[i].trim().equals("d")) {
				String pricedstr=strs[i +1].trim();
				if(pricedstr.length()>0){
				 orderKeyValue.setmOrderPriceDetail(pricedstr);
				}
			}else if(strs[i].trim().equals("z")){
				// Only "1" changes the state, setting it to -1; any other z value leaves the state
				// as it was.
				if(strs[i+1].trim().equals("1")){
					orderKeyValue.setmOrderState(-1);
				}
			}
			else if (strs[i].trim().equals("v")) {
				orderKeyValue.setmNoTipVolum(strs[i + 1].trim());
			}
			
		}
		return orderKeyValue;
	}
}
