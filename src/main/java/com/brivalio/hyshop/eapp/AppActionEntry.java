/*
 * Resolves an action name, which is a fully qualified class name, and a method name into a class,
 * an instance and a Method by reflection. createAction loads the class lazily, checks that it
 * extends AppAction, instantiates and initializes it; getMethod then finds the public method
 * taking (AppRequest, AppResponse). Nothing is shared between entries, so every new entry repeats
 * Class.forName.
 */
package com.brivalio.hyshop.eapp;

import java.lang.reflect.Method;

/**
 * app的行为描述 app 执行方法 appPlugin 插件执行方法
 *
 */
public class AppActionEntry {
	private AppAction appActon;
	private Class<AppAction> appClass;
	private Method appMethod;
	private String actionName;
	private String methodName;


	/**
	 *  初始化app action
	 * @param action
	 * @param method
	 */
	public AppActionEntry(String action, String method){
		this.actionName = action;
		this.methodName = method;
	}
	
	/**
	 * 获取ACTION对应的类
	 * @return
	 */
	public Class getAppClass(){
			if(appClass == null){
				appClass = getClassByActionName(actionName);
			}
			return appClass;
	}
	
	/**
	 * getMethod:通过methodname 获取app method.
	 * 
	 * @return
	 * @throws NoSuchMethodException
	 */
	public Method getMethod() throws NoSuchMethodException {
		if (appClass == null)
			appClass = getAppClass();

		// A null methodName, as from getActionInstance, yields null instead of an exception; a
		// name without the (AppRequest, AppResponse) signature is logged and rethrown as
		// NoSuchMethodException.
		if (appClass != null && methodName != null) {
			try {
				appMethod = appClass.getMethod(methodName, AppRequest.class,
						AppResponse.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				throw e;
			}
			return appMethod;
		}
		return null;
	}

	public AppAction createAction(AppWebView appWebView, AppInterface appInterface) {
		Class actionClass = getAppClass();
		try {
			if (isActionClass(actionClass)) {
				// newInstance needs an accessible no-argument constructor on a concrete class;
				// otherwise the failure is logged and null is returned, which callers treat as
				// action not found.
				appActon = (AppAction) actionClass.newInstance();
				appActon.initialize(appWebView, appInterface);
				return appActon;
			} else {
				return null;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	
	}

	/**
	 * 依据类的名字来初始化类
	 * 
	 * @param className
	 * @return
	 */
	private static Class getClassByActionName(String className) {
		Class actionClass = null;
		// Null, empty and unknown names all give null, so callers see a missing class rather than
		// a ClassNotFoundException.
		if (className != null && !className.equals("")) {
			try {
				actionClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return actionClass;
	}

	/**
	 * 判断是不是action
	 * 
	 * @param clazz
	 * @return
	 */
	public boolean isActionClass(Class clazz) {
		if (clazz != null) {
			return AppAction.class.isAssignableFrom(clazz);
		}
		return false;
	}

	public static boolean isPlugin(String actionName) {
		Class actionClass = getClassByActionName(actionName);
		if (actionClass != null) {
			return AppPlugin.class.isAssignableFrom(actionClass);
		}
		return false;
	}

	
	public AppAction getAction(){
		return appActon;
	}
	public String getActionName() {
		return actionName;
	}

	public String getMethodName() {
		return methodName;
	}

}
