/*
 * Stores and reads this app's settings in one private SharedPreferences file whose name is passed
 * to the constructor, with a fixed key for each setter and getter pair. Every setter writes
 * through the single editor opened in the constructor and commits before it returns. Getters fall
 * back to a default when a key is unset: "" for strings, a per-key true or false for booleans, 0
 * for the stamp count and an empty set for the string set. The two list values are Java-serialized
 * and Base64-encoded into strings. Their getters reverse that and return an empty list when the
 * key is unset or cannot be decoded.
 */
package com.velriria.inanming.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**创建sharepreface存储数据的类
 * @注意 sp输出数据和存储数据注意 boolean,int,Set集合存取与其他不同
 */
public class SPUtils {
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	public SPUtils(Context context, String devicename) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. Two SPUtils objects
		// built with the same devicename read and write the same stored values.
		sp = context.getSharedPreferences(devicename, 0);
		editor = sp.edit();

	}
	public void setIPPort(String IPPort) {
		editor.putString("IPPort",IPPort);
		editor.commit();
	}
	public String getIPPort() {
		return sp.getString("IPPort", "");
	}
	public void setKeepService_Flag(boolean KeepService_Flag) {
		editor.putBoolean("KeepService_Flag", KeepService_Flag);
		editor.commit();
	}
	public boolean getKeepService_Flag() {
		// The default is true, so the service-keeping flag counts as on until it is explicitly set
		// to false; the push and camera flags below work the same way.
		return sp.getBoolean("KeepService_Flag", true);
	}
	public void setSound(boolean Sound) {
		editor.putBoolean("Sound", Sound);
		editor.commit();
	}
	public boolean getSound() {
		return sp.getBoolean("Sound", false);
	}
	public void setPush_Flag(boolean Push_Flag) {
		editor.putBoolean("Push_Flag", Push_Flag);
		editor.commit();
	}
	public boolean getPush_Flag() {
		return sp.getBoolean("Push_Flag", true);
	}
	//第几次打开服务时抓取服务器数据刷新界面标记
	public void setService_Flag1(boolean Service_Flag) {
		// Each of the three Service_Flag pairs uses its own key, Service_Flag1 to Service_Flag3,
		// and each reads false until set.
		editor.putBoolean("Service_Flag1", Service_Flag);
		editor.commit();
	}
	public boolean getService_Flag1() {
		return sp.getBoolean("Service_Flag1", false);
	}
	//第几次打开服务时抓取服务器数据刷新界面标记
	public void setService_Flag2(boolean Service_Flag) {
		editor.putBoolean("Service_Flag2", Service_Flag);
		editor.commit();
	}
	public boolean getService_Flag2() {
		return sp.getBoolean("Service_Flag2", false);
	}
	//第几次打开服务时抓取服务器数据刷新界面标记
	public void setService_Flag3(boolean Service_Flag) {
		editor.putBoolean("Service_Flag3", Service_Flag);
		editor.commit();
	}
	public boolean getService_Flag3() {
		return sp.getBoolean("Service_Flag3", false);
	}

	public void setJPushCallBackMethod(String JPushCallBackMethod) {
		editor.putString("JPushCallBackMethod", JPushCallBackMethod);
		editor.commit();
	}
	public String getJPushCallBackMethod() {
		return sp.getString("JPushCallBackMethod", "");
	}
	/**百度OCR是否采用拍照页面原生的
	 *
	 */
	public void setBaiduOCRCameraNative_Flag(boolean flag) {
		editor.putBoolean("BaiduOCRCameraNative_Flag", flag);
		editor.commit();
	}
	// 输出百度OCR是否采用拍照页面原生的
	public boolean getBaiduOCRCameraNative_Flag() {
		return sp.getBoolean("BaiduOCRCameraNative_Flag", true);
	}
	/**百度OCR的认证是否已经获得了
	 *
	 */
	public void setBaiduOCRToken_Flag(boolean BaiduOCRToken_Flag) {
		editor.putBoolean("BaiduOCRToken_Flag", BaiduOCRToken_Flag);
		editor.commit();
	}
	// 输出百度OCR的认证是否已经获得了
	public boolean getBaiduOCRToken_Flag() {
		return sp.getBoolean("BaiduOCRToken_Flag", false);
	}
	/*存登录的账号
	 * */
	public void setAccount(String Account) {
		editor.putString("Account", Account);
		editor.commit();
	}
	public String getAccount() {
		return sp.getString("Account", "");
	}
	/*存登录成功后返回的uid
	 * */
	public void setUserId(String uid) {
		editor.putString("uid", uid);
		editor.commit();
	}
	public String getUserId() {
		return sp.getString("uid", "");
	}
	/*存登录成功后返回的passwd
	 * */
	public void setPassword(String passwd) {
		editor.putString("passwd", passwd);
		editor.commit();
	}
	public String getPassword() {
		return sp.getString("passwd", "");
	}
	/*存Http下载new.apk对应的版本号
	 * 如 1.0.3
	 * */
	public void setIsSaveNewAPKIPVersion(String latestVersion) {
		
		editor.putString("IsSaveNewAPKIPVersion", latestVersion);
		editor.commit();
	}
	//输出Http下载new.apk对应的版本号
	public String getIsSaveNewAPKIPVersion() {
		return sp.getString("IsSaveNewAPKIPVersion", "");
	}
	/*存Html对应的版本号
	 * 如 1.0.3
	 * */
	public void setHtmlVersion(String latestVersion) {
		editor.putString("HtmlVersion", latestVersion);
		editor.commit();
	}
	//输出Html对应的版本号
	public String getHtmlVersion() {
		return sp.getString("HtmlVersion", "");
	}
	/*存Assets已拷贝出去时对应的版本号
	 * */
	public void setAssetsIsCopyToSDCardVersion(String latestVersion) {
		editor.putString("AssetsIsCopyToSDCardVersion", latestVersion);
		editor.commit();
	}
	//输出Assets已拷贝出去时对应的版本号
	public String getAssetsIsCopyToSDCardVersion() {
		return sp.getString("AssetsIsCopyToSDCardVersion", "");
	}

	/*存登录获取到的单位部门号
	 * */
	public void setorgNo(int orgNo) {
		// The int is saved as its decimal string, so 42 is stored as "42". Reading this key with
		// getInt would throw ClassCastException because the stored type is String.
		editor.putString("orgNo", orgNo+"");
		editor.commit();
	}
	/*输出推送获取到的device token
	 * */
	public String getDevice_Token() {
		return sp.getString("Device_Token", "");
	}
	/*存推送获取到的device token
	 * */
	public void setDevice_Token(String Device_Token) {
		// Appending "" turns a null argument into the four-letter string "null", so the key is
		// kept rather than removed.
		editor.putString("Device_Token", Device_Token+"");
		editor.commit();
	}

	/*存个人信息点击按钮断点下载记录成功或失败的标记
	 * */
	public void setBreakPointDownload(String BreakPointDownload) {		
		editor.putString("BreakPointDownload", BreakPointDownload);
		editor.commit();
	}
	//获取个人信息点击按钮断点下载记录成功或失败的 的标记
	public String getBreakPointDownload() {
		return sp.getString("BreakPointDownload", "");
	}

	//存用户姓名
	public void setuserName(String userName) {
		editor.putString("userName", userName);
		editor.commit();
	}
	//输出用户姓名
	public String getuserName() {
		return sp.getString("userName", "");
	}
	//保存当前应用版本号
	public void setversion(String version) {
		editor.putString("version", version);
		editor.commit();
	}
	//获取当前应用版本号
	public String getversion() {
		return sp.getString("version", "");
	}
	//保存版本更新标识
	public void setlevel(int level) {
		// Stored as a string like orgNo, so 2 becomes "2" and getlevel returns "2", or "" if never
		// set.
		editor.putString("level", level+"");
		editor.commit();
	}
	//保存APP初始化首页地址
	public void setHomeURL(String url) {
		editor.putString("HomeURL", url);
		editor.commit();
	}
	//输出APP初始化首页地址
	public String getHomeURL() {
		return sp.getString("HomeURL", "");
	}

	//获取版本更新标识
	public String getlevel() {
		return sp.getString("level", "");
	}
	//保存应用最新下载链接
	public void setappdownloadurl(String url) {
		// The key is the bare word "url", separate from the "HomeURL" key used for the start page
		// address.
		editor.putString("url", url);
		editor.commit();
	}
	//获取应用最新下载链接
	public String getappdownloadurl() {
		return sp.getString("url", "");
	}
	//保存版本更新描述信息
	public void setdescription(String description) {
		editor.putString("description", description);
		editor.commit();
	}
	//获取版本更新描述信息
	public String getdescription() {
		return sp.getString("description", "");
	}
	//保存公告列表web列表访问地址
	public void setnoticelisturl(String noticelisturl) {
		editor.putString("noticelisturl", noticelisturl);
		editor.commit();
	}
	//获取公告列表web列表访问地址
	public String getnoticelisturl() {
		return sp.getString("noticelisturl","");
	}
	//保存新闻列表web列表访问地址
	public void setnewslisturl(String newslisturl) {
		editor.putString("newslisturl", newslisturl);
		editor.commit();
	}
	//获取新闻列表web列表访问地址
	public String getnewslisturl() {
		return sp.getString("newslisturl","");
	}
	//开放邮箱列表web列表访问地址
	public void setemailurl(String emailurl) {
		editor.putString("emailurl", emailurl);
		editor.commit();
	}
	//获取开放邮箱列表web列表访问地址
	public String getemailurl() {
		return sp.getString("emailurl","");
	}
	//保存wfurl访问地址
	public void setwfurl(String wfurl) {
		editor.putString("wfurl", wfurl);
		editor.commit();
	}
	//获取wfurl访问地址
	public String getwfurl() {
		return sp.getString("wfurl","");
	}
	//保存cookie
	public void setcookie(String cookie) {
		// The value is saved under the session-cookie name used as the key, not under a key called
		// "cookie".
		editor.putString("ASP.NET_SessionId", cookie);
		editor.commit();
	}
	//获取cookie
	public String getcookie() {
		return sp.getString("ASP.NET_SessionId","");
	}

	//存印章印号
	public void setSignetno(String signetno) {
		editor.putString("Signetno", signetno);
		editor.commit();
	}
	//输出印章印号
	public String getSignetno() {
		return sp.getString("Signetno","");
	}
	//存印章申请编号
	public void setApplyno(String applyno) {
		editor.putString("Applyno", applyno);
		editor.commit();
	}
	//输出印章申请编号
	public String getApplyno() {
		return sp.getString("Applyno","");
	}
	
	//存缩略图来源转换表数据
	@SuppressLint("NewApi")
	public void set_picture_t_set(Set<String> set) {
		//清空原有的
		editor.remove("picture_t_set");
		//重新存储新的
		editor.commit();
		// The key was removed and committed just above, so this put always changes the stored
		// state. The new set is therefore written even when it equals the one already stored.
		editor.putStringSet("picture_t_set", set);
		editor.commit();
	}
	/**
	 * This single empty HashSet is the default, so every call made while no set is stored returns
	 * this same object.
	 */
	private Set<String> get_picture_t_set = new HashSet<String>();
	//输出缩略图来源转换表数据
	public Set<String> get_picture_t_set() {
		return sp.getStringSet("picture_t_set", get_picture_t_set);
	}

	//存wfrefformno
	public void setWfrefFormno(String wfrefformno) {
		editor.putString("wfrefformno", wfrefformno);
		editor.commit();
	}
	//输出wfrefformno
	public String getWfrefFormno() {
		return sp.getString("wfrefformno","");
	}
	//存表单类型
	public void setFormno(String formno) {
		editor.putString("formno", formno);
		editor.commit();
	}
	//输出表单类型
	public String getFormno() {
		return sp.getString("formno","");
	}
	//存印章产品ID
	public void setStampProductID(String StampProductID) {
		editor.putString("StampProductID", StampProductID);
		editor.commit();
	}
	//输出印章产品ID
	public String getStampProductID() {
		return sp.getString("StampProductID","");
	}
	//存CustomBill业务模块表单ID
	public void setFormid(String formid) {
		editor.putString("formid", formid);
		editor.commit();
	}
	//输出CustomBill业务模块表单ID
	public String getFormid() {
		return sp.getString("formid","");
	}
	//存CustomBill业务模块数据
	public void setData(String key,String value) {
		// Any caller-chosen key goes into the same file, so a key such as "uid" or "formid"
		// overwrites the value kept by the matching fixed setter.
		editor.putString(key, value);
		editor.commit();
	}
	//输出CustomBill业务模块数据
	public String getData(String key) {
		return sp.getString(key,"");
	}
	//删除CustomBill业务模块数据
	public void removeData(String key) {
		editor.remove(key);
		editor.commit();
	}
	//存印章申请总张数
	public void setStampTotalNum(int totalnum) {
		// Saved with putInt and read with getInt, so an unset count reads as 0.
		editor.putInt("TotalNum", totalnum);
		editor.commit();
	}
	//输出印章申请总张数
	public int getStampTotalNum() {
		return sp.getInt("TotalNum", 0);
	}

	//存activity类的栈集合

	/**存activityStack_LsMap集合
	 */
	public void setActivityStack_LsMap(ArrayList<HashMap<String, String>> arrayList_Ls) {
		//清空原有的
		editor.remove("activityStack_LsMap");
		//重新存储新的
		editor.commit();
		// The old value has already been removed and committed, so if serialization throws, the
		// key stays empty and the getter returns an empty list.
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		try {
			// SharedPreferences holds only primitives, strings and string sets, so the list of
			// maps is written as Java serialization bytes and then Base64-encoded into a storable
			// string.
			ObjectOutputStream oStream = new ObjectOutputStream(arrayOutputStream); 
			oStream.writeObject(arrayList_Ls); 
			String ArrayList_ls_String= new String(Base64.encodeBase64(arrayOutputStream.toByteArray())); 
			editor.putString("activityStack_LsMap", ArrayList_ls_String);
			editor.commit();
		} catch (IOException e) {
			DebugFlags.logD("存储activityStack_LsMap对象报错！！！");
		}

	}
	/**取出activityStack_LsMap集合
	 * 返回值是ArrayList
	 */
	public ArrayList<HashMap<String, String>> getActivityStack_LsMap() {
		// This empty list is what the method returns when nothing is stored or any decoding step
		// fails.
		ArrayList<HashMap<String, String>> arrayList_Ls=new ArrayList<HashMap<String, String>>();
		//从sharedPreferences对象中取出activityStack_LsMap对象部分的(base64型)数据
		String ArrayList_ls_Base64=sp.getString("activityStack_LsMap","");
		// An unset key gives "", which decodes to zero bytes. The ObjectInputStream constructor
		// then fails to read its stream header and throws an IOException, which is caught below.
		byte[] ArrayList_ls_ByteArray=Base64.decodeBase64(ArrayList_ls_Base64.getBytes());
		//将解码后的数据反序列化成集合
		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(ArrayList_ls_ByteArray);
		try {
			ObjectInputStream iStream;
			iStream = new ObjectInputStream(arrayInputStream);
			try {
				arrayList_Ls = (ArrayList<HashMap<String, String>>) iStream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return arrayList_Ls;
	}


	/**取出activityList_LS
	 * 返回值是ArrayList
	 */
	public ArrayList<Class> getActivityList_LS() {
		ArrayList<Class> activityList=new ArrayList<Class>();
		//从sharedPreferences对象中取出activityList_LS对象部分的(base64型)数据
		String ArrayList_ls_Base64=sp.getString("activityList_LS","");
		byte[] ArrayList_ls_ByteArray=Base64.decodeBase64(ArrayList_ls_Base64.getBytes());
		//将解码后的数据反序列化成集合
		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(ArrayList_ls_ByteArray);
		try {
			ObjectInputStream iStream;
			iStream = new ObjectInputStream(arrayInputStream);
			try {
				// If the stored classes cannot be loaded, the ClassNotFoundException is caught and
				// the empty list from above is returned.
				activityList = (ArrayList<Class>) iStream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return activityList;
	}

	/**存activityList_LS集合
	 */
	public void setActivityList_LS(ArrayList<Class> arrayList_Ls) {
		//清空原有的
		editor.remove("activityList_LS");
		//重新存储新的
		editor.commit();
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oStream = new ObjectOutputStream(arrayOutputStream); 
			oStream.writeObject(arrayList_Ls); 
			// Mirrors setActivityStack_LsMap, with the same removal first and the same Base64
			// string encoding under the key activityList_LS.
			String ArrayList_ls_String= new String(Base64.encodeBase64(arrayOutputStream.toByteArray())); 
			editor.putString("activityList_LS", ArrayList_ls_String);
			editor.commit();
		} catch (IOException e) {
			DebugFlags.logD("存储activityList对象报错！！！");
		}

	}

}
