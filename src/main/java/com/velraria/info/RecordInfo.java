/*
 * Describes a record by label, size and remark. label starts null, size starts at 0 and remark
 * starts as an empty string until their setters run.
 */
package com.velraria.info;

public class RecordInfo {
    private String label;
    private int size;
    private String remark = "";

    public RecordInfo(){

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


}
