package com.velvonex.plugin.pay.bean;

/**
 * One pay type from the server's list: cn_name is the label, en_name ("alipay" or "wechat") is
 * sent back as the pay type, icon_url is the row's icon; selected is the page's choice.
 */
public class PayTypeBean {
    private String cnName;
    private String enName;
    private String iconUrl;
    /**
     * Starts false until the page sets it.
     */
    private boolean selected;

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    /**
     * Sent back as the pay type, so it must keep the server's value exactly.
     */
    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
