/*
 * Holds an author's name, id, head image URL, description and signature for a sticker material. It
 * is serializable so it travels inside a ProductInformation, and equality and hashing use only
 * mAuthorId.
 */
package com.zalratec.motionsticker.materialstore;

import java.io.Serializable;

public class AuthorInformation implements Serializable {
    private static final long serialVersionUID = 4697598539053839598L;

    public String mAuthorName;
    public int mAuthorId;

    public String mHeadUrl = "";
    public String mDescription;

    public String mSignature;

    @Override
    public boolean equals(Object o) {
        return (o instanceof AuthorInformation) && (((AuthorInformation) o).mAuthorId == mAuthorId);
    }

    @Override
    public int hashCode() {
        return mAuthorId;
    }

}
