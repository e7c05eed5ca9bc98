package com.nordetix.livewp.coins;

/** told of the coins an ad or a share grants (type 1 video/rewarded, 2 interstitial) and of a tap on a coins dialog */
public interface GetCoinsListener {

	void onCoinsGeted(int credits, int type);

	void onDialogClicked();
}
