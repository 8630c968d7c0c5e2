/*
 * Carries a term's id, name and taxonomy. Gson fills it from JSON, or it is rebuilt from a Parcel,
 * and it is written back to a Parcel field by field.
 */
package com.melromex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A WordPress term, either a category or a tag, as the API embeds it in "wp:term". It travels to
 * PostsActivity as a Parcelable extra.
 */
public class Term implements Parcelable {

    @SerializedName("id") private long id;
    @SerializedName("name") private String name;
    @SerializedName("taxonomy") private String taxonomy;

    public Term() {
    }

    /**
     * Reads in the exact order writeToParcel writes: one long, then two strings. Changing one side
     * alone misreads every later field.
     */
    protected Term(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.taxonomy = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.taxonomy);
    }

    /**
     * Android looks up this static CREATOR to rebuild Terms, and arrays of them, from a Parcel.
     */
    public static final Creator<Term> CREATOR = new Creator<Term>() {
        @Override
        public Term createFromParcel(Parcel source) {
            return new Term(source);
        }

        @Override
        public Term[] newArray(int size) {
            return new Term[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }
}
