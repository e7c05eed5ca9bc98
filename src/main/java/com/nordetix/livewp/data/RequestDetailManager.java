/*
 * Process-wide registry that maps an int request id to its RequestDetail; getInstance creates it
 * lazily on first use.
 */
package com.nordetix.livewp.data;

import com.nordetix.livewp.bean.RequestDetail;

import java.util.HashMap;

public class RequestDetailManager {
	private static RequestDetailManager instance;
	private HashMap<Integer, RequestDetail> details = new HashMap<Integer, RequestDetail>();
	
	
	public static RequestDetailManager getInstance(){
		if(instance==null){
			instance = new RequestDetailManager();
		}
		return instance;
	}
	
	public void addRequest(int requestId,RequestDetail detail){
		// A repeated id replaces the earlier detail, and getDetail returns null for an id never
		// added.
		details.put(Integer.valueOf(requestId), detail);
	}
	
	public RequestDetail getDetail(int requestId){
		return details.get(requestId);
	}
}
