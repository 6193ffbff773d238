/*
 * Hosts the app's web pages in a WebView and lets their scripts call native code through a
 * JavaScript interface named NativeApp. Each constructor records the context as the AppInterface
 * host and then runs setup, which configures scripting, storage and caching, builds the action
 * manager and message queue around that host, and registers the script bridge last. Loads that go
 * through loadUrlIntoView start a background timer. If the shared loadUrlTimeout counter has not
 * moved when the timer ends, loading stops and the remembered AppWebViewClient receives a connect
 * error. Results for script callbacks travel back through the message queue.
 */
package com.brivalio.hyshop.eapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppWebView extends WebView  {
	// 页面加载完成时由AppWebViewClient加一，超时检查据此知道页面已经加载完
	int loadUrlTimeout = 0;
	private static final String TAG = "appWebView";
	/**
	 * Global name under which loaded pages reach appJsApi; it is registered by exposeJsInterface.
	 */
	private static final String AppJSApiName = "NativeApp";	
	private AppActionManager actionManager;
	private AppJsMessageQueue jsMessageQueue;
	private AppJsApi appJsApi;
	/**
	 * Host taken from the constructor's context. setup reads it for directory paths and passes it
	 * on, so the context must implement AppInterface.
	 */
	private AppInterface iApp;
	/**
	 * Last URL handed to loadUrlIntoView. While it is null, loadUrl prefers the intent's "url"
	 * extra.
	 */
	private String url;
	private AppChromeClient chromeClient;
	private AppWebViewClient webViewClient;
	/**
	 * setIapp must run before setup, because setup reads iApp.
	 */
	public AppWebView(Context context) {
		super(context);
		setIapp(context);
		setup();
	}
	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIapp(context);
		Log.i("app", "init webview");
		this.setWebChromeClient(new AppChromeClient());
		this.setWebViewClient(new AppWebViewClient());
		setup();
	}
	public AppWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIapp(context);
		this.setWebChromeClient(new AppChromeClient());
		setup();
	}
	@SuppressLint("NewApi")
	public AppWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		setIapp(context);
		this.setWebChromeClient(new AppChromeClient());
		this.setWebViewClient(new AppWebViewClient());
		setup();
	}	
	public String getTitle(){
		return super.getTitle();
	}
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private void setIapp(Context c){
		if(AppInterface.class.isInstance(c)){
			this.iApp = (AppInterface)c;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setup(){
		// A scale of 0 leaves the initial zoom to the WebView default.
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		this.requestFocusFromTouch();
		WebSettings settings = this.getSettings();
		String ua = settings.getUserAgentString();
		// The marker is appended with no separator, so it sits directly on the end of the platform
		// user-agent string.
		ua =  ua + "HYSHOPM1.0" ;
		settings.setUserAgentString(ua);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);	
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setSaveFormData(false);
	    settings.setSavePassword(false);
	    // The nested class annotated for API 16 keeps the JELLY_BEAN-only setting call off older
	    // devices.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	      Level16Apis.enableUniversalAccess(settings);
	    }
	    //开启 database storage API 功能
	    String databasePath = iApp.getActivity().getApplicationContext()
	            .getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath); 
		settings.setGeolocationDatabasePath(databasePath);
		//开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(1024*1024*10);//设置缓冲大小，10M
		// This resolves to the same private "database" directory used for the database path above,
		// so the database, geolocation and app cache files share one folder.
		String cacheDirPath =iApp.getActivity().getApplicationContext()
	            .getDir("database", Context.MODE_PRIVATE).getPath();

		//设置Application Caches的缓存目录
		settings.setAppCachePath(cacheDirPath);
		//开启 Application Caches 功能
		settings.setAppCacheEnabled(true);
		this.requestFocus();
		// Order matters here: appJsApi wraps the manager and queue created just before it, and
		// exposeJsInterface must see a non-null appJsApi.
		this.actionManager = new AppActionManager(this,iApp);
		this.jsMessageQueue = new AppJsMessageQueue(this,iApp);
		this.appJsApi = new AppJsApi(actionManager, jsMessageQueue);
		exposeJsInterface();
	}
	/**
	 * 不允许 file URL 中的脚本访问任意来源的内容（页面可以调用本地的 NativeApp）
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static class Level16Apis {
	    static void enableUniversalAccess(WebSettings settings) {
	      settings.setAllowUniversalAccessFromFileURLs(false);
	    }
	  }

    private void exposeJsInterface( ) {
           addJavascriptInterface(appJsApi, AppJSApiName);//这里是js反调用本应用中本地段方法
    }

	/**
	 * 增加了Url加载超时的处理的重写，如果超时，则终止当前的加载请求。
	 *
	 */
	@Override
	public void loadUrl(String url){
		// about:blank and javascript: URLs skip both the external-URL override and the timeout
		// timer.
		if(url.equals("about:blank") || url.startsWith("javascript:")){
			this.loadUrlNow(url);
		}else{
			/*
			 * 根据外部参数 加载url（只用于第一次加载）
			 */
			String externalURL =this.getProperty("url", null);
    		// this.url is null only until the first loadUrlIntoView call, so an intent "url" extra
    		// replaces the requested URL once and only once.
    		if (externalURL != null && this.url == null){
    			this.loadUrlIntoView(externalURL);
    		}else{
    			// Later plain loads go straight to WebView without a timeout check.
    			super.loadUrl(url);
    		}
		}

	}
	/**
	 * The time argument only reaches loadUrlIntoView(url, time), and the timeout itself always
	 * comes from the "loadUrlTimeoutValue" property.
	 */
	public void loadUrl(String url, int time){
		String externalURL =this.getProperty("url", null);
		if (externalURL != null && this.url == null){
			this.loadUrlIntoView(externalURL);
		}else{
			this.loadUrlIntoView(url, time);
		}
	}

	public void loadUrlIntoView(String url, int time) {
		if (!url.startsWith("javascript:")) {
			this.canGoBack();
		}

		this.loadUrlIntoView(url);
	}

	/**
	 * Stores the URL, then posts to the UI thread: there a timer thread starts and the page loads.
	 * The caller's thread never blocks.
	 */
	public void loadUrlIntoView(final String url) {
		// Create callback in case timeout happens
		this.url = url;
		// This snapshot of the counter is what the timer later compares against. Any increment
		// made by the client after the page finishes cancels the error.
		final int currentLoadUrlTimeout = this.loadUrlTimeout;
		// The default is 2000 ms. A non-numeric extra makes parseInt throw NumberFormatException
		// before anything loads.
		final int loadUrlTimeoutValue = Integer.parseInt(this.getProperty("loadUrlTimeoutValue", "2000"));
		final AppWebView view =this;
		// Timeout error method (native)
		final Runnable loadError = new Runnable()  {
			public void run() {
				// This runs on the UI thread. It aborts the pending load, then reports
				// ERROR_CONNECT only if an AppWebViewClient was set through setWebViewClient.
				view.stopLoading();
				if (AppWebView.this.webViewClient != null) {
					AppWebView.this.webViewClient.onReceivedError(view, WebViewClient.ERROR_CONNECT, "connection is timeout", url);
				}
			}
		};

		// Timeout timer method
		final Runnable timeoutCheck = new Runnable()  {
			public void run() {
				try {
					// wait needs the runnable's own monitor. Nothing calls notify on it, so this
					// acts as a timed sleep on the background thread.
					synchronized (this) {
						this.wait(loadUrlTimeoutValue);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Example: the counter reads 3 at start. If the page finishes and the client
				// raises it to 4 within 2000 ms, nothing happens. If it still reads 3, loadError
				// is posted.
				if (view.loadUrlTimeout  == currentLoadUrlTimeout) {
					// Handle timeout on UI thread
					view.iApp.getActivity().runOnUiThread(loadError);
				}
			}
		};

		// Load url
		iApp.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The timer starts just before the load, so the timeout window covers the whole
				// load.
				Thread thread = new Thread(timeoutCheck);
				thread.start();
				view.loadUrlNow(url);
			}
		});
	}

	/**
	 * Both branches call super.loadUrl, which bypasses this class's override and its timer. Only
	 * non-script URLs are logged.
	 */
	private void loadUrlNow(String url) {
		if(!url.startsWith("javascript:")){
			super.loadUrl(url);			
			Log.i("appWebView", "loadUrlNow_"+url);
		}
		if(url.startsWith("javascript:")){
			super.loadUrl(url);
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		// 记下使用者的AppWebViewClient，加载超时时通知它
		if (client instanceof AppWebViewClient) {
			this.webViewClient = (AppWebViewClient) client;
		}
	}

	public void sendJavascript(String statement){

	}
	/**
	 * 将执行结果发送给js
	 * 
	 * @param result
	 * @param callbackId
	 */
	public void sendRequstResult(AppResponseResult result, String callbackId) {
		// Queues the result under callbackId so the message queue can deliver it to the page's
		// waiting script callback.
		jsMessageQueue.addResponseResult(callbackId, result);
	}
	/**
	 * Reads the host activity's launch extras. Any value type is turned into a String with
	 * toString, and defaultValue is returned when there are no extras or no such key.
	 */
	public String getProperty(String name, String defaultValue) {
		Bundle bundle = iApp.getActivity().getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Object p = bundle.get(name);
		if (p == null) {
			return defaultValue;
		}
		return p.toString();
	}


    /**
     * 执行javascript
     *
     * @param sJS
     * @return
     */
    public String stringByEvaluatingJavaScriptFormString(String sJS) {
            // Reaches the private mWebViewCore field, then its mBrowserFrame field, then calls
            // that object's stringByEvaluatingJavaScriptFromString. If any link is absent, the
            // matching exception is caught below.
            try {
                Field mWebViewCoreField = WebView.class
                        .getDeclaredField("mWebViewCore");
                mWebViewCoreField.setAccessible(true);
                Object mWebViewCoreObj = mWebViewCoreField.get(this);

                Field mBrowserFrameField = mWebViewCoreObj.getClass()
                        .getDeclaredField("mBrowserFrame");
                mBrowserFrameField.setAccessible(true);
                Object mBrowserFrameObj = mBrowserFrameField.get(mWebViewCoreObj);

                Method mStringgByEvaluatingJavaScriptFromStringMethod = mBrowserFrameObj
                        .getClass().getMethod("stringByEvaluatingJavaScriptFromString",
                                String.class);
                Object objv = mStringgByEvaluatingJavaScriptFromStringMethod
                        .invoke(mBrowserFrameObj, sJS);

                // String.valueOf turns a null script result into the text "null", which differs
                // from the null returned on failure.
                return String.valueOf(objv);
            }  catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("app", e.getLocalizedMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("app", e.getMessage());
            }
       // Every caught exception ends here, so callers get null whenever the reflective chain
       // fails.
       return null;
	}
		
}
