/*
 * Pairs a name with a phone number stored as a long; a number string that fails to parse, such as
 * one with spaces or a plus sign, leaves the number at 0 without error.
 */
package com.obmerel.worker.base.adapter;

public class PhoneInfo {
	private String name;
	private long number;

	public PhoneInfo(String name, String number) {
		this.name = name;
		try {
			this.number = Long.parseLong(number);	
		} catch (Exception e) {
		}
	}
	
	/**
	 * With this constructor the name stays null.
	 */
	public PhoneInfo(String number) {
		try {
			this.number = Long.parseLong(number);	
		} catch (Exception e) {
		}
	}
	
	public  String getName() {
		return name;
	}
	public  long getNumber() {
		return number;
	}
}
