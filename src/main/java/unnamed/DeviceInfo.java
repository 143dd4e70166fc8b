/*
 * Mutable holder for a device's record id, user id and last unique record id, plus its identifier
 * and user name. toString lists all five fields, one per tab-indented line, labelling recordId as
 * id and userName as name.
 */
package unnamed;

public class DeviceInfo
{
    public long    recordId;
    public long    userId;
    public String  deviceIdentifier;
    public String  userName;
    public long    lastUniqueRecordId;

    public String toString()
    {
        StringBuilder sb;

        sb = new StringBuilder(getClass().getName() + " with: ");
        sb.append("\n\tid = " + recordId);
        sb.append("\n\tidentifier = " + deviceIdentifier);
        sb.append("\n\tname = " + userName);
        sb.append("\n\tlastUniqueRecordIdReceived = " + lastUniqueRecordId);
        sb.append("\n\tuserId = " + userId);
        return(sb.toString());
    }
}
