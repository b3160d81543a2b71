/*
 * Holds one permit subscription for a vehicle registration: council, permit identity, type,
 * status, category, vehicle list and vehicle limits, with its start and end dates kept as the
 * strings given. getParsedStartDate and getParsedEndDate turn those strings into Date objects
 * through CouponDateUtils.parseDate on first call and cache the results. After construction,
 * setStartDate and setEndDate are the only writers of the date strings, and each drops its
 * matching cached Date so the string and the parsed value stay in step. As a Serializable, an
 * instance serializes only if its vehicle list and every PermitVehicle in it are serializable too,
 * and the cached Dates are written along with the strings.
 */
package au.com.dalrobex.models;

import au.com.dalrobex.helper.CouponDateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SubscribedCoupon implements Serializable{

    private int councilId;
    private int permitID;
    private String registrationNumber;
    private String registrationstate;
    private String startDate;
    private String endDate;
    private String permitNumber;
    private String permitType;
    private boolean canDelete;
    private String status;
    private String councilName;
    private List<PermitVehicle>  vehicleDetailsModel;
    /**
     * Boxed, but the constructor takes an int, so it is non-null after construction; only
     * setMaxVehicles(null) can make it null, and a caller unboxing it would then get a
     * NullPointerException.
     */
    private Integer maxVehicles;
    /**
     * An int rather than a boolean; isCanEditVehicles hands it back unchanged, so callers decide
     * which values mean editing is allowed.
     */
    private int canEditVehicles;
    private String permitCategory;

    /**
     * Lazily filled from startDate and endDate on first read. setStartDate and setEndDate clear
     * them so the new value is parsed on the next read.
     */
    private Date parsedStartDate;
    private Date parsedEndDate;

    /**
     * Both dates are stored as passed with no parsing or checking, so a malformed string only
     * shows up when a parsed getter is called.
     */
    public SubscribedCoupon(
            String registrationNumber, String registrationstate, String startDate, String endDate, boolean canDelete, int councilId,
            int permitID, String permitNumber, String permitType, String status, String councilName,
            List<PermitVehicle>vehicleDetailsModel, int maxVehicleCount, int canEditVehicles, String permitCategory)
    {
        super();
        this.registrationNumber = registrationNumber;
        this.registrationstate = registrationstate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.canDelete = canDelete;
        this.councilId = councilId;
        this.permitID = permitID;
        this.permitNumber = permitNumber;
        this.permitType = permitType;
        this.status = status;
        this.councilName = councilName;
        this.vehicleDetailsModel = vehicleDetailsModel;
        this.maxVehicles = maxVehicleCount;
        this.canEditVehicles = canEditVehicles;
        this.permitCategory = permitCategory;
    }

    public String getRegistrationNumber()
    {
        return registrationNumber;
    }
    public void setRegistrationNumber(String registrationNumber)
    {
        this.registrationNumber = registrationNumber;
    }

    public String getregistrationstate()
    {
        return registrationstate;
    }
    public void setregistrationstate(String registrationstate)
    {
        this.registrationstate = registrationstate;
    }

    public String getStartDate()
    {
        return startDate;
    }
    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
        // Without this reset getParsedStartDate would keep returning the Date parsed from the old
        // string.
        this.parsedStartDate = null;
    }

    public String getEndDate()
    {
        return endDate;
    }
    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
        this.parsedEndDate = null;
    }

    public int getCouncilId()
    {
        return councilId;
    }
    public void setCouncilId(int councilId)
    {
        this.councilId = councilId;
    }

    public boolean isCanDelete()
    {
        return canDelete;
    }
    public void setCanDelete(boolean canDelete)
    {
        this.canDelete = canDelete;
    }

    public int getPermitID()
    {
        return permitID;
    }
    public void setPermitID(int permitID)
    {
        this.permitID = permitID;
    }

    public String getPermitNumber()
    {
        return permitNumber;
    }
    public void setPermitNumber(String permitNumber)
    {
        this.permitNumber = permitNumber;
    }

    public String getPermitType()
    {
        return permitType;
    }
    public void setPermitType(String permitType)
    {
        this.permitType = permitType;
    }

    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }

    public Date getParsedStartDate()
    {
        // If parseDate returns null, nothing is cached and every later call parses the string
        // again.
        if(parsedStartDate == null)
        {
            parsedStartDate = CouponDateUtils.parseDate(startDate);
        }
        return parsedStartDate;
    }

    public Date getParsedEndDate()
    {
        if(parsedEndDate == null)
        {
            parsedEndDate = CouponDateUtils.parseDate(endDate);
        }
        return parsedEndDate;
    }

    public String getCouncilName() { return councilName; }
    public void setCouncilName(String councilName)
    {
        this.councilName = councilName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<PermitVehicle> getvehicleDetailsModel() { return vehicleDetailsModel; }
    public void setvehicleDetailsModel(List<PermitVehicle> vehicleDetailsModel)
    {
        this.vehicleDetailsModel = vehicleDetailsModel;
    }

    public Integer getMaxVehicles()
    {
        return maxVehicles;
    }
    public void setMaxVehicles(Integer maxVehicles)
    {
        this.maxVehicles = maxVehicles;
    }

    public int isCanEditVehicles()
    {
        return canEditVehicles;
    }
    public void setCanEditVehicles(int canEditVehicles)
    {
        this.canEditVehicles = canEditVehicles;
    }

    public String getpermitCategory()
    {
        return permitCategory;
    }
    public void setpermitCategory(String permitCategory)
    {
        this.permitCategory = permitCategory;
    }

}
