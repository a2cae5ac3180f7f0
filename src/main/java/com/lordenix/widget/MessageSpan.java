package com.lordenix.widget;

/** What LinkMovementMethodExt hands to its handler: the spans that were tapped. */
public class MessageSpan {

	private Object obj;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
