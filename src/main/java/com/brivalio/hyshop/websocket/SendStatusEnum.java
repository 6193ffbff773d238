package com.brivalio.hyshop.websocket;

public enum  SendStatusEnum{

    NORMAL(1, "normal", "正常"),
    BACKSTAGE(2,"backstage","后台"),
    CLOSE(3,"close","关闭");

    private int id;
    private String value;
    private String disName;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getDisName() {
        return disName;
    }

    SendStatusEnum(int id, String val, String disName){
        this.id = id;
        this.value = val;
        this.disName = disName;
    }

    /**
     * Returns the constant with a matching id, or null for any id other than 1, 2 or 3.
     */
    public static SendStatusEnum getEnumById(int id){
        for (SendStatusEnum em : SendStatusEnum.values()){
            if (em.getId() == id){
                return em;
            }
        }
        return null;
    }
}
