/*
 * Runs independent input checks on strings and collects a message for each failed check in one
 * accumulated error string. A failure does not stop later checks, so a caller runs every check it
 * needs on one instance and then reads getErrMsg; an empty result means every check passed.
 */
package com.drasavan.ra_31_timely;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Validation
 * 
 * Purpose:検証クラス
 */

public class Validation {
	
	private String errMsg = "";
	
	public String getErrMsg() {
		return errMsg;
	}
	
	/*
	 * 未入力チェック
	 */
	public void chkBlank(String val, String fieldName) {
		if(val.equals("")){
			this.setErrMsg(fieldName + "を入力してください。");
		}
	}
	
	/*
	 * 半角英数字・記号判定
	 */
	public void chkASCII(String val, String fieldName) {
		if(val == null || val.length() == 0){
			return;
		}
		
		// The whole value must consist of letters, digits, hyphen, underscore or at sign, so
		// "user_01" passes and "a b" fails on the space.
		Pattern p = Pattern.compile("^[a-zA-Z0-9\\-_@]+$");
        Matcher m = p.matcher(val);
        
        if(!val.equals("") && !m.matches()){
        	this.setErrMsg(fieldName + "は半角英数字、および記号（ハイフン、アンダースコア、アットマーク）で入力してください。");
        }
	}
	
	/*
	 * 使用禁止文字判定
	 */
	public void chkIlliegalCharacter(String val) {
		if((val == null || val.length() == 0)){
			return;
		}
		
		Pattern p = Pattern.compile("[\\[\\]\\(\\)<>:;@,&=]+");
        Matcher m = p.matcher(val);
        // find reports a match anywhere in the value, so a single forbidden character, as in
        // "a&b", is enough to fail.
        if(m.find()){
        	this.setErrMsg("使用できない文字が含まれています。");
        }
	}
	
	/*
	 * 文字数（最大）判定
	 */
	public void chkLeng(String val, int maxLeng, String fieldName) {
		if(val.length() == 0){
			return;
		}

		if(val.length() > maxLeng){
			this.setErrMsg(fieldName + "は" + maxLeng + "文字以内で入力してください。");
		}
	}
	
	/*
	 * Eメールアドレス形式チェック
	 */
	public void chkMail(String val, String fieldName) {
		if((val == null || val.length() == 0)){
			return;
		}
		
		Pattern p = Pattern.compile("[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+");
        Matcher m = p.matcher(val);
        
        if(!val.equals("") && !m.matches()){
        	this.setErrMsg(fieldName + "が不正です。");
        }
	}
	
	/*
	 * 電話番号形式チェック
	 */
	public void chkTel(String val, String fieldName) {
		if((val == null || val.length() == 0)){
			return;
		}
		
		// Only the length and the character set are tested: "03-1234-5678" has 12 characters and
		// passes, while "123456789" has 9 and fails.
		Pattern p = Pattern.compile("^[0-9\\-]{10,13}$");
        Matcher m = p.matcher(val);
        
        if(!val.equals("") && !m.matches()){
        	this.setErrMsg(fieldName + "が不正です。");
        }
	}
	
	
	/*
	 * 桁判定
	 */
	public void chkDigit(String val, int leng, String fieldName) {
		
		if(!val.equals("")){
			if(val.length() != leng){
				this.setErrMsg(fieldName + "は" + leng + "桁で入力してください。");
			}
		}
		
	}
	
	/*
	 * 数字
	 */
	public void chkNum(String val, String fieldName) {
		
		Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(val);
        if(!val.equals("") && !m.matches()){
        	this.setErrMsg(fieldName + "は半角数字で入力してください。");
        }
	}
	
	private void setErrMsg(String msg) {
		// Messages are separated by a newline, with none before the first.
		if(!errMsg.equals("")){
			errMsg += "\n";
		}
		errMsg += msg;
	}
	
}
