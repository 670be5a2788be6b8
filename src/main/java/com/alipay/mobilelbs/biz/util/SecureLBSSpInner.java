package com.alipay.mobilelbs.biz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSCommonUtil;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.lbs.MLBSApi;
import com.alipay.mobile.lbs.api.IEncryptor;

import java.util.Map;

/**
 * 一个sp内的Inner类，用以统一管理生成的本地sp数据
 */
public class SecureLBSSpInner {
	private static final String TAG = "SecureLBSUtil";
	/**
	 * Plain file used while the flag is off; it is also the source that enableEncrypt migrates
	 * from.
	 */
	private static final String LBS_PUSH_SHAREPREFERENCE = "mobilecommon_lbs_lastknownlocation";
	
	/**
	 * Secure file. It holds the encryption flag under LBS_SECURE_KEY next to the encrypted
	 * location values.
	 */
	private static final String LBS_SECURE_PUSH_SHAREPREFERENCE = "mobilecommon_lbs_secure_sp";
	public static final String LBS_SECURE_KEY = "mobilecommon_lbs_secure_sp_key";
	
	/**
	 * Fixed when the object is built, so an instance created before enableEncrypt keeps reading
	 * and writing the plain file in plain form.
	 */
	private final boolean mNeedEncrypt;
	private SharedPreferences mSharedPreferences;
	private final IEncryptor mEncryptApi;
	public SecureLBSSpInner(){
		this(LauncherApplicationAgent.getInstance().getApplicationContext());
	}
	
	public SecureLBSSpInner(Context context){
		// The flag must be read before the file name below can be chosen.
		mNeedEncrypt = isNeedEncrypt(context);
		mEncryptApi = MLBSApi.API.api().getEncryptApi();
		//是否加密
		mSharedPreferences = context.getSharedPreferences(mNeedEncrypt ? LBS_SECURE_PUSH_SHAREPREFERENCE : LBS_PUSH_SHAREPREFERENCE,
	            Context.MODE_MULTI_PROCESS);
	}
	
