package com.sap.hcm.ls.shared.util.taxonomy;

/**
 * A DataValue is a single entry of an entire DataType.
 *
 */
public interface DataValue {
    
    /**
     * Get the global DataType of this DataValue.
     *
     * @return the global DataType of this DataValue.
     */
    public DataType getRootDataType();
    
    /**
     * Get the short representation of the DataValue. This string is sometimes
     * also used for internal/external storage and has nothing to do with the
     * label returned by getLabel.
     *
     * @return the short representation of a DataValue.
     */
    public String getToken();
    
    /**
     * Get the typesafe-number for this data type.
     *
     * @return the typesafe-number for this data type.
     */
    public int getNumber();
    
    /**
     * Get the custom data belonging to this data value (may be null).
     * 
     * @return the data which is defined for this value or null.
     */
    public Object getData();

    /**
     * <p>Get a human readable value of this data value to be used for tree
     * and/or table entries.</p>
     *
     * @return the human readable value of this data value.
     */
    public String getLabel();

    /**
     * <p>Get a human readable value of this data value to be used for tree
     * and/or table entries.</p>
     *
     * <p>The argument passes inside is used to specify a class unique value
     * for a custom statically defined label. Some labels may contain custom 
     * inserts which are inserted into the general/global label.</p>
     *
     * @param msg  the message argument which shall be inserted into the label.
     * @return the human readable value of this data value.
     */
    public String getLabel(String msg);

    /**
     * Get an indented version of the label for display into lists or trees.
     *
     * @return the indented label of a DataValue.
     */
    public String getIndentedLabel();

    /**
     * Get the level of the current DataValue.
     *
     * @return the level of this DataValue.
     */
    public int getLevel();

    //---- hierarchies ---------------------------------------------------------

    /**
     * Get the higher tree level to which this DataValue belongs.
     *
     * @return the higher DataValue node.
     */
    public DataValue getParentValue();

    /**
     * Get the number of child values of this high-level DataValue.
     *
     * @return the number of child elements of this DataValue.
     */
    public int getNumberOfChildValues();

    /**
     * Access the child value with the specified index. A child
     * value may also have children ...
     *
     * @param index the index of the requested child value.
     * @return the requested child value of this DataValue.
     */
    public DataValue getChildValue(int index);

    /**
     * Get the index of the requested child value.
     *
     * @param childValue the child value of interest.
     * @return the index of the given child value.
     */
    public int getChildIndex(DataValue childValue);

    /**
     * Check if the 'childValue' is an immediate child of this DataValue.
     *
     * @param childValue the child value of interest.
     * @return true if the given DataValue is a child element (only 1st level).
     */
    public boolean isChildValue(DataValue childValue);
}
