package app.common;

import java.io.Serializable;

/**
 * One operator row of a package. The self_* values are the distributor's own commission or
 * surcharge; commissionValue, commissionSurcharge and isFlat are what the package gives and are
 * the values edited and sent back.
 */
public class PackageDetailModel implements Serializable {
    /**
     * Every value is kept as the string received; nothing is parsed or checked here.
     */
    public String itemId;
    public String operatorId;
    public String packageId;
    public String operatorName;
    public String status;
    public String commissionAmount;
    /**
     * The self_* pair sits between commissionAmount and commissionValue in the argument list, so
     * swapping arguments silently mixes the distributor's values with the package's.
     */
    public String selfCommissionSurcharge;
    public String selfIsFlat;
    public String commissionValue;
    public String serviceId;
    public String serviceName;
    public String commissionSurcharge;
    public String isFlat;
    public String iconUrl;

    /**
     * Callers must pass the values in exactly this order.
     */
    public PackageDetailModel(String itemId, String operatorId, String packageId, String operatorName, String status,
                              String commissionAmount, String selfCommissionSurcharge, String selfIsFlat, String commissionValue,
                              String serviceId, String serviceName, String commissionSurcharge, String isFlat, String iconUrl) {
        this.itemId = itemId;
        this.operatorId = operatorId;
        this.packageId = packageId;
        this.operatorName = operatorName;
        this.status = status;
        this.commissionAmount = commissionAmount;
        this.selfCommissionSurcharge = selfCommissionSurcharge;
        this.selfIsFlat = selfIsFlat;
        this.commissionValue = commissionValue;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.commissionSurcharge = commissionSurcharge;
        this.isFlat = isFlat;
        this.iconUrl = iconUrl;
    }
}
