/*
 * A URL span drawn plainly: updateDrawState skips the parent step, so it applies neither an
 * underline nor the link colour.
 */
package com.lordenix.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoLineClickSpan  extends URLSpan {
	
	 public NoLineClickSpan(String url) {  
	        super(url);  
	 }  
	 
	 @Override  
	 public void updateDrawState(TextPaint ds) {   
	  ds.setUnderlineText(false); 
	 } 

}
