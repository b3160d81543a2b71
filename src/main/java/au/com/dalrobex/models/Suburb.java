/*
 * Plain public-field holder for one suburb: client name, id, name, bay prefix and distance, with
 * no logic.
 */
package au.com.dalrobex.models;

public class Suburb
{
    public String ClientName;
    public String Id;
    public String Name;
    public String BayPrefix;
    public double Distance;
}
