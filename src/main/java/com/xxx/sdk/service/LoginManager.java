/*
 * Builds signed request maps from the game config, device details and, for some calls, the
 * logged-in user, then posts them through the shared HttpClient for SDK init, game-data
 * submission, real-name auth, phone binding, password recovery, login, registration, one-key
 * registration and phone checks. Each request puts "sign" last, after every other field. Each
 * request is posted from a Runnable handed to GUtils.runInThread. Each response is parsed as JSON,
 * and its integer "code" is compared with ServerStateCode.SUCCESS to pick the listener callback.
 * submitGameData, auth and bindPhone first need a user from DataManager. init and the login path
 * write results back into SdkManager and DataManager.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.os.Build;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode.AuthStateCode;
import com.xxx.sdk.constants.StateCode.InitStateCode;
import com.xxx.sdk.constants.StateCode.LoginStateCode;
import com.xxx.sdk.constants.StateCode.RegisterStateCode;
import com.xxx.sdk.constants.StateCode.SubmitStateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {	
	
	private static LoginManager instance;
	
	/**
	 * The instance is created on the first call and never replaced, so every caller shares the
	 * same LoginManager.
	 */
	public static LoginManager getInstance() {
		if(instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}
	
	/**
	 * Parses of the reply and any thrown exception map to INIT_FAILED. Only an exception raised
	 * while building the request maps to INIT_EXCEPTION. On success the server's "config" object
	 * is loaded into the SDK config before onSuccess fires.
	 */
	public void init(final Activity context, final ISDKListener listener) {
		try {
			String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
			String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
			int channelID = SdkManager.getInstance().getSubChannelID(context);
			final Map<String, String> params = new HashMap<String, String>();
			params.put("subChannelID", String.valueOf(channelID));
			params.put("gameAppId", appID);
			params.put("deviceID", GUtils.getUniDeviceID(context));
			params.put("macAddr", GUtils.getMacAddress(context));
			params.put("deviceType", Build.MODEL);
			params.put("androidSDK", String.valueOf(Build.VERSION.SDK_INT));
			params.put("androidVersion", String.valueOf(Build.VERSION.RELEASE));
			params.put("osType", "1");
			params.put("dpi", GUtils.getScreenDpi(context));
			// The client clock in milliseconds is sent as a string and is included in the signed
			// fields.
			params.put("time", System.currentTimeMillis() + "");
			params.put("location", "unknown");
			params.put("sdkVersion", SdkManager.getInstance().getSDKVersion(context));
			// The signature is computed over the map as it stands here. Any field put after this
			// call would not be part of what was signed.
			params.put("sign", GUtils.md5Sign(params, appKey));

			Log.d("XSDK", "init device id:" + params.get("deviceID"));

			GUtils.runInThread(new Runnable() {
				@Override
				public void run() {

					HttpClient.getInstance().post(Constants.getURL(Constants.FUC_INIT),
							params, new IHttpClientListener() {

								@Override
								public void onFail() {
									listener.onFailed(InitStateCode.INIT_FAILED);
								}

								@Override
								public void onSuccess(String content) {

									try {
										Log.d("XSDK", "init result:" + content);

										JSONObject ret = new JSONObject(content);
										// getInt throws when "code" is absent or not numeric. That
										// sends the reply to the catch block, not to the else
										// branch.
										int code = ret.getInt("code");
										if (code == ServerStateCode.SUCCESS) {
											// optJSONObject yields null rather than throwing when
											// "config" is missing, so a success reply without it
											// still reaches onSuccess.
											SdkManager.getInstance().getSdkConfig().fromServerJson(ret.optJSONObject("config"));
											listener.onSuccess();
										} else {
											listener.onFailed(InitStateCode.INIT_FAILED);
										}
									} catch (Exception e) {
										Log.e("XSDK", "init failed:", e);
										listener.onFailed(InitStateCode.INIT_FAILED);
									}
								}
							});

				}
			});
		} catch (Exception e) {
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
				listener.onFailed(InitStateCode.INIT_EXCEPTION);
		}
	}

	/**
	 * Requires a logged-in user from DataManager. Without one it fails at once with SUBMIT_FAILED
	 * and sends nothing. The user's id and token are sent alongside the role and server fields
	 * taken from data.
	 */
	public void submitGameData(final Activity context, GameUserData data, final ISDKListener listener) {
		try {
			SimpleUser user = DataManager.getInstance().getCurrLoginedUser();

			if (user == null) {
				Log.e("XSDK", "user not login. submit game data failed");
					listener.onFailed(SubmitStateCode.SUBMIT_FAILED);
				return;
			}

			String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
			String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
			int channelID = SdkManager.getInstance().getSubChannelID(context);
			final Map<String, String> params = new HashMap<String, String>();
			params.put("subChannelID", String.valueOf(channelID));
			params.put("gameAppId", appID);
			params.put("uid", user.getId());
			params.put("accessToken", user.getToken());
			// The op type is turned into text by string concatenation; for example, 2 becomes "2".
			params.put("opType", data.getOpType() + "");
			params.put("serverID", data.getServerID());
			params.put("serverName", data.getServerName());
			params.put("roleID", data.getRoleID());
			params.put("roleName", data.getRoleName());
			params.put("roleLevel", data.getRoleLevel());
			params.put("vip", data.getVip());

			params.put("deviceID", GUtils.getUniDeviceID(context));
			params.put("macAddr", GUtils.getMacAddress(context));
			params.put("deviceType", Build.MODEL);
			params.put("androidSDK", String.valueOf(Build.VERSION.SDK_INT));
			params.put("androidVersion", String.valueOf(Build.VERSION.RELEASE));
			params.put("osType", "1");
			params.put("dpi", GUtils.getScreenDpi(context));
			params.put("location", "unknown");
			params.put("sign", GUtils.md5Sign(params, appKey));

			GUtils.runInThread(new Runnable() {
				@Override
				public void run() {

					HttpClient.getInstance().post(Constants.getURL(Constants.FUC_SUBMIT), params,
							new IHttpClientListener() {

								@Override
								public void onSuccess(String content) {
									try {
										Log.d("XSDK", "submitGameData result:" + content);

										JSONObject ret = new JSONObject(content);										
										int code = ret.getInt("code");
										if (code == ServerStateCode.SUCCESS) {											
											listener.onSuccess();
										} else {
											// The literal code 5 is passed for a non-success
											// reply, for a parse error and for a transport failure
											// alike, so callers cannot tell these apart.
											listener.onFailed(5);
										}
									} catch (Exception e) {
										Log.e("XSDK", "submitGameData:", e);
										listener.onFailed(5);

									}
								}

								@Override
								public void onFail() {
									listener.onFailed(5);
								}
							});

				}
			});
		} catch (Exception e) {
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Only realname and identifyId are sent, together with the user's id and token. On success
	 * SdkManager's real-name flag is set to true before onSuccess. A parse error reports
	 * AUTH_EXCEPTION, and every other failure reports AUTH_FAILED.
	 */
	public void auth(String realname, String identifyId, final String typeName, final String name, final ISDKListener listener) {
		
		SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		
		if (user == null) {
			Log.e("XSDK", "user not login. auth failed");
			listener.onFailed(AuthStateCode.AUTH_FAILED);
			return;
		}
		

		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getId());
		params.put("gameAppId", appID);
		params.put("accessToken", user.getToken());

		params.put("realName", realname);
		params.put("idCardNo", identifyId);
		params.put("sign", GUtils.md5Sign(params, appKey));
	
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {

				HttpClient.getInstance().post(Constants.getURL(Constants.FUC_REALNAME_AUTH), params,
						new IHttpClientListener() {

							@Override
							public void onSuccess(String content) {
								try {
									Log.d("XSDK", "auth result:" + content);
								
									JSONObject ret = new JSONObject(content);										
									int code = ret.getInt("code");
									if (code == ServerStateCode.SUCCESS) {
										SdkManager.getInstance().setRealnameAuth(true);
										listener.onSuccess();
									} else {
										listener.onFailed(AuthStateCode.AUTH_FAILED);
									
									}
								} catch (Exception e) {
									Log.e("XSDK", "auth:", e);
									listener.onFailed(AuthStateCode.AUTH_EXCEPTION);

								}
							}

							@Override
							public void onFail() {
								listener.onFailed(AuthStateCode.AUTH_FAILED);
							}
						});

			}
		});

	}
	
	
	/**
	 * phoneNum and the verification code are signed together with the user's id and token.
	 * Failures use literal codes: 1 for no user, a non-success reply or a transport failure, and 2
	 * when the reply cannot be parsed.
	 */
	public void bindPhone(String phoneNum, String code, final String typeName, final String name,
			final ISDKListener listener) {
		
		SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		if (user == null) {
			Log.e("XSDK", "user not login. bindPhone failed");
				listener.onFailed(1);
			return;
		}
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getId());
		params.put("gameAppId", appID);
		params.put("phone", phoneNum);
		params.put("code", code);
		params.put("accessToken", user.getToken());
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				
				HttpClient.getInstance().post(Constants.getURL(Constants.FUN_BINDPHONE), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							Log.d("XSDK", "bind result json:" + content);
							JSONObject ret = new JSONObject(content);										
							// This int holds the server status and hides the String
							// verification-code parameter inside this callback.
							int code = ret.getInt("code");
							if (code == ServerStateCode.SUCCESS) {
								listener.onSuccess();
							} else {
								// optString returns an empty string when "reason" is missing, so
								// this log line never throws.
								Log.e("XSDK", "bindPhone failed. reason:" + ret.optString("reason"));								
								listener.onFailed(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("XSDK", "bindPhone:", e);
							listener.onFailed(2);

						}
					}
					
					@Override
					public void onFail() {
						listener.onFailed(1);
					}
				});
				
			}
		});
	}
	
	/**
	 * 找回密码
	 * @param name
	 * @param password
	 * @param extra	验证码
	 * @param listener
	 */
	public void forgetPwd(String name, String password, String extra, final ISDKLoginListener listener) {
				
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		// No user or device fields are needed here, so password recovery works without a prior
		// login.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("gameAppId", appID);
		// The name argument is sent under the "phone" key, and the verification code from extra is
		// sent under "code".
		params.put("phone", name);
		params.put("code", extra);
		params.put("password", password);
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				
				HttpClient.getInstance().post(Constants.getURL(Constants.FUN_FORGET_PWD), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							Log.d("XSDK", "find pwd result json:" + content);
							JSONObject ret = new JSONObject(content);										
							int code = ret.getInt("code");
							if (code == ServerStateCode.SUCCESS) {
								// The login listener is reused, so success passes three empty
								// strings in place of id, token and time.
								listener.onSuccess("", "", "");
							} else {
								listener.onFailed(1, ret.optString("reason"));
							}
						} catch (Exception e) {
							Log.e("XSDK", "forgetPwd:", e);
							listener.onFailed(2, "操作异常");

						}
					}
					
					@Override
					public void onFail() {
						listener.onFailed(1, "找回密码失败");
						
					}
				});
				
			}
		});
	}
	

	/**
	 * The account type is always "1" here. The password is sent under the "passport" key, the same
	 * key register uses.
	 */
	public void login(Activity context, String username, String password, final ISDKLoginListener listener) {

		String type = "1";
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		String curTime = System.currentTimeMillis() + "";
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("name", username);
		params.put("passport", password);
		params.put("gameAppId", appID);
		params.put("time", curTime);	
		
		params.put("deviceID", GUtils.getUniDeviceID(context));
		params.put("macAddr", GUtils.getMacAddress(context));
        params.put("deviceType", android.os.Build.MODEL);
        params.put("osType", "1");
        params.put("dpi", GUtils.getScreenDpi(context));
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(context) + "");
        
        params.put("androidSDK", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("androidVersion", String.valueOf(android.os.Build.VERSION.RELEASE));
        params.put("sdkVersion", SdkManager.getInstance().getSDKVersion(context));     
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		// Parsing, state updates and callbacks are shared with loginWithToken through loginHttp.
		loginHttp(Constants.FUC_LOGIN, params, listener, false);

	}
	
	/**
	 * method is a function constant that Constants.getURL turns into the endpoint. The params map
	 * must already hold "sign", because this method posts it as given.
	 */
	public void loginHttp(final String method, final Map<String, String> params, final ISDKLoginListener listener, final boolean autoLogin) {
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.getInstance().post(Constants.getURL(method), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							// the response carries the access token, so it is not logged
							Log.d("XSDK", "login result received");
							
							JSONObject ret = new JSONObject(content);										
							int code = ret.getInt("code");
							if (code == ServerStateCode.SUCCESS) {
								// The coin count is stored before the id, token and time are read.
								// If one of those reads then throws, the count is already saved
								// even though the listener gets LOGIN_EXCEPTION.
								DataManager.getInstance().setCoinNum(ret.optLong("coinNum", 0));
								
								// getString reads a JSON null as the string "null", so that case
								// is treated like a missing field. Examples: {"realName":"null"}
								// gives false, {"realName":""} gives false, and any non-empty
								// value gives true.
								if(ret.has("realName") && !ret.getString("realName").equals("null")) {
									if(ret.getString("realName").length() > 0) {
										SdkManager.getInstance().setRealnameAuth(true);
									} else {
										SdkManager.getInstance().setRealnameAuth(false);
									}
									
								} else {
									SdkManager.getInstance().setRealnameAuth(false);
								}
								
								// getString throws if "id", "accessToken" or "time" is missing,
								// which turns a success code into LOGIN_EXCEPTION.
								listener.onSuccess(ret.getString("id"), ret.getString("accessToken"), ret.getString("time"));
							} else {
								listener.onFailed(LoginStateCode.LOGIN_FAILED, ret.optString("reason"));
							}
						} catch (Exception e) {
							Log.e("XSDK", "loginHttp:", e);
							listener.onFailed(LoginStateCode.LOGIN_EXCEPTION, "登录异常");
							
						}						
					}
					
					@Override
					public void onFail() {
						listener.onFailed(LoginStateCode.LOGIN_FAILED, "登录失败");
					}
				});
			}
		});
	}
	
	/**
	 * Signs in with a saved uid and access token instead of a password. It builds the same device
	 * fields as login and sends them to the token-login function.
	 */
	public void loginWithToken(Activity context, String id, String token, final ISDKLoginListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", id);
		params.put("accessToken", token);
		params.put("gameAppId", SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId());
		params.put("time", System.currentTimeMillis() + "");
        
		params.put("deviceID", GUtils.getUniDeviceID(context));
        params.put("macAddr", GUtils.getMacAddress(context));
        params.put("deviceType", android.os.Build.MODEL);
        params.put("osType", "1");
        params.put("dpi", GUtils.getScreenDpi(context));
        params.put("androidSDK", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("androidVersion", String.valueOf(android.os.Build.VERSION.RELEASE));
       
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(context) + "");
        params.put("sdkVersion", SdkManager.getInstance().getSDKVersion(context));
       
        // The app key is read directly here, while the app id above also comes from the game
        // config. The signature still covers every field added before it.
        String sign = GUtils.md5Sign(params, SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey());	
		params.put("sign", sign);
		Log.d("XSDK", "login loginWithToken:");
		loginHttp(Constants.FUC_LOGIN_TOKEN, params, listener, true);
		
	}
	
	/**
	 * type and extra are passed through unchanged and signed with the rest. A success reply must
	 * carry "id", "accessToken" and "time", or the catch reports REGISTER_EXCEPTION.
	 */
	public void register(Activity context, String type, String name, String password, String extra, final ISDKLoginListener listener) {
		
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		String curTime = System.currentTimeMillis() + "";
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("name", name);
		params.put("passport", password);
		params.put("gameAppId", appID);
		params.put("extra", extra);
		params.put("time", curTime);	
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(context) + "");
        
		params.put("deviceID", GUtils.getUniDeviceID(context));
        params.put("macAddr", GUtils.getMacAddress(context));
        params.put("deviceType", android.os.Build.MODEL);
        params.put("androidSDK", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("androidVersion", String.valueOf(android.os.Build.VERSION.RELEASE));
        params.put("sdkVersion", SdkManager.getInstance().getSDKVersion(context));
        params.put("osType", "1");
        params.put("dpi", GUtils.getScreenDpi(context));
        
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.getInstance().post(Constants.getURL(Constants.FUC_REGISTER), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							// the response carries the access token, so it is not logged
							Log.d("XSDK", "register result received");
							JSONObject ret = new JSONObject(content);										
							int code = ret.getInt("code");
							if (code == ServerStateCode.SUCCESS) {
								
								
								// Registration does not touch the real-name flag or the coin
								// count, unlike loginHttp.
								listener.onSuccess(ret.getString("id"), ret.getString("accessToken"), ret.getString("time"));
							} else {
								listener.onFailed(RegisterStateCode.REGISTER_FAILED, ret.optString("reason"));
							}
						} catch (Exception e) {
							Log.e("XSDK", "register:", e);
							listener.onFailed(RegisterStateCode.REGISTER_EXCEPTION, "注册异常");
							
						}
					}
					
					@Override
					public void onFail() {
						listener.onFailed(RegisterStateCode.REGISTER_FAILED, "注册失败");
					}
				});
				
			}
		});
	}
	
	/**
	 * No name or password is supplied; the server creates the account. Only the extra data and
	 * device fields are sent.
	 */
	public void registerOnekey(Activity context, String extra, final ISDKRegisterOnekeyListener listener) {
		
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		String curTime = System.currentTimeMillis() + "";
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("gameAppId", appID);
		params.put("extra", extra);
		params.put("time", curTime);		
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(context) + "");
	
		params.put("deviceID", GUtils.getUniDeviceID(context));
        params.put("macAddr", GUtils.getMacAddress(context));
        params.put("deviceType", android.os.Build.MODEL);
        params.put("osType", "1");
        params.put("androidSDK", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("androidVersion", String.valueOf(android.os.Build.VERSION.RELEASE));
        params.put("sdkVersion", SdkManager.getInstance().getSDKVersion(context));
        params.put("dpi", GUtils.getScreenDpi(context));
        
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.getInstance().post(Constants.getURL(Constants.FUC_REGISTERONEKEY), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							// the response carries the password and access token, so it is not logged
							Log.d("XSDK", "registerOnekey result received");
							JSONObject ret = new JSONObject(content);										
							int code = ret.getInt("code");
							if (code == ServerStateCode.SUCCESS) {
	
							// All six fields are read with getString, so a success reply missing
							// any of them falls to REGISTER_EXCEPTION instead of onSuccess.
							listener.onSuccess(ret.getString("id"), ret.getString("name"), ret.getString("accessToken"), ret.getString("loginName"), ret.getString("password"), ret.getString("time"));
							} else {
								listener.onFailed(RegisterStateCode.REGISTER_FAILED);
							}
						} catch (Exception e) {
							Log.e("XSDK", "registerOnekey:", e);
							listener.onFailed(RegisterStateCode.REGISTER_EXCEPTION);
							
						}
					}
					
					@Override
					public void onFail() {
						listener.onFailed(RegisterStateCode.REGISTER_FAILED);
					}
				});
				
			}
		});
	}
	
	/**
	 * Only the phone and app id are signed and sent.
	 */
	public void registerVerify(String phone, final ISDKListener listener) {
		String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("gameAppId", appID);
		
		params.put("sign", GUtils.md5Sign(params, appKey));
		
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.getInstance().post(Constants.getURL(Constants.FUN_VERIFY), params,
						new IHttpClientListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							Log.d("XSDK", "verify result json:" + content);
							JSONObject ret = new JSONObject(content);										
							int code = ret.getInt("code");
							// The && stops at a non-success code, so "exist" is read only when the
							// code matches. A success reply without "exist" throws and reports 2.
							// A boolean true is read by getString as "true", and any other value
							// reports 1.
							if (code == ServerStateCode.SUCCESS && ret.getString("exist").equals("true")) {
								listener.onSuccess();
							} else {
								listener.onFailed(1);
							}
						} catch (Exception e) {
							Log.e("XSDK", "registerVerify:", e);
							listener.onFailed(2);
							
						}
					}
					
					@Override
					public void onFail() {
						listener.onFailed(1);
					}
				});
				
			}
		});
}

}
