package com.elnorex.phonelocation.bean;

/**
 * Where a phone number is registered: province, city, area code and carrier type (e.g. 移动).
 */
public class NumberAddressBean {
    private String province;
    private String city;
    private String area;
    private String type;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
