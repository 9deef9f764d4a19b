/*
 * Converts basal temperatures kept as thousandths of a degree between Celsius and Fahrenheit, and
 * formats them with a C or F unit; a settings value of 1 leaves the number unchanged, and -1 means
 * no reading.
 */
package com.ralbetor.mydays.Utils;

public class TemperatureUtil {
	
	public static int getBmtData(int temp, int settings){
		int bmt = temp;
		if(bmt != -1 && settings != 1){
			bmt = (int) ((bmt - 32000) / 1.8);
			// Rounds to the nearest hundredth: 36996 becomes 37006, then 37000.
			if(bmt % 10 >= 5) {
				bmt = bmt + 10;
				bmt = bmt - bmt % 10;
			}
		}
		return bmt;
	}
	
	public static int getBmtF(int temp, int settings){
		int bmt = temp;
		if(bmt != -1 && settings != 1){
			bmt = (int) (32000.0 + bmt * 1.8);
			if(bmt % 10 >= 5) {
				bmt = bmt + 10;
				bmt = bmt - bmt % 10;
			}
		}
		return bmt;
	}
	
	/***
	 * 获取BMT的文本
	 */
	public static String getBmtString(int temp, int settings){
		StringBuilder sb = new StringBuilder();
		sb.append(temp / 1000);
		// A remainder under 100 needs a leading zero: 37050 gives "37.05C", and 36500 gives
		// "36.50C".
		if(temp % 1000 < 100) {
			sb.append(".0");
		} else {
			sb.append(".");
		}
		sb.append((temp % 1000) / 10).append(settings == 0 ? "C" : "F");
		return sb.toString();
	}
}
