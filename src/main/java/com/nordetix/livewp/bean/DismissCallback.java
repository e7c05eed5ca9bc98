package com.nordetix.livewp.bean;

/** the close button of a progress dialog */
public interface DismissCallback {

	void onClose();
}
