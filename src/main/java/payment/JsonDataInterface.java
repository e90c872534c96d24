/*
 * Lets fragments read the host activity's current raw card JSON.
 */
package payment;

public interface JsonDataInterface
{
    public String getJsonData();
}
