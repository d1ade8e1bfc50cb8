/*
 * Holds device identifiers and a file path as strings, which are set through setters and read back
 * only via toString. Each field starts as an empty string, so toString prints an empty value
 * rather than null for any field never set.
 */
package com.velraria.info;

public class DeviceInfo {
    private String strImei = "";
    private String strImsi = "";
    private String strMac = "";
    private String filePath = "";

    public void setStrImei(String strImei) {
        this.strImei = strImei;
    }

    public void setStrImsi(String strImsi) {
        this.strImsi = strImsi;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "DeviceInfo ( "
                + super.toString() + "    "
                + "strImei = " + this.strImei + "    "
                + "strImsi = " + this.strImsi + "    "
                + "strMac = " + this.strMac + "    "
                + "filePath = " + this.filePath + "    "
                + " )";
    }
}
