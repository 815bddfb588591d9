/*
 * Holds the update time and link carried by each reply bean, with plain getters and setters and no
 * checks, so either field may stay null.
 */
package interfaces.heweather.com.interfacesmodule.bean;

/**
 * @description 基础信息
 */
public class Basic {

    private String updateTime;
    private String fxLink;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFxLink() {
        return fxLink;
    }

    public void setFxLink(String fxLink) {
        this.fxLink = fxLink;
    }
}
