package com.sap.hcm.ls.shared.util.taxonomy;

/**
 * A DataType is the definition of a 'name' which consists of
 * various values to be used inside the classification system.
 *
 */
public interface DataType extends DataValue {

    /**
     * Get a list of all data values.
     *
     * @return the list of data values.
     */
    public DataValue[] getAllDataValues();

    //---- data ----------------------------------------------------------------

    /**
     * Get the default DataValue to be used if no other default value is
     * available.
     *
     * @return the default DataValue.
     */
    public DataValue getDefaultValue();

    /**
     * Check if the given label corresponds to one of the data type
     * name-values.
     *
     * @param label
     *            the label of interest.
     * @return the matching DataType value.
     */
    public DataValue      findValue (String label);
    /**
     * Same label lookup with a default supplied by the caller, separate from the type-wide one
     * returned by getDefaultValue.
     */
    public DataValue      findValue (String label, DataValue defaultValue);

    /**
     * Check if the given number corresponds to one of the data type
     * name-values.
     *
     * @param number
     *            the number of interest.
     * @return the corresponding DataType.
     */
    public DataValue      findValue (int number);
    /**
     * Same number lookup with a default supplied by the caller, separate from the type-wide one
     * returned by getDefaultValue.
     */
    public DataValue      findValue (int number, DataValue defaultValue);
}