	public static boolean isNeedEncrypt(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE, Context.MODE_MULTI_PROCESS);
		// An absent key reads as false, so encryption stays off until enableEncrypt has stored
		// true.
		return sharedPreferences.getBoolean(LBS_SECURE_KEY, false);
	}
	
	public static void enableEncrypt(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE, Context.MODE_MULTI_PROCESS);
		// Runs only while the flag is still false, so a second call neither migrates nor clears
		// anything.
		if(!sharedPreferences.getBoolean(LBS_SECURE_KEY, false)){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(LBS_SECURE_KEY, true);
			// Committed synchronously because the instance built below reads this flag in its
			// constructor; it must see true to target the secure file and encrypt.
			editor.commit();
			//迁移数据
			SharedPreferences oriSp = context.getSharedPreferences(LBS_PUSH_SHAREPREFERENCE, Context.MODE_MULTI_PROCESS);
			Map<String, ?> all = oriSp.getAll();
			if(all != null){
				SecureLBSSpInner sp = new SecureLBSSpInner(context);
				SharedPreferences.Editor spEditor = sp.getEditor();
				for (String key : all.keySet()) {
					Object value = all.get(key);
					// Only String, Long and Boolean values are carried over. Entries of any other
					// type stay in the plain file and are removed by the clear below.
					if(value instanceof String){
						sp.putString(spEditor, key, (String)value);
					}else if(value instanceof Long){
						sp.putLong(spEditor, key, (Long)value);
					}else if(value instanceof Boolean){
						sp.putBoolean(spEditor, key, (Boolean)value);
					}
				}
				// All migrated values go out in one asynchronous batch before the plain file is
				// cleared with a synchronous commit.
				spEditor.apply();
				//清除旧数据
				oriSp.edit().clear().commit();
			}
		}
	}
	
	/**
	 * 从本地sp中获取lastKnowLocation
	 */
    public LBSLocation getLocationFromMultiSp() {
        // Reads the same keys that saveLocationToSharedPreferences writes, decrypting them when
        // the flag is on.
        String sAccuracy = getString("lastKnowLocationAccuracy", "");
		String sLatitude = getString("lastKnowLocationLatitude", "");
		String sLongitude = getString("lastKnowLocationLongitude", "");
        long localTime = getLong("lastKnowLocationLocalTime", 0);
        long locationTime = getLong("lastKnowLocationLocationTime", 0);

        LoggerFactory.getTraceLogger().info(TAG, "getLocationFromMultiSp,lat=" + sLatitude + ",lon=" + sLongitude + ",accuracy=" + sAccuracy);
        // Latitude and longitude are both required; a missing accuracy falls back to 0. For
        // example, lat "30.1", lon "120.2" and an empty accuracy give a location with accuracy 0.
        if (TextUtils.isEmpty(sLatitude) != true && TextUtils.isEmpty(sLongitude) != true) {
            try {
                float fAccuracy = 0f;
                if (TextUtils.isEmpty(sAccuracy) != true) {
                    fAccuracy = Float.parseFloat(sAccuracy);
                }
                LBSLocation l = new LBSLocation();
                l.setAccuracy(fAccuracy);
                l.setLatitude(Double.parseDouble(sLatitude));
                l.setLongitude(Double.parseDouble(sLongitude));
                l.setLocalTime(localTime);
                l.setLocationtime(locationTime);
                return l;
            } catch (Throwable e) {
                // A malformed stored number, such as latitude "abc", lands here and the method
                // returns null instead of throwing.
                LoggerFactory.getTraceLogger().error(TAG, "numberFormatException");
            }
        }

        return null;
    }
    
	/**
	 * 获取上次定位sp model
	 */
	public LBSCommonUtil.LocationSpModel getLocationSpModel() {
		// 取sp中缓存的数据
		String accuracy = getString("lastKnowLocationAccuracy", "");
		// Unlike getLocationFromMultiSp, the raw strings are not validated here. The model is
		// always returned, holding empty strings and zero times when nothing was saved.
		String latitude = getString("lastKnowLocationLatitude", "");
		String longitude = getString("lastKnowLocationLongitude", "");
		long localTime = getLong("lastKnowLocationLocalTime", 0);
		long locationTime = getLong("lastKnowLocationLocationTime", 0);

		LoggerFactory.getTraceLogger().info(TAG, "lat=" + latitude + ",lon=" + longitude + ",accuracy=" + accuracy
						+ ", localTime=" + localTime + ",locationTime=" + locationTime);

		LBSCommonUtil.LocationSpModel locModel = new LBSCommonUtil.LocationSpModel();
		locModel.latitude = latitude;
		locModel.longitude = longitude;
		locModel.accuracy = accuracy;
		locModel.localTime = localTime;
		locModel.locationTime = locationTime;

		return locModel;
	}
	
	/**
     * 将最新获取到的定位结果保存本地
     */
    public void saveLocationToSharedPreferences(LBSLocation location, boolean bGetAddress, String from) {
        // A null location writes nothing and leaves the previous values in place.
        if (location != null ) {
        	LoggerFactory.getTraceLogger().info(TAG, "saveLocationToSharedPreferences start, from=" + from);
        	//写入最新定位数据
        	SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Numbers are stored as their String.valueOf text, so accuracy 30.0f becomes "30.0",
            // which getLocationFromMultiSp later parses back with Float.parseFloat.
            putString(editor, "lastKnowLocationAccuracy", String.valueOf(location.getAccuracy()));
            putString(editor, "lastKnowLocationLatitude", String.valueOf(location.getLatitude()));
            putString(editor, "lastKnowLocationLongitude", String.valueOf(location.getLongitude()));
            putLong(editor, "lastKnowLocationLocalTime", location.getLocalTime());
            putLong(editor, "lastKnowLocationLocationTime", location.getLocationtime());

            // Address fields are written only on request. An empty country or city leaves the
            // older stored value untouched, while an empty province overwrites it with "".
            if (bGetAddress == true) {
                if (TextUtils.isEmpty(location.getCountry()) != true) {
                	putString(editor, "lastKnowLocationCountry", location.getCountry());
                }
                if (location.getReGeocodeResult() != null) {
                	if (TextUtils.isEmpty(location.getReGeocodeResult().getCountryCode()) != true) {
                		putString(editor, "lastKnowLocationCountry_code", location.getReGeocodeResult().getCountryCode());
                    }
                    if (TextUtils.isEmpty(location.getReGeocodeResult().getProvince()) == true) {
                    	putString(editor, "lastKnowLocationProvince", "");
                    } else {
                    	putString(editor, "lastKnowLocationProvince", location.getReGeocodeResult().getProvince());
                    }
                    // Written whenever a reverse-geocode result exists, whatever its other fields
                    // hold.
                    putBoolean(editor, "lastKnowLocation_mainland", location.getReGeocodeResult().isChineseMainLand());
                }
                if (TextUtils.isEmpty(location.getCityAdcode()) == true) {
                } else {
                	putString(editor, "lastKnowLocationCity", location.getCityAdcode());
                }
            }
            // Every field in this call is saved in one asynchronous batch.
            editor.apply();
            LoggerFactory.getTraceLogger().info(TAG, "saveLocationToSharedPreferences end from="+from);

        }
    }
    /**
     * Always opens the secure file, whatever the current flag, which is where the flag itself is
     * kept.
     */
    public static SharedPreferences getSp(Context context){
    	return context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE, Context.MODE_MULTI_PROCESS);
    }
    
	public String getString(String key, String defaultV){
		String result = defaultV;
		// Plain mode uses the native typed getter. In encrypted mode an absent key returns
		// defaultV, and a present one is decrypted from its stored string.
		if(!mNeedEncrypt){
			result = mSharedPreferences.getString(key, defaultV);
		}else if(mSharedPreferences.contains(key)){
			String encryValue = mSharedPreferences.getString(key, "");
			result = mEncryptApi.decrypt(encryValue);
		}
		return result;
	}
	
	public long getLong(String key, long defaultV){
		long result = defaultV;
		if(!mNeedEncrypt){
			result = mSharedPreferences.getLong(key, defaultV);
		}else if(mSharedPreferences.contains(key)){
			// Encrypted longs are stored as encrypted decimal text. If the decrypted text does not
			// parse, the exception is swallowed and defaultV is returned.
			String encryValue = mSharedPreferences.getString(key, "");
			String temp = mEncryptApi.decrypt(encryValue);
			try{
				result = Long.parseLong(temp);
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	public SharedPreferences.Editor getEditor(){
		return mSharedPreferences.edit();
	}
	
	public boolean getBoolean(String key, boolean defaultV){
		boolean result = defaultV;
		if(!mNeedEncrypt){
			result = mSharedPreferences.getBoolean(key, defaultV);
		}else if(mSharedPreferences.contains(key)){
			String encryValue = mSharedPreferences.getString(key, "");
			String temp = mEncryptApi.decrypt(encryValue);
			try{
				// Boolean.parseBoolean does not throw; any text other than "true" (ignoring case)
				// yields false rather than defaultV.
				result = Boolean.parseBoolean(temp);
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	public void putString(SharedPreferences.Editor editor, String key, String value){
		if(!mNeedEncrypt){
			editor.putString(key, value);
		}else{
			// In encrypted mode every value, whatever its type, is stored through putString as
			// ciphertext, so the typed getters above must decrypt and parse it back.
			String encryValue = mEncryptApi.encrypt(value);
			editor.putString(key, encryValue);
		}
	}
	
	public void putLong(SharedPreferences.Editor editor, String key, long value){
		if(!mNeedEncrypt){
			editor.putLong(key, value);
		}else{
			String encryValue = mEncryptApi.encrypt(Long.toString(value));
			editor.putString(key, encryValue);
		}
	}
	
	public  void putBoolean(SharedPreferences.Editor editor, String key, boolean value){
		if(!mNeedEncrypt){
			editor.putBoolean(key, value);
		}else{
			String encryValue = mEncryptApi.encrypt(Boolean.toString(value));
			editor.putString(key, encryValue);
		}
	}
}
