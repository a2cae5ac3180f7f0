package com.lordenix.activity.attention;

import java.util.Comparator;

/** Orders members A to Z by first letter, "#" last, then by name. */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		return String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
	}
}
