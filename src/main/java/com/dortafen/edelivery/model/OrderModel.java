/*
 * Parcelable record of one order: shipper, courier, consignee, pickup and collection details, plus
 * several int status values, all held as plain fields with getters and setters. Identity rests on
 * orderID alone: equals and hashCode ignore every other field, and the subclasses DeliveryModel
 * and ReturnModel inherit both. The Parcel constructor and writeToParcel must walk the same
 * sequence of reads and writes. Subclasses call super first in both and then append their own
 * fields after this sequence.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    /**
     * This is the only key for equals and hashCode. Changing it through setOrderID while the
     * object sits in a HashSet or is a HashMap key leaves it in the wrong bucket, so lookups for
     * it fail.
     */
    private int orderID;
    private int orderType;
    private int shipperID;
    private String shipperCode;
    private int courierID;
    private String shipmentID;
    private String orderNumber;
    private String shipperName;
    private String shipperPhone;
    private String shipperEmail;
    private String consigneeCompanyName;
    private String consigneeCompanyAddress;
    /**
     * It is declared next to consigneeCompanyAddress but parcelled near the end, after finished.
     * What must match is its position in the parcel sequence, not the declaration order.
     */
    private String consigneeCompanyAddressOriginal;
    private int districtID;
    private String consigneeName;
    private String consigneeNumber;
    private String consigneeEmail;
    private String consigneeOfficeNumber;
    private int jobPriority;
    private int runnerID;
    private String securityToken;
    private int pickUpRequired;
    private String pickUpDate;
    private String pickUpPeriod;
    private String deliveryCollectionDate;
    private String deliveryCollectionPeriod;
    private int returnWarehouse;
    private int locked;
    private int status;
    private int finished;
    /**
     * The last five fields use underscore names, and their getters and setters keep those names as
     * they stand. They are parcelled last, in this same order.
     */
    private String special_instruction;
    private String token_channel;
    private String token_contact;
    private String sale_name;
    private String sale_contact_name;



    /**
     * Leaves every int at 0 and every String null. Callers fill the fields with setters. Both the
     * zeros and the nulls survive a parcel round trip unchanged.
     */
    public OrderModel() {
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getShipperID() {
        return shipperID;
    }

    public void setShipperID(int shipperID) {
        this.shipperID = shipperID;
    }

    public String getShipperCode() {
        return shipperCode;
    }

    public void setShipperCode(String shipperCode) {
        this.shipperCode = shipperCode;
    }

    public int getCourierID() {
        return courierID;
    }

    public void setCourierID(int courierID) {
        this.courierID = courierID;
    }

    public String getShipmentID() {
        return shipmentID;
    }

    public void setShipmentID(String shipmentID) {
        this.shipmentID = shipmentID;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipperPhone() {
        return shipperPhone;
    }

    public void setShipperPhone(String shipperPhone) {
        this.shipperPhone = shipperPhone;
    }

    public String getShipperEmail() {
        return shipperEmail;
    }

    public void setShipperEmail(String shipperEmail) {
        this.shipperEmail = shipperEmail;
    }

    public String getConsigneeCompanyName() {
        return consigneeCompanyName;
    }

    public void setConsigneeCompanyName(String consigneeCompanyName) {
        this.consigneeCompanyName = consigneeCompanyName;
    }

    public String getConsigneeCompanyAddress() {
        return consigneeCompanyAddress;
    }

    public void setConsigneeCompanyAddress(String consigneeCompanyAddress) {
        this.consigneeCompanyAddress = consigneeCompanyAddress;
    }

    public String getConsigneeCompanyAddressOriginal() {
        return consigneeCompanyAddressOriginal;
    }

    public void setConsigneeCompanyAddressOriginal(String consigneeCompanyAddressOriginal) {
        this.consigneeCompanyAddressOriginal = consigneeCompanyAddressOriginal;
    }

    public int getDistrictID() {
        return districtID;
    }

    public void setDistrictID(int districtID) {
        this.districtID = districtID;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeNumber() {
        return consigneeNumber;
    }

    public void setConsigneeNumber(String consigneeNumber) {
        this.consigneeNumber = consigneeNumber;
    }

    public String getConsigneeEmail() {
        return consigneeEmail;
    }

    public void setConsigneeEmail(String consigneeEmail) {
        this.consigneeEmail = consigneeEmail;
    }

    public String getConsigneeOfficeNumber() {
        return consigneeOfficeNumber;
    }

    public void setConsigneeOfficeNumber(String consigneeOfficeNumber) {
        this.consigneeOfficeNumber = consigneeOfficeNumber;
    }

    public int getJobPriority() {
        return jobPriority;
    }

    public void setJobPriority(int jobPriority) {
        this.jobPriority = jobPriority;
    }

    public int getRunnerID() {
        return runnerID;
    }

    public void setRunnerID(int runnerID) {
        this.runnerID = runnerID;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public int getPickUpRequired() {
        return pickUpRequired;
    }

    public void setPickUpRequired(int pickUpRequired) {
        this.pickUpRequired = pickUpRequired;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpPeriod() {
        return pickUpPeriod;
    }

    public void setPickUpPeriod(String pickUpPeriod) {
        this.pickUpPeriod = pickUpPeriod;
    }

    public String getDeliveryCollectionDate() {
        return deliveryCollectionDate;
    }

    public void setDeliveryCollectionDate(String deliveryCollectionDate) {
        this.deliveryCollectionDate = deliveryCollectionDate;
    }

    public String getDeliveryCollectionPeriod() {
        return deliveryCollectionPeriod;
    }

    public void setDeliveryCollectionPeriod(String deliveryCollectionPeriod) {
        this.deliveryCollectionPeriod = deliveryCollectionPeriod;
    }

    public int getReturnWarehouse() {
        return returnWarehouse;
    }

    public void setReturnWarehouse(int returnWarehouse) {
        this.returnWarehouse = returnWarehouse;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public String getSpecial_instruction() {
        return special_instruction;
    }

    public void setSpecial_instruction(String special_instruction) {
        this.special_instruction = special_instruction;
    }

    public String getToken_channel() {
        return token_channel;
    }

    public void setToken_channel(String token_channel) {
        this.token_channel = token_channel;
    }

    public String getToken_contact() {
        return token_contact;
    }

    public void setToken_contact(String token_contact) {
        this.token_contact = token_contact;
    }

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }

    public String getSale_contact_name() {
        return sale_contact_name;
    }

    public void setSale_contact_name(String sale_contact_name) {
        this.sale_contact_name = sale_contact_name;
    }

    /**
     * Builds only a plain OrderModel. A parcel written by a DeliveryModel or ReturnModel must be
     * read with that subclass's own CREATOR, because this one stops after the parent fields and
     * drops the rest. The field has the raw Parcelable.Creator type, so calls made through it
     * return Object and need a cast.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Returns true only when obj is an OrderModel of any subclass with the same orderID. Null
        // fails the instanceof test and gives false. For example, an OrderModel with orderID 42
        // equals a ReturnModel with orderID 42 even when their order numbers or statuses differ.
        if(obj instanceof OrderModel){
            OrderModel orderModel = (OrderModel)obj;
            if (this.orderID == orderModel.getOrderID()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns orderID itself, so objects that are equal under equals always share a hash. Two
     * orders with ID 7 both hash to 7, and distinct IDs give distinct hashes.
     */
    @Override
    public int hashCode() {
        return orderID;
    }

    /**
     * Reads the 35 fields in the fixed sequence writeToParcel uses, mixing readInt and readString.
     * Reading one field with the wrong type or out of turn misaligns every field after it,
     * including any fields a subclass reads afterwards.
     */
    public OrderModel(Parcel parcel){
        orderID = parcel.readInt();
        orderType = parcel.readInt();
        shipperID = parcel.readInt();
        shipperCode = parcel.readString();
        courierID = parcel.readInt();
        shipmentID = parcel.readString();
        orderNumber = parcel.readString();
        shipperName = parcel.readString();
        shipperPhone = parcel.readString();
        shipperEmail = parcel.readString();
        consigneeCompanyName = parcel.readString();
        consigneeCompanyAddress = parcel.readString();
        // districtID sits between the company address and consigneeName in the stream. This
        // follows writeToParcel, not the declaration order.
        districtID = parcel.readInt();
        consigneeName = parcel.readString();
        consigneeNumber = parcel.readString();
        consigneeEmail = parcel.readString();
        consigneeOfficeNumber = parcel.readString();
        jobPriority = parcel.readInt();
        runnerID = parcel.readInt();
        securityToken = parcel.readString();
        pickUpRequired = parcel.readInt();
        pickUpDate = parcel.readString();
        pickUpPeriod = parcel.readString();
        deliveryCollectionDate = parcel.readString();
        deliveryCollectionPeriod = parcel.readString();
        returnWarehouse = parcel.readInt();
        locked = parcel.readInt();
        status = parcel.readInt();
        finished = parcel.readInt();
        // Read here, after finished, because writeToParcel writes it at this point. Moving it to
        // follow consigneeCompanyAddress would need the same move in writeToParcel.
        consigneeCompanyAddressOriginal = parcel.readString();
        special_instruction = parcel.readString();
        token_channel = parcel.readString();
        token_contact = parcel.readString();
        sale_name = parcel.readString();
        sale_contact_name = parcel.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence the Parcel constructor reads. The flags argument i is not used.
     * Subclasses call this first and then append their own data, so a new parent field must be
     * added here and in the Parcel constructor at matching positions, and both subclasses then
     * pick it up through super.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(orderID);
        parcel.writeInt(orderType);
        parcel.writeInt(shipperID);
        parcel.writeString(shipperCode);
        parcel.writeInt(courierID);
        parcel.writeString(shipmentID);
        parcel.writeString(orderNumber);
        parcel.writeString(shipperName);
        parcel.writeString(shipperPhone);
        parcel.writeString(shipperEmail);
        parcel.writeString(consigneeCompanyName);
        parcel.writeString(consigneeCompanyAddress);
        parcel.writeInt(districtID);
        parcel.writeString(consigneeName);
        parcel.writeString(consigneeNumber);
        parcel.writeString(consigneeEmail);
        parcel.writeString(consigneeOfficeNumber);
        parcel.writeInt(jobPriority);
        parcel.writeInt(runnerID);
        parcel.writeString(securityToken);
        parcel.writeInt(pickUpRequired);
        parcel.writeString(pickUpDate);
        parcel.writeString(pickUpPeriod);
        parcel.writeString(deliveryCollectionDate);
        parcel.writeString(deliveryCollectionPeriod);
        parcel.writeInt(returnWarehouse);
        parcel.writeInt(locked);
        parcel.writeInt(status);
        // finished is the last int. Every write after it is a string, starting with
        // consigneeCompanyAddressOriginal.
        parcel.writeInt(finished);
        parcel.writeString(consigneeCompanyAddressOriginal);
        parcel.writeString(special_instruction);
        parcel.writeString(token_channel);
        parcel.writeString(token_contact);
        parcel.writeString(sale_name);
        parcel.writeString(sale_contact_name);
    }
}
