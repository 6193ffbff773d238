/*
 * Holds a pharmacist's profile. The chat lists reuse it for a contact, filling only userId, the
 * last message and the unread count. Several fields have setters but no getters, so they are
 * written here and read only inside the class.
 */
package com.brivalio.hyshop.util;

/**
 * 药师信息，也用作聊天联系人（userId、最后一条消息、未读数）
 */
public class PharmacistBean {
	int id;
	int collectdePeople;// 收藏人数
	String headimg;// 头像地址
	String practiceQualification;// 执业资格
	String jobTitle;// 职称
	String name;
	int age;
	String storeName;
	String storeId;
	int year;// 从业年限
	String userId;// 药师的用户id（聊天对象）
	int servicedPeople;// 服务人数
	String speciaty;// 专长
	/**
	 * Text of the newest message in the conversation. ChatTest expects 图片消息 for a picture.
	 */
	String lastMessage;
	/**
	 * Unread count for this contact. It drops to 0 once the chat screen has been opened and left.
	 */
	int noReadCount;

	public void setId(int id) {
		this.id = id;
	}

	public void setCollectdePeople(int collectdePeople) {
		this.collectdePeople = collectdePeople;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setPracticeQualification(String practiceQualification) {
		this.practiceQualification = practiceQualification;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setServicedPeople(int servicedPeople) {
		this.servicedPeople = servicedPeople;
	}

	public void setSpeciaty(String speciaty) {
		this.speciaty = speciaty;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}
}
