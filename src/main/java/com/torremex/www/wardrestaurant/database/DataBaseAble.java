package com.torremex.www.wardrestaurant.database;

/**
 * Receiver for DataBaseAdapter results. Branches passes itself but gives a body only to
 * GetCache_db; the other three are empty there.
 */
public interface DataBaseAble {
    /**
     * this method for setting app data in dataBase (parms) = (url,parameters number)
     */
    public void SetApp_db(String url,int parametersNumber);

    /**
     * this method for getting app data in dataBase (parms) = (url,model data,parameters number)
     */
    public void GetApp_db(String url,String val,int parametersNumber);


    /**
     * this method for setting Cache data in dataBase (parms) = (url,parameters number)
     */
    public void SetCache_db(String url,int parametersNumber);

    /**
     * this method for getting Cache data in dataBase (parms) = (url,model data,parameters number)
     */
    public void GetCache_db(String url,String val,int parametersNumber);
}
