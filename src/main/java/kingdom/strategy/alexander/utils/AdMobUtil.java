/*
 * Counts distinct server requests toward showing an interstitial ad. checkAdIncrease cuts a
 * request path down to its first two segments. If that differs from the previous path and is not a
 * message or forum post, it increments a stored counter. displayInterstitial shows a loaded ad and
 * resets that counter. The counter lives in preferences through PreferenceUtil, while the last
 * path is kept per instance.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

public class AdMobUtil {
	private final String adMobAppID_Alexander="ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd; 
	private String lastRequestUrl;
	
	public AdMobUtil(Context con){
		this.interstitialAd=new InterstitialAd(con);
		interstitialAd.setAdUnitId(adMobAppID_Alexander);
	}
	
	/**
	 * While lastRequestUrl is still null, any path other than the two excluded ones counts.
	 */
	public boolean checkLastRequestUrl(String newUrl){
		if(!newUrl.equals(lastRequestUrl)&&!newUrl.equals("msg/send")&&!newUrl.equals("forum/add_entry")){
			return true;
		}else{
			return false;
		}	
	}
	
	public void checkAdIncrease(Context con,String newUrl){
		// Below Gingerbread nothing is counted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			// For example, "msg/send/12" becomes "msg/send" and is therefore excluded, while
			// "forum" stays "forum".
			String[] arr=newUrl.split("/");
			if(arr.length>1){
				newUrl=arr[0]+"/"+arr[1];
			}else{
				newUrl=arr[0];
			}
			if(checkLastRequestUrl(newUrl)){
				lastRequestUrl=newUrl;
				increaseAdCount(con);
				Log.d("ADC", getAdCount(con)+ "_"+lastRequestUrl);
			}
		}
	}
	
	public void displayInterstitial(Context con){
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			// The counter is reset only when an ad is actually shown.
			setAdCountToZero(con);
		}
	}	
	
	public static void increaseAdCount(Context con){
		PreferenceUtil.increaseAdDisplayCount(con);
	}
	
	public static void setAdCountToZero(Context con){
		PreferenceUtil.setZeroToAdDisplayCount(con);
	}
	
	public static int getAdCount(Context con){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			return PreferenceUtil.getAdDisplayCount(con);
		}else{
			// -1 stands for platforms below Gingerbread, where the counter is not read.
			return -1; 
		}
	}

	public InterstitialAd getInterstitial() {
		return interstitialAd;
	}

	public String getLastRequestURL() {
		return lastRequestUrl;
	}

	public void setLastRequestURL(String url){
		this.lastRequestUrl=url;
	}
	
}
