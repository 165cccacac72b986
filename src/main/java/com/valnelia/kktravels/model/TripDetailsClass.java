/*
 * A plain holder for one passenger row: each field is set one by one through its setter, and only
 * some have getters. The passenger list reads the names, addresses and statuses, choosing the drop
 * or pick fields by type. Several fields, among them the vehicle, driver and remark ones, can be
 * set but have no getter here.
 */
package com.valnelia.kktravels.model;

/**
 * One passenger row of the driver's trip, as getPassangerData returns it.
 */
public class TripDetailsClass {
    /**
     * Unset ints stay 0 and unset Strings stay null, so readers must treat those values as not
     * given.
     */
    private int mastid;
    private int mastAuto;
    private int detAuto;
    private int detId;
    /**
     * The passenger list reads all three name parts; a part that was never set shows there as the
     * text "null".
     */
    private String pass_name;
    private String pass_name_middle;
    private String pass_name_last;
    /**
     * Driver name and number can be set but have no getter in this class.
     */
    private String drivername;
    private String driver_mobno;
    /**
     * collection and collectionSt both have getters; they are stored as given, without conversion.
     */
    private String collection;
    private String collectionSt;
    private String tripdate;
    private String triptime;
    private int driverid;
    private String tripstart;
    private String sahara_start;
    /**
     * Of the trip fields, only tripid can be read back; vehicleid and triptype have setters only.
     */
    private int tripid;
    private int vehicleid;
    private int triptype;
    private String petroliumPump;
    private String diselToken;
    private String traveldate;
    private int qty;
    private String remark;
    private String sahara_remark;
    private String pickLoc;
    /**
     * mob_no can be read through getMob_no, while pickLoc beside it is only set.
     */
    private String mob_no;
    private String picAddress;
    private String dropAddress;
    /**
     * The passenger list calls equals on type, so type must be set before a row is bound; "M"
     * selects the drop address and status, and every other value selects the pick ones.
     */
    private String type;
    private String ticketType;
    /**
     * Each status is shown only when the type selects its side, so a pick status on an "M" row is
     * kept but not displayed.
     */
    private String pickStatus;
    private String dropstatus;
    private String destComplete;
    private String vehiclename;
    private String vehicleno;

    public int getMastid() {
        return mastid;
    }

    public void setMastid(int mastid) {
        this.mastid = mastid;
    }

    public int getMastAuto() {
        return mastAuto;
    }

    public void setMastAuto(int mastAuto) {
        this.mastAuto = mastAuto;
    }

    public int getDetAuto() {
        return detAuto;
    }

    public void setDetAuto(int detAuto) {
        this.detAuto = detAuto;
    }

    public int getDetId() {
        return detId;
    }

    public void setDetId(int detId) {
        this.detId = detId;
    }

    public String getPass_name() {
        return pass_name;
    }

    public void setPass_name(String pass_name) {
        this.pass_name = pass_name;
    }

    public String getPass_name_middle() {
        return pass_name_middle;
    }

    public void setPass_name_middle(String pass_name_middle) {
        this.pass_name_middle = pass_name_middle;
    }

    public String getPass_name_last() {
        return pass_name_last;
    }

    public void setPass_name_last(String pass_name_last) {
        this.pass_name_last = pass_name_last;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public void setDriver_mobno(String driver_mobno) {
        this.driver_mobno = driver_mobno;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getCollectionSt() {
        return collectionSt;
    }

    public void setCollectionSt(String collectionSt) {
        this.collectionSt = collectionSt;
    }

    public void setTripdate(String tripdate) {
        this.tripdate = tripdate;
    }

    public void setTriptime(String triptime) {
        this.triptime = triptime;
    }

    public void setDriverid(int driverid) {
        this.driverid = driverid;
    }

    public void setTripstart(String tripstart) {
        this.tripstart = tripstart;
    }

    public void setSahara_start(String sahara_start) {
        this.sahara_start = sahara_start;
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public void setVehicleid(int vehicleid) {
        this.vehicleid = vehicleid;
    }

    public void setTriptype(int triptype) {
        this.triptype = triptype;
    }

    public void setPetroliumPump(String petroliumPump) {
        this.petroliumPump = petroliumPump;
    }

    public void setDiselToken(String diselToken) {
        this.diselToken = diselToken;
    }

    public void setTraveldate(String traveldate) {
        this.traveldate = traveldate;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSahara_remark(String sahara_remark) {
        this.sahara_remark = sahara_remark;
    }

    public void setPickLoc(String pickLoc) {
        this.pickLoc = pickLoc;
    }

    public String getMob_no() {
        return mob_no;
    }

    public void setMob_no(String mob_no) {
        this.mob_no = mob_no;
    }

    public String getPicAddress() {
        return picAddress;
    }

    public void setPicAddress(String picAddress) {
        this.picAddress = picAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getPickStatus() {
        return pickStatus;
    }

    public void setPickStatus(String pickStatus) {
        this.pickStatus = pickStatus;
    }

    public String getDropstatus() {
        return dropstatus;
    }

    public void setDropstatus(String dropstatus) {
        this.dropstatus = dropstatus;
    }

    public void setDestComplete(String destComplete) {
        this.destComplete = destComplete;
    }

    /**
     * Like destComplete just above, the vehicle name and number are stored only; nothing here
     * reads them back.
     */
    public void setVehiclename(String vehiclename) {
        this.vehiclename = vehiclename;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }
}
