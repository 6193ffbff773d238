// 替身：友盟社会化组件（com.umeng.socialize）的实体类。本项目中不带任何数据。
package com.umeng.socialize.bean;

/**
 * 删除授权时回调给调用方的实体，没有内容。
 */
public class SocializeEntity {
}
