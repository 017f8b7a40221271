/*
 * A node of a datatype tree, holding a token, an optional label, a depth level, an optional data
 * object and a number, and linking to its children, its parent and its owning DataType. The parent
 * and the owning type start as null and are set by the tree-building code in DataType. The
 * interface methods at the end delegate to the older accessor names.
 */
package com.sap.hcm.ls.shared.util.taxonomy.xml;

public class DataValue implements com.sap.hcm.ls.shared.util.taxonomy.DataValue {

    private int level;
    private String token;
    private String label;
    private DataValue parent;
    private DataType dataType;
    private DataValue childValues[];
    private int number;
    /**
     * Display form of the label: four spaces for each level above 1, followed by the label.
     */
    private String text;
    private Object data;
    /**
     * Caller-owned object that nothing in the tree reads.
     */
    private Object userData;
    
    protected DataValue( int level, String token, String label, DataValue[] childValues, Object data, int number ) {
	this.level = level;
	this.token = token;
	this.data = data;
	this.number = number;
	this.parent=null;
	this.dataType=null;
	this.childValues=childValues;
	updateLabel(label);
    }
    
    protected void setDataType( DataType dt ) {
	this.dataType = dt;
    }
    
    public DataType getDataType() {
	return dataType;
    }
    
    private void updateLabel(String label) {
    	this.label = label;
    	this.text = "";
    	// No indent is added at levels 0 and 1, and level 3 gets 8 spaces. A null label appends
    	// the text "null".
    	for (int i=1;i<level;i++) {
    		this.text += "    ";
    	}
    	this.text += label;
        }
        
    public String getToken() {
	return token;
    }
    
    public String getLabel() {
	return label;
    }

    public String getLabel(String lang) {
    	// Requires the owning type to be set. Returns null when no label exists for that language.
    	return dataType.getLangLabel( this, lang );
    }

    public String getIndentedLabel() {
	return text;
    }

    public int getLevel() {
	return level;
    }

    public Object getData() {
	return data;
    }

    public int getNumber() {
    return number;
    }
   
    public Object getUserData() {
	return userData;
    }

    public Object setUserData( Object ud ) {
	userData = ud;
	return ud;
    }

    public String toString() {
	return text;
    }
    
    protected void setParent( DataValue parent )
    {
	this.parent = parent;
    }
    
    public DataValue getParent()
    {
	return parent;
    }

    public int getNumberOfChilds()
    {
	if (childValues==null) return 0;
	return childValues.length;
    }
    
    public DataValue getChild(int i)
    {
	// Throws for an index out of range, and with a NullPointerException when the node has no
	// children.
	return childValues[i];
    }
    
    public boolean isSubValue( DataValue dv )
    {
	int i = 0;
	// Levels prune the search. A node on dv's level matches only by identity, and recursion
	// continues only while dv is deeper than this node.
	if (dv.getLevel()==level) {
	    return dv == this;
	}
	if (dv.getLevel()>level && childValues!=null) {
	    for (i=0;i<childValues.length;i++) {
		if (childValues[i].isSubValue(dv)) return true;
	    }
	}
	return false;
    }

    public int getIndex( DataValue dv )
    {
	if (childValues!=null) {
	    int i = 0;
	    for (i=0;i<childValues.length;i++) {
		// Compares by identity, and only among direct children.
		if ( dv == childValues[i]) return i;
	    }
	}
	return -1;
    }
    
    protected void updateWithDefaultLabel( DataValue defDV ) {
    	// Only a null or empty label is replaced. Children are matched by token to the first
    	// default child with that token. Children with no match keep their labels.
    	if (label==null || label.length()<=0) updateLabel(defDV.getLabel());
    	if (childValues!=null && defDV.childValues!=null) {
    		for (int i=0;i<childValues.length;i++) {
    			for (int j=0;j<defDV.childValues.length;j++) {
    				if (childValues[i].token.equals(defDV.childValues[j].token)) {
    					childValues[i].updateWithDefaultLabel( defDV.childValues[j] );
    					break;
    				}
    			}
    		}
    	}
    }

	public com.sap.hcm.ls.shared.util.taxonomy.DataType getRootDataType() {
		return getDataType();
	}

	public com.sap.hcm.ls.shared.util.taxonomy.DataValue getParentValue() {
		return getParent();
	}

	public int getNumberOfChildValues() {
		return getNumberOfChilds();
	}
	
	public int getChildIndex(com.sap.hcm.ls.shared.util.taxonomy.DataValue dv) {
		return getIndex((DataValue)dv);
	}

	public com.sap.hcm.ls.shared.util.taxonomy.DataValue getChildValue(int i) {
		return getChild(i);
	}

	public boolean isChildValue(com.sap.hcm.ls.shared.util.taxonomy.DataValue dv) {
		return getIndex((DataValue)dv) >= 0;
	}
}
