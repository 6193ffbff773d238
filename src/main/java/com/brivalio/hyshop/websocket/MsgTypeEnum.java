package com.brivalio.hyshop.websocket;

/**
 * 消息类型;
 */
public enum MsgTypeEnum {
    VOICE(1, "voice", "语音"),
    VIDEO(2,"video","视频"),
    PICTURE(3,"picture","图片"),
    TXT(4,"txt","文本"),
    LINK(5,"link","链接"),
    RESPONSE(6,"response","响应消息"),//服务器返回的消息
    SYSTEM(7,"system","系统消息");
    private int id;
    private String value;
    private String displayName;
    private MsgTypeEnum(int id, String val, String disName){
        this.id = id;
        this.value = val;
        this.displayName = disName;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Scans every constant and returns the one whose id matches, or null when none does. The
     * constant it is called on does not affect the result.
     */
    public MsgTypeEnum getMsgTypeById(int id){
        for (MsgTypeEnum mte : MsgTypeEnum.values()){
            if (mte.id == id){
                return mte;
            }
        }
        return null;
    }
}
