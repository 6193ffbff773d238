package com.brivalio.hyshop.eapp;

/**
 * plugin object
 * 包名固定位：com.brivalio.hyshop.plugin.XXXX
 */
public class AppPlugin extends AppAction{
}
