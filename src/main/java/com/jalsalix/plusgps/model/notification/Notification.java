/*
 * Holds one notification as a row in a database table mapped by ORMLite annotations. It stores an
 * id, a creation time, an event type string, the sender's id, a localized title and body, a map of
 * template parameters and a read status. A row is filled either through the full constructor or,
 * when ORMLite loads it, through the no-argument constructor followed by field assignment. Status
 * is a plain string and nothing here restricts it to the two constants.
 */
package com.jalsalix.plusgps.model.notification;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * With no table name given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class Notification extends AbstractModel implements Serializable
{
    /**
     * Fixed so serialized instances stay readable while the class keeps a compatible shape.
     */
    private static final long serialVersionUID = 8313662580902485514L;

    /**
     * The two status values the class names; setStatus accepts any string.
     */
    public static final String STATUS_READ = "READ";
    public static final String STATUS_UNREAD = "UNREAD";

    @DatabaseField
    private String notificationId;
    @DatabaseField
    private Date created;
    @DatabaseField
    private String eventType;
    @DatabaseField
    private String fromUpmId;
    @DatabaseField
    private String localizedBody;
    @DatabaseField
    private String localizedTitle;
    /**
     * The map is stored as a Java-serialized blob, so the field must have a concrete Serializable
     * type such as HashMap rather than Map; a null map is stored as null.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> templateParams;
    @DatabaseField
    private String status;

    /**
     * ORMLite creates the object through this constructor and then sets the annotated fields
     * itself.
     */
    public Notification()
    {
        // Empty constructor for ORMLite
    }

    /**
     * The caller's map is kept by reference, so later changes to it are visible through this
     * notification.
     */
    public Notification(String notificationId, Date created, String eventType,
            String fromUpmId, String localizedBody,
            String localizedTitle, String status,
            HashMap<String, String> templateParams)
    {
        this.notificationId = notificationId;
        this.created = created;
        this.eventType = eventType;
        this.fromUpmId = fromUpmId;
        this.localizedBody = localizedBody;
        this.localizedTitle = localizedTitle;
        this.templateParams = templateParams;
        this.status = status;
    }

    public String getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    public Date getCreated()
    {
        return created;
    }

    public void setCreated(Date created)
    {
        this.created = created;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String getFromUpmId()
    {
        return fromUpmId;
    }

    public void setFromUpmId(String fromUpmId)
    {
        this.fromUpmId = fromUpmId;
    }

    public String getLocalizedBody()
    {
        return localizedBody;
    }

    public void setLocalizedBody(String localizedBody)
    {
        this.localizedBody = localizedBody;
    }

    public String getLocalizedTitle()
    {
        return localizedTitle;
    }

    public void setLocalizedTitle(String localizedTitle)
    {
        this.localizedTitle = localizedTitle;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    
    /**
     * Returns the stored map itself, so mutating it changes this notification's parameters.
     */
    public Map<String, String> getTemplateParams()
    {
        return templateParams;
    }
    
    /**
     * Takes a HashMap, not a Map, to match the serialized column type.
     */
    public void setTemplateParams(HashMap<String, String> templateParams)
    {
        this.templateParams = templateParams;
    }
}
