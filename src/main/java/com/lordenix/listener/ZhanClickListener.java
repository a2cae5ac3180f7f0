package com.lordenix.listener;

/** Told when the member has given a post a "6". */
public interface ZhanClickListener {
	void callback();
}
