/*
 * Holds four string properties (type, persistent, condition and value), each with a plain getter
 * and setter; nothing checks them, and each stays null until its setter is called.
 */
package nl.tellatia.weerapp;

public class ItemDetails {
	    private String type;
	    private String persistent;
	    private String condition;
	    private String value;
	    
	 
	    public String getType() {
	    	return type;
	    }
	    public void setType(String thetype) {
	    	type = thetype;
	    }
	    public String getCondition() {
	    	return condition;
	    }
	    public void setCondition(String thecondition) {
	    	condition = thecondition;
	    }
	    public String getPersistent() {
	   	return persistent;
	   }
	    public void setPersistent(String thepersistent) {
	    	persistent = thepersistent;
	   }
	    public String getValue() {
		    	return value;
		    }
	    public void setValue(String thevalue) {
	    	value = thevalue;
		    }
}
