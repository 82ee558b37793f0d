/*
 * Immutable name/value pair whose name must be given and whose value may be null. Equality,
 * hashing and the text form each treat a null value as its own case, so two pairs match only when
 * both names are equal and both values are equal or both are null.
 */
package com.vd.base.utils.net;

import com.vd.base.utils.Args;

import java.io.Serializable;

/**
 * A simple class encapsulating an attribute/value pair.
 *
 */
public class BasicNameValuePair implements NameValuePair, Serializable {

    private static final long serialVersionUID = -6437800749411518984L;

    private final String name;
    private final String value;

    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public BasicNameValuePair(final String name, final String value) {
        super();
        this.name = Args.notNull(name, "Name");
        // The value is stored without a check, so null is allowed, and equals, hashCode and
        // toString each branch on it.
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null) return false;
        // Requires the exact class rather than instanceof, so a subclass instance never equals a
        // BasicNameValuePair, even with the same fields.
        if (BasicNameValuePair.class == object.getClass()) {
            BasicNameValuePair pair = (BasicNameValuePair)object;
            if (!this.name.equals(pair.name))
                return false;
            return (this.value != null) ?
                    this.value.equals(pair.value) : pair.value == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: name "a" (hash 97) with a null value gives 97 * 31 + 0 = 3007.
        int hash = this.name.hashCode() * 31;
        return hash + ( this.value != null ? this.value.hashCode() : 0);
    }

    @Override
    public String toString() {
        // A null value renders as the bare name, such as "q". Otherwise the result is "q=cats",
        // with the builder sized to exactly name length + 1 + value length.
        if (this.value == null) {
            return this.name;
        }
        final int len = this.name.length() + 1 + this.value.length();
        final StringBuilder sb = new StringBuilder(len);
        sb.append(this.name)
                .append("=")
                .append(this.value);
        return sb.toString();
    }

}
