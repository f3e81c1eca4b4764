/*
 * Provides ad hooks whose constructor, getAds and clear do nothing.
 */
package ru.bellato.sniperfull;

import android.app.Activity;

public class AdSupport
{
	
	public AdSupport(Activity act, int id) {
		
	}
	
	public void getAds() {
		
	}
	
	public void clear() {
		
	}
	
}
