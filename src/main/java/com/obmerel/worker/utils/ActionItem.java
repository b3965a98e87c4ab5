package com.obmerel.worker.utils;

/** An item of TitlePopup. */
public class ActionItem {
	/**
	 * Text shown for this item; a CharSequence, so it may carry styling.
	 */
	public CharSequence mTitle;
}
