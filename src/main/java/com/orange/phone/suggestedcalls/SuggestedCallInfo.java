/*
 * Holds a contact's display phone number and a list of phone data, which starts empty.
 */
package com.orange.phone.suggestedcalls;

import java.util.ArrayList;

public class SuggestedCallInfo {

	public SuggestedCallInfo(SuggestedCallManager suggestedCallManager) {
	}

	public String phoneNumber;
	ArrayList phoneDataList;

	{
		phoneDataList = new ArrayList<>();
	}
}
