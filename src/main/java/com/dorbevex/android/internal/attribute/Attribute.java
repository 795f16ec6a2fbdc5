/*
 * Holds one attribute row: the owner id and its id kind, key, raw value, set action, declared type
 * and a timestamp. AttributeManager fills it and hands it to the local store. Readers use
 * getTypedValue to parse the raw value back through its string form, and getType and getActionName
 * to get non-null defaults.
 */
package com.dorbevex.android.internal.attribute;

import java.math.BigDecimal;
import java.util.Date;

public class Attribute {
    private String id;
    private String idType;
    private String key;
    private Object value;
    private Action action = Action.NONE;
    private AttributeType type;
    private long timestamp;

    public void setValue(Object value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Parses via String.valueOf, so a raw Long 5 typed DOUBLE becomes 5.0, and unparseable text
     * throws NumberFormatException. BOOLEAN gives true only for "true" in any case. A null value,
     * a null type, STRING or any other type returns the raw value unchanged.
     */
    public Object getTypedValue() {
        if (value == null || type == null) {
            return value;
        } else if (type == AttributeType.DOUBLE) {
            return Double.valueOf(String.valueOf(value));
        } else if (type == AttributeType.LONG) {
            return Long.valueOf(String.valueOf(value));
        } else if (type == AttributeType.INTEGER) {
            return Integer.valueOf(String.valueOf(value));
        } else if (type == AttributeType.BOOLEAN) {
            return Boolean.valueOf(String.valueOf(value));
        } else if (type == AttributeType.FLOAT) {
            return Float.valueOf(String.valueOf(value));
        } else if (type == AttributeType.BIG_DECIMAL) {
            return new BigDecimal(String.valueOf(this.value));
        }
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * An unset type reads as STRING.
     */
    public AttributeType getType() {
        return type == null ? AttributeType.STRING : type;
    }

    public Object getRawValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return idType;
    }

    /**
     * A null action counts the same as NONE.
     */
    public boolean hasAction() {
        return action != null && action != Action.NONE;
    }

    public boolean isSetOperation() {
        return action == Action.SET_ADD || action == Action.SET_REMOVE;
    }

    @Override
    public String toString() {
        return "FAAttribute {" +
                "id ='" + id + '\'' +
                ", id_type ='" + idType + '\'' +
                ", key ='" + key + '\'' +
                ", value =" + value +
                ", action =" + action +
                '}';
    }

    public String getActionName() {
        return action == null ? Action.NONE.getValue() : action.getValue();
    }

    /**
     * 0, the field default, means unset and yields null.
     */
    public Date getTimestamp() {
        return timestamp == 0 ? null : new Date(timestamp);
    }

    public String getKey() {
        return key;
    }

    public Attribute() {
    }

    public Attribute(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }

    /**
     * Unknown or blank names fall back to NONE through Action.fromString.
     */
    public void setAction(String action) {
        this.action = Action.fromString(action);
    }

    public void setIdType(String type) {
        this.idType = type;
    }

    public void setAction(Action action) {
        this.action = action == null ? Action.NONE : action;
    }

    public void setType(AttributeType type) {
        if (type == null) {
            this.type = AttributeType.STRING;
        }
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * valueOf is case-sensitive and must match a constant name exactly; null or unknown names end
     * up as STRING.
     */
    public void setTypeFromName(String typeName) {
        try {
            this.type = AttributeType.valueOf(typeName);
        } catch (Exception e) {
            this.type = AttributeType.STRING;
        }
    }
}
