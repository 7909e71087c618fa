/*
 * Holds the login reply, one public field per reply key, each keeping its default until filled.
 * RetCd and RetMsg carry the server's result code and message.
 */
package jalnevia.activity.obj;

/**
 * The customer's login (ie_NewApp_GetCustomerIDByCode4). Field names are the reply's keys.
 */
public class objLogin {
    public int RetCd = 0;
    public String RetMsg = "";

    public int CoID = 0;
    public int CustomerID = 0;
    public String CName = "";
    public int CType = 0;
    public String CoTel = "";
    public String CardName = "";
    public String BillKey = "";
    public boolean bCard = false;
    public boolean bMileage = false;
    public boolean bBankOut = false;
    public boolean bNoSms = false;
    public boolean bNoCall = false;
    public boolean bNoPush = false;
    public int nOrderCnt = 0;
    public int nQuickMoney1 = 0;
    public int nQuickMoney2 = 0;
    /**
     * After the customer reads a notice, the server's login reply returns 0 here and the next
     * screen hides the new-notice icon.
     */
    public int nReadCnt = 0;
    public int nVersion = 0;
    public int MileagePoint = 0;
    public String AppFlowerUri = "";
    public String HomePageUri = "";
}
