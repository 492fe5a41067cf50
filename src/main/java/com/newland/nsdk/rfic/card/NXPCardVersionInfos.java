/*
 * Holds the three version blocks of an NXP card as byte arrays, with public fields and matching
 * getters and setters. Each setter stores the array reference it is given.
 * MifarePlusCard.getVersion fills this object and sets productionInfo to null when the reported
 * production length is zero.
 */
package com.newland.nsdk.rfic.card;

public class NXPCardVersionInfos {
    /**
     * Field hardwareInfo
     */
    public byte[] hardwareInfo;

    /**
     * Field softwareInfo
     */
    public byte[] softwareInfo;

    /**
     * Field productionInfo : will be null if productionLen is zero
     */
    public byte[] productionInfo;

    public byte[] getHardwareInfo() {
        return hardwareInfo;
    }
    public void setHardwareInfo(byte[] hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }
    public byte[] getSoftwareInfo() {
        return softwareInfo;
    }
    public void setSoftwareInfo(byte[] softwareInfo) {
        this.softwareInfo = softwareInfo;
    }
    public byte[] getProductionInfo() {
        return productionInfo;
    }
    public void setProductionInfo(byte[] productionInfo) {
        this.productionInfo = productionInfo;
    }
}
