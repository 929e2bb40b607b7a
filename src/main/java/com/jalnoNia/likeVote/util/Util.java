package com.jalnoNia.likeVote.util;

import android.text.Editable;
import android.widget.EditText;

public class Util {
	
	/**
	 * 编辑框插入文字
	 * @param et : edittext
	 * @param content : 文字
	 * 
	 */
	public static void setText(EditText et, String content){
		Editable eb = et.getEditableText();
		int position = et.getSelectionStart();
		eb.insert(position, content);
	}
}
