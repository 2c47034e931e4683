/*
 * Comparison operators, each tied to a lowercase phrase; findByValue turns a phrase back into its
 * constant.
 */
package com.prilelin.enumerator;

public enum Operator {
	
	Equals("equals"),
	NotEquals("not equals"),
	Contains("contains"),
	LessThan("less than"),
	GreaterThan("greater than");
	  
	Operator(String val){
		this.setVal(val);
	}   
	
	private String val = null;
    
    /**
     * Matches the whole phrase ignoring case, so "NOT EQUALS" gives NotEquals; anything else, null
     * included, throws.
     */
    public static Operator findByValue(String val) throws RuntimeException {
        for(Operator operator: Operator.values()) {
            if(operator.getVal().equalsIgnoreCase(val)) {
                return operator;
            }
        }
        throw new RuntimeException("Invalid operator");
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

}
