/*
 * Holds the source and licence text lists attached to a reply. The setters keep the given list
 * reference itself, and either list stays null until set.
 */
package interfaces.heweather.com.interfacesmodule.bean;

import java.util.List;

/**
 * @description 数据来源与许可
 */
public class Refer {

    private List<String> sourcesList;
    private List<String> licenseList;

    public List<String> getSourcesList() {
        return sourcesList;
    }

    public void setSourcesList(List<String> sourcesList) {
        this.sourcesList = sourcesList;
    }

    public List<String> getLicenseList() {
        return licenseList;
    }

    public void setLicenseList(List<String> licenseList) {
        this.licenseList = licenseList;
    }
}
