/*
 * Converts text between charsets by encoding and decoding with String, and formats bytes as
 * space-separated two-digit hex.
 */
package com.sz.ndspaef.uitls;

import java.io.UnsupportedEncodingException;

public class EncodingUtil {

	/**
	 * 用新字符集对字符串编码后再解码
	 * @param str
	 * @param oldCode "utf-8"
	 * @param newCode "ISO-8859-1"
	 * @throws UnsupportedEncodingException
	 */
	public static String convertEncoding_Str(String str,String oldCode,String newCode) throws UnsupportedEncodingException{
		// Only newCode is used, for both encoding and decoding, so characters it cannot represent
		// come back replaced: "é" with "US-ASCII" returns "?".
		byte[] byt = str.getBytes(newCode);
		str = new String(byt,newCode);
		return str;
	}

	/**
	 * 将byte数组转换字符集
	 * @param oldbyte
	 * @param oldCode "utf-8"
	 * @param newCode "ISO-8859-1"
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] convertEncoding_ByteArr(byte[] oldbyte,String oldCode,String newCode) throws UnsupportedEncodingException{
		//利用原字符集创建新字符串
		String str = new String(oldbyte,oldCode);
		//获取新的字节数组
		oldbyte = str.getBytes(newCode);
		// For example, the UTF-8 bytes C3 A9 ("é") converted to ISO-8859-1 become the single byte
		// E9.
		return oldbyte;
	}
	
	/**
	 * 字节数组转为以空格分隔的十六进制字符串
	 */
	public static String byteToHex(byte ...datas){
		// Null or empty input returns an empty string before the final deleteCharAt could hit an
		// empty buffer.
		if(datas == null || datas.length == 0){
			return "";
		}
		String HEX = "";
		StringBuffer buffer = new StringBuffer();
		for(byte a : datas){
			  // toHexString sign-extends negatives: -1 gives "ffffffff", and 10 gives "a", which
			  // is padded to "0a".
			  HEX = Integer.toHexString(a);
	          // The sign bit marks a negative byte, whose hex is always 8 characters, so
	          // substring(6) keeps the low two, giving "ff" for -1.
	          if (a >>> 31 == 1) {	//  此处是解决负数
	        	  buffer.append(HEX.substring(6));
	          } else {
	              if (HEX.length() < 2) {
	            	  buffer.append('0');
	              }
	              buffer.append(HEX);
	          }
	          buffer.append(' ');
		}
		// Drops the trailing separator, so {1, -1} gives "01 ff".
		buffer.deleteCharAt(buffer.length()-1);//去除最后一个空格
        return buffer.toString();
	}
}
