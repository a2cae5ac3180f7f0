package com.lordenix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.models.CityModel;
import com.lordenix.android.models.ProvinceModel;
import com.lordenix.android.utils.XmlParserHandler;
import com.lordenix.config.YXQAapplication;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.dailog.PublicDailog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.model.GameAreaModel;
import com.lordenix.model.GameNetworkModel;
import com.lordenix.util.L;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.XmlParserHandlerForGame;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the old screens: the logged-in member from SPUtils, the picture loader, a loading
 * dialog, the title bar and the address and game area data for the pickers. It sets no content
 * view, so a screen may set its own before or after onCreate.
 */
public class BaseCommonActivity extends Activity {

	protected Context mContext;
	protected YXQAapplication yxqAapplication;
	protected AsyncImageLoader loader;
	protected Dialog loadingDialog;

	/** Title of the plain title bar (R.id.dl_head); dl_head is the same view. */
	protected TextView top_head;
	protected TextView dl_head;
	/** The two title buttons of the tab title bar. */
	protected TextView btn_leftTop;
	protected TextView btn_rightTop;

	/** The member the screen shows; the logged-in one unless the screen sets another. */
	protected Integer memberId;
	protected Integer pageNo = 1;
	/** Pages the server reported; null before the first reply. */
	protected Integer pageCount;
	protected String sign;
	protected String signKey;
	protected String mobile;
	/** Upload token from secretKey.htm. */
	protected String secretKey;
	protected String mPageName;

	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** City to districts; the province data lists no districts, so it stays empty. */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected String[] mGameNetworkDatas;
	protected Map<String, String[]> mGameAreaDatasMap = new HashMap<String, String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		yxqAapplication = (YXQAapplication) getApplication();
		loader = new AsyncImageLoader(this);
		loadingDialog = PublicDailog.createLoadingDialog(CustomDialog.getWindowContext(this), "加载中...");
		memberId = getLoginMemberId();
		sign = getSign();
		signKey = getSignKey();
		mobile = (String) SPUtils.get(this, "mobile", "");
	}

	protected void initHead() {
		top_head = (TextView) findViewById(R.id.dl_head);
		dl_head = top_head;
	}

	protected void initLongHead() {
		top_head = (TextView) findViewById(R.id.dl_head);
		dl_head = top_head;
		btn_leftTop = (TextView) findViewById(R.id.btn_leftTop);
		btn_rightTop = (TextView) findViewById(R.id.btn_rightTop);
	}

	/** The logged-in member id, 0 when nobody is logged in. */
	public Integer getLoginMemberId() {
		return (Integer) SPUtils.get(this, "memberId", 0);
	}

	public String getSign() {
		return (String) SPUtils.get(this, "sign", "");
	}

	public String getSignKey() {
		return (String) SPUtils.get(this, "signKey", "");
	}

	/**
	 * Whether a member with a nickname is logged in; otherwise asks to log in or to complete
	 * the profile and returns false.
	 */
	protected boolean isLogin() {
		if (StringUtils.isEmpty(getSign())) {
			LoginDailog.dailog(this);
			return false;
		}
		if (StringUtils.isEmpty((String) SPUtils.get(this, "memberName", ""))) {
			LoginDailog.dailogForInfo(this);
			return false;
		}
		return true;
	}

	/** Ids of the recommendations loaded so far, each followed by a comma. */
	protected StringBuffer getDynamicIds() {
		return new StringBuffer((String) SPUtils.get(this, "dynamicIds", ""));
	}

	protected void setDynamicIds(String dynamicIds) {
		SPUtils.put(this, "dynamicIds", dynamicIds);
	}

	/** Reads provinces and their cities from assets/province_data.xml. */
	protected void initProvinceDatas() {
		XmlParserHandler handler = new XmlParserHandler();
		if (!parseAsset("province_data.xml", handler)) {
			return;
		}
		List<ProvinceModel> provinceList = handler.getDataList();
		mProvinceDatas = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			ProvinceModel province = provinceList.get(i);
			mProvinceDatas[i] = province.getName();
			List<CityModel> cityList = province.getCityList();
			String[] cityNames = new String[cityList == null ? 0 : cityList.size()];
			for (int j = 0; j < cityNames.length; j++) {
				cityNames[j] = cityList.get(j).getName();
			}
			mCitisDatasMap.put(province.getName(), cityNames);
		}
	}

	/** Reads game networks and their areas from assets/game_data.xml. */
	protected void initGameDatas() {
		XmlParserHandlerForGame handler = new XmlParserHandlerForGame();
		if (!parseAsset("game_data.xml", handler)) {
			return;
		}
		List<GameNetworkModel> networkList = handler.getDataList();
		mGameNetworkDatas = new String[networkList.size()];
		for (int i = 0; i < networkList.size(); i++) {
			GameNetworkModel network = networkList.get(i);
			mGameNetworkDatas[i] = network.getName();
			String[] areaNames = new String[network.getAreaList().size()];
			for (int j = 0; j < areaNames.length; j++) {
				GameAreaModel area = network.getAreaList().get(j);
				areaNames[j] = area.getName();
			}
			mGameAreaDatasMap.put(network.getName(), areaNames);
		}
	}

	private boolean parseAsset(String fileName, DefaultHandler handler) {
		try {
			InputStream input = getAssets().open(fileName);
			try {
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				parser.parse(input, handler);
			} finally {
				input.close();
			}
			return true;
		} catch (Exception e) {
			L.e("BaseCommonActivity", fileName + ": " + e);
			return false;
		}
	}
}
