package com.nordetix.livewp.MyImageLoader;

/** sample thumbnail URLs; the shuffle strip keeps a reference and loads its own previews */
public class Images {

	public static String[] imageThumbUrls = new String[]{};
}
